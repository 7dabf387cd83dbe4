/*
 * Static accessors over one lazily created PrefsStore file named "common_prefs". Each getter reads
 * one short key and returns null when the key is absent or the read throws. Each setter writes one
 * key and quietly drops write errors. getTimeOffsets parses the JSON text under key "a" into a
 * List<Long> using LongListToken.
 */
package app.core.prefs;

import android.content.Context;

import app.core.ApiUrls;
import app.launcher.JsonUtils;

import java.util.List;

public class CommonPrefs extends PrefsStore {

    public static CommonPrefs instance;

    public CommonPrefs(Context context) {
        super(context, "common_prefs");
    }

    /**
     * The first call builds the store from ApiUrls.appContext, so that context must already be set
     * by then; later calls return the same object.
     */
    public static CommonPrefs getInstance() {
        if (instance == null) {
            synchronized (CommonPrefs.class) {
                instance = new CommonPrefs(ApiUrls.appContext);
            }
        }
        return instance;
    }

    public static String getPublicIp() {
        return getInstance().getString("i", null);
    }

    public static List<Long> getTimeOffsets() {
        String str = getInstance().getString("a", null);
        // Key "a" holds a JSON array of numbers, so text such as [0,1500] parses to a list of two
        // Longs.
        return JsonUtils.parseJsonType(str, new LongListToken().getType());
    }

    public static String getAppVersion() {
        return getInstance().getString("av", null);
    }

    public static String getAuthToken() {
        return getInstance().getString("g", null);
    }

    public static void setAccountKey(String accKey) {
        getInstance().putString("aw", accKey);
    }

    public static void setPolicyAccepted(boolean accepted) {
        getInstance().putBoolean("ap", accepted);
    }

    public static void setSessionState(String state) {
        getInstance().putString("as", state);
    }
}
