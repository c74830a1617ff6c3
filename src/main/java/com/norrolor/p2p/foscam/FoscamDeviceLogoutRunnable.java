/*
 * Runnable that logs out of the camera on a worker thread while holding the device manager's
 * monitor. Afterwards it posts an EmptyEvent with what 0 on the default EventBus.
 */
package com.norrolor.p2p.foscam;

import com.fos.sdk.FosSdkJNI;
import com.norrolor.helper.Lg;
import com.norrolor.p2p.foscam.event.EmptyEvent;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 注销摄像头登陆状态的runnable
 *
 */
public class FoscamDeviceLogoutRunnable implements Runnable{

    private FoscamDeviceManager mFoscamDeviceManager;

    public FoscamDeviceLogoutRunnable(FoscamDeviceManager m) {
        this.mFoscamDeviceManager = m;
    }

    private void  releaseSdk() {

        // Logs out only with a positive handle. Pending network commands are cancelled first, then
        // Logout runs and both flags are cleared; the handle is kept, so a later login reuses it.
        if (this.mFoscamDeviceManager.getFoscamHandler() > 0) {
            FosSdkJNI.CancelAllNetCmd(mFoscamDeviceManager.getFoscamHandler());
            FosSdkJNI.Logout(this.mFoscamDeviceManager.getFoscamHandler(), 1000);
            this.mFoscamDeviceManager.setLogin(false);
            this.mFoscamDeviceManager.setLogining(false);
            Lg.e("FoscamDeviceLogoutRunnable", "overallLogout is success." + this.mFoscamDeviceManager.getFoscamHandler());
        } else {
            Lg.e("FoscamDeviceLogoutRunnable", "overallLogout is failed.");
        }
        // Posted on both paths, so subscribers are told of the logout attempt even when no handle
        // existed.
        EmptyEvent emptyEvent = new EmptyEvent();
        emptyEvent.setWhat(0);
        EventBus.getDefault().post(emptyEvent);

    }


    @Override
    public void run() {
        synchronized (mFoscamDeviceManager) {
            releaseSdk();
        }
    }
}
