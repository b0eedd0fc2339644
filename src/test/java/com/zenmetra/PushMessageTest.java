/*
 * Tests MyFirebaseMessagingService and MyFirebaseInstanceIdService by calling their callbacks
 * directly. A data message with a title and a message becomes one notification, an empty data map
 * becomes none, and new or refreshed tokens are written to the log. Notifications are read back
 * from the shadow of the application's NotificationManager.
 */
package com.zenmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * This shadow records every notification posted during the test.
     */
    private final ShadowNotificationManager notifications = shadowOf(
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

    @Test
    public void dataMessageShowsANotificationThatOpensSplash() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Clap!");
        data.put("message", "Try the screen light");
        // The message carries only a data map, and its title and message keys become the
        // notification's title and text.
        service.onMessageReceived(new RemoteMessage(data));

        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getAllNotifications().get(0);
        Bundle extras = notification.extras;
        assertEquals("my_channel_01", notification.getChannelId());
        assertEquals("Clap!", extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try the screen light", extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.flashonclap72, notification.getSmallIcon().getResId());
        // A picture extra is present, though the test does not check which bitmap it holds.
        assertTrue(extras.containsKey(Notification.EXTRA_PICTURE));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification opens Splash, as read from the Intent saved in its
        // PendingIntent.
        assertEquals(Splash.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void emptyDataMapShowsNothing() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A data map without the title and message keys posts nothing.
        service.onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap()));
        assertEquals(0, notifications.getAllNotifications().size());
    }

    @Test
    public void newAndRefreshedTokensAreLogged() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("new-token");
        // The first log line under the tag is the one checked, with the token appended to a fixed
        // prefix.
        assertEquals("Refreshed token: new-token", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        // The refresh path logs whatever FirebaseInstanceId returns as the bare message.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("MyRefreshedToken").get(0).msg);
    }
}
