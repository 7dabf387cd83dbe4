/*
 * Gson model for a version lookup: a status code and a list of items, each pairing an app version
 * string with a web URL.
 */
package app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VersionResponse {
    @Expose
    @SerializedName("code")
    public int code;

    @Expose
    @SerializedName("data")
    public List<VersionItem> items;

    public static class VersionItem {
        @Expose
        @SerializedName("app_version")
        public String appVersion;

        @Expose
        @SerializedName("url_web")
        public String urlWeb;
    }
}
