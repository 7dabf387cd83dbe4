/*
 * Holds the type of the header nested in KcpsettingsBean; it starts as "none" and keeps that
 * unless the JSON sets type.
 */
package com.valtavo.core.bean.core_config.outbound.stream_setting.kcpsettings;

import com.google.gson.annotations.SerializedName;

public class HeaderBean {

  @SerializedName("type")
  public String mType = "none";

  public String getType() {
    return mType;
  }

  public void setType(String type) {
    mType = type;
  }
}
