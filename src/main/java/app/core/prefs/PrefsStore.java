/*
 * Wraps one TrayPreferences store, opened by name with version 1, and gives it typed get and put
 * helpers. Every getter returns the caller's default when the key is missing or the store throws.
 * Every setter swallows exceptions, so a failed write keeps the old value and the caller is not
 * told. Lists and sets are saved as JSON strings and must be read back with getString and then
 * parsed.
 */
package app.core.prefs;

import android.content.Context;

import app.launcher.JsonUtils;

import net.grandcentrix.tray.TrayPreferences;

import java.util.List;
import java.util.Set;

public class PrefsStore {

    public final TrayPreferences store;

    public PrefsStore(Context context, String prefName) {
        store = new TrayPreferences(context, prefName, 1);
    }

    public boolean getBoolean(String key, boolean def) {
        boolean val;
        try {
            // Any exception from the store, not only a missing key, falls back to def.
            val = store.getBoolean(key, def);
        } catch (Exception e) {
            val = def;
        }
        return val;
    }

    public void putBoolean(String key, boolean val) {
        try {
            store.put(key, val);
        } catch (Exception e) {
            // do nothing
        }
    }

    public void putString(String key, String val) {
        try {
            store.put(key, val);
        } catch (Exception e) {
            // do nothing
        }
    }

    public int getInt(String key, int def) {
        int val;
        try {
            val = store.getInt(key, def);
        } catch (Exception e) {
            val = def;
        }
        return val;
    }

    public void putInt(String key, int val) {
        try {
            store.put(key, val);
        } catch (Exception e) {
            // do nothing
        }
    }

    public long getLong(String key, long def) {
        long val;
        try {
            val = store.getLong(key, def);
        } catch (Exception e) {
            val = def;
        }
        return val;
    }

    public void putLong(String key, long val) {
        try {
            store.put(key, val);
        } catch (Exception e) {
            // do nothing
        }
    }

    public String getString(String key, String def) {
        String val;
        try {
            val = store.getString(key, def);
        } catch (Exception e) {
            val = def;
        }
        return val;
    }

    public void putEncodedString(String key, String val) {
        // The value is Base64-encoded by JsonUtils before it is saved, so getString on the same
        // key returns the encoded text, not val.
        String sval = JsonUtils.encodeBase64(val);
        try {
            store.put(key, sval);
        } catch (Exception e) {
            // do nothing
        }
    }

    public void putLongList(String key, List<Long> val) {
        // Lists are stored as JSON text. CommonPrefs.getTimeOffsets reads them back with getString
        // and fromJson.
        String sval = JsonUtils.toJson(val);
        try {
            store.put(key, sval);
        } catch (Exception e) {
            // do nothing
        }
    }

    public void putStringSet(String key, Set<String> val) {
        // A set is saved as JSON text; StringSetToken carries the matching Set<String> type for
        // reading it back.
        String sval = JsonUtils.toJson(val);
        try {
            store.put(key, sval);
        } catch (Exception ignore) {
            // do nothing
        }
    }
}
