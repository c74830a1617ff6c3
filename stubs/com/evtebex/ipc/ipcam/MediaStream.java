package com.evtebex.ipc.ipcam;

/**
 * Stand-in for the LHT201 camera library's MediaStream (live stream, talk and local recording over the
 * logged-in device session). The natives live in the stand-in libAVAPIs (stubs/native/AVAPIs.c).
 */
public class MediaStream {
    private OnErrorListener mOnErrorListener;

    public interface OnErrorListener {
        boolean onError(MediaStream mp, int what, int msg1, int msg2);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public native int RealStreamConnect(String user, String pass);

    public native int RealStreamStart(int ch, int mediaType);

    public native int RealStreamStop();

    public native int VoiceStart();

    public native int VoiceStop();

    public native int RecordStart(String path, int saveType, int fps);

    public native int RecordStop();
}
