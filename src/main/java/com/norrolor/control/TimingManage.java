package com.norrolor.control;

import android.content.Context;

import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.Timing;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * Singleton for scheduled arming entries. Its event codes are ACTION ordinals.
 */
public class TimingManage implements HttpUtil.OnHttpCallback {
    private static TimingManage manage;
    private HttpUtil util;
    private HttpUtil.OnManageCallBack mCallBack;
    private String TAG=TimingManage.class.getSimpleName();
    private String tokey;

    private TimingManage(Context context) {
        util = HttpUtil.getI();
    }

    /**
     * The context is not kept. The token is reread on every call, so requests use whatever was
     * stored at the latest getInstance.
     */
    public static TimingManage getInstance(Context context) {
        if (null == manage) {
            manage = new TimingManage(context);
        }
        manage.tokey = MySampleDate.get().getStringValue("ToKen");
        return manage;
    }

    public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void addTiming(int deviceId, Timing timing) {
        HashMap<String, String> param = new HashMap<>();
        param.put("deviceId", String.valueOf(deviceId));
        param.put("type", String.valueOf(timing.getType()));
        param.put("isActive", String.valueOf(timing.isActive()));
        // The phone's seconds of the day become the server's (GMT+8), 08:30 there giving 8*3600 +
        // 30*60 = 30600, with the weekdays it falls on there.
        int[] server = local2Server(timing);
        param.put("regularTime", String.valueOf(server[0]));
        param.put("regularRepeat", String.valueOf(server[1]));
        util.setEntireCallback(this);
        // The ACTION ordinal is the event code, so reordering ACTION changes the codes; onSuccess
        // and onError compare against the same ordinals.
        util.Post("devices/regulardefend", param, ACTION.add.ordinal(), tokey);
    }

    public void deleteTiming(Timing timing) {
        util.setEntireCallback(this);
        String URL = "devices/regulardefend/" + timing.getRegularDefendId();
        util.Del(URL, null, ACTION.delete.ordinal(), tokey);
    }

    public void updateTiming(Timing timing) {
        HashMap<String, String> param = new HashMap<>();
        param.put("type", String.valueOf(timing.getType()));
        param.put("isActive", String.valueOf(timing.isActive()));
        int[] server = local2Server(timing);
        param.put("regularTime", String.valueOf(server[0]));
        param.put("regularRepeat", String.valueOf(server[1]));
        util.setEntireCallback(this);
        String URL = "devices/regulardefend/" + timing.getRegularDefendId();
        util.Put(URL, param, ACTION.update.ordinal(), tokey);
    }

    /**
     * Unlike updateTiming, this sends regularTime unconverted and does not send regularRepeat.
     */
    public void enableTiming(Timing timing) {
        HashMap<String, String> param = new HashMap<>();
        param.put("type", String.valueOf(timing.getType()));
        param.put("isActive", String.valueOf(timing.isActive()));
        param.put("regularTime", String.valueOf(timing.getRegularTime()));
        util.setEntireCallback(this);
        String URL = "devices/regulardefend/" + timing.getRegularDefendId();
        util.Put(URL, param, ACTION.update.ordinal(), tokey);
    }

    public void queryTiming(int start, int deviceId, int regularDefendId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("start", String.valueOf(start));
        // Pages hold 10 entries, beginning at start.
        param.put("limit", "10");
        param.put("deviceId", String.valueOf(deviceId));
        util.setEntireCallback(this);
        util.Get("devices/regulardefend", param, ACTION.query.ordinal(), tokey);
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        Lg.i(TAG, " onSuccess result:" + result);
        if (null != mCallBack) {
            if (eventCode == ACTION.add.ordinal()) {
                mCallBack.onManageListener(successCode, eventCode, true);
            } else if (eventCode == ACTION.delete.ordinal()) {
                mCallBack.onManageListener(successCode, eventCode, true);
            } else if (eventCode == ACTION.update.ordinal()) {
                mCallBack.onManageListener(successCode, eventCode, true);
            } else if (eventCode == ACTION.query.ordinal()) {
                // A successful query hands the listener a Timing array parsed from the body.
                Timing[] timings = JsonHelper.parseArray(result, Timing.class);
                mCallBack.onManageListener(successCode, eventCode, timings);
            }
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        Lg.e(TAG, "onError \n code :" + errorCode + "  result:" + result);
        if (null != mCallBack) {
            // Failures pass true as payload, just as successes do, so only errorCode tells them
            // apart.
            if (eventCode == ACTION.add.ordinal()) {
                mCallBack.onManageListener(errorCode, eventCode, true);
            } else if (eventCode == ACTION.delete.ordinal()) {
                mCallBack.onManageListener(errorCode, eventCode, true);
            } else if (eventCode == ACTION.update.ordinal()) {
                mCallBack.onManageListener(errorCode, eventCode, true);
            } else if (eventCode == ACTION.query.ordinal()) {
                mCallBack.onManageListener(errorCode, eventCode, true);
            }
        }
    }

    /**
     * Declaration order fixes the codes: add 0, delete 1, update 2, query 3.
     */
    public enum ACTION {
        add, delete, update, query
    }

    public static int selectServer2Local(Timing info) {
        // The phone's time of day is the server's less chinaAhead. With the device on UTC, a
        // regularTime of 3600 gives 3600 - 28800 = -25200, below zero: the day before, so
        // changeSelect(select, true) runs.
        return shiftDays(info.getRegularRepeat(), info.getRegularTime() - chinaAhead());
    }

    /**
     * The server's form of a timer whose regularTime is the phone's seconds of the day: the GMT+8
     * seconds of the day and weekdays of that time as the phone's zone has it today.
     */
    public static int[] local2Server(Timing timing) {
        int time = timing.getRegularTime() + chinaAhead();
        return new int[]{(time + 60 * 60 * 24) % (60 * 60 * 24), shiftDays(timing.getRegularRepeat(), time)};
    }

    /**
     * The weekdays of a time of day moved to another zone: one day (86,400 s) or more is the next
     * day there, below zero the day before.
     */
    private static int shiftDays(int select, int time) {
        if (time >= 60 * 60 * 24) {
            return T1Manage.changeSelect(select, false);
        } else if (time < 0) {
            return T1Manage.changeSelect(select, true);
        }
        return select;
    }

    /** How far GMT+08:00 is ahead of the phone's zone today (daylight time included), in seconds. */
    private static int chinaAhead() {
        return (TimeZone.getTimeZone("GMT+08:00").getRawOffset() - TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 1000;
    }
}
