/*
 * Carries one camera's details as a plain serializable bean. Every getter returns exactly what its
 * setter last stored, and no method reads or changes any other field. Fields can therefore be set
 * in any order, and partly filled instances are legal.
 */
package com.norrolor.data;

import java.io.Serializable;

/**
 * Serializable holder with no constructor: strings start null and ints 0. defence, isEncrypt,
 * isShared, status and videoLevel are stored as plain ints and are not interpreted here. Field
 * changes alter the default serialized form.
 */
public class EzDevCameraInfo implements Serializable
{
  private String cameraId;
  private String cameraName;
  /**
   * cameraNo and the other int fields take any int, negatives included, and nothing here checks a
   * range.
   */
  private int cameraNo;
  private int defence;
  private String deviceId;
  private String deviceName;
  private String deviceSerial;
  private int isEncrypt;
  private int isShared;
  private int status;
  private int videoLevel;
  /**
   * picUrl is kept as the raw string given, with no parsing or format check.
   */
  private String picUrl;

  public int getCameraNo()
  {
    return this.cameraNo;
  }

  public int getDefence()
  {
    return this.defence;
  }

  public int getIsEncrypt()
  {
    return this.isEncrypt;
  }

  public int getIsShared()
  {
    return this.isShared;
  }

  public int getStatus()
  {
    return this.status;
  }

  public String getCameraId()
  {
    return this.cameraId;
  }

  public int getVideoLevel()
  {
    return this.videoLevel;
  }

  public String getCameraName()
  {
    return this.cameraName;
  }

  public String getDeviceId()
  {
    return this.deviceId;
  }

  public String getDeviceName()
  {
    return this.deviceName;
  }

  public String getPicUrl() {
    return this.picUrl;
  }
  public String getDeviceSerial() {
    return this.deviceSerial;
  }

  /**
   * Each setter overwrites only its own field and accepts null. For example, setCameraId(null)
   * makes getCameraId return null again.
   */
  public void setCameraId(String cameraId) {
    this.cameraId = cameraId;
  }

  public void setCameraName(String cameraName) {
    this.cameraName = cameraName;
  }

  public void setCameraNo(int cameraNo) {
    this.cameraNo = cameraNo;
  }

  public void setDefence(int defence) {
    this.defence = defence;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public void setDeviceSerial(String deviceSerial) {
    this.deviceSerial = deviceSerial;
  }

  public void setIsEncrypt(int isEncrypt) {
    this.isEncrypt = isEncrypt;
  }

  public void setIsShared(int isShared) {
    this.isShared = isShared;
  }

  /**
   * Like the other string setters, this stores an empty string as is, so callers must tell ""
   * apart from null themselves.
   */
  public void setPicUrl(String picUrl) {
    this.picUrl = picUrl;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setVideoLevel(int videoLevel) {
    this.videoLevel = videoLevel;
  }
}
