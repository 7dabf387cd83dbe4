package com.valtavo.core.bean.core_config.outbound.stream_setting.kcpsettings;

import b.f.c.d0.c_2;

/**
 * A new instance carries these starting values.
 */
public class KcpsettingsBean {

  /**
   * No setter checks its input, so zero or negative values for mtu, tti, capacities or buffer
   * sizes are stored as given.
   */
  @c_2("mtu")
  public int mMtu = 1350;

  @c_2("tti")
  public int mTti = 20;

  @c_2("uplinkCapacity")
  public int mUplinkCapacity = 12;

  @c_2("downlinkCapacity")
  public int mDownlinkCapacity = 100;

  @c_2("congestion")
  public boolean mCongestion = false;

  @c_2("readBufferSize")
  public int mReadBufferSize = 1;

  @c_2("writeBufferSize")
  public int mWriteBufferSize = 1;

  /**
   * Each instance builds its own header. setHeader replaces it with the caller's object, which is
   * then shared.
   */
  @c_2("header")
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
