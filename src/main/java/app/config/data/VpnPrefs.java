/*
 * Wraps a preferences store named "vpn_core_prefs" and reads and writes one string under key "b"
 * through static accessors. The static instance must be assigned before either accessor runs, or
 * the call throws a NullPointerException.
 */
package app.config.data;

import android.annotation.SuppressLint;
import android.content.Context;

import app.core.prefs.PrefsStore;

public class VpnPrefs extends PrefsStore {
    @SuppressLint("StaticFieldLeak")
    public static VpnPrefs instance;

    public VpnPrefs(Context context) {
        super(context, "vpn_core_prefs");
    }

    public static String getCoreConfig() {
        // An empty string comes back when nothing has been stored yet.
        return instance.getString("b" , "");
    }

    public static void setCoreConfig(final String config) {
        instance.putString("b", config);
    }
}
