/*
 * Maps the top-level JSON config through Gson, with each @SerializedName giving the field's key.
 * Gson fills the nested beans for dns, log, policy and routing from their own objects, and
 * inbounds and outbounds from arrays. The constructor sets nothing, so any key absent from the
 * JSON leaves its field null.
 */
package com.valtavo.core.bean.core_config;

import com.google.gson.annotations.SerializedName;

import com.valtavo.core.bean.core_config.dns.DnsBean;
import com.valtavo.core.bean.core_config.inbound.InboundBean;
import com.valtavo.core.bean.core_config.outbound.OutboundBean;
import com.valtavo.core.bean.core_config.policy.PolicyBean;
import com.valtavo.core.bean.core_config.routing.RoutingBean;

import java.util.ArrayList;

public class CoreConfig {
    @SerializedName("dns")
    public DnsBean mDns;
    @SerializedName("inbounds")
    public ArrayList<InboundBean> mInbounds;
    @SerializedName("log")
    public LogBean mLog;
    @SerializedName("outbounds")
    public ArrayList<OutboundBean> mOutbounds;
    @SerializedName("policy")
    public PolicyBean mPolicy;
    @SerializedName("routing")
    public RoutingBean mRouting;
    /**
     * Typed as Object, so Gson fills it with generic maps, lists, strings or numbers rather than a
     * bean. Under Gson's default settings, a null value is left out of the written JSON.
     */
    @SerializedName("stats")
    public Object mStats = null;

    public CoreConfig() {
    }

    public DnsBean getDns() { return this.mDns; }

    /**
     * Getters return the stored list itself, so a caller's edits show up in this config and in its
     * next serialization.
     */
    public ArrayList<InboundBean> getInbounds() { return this.mInbounds; }

    public LogBean getLog() { return this.mLog; }

    public ArrayList<OutboundBean> getOutbounds() { return this.mOutbounds; }

    public PolicyBean getPolicy() { return this.mPolicy; }

    public RoutingBean getRouting() { return this.mRouting; }

    public Object getStats() { return this.mStats; }

    public void setDns(DnsBean dns) { this.mDns = dns; }

    public void setInbounds(ArrayList<InboundBean> inbounds) { this.mInbounds = inbounds; }

    public void setLog(LogBean log) { this.mLog = log; }

    public void setOutbounds(ArrayList<OutboundBean> outbounds) { this.mOutbounds = outbounds; }

    public void setPolicy(PolicyBean policy) { this.mPolicy = policy; }

    public void setRouting(RoutingBean routing) { this.mRouting = routing; }

    public void setStats(Object stats) { this.mStats = stats; }
}
