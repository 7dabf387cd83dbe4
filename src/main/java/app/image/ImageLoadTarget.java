package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.AppUtils;

import b.c.a.w.l.b_2;

import com.valtavo.ss.service.MyFirebaseMessagingService;

import java.util.Map;

/**
 * 图片加载完成后显示通知。
 *
 */
public class ImageLoadTarget extends b.c.a.w.k.f_2 {
    public final String name;
    public final String path;
    public final Map headers;


    /**
     * The service argument is not stored. Only name, path and headers are kept for the
     * notification.
     */
    public ImageLoadTarget(MyFirebaseMessagingService myFirebaseMessagingService, String name, String path, Map headers) {
        this.name = name;
        this.path = path;
        this.headers = headers;
    }


    @Override
    public void a(@NonNull Object resource, @Nullable b_2 transition) {
        // The loaded resource must be a Bitmap, or this cast throws ClassCastException.
        final Bitmap bitmap = (Bitmap) resource;
        AppUtils.showNotification(name, path, bitmap, headers);
    }
}
