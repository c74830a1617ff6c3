package com.norrolor.control;

import android.content.Context;

import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.Timing;

import java.util.Calendar;
import java.util.Date;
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
        // regularTime is in seconds. After conversion by getChinaStandarTime it is sent as seconds
        // since that day's midnight, with seconds dropped; for example, 08:30 gives 8*3600 + 30*60
        // = 30600.
        Calendar cri1 = T1Manage.getChinaStandarTime(new Date(timing.getRegularTime() * 1000));
        param.put("regularTime", String.valueOf(cri1.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cri1.get(Calendar.MINUTE) * 60));
        Calendar cri2 = Calendar.getInstance();
        cri2.setTime(new Date(timing.getRegularTime() * 1000));
        int select = timing.getRegularRepeat();
        // cri2 holds the same instant in the device zone. When the converted time falls on another
        // day, the repeat selection goes through changeSelect. On the same day it is sent
        // unchanged.
        if (cri1.get(Calendar.DAY_OF_YEAR) > cri2.get(Calendar.DAY_OF_YEAR)) {
            select = T1Manage.changeSelect(select, false);
        } else if (cri1.get(Calendar.DAY_OF_YEAR) < cri2.get(Calendar.DAY_OF_YEAR)) {
            select = T1Manage.changeSelect(select, true);
        }
        param.put("regularRepeat", String.valueOf(select));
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
        Calendar cri1 = T1Manage.getChinaStandarTime(new Date(timing.getRegularTime() * 1000));
        param.put("regularTime", String.valueOf(cri1.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cri1.get(Calendar.MINUTE) * 60));
        Calendar cri2 = Calendar.getInstance();
        cri2.setTime(new Date(timing.getRegularTime() * 1000));
        int select = timing.getRegularRepeat();
        if (cri1.get(Calendar.DAY_OF_YEAR) > cri2.get(Calendar.DAY_OF_YEAR)) {
            select = T1Manage.changeSelect(select, false);
        } else if (cri1.get(Calendar.DAY_OF_YEAR) < cri2.get(Calendar.DAY_OF_YEAR)) {
            select = T1Manage.changeSelect(select, true);
        }
        param.put("regularRepeat", String.valueOf(select));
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
        // sub is the GMT+08:00 raw offset minus the device's, in ms. With the device on UTC, sub
        // is 28,800,000. A regularTime of 3600 then gives mss = 3,600,000 - 28,800,000 =
        // -25,200,000, which is below zero, so changeSelect(select, true) runs. Raw offsets ignore
        // daylight saving.
        int sub=TimeZone.getTimeZone("GMT+08:00").getRawOffset()-TimeZone.getDefault().getRawOffset();
        int mss=info.getRegularTime() * 1000-sub;
        int select = info.getRegularRepeat();
        // Above one day (86,400,000 ms) the selection shifts the other way. Exactly one day leaves
        // it unchanged.
        if (mss > 60 * 60 * 24* 1000) {
            select = T1Manage.changeSelect(select, false);
        } else if (mss<0) {
            select = T1Manage.changeSelect(select, true);
        }
        return select;
    }
}
