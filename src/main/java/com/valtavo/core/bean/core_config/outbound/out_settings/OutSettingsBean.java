/*
 * Holds one outbound settings block as Gson maps it: a response object plus two lists, servers and
 * vnext, whose elements are the ServersBean and VnextBean types that nest under it.
 */
package com.valtavo.core.bean.core_config.outbound.out_settings;

import com.google.gson.annotations.SerializedName;

import com.valtavo.core.bean.core_config.outbound.out_settings.vnext.VnextBean;

import java.util.List;

public class OutSettingsBean {

  @SerializedName("response")
  public Response mResponse;

  /**
   * Either list stays null when its key is absent from the JSON, so callers must null-check before
   * iterating.
   */
  @SerializedName("servers")
  public List<ServersBean> mServers;

  @SerializedName("vnext")
  public List<VnextBean> mVnext;

  public Response getResponse() {
    return mResponse;
  }

  public List<ServersBean> getServers() {
    return mServers;
  }

  public List<VnextBean> getVnext() {
    return mVnext;
  }

  public void setResponse(Response response) {
    mResponse = response;
  }

  public void setServers(List<ServersBean> servers) {
    mServers = servers;
  }

  public void setVnext(List<VnextBean> vnext) {
    mVnext = vnext;
  }
}
