package com.videogo.openapi.bean;

// Stand-in for the Ezviz open SDK's EZProbeDeviceInfo bean: a camera online and free to add.
public class EZProbeDeviceInfo {
    private final String deviceSerial;

    public EZProbeDeviceInfo(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    @Override
    public String toString() {
        return deviceSerial + " online, not added";
    }
}
