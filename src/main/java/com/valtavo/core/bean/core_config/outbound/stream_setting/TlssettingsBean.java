/*
 * Keeps the allowInsecure flag and serverName string for Gson, which default to false and an empty
 * string when the keys are missing.
 */
package com.valtavo.core.bean.core_config.outbound.stream_setting;

import com.google.gson.annotations.SerializedName;

public class TlssettingsBean {

  @SerializedName("allowInsecure")
  public boolean mAllowInsecure = false;

  @SerializedName("serverName")
  public String mServerName = "";

  /**
   * Named get rather than is, unlike ServersBean.isOta.
   */
  public boolean getAllowInsecure() {
    return mAllowInsecure;
  }

  public String getServerName() {
    return mServerName;
  }

  public void setAllowInsecure(boolean allowInsecure) {
    mAllowInsecure = allowInsecure;
  }

  public void setServerName(String serverName) {
    mServerName = serverName;
  }
}
