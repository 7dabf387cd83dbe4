/*
 * A Glide target that waits for a URL's load to succeed, then fetches the same URL again from
 * Glide's cache as a file on the background pool and copies it to cacheFile. The listener gets
 * true only when cacheFile is a regular file after the copy, and false for a failed load, a
 * missing request manager, a failed cache lookup or a failed copy. On success the listener runs on
 * a background thread, not on the thread that delivered the resource.
 */
package app.core;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.launcher.JsonUtils;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public final class FileDownloadTarget extends SimpleTarget {
    public final String url;
    public final DownloadCallback listener;
    public final File cacheFile;
    public final RequestManager requestManager;

    public FileDownloadTarget(RequestManager requestManager, String url, DownloadCallback listener, File cacheFile) {
        this.requestManager = requestManager;
        this.url = url;
        this.listener = listener;
        this.cacheFile = cacheFile;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (this.listener != null) {
            this.listener.onComplete(false);
        }
    }

    @Override
    public void onResourceReady(@NonNull Object resource, Transition transition) {
        // The cache lookup below blocks on get(), so it is kept off the thread Glide delivers the
        // resource on.
        AppExecutors.Holder.instance.getBackgroundPool().execute(() -> {
            File downloaded = null;
            if (this.requestManager != null) {
                try {
                    // onlyRetrieveFromCache avoids a second network fetch; it relies on the load
                    // that just succeeded having stored the data.
                    downloaded = this.requestManager.downloadOnly().load(this.url).apply(new RequestOptions().onlyRetrieveFromCache(true)).submit().get();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Null here means either no request manager was given or the cache lookup threw.
            if (downloaded == null) {
                if (this.listener != null) {
                    this.listener.onComplete(false);
                }
            } else {
                JsonUtils.copyRecursively(downloaded, this.cacheFile);
                // The copy's outcome is judged by the target file existing as a regular file
                // afterwards.
                if (this.cacheFile.isFile()) {
                    if (this.listener != null) {
                        this.listener.onComplete(true);
                    }
                } else {
                    if (this.listener != null) {
                        this.listener.onComplete(false);
                    }
                }
            }
        });
    }
}
