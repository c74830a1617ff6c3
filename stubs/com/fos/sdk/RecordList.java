package com.fos.sdk;

// Stand-in for the Foscam SDK's RecordList: one page of a record search.
public class RecordList {
    public int totalCnt;
    public int curCnt;
    public String[] recordInfo;
}
