/*
 * Provisions a device's Wi-Fi through native smart-connection calls and reports when that device
 * shows up. StartSmartConnection checks its arguments, initialises the native layer, sends the
 * SSID, password, auth mode and custom info, then has DeviceCheck watch for the custom string as a
 * device ID. DeviceCheck calls back into updateResult, which passes only a matching ID on to the
 * DeviceOnline listener. StopSmartConnection stops the native session, stops the check and
 * uninitialises the native layer.
 */
package com.evtebex.ipc.ipcam;

import android.content.Context;

import com.evtebex.ipc.ipcam.Log.LogUtil;

public class WIFIConfig implements DeviceCheck.OnCheckDeviceListener {
    public static final int WIFI_ENCRYPTION_OPEN_MODE = 1;
    public static final int WIFI_ENCRYPTION_WEP_MODE = 2;
    public static final int WIFI_ENCRYPTION_WPAPSK_MODE = 3;
    /**
     * Static, so every instance shares the native init state; InitSmartConnection skips native
     * init while it is true.
     */
    private static boolean bInit = false;
    DeviceCheck mdeviceCheck;
    private int mNativeContext; // accessed by native methods
    private int protoVersion = 0;
    private int libVersion = 0;
    private boolean mbConfiging = false;
    private String mdeviceID = null;
    private OnCheckDeviceListener mCheckDeviceListener;

    /**
     * If the native libraries fail to load, mdeviceCheck stays null.
     */
    public WIFIConfig(Context context) {
        if (SystemInit.loadLibs() == false) return;
        mdeviceCheck = new DeviceCheck(context);
        mdeviceCheck.setCheckDeviceListener(this);
    }

    public int GetprotoVersion() {
        return protoVersion;
    }

    public int GetlibVersion() {
        return libVersion;
    }

    private native int native_InitSmartConnection();

    private native int native_StartSmartConnection(WiFiConfigInfo info);

    private native int native_StopSmartConnection();

    private native int native_UninitSmartConnection();

    private int InitSmartConnection() {
        if (bInit) return 0;
        int lret = native_InitSmartConnection();
        if (lret != 0) {
            LogUtil.e("Init SmartConfig Error!");
            return lret;
        }
        mdeviceID = null;
        bInit = true;
        return 0;
    }

    /**
     * Returns 10 if configuring has already started, 4 for an auth mode outside 1 to 3 or an empty
     * custom string, a native error code if init or start fails, and 0 on success.
     */
    public int StartSmartConnection(int authmode, String ssid, String password, String custom) {
        if (mbConfiging) {
            LogUtil.e("SmartConfig is started!");
            return 10;
        }
        int lret = InitSmartConnection();
        if (lret != 0) {
            LogUtil.e("InitSmartConnection  ret = " + lret);
            return lret;
        }
        WiFiConfigInfo mConfig = new WiFiConfigInfo();

        if ((authmode < WIFI_ENCRYPTION_OPEN_MODE) || (authmode > WIFI_ENCRYPTION_WPAPSK_MODE)) {
            LogUtil.e("Wrong encryption mode " + authmode);
            return 4;
        }
        // The custom string becomes the device ID that DeviceCheck watches for, so it may not be
        // empty.
        if (custom.toString().isEmpty()) {
            LogUtil.e("coustom data must never be null,and need set to the deviceID(19char long) ");
            return 4;
        }
        mConfig.dwAuthMode = authmode;
        mConfig.sSSID = ssid;
        mConfig.sPassWord = password;
        mConfig.sCustomInfo = custom;
        lret = native_StartSmartConnection(mConfig);

        if (lret != 0) {
            LogUtil.e("StartSmartConnection error ret = " + lret + "authmode = " + authmode + "ssid = " + ssid + "deviceID = " + custom);
            return lret;
        }

        // The device ID is stored and checking begins only after the native start succeeds.
        mdeviceID = custom;
        mbConfiging = true;
        mdeviceCheck.StartCheck(mdeviceID);
        return 0;
    }

    /**
     * Returns 0 and does nothing when no configuration is running.
     */
    public int StopSmartConnection() {
        int lret = 0;
        if (mbConfiging) {
            native_StopSmartConnection();
            mbConfiging = false;
            mdeviceCheck.StopCheck();
            lret = UnInitSmartConnection();
        }
        return lret;
    }

    private int UnInitSmartConnection() {
        native_UninitSmartConnection();
        bInit = false;
        return 0;
    }

    /**
     * Called by DeviceCheck. The listener hears only about the ID being configured; while
     * mdeviceID is null, no ID matches.
     */
    @Override
    public void updateResult(String id) {
        if (id.equals(mdeviceID))
            if (mCheckDeviceListener != null)
                mCheckDeviceListener.DeviceOnline(id);
    }

    public void setCheckDeviceListener(OnCheckDeviceListener l) {
        mCheckDeviceListener = l;
    }

    public interface OnCheckDeviceListener {
        public void DeviceOnline(String id);
    }
}
