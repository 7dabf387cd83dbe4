/*
 * Describes one DNS server entry with an address, a port and a domain list. Gson uses the
 * no-argument constructor, so a missing address stays "" and a missing port stays 0. A missing
 * domains key leaves the list null.
 */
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

    public ServersBean() {
        this.mAddress = "";
        this.mPort = 0;
    }

    public String getAddress() { return this.mAddress; }

    public List<String> getDomains() { return this.mDomains; }

    public int getPort() { return this.mPort; }

    public void setAddress(String address) { this.mAddress = address; }

    public void setDomains(List<String> domains) { this.mDomains = domains; }

    public void setPort(int port) { this.mPort = port; }
}
