package app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IpInfo {
    @Expose
    @SerializedName("ip")
    public String ip;

    public long startedAt;
    public long lastSeenAt;
    public long expiresAt;
}
