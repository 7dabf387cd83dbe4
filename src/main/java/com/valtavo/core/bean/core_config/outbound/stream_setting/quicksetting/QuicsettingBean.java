/*
 * Maps the security, key and header JSON keys, starting from security "none", an empty key and a
 * fresh header, so a partial JSON object still gets a default for every missing key.
 */
package com.valtavo.core.bean.core_config.outbound.stream_setting.quicksetting;

import com.google.gson.annotations.SerializedName;

public class QuicsettingBean {

  @SerializedName("security")
  public String mSecurity = "none";

  @SerializedName("key")
  public String mKey = "";

  @SerializedName("header")
  public HeaderBean mHeader = new HeaderBean();

  public HeaderBean getHeader() {
    return mHeader;
  }

  public String getKey() {
    return mKey;
  }

  public String getSecurity() {
    return mSecurity;
  }

  public void setHeader(HeaderBean header) {
    mHeader = header;
  }

  public void setKey(String key) {
    mKey = key;
  }

  public void setSecurity(String security) {
    mSecurity = security;
  }
}
