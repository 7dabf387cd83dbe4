package com.valtavo.core.bean.core_config.dns;

import b.f.c.d0.c_2;

import java.util.List;
import java.util.Map;

/**
 * Hosts and servers start null, not empty. The setters keep the caller's map and list without
 * copying.
 */
public class DnsBean {
    @c_2("hosts")
    public Map<String, String> mHosts;
    @c_2("servers")
    public List<Object> mServers;

    public DnsBean() {
        this.mServers = null;
        this.mHosts = null;
    }

    public Map<String, String> getHosts() { return this.mHosts; }

    public List<Object> getServers() { return this.mServers; }

    public void setHosts(Map<String, String> map) { this.mHosts = map; }

    public void setServers(List<Object> list) { this.mServers = list; }
}
