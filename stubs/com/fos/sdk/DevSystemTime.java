package com.fos.sdk;

// Stand-in for the Foscam SDK's DevSystemTime: a camera's clock settings.
public class DevSystemTime {
    public int timeSource;
    public String ntpServer;
    public int dateFormat;
    public int timeFormat;
    public int timeZone;
    public int isDst;
    public int year;
    public int mon;
    public int day;
    public int hour;
    public int minute;
    public int sec;
}
