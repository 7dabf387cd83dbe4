package app.core;

import android.content.Context;
import android.content.SharedPreferences;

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
}
