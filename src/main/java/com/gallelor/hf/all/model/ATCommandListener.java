package com.gallelor.hf.all.model;

/**
 * Results of ATCommand's steps; each config callback gets the module's reply, or null/empty on failure.
 */
public interface ATCommandListener {
    void onEnterCMDMode(boolean isSuccess);

    void onExitCMDMode(boolean isSuccess, NetworkProtocol protocol);

    void onConfigServerIp(String respString);

    void onConfigServerPort(String respString);

    void onConfigDeviceKey(String respString);

    void onResponse(String data);
}
