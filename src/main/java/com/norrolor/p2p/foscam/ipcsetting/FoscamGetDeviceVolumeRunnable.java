/*
 * Reads the device's audio volume through the SDK and reports it to a handler as a success or
 * failure message, holding the manager's lock for the whole read.
 */
package com.norrolor.p2p.foscam.ipcsetting;

import android.os.Handler;
import android.os.Message;

import com.fos.sdk.FosSdkJNI;
import com.norrolor.helper.Lg;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamEvent;

public class FoscamGetDeviceVolumeRunnable implements Runnable {
    private static final String TAG = "FoscamGetDeviceVolumeRunnable";

    private Handler mHandler;
    private FoscamDeviceManager mFoscamDeviceManager;

    public FoscamGetDeviceVolumeRunnable(FoscamDeviceManager foscamDeviceManger, Handler handler) {
        this.mFoscamDeviceManager = foscamDeviceManger;
        this.mHandler = handler;
    }

    @Override
    public void run() {
        // Locking the manager instance serializes this read with any other code that synchronizes
        // on the same object.
        synchronized (mFoscamDeviceManager) {
            getDeviceVolume();
        }
    }

    private void getDeviceVolume() {
        Lg.e(TAG, "getDeviceVolume()");
        // Passed to GetAudioVolume as the holder for the read value; -1 is its value before the
        // call.
        Integer getVolume = new Integer(-1);
        // Starts at 1 so the no-handle branch has a nonzero code to report.
        int getVolumeFlag = 1;
        // With a handle of zero or less the SDK is not called, and the failure message carries the
        // initial 1 in arg1.
        if (mFoscamDeviceManager.getFoscamHandler() > 0) {
            // 获取音量值
            getVolumeFlag = FosSdkJNI.GetAudioVolume(FoscamDeviceManager.getInstance().getFoscamHandler(),
                    500, getVolume);
            Lg.e(TAG, " getVolume = " + getVolumeFlag);
            // 0 sends EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_SUCCESS with getVolume in arg1. Any other result sends EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_FAILED with the SDK
            // code in arg1.
            switch (getVolumeFlag) {
                case 0:
                    Message msg = mHandler.obtainMessage();
                    msg.what = FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_SUCCESS;
                    // Auto-unboxes getVolume into arg1, which MyHandler passes to setAudioVolume.
                    msg.arg1 = getVolume;
                    msg.sendToTarget();
                    break;
                default:
                    Message message = mHandler.obtainMessage();
                    message.what = FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_FAILED;
                    message.arg1 = getVolumeFlag;
                    message.sendToTarget();
                    break;
            }
        } else {
            Message message = mHandler.obtainMessage();
            message.what = FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_FAILED;
            message.arg1 = getVolumeFlag;
            message.sendToTarget();
        }
    }

}
