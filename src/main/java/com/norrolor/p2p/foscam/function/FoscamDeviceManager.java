/*
 * Keeps the shared state of one camera connection in a single instance: the SDK handle, the login
 * flags, the device record, the record play status and the event poller. Slow SDK work runs off
 * the caller's thread. Login (when none is running), logout, release and volume reads start new
 * threads, while time sync goes to a shared executor. The poller, the release sequence and
 * checkHandle all read the handle through getFoscamHandler. Only loginThread and loginRunnable sit
 * under loginLock, and the other fields are read and written without locking.
 */
package com.norrolor.p2p.foscam.function;

import android.os.Handler;
import android.text.TextUtils;

import com.prirodex.commbase.ComBase;
import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.MultiDevice;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.Lg;
import com.norrolor.p2p.foscam.FoscamDeviceLoginRunnable;
import com.norrolor.p2p.foscam.FoscamDeviceLogoutRunnable;
import com.norrolor.p2p.foscam.event.EventThread;
import com.norrolor.p2p.foscam.ipcsetting.FoscamGetDeviceVolumeRunnable;
import com.norrolor.widget.MyExecutors;

/**
 * 摄像头设备操作管理类
 */
public class FoscamDeviceManager {
    private static String TAG = "FoscamDeviceManager";
    /**
     * SDK handle: -1 from construction, 0 after overallRelease, otherwise whatever
     * setFoscamHandler was given.
     */
    private int mFoscamHandler;
    private boolean isLogin;
    private boolean isLogining;
    /**
     * Built when the class loads, so getInstance never returns null and all callers share this one
     * state.
     */
    private static FoscamDeviceManager ourInstance = new FoscamDeviceManager();
    private SingleDevice mFoscamDevice;
    private int mRecordPlayStatus;

    /**
     * Raw result of FosSdkJNI.Init, 0 until initFoscamSdk runs; isInit counts only 1 as
     * initialized.
     */
    private int mSdkInitStatus;

    private EventThread mEventThread;
    private FoscamDeviceLoginRunnable loginRunnable;
    private Thread loginThread;
    // Guards loginThread and loginRunnable; not the manager itself, which the login runnable holds
    // for the whole login.
    private final Object loginLock = new Object();
    /**
     * Counts overallLogin calls made while a login thread exists; starting a new thread resets it.
     */
    private int loginingCount;

    private FoscamRealPlayContract.RealPlayPresenter mRealPlayPresenter;

    public static FoscamDeviceManager getInstance() {
        return ourInstance;
    }

    private FoscamDeviceManager() {
        //初始化成员变量
        mFoscamDevice = new SingleDevice();
        isLogin = false;
        isLogining = false;
        mRecordPlayStatus = FoscamPlayStatus.STATUS_STOP;
        mFoscamHandler = -1;
        mSdkInitStatus = 0;
        loginingCount = 0;
        mRealPlayPresenter = null;
    }

    public void initFoscamSdk() {
        mSdkInitStatus = FosSdkJNI.Init();
    }

    public void deInitFoscamSdk() {
        FosSdkJNI.DeInit();
    }

    public boolean isInit() {
        return mSdkInitStatus == 1;
    }

    public void overallLogin(Handler mHandler) {
        //启动登录线程；登录中重复调用达3次时放弃当前登录线程
        Lg.e(TAG, "overallLogin()");
        synchronized (loginLock) {
            if (loginThread == null) {
                loginRunnable = new FoscamDeviceLoginRunnable(this, mHandler);
                loginThread = new Thread(loginRunnable, "FoscamDeviceLogin");
                loginThread.start();
                loginingCount = 0;
            } else {
                // A repeat call only points the running login at the newest handler and counts the
                // repeat.
                loginRunnable.setmHandler(mHandler);
                Lg.e(TAG, "设备正在登录." + loginingCount);
                loginingCount++;
                // Trace: call one starts the thread with count 0, and calls two to four raise it
                // to 1, 2 and 3. Call four then interrupts and drops the thread, so call five
                // starts a new login.
                if (loginingCount >= 3) {
                    loginThread.interrupt();
                    loginThread = null;
                }
            }
        }

    }

    public void overallLogout() {
        // Each call starts a separate logout thread, without checking for one already running.
        FoscamDeviceLogoutRunnable logoutRunnable = new FoscamDeviceLogoutRunnable(this);
        Thread logoutThread = new Thread(logoutRunnable, "logoutThread");
        logoutThread.start();
    }

    public void overallRelease() {
        Lg.e("FoscamDeviceLogoutRunnable", "overallRelease  : " + getFoscamHandler());
        // The steps run in this order on a new thread. The handle is read fresh at each SDK call
        // and set to 0 only after Release, so every call gets the live handle. Stopping the poller
        // first tells it to stop asking for events before the handle is released.
        Thread thread = new Thread("OverAllReleaseThread") {
            @Override
            public void run() {
                //1.停止EventThread监听
                FoscamDeviceManager.getInstance().stopEventThread();
                //2.取消所有Cmd命令
                FosSdkJNI.CancelAllNetCmd(getFoscamHandler());
                //3.Logout
                FosSdkJNI.Logout(getFoscamHandler(), 1000);
                //4.更改Login状态为false
                setLogin(false);
                // Together with setLogin(false) just above, this clears both flags; setLogin also
                // drops any login thread reference, so a later overallLogin starts a new one.
                setLogining(false);
                //5.释放内存资源
                FosSdkJNI.Release(getFoscamHandler());
                //6.释放FoscamHandle
                setFoscamHandler(0);
            }
        };
        thread.start();
    }

