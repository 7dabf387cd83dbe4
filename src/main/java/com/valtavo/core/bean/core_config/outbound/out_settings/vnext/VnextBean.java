/*
 * Describes one vnext target as an address and port plus a users list, so the nesting runs
 * OutSettingsBean, then VnextBean, then UsersBean.
 */
package com.valtavo.core.bean.core_config.outbound.out_settings.vnext;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VnextBean {

  @SerializedName("address")
  public String mAddress;

  @SerializedName("port")
  public int mPort;

  /**
   * Null, not an empty list, when the users key is absent.
   */
  @SerializedName("users")
  public List<UsersBean> mUsers;

  public String getAddress() {
    return mAddress;
  }

  public int getPort() {
    return mPort;
  }

  public List<UsersBean> getUsers() {
    return mUsers;
  }

  public void setAddress(String address) {
    mAddress = address;
  }

  public void setPort(int port) {
    mPort = port;
  }

  public void setUsers(List<UsersBean> users) {
    mUsers = users;
  }
}
