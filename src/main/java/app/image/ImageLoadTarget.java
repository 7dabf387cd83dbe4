/*
 * Glide target that turns a loaded image into a notification. It passes the image with the stored
 * name, path and headers to AppUtils.showNotification.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.AppUtils;

import com.bumptech.glide.request.transition.Transition;

import com.valtavo.ss.service.MyFirebaseMessagingService;

import java.util.Map;

/**
 * 图片加载完成后显示通知。
 *
 */
public class ImageLoadTarget extends com.bumptech.glide.request.target.SimpleTarget {
    public final String name;
    public final String path;
    public final Map headers;


    public ImageLoadTarget(MyFirebaseMessagingService myFirebaseMessagingService, String name, String path, Map headers) {
        this.name = name;
        this.path = path;
        this.headers = headers;
    }


    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        // The load must be requested as a Bitmap, or this cast throws ClassCastException.
        final Bitmap bitmap = (Bitmap) resource;
        AppUtils.showNotification(name, path, bitmap, headers);
    }
}
