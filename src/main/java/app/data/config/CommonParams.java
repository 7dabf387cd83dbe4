/*
 * Feature switches parsed from the Firebase Remote Config string "common_params" into one shared
 * CommonParams. getInstance loads on first use, and load can be called again to replace the
 * instance with current values. Each nested control class sets its defaults in field initialisers,
 * which Gson keeps when a key is missing. load fills in any missing section, so none of the four
 * control fields is null afterwards.
 */
package app.data.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.launcher.JsonUtils;

public class CommonParams {
    public static CommonParams instance;

    @Expose
    @SerializedName("app_bypass_ctrl")
    public AppBypassControl appBypassCtrl;

    @Expose
    @SerializedName("pay_ctrl")
    public PayControl payCtrl;

    @Expose
    @SerializedName("share_ctrl")
    public ShareControl shareCtrl;

    @Expose
    @SerializedName("rate_ctrl")
    public RateControl rateCtrl;

    /**
     * Returns the cached instance without reloading, so newer Remote Config values apply only
     * after load runs again.
     */
    public static synchronized CommonParams getInstance() {
        if (instance == null) {
            load();
        }
        return instance;
    }

    public static void load() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        String json = config.getString("common_params");
        CommonParams params = JsonUtils.parseJson(json, CommonParams.class);
        // A null parse result falls back to an all-default instance.
        if (params == null) {
            params = new CommonParams();
        }
        // Each absent section gets its default object, so callers can read the four control fields
        // without null checks.
        if (params.appBypassCtrl == null) {
            params.appBypassCtrl = new AppBypassControl();
        }
        if (params.payCtrl == null) {
            params.payCtrl = new PayControl();
        }
        if (params.shareCtrl == null) {
            params.shareCtrl = new ShareControl();
        }
        if (params.rateCtrl == null) {
            params.rateCtrl = new RateControl();
        }
        // Published last, once every section has been filled.
        instance = params;
    }

    /**
     * Defaults: the free limit is enabled with a count of 5.
     */
    public static class AppBypassControl {
        @Expose
        @SerializedName("free_limit_enabled_v1")
        public boolean freeLimitEnabled = true;

        @Expose
        @SerializedName("free_limit_num_v1")
        public int freeLimitNum = 5;
    }

    /**
     * Defaults: disabled, with a version limit of 0.
     */
    public static class PayControl {
        @Expose
        @SerializedName("enabled_v1")
        public boolean enabled = false;

        @Expose
        @SerializedName("pay_ver_limit_v1")
        public long payVerLimit = 0;
    }

    public static class ShareControl {
        @Expose
        @SerializedName("enabled_v1")
        public boolean enabled = false;
    }

    public static class RateControl {
        @Expose
        @SerializedName("enabled_v1")
        public boolean enabled = false;
    }
}
