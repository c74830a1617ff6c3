package com.videogo.openapi.bean;

import java.util.List;

// Stand-in for the Ezviz open SDK's EZDeviceInfo bean. Status 1 is online, 2 offline.
public class EZDeviceInfo {
    private final String deviceSerial;
    private final String deviceName;
    private final int status;
    private final boolean supportPTZ;
    private final List<EZCameraInfo> cameraInfoList;

    /**
     * Holds only serial, name, status, PTZ flag and channel list, fixed here; the SDK's bean
     * carries many more device fields.
     */
    public EZDeviceInfo(String deviceSerial, String deviceName, int status, boolean supportPTZ, List<EZCameraInfo> cameraInfoList) {
        this.deviceSerial = deviceSerial;
        this.deviceName = deviceName;
        this.status = status;
        this.supportPTZ = supportPTZ;
        this.cameraInfoList = cameraInfoList;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSupportPTZ() {
        return supportPTZ;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    @Override
    public String toString() {
        return deviceSerial + " " + deviceName + " status " + status;
    }
}
