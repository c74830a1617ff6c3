/*
 * Serializable pairing of one EZDeviceRecordFile with its start and end times. Each time is held
 * twice, as a Calendar and as a String, with plain getters and setters.
 */
package com.norrolor.data;

import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.io.Serializable;
import java.util.Calendar;

public class RecordTimer implements Serializable
{
  /**
   * The Calendar and String forms are set separately and never synced, so updating one leaves the
   * other unchanged.
   */
  private Calendar endTimer;
  private String endTime;
  /**
   * Serializing an instance also writes recordFile, so that object must itself be serializable
   * when not null.
   */
  private EZDeviceRecordFile recordFile;
  private Calendar startTimer;
  private String startTime;

  public String getEndTime()
  {
    return this.endTime;
  }

  public String getStartTime()
  {
    return this.startTime;
  }

  public Calendar getEndTimer()
  {
    return this.endTimer;
  }

  public Calendar getStartTimer() {
    return this.startTimer;
  }
  public EZDeviceRecordFile getRecordFile() {
    return this.recordFile;
  }

  public void setRecordFile(EZDeviceRecordFile recordFile) {
    this.recordFile = recordFile;
  }

  public void setStartTimer(Calendar startTimer) {
    this.startTimer = startTimer;
  }

  public void setEndTimer(Calendar endTimer) {
    this.endTimer = endTimer;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

}
