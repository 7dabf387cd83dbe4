package com.valtavo.core.bean.core_config.inbound;

import b.f.c.d0.c_2;

/**
 * Port is a primitive int and reads 0 when never set; the other fields start null.
 */
public class InboundBean {
    @c_2("listen")
    public String mListen;
    @c_2("port")
    public int mPort;
    @c_2("protocol")
    public String mProtocol;
    @c_2("settings")
    public InSettingsBean mSettings;
    @c_2("sniffing")
    public SniffingBean mSniffing;
    @c_2("tag")
    public String mTag;

    /**
     * Assigning null here matches the default value, so leaving the field unassigned changes
     * nothing.
     */
    public InboundBean() {
        this.mListen = null;
    }

    public String getListen() { return this.mListen; }

    public int getPort() { return this.mPort; }

    public String getProtocol() { return this.mProtocol; }

    public InSettingsBean getSettings() { return this.mSettings; }

    public SniffingBean getSniffing() { return this.mSniffing; }

    public String getTag() { return this.mTag; }

    public void setListen(String str) { this.mListen = str; }

    public void setPort(int i) { this.mPort = i; }

    public void setProtocol(String str) { this.mProtocol = str; }

    public void setSettings(InSettingsBean settings) { this.mSettings = settings; }

    public void setSniffing(SniffingBean sniffing) { this.mSniffing = sniffing; }

    public void setTag(String str) { this.mTag = str; }
}
