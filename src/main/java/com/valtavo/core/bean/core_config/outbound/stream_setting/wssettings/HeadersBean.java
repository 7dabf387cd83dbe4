/*
 * Gson-mapped header block with a single Host entry, written under the capitalized JSON key "Host"
 * and starting as an empty string.
 */
package com.valtavo.core.bean.core_config.outbound.stream_setting.wssettings;

import com.google.gson.annotations.SerializedName;

public class HeadersBean {

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    @SerializedName("Host")
    public String mHost = "";

}
