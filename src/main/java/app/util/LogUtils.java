/*
 * Passes a tag and message to Android's Log.e unchanged.
 */
package app.util;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
