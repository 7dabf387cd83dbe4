package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.http.ApiRequest;

import com.valtavo.ss.App;

import java.util.concurrent.atomic.AtomicBoolean;

public class CountryFlagStore {
    // 判断是否正在更新配置中
    public static final AtomicBoolean updating = new AtomicBoolean();

    /**
     * The flag and name entries all live in this private file.
     */
    public static SharedPreferences getPrefs() {
        return App.instance.getSharedPreferences("country_flag", Context.MODE_PRIVATE);
    }

    /**
     * Asks the server for the country names and flags in the device's language once the stored
     * ones are an hour old; one request at a time.
     */
    public static void update() {
        if (System.currentTimeMillis() - getPrefs().getLong("last_update_time", 0L) < AppUtils.getOneHourMillis()
                || !updating.compareAndSet(false, true)) {
            return;
        }
        ApiRequest request = new ApiRequest(ApiUrls.getApiV21Base() + "/country-flags");
        request.listener = new FlagListCallback();
        request.send();
    }
}
