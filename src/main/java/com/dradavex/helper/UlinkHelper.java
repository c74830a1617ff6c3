/*
 * Wraps the UlinkNative SDK behind DevBasicClass as a process-wide singleton that initialises the
 * SDK once, scans for devices, keeps those found and opens the selected one. onScanDevList posts a
 * runnable that polls the native list every two seconds until it is non-null. It then records
 * PID-to-MAC pairs, merges new devices, notifies the listener and stops. onSelectDev picks from
 * the merged list by index, and onOpenDev opens that device with the stored key.
 */
package com.dradavex.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradavex.DevBasicClass;
import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;
import com.ralsanix.DevData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class UlinkHelper extends DevBasicClass {
	private Context mContext;
	private String mKey = "0000000000000000";
	private static UlinkHelper instance;
	private static String TAG ="UlinkHelper";
	private UlinkPidDev mDev;// 选中
	private ArrayList<UlinkPidDev> mDevList;// 设备列表
	private String SSid;
	private String SSidPassword;
	private HashMap<String, String> mDevMap;
	private DeviceScanListing deviceScanListing;

	public interface DeviceScanListing {
		public void onSuccess(HashMap<String, String> devMap);
	}

	/**
	 * Static so the static ScanHandler can repost it; each onScanDevList call replaces both the
	 * runnable and the handler.
	 */
	private static DevScanRunnable mDevListRunnable;
	private ScanHandler scanHandler;
	
	@Override
	public void onScanDevList() {
		mDevListRunnable = new DevScanRunnable(this);
		scanHandler = new ScanHandler();
		scanHandler.postDelayed(mDevListRunnable, 1);
	}

	@Override
	public void onStopDevScan() {
		Lg.i(TAG, "停止对设备扫描述！");
		// Needs onScanDevList to have run first, since scanHandler is only created there.
		scanHandler.removeCallbacks(mDevListRunnable);
	}

	@Override
	public void onSetWifiInfo(String SSid, String IdPwd) {
		this.SSid = SSid;
		this.SSidPassword = IdPwd;
		
	}

	@Override
	public int onOpenDev() {
		int link = -1;
		// With no selected device the native call is skipped and -1 returned. Otherwise the id is
		// the two dev halves as 16 hex digits: dev0=26 and dev1=255 give 0000001a000000ff. A
		// native result of 0 is logged as a failure.
		if (this.mDev == null) {
		} else {
			String nDevId = String.format("%08x%08x", this.mDev.getDev0(),
					this.mDev.getDev1());
			Lg.i(TAG, "打开设备的keyType:"+this.mDev.getKeytype());
			Lg.i(TAG, "打开设备的ID:" + nDevId +"   key:"+ this.mKey);
			link = UlinkNative.ulinkOpen(nDevId, this.mKey);
			if (link == 0) {
				Lg.e(TAG, "打开设备失败!");
			} else {
				Lg.i(TAG, "打开设备状态：" + link);
			}
		}
		return link;
	}

	@Override
	public void onSelectDev(int which) {
		// An empty list, or an index at or past the end, keeps the previous selection.
		if (this.mDevList.size() == 0) {
		} else if (which >= this.mDevList.size()) {
		} else {
			this.mDev = this.mDevList.get(which);
		}
	}

	public static UlinkHelper getInstance(Context a) {
		if (instance == null) {
			instance = new UlinkHelper(a);
		}
		return instance;
	}

	private UlinkHelper(Context context) {
		super(context);
		mContext = context;
		mDevMap = new HashMap<String, String>();
		
		initial();
	}

	private void initial() {

		// 初始化ulinkSDK
		int stats;
		String appId;
		this.mDevList = new ArrayList<UlinkPidDev>();
		WifiManager mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = mWifiManager.getConnectionInfo();
		String mac = info.getMacAddress();
		Log.i(TAG, "移动端的mac:" + mac);
		// The app id is four zero characters followed by the phone's Wi-Fi MAC with colons
		// removed; the init status is only logged.
		appId = "0000" + mac.replace(":", "");
		stats = UlinkNative.ulinkInit("p2p.vlinks.cn", appId);
		Log.i(TAG, "ulinkInit:" + stats);

	}

	@Override
	public ArrayList<DevData> getDevDataList() {
		// Rebuilds DevData entries from the merged list on each call, with PID and MAC formatted
		// as 16 hex digits, as in the open path.
		ArrayList<DevData> devDatas = new ArrayList<DevData>();
		if(mDevList != null){
			for (int n = 0; n < mDevList.size(); n++) {
				String pid = String.format("%08x%08x", mDevList.get(n).getPid0(), mDevList.get(n).getPid1());
				String mac = String.format("%08x%08x", mDevList.get(n).getDev0(), mDevList.get(n).getDev1());
				DevData dData = new DevData();
				dData.setPId(pid);
				dData.setMacStr(mac);
				devDatas.add(dData); 

			}
		}
		return devDatas;
	}

	private void filterDev(ArrayList<UlinkPidDev> devList) {
		boolean hasFlag = false;
		// A device is added only if no stored entry matches all four id halves. Because entries
		// join mDevList inside the loop, a repeat within the same batch is also skipped. The
		// listener is told once per added device, and run tells it once more.
		for (int n = 0; n < devList.size(); n++) {
			UlinkPidDev dev = devList.get(n);
			for (int m = 0; m < this.mDevList.size(); m++) {
				if (dev.getDev0() == this.mDevList.get(m).getDev0()
						&& dev.getDev1() == this.mDevList.get(m).getDev1()
						&& dev.getPid0() == this.mDevList.get(m).getPid0()
						&& dev.getPid1() == this.mDevList.get(m).getPid1()) {
					hasFlag = true;
				}
			}
			if (hasFlag) {
				hasFlag = false;
			} else {
				this.mDevList.add(dev);
				if (deviceScanListing != null) {
					deviceScanListing.onSuccess(mDevMap);
				}
			}
		}
	}

	private class DevScanRunnable implements Runnable {
		private WeakReference<UlinkHelper> reference;

		public DevScanRunnable(UlinkHelper helper) {
			reference = new WeakReference<UlinkHelper>(helper);
		}

		@Override
		public void run() {
			UlinkHelper module = reference.get();
			if (module == null) {
				Log.e(TAG, "DevScanRunnable is exit");
				return;
			}
			// A null list means nothing has been read yet; message 1 makes ScanHandler rerun this
			// runnable after 2000 ms.
			ArrayList<UlinkPidDev> devList = UlinkNative.readPidList(64);
			if (devList == null) {
				scanHandler.sendEmptyMessage(1);
			} else {
				Lg.i(TAG, "已扫描述到的设备数量:" + devList.size());
				String mac = null;
				String pid = null;
				for (int n = 0; n < devList.size(); n++) {
					mac = String.format("%08x%08x", devList.get(n).getDev0(),
							devList.get(n).getDev1());
					pid = String.format("%08x%08x", devList.get(n).getPid0(),
							devList.get(n).getPid1());
					Lg.i(TAG, "设备[" + n + "] MAC:" + mac);
					Lg.i(TAG, "设备[" + n + "] PID:" + pid);
					// Keyed by PID, so two devices sharing a PID keep only the later MAC; nothing
					// here clears the map between scans.
					mDevMap.put(pid, mac);
				}
				filterDev(devList);
				if (deviceScanListing != null) {
					deviceScanListing.onSuccess(mDevMap);
				}
				// Scanning stops after the first non-null read, even if that read is empty.
				onStopDevScan();// 扫描到设备后停止扫描
			}
		}
	}

	public void setOnDeviceScanListing(DeviceScanListing listing) {
		deviceScanListing = listing;
	}

	private static class ScanHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Lg.i(TAG, "Sequential scanning.....");
				postDelayed(mDevListRunnable, 2000);
				break;
			}
		}

	}
}
