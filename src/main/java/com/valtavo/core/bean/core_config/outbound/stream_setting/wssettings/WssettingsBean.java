/*
 * Gson-mapped stream settings for the ws transport: a connection-reuse flag that defaults to true,
 * a path that defaults to empty, and a nested HeadersBean created up front.
 */
package com.valtavo.core.bean.core_config.outbound.stream_setting.wssettings;

import com.google.gson.annotations.SerializedName;

public class WssettingsBean {

    public boolean getConnectionReuse() {
        return mConnectionReuse;
    }

    public HeadersBean getHeaders() {
        return mHeaders;
    }

    public String getPath() {
        return mPath;
    }

    public void setConnectionReuse(boolean connectionReuse) {
        mConnectionReuse = connectionReuse;
    }

    public void setHeaders(HeadersBean headers) {
        mHeaders = headers;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @SerializedName("connectionReuse")
    public boolean mConnectionReuse = true;
    @SerializedName("path")
    public String mPath = "";
    /**
     * Initialized eagerly so callers can chain getHeaders().setHost(...) on a fresh instance
     * without a null check.
     */
    @SerializedName("headers")
    public HeadersBean mHeaders = new HeadersBean();

}
