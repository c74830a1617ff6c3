package com.evtebex.ipc.ipcam;

/**
 * Search window for recordings on the device; times are "yyyyMMddHHmmss". Read by native code by name.
 */
public class HistoryStreamQueryFactor {
    public int dwChannel;
    public int dwDiskGroup;
    public int eStreamType;
    public String cBeginTime;
    public String cEndTime;
}
