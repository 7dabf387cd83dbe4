/*
 * Static accessors over a preferences store named "a_prefs", reached through one lazily created
 * AppPrefs. Each getter and setter reads or writes a single-letter key. Key "f" holds a
 * comma-separated id list: setIdList writes it as given, getIdListRaw returns it untouched, and
 * getIdList parses it and may clear it.
 */
package app.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core.ApiUrls;
import app.core.prefs.PrefsStore;
import app.launcher.JsonUtils;

public class AppPrefs extends PrefsStore {
    public static AppPrefs instance;

    public AppPrefs() {
        super(ApiUrls.appContext, "a_prefs");
    }

    /**
     * Builds the store on first call, so ApiUrls.appContext is read at that moment.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                instance = new AppPrefs();
            }
        }
        return instance;
    }

    public static boolean isAutoAdEnabled() {
        return getInstance().getBoolean("a", false);
    }

    public static boolean isPremiumEnabled() {
        return getInstance().getBoolean("c", false);
    }

    public static long getLastShownTime() {
        return getInstance().getLong("e", 0);
    }

    @NonNull
    public static long[] getIdList() {
        // A missing or empty value yields an empty array without touching the stored value.
        String ids = getInstance().getString("f", null);
        if (TextUtils.isEmpty(ids)) {
            return new long[0];
        }
        String[] strings = ids.split(",");
        long[] result = new long[strings.length];
        for (int i = 0; i < strings.length; i++) {
            try {
                // An unparseable part is logged and left as 0, so the array keeps one slot per
                // part; "5,,7" gives [5, 0, 7].
                result[i] = Long.valueOf(strings[i]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Only the first id is checked; if JsonUtils.isTimeToday rejects it, the stored list is
        // cleared and an empty array returned.
        if (result.length > 0 && !JsonUtils.isTimeToday(result[0])) {
            getInstance().putString("f", "");
            return new long[0];
        }
        return result;
    }

    public static String getIdListRaw() {
        return getInstance().getString("f", null);
    }

    public static void setLastShownTime(long time) {
        getInstance().putLong("e", time);
    }

    /**
     * Stored unchanged; getIdList later expects comma-separated longs whose first one
     * JsonUtils.isTimeToday accepts.
     */
    public static void setIdList(String list) {
        getInstance().putString("f", list);
    }

}
