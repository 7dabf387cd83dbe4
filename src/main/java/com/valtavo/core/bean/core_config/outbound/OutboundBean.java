/*
 * Describes one outbound entry: protocol and tag strings plus nested beans for mux, settings and
 * streamSettings. Gson fills each nested bean from the matching JSON object. The constructor sets
 * nothing, so every field starts null and stays null when its key is absent.
 */
package com.valtavo.core.bean.core_config.outbound;

import com.google.gson.annotations.SerializedName;

import com.valtavo.core.bean.core_config.outbound.out_settings.OutSettingsBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.StreamSettingsBean;

public class OutboundBean {
    @SerializedName("mux")
    public MuxBean mMux;
    @SerializedName("protocol")
    public String mProtocol;
    @SerializedName("settings")
    public OutSettingsBean mSettings;
    @SerializedName("streamSettings")
    public StreamSettingsBean mStreamSettings;
    @SerializedName("tag")
    public String mTag;

    public OutboundBean() {
    }

    /**
     * Getters return the nested beans themselves, so editing a returned bean also changes this
     * outbound.
     */
    public MuxBean getMux() { return this.mMux; }

    public String getProtocol() { return this.mProtocol; }

    public OutSettingsBean getSettings() { return this.mSettings; }

    public StreamSettingsBean getStreamSettings() { return this.mStreamSettings; }

    public String getTag() { return this.mTag; }

    public void setMux(MuxBean mux) { this.mMux = mux; }

    public void setProtocol(String protocol) { this.mProtocol = protocol; }

    public void setSettings(OutSettingsBean settings) { this.mSettings = settings; }

    public void setStreamSettings(StreamSettingsBean streamSettings) { this.mStreamSettings = streamSettings; }

    public void setTag(String tag) { this.mTag = tag; }
}
