/*
 * Holds inbound settings in string and boxed fields so that each can be null. The constructor sets
 * all six fields to null. Any key absent from the JSON therefore stays unset rather than becoming
 * 0 or false.
 */
package com.valtavo.core.bean.core_config.inbound;

import com.google.gson.annotations.SerializedName;

public class InSettingsBean {
    @SerializedName("address")
    public String mAddress;
    @SerializedName("auth")
    public String mAuth;
    @SerializedName("network")
    public String mNetwork;
    /**
     * Boxed Integer and Boolean let an unset value stay null, and Gson's default settings omit
     * null fields when writing. Unboxing a null getter result into int or boolean throws
     * NullPointerException.
     */
    @SerializedName("port")
    public Integer mPort;
    @SerializedName("udp")
    public Boolean mUdp;
    @SerializedName("userLevel")
    public Integer mUserLevel;

    public InSettingsBean() {
        this.mAuth = null;
        this.mUdp = null;
        this.mUserLevel = null;
        this.mAddress = null;
        this.mPort = null;
        this.mNetwork = null;
    }

    public String getAddress() { return this.mAddress; }

    public String getAuth() { return this.mAuth; }

    public String getNetwork() { return this.mNetwork; }

    public Integer getPort() { return this.mPort; }

    public Boolean getUdp() { return this.mUdp; }

    public Integer getUserLevel() { return this.mUserLevel; }

    public void setAddress(String address) { this.mAddress = address; }

    public void setAuth(String auth) { this.mAuth = auth; }

    public void setNetwork(String network) { this.mNetwork = network; }

    public void setPort(Integer port) { this.mPort = port; }

    public void setUdp(Boolean udp) { this.mUdp = udp; }

    public void setUserLevel(Integer userLevel) { this.mUserLevel = userLevel; }
}
