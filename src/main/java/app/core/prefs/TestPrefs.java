/*
 * Lazily creates one PrefsStore file named "test_prefs" from ApiUrls.appContext and exposes two
 * boolean flags, stored under keys "e" and "f". Both flags read false when the key is absent or
 * the read fails.
 */
package app.core.prefs;

import android.content.Context;

import app.core.ApiUrls;

public class TestPrefs extends PrefsStore {

    public static TestPrefs instance;

    public TestPrefs(Context context) {
        super(context, "test_prefs");
    }

    public static TestPrefs getInstance() {
        if (instance == null) {
            synchronized (TestPrefs.class) {
                instance = new TestPrefs(ApiUrls.appContext);
            }
        }
        return instance;
    }

    public static boolean isTestServerEnabled() {
        return getInstance().getBoolean("e", false);
    }

    public static boolean isFeatureOneEnabled() {
        return getInstance().getBoolean("f", false);
    }
}
