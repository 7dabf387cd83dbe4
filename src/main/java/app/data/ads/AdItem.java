/*
 * Ad entry read from JSON with an encoded id and URL and a version string. decodeFields derives
 * the plain id, type, url and version numbers from them.
 */
package app.data.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.core.ApiUrls;

public class AdItem{
    public String id;
    public String type;
    public String url;
    public int versionMajor;
    public int versionMinor;

    @Expose
    @SerializedName("i")
    public String encodedId;

    @Expose
    @SerializedName("u")
    public String encodedUrl;

    @Expose
    @SerializedName("cv")
    public String versionCode;

    @Expose
    @SerializedName("al")
    public int priority;

    // ext fields
    public String groupId;
    public String groupLocale;

    /**
     * Runs only while versionCode is non-empty and clears it at the end, so the repeated calls
     * from AdGroup and AdPicker decode just once. "3_7" gives major 3 and minor 7. A value without
     * "_" leaves both at 0, and a non-numeric part throws NumberFormatException. An item with no
     * versionCode keeps a null id, so AdGroup drops it.
     */
    public final void decodeFields() {
        if (!TextUtils.isEmpty(versionCode)) {
            id = ApiUrls.xorBytes(encodedId, "northwind.studio");

            String[] versionParts = versionCode.split("_");
            if (versionParts.length > 1) {
                versionMajor = Integer.parseInt(versionParts[0]);
                versionMinor = Integer.parseInt(versionParts[1]);
            }

            type = "auto";
            url = ApiUrls.xorBytes(encodedUrl, "northwind.studio");
            versionCode = null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }
}
