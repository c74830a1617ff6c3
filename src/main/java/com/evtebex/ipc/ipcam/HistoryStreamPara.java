package com.evtebex.ipc.ipcam;

/**
 * The recording to play back; read by native code by field name.
 */
public class HistoryStreamPara {
    public String cBeginTime;
    public String cEndTime;
    public int dwChannel;
    public int dwDiskGroup;
    public int dwEnableEndTime;
    public int eStreamType;
}
