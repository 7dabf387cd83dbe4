/*
 * Holds the dns section as a host map and a server list. Both are null until set or read from
 * JSON.
 */
package com.valtavo.core.bean.core_config.dns;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class DnsBean {
    @SerializedName("hosts")
    public Map<String, String> mHosts;
    @SerializedName("servers")
    public List<Object> mServers;

    public DnsBean() {
        this.mServers = null;
        this.mHosts = null;
    }

    public Map<String, String> getHosts() { return this.mHosts; }

    public List<Object> getServers() { return this.mServers; }

    public void setHosts(Map<String, String> hosts) { this.mHosts = hosts; }

    public void setServers(List<Object> servers) { this.mServers = servers; }
}
