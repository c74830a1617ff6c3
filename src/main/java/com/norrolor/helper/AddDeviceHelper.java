/*
 * Provisions a Device's Wi-Fi and reports progress to an AddDeviceListener, which configDevice
 * stores before choosing a path. The lht201 enum value uses a WIFIConfig smart connection guarded
 * by a 90-second Timer, and configAttrLHT201 then pushes server and account data through
 * DeviceCheck. Otherwise getZ() selects the path: 1 polls the ulink PID list for the device's MAC
 * and then sends the key through configUlink, and 2 uses the GalleLorDriver created in the
 * constructor, whose progress codes come back through onSmartLinked. The static ulinkInit prepares
 * the ulink library once per process, and stopConfigLHT201 tears down the LHT201 timer and both
 * LHT201 stages.
 */
package com.norrolor.helper;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.norrolor.R;
import com.norrolor.control.T1Manage;
import com.norrolor.widget.MyExecutors;
import com.evtebex.ipc.ipcam.DeviceCheck;
import com.evtebex.ipc.ipcam.Log.LogUtil;
import com.evtebex.ipc.ipcam.WIFIConfig;
import com.gallelor.device.ISmartLinked;
import com.gallelor.device.GalleLorDriver;
import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;
import com.ralsanix.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs Wi-Fi provisioning for one Device, picking the path by enum value and then by getZ();
 * as ISmartLinked it also receives the GalleLorDriver progress codes.
 */
public class AddDeviceHelper implements ISmartLinked {
    /**
     * Set by each configDevice call and used by every path, including configAttrLHT201 and
     * stopConfigLHT201's stages, which never set it themselves.
     */
    private AddDeviceListener listener;
    /**
     * Cancelled in configLHT201 and stopConfigLHT201 and nowhere else. Once scheduled, it reports
     * sys_timeout after 90 s unless stopConfigLHT201 runs first.
     */
    private Timer lht201Timer;
    private static String TAG = AddDeviceHelper.class.getSimpleName();
    /**
     * Static, so one successful init covers every instance for the life of the process.
     */
    private static boolean ulinkInited = false;
    /**
     * Returns true at once after a successful init. Otherwise it builds an app id from the phone's
     * Wi-Fi MAC and calls the native init with T1Manage.HOST, returning whether the native result
     * was 0.
     */
    public static boolean ulinkInit(Context context) {
        if (!ulinkInited) {
            // The flag is set before the checks and cleared again when the connection info or
            // MAC is missing or the native init fails, so those cases can be retried.
            ulinkInited = true;

            String up2pURL = T1Manage.HOST;
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (info == null) {
                ulinkInited = false;
                System.out.println("ulink库初始化失败:  mWifiManager.getConnectionInfo() 为空");
                return false;
            }

            String mac = info.getMacAddress();
            if (TextUtils.isEmpty(mac)) {
                ulinkInited = false;
                System.out.println("ulink库初始化失败:  info.getMacAddress() 为空");
                return false;
            }
            // Colons are stripped and four zeros are prefixed, e.g. MAC "aa:bb:cc:dd:ee:ff"
            // becomes "0000aabbccddeeff", 16 characters.
            String appId = "0000" + mac.replace(":", "");

            int result = UlinkNative.ulinkInit(up2pURL, appId);
            // A non-zero native result leaves the flag false, so the next call runs the whole init
            // again.
            ulinkInited = result == 0;
            System.out.println("ulink库初始化" + (result == 0 ? "成功" : "失败"));
            
            return result == 0;
        } else {
            return true;
        }
        
    }

    /**
     * Exists from configLHT201 until DeviceOnline or stopConfigLHT201 clears it. Both null checks
     * depend on that clearing.
     */
    private  WIFIConfig mWifiConfig = null;
    /**
     * Created by configAttrLHT201 and released only by stopConfigLHT201.
     */
    private DeviceCheck mDeviceConfig = null;

    private Device device;

    public AddDeviceHelper(Device device) {
        this.device = device;
        // For getZ() == 2 this creates the driver that configDevice later uses. For other values
        // the driver stays null.
        initWifiModel();
    }

