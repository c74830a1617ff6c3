/*
 * Thin static wrappers over android.util.Log, one per level, each writing under the single tag
 * below so one logcat filter shows every message.
 */
package com.evtebex.ipc.ipcam.Log;

import android.util.Log;

/**
 * Logs the camera library's messages under one tag.
 */
public class LogUtil {
    private static final String TAG = "ipcam";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
