/*
 * Describes one inbound entry: a listen address, port, protocol and tag. It also holds nested
 * settings and sniffing beans, which Gson fills from their own JSON objects.
 */
package com.valtavo.core.bean.core_config.inbound;

import com.google.gson.annotations.SerializedName;

public class InboundBean {
    @SerializedName("listen")
    public String mListen;
    /**
     * A primitive int, so a missing port reads as 0 and is always written out. mListen differs: by
     * default Gson omits it when it is null.
     */
    @SerializedName("port")
    public int mPort;
    @SerializedName("protocol")
    public String mProtocol;
    @SerializedName("settings")
    public InSettingsBean mSettings;
    @SerializedName("sniffing")
    public SniffingBean mSniffing;
    @SerializedName("tag")
    public String mTag;

    public InboundBean() {
        this.mListen = null;
    }

    public String getListen() { return this.mListen; }

    public int getPort() { return this.mPort; }

    public String getProtocol() { return this.mProtocol; }

    public InSettingsBean getSettings() { return this.mSettings; }

    public SniffingBean getSniffing() { return this.mSniffing; }

    public String getTag() { return this.mTag; }

    public void setListen(String listen) { this.mListen = listen; }

    public void setPort(int port) { this.mPort = port; }

    public void setProtocol(String protocol) { this.mProtocol = protocol; }

    public void setSettings(InSettingsBean settings) { this.mSettings = settings; }

    public void setSniffing(SniffingBean sniffing) { this.mSniffing = sniffing; }

    public void setTag(String tag) { this.mTag = tag; }
}
