/*
 * Maps one element of a VnextBean users list, holding the id and security strings and the alterId
 * and level numbers exactly as Gson reads them.
 */
package com.valtavo.core.bean.core_config.outbound.out_settings.vnext;

import com.google.gson.annotations.SerializedName;

public class UsersBean {

  /**
   * An absent alterId or level key leaves 0, while an absent id or security key leaves null.
   */
  @SerializedName("alterId")
  public int mAlterId;

  @SerializedName("id")
  public String mId;

  @SerializedName("level")
  public int mLevel;

  @SerializedName("security")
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
