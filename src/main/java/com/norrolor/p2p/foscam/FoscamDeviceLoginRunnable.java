/*
 * Runnable that connects to and logs into a Foscam camera through the SDK on a worker thread and
 * reports the outcome to a Handler. run() holds the manager's monitor for the whole login, which
 * serializes it with the logout runnable when both use the same manager. State lives in the
 * FoscamDeviceManager singleton. The logining flag is raised first and cleared on every exit, the
 * SDK handle is created only when none exists and is then reused, and a successful login starts
 * the event thread.
 */
package com.norrolor.p2p.foscam;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fos.sdk.FosSdkJNI;
import com.norrolor.helper.Lg;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamEvent;

/**
 * 登陆摄像头的runnable
 *
 */
public class FoscamDeviceLoginRunnable implements Runnable{

    private FoscamDeviceManager mFoscamDeviceManager;
    private Handler mHandler;
    private String mUserName;
    private String mPassword;
    private static final String TAG = "FoscamDeviceLoginRunnable";

    /**
     * Delegates to the void method of the same name with null credentials, so both fields are
     * filled from the current device's P2P username and password.
     */
    public FoscamDeviceLoginRunnable(FoscamDeviceManager foscamDeviceManager, Handler mHandler) {
        FoscamDeviceLoginRunnable(foscamDeviceManager, mHandler, null, null);
    }

    /**
     * Declared with a void return, so it is an ordinary method, not a constructor. A field is set
     * only when its argument is empty or null, and then from the device; non-empty arguments are
     * not stored.
     */
    public void FoscamDeviceLoginRunnable(FoscamDeviceManager foscamDeviceManager,
                                     Handler mHandler,
                                     String userName,
                                     String password) {
        if(TextUtils.isEmpty(userName)) {
            mUserName = FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername();
        }
        if(TextUtils.isEmpty(password)) {
            mPassword = FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pPassword();
        }
        this.mFoscamDeviceManager = foscamDeviceManager;
        this.mHandler = mHandler;
    }


    @Override
    public void run() {
        synchronized (mFoscamDeviceManager) {
            login();
        }
    }

    /**
     * 连接设备并登录
     */
    private void login() {
        Lg.e(TAG, "Login()." );

        FoscamDeviceManager.getInstance().setLogining(true);
        // A handle of zero or below means none exists yet; a positive handle from an earlier login
        // is reused.
        if (FoscamDeviceManager.getInstance().getFoscamHandler() <= 0) {//第一次连接设备时才创建handle
            int handle = FosSdkJNI.Create(
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(), 
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername(), 
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pPassword(), 
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(), // cmdPort
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(), // mediaPort
                    0,
                    0);
            Lg.e(TAG, " FosSdkJNI.Create handler = " + handle);
            // Only a positive handle is kept; otherwise the handler gets EVENT_OVERRALL_CREATE_FAIL and login is not
            // attempted.
            if (handle > 0) {
                mFoscamDeviceManager.setFoscamHandler(handle);
            } else {
                FoscamDeviceManager.getInstance().setLogining(false);
                mHandler.sendEmptyMessage(FoscamEvent.EVENT_OVERRALL_CREATE_FAIL);
                return;
            }
        }
        
        Lg.e(TAG, "Login(). handleNo = " + FoscamDeviceManager.getInstance().getFoscamHandler());
        //开始连接设备并进行登陆
        Integer isOnline = new Integer(-1);
        int loginResult = FosSdkJNI.Login(
                FoscamDeviceManager.getInstance().getFoscamHandler(), 
                isOnline, 
                9000);
        Lg.e(TAG, " FosSdkJNI.Login1  = " + loginResult);

        Message msg = mHandler.obtainMessage();
        // Every outcome uses what EVENT_OVERRALL_CALLING. arg1 is EVENT_OVERRALL_LOGIN_SUCCESS for result 0, EVENT_OVERRALL_LOGIN_FAILED for result 1, and
        // the raw SDK code otherwise.
        msg.what = FoscamEvent.EVENT_OVERRALL_CALLING;

        // Each branch clears logining, and only result 0 sets login to true. For example, a result
        // of 2 sends arg1 = 2.
        switch (loginResult) {

        case 0:
            msg.arg1 = FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS;
            FoscamDeviceManager.getInstance().setLogin(true);
            FoscamDeviceManager.getInstance().setLogining(false);
            // 创建事件监听线程
            FoscamDeviceManager.getInstance().startEventThread();
            // Runs only after a successful login, once the event thread has started.
            mFoscamDeviceManager.setSystemTime(null);
            break;
        case 1:
            msg.arg1 = FoscamEvent.EVENT_OVERRALL_LOGIN_FAILED;
            FoscamDeviceManager.getInstance().setLogin(false);
            FoscamDeviceManager.getInstance().setLogining(false);
            break;

        default:
            msg.arg1 = loginResult;
            FoscamDeviceManager.getInstance().setLogin(false);
            FoscamDeviceManager.getInstance().setLogining(false);
            break;
        }
        msg.sendToTarget();
    }

    /**
     * mHandler is read when login() builds its message, so a new handler receives any message
     * obtained after this call.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }
}
