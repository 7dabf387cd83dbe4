/*
 * Turns incoming push notification payloads into local notifications, loading the notification
 * image first when the payload has one. Messages with only a data payload show nothing. fetchToken
 * asks Firebase for the instance id, and its completion callback resets the shared fetchingToken
 * flag when that request fails.
 */
package com.valtavo.ss.service;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.image.ImageLoadTarget;
import app.core.DelayedHandler;
import app.core.AppUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final AtomicBoolean fetchingToken = new AtomicBoolean(false);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Uri imageUrl = notification.getImageUrl();
            if (imageUrl != null) {
                String title = notification.getTitle();
                String body = notification.getBody();
                // Title and body are read before posting. The Glide load is posted through
                // DelayedHandler, and ImageLoadTarget receives the bitmap together with the text
                // and the data map.
                DelayedHandler.getInstance().post(()->{
                    RequestBuilder<Bitmap> builder = Glide.with(this)
                            .asBitmap()
                            .load(imageUrl.toString());
                    builder.into(new ImageLoadTarget(
                            this, title, body, data
                    ));
                });
            } else {
                // With no image, the notification is shown at once, with null in the image
                // position; the data map goes along in both branches.
                AppUtils.showNotification(notification.getTitle(), notification.getBody(), null, data);
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
    }

    public static void fetchToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> onTokenTaskComplete(task));
    }

    public static void onTokenTaskComplete(Task task) {
        // On success the flag keeps its value; only a failed task sets it to false.
        if (task.isSuccessful()) {
            return;
        }
        fetchingToken.set(false);
    }
}
