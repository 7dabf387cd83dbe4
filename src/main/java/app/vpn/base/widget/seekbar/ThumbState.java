/*
 * The thumb states ThumbDrawable chooses between. Disabled takes priority over pressed, and
 * pressed over normal.
 */
package app.vpn.base.widget.seekbar;

/**
 * Keys of ThumbDrawable.drawables.
 */
public final class ThumbState {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PRESSED = 1;
    public static final int STATE_DISABLED = 2;
}
