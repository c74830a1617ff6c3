package com.videogo.openapi.bean;

import java.io.Serializable;
import java.util.Calendar;

// Stand-in for the Ezviz open SDK's EZDeviceRecordFile bean: one recording on the device's storage.
public class EZDeviceRecordFile implements Serializable {
    private Calendar startTime;
    private Calendar stopTime;

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getStopTime() {
        return stopTime;
    }

    public void setStopTime(Calendar stopTime) {
        this.stopTime = stopTime;
    }

    @Override
    public String toString() {
        return startTime.getTime() + " - " + stopTime.getTime();
    }
}
