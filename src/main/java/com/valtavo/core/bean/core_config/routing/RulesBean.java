/*
 * Gson-mapped routing rule: a type and an outboundTag, both empty strings by default, plus
 * optional ip, domain and inboundTag lists and a port string, which stay null unless set.
 */
package com.valtavo.core.bean.core_config.routing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RulesBean {

    public ArrayList<String> getDomain() {
        return mDomain;
    }

    public ArrayList<String> getInboundTag() {
        return InboundTag;
    }

    public ArrayList<String> getIp() {
        return mIp;
    }

    public String getOutboundTag() {
        return mOutboundTag;
    }

    public String getPort() {
        return mPort;
    }

    public String getType() {
        return mType;
    }

    public void setDomain(ArrayList<String> domain) {
        mDomain = domain;
    }

    public void setInboundTag(ArrayList<String> inboundTag) {
        InboundTag = inboundTag;
    }

    public void setIp(ArrayList<String> ip) {
        mIp = ip;
    }

    public void setOutboundTag(String outboundTag) {
        mOutboundTag = outboundTag;
    }

    public void setPort(String port) {
        mPort = port;
    }

    public void setType(String type) {
        mType = type;
    }

    @SerializedName("type")
    public String mType = "";

    /**
     * The match lists default to null rather than empty lists, so with Gson's default settings an
     * unused matcher is left out of the output instead of being written as [].
     */
    @SerializedName("ip")
    public ArrayList<String> mIp = null;

    @SerializedName("domain")
    public ArrayList<String> mDomain = null;

    @SerializedName("outboundTag")
    public String mOutboundTag = "";

    /**
     * Kept as a String, so whatever text the JSON holds for port passes through unparsed.
     */
    @SerializedName("port")
    public String mPort = null;

    /**
     * This field lacks the m prefix used elsewhere, but SerializedName still fixes its JSON key as
     * inboundTag.
     */
    @SerializedName("inboundTag")
    public ArrayList<String> InboundTag = null;


}
