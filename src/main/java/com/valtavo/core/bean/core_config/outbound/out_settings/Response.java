/*
 * Carries the single type string that Gson reads from and writes to the type key of the response
 * object.
 */
package com.valtavo.core.bean.core_config.outbound.out_settings;

import com.google.gson.annotations.SerializedName;

public class Response {

  @SerializedName("type")
  public String mType;

  public String getType() {
    return mType;
  }

  public void setType(String type) {
    mType = type;
  }
}
