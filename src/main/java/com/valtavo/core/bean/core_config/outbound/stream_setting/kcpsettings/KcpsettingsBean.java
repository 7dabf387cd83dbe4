/*
 * Groups the tuning values Gson reads and writes for KcpsettingsBean, each field starting at a
 * default so a JSON object that sets only some keys still yields a full set. The header is created
 * eagerly, so getHeader returns a HeaderBean of type "none" rather than null unless setHeader
 * replaces it.
 */
package com.valtavo.core.bean.core_config.outbound.stream_setting.kcpsettings;

import com.google.gson.annotations.SerializedName;

public class KcpsettingsBean {

  @SerializedName("mtu")
  public int mMtu = 1350;

  @SerializedName("tti")
  public int mTti = 20;

  @SerializedName("uplinkCapacity")
  public int mUplinkCapacity = 12;

  @SerializedName("downlinkCapacity")
  public int mDownlinkCapacity = 100;

  @SerializedName("congestion")
  public boolean mCongestion = false;

  /**
   * Both buffer sizes start at 1; like the other ints they are stored as given, so zero or
   * negative values pass straight through.
   */
  @SerializedName("readBufferSize")
  public int mReadBufferSize = 1;

  @SerializedName("writeBufferSize")
  public int mWriteBufferSize = 1;

  @SerializedName("header")
  public HeaderBean mHeader = new HeaderBean();

  public boolean getCongestion() {
    return mCongestion;
  }

  public int getDownlinkCapacity() {
    return mDownlinkCapacity;
  }

  public HeaderBean getHeader() {
    return mHeader;
  }

  public int getMtu() {
    return mMtu;
  }

  public int getReadBufferSize() {
    return mReadBufferSize;
  }

  public int getTti() {
    return mTti;
  }

  public int getUplinkCapacity() {
    return mUplinkCapacity;
  }

  public int getWriteBufferSize() {
    return mWriteBufferSize;
  }

  public void setCongestion(boolean congestion) {
    mCongestion = congestion;
  }

  public void setDownlinkCapacity(int downlinkCapacity) {
    mDownlinkCapacity = downlinkCapacity;
  }

  /**
   * Accepts null, after which getHeader returns null and, under Gson's default settings, the
   * header key is left out on serialisation.
   */
  public void setHeader(HeaderBean header) {
    mHeader = header;
  }

  public void setMtu(int mtu) {
    mMtu = mtu;
  }

  public void setReadBufferSize(int readBufferSize) {
    mReadBufferSize = readBufferSize;
  }

  public void setTti(int tti) {
    mTti = tti;
  }

  public void setUplinkCapacity(int uplinkCapacity) {
    mUplinkCapacity = uplinkCapacity;
  }

  public void setWriteBufferSize(int writeBufferSize) {
    mWriteBufferSize = writeBufferSize;
  }
}
