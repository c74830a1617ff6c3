/*
 * Serializable holder of one camera's details: camera id, channel number and device serial as
 * strings, four capability flags and an online value. All are read and written through plain
 * accessors with no checks.
 */
package com.norrolor.data;

import java.io.Serializable;

public class EzDevInfo implements Serializable
{
  private String cameraId;
  private String channelNo;
  private String deviceSerial;
  private boolean isSupportPTZ;
  private boolean isSupportTalk;
  private boolean isSupportUpgrade;
  private boolean isSupportZoom;
  /**
   * Online status is an int, not a boolean, and starts at 0; no mapping of its values appears
   * here.
   */
  private int isOnline;
  public boolean isSupportPTZ()
  {
    return this.isSupportPTZ;
  }

  public boolean isSupportTalk() {
    return this.isSupportTalk;
  }

  public boolean isSupportUpgrade() {
    return this.isSupportUpgrade;
  }

  public boolean isSupportZoom() {
    return this.isSupportZoom;
  }

  public int getIsOnline() {
    return this.isOnline;
  }

  public String getCameraId() {
    return this.cameraId;
  }
  public String getChannelNo() {
    return this.channelNo;
  }
  public String getDeviceSerial() {
    return this.deviceSerial;
  }

  public void setCameraId(String cameraId) {
    this.cameraId = cameraId;
  }

  public void setChannelNo(String channelNo) {
    this.channelNo = channelNo;
  }

  public void setDeviceSerial(String deviceSerial) {
    this.deviceSerial = deviceSerial;
  }

  public void setIsOnline(int isOnline) {
    this.isOnline = isOnline;
  }

  /**
   * Setters drop the field's is prefix: setSupportPTZ writes isSupportPTZ, which isSupportPTZ()
   * returns.
   */
  public void setSupportPTZ(boolean supportPTZ) {
    this.isSupportPTZ = supportPTZ;
  }

  public void setSupportTalk(boolean supportTalk) {
    this.isSupportTalk = supportTalk;
  }

  public void setSupportUpgrade(boolean supportUpgrade) {
    this.isSupportUpgrade = supportUpgrade;
  }

  public void setSupportZoom(boolean supportZoom) {
    this.isSupportZoom = supportZoom;
  }
}
