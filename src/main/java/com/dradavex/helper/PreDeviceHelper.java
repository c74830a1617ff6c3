/*
 * Holds the shared device list behind a lazily created singleton, loads it from the server's
 * devices endpoint, and refreshes each camera's online state. reflashList sends a paged GET and
 * passes the parsed list, or the error text, to the caller's Handler as Success or Fail.
 * updateDeviceList replaces the list and drops type-1999 entries. scanUpdateIPC asks
 * EzDeviceHelper about every device that has a non-empty serial and is not shared; the listener
 * hears about the list once right away and again when the last reply arrives.
 */
package com.dradavex.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dradavex.control.PushInfoManage;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.EzDevInfo;
import com.dradavex.data.SingleDevice;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MySampleDate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备管理
 *
 */
public class PreDeviceHelper implements HttpUtil.OnHttpCallback {

	public static final int Success = 1;
	public static final int Fail = -1;

	private static PreDeviceHelper instance;
	/**
	 * Counts pending Ez info replies; it is static, so all scans share one counter, and a scan
	 * started before the previous one finishes resets it.
	 */
	private static int mDeviceCount = 0;
	private static String TAG = PreDeviceHelper.class.getSimpleName();
	private OnPreDeviceHelperListener mPreDeviceHelperListener;

	private ArrayList<SingleDevice> mDeviceList;// 设备列表
	private Context mContext;
	private int mStartRecord = 0;// 开始的记录数
	private int mLimit = 10;// 读取的大小
	private Handler mHandler;

	private PreDeviceHelper() {
	}

	public static PreDeviceHelper getI() {

		if (instance == null) {
			instance = new PreDeviceHelper();
		}
		return instance;
	}

	/**
	 * 更新设备列表信息
	 *
	 */
	public void updateDeviceList(ArrayList<SingleDevice> deviceList) {
		if (mDeviceList == null) {
			mDeviceList = new ArrayList<>();
		}
		mDeviceList.clear();
		mDeviceList.addAll(deviceList);
		// Replaces the list object with a fresh copy, so a list returned earlier by getDeviceList
		// no longer follows later changes.
		mDeviceList = new ArrayList<>(mDeviceList);

		filterDevice();// 过滤设备:排除类型为1999的设备
	}

	/**
	 * 添加设备列表信息
	 *
	 */
	public void addDeviceList(ArrayList<SingleDevice> deviceList) {
		if (mDeviceList == null) {
			mDeviceList = new ArrayList<>();
		}

		mDeviceList.addAll(deviceList);
	}

	/**
	 * 获取设备列表
	 *
	 * @return 设备列表
	 */
	public List<SingleDevice> getDeviceList() {
		if (mDeviceList == null) {
			mDeviceList = new ArrayList<>();
		}

		return mDeviceList;
	}

	/**
	 * 清除所有设备信息
	 */
	public void clearAllDeviceInfo() {
		if (mDeviceList != null) {
			if (mDeviceList.size() != 0) {
				mDeviceList.clear();
			}
		}
	}

	/**
	 * Needs mDeviceList set first and a thread with a Looper, because each request gets a new
	 * Handler. Example: three devices, two with a serial and not virtual, give a count of 2; the
	 * listener fires now and again once the second reply brings the count to 0.
	 */
	@SuppressWarnings("unchecked")
	public void scanUpdateIPC()// 扫描设备
	{
		mDeviceCount = 0; // 统计总数
		String deviceSerial;
		for (SingleDevice s : mDeviceList) {
			deviceSerial = s.getIpcDeviceSerial();

			Lg.i(TAG, "检查当前设备是否为Ez设备");
			Lg.i(TAG, "Device Serial :" + deviceSerial);
			Lg.i(TAG, " 是否为分享设备：" + s.getIsVirtual());

			if (deviceSerial != null) {
				if (!deviceSerial.isEmpty() && !s.getIsVirtual()) {
					mDeviceCount += 1;
					EzDeviceHelper.getI().obtainEzDeviceInfo(deviceSerial,
							new PreDeviceHelperHandler<>(
									this));
				}
			}
		}
		if (mPreDeviceHelperListener != null) {
			mPreDeviceHelperListener.onDataEvent(EnumEvent.UpdateDeviceList.getEventCode(),
					mDeviceList);
		}
	}

	/**
	 * 根据位置获取设备项
	 */
	public SingleDevice getSingleDevice(int position) {
		SingleDevice singleDevice;

		// A position past the end yields a new empty SingleDevice instead of an exception; a
		// negative position still throws.
		if (position < mDeviceList.size()) {
			singleDevice = mDeviceList.get(position);
		} else {
			singleDevice = new SingleDevice();
		}
		return singleDevice;
	}

