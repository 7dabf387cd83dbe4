/*
 * Gson model for one banner: an image URL from "img" plus full and short descriptions.
 */
package app.data.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerItem {
    @Expose
    @SerializedName("img")
    public String imageUrl;

    @Expose
    @SerializedName("full")
    public String fullDesc;

    @Expose
    @SerializedName("short")
    public String shortDesc;
}
