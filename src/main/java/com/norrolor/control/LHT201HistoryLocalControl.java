package com.norrolor.control;

import com.norrolor.helper.Lg;
import com.evtebex.ipc.ipcam.AlarmStream;
import com.evtebex.ipc.ipcam.Log.LogUtil;

/**
 * Transcodes a local alarm recording to an .mp4 beside the source file.
 */
public class LHT201HistoryLocalControl {

    private static final String TAG = "LHT201HistoryLocalControl";

    private AlarmStream alarmStream;
    private Runnable onTranscoded;

    public LHT201HistoryLocalControl() {
        init();
    }

    private void init() {
        alarmStream = new AlarmStream();
        alarmStream.setTransCodeListener(new AlarmStream.OnTranscodeResultListener() {
            @Override
            public boolean onResult(int result) {
                // On success the stream is stopped and, after 1.5 s, init() builds a fresh
                // AlarmStream with its own listener, then onTranscoded runs. Nonzero results keep
                // the current instance.
                if (result == 0) {
                    Lg.d(TAG, "转码完成！");
                    alarmStream.Stop();
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LHT201HistoryLocalControl.this.init();
                    if (onTranscoded != null)
                        onTranscoded.run();
                }
                return true;
            }
        });
    }

    /**
     * "clip.h264" becomes "clip". Null, empty or dotless names are returned unchanged.
     */
    private String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Returns false only if Transcode returns nonzero. Completion is reported later through the
     * listener, which then runs onTranscoded.
     */
    public boolean startTranscode(String filePath, Runnable onTranscoded) {
        this.onTranscoded = onTranscoded;
        boolean isSuccess = true;
        int ret = alarmStream.Transcode(true, filePath, getFileNameNoEx(filePath) + ".mp4");
        if (ret != 0) {
            LogUtil.e("Alarm Stream transcode Start Error!ret=" + ret);
            isSuccess = false;
        }
        return isSuccess;
    }
}
