/*
 * Sends the Wi-Fi name and password to the device with the given UID through one blocking EZlink
 * call on this thread. A Timer backs it up and reports the current result if that call has not
 * returned. claimResult lets only the first of the two report. Callers must set the listener, then
 * call startSmartLink, then start. stopSmartLink clears isRunning and the listener, which the
 * reporting paths check.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import com.fos.sdk.FosDiscovery_Node;
import com.fos.sdk.FosSdkJNI;
import com.norrolor.control.NetControl;
import com.norrolor.helper.Lg;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 【厂家sdk配网】该线程
 *
 */
public class SmartLinkFoscamIpcThread extends Thread{
    private static final String TAG = "SmartLinkFoscamIpcThread";

    //配网回调监听
    private OnSmartLinkListener mOnSmartLinkListener = null;

    private String mUid = "";
    private String mSsid = "";
    private String mPwd = "";

    /**
     * Set by whichever of run and the timer task claims the result first; reset only at the start
     * of run.
     */
    private boolean mSmartLinkFlag = false;

    //配网总的超时定时器
    private Timer mSmartLinkTimeoutTimer;

    //是否可以配网标志位
    private boolean isRunning = false;

    //传递设备信息对象
    private FosDiscovery_Node mFosNode = new FosDiscovery_Node();

    //厂家sdk配网最大超时时间
    private int mMaxConfigOutTime = 18000;

    /**
     * Reported as is if the timer fires before EZlink has returned.
     */
    int fosResult = 267386880;

    public SmartLinkFoscamIpcThread(String mUid, String mSsid, String mPwd) {
        this.mUid = mUid;
        this.mSsid = mSsid;
        this.mPwd = mPwd;
    }

    //传递配网回调接口
    public void setSmartLinkListener(OnSmartLinkListener l) {
        if (l != null) {
            this.mOnSmartLinkListener = l;
        }
    }

    //开启厂家配网
    public void startSmartLink() {
        if (mOnSmartLinkListener == null) {
            return;
        }
        isRunning = true;
    }

    //取消本次配网
    public void stopSmartLink() {
        isRunning = false;
        closeTimeoutTimer();
        mOnSmartLinkListener = null;
    }

    @Override
    public void run() {
        mSmartLinkFlag = false;
        //开启总的配网超时定时
        startTimeoutTimer();

        try {
            Lg.e(TAG, "配网开始");
            String ipAddr = NetControl.getPhoneIp();
            // The cast keeps the low 32 bits of the long returned by ip2Long.
            int ip = (int) NetControl.ip2Long(ipAddr);
            fosResult = FosSdkJNI.EZlink(mUid, mSsid, mPwd, ip, mFosNode, mMaxConfigOutTime, 0);
            // Claimed before closing the timer so a timer task that fires now skips its callback.
            boolean claimed = claimResult();
            closeTimeoutTimer();
            if (claimed && isRunning) {
                Lg.e(TAG, "EZlink R = " + fosResult);
                mOnSmartLinkListener.onSmartLinked(fosResult, mFosNode);
            }
        } catch (Exception e) {
            Lg.e(TAG, "配网异常");
            e.printStackTrace();
        }
        Lg.e(TAG, "配网结束");
    }

    /**
     * 开启总的配网超时定时(超时后回调当前配网结果)
     */
    private void startTimeoutTimer() {
        if (mSmartLinkTimeoutTimer != null) {
            closeTimeoutTimer();
        }

        // The task cancels this local Timer, not the field, so it ends its own thread even after
        // the field is replaced or cleared.
        final Timer timer = new Timer();
        mSmartLinkTimeoutTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (claimResult()) {
                        OnSmartLinkListener l = mOnSmartLinkListener;
                        if (isRunning && l != null) {
                            Lg.e(TAG, "SmartLink TimeOut " + fosResult);
                            l.onSmartLinked(fosResult, mFosNode);
                        }
                    }
                } finally {
                    timer.cancel();
                }
            }
        }, mMaxConfigOutTime * 10 + 10000);
    }

    //只允许一方回调配网结果
    private synchronized boolean claimResult() {
        if (mSmartLinkFlag) {
            return false;
        }
        mSmartLinkFlag = true;
        return true;
    }

    //关闭配网超时定时器
    private void closeTimeoutTimer() {
        if (mSmartLinkTimeoutTimer != null) {
            // Nulling the field makes a second close, such as stopSmartLink after run, a no-op.
            mSmartLinkTimeoutTimer.purge();
            mSmartLinkTimeoutTimer.cancel();
            mSmartLinkTimeoutTimer = null;
        }
    }

}
