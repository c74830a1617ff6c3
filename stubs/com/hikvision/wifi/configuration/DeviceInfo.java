package com.hikvision.wifi.configuration;

// Stand-in for the Hikvision Wi-Fi configuration library's DeviceInfo: a camera seen during smart config,
// WIFI once it joined the network, PLAT once it reached the cloud.
public class DeviceInfo {
    public enum State {WIFI, PLAT}

    private final String serialNo;
    private final State state;

    public DeviceInfo(String serialNo, State state) {
        this.serialNo = serialNo;
        this.state = state;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public State getState() {
        return state;
    }
}
