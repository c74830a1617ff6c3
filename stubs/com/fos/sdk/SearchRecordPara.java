package com.fos.sdk;

// Stand-in for the Foscam SDK's SearchRecordPara: a record search (times in the camera's wall-clock seconds).
public class SearchRecordPara {
    public String recordPath;
    public int recordType;
    public int startTime;
    public int endTime;
    public int startNo;
}
