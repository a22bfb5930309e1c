/*
 * Runs CommonFunctions.onUpdate against a local PatchServer, then checks the EOC root and the
 * messages the engine receives. Each test serves a temporary copy of stubs/server/files, so it can
 * change, add or link files without touching the originals. An update counts as ended on "20005
 * null" after success, "20006 null" after failure, or when the engine screen finishes. Failures
 * that exit also show the "Failed update." toast.
 */
package com.oblalia.eoceng;

import static com.oblalia.eoceng.TestSupport.engineMessages;
import static com.oblalia.eoceng.TestSupport.logged;
import static com.oblalia.eoceng.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblalia.eoceng.base.NcHelper;
import com.oblalia.eoceng.data.Constants;
import com.oblalia.eoceng.update.EocFileManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import patchserver.PatchServer;

/** CommonFunctions.onUpdate() brings the EOC root up to the patch server's files. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File served;
    private PatchServer server;
    private EocNativeActivity engine;

    @Before
    public void setUp() throws Exception {
        served = temp.newFolder("served");
        Path from = Paths.get("stubs/server/files");
        // Files.walk lists each folder before its contents, so every folder is copied, as an empty
        // one, before its files. The root itself relativizes to "", which resolves to served.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator)
                Files.copy(file, served.toPath().resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new PatchServer(served);
        // The version URL is static, so each test points it at its own server.
        Constants.g_strEocVerUrl = server.versionUrl();
        NcHelper.sContext = RuntimeEnvironment.getApplication();
        // The engine screen must start with a pending message, as the intro leaves it: GAME_STATE
        // 0 and MSG_ID 20000.
        Constants.GAME_STATE = 0;
        Constants.MSG_ID = 20000;
        engine = Robolectric.buildActivity(EocNativeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean updateEnded() {
        // engine.isFinishing() also ends the wait, so a failure that exits without sending a
        // message does not wait out the timeout.
        return engineMessages().contains("20005 null") || engineMessages().contains("20006 null") || engine.isFinishing();
    }

    private void update() throws InterruptedException {
        // The log is cleared first, so the messages checked afterwards come from this run only.
        ShadowLog.clear();
        CommonFunctions.onUpdate();
        waitFor(this::updateEnded);
    }

    private File local(String path) {
        // The path is appended as text, so it must start with a separator, for example
        // "/www/index.html".
        return new File(Constants.getEocRootPath() + path);
    }

    @Test
    public void updatesDownloadNewThenOnlyResizedFiles() throws Exception {
        update();
        assertEquals(engineMessages().toString(), "20005 null", engineMessages().get(engineMessages().size() - 1));
        // 20003 appears only when something needs downloading; the second run shows this, since
        // with nothing changed it is absent.
        assertTrue(engineMessages().containsAll(java.util.Arrays.asList("20001 null", "20002 null", "20003 null", "20004 100")));
        assertEquals(Constants.g_strPatchUrl, server.url("/down"));
        for (String path : new String[] { "/www/index.html", "/www/sounds/bgm_main.mp3", "/www/sounds/effect_menuclick.wav" })
            assertArrayEquals(Files.readAllBytes(new File(served, path).toPath()), Files.readAllBytes(local(path).toPath()));

        update();
        assertEquals("20005 null", engineMessages().get(engineMessages().size() - 1));
        assertFalse(engineMessages().contains("20003 null"));

        // Rewriting index.html must make it the only file in the update list, and the local copy
        // must get the new content.
        Files.write(new File(served, "www/index.html").toPath(), "<html>new page</html>".getBytes("UTF-8"));
        update();
        assertTrue(engineMessages().contains("20003 null"));
        assertEquals(1, EocFileManager.getInstance().mUpdateFileList.size());
        assertEquals("<html>new page</html>", new String(Files.readAllBytes(local("/www/index.html").toPath()), "UTF-8"));
    }

    @Test
    public void briefServerFaultsAreRetried() throws Exception {
        // The version server is down at first and back before the retry a second later.
        server.stop();
        ShadowLog.clear();
        CommonFunctions.onUpdate();
        waitFor(() -> logged("eoc_log", "e : ") || updateEnded());
        server = new PatchServer(served);
        Constants.g_strEocVerUrl = server.versionUrl();
        waitFor(this::updateEnded);
        assertEquals("20005 null", engineMessages().get(engineMessages().size() - 1));
        // Exactly one "e : " error line shows that the update retried after the first failed
        // request and then succeeded.
        assertEquals(1, ShadowLog.getLogsForTag("eoc_log").stream().filter(item -> item.msg.startsWith("e : ")).count());

        // The stand-in does not find a file behind a link out of its folder, until the file is put there.
        File outside = temp.newFile("outside.txt");
        Files.write(outside.toPath(), "linked".getBytes("UTF-8"));
        Path link = Files.createSymbolicLink(new File(served, "www/link.txt").toPath(), outside.toPath());
        ShadowLog.clear();
        CommonFunctions.onUpdate();
        // The link is swapped for a real copy only once the file phase has started, so the
        // download must succeed on a retry.
        waitFor(() -> logged("wtf", "updateFiles") || updateEnded());
        Files.delete(link);
        Files.copy(outside.toPath(), link);
        waitFor(this::updateEnded);
        assertEquals("20005 null", engineMessages().get(engineMessages().size() - 1));
        assertEquals("linked", new String(Files.readAllBytes(local("/www/link.txt").toPath()), "UTF-8"));
    }

    @Test
    public void aServerThatIsDownABadVersionFileOrAMissingGameFolderFailsTheUpdateAndExits() throws Exception {
        // Each case below must end in 20006. A new engine screen is built before each further
        // update, because a failed update finishes the one before.
        Constants.g_strEocVerUrl = server.url("/down/www/index.html");
        update();
        assertEquals("20006 null", engineMessages().get(engineMessages().size() - 1));
        assertTrue(engine.isFinishing());

        File version = new File(served, "www/eoc_ver.txt");
        Files.write(version.toPath(), ("{\"AU\":{\"AOS\":{\"REAL\":{\"APP_VER\":\"1.0b\",\"WEB_VER\":\"1\",\"SER_VER\":\"1\","
                + "\"PATCH_URL\":\"" + server.url("/down") + "\"}}}}").getBytes("UTF-8"));
        Constants.g_strEocVerUrl = server.url("/down/www/eoc_ver.txt");
        engine = Robolectric.buildActivity(EocNativeActivity.class).setup().get();
        update();
        assertEquals("20006 null", engineMessages().get(engineMessages().size() - 1));

        Constants.g_strEocVerUrl = server.versionUrl();
        // With the EOC root gone, the update fails before "20002 null". mkdirs restores the root
        // for the cases that follow.
        assertTrue(new File(Constants.getEocRootPath()).delete());
        engine = Robolectric.buildActivity(EocNativeActivity.class).setup().get();
        update();
        assertEquals("20006 null", engineMessages().get(engineMessages().size() - 1));
        assertFalse(engineMessages().contains("20002 null"));
        assertTrue(new File(Constants.getEocRootPath()).mkdirs());

        // A file the server never finds, listed after one that downloads: a minute of retries, then the update fails.
        Files.delete(version.toPath());
        // The link targets a file outside the served folder; after the retries, link.txt must not
        // exist locally.
        Files.createSymbolicLink(new File(served, "www/link.txt").toPath(), temp.newFile("outside.txt").toPath());
        engine = Robolectric.buildActivity(EocNativeActivity.class).setup().get();
        update();
        assertEquals("20006 null", engineMessages().get(engineMessages().size() - 1));
        assertFalse(local("/www/link.txt").exists());

        // Down for good: the version file is tried for a minute, then the update fails.
        engine = Robolectric.buildActivity(EocNativeActivity.class).setup().get();
        server.stop();
        Constants.g_strEocVerUrl = server.versionUrl();
        update();
        assertEquals("20006 null", engineMessages().get(engineMessages().size() - 1));
        assertTrue(engine.isFinishing());
        assertEquals("Failed update.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMalformedServerListLineExits() throws Exception {
        // A name with a space makes the server list line malformed. Afterwards setServerFileList
        // still returns -1 and no download starts.
        Files.write(new File(served, "www/bad name.txt").toPath(), "x".getBytes("UTF-8"));
        update();
        assertEquals(-1, EocFileManager.getInstance().setServerFileList());
        assertFalse(engineMessages().contains("20003 null"));
        assertTrue(engine.isFinishing());
        assertEquals("Failed update.", ShadowToast.getTextOfLatestToast());
    }
}
