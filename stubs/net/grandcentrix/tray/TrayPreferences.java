package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Stand-in for Tray's TrayPreferences (net.grandcentrix.tray:tray, not served): one module of
 * preferences, kept in Android's SharedPreferences named after the module, so values persist. As in
 * Tray, each value is kept as text and a getter parses it back, so an int put is read by getLong too;
 * text that does not parse throws. Putting a null String removes the key. The preferences are opened
 * anew for each access, so a write from another process of the app is seen.
 */
public class TrayPreferences {
    private final Context context;
    private final String module;

    /** The version serves Tray's data migrations; this stand-in has none. */
    public TrayPreferences(@NonNull Context context, @NonNull String module, int version) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.module = module;
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences preferences() {
        return context.getSharedPreferences(module, Context.MODE_MULTI_PROCESS);
    }

    public boolean put(@NonNull String key, String value) {
        return preferences().edit().putString(key, value).commit();
    }

    public boolean put(@NonNull String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(@NonNull String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(@NonNull String key, long value) {
        return put(key, String.valueOf(value));
    }

    public String getString(@NonNull String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        String value = getString(key, null);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public int getInt(@NonNull String key, int defaultValue) {
        String value = getString(key, null);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public long getLong(@NonNull String key, long defaultValue) {
        String value = getString(key, null);
        return value != null ? Long.parseLong(value) : defaultValue;
    }
}
