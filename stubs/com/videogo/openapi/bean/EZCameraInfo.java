package com.videogo.openapi.bean;

// Stand-in for the Ezviz open SDK's EZCameraInfo bean: one channel of a device.
public class EZCameraInfo {
    private final String deviceSerial;
    private final int cameraNo;

    public EZCameraInfo(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    @Override
    public String toString() {
        return deviceSerial + "/" + cameraNo;
    }
}
