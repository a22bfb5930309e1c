/*
 * Checks the intro screen, MainActivity, and its hand-over to the engine screen. startIntro can
 * write eoc.data before the intro starts, and the intro reads the sound flags from that file. A
 * tap, the end of the video or a resume all start EocNativeActivity. The last test checks what the
 * engine screen sends when it starts, and that it sends the pending message only once.
 */
package com.oblalia.eoceng;

import static com.oblalia.eoceng.TestSupport.engineMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.oblalia.eoceng.base.NcHelper;
import com.oblalia.eoceng.data.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** The intro hands over to the engine screen, which sends its start messages. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() {
        ShadowLog.clear();
        // GAME_STATE and MSG_ID are static and outlive a test, so they are reset here; the
        // hand-over must then set them to 0 and 20000 itself.
        Constants.GAME_STATE = 1;
        Constants.MSG_ID = 0;
    }

    private MainActivity startIntro(String eocData) throws Exception {
        if (eocData != null) {
            FileOutputStream out = app.openFileOutput("eoc.data", Context.MODE_PRIVATE);
            // Written as ASCII so that each flag is one byte, in the order saveSoundState writes
            // them: music first, then effects.
            out.write(eocData.getBytes("US-ASCII"));
            out.close();
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void introPlaysTheVideoAndATapStartsTheEngineScreen() throws Exception {
        // The Options preferences and eoc.data are set to disagree. "01" turns music off and
        // effects on in NcHelper. Constants' flags after the tap follow the preferences instead:
        // BGM on, with no bBGM saved, and EFS off.
        app.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putBoolean("bEFS", false).commit();
        MainActivity intro = startIntro("01");

        assertFalse(NcHelper.sMusicEnabled);
        assertTrue(NcHelper.sSoundEnabled);
        VideoView video = intro.findViewById(R.id.intro_video);
        assertTrue(video.isPlaying());
        assertEquals("android.resource://com.oblalia.eoceng/raw/intro_first", shadowOf(video).getVideoURIString());
        // The music stream stays muted while the video plays and is unmuted once the intro hands
        // over.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // An ACTION_UP touch counts as the tap that skips the video.
        intro.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(EocNativeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION, next.getFlags());
        assertTrue(intro.isFinishing());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(0, Constants.GAME_STATE);
        assertEquals(20000, Constants.MSG_ID);
        assertTrue(Constants.BGM_FLAG);
        assertFalse(Constants.EFS_FLAG);
    }

    @Test
    public void theVideoEndingOrAResumeAfterItAlsoHandsOver() throws Exception {
        MainActivity intro = startIntro(null);
        // No eoc.data: both sounds stay on.
        assertTrue(NcHelper.sMusicEnabled);
        assertTrue(NcHelper.sSoundEnabled);

        // The completion listener is called directly, as if the video had ended.
        shadowOf((VideoView) intro.findViewById(R.id.intro_video)).getOnCompletionListener().onCompletion(null);
        assertEquals(EocNativeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // A fresh intro that is paused and then resumed must hand over without any tap or end of
        // video.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        again.pause().resume();
        assertEquals(EocNativeActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDisplayIsClassifiedByWidthFirstThenDensity() throws Exception {
        // At xhdpi, 2 pixels per dp, w240dp gives 480 pixels. The width, not the xhdpi density,
        // then picks DEVICE_DISPLAY_HDPI_480.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        startIntro(null);
        assertEquals(Constants.DEVICE_DISPLAY_XHDPI, Constants.DEVICE_TYPE);

        RuntimeEnvironment.setQualifiers("w240dp-h400dp-xhdpi");
        startIntro(null);
        assertEquals(480, Constants.PIXEL_WIDTH);
        assertEquals(Constants.DEVICE_DISPLAY_HDPI_480, Constants.DEVICE_TYPE);
    }

    @Test
    public void theEngineScreenSendsVersionSoundFlagsAndThePendingMessageOnce() {
        NcHelper.sContext = app;
        Constants.strAppVersion = "1.0";
        Constants.BGM_FLAG = true;
        Constants.EFS_FLAG = false;
        Constants.GAME_STATE = 0;
        // A pending message as startBattleActivity leaves it: state 0, message 20000 and no
        // string.
        Constants.MSG_ID = 20000;

        ActivityController<EocNativeActivity> engine = Robolectric.buildActivity(EocNativeActivity.class).setup();

        // Sent in this order: "2 1.0" carries the version, "0 10" carries the music and effect
        // flags as '1' and '0', and the last is the pending message with its null string.
        // Afterwards GAME_STATE is 1.
        assertEquals(Arrays.asList("2 1.0", "0 10", "20000 null"), engineMessages());
        assertTrue(new File(Constants.getEocRootPath()).isDirectory());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, Constants.GAME_STATE);

        // Pausing releases the wake lock and resuming takes it again, while the message count
        // stays at 3, so a resume does not resend the pending message.
        engine.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        engine.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(3, engineMessages().size());
    }
}
