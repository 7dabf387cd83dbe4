package com.mopub.common.util;

import android.content.Context;

/**
 * Stand-in for MoPub's Dips (com.mopub ad SDK, not served): converts screen pixels to dips.
 */
public class Dips {
    /** Pixels divided by the screen density, rounded to the nearest whole dip. */
    public static int pixelsToIntDips(float pixels, Context context) {
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }
}