    public void getDeviceVolume(Handler handler) {
        Lg.e(TAG, "getDeviceVolume()");
        FoscamGetDeviceVolumeRunnable deviceVolume = new FoscamGetDeviceVolumeRunnable(this, handler);
        Thread thread = new Thread(deviceVolume, "getDeviceVolume");
        thread.start();
    }

    public int getFoscamHandler() {
        return mFoscamHandler;
    }

    public void setFoscamHandler(int newFoscamHandler) {
        this.mFoscamHandler = newFoscamHandler;
    }

    public int checkHandle() {
        Integer nMaxCount = new Integer(-1);
        FosSdkJNI.CheckHandle(getInstance().getFoscamHandler(), nMaxCount);
        return nMaxCount;
    }

    public void addDevice(MultiDevice device) {
    }

    public SingleDevice getmFoscamDevice() {
        return mFoscamDevice;
    }

    public void setmFoscamDevice(SingleDevice mFoscamDevice) {
        this.mFoscamDevice = mFoscamDevice;
    }

    public void setPresenter(FoscamRealPlayContract.RealPlayPresenter presenter) {
        mRealPlayPresenter = presenter;
    }

    public boolean isValidDevice(String qrCode) {
        boolean isValidDevice = true;
        String u = "u=";
        String e = ";e=";
        // A code must be exactly 29 characters: 2 for u=, 20 for the ID head, 3 for ;e= and 4 for
        // the tail.
        if (TextUtils.isEmpty(qrCode) || qrCode.length() != 29) {//长度判断
            return false;
        }
        if (qrCode.startsWith(u)) {//需以"u="开始,
            qrCode = qrCode.substring(u.length());
            int index;
            // indexOf finds the first ;e=, which must sit right after the 20 ID characters, at
            // index 20 once u= is removed.
            if ((index = qrCode.indexOf(e)) != 20) {//TUTK ID有效位20位
                isValidDevice = false;
            } else {
                // Joining the 20-character head and the 4-character tail gives a 24-character
                // serial, which is stored only when the code is valid.
                String tutkUid = qrCode.substring(0, index) + qrCode.substring(index + e.length());
                mFoscamDevice.setP2pSerialNum(tutkUid);
            }
        } else {
            isValidDevice = false;
        }
        return isValidDevice;
    }

    public String uid2Qrcode(String uid) {
        String u = "u=";
        String e = ";e=";
        // Inverse of isValidDevice: a legal 24-character uid becomes u= plus the uid (26
        // characters), with ;e= inserted at index 22, after the uid's 20th character, for 29
        // characters. Any other input returns just u=.
        if (!TextUtils.isEmpty(uid) && uid.length() == 24 && ComBase.isIDLegal(uid)) {//TUTK ID有效位20位,长度24
            u = u + uid;
            StringBuilder tutkId = new StringBuilder(u);
            tutkId.insert(22, e);
            u = tutkId.toString();
        }
        return u;
    }

    /**
     * 同步摄像头系统时间
     */
    public void setSystemTime(Handler mHandler) {
        FoscamSyncSystemTimeRunnable runnable = new FoscamSyncSystemTimeRunnable(mHandler);
        // Goes to the shared executor, not to a new thread like the other operations here.
        MyExecutors.getInstace().submit(runnable);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        synchronized (loginLock) {
            // Setting the login state clears the login thread reference, so the next overallLogin
            // starts a new thread instead of counting a repeat.
            if (loginThread != null) {
                loginRunnable = null;
                loginThread = null;
            }
        }
        isLogin = login;
    }

    public boolean isLogining() {
        return isLogining;
    }

    public void setLogining(boolean logining) {
        isLogining = logining;
    }

    public int getRecordPlayStatus() {
        return mRecordPlayStatus;
    }

    public void setRecordPlayStatus(int recordPlayStatus) {
        this.mRecordPlayStatus = recordPlayStatus;
    }

    public void startEventThread() {
        // At most one poller is started through here; stopEventThread clears the reference so that
        // a later call makes a new one.
        if (mEventThread == null) {
            Lg.e(TAG, "init event thread.");
            mEventThread = new EventThread();
            mEventThread.start();
        }
    }

    public void stopEventThread() {
        if (mEventThread != null) {
            Lg.e(TAG, "deInit event thread");
            // stopEvent only clears the loop flag, so the old thread may still finish its current
            // GetEvent call, or a sleep of up to one second, after this returns.
            mEventThread.stopEvent();
            mEventThread = null;
        }
    }
}
