/*
 * Runs the page's native actions through the plugin manager of a real EocActivity under
 * Robolectric and checks what each one changes: views, started intents, calls back into the page,
 * static Constants and NcHelper fields, preferences and the eoc.data file. setUp builds the
 * activity and switches the Cordova bridge to evaluating JavaScript, so each action's callback
 * lands in the web view's last evaluated script, which exec matches against a fresh callback id.
 * Static fields outlive a single test, so setUp resets the sound flags and player id before the
 * activity is built. Helpers read the next started intent, the last loaded URL and the first two
 * bytes of eoc.data.
 */
package com.oblalia.eoceng;

import static com.oblalia.eoceng.TestSupport.engineMessages;
import static com.oblalia.eoceng.TestSupport.idle;
import static com.oblalia.eoceng.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.oblalia.eoceng.base.NcHelper;
import com.oblalia.eoceng.data.Constants;

import java.io.FileInputStream;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import billing.BillingService;

/** The page's EocEvent actions, run through the real plugin manager of EocActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebUiTest {
    /**
     * Shared application, used for preferences, private files and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private EocActivity activity;
    private CordovaWebView appView;
    private WebView webView;
    /**
     * Numbers callback ids cb1, cb2 and so on; JUnit 4 makes a new instance per test, so each
     * test's first exec uses cb1, which theLaunchPageGetsTheWebRootAndDeviceDetails relies on.
     */
    private int callbackCount = 0;

    @Before
    public void setUp() {
        ShadowLog.clear();
        EocNativeActivity.getInstance(); // loads the engine stand-in, as the engine screen did before the web UI
        // Every data source reports a 1000 ms duration and no preparation delay, so music and
        // video players can prepare and start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Set before the activity is built because soundActionsPlayAndAreSavedForTheNextStart
        // turns both off, and these flags are static.
        NcHelper.setEnableMusic(true);
        NcHelper.setEnableEffect(true);
        Constants.g_player_id = "";
        activity = Robolectric.buildActivity(EocActivity.class).setup().get();
        appView = ReflectionHelpers.getField(activity, "appView");
        webView = (WebView) appView.getView();
        // What cordova.js does on page load: switch the bridge to evaluating JavaScript.
        CordovaBridge bridge = ReflectionHelpers.getField(appView.getEngine(), "bridge");
        // exec depends on this step, because it looks for callbacks only in the web view's
        // evaluated JavaScript.
        bridge.promptOnJsPrompt(appView.getUrl(), "", "gap_init:3");
    }

    /** Calls an action as the page does; returns the JavaScript its callback sent back, or null. */
    private String exec(String action, String args) {
        String id = "cb" + (++callbackCount);
        appView.getPluginManager().exec("EocEvent", action, id, args);
        idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Only the last evaluated script is checked, so null means this action sent no callback.
        // The quotes keep 'cb1' from matching 'cb10'. Callers look for true or false after the id,
        // as in "'cb1',true" or ",false,".
        return js != null && js.contains("'" + id + "'") ? js : null;
    }

    private Intent nextStarted() {
        // Each call takes one intent off Robolectric's queue, so a second call returns the next
        // intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String pageCall() {
        // Native code calls the page by loading a javascript: URL, so the last loaded URL is the
        // last page call, for example "javascript:onFooterMenu(1,3,1)".
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Reads two ASCII bytes, music flag first and then effect flag: music and effects off give
     * "00", and music on with effects off gives "10".
     */
    private String eocData() throws Exception {
        byte[] bytes = new byte[2];
        try (FileInputStream in = app.openFileInput("eoc.data")) {
            in.read(bytes);
        }
        return new String(bytes, "US-ASCII");
    }

    @Test
    public void theLaunchPageGetsTheWebRootAndDeviceDetails() {
        assertEquals(Constants.DEFAULT_URL, appView.getUrl());
        String js = exec("getSdCardPath", "[]");
        assertTrue(js, js.contains("'cb1',true"));
        assertTrue(js, js.contains("EOC") && js.contains("www") && js.contains("AOS"));
    }

    @Test
    public void theFooterMenuFollowsThePageAndReportsTaps() {
        View footer = activity.findViewById(R.id.footer_menu);
        ViewGroup items = activity.findViewById(R.id.footer_items);
        assertEquals(View.GONE, footer.getVisibility());

        // [true,2] shows the footer and selects item 2; the menu type 3 and war setting 1 set next
        // are echoed back when an item is tapped.
        exec("menuVisible", "[true,2]");
        exec("isNewMessage", "[true]");
        exec("menuTypeSetting", "[3]");
        exec("menuWarSetting", "[1]");
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertTrue(items.getChildAt(2).isSelected());
        assertFalse(items.getChildAt(1).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_new_message).getVisibility());

        items.getChildAt(1).performClick();
        // The tapped index comes first, then the menu type and war setting set above.
        assertEquals("javascript:onFooterMenu(1,3,1)", pageCall());

        // A call with no arguments fails and leaves the footer as it was.
        assertTrue(exec("menuVisible", "[]").contains(",false,"));
        assertEquals(View.VISIBLE, footer.getVisibility());
        exec("menuVisible", "[false,0]");
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void nativeScreensGetTheirMessageAndCloseWindowComesBack() {
        String area = "{\"AREA\":{\"id\":5,\"field\":7}}";
        // The area JSON travels as a single quoted string argument; its field value 7 is what gets
        // logged.
        assertTrue(exec("battleStart", "[" + org.json.JSONObject.quote(area) + "]").contains("'cb1',true"));
        Intent battle = nextStarted();
        assertEquals(EocNativeActivity.class.getName(), battle.getComponent().getClassName());
        assertTrue(logged("Tapstream", "fireEvent Battle Start") && logged("Tapstream", "field=7"));

        EocNativeActivity engine = Robolectric.buildActivity(EocNativeActivity.class, battle).setup().get();
        // The engine screen built from the battle intent receives message 10000 carrying the raw
        // area JSON.
        assertTrue(engineMessages().contains("10000 " + area));
        // closeWindow(1), called while the engine screen is up, returns to EocActivity.
        CommonFunctions.closeWindow(1);
        assertEquals(EocActivity.class.getName(), shadowOf(engine).getNextStartedActivity().getComponent().getClassName());

        exec("startDeckManagement", "[2]");
        assertEquals(EocNativeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // startDeckManagement with [2] sets the evolution message with the string "0"; the next
        // two actions only change MSG_ID.
        assertEquals(Constants.MSG_RUN_EVOLUTION, Constants.MSG_ID);
        assertEquals("0", Constants.MSG_STRING);
        exec("startItemManagement", "[]");
        assertEquals(Constants.MSG_RUN_INVENTORY, Constants.MSG_ID);
        exec("startMapView", "[]");
        assertEquals(Constants.MSG_RUN_MAP, Constants.MSG_ID);
        assertEquals(0, Constants.GAME_STATE);
    }

    @Test
    public void battleStartRules() {
        exec("battleStart", "[\"{\\\"AREA\\\":{\\\"id\\\":8}}\"]");
        // An area with no field logs its id instead, so id 8 gives field=8.
        assertTrue(logged("Tapstream", "field=8"));
        assertEquals(EocNativeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Ids 10001 and 20001 play a video first (fileIndex 100 and 101) and pass battle message
        // 10000 on to the player.
        exec("battleStart", "[\"{\\\"AREA\\\":{\\\"id\\\":10001}}\"]");
        Intent video = nextStarted();
        assertEquals(EocPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals(100, video.getIntExtra("fileIndex", 0));
        assertEquals(10000, video.getIntExtra("battleMsgID", 0));
        exec("battleStart", "[\"{\\\"AREA\\\":{\\\"id\\\":20001}}\"]");
        assertEquals(101, nextStarted().getIntExtra("fileIndex", 0));

        // A non-JSON argument fails and starts no screen.
        assertTrue(exec("battleStart", "[\"not json\"]").contains(",false,"));
        assertNull(nextStarted());
    }

    @Test
    public void videosPlayTheirClipSkipOnATapAndStartTheBattle() {
        exec("playVideo", "[3]");
        Intent play = nextStarted();
        ActivityController<EocPlayer> screen = Robolectric.buildActivity(EocPlayer.class, play).setup();
        EocPlayer player = screen.get();
        VideoView view = player.findViewById(R.id.video_view_eoc_player);
        // Video index 3 plays the card_enchant clip.
        assertEquals("android.resource://com.oblalia.eoceng/raw/card_enchant", shadowOf(view).getVideoURIString());
        screen.pause();
        assertFalse(view.isPlaying());
        screen.resume();
        assertTrue(view.isPlaying());
        // A paused clip is skipped by a tap too.
        screen.pause();
        // An ACTION_UP skips the clip even while paused. The player finishes with result code 5000
        // and returns the clip index.
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(player.isFinishing());
        assertEquals(5000, shadowOf(player).getResultCode());
        assertEquals(3, shadowOf(player).getResultIntent().getIntExtra("index", -1));

        // With music off, the player mutes the music stream while it is in front and unmutes it on
        // pause and on completion. Index 55 plays default_mv.
        NcHelper.setEnableMusic(false);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Intent battle = new Intent(activity, EocPlayer.class).putExtra("fileIndex", 55)
                .putExtra("battleMsgID", 10000).putExtra("battleMsgString", "{}");
        screen = Robolectric.buildActivity(EocPlayer.class, battle).setup();
        view = screen.get().findViewById(R.id.video_view_eoc_player);
        assertEquals("android.resource://com.oblalia.eoceng/raw/default_mv", shadowOf(view).getVideoURIString());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        screen.pause();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        screen.resume();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // When a battle message is present, completion starts the engine and copies battleMsgID
        // and battleMsgString into MSG_ID and MSG_STRING.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(EocNativeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(10000, Constants.MSG_ID);
        assertEquals("{}", Constants.MSG_STRING);
    }

    @Test
    public void soundActionsPlayAndAreSavedForTheNextStart() throws Exception {
        String sounds = Constants.getSoundPath();
        // bgmControl takes the track either nested, as [[1]], or first in a flat list, as [6,0]; 1
        // selects the game-start track and 6 the main track.
        exec("bgmControl", "[[1]]");
        MediaPlayer music = ReflectionHelpers.getStaticField(NcHelper.class, "sMusicPlayer");
        assertEquals(DataSource.toDataSource(sounds + Constants.PATH_BGM_ACCOUNT_GAMESTART), shadowOf(music).getDataSource());
        assertTrue(music.isPlaying());
        exec("bgmControl", "[6,0]");
        music = ReflectionHelpers.getStaticField(NcHelper.class, "sMusicPlayer");
        assertEquals(DataSource.toDataSource(sounds + Constants.PATH_BGM_MAIN), shadowOf(music).getDataSource());
        exec("bgmControl", "[[9]]");
        // Asking for another track here keeps the same player object, which is still playing.
        assertTrue(music == ReflectionHelpers.getStaticField(NcHelper.class, "sMusicPlayer") && music.isPlaying());

        // Track 0 releases the player (the field becomes null) and turns music off.
        exec("bgmControl", "[[0]]");
        assertNull(ReflectionHelpers.getStaticField(NcHelper.class, "sMusicPlayer"));
        assertFalse(NcHelper.sMusicEnabled);

        SoundPool effects = ReflectionHelpers.getStaticField(NcHelper.class, "sSoundPool");
        exec("soundControlByIndex", "[0]");
        assertTrue(shadowOf(effects).wasPathPlayed(sounds + Constants.PATH_EFFECT_MENUCLICK));
        exec("effSountControl", "[false]");
        // With effects off, index 1 (the battle-defeat effect) is not played.
        exec("soundControlByIndex", "[1]");
        assertFalse(shadowOf(effects).wasPathPlayed(sounds + Constants.PATH_EFFECT_BATTLE_DEFEAT));

        // Both off-switches are saved twice, as the Options preferences and as eoc.data.
        SharedPreferences options = app.getSharedPreferences("Options", Context.MODE_PRIVATE);
        assertFalse(options.getBoolean("bBGM", true));
        assertFalse(options.getBoolean("bEFS", true));
        assertEquals("00", eocData());

        exec("bgmControl", "[[2]]");
        assertTrue(options.getBoolean("bBGM", false));
        assertEquals("10", eocData());

        // A fresh MainActivity reads the saved settings back into NcHelper; startUpdateActivity
        // then copies them into BGM_FLAG and EFS_FLAG.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(NcHelper.sMusicEnabled);
        assertFalse(NcHelper.sSoundEnabled);
        next.startUpdateActivity();
        assertTrue(Constants.BGM_FLAG);
        assertFalse(Constants.EFS_FLAG);
    }

    @Test
    public void storeAndSignInActions() {
        // paymentRequestInit sends no callback but stores the table id. The default
        // BillingService.store returns null, which shows "Purchase failed."
        assertNull(exec("paymentRequestInit", "[5,42]"));
        assertEquals(42, activity.mIapDbTableId);
        assertEquals("Purchase failed.", ShadowToast.getTextOfLatestToast());

        BillingService.Store unpaid = BillingService.store;
        // A store that returns a purchase. It is restored in finally because the field is static
        // and shared by every test.
        BillingService.store = itemId -> new BillingService.Purchase("{\"item\":" + itemId + "}", "signature");
        try {
            exec("paymentRequest", "[5]");
        } finally {
            BillingService.store = unpaid;
        }
        // Two toasts in all: the failed one and the one for this purchase. No IapData entry is
        // left behind.
        assertEquals(2, ShadowToast.shownToastCount());
        SharedPreferences iap = app.getSharedPreferences("IapData", Context.MODE_PRIVATE);
        assertTrue(iap.getAll().isEmpty());

        iap.edit().putString("7", "kept").commit();
        // A false result keeps pending entries, and a true result clears them all.
        exec("paymentRequestResult", "[false]");
        assertEquals("kept", iap.getString("7", null));
        exec("paymentRequestResult", "[true]");
        assertTrue(iap.getAll().isEmpty());

        // With no account set, sign-in shows "Login failed."; with one set, the page gets onLogin
        // with the provider name and the account.
        exec("FacebookLogin", "[]");
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Login failed.", ShadowToast.getTextOfLatestToast());
        System.setProperty("eoc.signin.facebook", "alice");
        System.setProperty("eoc.signin.googleplay", "bob");
        try {
            exec("FacebookLogin", "[]");
            assertEquals("javascript:onLogin(\"facebook\",\"alice\")", pageCall());
            exec("GoogleplayLogin", "[]");
            assertEquals("javascript:onLogin(\"googleplay\",\"bob\")", pageCall());
        } finally {
            // System properties last for the whole JVM, so they are cleared even if an assertion
            // fails.
            System.clearProperty("eoc.signin.facebook");
            System.clearProperty("eoc.signin.googleplay");
        }

        exec("saveInviteCode", "[\"ABC123\"]");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        exec("sendNewVersion", "[]");
        assertEquals("market://details?id=com.oblalia.eoceng", nextStarted().getDataString());
    }

    @Test
    public void sessionNavigationAnalyticsAndNoOpActions() {
        // Each call sends engine message 1 with its four fields joined by '|', but only the first
        // call logs the analytics user id.
        assertNull(exec("selectedServerUrl", "[\"http://s1\",\"p1\",\"t1\",\"k1\"]"));
        exec("selectedServerUrl", "[\"http://s2\",\"p2\",\"t2\",\"k2\"]");
        assertTrue(engineMessages().contains("1 http://s1|p1|t1|k1"));
        assertTrue(engineMessages().contains("1 http://s2|p2|t2|k2"));
        assertTrue(logged("EocActivity", "analytics user id : p1"));
        assertFalse(logged("EocActivity", "analytics user id : p2"));

        // Logout clears the player id and server URL and reloads the launch page.
        exec("sendLogout", "[\"\"]");
        assertEquals("", Constants.g_player_id);
        assertEquals("", Constants.g_strEocServerUrl);
        assertEquals(Constants.DEFAULT_URL, pageCall());

        shadowOf(webView).setCanGoBack(true);
        // backButton goes back only when its argument is true.
        exec("backButton", "[false]");
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        exec("backButton", "[true]");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // The first argument is the event name and the rest are key/value pairs; a name alone logs
        // an empty map.
        exec("logEvent", "[\"Shop\",\"item\",\"5\"]");
        exec("logEvent", "[\"Home\"]");
        assertTrue(logged("Tapstream", "fireEvent Shop {item=5}"));
        assertTrue(logged("Tapstream", "fireEvent Home {}"));

        // These actions send no callback, while an unknown action fails. None of them starts a
        // screen or finishes the activity.
        for (String action : new String[] { "showCoupon", "sendWemeLeave", "reqWemeInfo", "initWebPage", "GamecenterLogin" })
            assertNull(exec(action, "[\"\"]"));
        assertTrue(exec("noSuchAction", "[\"\"]").contains(",false,"));
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());

        EocNativeActivity engine = Robolectric.buildActivity(EocNativeActivity.class).setup().get();
        // sendFinish finishes both the running engine screen and the web screen.
        exec("sendFinish", "[true]");
        assertTrue(engine.isFinishing());
        assertTrue(activity.isFinishing());
    }
}
