/*
 * Starts a device scan through UlinkHelper with Wi-Fi credentials and forwards each scan result to
 * the registered OnDeviceListing with code 0. It also parses a serial number out of a scanned code
 * string. The credentials for the one-argument startDevice come from static fields set by setInfo,
 * which every instance created by Maker shares.
 */
package com.norrolor.control;

import android.content.Context;
import android.util.Base64;

import com.norrolor.helper.Lg;
import com.norrolor.helper.UlinkHelper;

import java.util.HashMap;

public class DeviceControl {
	private static String mWifiID, mWifiPassword, mDerviceSerial;

	public interface OnDeviceListing {

		/**
		 * @param code
		 *            0成功
		 * @param res
		 */
		void onResult(int code, HashMap<String, String> res);

	}

	private DeviceControl() {
	};

	public static DeviceControl Maker() {
		return new DeviceControl();
	}

	private static String TAG = DeviceControl.class.getSimpleName();

	/**
	 * Results reach the caller only if setOnDeviceListing was called; otherwise they are dropped.
	 */
	private UlinkHelper.DeviceScanListing listing = new UlinkHelper.DeviceScanListing() {

		@Override
		public void onSuccess(HashMap<String, String> devMap) {
			if (mDeviceListing != null) {
				mDeviceListing.onResult(0, devMap);
			}
		}
	};
	private OnDeviceListing mDeviceListing;
	private UlinkHelper helper;

	public static void setInfo(String wiFiId, String wiFiPassword,
			String derviceSerial) {
		mWifiID = wiFiId;
		mWifiPassword = wiFiPassword;
		mDerviceSerial = derviceSerial;
	}

	/**
	 * Uses the static credentials, so setInfo has to come first. The helper here is a local, so
	 * the helper field is left unchanged.
	 */
	public void startDevice(Context c) {
		UlinkHelper helper = UlinkHelper.getInstance(c);
		helper.onSetWifiInfo(mWifiID, mWifiPassword);
		helper.onScanDevList();
		helper.setOnDeviceScanListing(listing);
	}

	public void startDevice(Context c, String WiFiId, String WiFiPassword) {
		helper = UlinkHelper.getInstance(c);
		helper.onSetWifiInfo(WiFiId, WiFiPassword);
		helper.onScanDevList();
		helper.setOnDeviceScanListing(listing);
	}

	public void setOnDeviceListing(OnDeviceListing mDeviceListing) {
		this.mDeviceListing = mDeviceListing;
	}

	/**
	 * Returns '' unless the input contains one of the keys and has an '=' that is neither first
	 * nor last. The text after that '=' must also decode as Base64 and contain 'LH'.
	 */
	public String parseJDSerial(String titlestr) {
		String serialDECodeResult = "";
		// 有效判断
		String[] keys = { "www", "jd.com", "http" };
		boolean hasKey = false;
		for (String key : keys) {
			// The loop stops at the first match, so hasKey ends true only when some key is found.
			hasKey = titlestr.contains(key);
			if (hasKey) {
				break;
			}
		}
		if (!hasKey) {
			return "";
		}

		int index = titlestr.indexOf("=");
		// 如果"="下标为0或这个值等于字符串长度，则返回""
		if (index <= 0 || index >= titlestr.length() - 1) {
			return "";
		}
		String temps = titlestr.substring(index + 1);
		Lg.i(TAG, "parseJDSerial Base64 Code:" + temps);

		// 二维码base64编码找到后，进行base64解码
		byte[] result = null;
		try {
			result = Base64.decode(temps, Base64.DEFAULT);
			if (result == null)
				return "";
		} catch (Exception e) {
			Lg.e(TAG, "Base64.decode exception:" + e.getMessage());
			return "";
		}
		for (byte ch : result) {
			// Each decoded byte becomes one char, with no charset decoding.
			serialDECodeResult += (char) ch;
		}
		Lg.i(TAG, "parseJDSerial Base64 DECode:" + serialDECodeResult);
		// 二维码扫码结果，进行序列号过滤，序列号前的乱码丢弃
		index = serialDECodeResult.indexOf("LH");
		// Without "LH" the result is "". For example, "xxLH123" gives "LH123".
		if (index < 0) {
			return "";
		}
		serialDECodeResult = serialDECodeResult.substring(index);
		Lg.i(TAG, "parseJDSerial DECode result last filter:"
				+ serialDECodeResult);

		return serialDECodeResult;
	}
}
