package app.config.data;

import android.annotation.SuppressLint;
import android.content.Context;

import app.core.prefs.PrefsStore;

public class VpnPrefs extends PrefsStore {
    /**
     * instance must be assigned before the static accessors are called, or they throw
     * NullPointerException.
     */
    @SuppressLint("StaticFieldLeak")
    public static VpnPrefs instance;

    public VpnPrefs(Context context) {
        super(context, "vpn_core_prefs");
    }

    public static String getStoredValue() {
        return instance.getString("b" , "");
    }

    public static void setStoredValue(final String value) {
        instance.putString("b", value);
    }
}
