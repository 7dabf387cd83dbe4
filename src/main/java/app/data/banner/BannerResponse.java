/*
 * Gson model wrapping the list of banners read from the "data" key.
 */
package app.data.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerResponse {
    @Expose
    @SerializedName("data")
    public List<BannerItem> banners;
}
