package com.valtavo.core.bean.core_config.outbound.stream_setting.quicksetting;

import b.f.c.d0.c_2;

/**
 * type starts as "none". This is a different type from the kcpsettings HeaderBean of the same
 * name.
 */
public class HeaderBean {

  @c_2("type")
  public String mType = "none";

  public String getType() {
    return mType;
  }

  public void setType(String type) {
    mType = type;
  }
}
