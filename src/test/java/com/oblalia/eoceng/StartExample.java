/*
 * Runs the start of the app once and prints each step instead of asserting. The steps are the
 * intro, a tap, the engine screen with the messages it received, an update against a local
 * PatchServer, and the switch to the web screen. Each screen is built from the intent the screen
 * before it started.
 */
package com.oblalia.eoceng;

import static com.oblalia.eoceng.TestSupport.engineMessages;
import static com.oblalia.eoceng.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import com.oblalia.eoceng.data.Constants;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import patchserver.PatchServer;

/**
 * The start example (see README): Android's part is played by Robolectric, the engine's by this
 * class and the native stand-in, the patch server by its stand-in. It prints each screen and each
 * message the engine stand-in receives. Run: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Counts the engine messages printed so far, so engineReceived prints only the new ones.
     */
    private int printed = 0;

    private void screen(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
    }

    private void engineReceived() {
        List<String> messages = engineMessages();
        for (; printed < messages.size(); printed++)
            System.out.println("  engine received: " + messages.get(printed));
    }

    @Test
    public void start() throws Exception {
        PatchServer server = new PatchServer(new File("stubs/server/files"));
        // A system property holds for the whole JVM, so it is set before the intro starts. It is
        // cleared in finally, and the server stopped, even if a step fails.
        System.setProperty("eoc.verUrl", server.versionUrl());
        try {
            MainActivity intro = Robolectric.buildActivity(MainActivity.class).setup().get();
            screen(intro);
            System.out.println("  intro image faded, video playing: " + ((android.widget.VideoView) intro.findViewById(R.id.intro_video)).isPlaying());
            intro.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            System.out.println("  tap: intro finishing: " + intro.isFinishing());

            // The engine screen is built from the intent the tap started, so it gets the same
            // extras and flags.
            EocNativeActivity engine = Robolectric.buildActivity(EocNativeActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
            screen(engine);
            engineReceived();

            System.out.println("  engine calls CommonFunctions.onUpdate() against " + Constants.g_strEocVerUrl);
            CommonFunctions.onUpdate();
            // The update runs in the background. Either 20005 or 20006 ends it, so a failed update
            // does not leave this waiting, and waitFor gives up after two minutes anyway.
            waitFor(() -> engineMessages().contains("20005 null") || engineMessages().contains("20006 null"));
            engineReceived();
            for (String file : new String[] { "www/index.html", "www/sounds/bgm_main.mp3", "www/sounds/effect_menuclick.wav" })
                System.out.println("  downloaded " + file + ": " + new File(Constants.getEocRootPath(), file).length() + " bytes");

            System.out.println("  engine calls CommonFunctions.closeWindow(0)");
            CommonFunctions.closeWindow(0);
            Intent web = shadowOf(engine).getNextStartedActivity();
            // The web screen is likewise built from the intent that closeWindow started.
            EocActivity page = Robolectric.buildActivity(EocActivity.class, web).setup().get();
            screen(page);
            System.out.println("  page: " + Constants.DEFAULT_URL);
        } finally {
            System.clearProperty("eoc.verUrl");
            server.stop();
        }
    }
}
