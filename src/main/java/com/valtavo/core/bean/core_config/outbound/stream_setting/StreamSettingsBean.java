/*
 * Holds the JSON object with the keys network, security and one settings object per transport
 * kind, mapped by Gson through @SerializedName, so the Java field names differ from the JSON keys.
 */
package com.valtavo.core.bean.core_config.outbound.stream_setting;

import com.google.gson.annotations.SerializedName;

import com.valtavo.core.bean.core_config.outbound.stream_setting.kcpsettings.KcpsettingsBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.quicksetting.QuicsettingBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.tcpsettings.TcpsettingsBean;
import com.valtavo.core.bean.core_config.outbound.stream_setting.wssettings.WssettingsBean;

/**
 * The outbound's transport: the network and security names and the settings of the one transport
 * in use; the others stay null.
 */
public class StreamSettingsBean {
    @SerializedName("network")
    public String mNetwork;
    @SerializedName("security")
    public String mSecurity;
    /**
     * By default Gson leaves null fields out when writing JSON, so settings left null for unused
     * transports produce no key at all.
     */
    @SerializedName("tcpSettings")
    public TcpsettingsBean mTcpSettings;
    @SerializedName("kcpSettings")
    public KcpsettingsBean mKcpSettings;
    @SerializedName("wsSettings")
    public WssettingsBean mWsSettings;
    @SerializedName("httpSettings")
    public HttpsettingsBean mHttpSettings;
    @SerializedName("tlsSettings")
    public TlssettingsBean mTlsSettings;
    @SerializedName("quicSettings")
    public QuicsettingBean mQuicSettings;

    /**
     * Every field is taken in declaration order; pass null for the settings of transports not in
     * use.
     */
    public StreamSettingsBean(String network, String security, TcpsettingsBean tcpSettings,
                              KcpsettingsBean kcpSettings, WssettingsBean wsSettings,
                              HttpsettingsBean httpSettings, TlssettingsBean tlsSettings,
                              QuicsettingBean quicSettings) {
        this.mNetwork = network;
        this.mSecurity = security;
        this.mTcpSettings = tcpSettings;
        this.mKcpSettings = kcpSettings;
        this.mWsSettings = wsSettings;
        this.mHttpSettings = httpSettings;
        this.mTlsSettings = tlsSettings;
        this.mQuicSettings = quicSettings;
    }

    /**
     * Only network has a getter; the other values are read through the public fields.
     */
    public String getNetwork() { return this.mNetwork; }

    public void setNetwork(String network) { this.mNetwork = network; }

    public void setSecurity(String security) { this.mSecurity = security; }

    public void setTcpSettings(TcpsettingsBean tcpSettings) { this.mTcpSettings = tcpSettings; }

    /**
     * The setters for kcp, ws, http, tls and quic spell "settings" with a lowercase s, unlike
     * setTcpSettings, so callers must use these exact names.
     */
    public void setKcpsettings(KcpsettingsBean kcpSettings) { this.mKcpSettings = kcpSettings; }

    public void setWssettings(WssettingsBean wsSettings) { this.mWsSettings = wsSettings; }

    public void setHttpsettings(HttpsettingsBean httpSettings) { this.mHttpSettings = httpSettings; }

    public void setTlssettings(TlssettingsBean tlsSettings) { this.mTlsSettings = tlsSettings; }

    public void setQuicsettings(QuicsettingBean quicSettings) { this.mQuicSettings = quicSettings; }
}
