package com.hikvision.wifi.configuration;

// Stand-in for the Hikvision Wi-Fi configuration library's discovery callback.
public interface DeviceDiscoveryListener {
    void onDeviceFound(DeviceInfo deviceInfo);

    void onDeviceLost(DeviceInfo deviceInfo);

    void onError(String failMsg, int errorCode);
}
