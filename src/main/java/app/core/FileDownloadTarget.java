package app.core;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.launcher.JsonUtils;
import b.c.a.w.g_2;
import b.c.a.w.k.f_2;
import b.c.a.w.l.b_2;

import java.io.File;

/**
 * When loading ends, fetches the url again and copies the file into cacheFile. The listener is
 * told the outcome.
 */
public final class FileDownloadTarget extends f_2 {
    public final String url;
    public final DownloadCallback listener;
    public final File cacheFile;
    public final b.c.a.n requestManager;

    public FileDownloadTarget(b.c.a.n requestManager, String url, DownloadCallback listener, File cacheFile) {
        this.requestManager = requestManager;
        this.url = url;
        this.listener = listener;
        this.cacheFile = cacheFile;
    }

    @Override
    public void a(@Nullable Drawable errorDrawable) {
        if (this.listener != null) {
            this.listener.onComplete(false);
        }
    }

    @Override
    public void a(@NonNull Object resource, b_2 transition) {
        // The fetch and copy run on the background pool, not on the thread that delivered the
        // resource.
        AppExecutors.Holder.INSTANCE.getBackgroundPool().execute(() -> {
            File downloaded = null;
            if (this.requestManager != null) {
                try {
                    // Any throwable here becomes a failed result through the null check below.
                    downloaded = this.requestManager.d().a(this.url).a(new g_2().a(true)).b().get();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (downloaded == null) {
                if (this.listener != null) {
                    this.listener.onComplete(false);
                }
            } else {
                JsonUtils.copyFile(downloaded, this.cacheFile);
                // Success is judged by cacheFile being a file after the copy.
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
