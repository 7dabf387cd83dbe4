package com.valtavo.core.bean.core_config.outbound.stream_setting.quicksetting;

import b.f.c.d0.c_2;

/**
 * security starts as "none" and key as empty, and the header is created per instance.
 */
public class QuicsettingBean {

  @c_2("security")
  public String mSecurity = "none";

  @c_2("key")
  public String mKey = "";

  @c_2("header")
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

  /**
   * Takes the quicksetting HeaderBean only, and stores the passed reference.
   */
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
