/*
 * Lets Glide load the icon of an installed package, or of one activity when an ActivityInfo is
 * given. Each new model calls register, which prepends LoaderFactory to the Glide registry once
 * per Glide instance. Glide then asks the factory for load data keyed by getCacheKey, and
 * IconFetcher gets the drawable synchronously from PackageManager. The static registeredGlide is
 * the shared state that stops the loader from being registered again on the same instance.
 */
package app.icon.glide;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.valtavo.ss.App;

/**
 * Glide model for the icon of an installed app (or of one of its activities), so that
 * Glide.with(..).load(new AppIconModel(..)) loads it through PackageManager. The loader is
 * registered with the current Glide instance when the first model is made.
 */
public class AppIconModel {
    /**
     * The Glide instance the loader was last prepended to. If Glide.get returns a different
     * instance, the loader is registered again.
     */
    public static Glide registeredGlide;

    public final String packageName;
    @Nullable
    public final ActivityInfo activityInfo;

    public AppIconModel(String packageName) {
        this(packageName, null);
    }

    public AppIconModel(ActivityInfo activityInfo) {
        this(activityInfo.packageName, activityInfo);
    }

    public AppIconModel(String packageName, @Nullable ActivityInfo activityInfo) {
        this.packageName = packageName;
        this.activityInfo = activityInfo;
        // Because the constructor registers the loader, no separate setup call is needed before
        // the first load.
        register(App.instance);
    }

    /**
     * Synchronized so that two threads creating models at the same time cannot both see the old
     * instance and prepend the loader twice.
     */
    public static synchronized void register(Context context) {
        Glide glide = Glide.get(context);
        if (glide != registeredGlide) {
            // prepend places this loader ahead of any loader already registered for the same model
            // and data types.
            glide.getRegistry().prepend(AppIconModel.class, Drawable.class,
                    new LoaderFactory(context.getApplicationContext().getPackageManager()));
            registeredGlide = glide;
        }
    }

    /**
     * Activities can carry their own icon, so the activity name is part of the cache key.
     */
    public String getCacheKey() {
        // For example, package "pkg.a" with activity ".Main" gives "pkg.a/.Main", and without an
        // activity the key is just "pkg.a".
        return activityInfo == null ? packageName : packageName + "/" + activityInfo.name;
    }

    public Drawable loadIcon(PackageManager packageManager) throws PackageManager.NameNotFoundException {
        if (activityInfo != null) {
            return activityInfo.loadIcon(packageManager);
        }
        // Throws NameNotFoundException when the package is not installed, and IconFetcher turns
        // that into a failed load.
        return packageManager.getApplicationIcon(packageName);
    }

    public static class LoaderFactory implements ModelLoaderFactory<AppIconModel, Drawable>,
            ModelLoader<AppIconModel, Drawable> {
        public final PackageManager packageManager;

        public LoaderFactory(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @NonNull
        @Override
        public ModelLoader<AppIconModel, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // One instance serves as both factory and loader, since its only state is the
            // PackageManager.
            return this;
        }

        @Override
        public void teardown() {
        }

        @Override
        public LoadData<Drawable> buildLoadData(@NonNull AppIconModel model, int width, int height, @NonNull Options options) {
            // The ObjectKey built from the cache key makes models for the same package and
            // activity share one cache entry.
            return new LoadData<>(new ObjectKey(model.getCacheKey()), new IconFetcher(packageManager, model));
        }

        @Override
        public boolean handles(@NonNull AppIconModel model) {
            // Every AppIconModel is accepted, and failures only show up later in IconFetcher.
            return true;
        }
    }

    public static class IconFetcher implements DataFetcher<Drawable> {
        public final PackageManager packageManager;
        public final AppIconModel model;

        public IconFetcher(PackageManager packageManager, AppIconModel model) {
            this.packageManager = packageManager;
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
            try {
                // The icon is produced at once on the calling thread, so cancel and cleanup have
                // nothing to do.
                callback.onDataReady(model.loadIcon(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Drawable> getDataClass() {
            return Drawable.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide that the data came from the device and not from the network.
            return DataSource.LOCAL;
        }
    }
}
