package com.evtebex.ipc.ipcam;

/**
 * Stand-in for the LHT201 camera library's HistoryStreamPreview (search and play back the recordings on
 * the device's SD card). The natives live in the stand-in libAVAPIs (stubs/native/AVAPIs.c).
 */
public class HistoryStreamPreview {
    private OnStreamviewErrorListener mOnStreamviewErrorListener;

    public interface OnStreamviewErrorListener {
        void onError();
    }

    public HistoryStreamPreview() {
        SystemInit.loadLibs();
    }

    public void setOnStreamviewErrorListener(OnStreamviewErrorListener listener) {
        mOnStreamviewErrorListener = listener;
    }

    public native int QueryStart(String user, String pass, HistoryStreamQueryFactor factor);

    public native int QueryNext(HistoryStreamQueryResult result);

    public native int QueryStop();

    public native int PlayStart(String user, String pass, HistoryStreamPara para);

    public native int PlayStop();

    public native int PlayStopAll();
}
