package com.gallelor.hf.smartlink;

/**
 * Stand-in for the HiFlying smart-link SDK's SmartLinkedModule: a Wi-Fi module that joined the network.
 */
public class SmartLinkedModule {
    private final String mac;
    private final String ip;

    SmartLinkedModule(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }
}
