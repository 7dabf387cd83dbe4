/*
 * Feeds a push message to the messaging service and checks the notification it posts under id 4.
 * push() builds the intent the messaging library delivers, with the notification fields under the
 * gcm.notification keys and the data as plain extras, and starts the service with it. The tests
 * then read notification 4 through the shadow notification manager, either sending its content
 * intent or looking at its saved intent, to see that the data extra "campaign" reaches the main
 * screen.
 */
package com.valtavo.ss.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.core.prefs.CommonPrefs;

import com.valtavo.ss.activity.MainActivity;
import com.valtavo.ss.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J39: a push message becomes notification 4, whose tap opens the main screen with the message's data.
 */
public class PushTest extends StartupTestBase {

    @Test
    public void pushMessageShowsNotificationThatOpensTheMainScreen() throws Exception {
        push(null);
        Notification notification = notification();
        assertEquals("Spring sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", notification.extras.getString(Notification.EXTRA_TEXT));
        // With no image in the message, no large icon is set.
        assertNull(notification.getLargeIcon());

        // Sending the pending intent records the activity start in the shadow application, where
        // getNextStartedActivity() finds it.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        CommonPrefs.getInstance().putBoolean("ap", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The extra from the push data is still on the intent the main screen was started with.
        assertEquals("spring", activity.getIntent().getStringExtra("campaign"));
    }

    @Test
    public void pushMessageWithAnImageShowsThePicture() throws Exception {
        // The image is served by the test server, so the notification waits for that download.
        push(server.baseUrl + "/flags/jp.png");
        // The picture is fetched apart from the message handling, so the notification may be
        // posted only after idle() has returned; hence the wait.
        waitFor("the notification", () -> notificationManager().getNotification(4) != null);
        assertNotNull(notification().getLargeIcon());
        // getSavedIntent() gives the intent inside the pending intent without starting anything.
        assertEquals("spring", shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("campaign"));
    }

    /** What the messaging service gets from a push: the notification fields and the data. */
    void push(String image) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Spring sale")
                .putExtra("gcm.notification.body", "Half price today")
                .putExtra("campaign", "spring");
        if (image != null) {
            message.putExtra("gcm.notification.image", image);
        }
        // startCommand hands the intent to the service the way the system would deliver a message.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        idle();
    }

    Notification notification() {
        return notificationManager().getNotification(4);
    }

    org.robolectric.shadows.ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
