/*
 * Holds the type of the header nested in QuicsettingBean, starting as "none"; it is a separate
 * class from the HeaderBean in the kcpsettings package.
 */
package com.valtavo.core.bean.core_config.outbound.stream_setting.quicksetting;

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
