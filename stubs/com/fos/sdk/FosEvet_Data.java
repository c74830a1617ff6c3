package com.fos.sdk;

// Stand-in for the Foscam SDK's FosEvet_Data: one event from a camera session (id and payload).
public class FosEvet_Data {
    public int id;
    public byte[] data;
}
