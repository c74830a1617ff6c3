/*
 * Checks a set of credentials against the device held by FoscamDeviceManager and reports the
 * result to the handler. It builds an SDK handle from that device's inner IP, P2P serial number,
 * port and media port plus the given account. It then logs in with a 6000 timeout, logs straight
 * out, and posts the login code. A login result of 0 becomes EVENT_OVERRALL_LOGIN_SUCCESS, and any
 * other code is posted unchanged as the message what.
 */
package com.norrolor.p2p.foscam.ipcsetting;

import android.os.Handler;

import com.fos.sdk.FosSdkJNI;
import com.norrolor.helper.Lg;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamEvent;

public class FoscamDeviceLoginRunnable implements Runnable{
    private static final String TAG = "FoscamDeviceLoginRunnable";

    private Handler mHandler = null;
    private String mAccountName = "";
    private String mAccountPassword = "";

    public FoscamDeviceLoginRunnable(Handler handler, String accountName, String accountPassword) {
        this.mHandler = handler;
        this.mAccountName = accountName;
        this.mAccountPassword = accountPassword;
    }

    @Override
    public void run() {
        // 创建handle
        int foscamHandle = FosSdkJNI.Create(FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp(),
                FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(),
                mAccountName,
                mAccountPassword,
                FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(),
                FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(),
                0,
                0);
        // When Create returns zero or less, nothing is posted, so the handler receives no message
        // for that attempt.
        if (foscamHandle > 0) {
            int loginFlag = FosSdkJNI.Login(foscamHandle, -1, 6000);
            FosSdkJNI.Logout(foscamHandle,300);
            Lg.e(TAG, "FosSdkJNI.Login3 = " + loginFlag);

            switch (loginFlag) {
                //登录返回封装
                case 2:
                    mHandler.sendEmptyMessage(loginFlag);
                    break;
                case 0:
                    mHandler.sendEmptyMessage(FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS);
                    break;
                default:
                    mHandler.sendEmptyMessage(loginFlag);
                    break;
            }
        }
    }
}
