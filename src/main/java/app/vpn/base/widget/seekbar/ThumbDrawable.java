/*
 * Keeps one drawable per ThumbState and draws the one that matches the view's state. onStateChange
 * reduces the state set to a single ThumbState, stores it and triggers a redraw. draw and the
 * intrinsic sizes then read the drawable stored under that state.
 */
package app.vpn.base.widget.seekbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Seek bar thumb that draws the drawable put under the current ThumbState: disabled when the
 * view is disabled, else pressed while pressed, else normal.
 */
public class ThumbDrawable extends Drawable {
    /**
     * Callers fill this map. A state with no entry draws nothing and reports no intrinsic size.
     */
    public final Map<Integer, Drawable> drawables = new HashMap<>();
    public int state = ThumbState.STATE_NORMAL;

    @Override
    public boolean isStateful() {
        // Returning true makes the view pass its state set in, so onStateChange runs.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean enabled = false;
        boolean pressed = false;
        for (int item : stateSet) {
            if (item == android.R.attr.state_enabled) {
                enabled = true;
            } else if (item == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        // Disabled takes priority over pressed, so a disabled view keeps the disabled thumb even
        // while pressed.
        int newState = !enabled ? ThumbState.STATE_DISABLED : pressed ? ThumbState.STATE_PRESSED : ThumbState.STATE_NORMAL;
        // Returning false tells the caller that nothing changed, so no redraw happens.
        if (newState == state) {
            return false;
        }
        state = newState;
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = drawables.get(state);
        if (drawable != null) {
            drawable.setBounds(getBounds());
            drawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable drawable = drawables.get(state);
        // A value of -1 means the drawable has no intrinsic width.
        return drawable != null ? drawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable drawable = drawables.get(state);
        return drawable != null ? drawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        // Applies only to drawables already in the map, not to ones added later.
        for (Drawable drawable : drawables.values()) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : drawables.values()) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
