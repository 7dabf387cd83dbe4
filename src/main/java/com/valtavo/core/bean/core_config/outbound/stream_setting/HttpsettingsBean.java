/*
 * Holds the host list and path string for the host and path keys, which start as an empty list and
 * an empty string.
 */
package com.valtavo.core.bean.core_config.outbound.stream_setting;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HttpsettingsBean {

  @SerializedName("host")
  public List<String> mHost = new ArrayList<>();

  @SerializedName("path")
  public String mPath = "";

  public List<String> getHost() {
    return mHost;
  }

  public String getPath() {
    return mPath;
  }

  /**
   * Stores the given list itself, so later changes the caller makes to it show here.
   */
  public void setHost(List<String> host) {
    mHost = host;
  }

  public void setPath(String path) {
    mPath = path;
  }
}
