package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import app.core.prefs.TestPrefs;

/**
 * API 接口路径。
 *
 */
public class ApiUrls {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * Returns null if either text or key is null or empty. Text byte i is XORed with key byte i %
     * key length. For example, 5 text bytes with a 2-byte key use key bytes 0,1,0,1,0. Both
     * conversions use the platform default charset.
     */
    public static String xorBytes(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return null;
        } else if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            byte[] textBytes = text.getBytes();
            byte[] keyBytes = key.getBytes();
            for (int i = 0; i < textBytes.length; ++i) {
                textBytes[i] ^= keyBytes[i % keyBytes.length];
            }
            return new String(textBytes);
        }
    }

    public static void setAppContext(Context context) {
        // Guarded by AppContextLock. getRateFile reads appContext, so this must be set before any
        // rate data is saved.
        synchronized (AppContextLock.class) {
            appContext = context;
        }
    }

    /**
     * API v2.1 接口的基地址。
     */
    public static String getApiV21Base() {
        // TestPrefs.isTestServerEnabled switches between the test host and the live host on every
        // call, so the result can change at runtime.
        // The system property siavpn.api.base (an origin such as http://127.0.0.1:8080) replaces
        // the api and site origins, so runs and tests reach the server of stubs/server.
        return System.getProperty("siavpn.api.base", TestPrefs.isTestServerEnabled() ? "https://wwwtest.api-host.example" :"https://www.api-host.example")
                + "/api/v2.1";
    }

    /**
     * 相对于根地址的请求路径。
     */
    public static String getProfileUpdateUrl() {
        // Appends /profile-update to the v2.1 user path.
        return getUserUrl() + "/profile-update";
    }

    /**
     * 相对于根地址的请求路径。
     */
    public static String getUserUrl() {
        return getApiV21Base() + "/user";
    }

    /**
     * 网页地址的基地址。
     */
    public static String getSiteUrl() {
        // Uses the same switch as the API bases, so site and API always point at matching
        // environments.
        if (System.getProperty("siavpn.api.base") != null) return System.getProperty("siavpn.api.base");
        if (TestPrefs.isTestServerEnabled()) {
            return "https://wwwtest.site-host.example";
        }
        return "https://www.site-host.example";
    }

    /**
     * API v2 接口的基地址。
     */
    public static String getApiV2Base() {
        return System.getProperty("siavpn.api.base", TestPrefs.isTestServerEnabled() ? "https://wwwtest.api-host.example" : "https://www.api-host.example")
                + "/api/v2";
    }
}
