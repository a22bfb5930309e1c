/*
 * Checks GCMIntentService by calling onHandleIntent directly with receive and registration
 * intents, and by calling its notification builders. Results are read from the notification
 * Robolectric records under id 0, from the broadcasts sent on the application, and from the "gcm"
 * log.
 */
package com.oblalia.eoceng;

import static com.oblalia.eoceng.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** GCM intents become notifications and the in-app broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private GCMIntentService service;

    @Before
    public void setUp() {
        ShadowLog.clear();
        // create() is enough here, because the tests call onHandleIntent themselves and never
        // start the service.
        service = Robolectric.buildService(GCMIntentService.class).create().get();
    }

    private Notification posted() {
        // Every post is expected under id 0, so each new notification replaces the one before and
        // this reads the latest one.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertNotNull(notification);
        return notification;
    }

    @Test
    public void aMessageIsNotifiedAndBroadcastInTheApp() {
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your kingdom is under attack"));

        // A plain message becomes the notification text, under the title "EOC".
        assertEquals("Your kingdom is under attack", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("EOC", posted().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast is taken, because the application's list also holds any sent earlier.
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals("GCM_RECEIVED_ACTION", broadcast.getAction());
        assertEquals("Your kingdom is under attack", broadcast.getStringExtra("gcm"));
    }

    @Test
    public void deletedMessagesAndRegistrationIntentsReachTheirCallbacks() {
        // A deleted_messages receive carries the count as text, here 3, and the notification
        // states it.
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        assertEquals("3 messages were deleted on the server.", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        // An unregistered intent is expected to log both the unregistration and that the callback
        // is ignored.
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.oblalia.eoceng"));
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
        assertTrue(logged("gcm", "Device registered"));
        assertTrue(logged("gcm", "Device unregistered") && logged("gcm", "Ignoring unregister callback"));
        assertTrue(logged("gcm", "Received error: ACCOUNT_MISSING"));
    }

    @Test
    public void theOtherNotificationStylesPost() {
        service.sendBigTextStyleNotification(app, "A long story");
        assertEquals("A long story", posted().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        service.sendBigPictureStyleNotification(app, "A picture", R.drawable.ci_sample);
        assertNotNull(posted().extras.get(Notification.EXTRA_PICTURE));
        // The big-picture notification must carry the picture and two actions, and the inbox style
        // four lines.
        assertEquals(2, posted().actions.length);

        service.sendInboxStyleNotification(app, "Four messages");
        assertEquals(4, posted().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
    }
}
