package com.fos.sdk;

// Stand-in for the Foscam SDK's FrameData: one decoded frame (ARGB_8888 video or 16-bit PCM audio).
public class FrameData {
    public byte[] data;
    public int len;
    public int picWidth;
    public int picHeight;
}
