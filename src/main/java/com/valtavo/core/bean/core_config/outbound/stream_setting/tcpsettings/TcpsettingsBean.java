/*
 * Gson-mapped TCP stream settings pairing a connection-reuse flag, true by default, with a nested
 * HeaderBean.
 */
package com.valtavo.core.bean.core_config.outbound.stream_setting.tcpsettings;

import com.google.gson.annotations.SerializedName;

public class TcpsettingsBean {

    public boolean getConnectionReuse() {
        return mConnectionReuse;
    }

    public HeaderBean getHeader() {
        return mHeader;
    }

    public void setConnectionReuse(boolean connectionReuse) {
        mConnectionReuse = connectionReuse;
    }

    public void setHeader(HeaderBean header) {
        mHeader = header;
    }

    @SerializedName("connectionReuse")
    public boolean mConnectionReuse = true;
    @SerializedName("header")
    public HeaderBean mHeader = new HeaderBean();

}
