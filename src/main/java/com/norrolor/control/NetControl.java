package com.norrolor.control;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetControl {

	/**
	 * 获取当前模块运行时的ssid（WI-FI名称）
	 */
	public static String getWifiName(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Returns an empty string when Wi-Fi is off.
		if (!wm.isWifiEnabled()) {
			return "";
		}
		WifiInfo wi = wm.getConnectionInfo();
		String ssid = wi.getSSID();
		int len = ssid.length();
		// The platform may return the SSID wrapped in quotes; they are stripped.
		if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, len - 1);
		}

		return ssid;
	}

}
