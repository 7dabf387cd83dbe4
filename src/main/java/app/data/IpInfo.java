/*
 * Gson model holding an IP from "ip" plus three timestamps keyed by their Java names.
 */
package app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IpInfo {
    @Expose
    @SerializedName("ip")
    public String ip;

    @Expose
    public long startedAt;
    @Expose
    public long lastSeenAt;
    @Expose
    public long expiresAt;
}
