package com.evtebex.ipc.ipcam;

/**
 * Server and account settings handed to native_SetDeviceConfig; native code reads the fields by name.
 */
public class DeviceInfo {
    public String sServer;
    public int Port;
    public String sUser;
    public String sPasswd;
    public String sEncKey;
    public String sTUTKID;
    public int Timezone;
}
