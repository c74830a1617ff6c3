/*
 * Reads Wi-Fi state from WifiManager: the connected SSID without quotes, and the phone IP and
 * subnet broadcast address as dotted strings. ComBase handles connectivity checks. Platform
 * addresses arrive as ints with the first octet in the low byte, which intToIp unpacks.
 */
package com.norrolor.control;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.norrolor.widget.SysApp;
import com.ralsanix.ComBase;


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

	public static boolean isNetworkAvailable(Context context) {
		return ComBase.isConn(context);
	}

	public static boolean isWiFiActive(Context context) {
		return ComBase.hasWifi(context);
	}

	/** 手机Wi-Fi网段的广播地址 */
	public static String getBroadcastAddress(Context context) {
		DhcpInfo dhcp = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
		return dhcp == null ? null : intToIp((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask);
	}

	/** 手机Wi-Fi的IP地址 */
	public static String getPhoneIp() {
		WifiInfo wi = ((WifiManager) SysApp.context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		return wi == null ? null : intToIp(wi.getIpAddress());
	}

	private static String intToIp(int ip) {
		// The low byte prints first, and >>> on the top byte stops sign extension from making it
		// negative.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
	}

	public static long ip2Long(String ip) {
		long r = 0;
		for (String part : ip.split("\\."))
			r = (r << 8) | Integer.parseInt(part);
		return r;
	}
}
