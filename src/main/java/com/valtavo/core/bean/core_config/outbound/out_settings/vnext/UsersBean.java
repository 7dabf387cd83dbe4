package com.valtavo.core.bean.core_config.outbound.out_settings.vnext;

import b.f.c.d0.c_2;

/**
 * alterId and level default to 0, and id and security to null, until set.
 */
public class UsersBean {

  @c_2("alterId")
  public int mAlterId;

  @c_2("id")
  public String mId;

  @c_2("level")
  public int mLevel;

  @c_2("security")
  public String mSecurity;

  public int getAlterId() {
    return mAlterId;
  }

  public String getId() {
    return mId;
  }

  public int getLevel() {
    return mLevel;
  }

  public String getSecurity() {
    return mSecurity;
  }

  /**
   * Accepts any int, including zero or negative values.
   */
  public void setAlterId(int alterId) {
    mAlterId = alterId;
  }

  public void setId(String id) {
    mId = id;
  }

  public void setLevel(int level) {
    mLevel = level;
  }

  public void setSecurity(String security) {
    mSecurity = security;
  }
}
