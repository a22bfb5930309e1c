/*
 * Checks, under Robolectric, the calls the engine makes into the app through CommonFunctions, and
 * the analytics logging in Constants. Results are read from what Robolectric records: activities
 * started on a shadow, toasts, wake locks and log lines. What the engine side received is read
 * from the "jni" log through engineMessages. The engine screen is built fresh before each test, so
 * the calls have an activity to act on.
 */
package com.oblalia.eoceng;

import static com.oblalia.eoceng.TestSupport.engineMessages;
import static com.oblalia.eoceng.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.oblalia.eoceng.base.NcHelper;
import com.oblalia.eoceng.data.Constants;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The calls the engine makes through CommonFunctions, and analytics. */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EocNativeActivity engine;

    @Before
    public void setUp() {
        // Clearing the log first keeps engineMessages and logged from seeing lines left by an
        // earlier test.
        ShadowLog.clear();
        // Set before the engine screen is built, so NcHelper.sContext is not null while that
        // screen starts.
        NcHelper.sContext = app;
        engine = Robolectric.buildActivity(EocNativeActivity.class).setup().get();
    }

    @Test
    public void engineCallsReachTheScreen() {
        CommonFunctions.showHtmlView("https://example.com/notice");
        Intent browser = shadowOf(engine).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/notice", browser.getDataString());

        CommonFunctions.showMailView(0, "The map froze");
        Intent mail = shadowOf(engine).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("The map froze") && body.contains("AppName : EOC") && body.contains("API Level : "));
        // checkActivities(true) makes Robolectric resolve only activities it knows, so the mail
        // intent finds no handler and the toast is shown instead. It is turned off again so later
        // starts are recorded as before.
        shadowOf(app).checkActivities(true); // a device with no mail app
        CommonFunctions.showMailView(0, "The map froze");
        assertEquals("No mail app found.", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        assertEquals("EOC", CommonFunctions.getStringByIndex(12, 0));
        // The data path must be the files folder followed by File.separator, so that a file name
        // can be appended to it directly.
        assertEquals(app.getFilesDir().getAbsolutePath() + File.separator, CommonFunctions.getAppDataFullPath());
        Constants.JSONSTRING = "{\"deck\":1}";
        assertEquals("{\"deck\":1}", CommonFunctions.getJSONString());

        // The engine screen holds a wake lock once it is set up; setIdleTimer(true) is expected to
        // release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        CommonFunctions.setIdleTimer(true);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        CommonFunctions.print("engine says hi");
        assertTrue(engineMessages().contains("engine says hi"));

        // closeWindow(n) is expected to bring the web screen to the front without animation and
        // leave n in Constants.GAME_STATE, here 4.
        CommonFunctions.closeWindow(4);
        Intent web = shadowOf(engine).getNextStartedActivity();
        assertEquals(EocActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, web.getFlags());
        assertEquals(4, Constants.GAME_STATE);
    }

    @Test
    public void theCompanionAppStorePageOpensFromTheApplicationContext() {
        // runWeMe is given the application rather than an activity, and the store intent must
        // still start; Robolectric records that start on the application's shadow.
        Constants.runWeMe(app, "p1");
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://"));
    }

    @Test
    public void connectStatusTellsNoneWifiAndMobile() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The status is 2 on Robolectric's default network, 1 once mobile is disconnected and
        // Wi-Fi is on, and 0 once Wi-Fi is off as well.
        assertEquals(2, CommonFunctions.getConnectStatus());

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        wifi.setWifiEnabled(true);
        assertEquals(1, CommonFunctions.getConnectStatus());

        wifi.setWifiEnabled(false);
        assertEquals(0, CommonFunctions.getConnectStatus());
    }

    @Test
    public void eventsReachFlurryAndTheUntimedOnesTapstream() {
        // Building an EocActivity runs NcActivity.onCreate, which starts Flurry; the probe event
        // checks that Flurry now records events.
        Robolectric.buildActivity(EocActivity.class).setup(); // starts Flurry, as every NcActivity does
        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("probe"));

        HashMap<String, String> params = new HashMap<>();
        params.put("card", "12");
        // There are three untimed forms: a map, null and one key/value pair. Each must reach the
        // Tapstream log, with null logged as {} and the pair as {id=3}.
        Constants.logEvent("Gacha", params);
        Constants.logEvent("Open", null);
        Constants.logEvent("Quest", "id", "3");
        assertTrue(logged("Tapstream", "fireEvent Gacha {card=12}"));
        assertTrue(logged("Tapstream", "fireEvent Open {}"));
        assertTrue(logged("Tapstream", "fireEvent Quest {id=3}"));

        // Timed events and the events the engine adds go only to the "wtf" log; the last assert
        // checks that none of them reached Tapstream.
        Constants.logTimedEvent("Battle", params);
        Constants.logTimedEvent("Raid", "boss", "1");
        CommonFunctions.addEvent("Engine", "stage", "4");
        Constants.endTimedEvent("Battle");
        assertTrue(logged("wtf", "logEvent: Battle {card=12}, timed:true"));
        assertTrue(logged("wtf", "logEvent: Engine, stage, 4"));
        assertFalse(logged("Tapstream", "Battle") || logged("Tapstream", "Raid") || logged("Tapstream", "Engine"));
    }
}
