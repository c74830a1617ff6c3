/*
 * Loads the two native libraries this package needs, at most once per process once loading
 * succeeds. The static flag records success, and StreamView and WIFIConfig both check it before
 * they use native code.
 */
package com.evtebex.ipc.ipcam;

import com.evtebex.ipc.ipcam.Log.LogUtil;

public class SystemInit {
    private static final String[] LIBS = new String[]{"AVAPIs", "playerjni"};
    private static boolean isloadLibrary = false;

    /**
     * Tries every library, even after one fails, so each failure is logged. The flag becomes true
     * only if all of them load; otherwise the call returns false and the next call tries again.
     */
    static boolean loadLibs() {
        if (isloadLibrary == false) {
            boolean err = false;
            for (int n = 0; n < LIBS.length; ++n) {
                try {
                    System.loadLibrary(LIBS[n]);
                } catch (UnsatisfiedLinkError e) {
                    LogUtil.e("Couldn't load lib: " + LIBS[n] + " - " + e.getMessage());
                    err = true;
                }
            }
            if (err == false) {
                LogUtil.i("load lib successful!!");
                isloadLibrary = true;
                return isloadLibrary;
            }
        }
        return isloadLibrary;
    }
}
