/*
 * Abstract contract for device handlers: subclasses implement scanning, Wi-Fi setup, selection by
 * index and opening, and report found devices as a DevData list; the constructor ignores its
 * context.
 */
package com.dradavex;

import android.content.Context;

import com.ralsanix.DevData;

import java.util.ArrayList;

public abstract class DevBasicClass {

	Object mObject;

	public DevBasicClass(Context context) {
	}

	public abstract void onScanDevList();
	public abstract void onStopDevScan();
	public abstract void onSetWifiInfo(String ssid, String pwd);
	public abstract void onSelectDev(int index);
	public abstract int onOpenDev();
	public abstract ArrayList<DevData> getDevDataList();
	
}
