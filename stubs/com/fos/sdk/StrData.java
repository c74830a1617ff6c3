package com.fos.sdk;

// Stand-in for the Foscam SDK's StrData: a string out-parameter.
public class StrData {
    public String str;
}