	/**
	 * 根据设备id获取设备项
	 */
	public SingleDevice getSingleDeviceForId(int id) {
		SingleDevice singleDevice = null;

		for (SingleDevice singleDevice2 : mDeviceList) {
			if (singleDevice2.getDeviceId() == id) {
				singleDevice = singleDevice2;
				break;
			}

		}

		return singleDevice;
	}

	public boolean isVirtual(int position) {
		return mDeviceList.get(position).getIsVirtual();
	}

	/**
	 * 刷新服务信息
	 */
	public void reflashList(Handler handler) {
		// Keeps the caller's Handler for both outcomes. Nothing in this class changes mStartRecord
		// or mLimit, so every call asks for the first ten records.
		mHandler = handler;

		HashMap<String, String> paraMap = new HashMap<>();

		paraMap.put("start", String.valueOf(mStartRecord));
		paraMap.put("limit", String.valueOf(mLimit));

		HttpUtil httpUtil = HttpUtil.getI();
		httpUtil.setEntireCallback(this);
		httpUtil.Get("devices", paraMap, 704,
				MySampleDate.get().getStringValue("ToKen"));
	}

	@Override
	public void onSuccess(int statusCode, String result, int eventCode) {
		// Replaces the list with the parsed page without calling filterDevice, so type-1999
		// entries and alarm times are not handled on this path.
		mDeviceList = JsonHelper.parseList(result, SingleDevice.class);
		sendMsg(PreDeviceHelper.Success, mDeviceList);
	}

	@Override
	public void onError(int statusCode, String result, int eventCode) {
		sendMsg(PreDeviceHelper.Fail, result);
	}

	/**
	 * 发送信息
	 *
	 * @param what
	 */
	private void sendMsg(int what, Object o) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = o;
			mHandler.sendMessage(msg);
		}
	}

	public void setPrDeviceHelperListener(
			OnPreDeviceHelperListener preDeviceHelperListener) {
		mPreDeviceHelperListener = preDeviceHelperListener;
	}

	public interface OnPreDeviceHelperListener {
		public void onDataEvent(int eventCode, List<SingleDevice> deviceList);
	}

	/**
	 * 过滤类型为1999的设备
	 */
	private void filterDevice() {
		SingleDevice s;
		if (mDeviceList == null) {
			return;
		}
		if (mDeviceList.size() == 0) {
			return;
		}
		// Walks backwards so that removing an entry does not shift the entries still to visit;
		// each kept device records its siren duration by device id in
		// PushInfoManage.DEVICE_ALARM_TIME.
		for (int i = mDeviceList.size() - 1; i >= 0; i--) {
			s = mDeviceList.get(i);
			if (s.getType() == 1999) {
				mDeviceList.remove(s);
			} else {
				PushInfoManage.DEVICE_ALARM_TIME.put(s.getDeviceId(),s.getSirenDuration());
			}
		}
	}

	/**
	 * 设备扫描Handler
	 *
	 */
	private class PreDeviceHelperHandler<T> extends Handler {

		WeakReference<T> reference = null;

		public PreDeviceHelperHandler(T clazz) {
			super();

			reference = new WeakReference<T>(clazz);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The weak reference only decides whether to handle the message; the work itself reads
			// mDeviceList and the listener through the enclosing instance.
			T clazz = reference.get();
			if (clazz == null)
				return;

			EnumEvent message = (EnumEvent.intMapValue(msg.what));

			switch (message) {
			case GetEzDeviceInfo:
				Lg.i(TAG, "message :" + message);

				EzDevInfo ezDevInfo = (EzDevInfo) msg.obj;

				if (ezDevInfo != null) {
					Lg.i(TAG, "EzDevInfo :" + ezDevInfo.toString());

					String serial = ezDevInfo.getDeviceSerial();

					for (SingleDevice s : mDeviceList) {

						if (s.getIpcDeviceSerial() != null) {

							if (!s.getIpcDeviceSerial().isEmpty()) {

								if (serial.equals(s.getIpcDeviceSerial())) {

									// Updates every entry whose serial equals the reply's serial:
									// online when the reply reports 1, offline otherwise.
									s.setIsOnline(ezDevInfo.getIsOnline() == 1 ? true
											: false);

								}
							}
						}
					}

					mDeviceCount -= 1;
					if (mPreDeviceHelperListener != null) {
						if (mDeviceCount == 0){
							mPreDeviceHelperListener.onDataEvent(
									EnumEvent.UpdateDeviceList.getEventCode(),
									mDeviceList);
						}
					}
				}
				break;

			case BaseException:

				// A failed request still counts as answered, so one failure does not block the
				// final listener call.
				mDeviceCount -= 1;

				Lg.e(TAG, "获取Ez设备信息失败!");
				if (mPreDeviceHelperListener != null) {

					if (mDeviceCount == 0)
						mPreDeviceHelperListener.onDataEvent(
								EnumEvent.UpdateDeviceList.getEventCode(),
								mDeviceList);
				}

				break;

			default:
				break;
			}
		}

	}

}
