/*
 * Creates, edits, deletes and lists timed arming schedules of a device over HTTP and relays
 * results to one listener. Before sending, addTiming and updateTiming turn the timer's epoch
 * seconds into seconds since midnight in the calendar from T1Manage.getChinaStandarTime, and
 * adjust the repeat selection when that calendar falls on another day than local time.
 * selectServer2Local applies the matching day check to values read back, taking GMT+08:00 as the
 * server zone. ACTION ordinals serve as task ids, and getInstance reloads the token.
 */
package com.dradavex.control;

import android.content.Context;

import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.Timing;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class TimingManage implements HttpUtil.OnHttpCallback {
	/**
	 * The ordinals 0 to 3 of this enum are the task ids sent with each request and matched in the
	 * callbacks, so reordering the constants changes the ids.
	 */
	public enum ACTION {
		// 编辑操作
		add, delete, update,
		// 查询
		query
	}

	private String TAG = TimingManage.class.getSimpleName();
	private static TimingManage manage;
	private String tokey;
	private HttpUtil util;
	private HttpUtil.OnManageCallBack mCallBack;

	private TimingManage(Context context) {
		util = HttpUtil.getI();
	}

	public static TimingManage getInstance(Context context) {
		if (manage == null)
			manage = new TimingManage(context);
		// The stored token is reloaded on every call and used by the next request.
		manage.tokey = MySampleDate.get().getStringValue(
				"ToKen");
		return manage;
	}

	public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	/**
	 * Makes one comparable number from year and day of year; days never exceed 366, so the last
	 * day of year Y (Y*1000+365 or 366) stays below day 1 of Y+1 ((Y+1)*1000+1).
	 */
	private static int dayOrder(Calendar c) {
		return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 添加 定时事件
	 *
	 * @param deviceId
	 *            设备ID
	 * @param timing
	 *            定时事件(除ID)
	 */
	public void addTiming(int deviceId, Timing timing) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("deviceId", String.valueOf(deviceId));
		map.put("type", String.valueOf(timing.getType()));
		map.put("isActive", String.valueOf(timing.isActive()));
		// regularTime is in epoch seconds, hence the factor 1000 for Date.
		Calendar chinaTiming = T1Manage.getChinaStandarTime(new Date(
				timing.getRegularTime() * 1000));
		// Only hour and minute are kept, as seconds since midnight; 21:30 becomes 21*3600+30*60 =
		// 77400, and seconds are dropped.
		map.put("regularTime",
				String.valueOf(chinaTiming.get(Calendar.HOUR_OF_DAY) * 60 * 60
						+ chinaTiming.get(Calendar.MINUTE) * 60));
		Calendar local = Calendar.getInstance();
		local.setTime(new Date(timing.getRegularTime() * 1000));
		int regularTime = timing.getRegularRepeat();
		// If the converted calendar is on a later day than local time the repeat selection goes
		// through changeSelect(..., false), on an earlier day through changeSelect(..., true); on
		// the same day it is sent unchanged.
		if (dayOrder(chinaTiming) > dayOrder(local))
			regularTime = T1Manage.changeSelect(regularTime, false);
		else if (dayOrder(chinaTiming) < dayOrder(local))
			regularTime = T1Manage.changeSelect(regularTime, true);
		map.put("regularRepeat",
				String.valueOf(regularTime));
		util.setEntireCallback(this);
		util.Post("devices/regulardefend", map, ACTION.add.ordinal(), tokey);
	}

	/**
	 * 删除定时
	 */
	public void deleteTiming(Timing timing) {
		util.setEntireCallback(this);
		util.Del("devices/regulardefend/" + timing.getRegularDefendId(), null,
				ACTION.delete.ordinal(), tokey);
	}

	/**
	 * 修改定时
	 */
	public void updateTiming(Timing timing) {
		// Same time and repeat conversion as addTiming; deviceId is not sent because the timer is
		// addressed by its id in the path.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", String.valueOf(timing.getType()));
		map.put("isActive", String.valueOf(timing.isActive()));
		Calendar chinaTiming = T1Manage.getChinaStandarTime(new Date(
				timing.getRegularTime() * 1000));
		map.put("regularTime",
				String.valueOf(chinaTiming.get(Calendar.HOUR_OF_DAY) * 60 * 60
						+ chinaTiming.get(Calendar.MINUTE) * 60));
		Calendar local = Calendar.getInstance();
		local.setTime(new Date(timing.getRegularTime() * 1000));
		int regularTime = timing.getRegularRepeat();
		if (dayOrder(chinaTiming) > dayOrder(local))
			regularTime = T1Manage.changeSelect(regularTime, false);
		else if (dayOrder(chinaTiming) < dayOrder(local))
			regularTime = T1Manage.changeSelect(regularTime, true);
		map.put("regularRepeat",
				String.valueOf(regularTime));
		util.setEntireCallback(this);
		util.Put("devices/regulardefend/" + timing.getRegularDefendId(), map,
				ACTION.update.ordinal(), tokey);
	}

	/**
	 * 修改定时 单独修改为使能状态
	 */
	public void enableTiming(Timing timing) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", String.valueOf(timing.getType()));
		map.put("isActive", String.valueOf(timing.isActive()));
		// regularTime is sent as stored, without the zone conversion of updateTiming, and
		// regularRepeat is left out.
		map.put("regularTime", String.valueOf(timing.getRegularTime()));
		util.setEntireCallback(this);
		util.Put("devices/regulardefend/" + timing.getRegularDefendId(), map,
				ACTION.update.ordinal(), tokey);
	}

	/**
	 * 查询定时
	 *
	 * @param start
	 *            起始页码
	 * @param deviceId
	 *            设备ID
	 */
	public void queryTiming(int start, int deviceId, int userId) {
		HashMap<String, String> map = new HashMap<String, String>();
		// start is passed through as given, and a page holds at most 10 timers.
		map.put("start", String.valueOf(start));
		map.put("limit", "10");
		map.put("deviceId", String.valueOf(deviceId));
		util.setEntireCallback(this);
		util.Get("devices/regulardefend", map, ACTION.query.ordinal(), tokey);
	}

	@Override
	public void onSuccess(int statusCode, String result, int taskId) {
		Lg.i(TAG, " onSuccess result:" + result);
		if (mCallBack != null) {
			// Add, delete and update report just true; query hands over the Timing array parsed
			// from the body.
			if (taskId == ACTION.add.ordinal())
				mCallBack.onManageListener(statusCode, taskId, true);
			else if (taskId == ACTION.delete.ordinal())
				mCallBack.onManageListener(statusCode, taskId, true);
			else if (taskId == ACTION.update.ordinal())
				mCallBack.onManageListener(statusCode, taskId, true);
			else if (taskId == ACTION.query.ordinal()) {
				Timing[] timings = JsonHelper.parseArray(result, Timing.class);
				mCallBack.onManageListener(statusCode, taskId, timings);
			}
		}
	}

	@Override
	public void onError(int statusCode, String result, int taskId) {
		Lg.e(TAG, "onError \n code :" + statusCode + "  result:" + result);
		if (mCallBack != null) {
			// Errors also report true for every task id, so listeners must use the status code to
			// tell failure from success.
			if (taskId == ACTION.add.ordinal())
				mCallBack.onManageListener(statusCode, taskId, true);
			else if (taskId == ACTION.delete.ordinal())
				mCallBack.onManageListener(statusCode, taskId, true);
			else if (taskId == ACTION.update.ordinal())
				mCallBack.onManageListener(statusCode, taskId, true);
			else if (taskId == ACTION.query.ordinal())
				mCallBack.onManageListener(statusCode, taskId, true);
		}
	}

	/**
	 * 从服务器获取的定时时间计算本地时间
	 */
	public static int selectServer2Local(Timing timing) {
		// Raw offsets leave out daylight saving; GMT+08:00 is 28800000 ms.
		int China = TimeZone.getTimeZone("GMT+08:00").getRawOffset();
		int localZone = TimeZone.getDefault().getRawOffset();
		// Turns server seconds since midnight into local milliseconds; regularTime 3600 on a GMT+0
		// device gives 3600000 - 28800000 = -25200000, below 0, so the selection goes through
		// changeSelect(..., true). Exactly 86400000 is left unchanged, as the check is strict.
		int localTiming = timing.getRegularTime() * 1000 - (China - localZone);
		int regularTime = timing.getRegularRepeat();
		// 86400000 ms = one day
		if (localTiming > 86400000)
			regularTime = T1Manage.changeSelect(regularTime, false);
		else if (localTiming < 0)
			regularTime = T1Manage.changeSelect(regularTime, true);
		return regularTime;

	}
}
