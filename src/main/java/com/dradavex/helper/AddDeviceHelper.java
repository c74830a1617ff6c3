/*
 * Provisions a device onto a Wi-Fi network and reports progress through AddDeviceListener. The
 * constructor prepares the driver for the device's path. configDevice then stores the listener and
 * starts configuration, so it must run before any callback can arrive. On the UlinkNative path,
 * background tasks scan for the device's MAC and then send a 16-character key. On the
 * HFGalleLorDriver path, the driver reports back through onSmartLinked.
 */
package com.dradavex.helper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.hf.manager.HFGalleLorDriver;
import com.hf.manager.ISmartLinked;
import com.dradavex.R;
import com.dradavex.control.T1Manage;
import com.dradavex.widget.MyExecutors;
import com.dradavex.widget.SysApp;
import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;
import com.ralsanix.Device;

import java.util.ArrayList;

/**
 * Adds a device to Wi-Fi by the path that device.getZ() selects: 1 uses UlinkNative, 2 uses
 * HFGalleLorDriver, and any other value does nothing.
 */
public class AddDeviceHelper implements ISmartLinked {
    /**
     * Static, so it is shared by every instance and UlinkNative setup runs once per process. It is
     * cleared again only when Wi-Fi info or its MAC is missing, which lets the next call retry.
     */
    private static boolean ulinkInited = false;
    private static String TAG = AddDeviceHelper.class.getSimpleName();
    private HFGalleLorDriver hfGalleLorDriver;
    private Device device;
    /**
     * Set by configDevice. It is read by every callback, including those from background tasks.
     */
    private AddDeviceListener listener;

    public AddDeviceHelper(Device device) {
        this.device = device;
        initWifiModel();
    }

    /**
     * The driver calls this with its smart-link result. 0 reports success and every other code
     * reports R.string.sys_timeout. The driver is released after any result, and configDevice
     * calls init again on the next attempt.
     */
    public void onSmartLinked(int value) {
        Lg.i(TAG, "SMARTLINK = " + value);
        switch (value) {
            case 0:
                listener.onConfigFinish();
                break;
            case 24:
                listener.onFail(R.string.sys_timeout);
                break;
            case 28:
                listener.onFail(R.string.sys_timeout);
                break;
            default:
                listener.onFail(R.string.sys_timeout);

        }
        hfGalleLorDriver.unInit();
    }

    /**
     * hfGalleLorDriver exists only when getZ() is 2, and configDevice case 2 relies on it.
     */
    private void initWifiModel() {
        switch (device.getZ()) {
            case 1:
                ulinkInit(SysApp.context);
                break;
            case 2:
                hfGalleLorDriver = new HFGalleLorDriver();
                break;
            default:
        }
    }

    /**
     * The phone's Wi-Fi MAC loses its colons and gains four leading zeros, so "aa:bb:cc:dd:ee:ff"
     * becomes "0000aabbccddeeff". The flag stays set whatever UlinkNative.ulinkInit returns.
     */
    public static void ulinkInit(Context mContext) {
        if (!ulinkInited) {
            ulinkInited = true;
            String up2pURL = T1Manage.HOST;
            WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (info == null) {
                ulinkInited = false;
                return;
            }
            String mac = info.getMacAddress();
            if (TextUtils.isEmpty(mac)) {
                ulinkInited = false;
                return;
            }
            mac = "0000" + mac.replace(":", "");
            System.out.println("ulink库初始化" + ((0 == UlinkNative.ulinkInit(up2pURL, mac)) ? "成功" : "失败"));
        }
    }

    public void configDevice(Context context, String mWifiName, String mWifiPass, final String key, AddDeviceListener listener) {
        this.listener = listener;
        switch (device.getZ()) {
            case 1:
                UlinkNative.readPidListInit(mWifiName, mWifiPass);
                // The device id is read as hex and padded to 16 uppercase digits, so "1a2b"
                // becomes "0000000000001A2B", the same form startConfigUlink builds from scanned
                // entries. An id that is not a hex long throws NumberFormatException.
                String mac = String.format("%016X", Long.parseLong(device.getId(), 16));
                startConfigUlink(mWifiName, mWifiPass, mac, key);
                break;
            case 2:
                hfGalleLorDriver.init(context, this);
                // This path pads the same id to 12 digits instead, so "1a2b" becomes
                // "000000001A2B".
                hfGalleLorDriver.smartLinkConfig(mWifiName, mWifiPass, key, T1Manage.HOST_OTHER, String.format("%012X", Long.parseLong(device.getId(), 16)), 2);
                break;
            default:
        }

    }

    private void startConfigUlink(final String ssid, final String password, final String mDeviceMac, final String key) {
        // The scan reads the list up to 7 times with 5 s waits between reads, about 30 s in all.
        // Each entry's two halves are printed as 8 hex digits each, so 0x12 and 0xAB give
        // "00000012000000AB", and are compared with mDeviceMac ignoring case.
        MyExecutors.getInstace().submit(new Runnable() {
            public void run() {
                UlinkNative.readPidListInit(ssid, password);
                System.out.println("execute!");
                int tryTime = 7;
                while (tryTime > 0) {
                    ArrayList<UlinkPidDev> mUlinkPidDevList = UlinkNative.readPidList(64);
                    Log.d("Ban", "try:" + tryTime + "..." + mUlinkPidDevList);
                    if (mUlinkPidDevList != null) {
                        for (UlinkPidDev temp : mUlinkPidDevList) {
                            String sTmp1 = String.format("%08X%08X", temp.getDev0(), temp.getDev1());
                            Log.d("Ban", "扫描到MAC:" + sTmp1);
                            if (sTmp1.equalsIgnoreCase(mDeviceMac)) {
                                UlinkNative.readPidListFinish();
                                configUlink(mDeviceMac, key);
                                return;
                            }
                        }
                    }
                    tryTime--;
                    if (tryTime > 0) {
                        try {
                            Thread.sleep(5000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        listener.onFail(R.string.add_no_exist);
                        break;
                    }

                }
                // Reached only when every try has failed. The match path finishes the scan itself
                // before it returns.
                UlinkNative.readPidListFinish();
            }
        });
    }

    private void configUlink(final String mac, final String key) {

        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                byte[] bKey = null;
                // Any key length other than 16 ends the task without calling the listener at all.
                if (key.length() == 16) {
                    bKey = key.getBytes();
                }

                if (bKey != null) {
                    Log.d("Ban", "联讯加密KEY:****");
                    listener.onGetKey();
                    try {
                        Thread.sleep(1666);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                    listener.onSetKey();
                    // The result decides the outcome: 0 finishes, 4 reports
                    // R.string.t1_add_fail_not_reset, and anything else reports a timeout.
                    int ret = UlinkNative.ulinkOnlyKeyConfig(mac, key);
                    if (ret == 0) {
                        listener.onConfigFinish();
                    } else if (ret == 4) {
                        listener.onFail(R.string.t1_add_fail_not_reset);
                    } else {
                        listener.onFail(R.string.sys_timeout);
                    }
                }
            }
        });
    }

    /**
     * onFail receives a string resource id, not message text.
     */
    public interface AddDeviceListener {
        public void onConfigFinish();

        void onFail(int errorRes);

        void onGetKey();

        void onSetKey();
    }
}
