/*
 * Gson-mapped holder for a TCP header setting: a type string that starts as "none", plus request
 * and response values that stay null unless set or present in the parsed JSON.
 */
package com.valtavo.core.bean.core_config.outbound.stream_setting.tcpsettings;

import com.google.gson.annotations.SerializedName;

public class HeaderBean {

    public Object getRequest() {
        return mRequest;
    }

    public Object getResponse() {
        return mResponse;
    }

    public String getType() {
        return mType;
    }

    public void setRequest(Object request) {
        mRequest = request;
    }

    public void setResponse(Object response) {
        mResponse = response;
    }

    public void setType(String type) {
        mType = type;
    }

    @SerializedName("type")
    public String mType = "none";
    /**
     * Typed as Object so Gson accepts any JSON shape here; on parsing, Gson fills an Object field
     * with its own map, list, number or string types, not a specific bean class.
     */
    @SerializedName("request")
    public Object mRequest = null;
    @SerializedName("response")
    public Object mResponse = null;
}
