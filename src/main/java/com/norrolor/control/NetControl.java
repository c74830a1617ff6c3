package com.norrolor.control;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralsanix.ComBase;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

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

	public static String getBroadcastAddress(Context context) {
		InterfaceAddress ia = lanAddress();
		return ia == null ? null : ia.getBroadcast().getHostAddress();
	}

	public static String getPhoneIp() {
		InterfaceAddress ia = lanAddress();
		return ia == null ? null : ia.getAddress().getHostAddress();
	}

	public static long ip2Long(String ip) {
		long r = 0;
		for (String part : ip.split("\\."))
			r = (r << 8) | Integer.parseInt(part);
		return r;
	}

	/** First IPv4 address of an up, non-loopback interface that has a broadcast address (the LAN). */
	private static InterfaceAddress lanAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				if (ni.isUp() && !ni.isLoopback())
					for (InterfaceAddress ia : ni.getInterfaceAddresses())
						if (ia.getAddress() instanceof Inet4Address && ia.getBroadcast() != null)
							return ia;
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
