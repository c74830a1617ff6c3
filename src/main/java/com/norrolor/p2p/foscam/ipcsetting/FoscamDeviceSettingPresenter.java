/*
 * Runs the device-setting screen's actions through the SDK handle held by FoscamDeviceManager and
 * sends each outcome back to the view as a Handler message. Name lookup and deletion run
 * synchronously on the caller's thread, and volume setting runs on a new thread. Volume reading
 * and time sync are handed to the manager together with the handler. MyHandler turns each event
 * code into one view callback and holds the view only weakly.
 */
package com.norrolor.p2p.foscam.ipcsetting;

import android.os.Handler;
import android.os.Message;

import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.StrData;
import com.norrolor.R;
import com.norrolor.helper.Lg;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamEvent;
import com.norrolor.widget.SysApp;

import java.lang.ref.WeakReference;

public class FoscamDeviceSettingPresenter implements FoscamDeviceSettingContract.FoscamDeviceSettingPresenter {
    private static final String TAG = "FoscamDeviceSettingPresenter";

    private FoscamDeviceSettingContract.FoscamDeviceSettingView mDeviceSettingView = null;
    private MyHandler myHandler = null;

    public FoscamDeviceSettingPresenter(FoscamDeviceSettingContract.FoscamDeviceSettingView deviceSettingView) {
        this.mDeviceSettingView = deviceSettingView;
        // The no-argument Handler constructor binds MyHandler to the Looper of the thread that
        // creates this presenter, so that thread needs a Looper and every view callback runs on
        // it.
        myHandler = new MyHandler(mDeviceSettingView);
    }

    @Override
    public void delMultiDev() {
        /**
         * 调用接口 获取设备名称
         */
        // 设置一个数据包装类  用于传递dev_name
        StrData strData = new StrData();
        // The name lookup uses a 1000 timeout and its result only feeds the log; deletion below
        // proceeds whether or not it succeeded.
        int getName = FosSdkJNI.GetDevName(FoscamDeviceManager.getInstance().getFoscamHandler(),
                1000, strData);
        if (getName == 0) {
            // 成功拿到后的逻辑 打印测试
            Lg.e(TAG, "IPC name = " + strData.str);
        }

        /**
         * 调用接口 删除多设备
         */
        int delStatus = FosSdkJNI.DelMultiDev(FoscamDeviceManager.getInstance().getFoscamHandler(),
                2000, 1);
        // DelMultiDev is called on the calling thread with a 2000 timeout; 0 counts as success and
        // any other return code as failure.
        Lg.e(TAG, "delStatus = " + delStatus);
        // 说明删除设备成功
        if (delStatus == 0) {
            // MyHandler maps EVENT_DEVICE_DELETE_SUCCESS to the delete success UI and EVENT_DEVICE_DELETE_FAIL to the delete fail UI.
            myHandler.sendEmptyMessage(FoscamEvent.EVENT_DEVICE_DELETE_SUCCESS);
        } else {
            // 说明删除设备失败
            myHandler.sendEmptyMessage(FoscamEvent.EVENT_DEVICE_DELETE_FAIL);
            Lg.e(TAG, "delete device Fail.");
        }
    }

    @Override
    public void sysAccount() {
    }

    @Override
    public void getAudioVolume() {
        // When the manager reports no login, nothing is requested and the view gets no callback.
        if (FoscamDeviceManager.getInstance().isLogin()) {
            // 获取设备音量
            FoscamDeviceManager.getInstance().getDeviceVolume(myHandler);
        }
    }

    @Override
    public void setAudioVolume(final int volumeProgress) {
        // 设置音量
        new Thread("setAudioVolume"){
            // Each call starts a separate thread, so repeated calls can overlap; results come back
            // only through myHandler.
            @Override
            public void run() {
                int fosResult = FosSdkJNI.SetAudioVolume(FoscamDeviceManager.getInstance().getFoscamHandler(),
                        1000, volumeProgress);
                if (fosResult == 0) {
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_SUCCESS);
                } else {
                    Message msg = myHandler.obtainMessage();
                    msg.what = FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_FAILED;
                    // arg1 carries the SDK return code, though the handler shows a fixed message
                    // and does not read it.
                    msg.arg1 = fosResult;
                    msg.sendToTarget();
                }
            }
        }.start();
    }

    @Override
    public void setSystemTime() {
        // The manager receives myHandler, and MyHandler maps the SYNCSYSTEMTIME success and
        // failure events to the matching view methods.
        FoscamDeviceManager.getInstance().setSystemTime(myHandler);
    }

    /**
     * Static with a weak reference so queued messages do not keep the view reachable; once the
     * view is collected, every message is dropped at the null check.
     */
    private static class MyHandler extends Handler {
        WeakReference<FoscamDeviceSettingContract.FoscamDeviceSettingView> mWeakReference;
        /**
         * Reused across messages; it is set only when a volume-setting failure is handled.
         */
        String failResult = "";
        public MyHandler(FoscamDeviceSettingContract.FoscamDeviceSettingView mvpView) {
            mWeakReference = new WeakReference<>(mvpView);
        }

        @Override
        public void handleMessage(Message msg) {
            FoscamDeviceSettingContract.FoscamDeviceSettingView mFoscamView = mWeakReference.get();
            if (mFoscamView == null) {
                return;
            }
            switch (msg.what) {

                // EVENT_FOSCAM_SYNCSYSTEMTIME_SUCCESS and EVENT_FOSCAM_SYNCSYSTEMTIME_FAILED are the time sync results.
                case FoscamEvent.EVENT_FOSCAM_SYNCSYSTEMTIME_SUCCESS:
                    mFoscamView.setSyncTimeSuccessUI();
                    break;
                case FoscamEvent.EVENT_FOSCAM_SYNCSYSTEMTIME_FAILED:
                    mFoscamView.setSyncTimeFailedUI();
                    break;

                case FoscamEvent.EVENT_DEVICE_DELETE_FAIL:
                    mFoscamView.setDeviceDeleteFailUI();
                    break;
                case FoscamEvent.EVENT_DEVICE_DELETE_SUCCESS:
                    mFoscamView.setDeviceDeleteSuccessUI();
                    break;
                // arg1 holds the volume read by FoscamGetDeviceVolumeRunnable. Its failure code
                // EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_FAILED has no case, so it falls to default and reaches no view method.
                case FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_GETAUDIOVOLUME_SUCCESS:
                    mFoscamView.setAudioVolume(msg.arg1);
                    mFoscamView.getAudioVolumeSuccess();
                    break;
                case FoscamEvent.EVENT_OVERRALL_CALLING:
                    switch (msg.arg1) {
                        default:
                            break;
                    }
                    break;
                case FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_SUCCESS:
                    mFoscamView.setAudioVolumeSuccess();
                    break;
                case FoscamEvent.EVENT_FOSCAM_MEDIAFUNCTION_SETAUDIOVOLUME_FAILED:
                    // Loads the text from the app-wide context each time, so the view sees the
                    // same message whatever SDK failure code arrived.
                    failResult = SysApp.context.getResources().getString(R.string.Foscam_Common_DeviceSet_Volume_Error);
                    mFoscamView.setAudioVolumeFailed(failResult);
                    break;

                default:
                    break;
            }
        }
    }
}
