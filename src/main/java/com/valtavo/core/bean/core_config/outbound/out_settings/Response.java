package com.valtavo.core.bean.core_config.outbound.out_settings;

import b.f.c.d0.c_2;

/**
 * Wraps one type string, which is null until set.
 */
public class Response {

  @c_2("type")
  public String mType;

  public String getType() {
    return mType;
  }

  public void setType(String type) {
    mType = type;
  }
}
