/*
 * Wraps the UlinkNative calls for driver setup, per-device key setup, and WiFi provisioning with
 * device lookup, and returns 0 or one of the error codes below. A static flag shared by all
 * instances records a successful init, and startConfigWifi refuses to run until it is set. The
 * WiFi flow opens a scan with readPidListInit. It then polls readPidList until the wanted MAC
 * shows up or the tries run out, and closes the scan with readPidListFinish on each exit path.
 */
package com.garrotia.iotp.device;

import android.text.TextUtils;
import android.util.Log;

import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;

import java.util.ArrayList;

public class GalleLorDriver {
    /* Riemann modes */
    public static final int DRIVER_RMODE_T1 = 1;


    /*-----------------------------------------------------------------------
     * 驱动管理模块错误码
     *-----------------------------------------------------------------------*/
    public static final int IOTP_ERR_NONE         = 0;     //no error

    // 驱动模块服务码
    public static final int IOTP_ERR_DEVID_INVILD    = 0x0001;     //PID ID非法
    public static final int IOTP_ERR_DEV_OFFLINE    = 0x0002;     //指定设备已经离线
    public static final int IOTP_ERR_SERVER_OFFLINE    = 0x0003;     //服务器已经断开连接
    public static final int IOTP_ERR_INIT_TOKEN    = 0x0004;     //APP授权不合法
    public static final int IOTP_ERR_CONFIG_HOST   = 0x0005;     //服务器IP等初始化信息为非有效IP
    public static final int IOTP_ERR_DEV_NOFOUND    = 0x0007;     //没有找到指定的驱动设备
    public static final int IOTP_ERR_PID_INVILD    = 0x0008;     //PID设备型号非法
    public static final int IOTP_ERR_KEY_INVILD    = 0x0009;     //密钥非法
    public static final int IOTP_ERR_INIT_NO    = 0x0012;     //未进行初始化设置
    public static final int IOTP_ERR_CODING    = 0x0013;     //编码错误 程序异常

    /*-----------------------------------------------------------------------
     * 驱动初始化，只进行一次，失败后可重试
     * 参数  ：url        在Iot平台注册的地址或URL
     *       ：appKey     在平台上申请的APP KEY
     *       ：iotDrvMode 驱动模式（未使用）
     *-----------------------------------------------------------------------*/
    public static boolean iotpDriverInited = false;

    /**
     * Returns 0 at once on any repeat call after a success, so a new url or appKey is ignored
     * while the flag stays set; otherwise returns the native result.
     */
    public int init(String url, String appKey, int iotDrvMode) {
        if (iotpDriverInited) {
            return 0;
        }

        // The flag is raised before the native call and dropped again on a non-zero result, so a
        // failed init can be retried.
        iotpDriverInited = true;
        int ret = UlinkNative.ulinkInit(url, appKey);
        if (ret != 0) {
            iotpDriverInited = false;
        }

        return ret;
    }

    /*-----------------------------------------------------------------------
     * 设置设备密钥配置
     * 参数  ：mac    设备MAC地址
     *       ：secret 密钥内容，必须为16位
     *-----------------------------------------------------------------------*/
    public int configSecretKey(String mac, String secret) {
        // Rejects a null key or one whose length is not exactly 16 characters before reaching
        // native code; mac is passed through unchecked.
        if (secret == null || secret.length() != 16) {
            return IOTP_ERR_KEY_INVILD;
        }

        return UlinkNative.ulinkOnlyKeyConfig(mac, secret);
    }

    /*-----------------------------------------------------------------------
     * 配置WIFI并扫描指定MAC的设备，最多尝试10次，每次间隔5秒
     * 参数  ：ssid       设备接入的WIFI热点名称
     *       ：password   设备接入的WIFI热点的密钥
     *       ：macEvent   要查找的设备MAC地址
     *-----------------------------------------------------------------------*/
    public int startConfigWifi(String ssid, String password, String macEvent) {
        if (!iotpDriverInited) {
            return IOTP_ERR_INIT_NO;
        }

        if (TextUtils.isEmpty(macEvent)) {
            return IOTP_ERR_CODING;
        }

        UlinkNative.readPidListInit(ssid, password);
        int count = 10;
        scan:
        while (count > 0) {
            ArrayList<UlinkPidDev> devs = UlinkNative.readPidList(64);
            Log.e("Ban", "try:" + count + "..." + devs);
            if (null != devs) {
                for (UlinkPidDev dev : devs) {
                    // Each device id is two values printed as eight uppercase hex digits each, so
                    // 0x1A2B and 0xFF give 00001A2B000000FF, and the comparison ignores case.
                    String macInfo = String.format("%08X%08X", dev.getDev0(), dev.getDev1());
                    Log.e("Ban", "扫描到MAC:" + macInfo);
                    if (macInfo.equalsIgnoreCase(macEvent)) {
                        UlinkNative.readPidListFinish();
                        return 0;
                    }
                }
            }

            count--;

            // Because the count drops before this check, the tenth miss returns without sleeping:
            // at most ten reads with nine 5-second pauses, about 45 seconds.
            if (count <= 0) {
                UlinkNative.readPidListFinish();
                return IOTP_ERR_DEV_NOFOUND;
            }
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so callers can still see the interruption, then
                // closes the scan and reports not found.
                Thread.currentThread().interrupt();
                UlinkNative.readPidListFinish();
                return IOTP_ERR_DEV_NOFOUND;
            }
        }

        UlinkNative.readPidListFinish();
        return 0;
    }
}
