/*
 * Runs Wi-Fi setup for the device held by FoscamDeviceManager. startSmartLinkTask first runs one
 * LAN discovery pass and reports success at once if the device's UID is already visible. Otherwise
 * it starts a SmartLinkFoscamIpcThread, which reports back through onSmartLinked. Worker threads
 * only post event codes to MyHandler. On success MyHandler starts checkDefaultAdminAccount;
 * otherwise it sends the view to the failure, account-change or account-verify screen.
 * saveDeviceInfo replaces the manager's device with one built from a discovery node, so later
 * steps read the discovered IP and ports.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import android.os.Handler;
import android.os.Message;

import com.fos.sdk.FosDiscovery_Node;
import com.fos.sdk.FosSdkJNI;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.Lg;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamEvent;

import java.lang.ref.WeakReference;

public class FoscamSmartLinkPresenter implements FoscamSmartLinkContract.IFoscamSmartLinkPresenter, OnSmartLinkListener {
    private static final String TAG = "FoscamSmartLinkPresenter";

    private FoscamSmartLinkContract.IFoscamSmartLinkView mFoscamSmartLinkView = null;
    /**
     * Read only by isViewAttached and detachView; the handler never goes through it.
     */
    private WeakReference<FoscamSmartLinkContract.IFoscamSmartLinkView> mViewWeakRef;

    /**
     * Created on the constructing thread, so messages posted from worker threads are handled on
     * that thread's Looper.
     */
    private final FoscamSmartLinkPresenter.MyHandler myHandler;
    /**
     * While this is set, startSmartLinkTask does nothing; stopSmartLinkTask clears it.
     */
    private SmartLinkFoscamIpcThread smartLinkThread = null;
    private volatile boolean mCheckingAdmin = false;

    public FoscamSmartLinkPresenter(FoscamSmartLinkContract.IFoscamSmartLinkView foscamSmartLinkView) {
        myHandler = new FoscamSmartLinkPresenter.MyHandler(this);
        // Keeps a strong reference to the view until detachView. The handler calls the view through
        // this field, not mViewWeakRef, and skips it once detachView has cleared it.
        mFoscamSmartLinkView = foscamSmartLinkView;
    }

    @Override
    public void attachView(FoscamSmartLinkContract.IFoscamSmartLinkView view) {
        mViewWeakRef = new WeakReference<>(view);
        // Replaces the strong reference as well, so handler callbacks go to the newly attached
        // view.
        mFoscamSmartLinkView = mViewWeakRef.get();
    }

    @Override
    public void detachView() {
        mFoscamSmartLinkView = null;
        if (isViewAttached()) {
            mViewWeakRef.clear();
            mViewWeakRef = null;
        }
    }

    @Override
    public boolean isViewAttached() {
        return mViewWeakRef != null && mViewWeakRef.get() != null;
    }

    @Override
    public void startSmartLinkTask(String currentSSID, String currentSSIDPwd) {
        if (smartLinkThread == null) {
            Lg.e(TAG, "startSmartLinkTask().");
            // Up to 64 nodes are requested; result holds how many were found, and indexes at or
            // beyond that count are not read.
            FosDiscovery_Node[] nodes = new FosDiscovery_Node[64];
            Integer result = new Integer(-1);
            FosSdkJNI.Discovery2(nodes, nodes.length, result, 1000);
            if (result.intValue() > 0) {
                for (int j = 0; j < result.intValue(); j++) {
                    if (nodes[j].uid.equalsIgnoreCase(FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum())) {
                        // The device is already on the network, so no EZlink run is started and
                        // success is reported from the calling thread; the handler still processes
                        // it later.
                        onSmartLinked(0, nodes[j]);
                        return;
                    }
                }
            }
            smartLinkThread = new SmartLinkFoscamIpcThread(FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(), currentSSID, currentSSIDPwd);
            // The listener is set first because startSmartLink leaves isRunning false when none is
            // set, and start comes last so run sees isRunning true.
            smartLinkThread.setSmartLinkListener(this);
            smartLinkThread.startSmartLink();
            smartLinkThread.start();
        }
    }

    @Override
    public void stopSmartLinkTask() {
        if (smartLinkThread != null && smartLinkThread.isAlive()) {
            // stopSmartLink clears the thread's listener so a late result is not delivered;
            // StopEZlink then runs on its own thread, so the caller does not wait on it.
            smartLinkThread.stopSmartLink();
            smartLinkThread = null;
            new Thread("StopEZlinkThread") {
                public void run() {
                    int r = FosSdkJNI.StopEZlink();
                    Lg.e(this.getName(), "Stop EZLink = " + r);
                }
            }.start();
        }
    }

    @Override
    public void onSmartLinked(int result, FosDiscovery_Node node) {
        Lg.e(TAG, "p2p smart link = " + result);
        switch (result) {
            case 0:
                saveDeviceInfo(node);
                myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SMARTLINK_SUCCESS);
                break;
            default:
                myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SMARTLINK_FAIL);
                break;
        }
    }

    /**
     * Returns at once while an earlier check is running; the worker resets the flag only after
     * posting its result.
     */
    public void checkDefaultAdminAccount() {
        if (mCheckingAdmin) {
            return;
        }
        mCheckingAdmin = true;
        new Thread("CheckDefaultAdminAccountThread") {
            @Override
            public void run() {
                // The handle is created with the admin name and an empty password, using the
                // device values from before the rediscovery below.
                int id = FosSdkJNI.Create(FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp(), FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(), "admin", "", FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(), FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(), 0, 0);
                Lg.e(TAG, "ip = " + FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp() + "\n" + "UID = " + FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum() + "\n");
                FosDiscovery_Node[] nodes = new FosDiscovery_Node[64];
                Integer result = new Integer(-1);
                FosSdkJNI.Discovery2(nodes, nodes.length, result, 1000);
                // With a count of zero or less the loop is skipped and the stored device is left
                // as it was.
                for (int j = 0; j < result.intValue(); j++) {
                    if (nodes[j].uid.equalsIgnoreCase(FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum())) {
                        saveDeviceInfo(nodes[j]);
                        break;
                    }
                }
                // A non-positive id means no handle was made, which is reported as a link failure
                // without logging in.
                if (id > 0) {
                    int ret = FosSdkJNI.Login(id, -1, 6000);
                    // The login is only a probe and the session is logged out straight away. Code
                    // 0 opens account change, 2 opens account verify, and any other code reports
                    // failure.
                    FosSdkJNI.Logout(id, 300);
                    Lg.e(TAG, " FosSdkJNI.Login(checkDefaultAdminAccount) = " + ret);
                    switch (ret) {
                        case 0:
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_CREATE_USE_DEFAULTACCOUNT_SUCCESS);   //跳到修改帐号页面
                            break;
                        case 2:
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_CREATE_USRNAMEORPWD_ERR);   //跳到登录页面
                            break;
                        case 3:
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SMARTLINK_FAIL);
                            break;
                        default:
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SMARTLINK_FAIL);
                            break;
                    }
                } else {
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SMARTLINK_FAIL);
                }
                mCheckingAdmin = false;

            }
        }.start();
    }

    /**
     * Builds a fresh SingleDevice from the node rather than updating the stored one. The type
     * comes from the first matching name substring, in the order listed: a name containing both
     * "1405" and "2403" gets 1102, and a name matching none leaves the type as SingleDevice sets
     * it.
     */
    public void saveDeviceInfo(FosDiscovery_Node node) {
        SingleDevice device = new SingleDevice();
        device.setP2pSerialNum(node.uid);
        device.setP2pUsername(node.name);
        device.setPort(node.port);
        device.setMediaPort(node.mediaPort);
        device.setInnerIp(node.ip);
        device.setDns(node.dns);
        device.setMacAddress(node.mac);
        if (node.name.contains("1608")) {
            device.setType(1101);
        } else if (node.name.contains("1405")) {
            device.setType(1102);
        } else if (node.name.contains("2403")) {
            device.setType(1103);
        } else if (node.name.contains("2607")) {
            device.setType(1104);
        }
        FoscamDeviceManager.getInstance().setmFoscamDevice(device);
    }

    /**
     * Holds the presenter weakly, so pending messages do not keep it alive, and drops messages
     * once it has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<FoscamSmartLinkPresenter> mPresenter;

        public MyHandler(FoscamSmartLinkPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            FoscamSmartLinkPresenter presenter = mPresenter.get();
            if (presenter == null) {
                return;
            }
            // This is null after detachView, so UI events are dropped then, though a success event
            // still starts the admin check.
            FoscamSmartLinkContract.IFoscamSmartLinkView view = presenter.mFoscamSmartLinkView;
            switch (msg.what) {
                case FoscamEvent.EVENT_FOSCAM_SMARTLINK_SUCCESS:
                    presenter.checkDefaultAdminAccount();
                    break;
                case FoscamEvent.EVENT_FOSCAM_SMARTLINK_FAIL:
                    if (view != null) view.showSmartlinkFail();
                    break;
                case FoscamEvent.EVENT_CREATE_USE_DEFAULTACCOUNT_SUCCESS:
                    if (view != null) view.goModifyDefaultAccountUI();
                    break;
                case FoscamEvent.EVENT_CREATE_USRNAMEORPWD_ERR:
                    if (view != null) view.goAccountVerifyUI();
                    break;
                default:
                    break;
            }
        }
    }

}
