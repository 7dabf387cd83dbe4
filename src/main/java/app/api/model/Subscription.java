/*
 * Gson model of one subscription order, with helpers that multiply expire_time by 1000 to get
 * milliseconds and build a localized expiry-date string.
 */
package app.api.model;

import app.core.ApiUrls;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import free.vpn.siavpn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Subscription {

    @Expose
    @SerializedName(value = "name")
    public String name;

    @Expose
    @SerializedName(value = "expire_time")
    public long expireTime;

    @Expose(serialize = false, deserialize = false)
    public long expireTimeMillis;

    public long getExpireTimeMillis() {
        // Computed only once: after the cache is nonzero, later changes to expireTime are not
        // picked up. For example, 86400 becomes 86400000.
        if (expireTimeMillis == 0 && expireTime != 0) {
            expireTimeMillis = expireTime * 1000;
        }
        return expireTimeMillis;
    }

    @Expose
    @SerializedName("order_type")
    public int orderType;

    public String getExpiryDateText() {
        // Formats the date as yyyy-MM-dd in the default locale and inserts it into the expiry_date
        // resource through the static app context; an expireTime of 0 formats Date(0).
        return ApiUrls.appContext.getString(R.string.expiry_date,
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(getExpireTimeMillis())));
    }

    @Expose
    @SerializedName(value = "source")
    public int source;
}
