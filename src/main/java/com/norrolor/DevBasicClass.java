/*
 * Abstract base for device setup: subclasses open config mode, scan and stop scanning for nearby
 * devices, list them as DevData, pick one by index and set Wi-Fi credentials.
 */
package com.norrolor;

import android.content.Context;

import com.ralsanix.DevData;

import java.util.ArrayList;

public abstract class DevBasicClass {
	/**
	 * Package-private and not assigned here, so any value comes from subclasses in this package.
	 */
	Object mObject;
	/**
	 * The context is not stored; subclasses needing it must keep their own reference.
	 */
	public DevBasicClass(Context context)
	{

	}
	/**
	 * 启动设备配置模式，可以去搜索附近设备;
	 * @return int error code
	 */
	public abstract int onOpenDev();
	/**
	 * 搜索附近待配置的设备
	 */
	public abstract void onScanDevList();
	/**
	 * 停止搜索附近待配置的设备
	 */
	public abstract void onStopDevScan();
	// 重新获取配网列表
	public abstract ArrayList<DevData> getDevDataList();
	
	// 根据列表的选中的index开始配置设备
	public abstract void onSelectDev(int mSelectedIndex);
	
	// 设置要供设备连接的wifi ssid 和密码
	public abstract void onSetWifiInfo(String SSID, String password);

}