    @Override
    public void onSmartLinked(int callbackCnt) {

        // Code 27 is only logged and leaves the driver running. Every other code ends the attempt:
        // 0 reports success, and all the rest, including 24 and 28, report sys_timeout before the
        // driver is uninitialised.
        if (callbackCnt == 27) {
            Lg.i(TAG,"hf 正在配网");
        } else {
            Lg.i(TAG, "SMARTLINK = " + callbackCnt);
            switch (callbackCnt) {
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
    }

    /**
     * onGetKey and onSetKey mark progress steps, onConfigFinish marks success, and onFail carries
     * a string resource id explaining the failure.
     */
    public interface AddDeviceListener {
        void onFail(int strId);
        void onGetKey();
        void onSetKey();
        void onConfigFinish();

    }

    private void initWifiModel() {
        switch (device.getZ()) {
            case 2:
                hfGalleLorDriver = new GalleLorDriver();
                break;
        }

    }

    public void configDevice(Context context, String ssid, String password, String bindKey, AddDeviceListener listener) {
        this.listener = listener;
        // Only lht201 gets its own path. Other values go by getZ(), and any getZ() other than 1 or
        // 2 returns without calling the listener.
        switch (device) {
            case lht201:
                configLHT201(context, device.getBarCode(), ssid, password);
                break;
            default:
                switch (device.getZ()) {
                    case 1:
                        UlinkNative.readPidListInit(ssid, password);
                        // The id is read as hex and re-printed as 16 upper-case digits padded with
                        // zeros, e.g. "a1b2" becomes "000000000000A1B2". A non-hex id, or one
                        // above the signed long range, throws NumberFormatException on the calling
                        // thread.
                        String mac = String.format("%016X", Long.parseLong(device.getId(), 16));
                        startConfigUlink(ssid, password, mac, bindKey);
                        break;
                    case 2:
                        hfGalleLorDriver.init(context, this);
                        // With no HOST_OTHER the smart link is never started; the driver is
                        // released and the failure is reported.
                        if (TextUtils.isEmpty(T1Manage.HOST_OTHER)) {
                            hfGalleLorDriver.unInit();
                            listener.onFail(R.string.init_ulink_fail);
                            return;
                        }
                        // The bar code is upper-cased and T1Manage.HOST_OTHER is passed as the
                        // server. Results arrive later through onSmartLinked.
                        hfGalleLorDriver.smartLinkConfig(ssid, password, bindKey, T1Manage.HOST_OTHER, device.getBarCode().toUpperCase());
                        break;
                }
                break;
        }
    }

    private GalleLorDriver hfGalleLorDriver;

    /**
     * Reads the PID list up to 7 times with 5 s between reads, about 30 s in all. On a MAC match
     * it finishes the read and hands over to configUlink. After the seventh miss it reports
     * add_no_exist.
     */
    private void startConfigUlink(String ssid, String password, String mDeviceMac, String key) {
        MyExecutors myExecutors = MyExecutors.getInstace();
        myExecutors.submit(() -> {
            UlinkNative.readPidListInit(ssid, password);
            System.out.println("execute!");
            int tryTime = 7;
            while (tryTime > 0) {
                ArrayList<UlinkPidDev> mUlinkPidDevList = UlinkNative.readPidList(64);

                Log.d("Ban", "try:" + tryTime + "..." + mUlinkPidDevList);

                if (mUlinkPidDevList != null) {
                    for (UlinkPidDev temp : mUlinkPidDevList) {
                        // Each value becomes 8 hex digits, giving 16 characters to match the
                        // configDevice format, e.g. dev0 0x12 and dev1 0xAB give
                        // "00000012000000AB". The comparison ignores case.
                        String sTmp1 = String.format("%08X%08X", temp.getDev0(), temp.getDev1());
                        Log.d("Ban", "扫描到MAC:" + sTmp1);
                        if (sTmp1.equalsIgnoreCase(mDeviceMac)) {
                            UlinkNative.readPidListFinish();
                            configUlink(mDeviceMac, key);
                            return;
                        }
                    }
                }
                tryTime-- ;
                // The sleep is skipped after the last try, so failure is reported straight after
                // the seventh read. An interrupt only shortens one wait.
                if (tryTime > 0) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    listener.onFail(R.string.add_no_exist);
                    break;
                }
            }

            // Reached only on the no-match path. The match path calls readPidListFinish itself
            // before returning.
            UlinkNative.readPidListFinish();
        });
    }
    /**
     * Only a 16-character key is used; any other length reports a failure to the listener.
     */
    private void configUlink(String mac, String key) {
        MyExecutors myExecutors = MyExecutors.getInstace();
        myExecutors.submit(new Runnable() {

            @Override
            public void run() {
                // bKey only marks whether the key has 16 characters. The String key itself is what
                // goes to the native call.
                byte[] bKey = null;
                if (key.length() == 16) {
                    bKey = key.getBytes();
                }

                if (bKey != null) {
                    Log.d("Ban", "联讯加密KEY");
                    listener.onGetKey();
                    //开始尝试设置
                    try {
                        // The fixed 1666 ms pause separates onGetKey from onSetKey. An interrupt
                        // just ends the pause early.
                        Thread.sleep(1666);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    listener.onSetKey();


                    int ret = UlinkNative.ulinkOnlyKeyConfig(mac, key);

                    // Native result 0 means success and 4 maps to the not-reset message. Any other
                    // value is reported as sys_timeout.
                    if (ret == 0) {
                        listener.onConfigFinish();
                    } else if (ret == 4) {
                        listener.onFail(R.string.t1_add_fail_not_reset);
                    } else {
                        listener.onFail(R.string.sys_timeout);
                    }
                } else {
                    listener.onFail(R.string.sys_timeout);
                }
            }
        });
    }

    //LHT201的配网
    private void configLHT201(Context context, String mac, String ssid,String password){

        mWifiConfig = new WIFIConfig(context);
        if (lht201Timer != null) {
            lht201Timer.cancel();
            lht201Timer = null;
        }
        lht201Timer = new Timer();
        // The timeout is 90000 ms, i.e. 90 s, and fires on the Timer's own thread.
        lht201Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                listener.onFail(R.string.sys_timeout);
            }
        }, 90000);
        // On DeviceOnline the smart connection is stopped and the reference is dropped, so
        // stopConfigLHT201 skips it. onGetKey then tells the caller the device is on the network.
        mWifiConfig.setCheckDeviceListener(new WIFIConfig.OnCheckDeviceListener() {
            @Override
            public void DeviceOnline(String s) {
                Log.d("Ban", "LHT201  WIFI配置成功");
                if (mWifiConfig != null) {
                    int ret = mWifiConfig.StopSmartConnection();
                    if (ret != 0)
                        Log.d("Ban", "LHT201 WIFI配置关闭失败");
                    else
                        Log.d("Ban", "LHT201 WIFI配置关闭成功");
                }
                mWifiConfig = null;
                listener.onGetKey();
            }

        });
        // Derives the security type of the network the phone is currently on, not of the ssid
        // argument. It becomes 3 for WPA_PSK. It becomes 2 when neither EAP nor 802.1X is set and
        // WEP key 0 exists, and 1 otherwise. A WPA2-personal network therefore gives 3.
        int enc = 1;
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> wifiConfigList = mWifiManager.getConfiguredNetworks();
        // A null list is treated as empty, so the loop is skipped and enc stays 1.
        if (wifiConfigList == null) {
            wifiConfigList = new ArrayList<>();
        }
        WifiInfo info = mWifiManager.getConnectionInfo();
        for (WifiConfiguration wifiConfiguration : wifiConfigList) {
            String configSSid = wifiConfiguration.SSID.replace("\"", "");
            if (info.getSSID().replace("\"", "").equals(configSSid)
                    && info.getNetworkId() == wifiConfiguration.networkId) {
                if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                    enc = 3;
                } else if (!wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                        && !wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                    if (wifiConfiguration.wepKeys[0] != null) {
                        enc = 2;
                    } else {
                        enc = 1;
                    }
                }
                break;
            }
        }
        // The bar code passed in as mac identifies the device. A non-zero start result reports
        // add_no_exist.
        int ret = mWifiConfig.StartSmartConnection(enc, ssid, password, mac);
        LogUtil.d("WIFI libVersion: (" + mWifiConfig.GetlibVersion() + ") protoVersion:(" + mWifiConfig.GetprotoVersion() + ")");
        if (ret != 0) {
            Log.d("Ban", "LHT201 WIFI配置失败");
            listener.onFail(R.string.add_no_exist);
            return;
        }
    }

    public void configAttrLHT201(Context context, String deviceId, String host, String userName, String password, String secretKey, String tutkId){
        String[] ipPort_sp = host.split(":");
        if (ipPort_sp.length != 2) {
            LogUtil.e("服务器所传数据有误");
            listener.onFail(R.string.t1_add_fail_not_reset);
        } else {
            try {
                // This parse only validates the port. It is parsed again for SetDeviceInfo, and
                // its range is not checked.
                Integer.parseInt(ipPort_sp[1]);
            } catch (Exception e) {
                LogUtil.e("服务器所传数据有误");
                listener.onFail(R.string.t1_add_fail_not_reset);
                return;
            }


            mDeviceConfig = new DeviceCheck(context);

            mDeviceConfig.setDeviceConfigListener(new DeviceCheck.OnDeviceConfigListener() {
                @Override
                public void updateResult(String did, int ret) {
                    // Any did is taken; a non-zero ret is a refused configuration.
                    if (ret == 0) {
                        listener.onConfigFinish();
                    } else {
                        listener.onFail(R.string.t1_add_fail_not_reset);
                    }
                }

            });
            try {
                // The 2 s sleep blocks the calling thread before the configuration starts. The
                // listener is already registered by then.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int ret = mDeviceConfig.StartDeviceConfig();
            if (ret != 0) {
                LogUtil.e("开启设置失败 StartDeviceConfig Error RET=" + ret);
                listener.onFail(R.string.t1_add_fail_not_reset);
            } else {
                int re = mDeviceConfig.SetDeviceInfo(deviceId, ipPort_sp[0], Integer.valueOf(ipPort_sp[1])
                        , userName, password, secretKey, tutkId);
                if (re != 0) {
                    LogUtil.e("设置失败 SetDeviceInfo Error RET=" + re);
                    listener.onFail(R.string.t1_add_fail_not_reset);
                }
            }
        }
    }

    /**
     * Blocks for up to 3 s, 1.5 s before each stop. Fields are nulled after stopping, so a second
     * call only repeats the timer check.
     */
    public void stopConfigLHT201(){
        if (lht201Timer != null) {
            lht201Timer.cancel();
            lht201Timer = null;
        }
        if(mWifiConfig != null){
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mWifiConfig.StopSmartConnection();
            mWifiConfig = null;
        }
        if (mDeviceConfig != null) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mDeviceConfig.StopDeviceConfig();
            mDeviceConfig = null;
        }
    }
}
