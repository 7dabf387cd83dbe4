/*
 * Describes one element of the servers list, mapping six JSON keys to fields through Gson; the
 * getters and setters only read and replace these fields, with no checks.
 */
package com.valtavo.core.bean.core_config.outbound.out_settings;

import com.google.gson.annotations.SerializedName;

public class ServersBean {

  @SerializedName("address")
  public String mAddress;

  /**
   * Primitive fields such as level, ota and port become 0 or false when their key is missing, so
   * an absent port cannot be told apart from a port of 0.
   */
  @SerializedName("level")
  public int mLevel;

  @SerializedName("method")
  public String mMethod;

  @SerializedName("ota")
  public boolean mOta;

  @SerializedName("password")
  public String mPassword;

  @SerializedName("port")
  public int mPort;

  public String getAddress() {
    return mAddress;
  }

  public int getLevel() {
    return mLevel;
  }

  public String getMethod() {
    return mMethod;
  }

  public String getPassword() {
    return mPassword;
  }

  public int getPort() {
    return mPort;
  }

  public boolean isOta() {
    return mOta;
  }

  public void setAddress(String address) {
    mAddress = address;
  }

  public void setLevel(int level) {
    mLevel = level;
  }

  public void setMethod(String method) {
    mMethod = method;
  }

  public void setOta(boolean ota) {
    mOta = ota;
  }

  public void setPassword(String password) {
    mPassword = password;
  }

  public void setPort(int port) {
    mPort = port;
  }
}
