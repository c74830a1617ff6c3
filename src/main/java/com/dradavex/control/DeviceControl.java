/*
 * Stores Wi-Fi credentials and a device serial in static fields, starts a UlinkHelper device scan
 * with credentials, and relays scan results to the registered OnDeviceListing with code 0. setInfo
 * must precede the one-argument startDevice, and setOnDeviceListing must be called before results
 * arrive or they are dropped. parseJDSerial separately extracts a serial from a scanned QR text by
 * taking the text after "=", decoding it as Base64 and keeping it from the first "LH".
 */
package com.dradavex.control;

import android.content.Context;
import android.util.Base64;

import com.dradavex.helper.Lg;
import com.dradavex.helper.UlinkHelper;

import java.util.HashMap;

public class DeviceControl {
    private static String TAG = DeviceControl.class.getSimpleName();

    /**
     * Static, so values from setInfo are shared by every instance Maker returns.
     */
    private static String mDerviceSerial;
    private static String mWifiID;
    private static String mWifiPassword;

    /**
     * Returns a fresh instance each call; the helper and listener are per instance, the
     * credentials shared.
     */
    public static DeviceControl Maker() {
        return new DeviceControl();
    }

    private DeviceControl () {
    }

    //设置SSID，密码，设备的Serial
    public static void setInfo(String wiFiId, String wiFiPassword, String derviceSerial) {
        mWifiID = wiFiId;
        mWifiPassword = wiFiPassword;
        mDerviceSerial = derviceSerial;
    }

    //启动设备
    public void startDevice (Context c) {
        // Uses a local helper and credentials from setInfo, leaving the helper field untouched.
        UlinkHelper helper = UlinkHelper.getInstance(c);
        helper.onSetWifiInfo(mWifiID, mWifiPassword);
        helper.onScanDevList();
        helper.setOnDeviceScanListing(listing);
    }

    //启动设备
    public void startDevice (Context c, String WiFiId, String WiFiPassword) {
        // Uses the given credentials without storing them in the static fields, and keeps the
        // helper in the field.
        helper = UlinkHelper.getInstance(c);
        helper.onSetWifiInfo(WiFiId, WiFiPassword);
        helper.onScanDevList();
        helper.setOnDeviceScanListing(listing);
    }

    //回调设备
    public void setOnDeviceListing (OnDeviceListing listing) {
        this.mDeviceListing = listing;
    }

    private UlinkHelper helper;
    private OnDeviceListing mDeviceListing;

    public interface OnDeviceListing {
        void onResult(int code, HashMap<String, String> devMap);
    }

    /**
     * Handles only the success path, always reporting code 0.
     */
    private UlinkHelper.DeviceScanListing listing = new UlinkHelper.DeviceScanListing() {
        @Override
        public void onSuccess (HashMap<String, String> devMap) {
            if (mDeviceListing != null) {
                mDeviceListing.onResult(0, devMap);
            }
        }
    };

    /*
    从二维码上获取Serial
     */
    public String parseJDSerial (String serial) {
        String serialDECodeResult = "";
        String[] keys = {"www","jd.com","http"};
        boolean hasKey = false;
        for(String s:keys){
            hasKey = serial.contains(s);
            if(hasKey) break;
        }
        // QR text containing none of the three markers is rejected with an empty string.
        if (hasKey==false) return serialDECodeResult;//没有地址

        int index = serial.indexOf("=");
        // Requires text after the first "=", e.g. "…?s=QUJD" gives "QUJD"; an "=" missing, first
        // or last returns "".
        if (index <= 0 || index >= serial.length() - 1) return "";
        serial = serial.substring(index + 1);//参数
        Lg.i(TAG, "parseJDSerial Base64 Code:" + serial);

        byte[] result;
        try {
            // Malformed Base64 throws and is turned into an empty result.
            result = Base64.decode(serial, Base64.DEFAULT);
            if (result == null) return "";
        } catch (Exception e) {
            Lg.e(TAG, "Base64.decode exception:" + e.getMessage());
            return "";
        }
        for (byte b : result) {
            // Each byte becomes one char on its own, so non-ASCII bytes are not joined into
            // multi-byte characters.
            char c = (char) b;
            serialDECodeResult += c;
        }
        Lg.i(TAG, "parseJDSerial Base64 DECode:" + serialDECodeResult);

        //去除编码之后前面多余的代码XXXXLHD
        index = serialDECodeResult.indexOf("LH");
        if (index < 0) return "";
        serialDECodeResult = serialDECodeResult.substring(index);
        Lg.i(TAG, "parseJDSerial DECode result last filter:" + serialDECodeResult);
        return serialDECodeResult;
    }
}
