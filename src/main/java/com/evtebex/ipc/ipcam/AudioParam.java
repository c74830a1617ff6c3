package com.evtebex.ipc.ipcam;

/**
 * Audio track settings: sample rate, channel config and sample format.
 */
public class AudioParam {
    public int mFrequency;
    public int mChannel;
    public int mSampBit;
}
