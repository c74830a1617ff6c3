package com.evtebex.ipc.ipcam;

/**
 * Wi-Fi settings handed to native_StartSmartConnection; native code reads the fields by name.
 */
public class WiFiConfigInfo {
    public int dwAuthMode;
    public String sSSID;
    public String sPassWord;
    public String sCustomInfo;
}
