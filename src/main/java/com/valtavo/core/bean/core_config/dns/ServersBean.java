package com.valtavo.core.bean.core_config.dns;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServersBean {
    @SerializedName("address")
    public String mAddress;
    @SerializedName("domains")
    public List<String> mDomains;
    @SerializedName("port")
    public int mPort;

    /**
     * Address starts as an empty string and port as 0, while domains stays null until it is set.
     */
    public ServersBean() {
        this.mAddress = "";
        this.mPort = 0;
    }

    public String getAddress() { return this.mAddress; }

    public List<String> getDomains() { return this.mDomains; }

    public int getPort() { return this.mPort; }

    public void setAddress(String str) { this.mAddress = str; }

    public void setDomains(List<String> list) { this.mDomains = list; }

    public void setPort(int i) { this.mPort = i; }
}
