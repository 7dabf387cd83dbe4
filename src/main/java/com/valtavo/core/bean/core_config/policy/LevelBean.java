/*
 * Gson-mapped limits for one policy level: handshake, connIdle, uplinkOnly and downlinkOnly, each
 * a nullable Integer that starts null.
 */
package com.valtavo.core.bean.core_config.policy;

import com.google.gson.annotations.SerializedName;

public class LevelBean {
    public Integer getConnIdle() {
        return mConnIdle;
    }

    public Integer getDownlinkOnly() {
        return mDownlinkOnly;
    }

    public Integer getHandshake() {
        return mHandshake;
    }

    public Integer getUplinkOnly() {
        return mUplinkOnly;
    }

    public void setConnIdle(Integer connIdle) {
        mConnIdle = connIdle;
    }

    public void setDownlinkOnly(Integer downlinkOnly) {
        mDownlinkOnly = downlinkOnly;
    }

    public void setHandshake(Integer handshake) {
        mHandshake = handshake;
    }

    public void setUplinkOnly(Integer uplinkOnly) {
        mUplinkOnly = uplinkOnly;
    }

    /**
     * Boxed Integer rather than int so an unset limit stays null. With Gson's default settings,
     * null fields are left out of the output. The getters return null until a value is set, and
     * unboxing that into an int throws NullPointerException.
     */
    @SerializedName("handshake")
    public Integer mHandshake = null;

    @SerializedName("connIdle")
    public Integer mConnIdle = null;

    @SerializedName("uplinkOnly")
    public Integer mUplinkOnly = null;

    @SerializedName("downlinkOnly")
    public Integer mDownlinkOnly = null;

}
