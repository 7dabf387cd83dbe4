/*
 * Holds four pairs of rectangles: screen, max, default and current, each kept in raw pixels and in
 * dips. Each setter fills the raw rect and then converts it into its dips twin through toDips, so
 * a pair stays matched as long as callers change it only through the setters. Getters hand out the
 * same Rect instances stored in the fields, so changing a returned rect changes this object's
 * state.
 */
package ads.mraid.view;

import android.content.Context;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.mopub.common.util.Dips;

public class ViewportMetrics {
    public final float density;
    @NonNull
    public final Context appContext;
    @NonNull
    public final Rect defaultRect;
    @NonNull
    public final Rect defaultRawRect;
    @NonNull
    public final Rect currentRect;
    @NonNull
    public final Rect currentRawRect;
    @NonNull
    public final Rect screenRect;
    @NonNull
    public final Rect screenRawRect;
    @NonNull
    public final Rect maxRect;
    @NonNull
    public final Rect maxRawRect;

    public ViewportMetrics(@NonNull Context context, float density) {
        // Only the application context is kept, not the context passed in.
        this.appContext = context.getApplicationContext();
        this.density = density;

        this.screenRawRect = new Rect();
        this.screenRect = new Rect();

        this.currentRawRect = new Rect();
        this.currentRect = new Rect();

        this.defaultRawRect = new Rect();
        this.defaultRect = new Rect();

        this.maxRawRect = new Rect();
        this.maxRect = new Rect();
    }

    /**
     * Each edge is converted on its own with the application context's display metrics. The stored
     * density field is not used here and is only read back through getDensity.
     */
    public final void toDips(Rect src, Rect dst) {
        dst.set(Dips.pixelsToIntDips(src.left, this.appContext), Dips.pixelsToIntDips(src.top, this.appContext), Dips.pixelsToIntDips(src.right, this.appContext), Dips.pixelsToIntDips(src.bottom, this.appContext));
    }

    public void setMaxSize(int x, int y, int width, int height) {
        // Width and height become right and bottom edges: x=10, y=20, width=100, height=50 gives
        // Rect(10, 20, 110, 70).
        this.maxRawRect.set(x, y, width + x, height + y);
        this.toDips(this.maxRawRect, this.maxRect);
    }

    public void setCurrentPosition(int x, int y, int width, int height) {
        this.currentRawRect.set(x, y, width + x, height + y);
        this.toDips(this.currentRawRect, this.currentRect);
    }

    @NonNull
    public Rect getCurrentRawRect() {
        return this.currentRawRect;
    }

    @NonNull
    public Rect getCurrentRect() {
        return this.currentRect;
    }

    @NonNull
    public Rect getScreenRect() {
        return this.screenRect;
    }

    public float getDensity() {
        return this.density;
    }

    @NonNull
    public Rect getMaxRawRect() {
        return this.maxRawRect;
    }

    @NonNull
    public Rect getMaxRect() {
        return this.maxRect;
    }

    public void setScreenSize(int width, int height) {
        // The screen rect always starts at the origin; only its size comes from the caller.
        this.screenRawRect.set(0, 0, width, height);
        this.toDips(this.screenRawRect, this.screenRect);
    }

    public void setDefaultPosition(int x, int y, int width, int height) {
        this.defaultRawRect.set(x, y, width + x, height + y);
        this.toDips(this.defaultRawRect, this.defaultRect);
    }

    @NonNull
    public Rect getDefaultRect() {
        return this.defaultRect;
    }
}
