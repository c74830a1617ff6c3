package com.evtebex.ipc.ipcam;

/**
 * One recording found on the device, filled by native code by field name.
 */
public class HistoryStreamQueryResult {
    public String cBeginTime;
    public String cEndTime;
    public int eStreamType;
    public int dwChannel;
    public int dwStreamSize;
}
