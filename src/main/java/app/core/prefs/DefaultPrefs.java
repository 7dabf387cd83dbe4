/*
 * Holds a single PrefsStore file named "def_prefs", created from App.instance on the first
 * getInstance call and reused after that.
 */
package app.core.prefs;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valtavo.ss.App;

public class DefaultPrefs extends PrefsStore {

    @SuppressLint("StaticFieldLeak")
    public static DefaultPrefs instance;

    public DefaultPrefs(Context context) {
        super(context,"def_prefs");
    }

    /**
     * The method itself is static synchronized, so concurrent first calls are serialized on the
     * class.
     */
    public synchronized static DefaultPrefs getInstance() {
        if (instance == null) {
            synchronized (DefaultPrefs.class) {
                instance = new DefaultPrefs(App.instance);
            }
        }
        return instance;
    }
}
