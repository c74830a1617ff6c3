/*
 * Sends REST requests about the accessory parts of a device and hands each reply to one registered
 * listener. Each request method builds a map of string parameters, makes this object the HttpUtil
 * callback and sends the request with an event code and the stored token. HttpUtil then calls
 * onSuccess or onError with that event code. Those methods forward to the OnManageCallBack given
 * to setmCallBack, sometimes after parsing the body or reducing it to a flag. Call getInstance
 * first so the token is current, and set the listener before the reply arrives, or the reply is
 * only logged.
 */
package com.norrolor.control;

import android.content.Context;

import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.T1Fitting;

import java.util.HashMap;

import org.json.JSONException;

public class T1FittingManage implements HttpUtil.OnHttpCallback {
    /**
     * Event codes passed with each request and handed back by HttpUtil; onSuccess and onError use
     * them to pick the event the listener receives.
     */
    public static final int GET_FTTTING_LIST = 0;
    public static final int CONFIG_FITTING = 1;
    public static final int ADD_FITTING = 2;
    public static final int GET_FITTING_INFO = 3;
    public static final int GET_T1_FITTING_LIST = 4;
    public static final int OPERATING = 5;
    public static final int DELETE = 6;
    public static final int GET_EVENT = 7;
    public static final int RESET_ZIGBEE = 8;
    public static final int EDIT_SIREN = 9;
    public static final int EDIT_WINDOW = 10;
    public static final int EDIT_HEAT_HUMIDNESS = 11;


    /**
     * Values for the operating argument of doArmOperating; each one picks the single boolean field
     * the PUT carries.
     */
    public static final int OPERATING_STAY = 1;
    public static final int OPERATING_AWAY = 0;
    public static final int OPERATING_DISARM = 2;

    /**
     * Values for the action argument of editInfo; each one picks the single field the PUT carries.
     */
    public static final int EDIT_NAME = 0;
    public static final int EDIT_LOCATION = 1;


    private HttpUtil util;
    private HttpUtil.OnManageCallBack mCallBack;
    private String TAG = T1FittingManage.class.getSimpleName();
    private static T1FittingManage mUserManage;
    /**
     * The token sent with every request here. getInstance reads it again from MySampleDate on each
     * call, so an instance kept across a login uses the old token until getInstance runs again.
     */
    private String tokey;
    public static T1Fitting item;

    private T1FittingManage(Context context) {
        util = HttpUtil.getI();
    }

    public static T1FittingManage getInstance(Context context) {
        if (null == mUserManage) {
            mUserManage = new T1FittingManage(context);
        }
        mUserManage.tokey = MySampleDate.get().getStringValue("ToKen");
        return mUserManage;
    }

    public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        Lg.i(TAG, "onSuccess result:" + result);
        if (null != mCallBack) {
            switch (eventCode) {
                case GET_FTTTING_LIST:
                    mCallBack.onManageListener(successCode, GET_FTTTING_LIST, result);
                    break;
                case CONFIG_FITTING:
                    mCallBack.onManageListener(successCode, CONFIG_FITTING, result);
                    break;
                case ADD_FITTING:
                    mCallBack.onManageListener(successCode, ADD_FITTING, result);
                    break;
                case GET_FITTING_INFO:
                    T1Fitting t1Fitting=null;
                    try {
                         // If parsing throws, t1Fitting stays null and the listener receives null
                         // along with the success code.
                         t1Fitting = JsonHelper.parseObject(result,T1Fitting.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallBack.onManageListener(successCode, GET_FITTING_INFO, t1Fitting);
                    break;
                case GET_T1_FITTING_LIST:
                    mCallBack.onManageListener(successCode, GET_T1_FITTING_LIST, result);
                    break;
                case OPERATING:
                    mCallBack.onManageListener(successCode, OPERATING, result);
                    break;
                case DELETE:
                    // True when the raw body contains "result":1; the body is not parsed.
                    mCallBack.onManageListener(successCode, DELETE, result.contains("\"result\":1") ? true : false);
                    break;
                case GET_EVENT:
                    mCallBack.onManageListener(successCode, GET_EVENT, T1Manage.getEventListFromResult(result));
                    break;
                case EDIT_SIREN:
                    // Gives 0 when the raw body contains "result":0 and 1 otherwise, so
                    // {"result":0} gives 0 and {"result":2} gives 1. The same test serves
                    // EDIT_WINDOW and EDIT_HEAT_HUMIDNESS.
                    mCallBack.onManageListener(successCode, EDIT_SIREN, result.contains("\"result\":0") ? 0 : 1);
                    break;
                case EDIT_WINDOW:
                    mCallBack.onManageListener(successCode, EDIT_WINDOW, result.contains("\"result\":0") ? 0 : 1);
                    break;
                case EDIT_HEAT_HUMIDNESS:
                    mCallBack.onManageListener(successCode, EDIT_HEAT_HUMIDNESS, result.contains("\"result\":0") ? 0 : 1);
                    break;
                // RESET_ZIGBEE replies and any unlisted code land here and are reported as
                // GET_FTTTING_LIST with the raw body.
                default:
                    mCallBack.onManageListener(successCode, GET_FTTTING_LIST, result);
                    break;
            }

        }
    }


    @Override
    public void onError(int errorCode, String result, int eventCode) {
        Lg.e(TAG, "onError \n code :" + errorCode + "  result:" + result);
        if (null != mCallBack) {
            // Switches on the error code rather than the event; only 1006 and 1007 check which
            // request failed.
            switch (errorCode) {
                // For 1006 or 1007 the listener hears only when the failed request was
                // getFittingInfo, and then receives false; for any other request the error is only
                // logged.
                case 1006:
                case 1007:
                    if (null != mCallBack && eventCode == GET_FITTING_INFO) {
                        mCallBack.onManageListener(errorCode, GET_FITTING_INFO, false);
                    }
                    break;
                case 4002:
                    if (null != mCallBack) {
                        mCallBack.onManageListener(errorCode, GET_FTTTING_LIST, result);
                    }
                    break;
                case 2007:
                    if (null != mCallBack) {
                        mCallBack.onManageListener(errorCode, OPERATING, result);
                    }
                    break;
                default:
                    // Every other error is reported as GET_FTTTING_LIST with -1, whatever request
                    // failed.
                    mCallBack.onManageListener(errorCode, GET_FTTTING_LIST, -1);
                    break;
            }
        }
    }

    public void addFitting(String mScanResult, String T1ID) {
        // Each request first makes this manager the HttpUtil callback, so the reply comes back to
        // onSuccess or onError here.
        util.setEntireCallback(this);
        HashMap<String, String> values = new HashMap<>();
        values.put("barcode", mScanResult);
        values.put("macAddress", T1ID);
        util.Post("devices", values, ADD_FITTING, tokey);
    }

    public void doArmOperating(String id, int operating, boolean isDo) {
        HashMap<String, String> param = new HashMap<>();
        // An operating value other than the three OPERATING_ constants leaves the map empty, and
        // the PUT is still sent.
        switch (operating) {
            case OPERATING_STAY:
                // isDo is sent as the text "true" or "false".
                param.put("masterHomeDefend", String.valueOf(isDo));
                break;
            case OPERATING_AWAY:
                param.put("masterAwayDefend", String.valueOf(isDo));
                break;
            case OPERATING_DISARM:
                param.put("masterUnDefend", String.valueOf(isDo));
                break;
        }
        util.setEntireCallback(this);
        util.Put("parts/" + id, param, OPERATING, tokey);
    }

    public void editInfo(String id, int action, String value) {
        HashMap<String, String> param = new HashMap<>();
        switch (action) {
            case EDIT_NAME:
                param.put("name", value);
                break;
            case EDIT_LOCATION:
                param.put("location", value);
                break;
        }
        util.setEntireCallback(this);
        // The reply is reported under OPERATING, the same event that doArmOperating uses.
        util.Put("parts/" + id, param, OPERATING, tokey);
    }
    public void delete(String id){
        util.setEntireCallback(this);
        util.Del("parts/"+id,null,DELETE,tokey);
    }
    public void getEvent(String deviceId,String t1ID,int curr){
        util.setEntireCallback(this);
        HashMap<String,String> param=new HashMap<>();
        // Pages hold 20 entries and are counted from 1, so curr 1 gives start 0 and curr 3 gives
        // (3-1)*20 = 40.
        param.put("start",String.valueOf((curr-1)*20));
        param.put("limit","20");
        param.put("deviceId",deviceId);
        param.put("devicePartId",t1ID);
        param.put("triggerType","4");
        util.Get("events",param,GET_EVENT,tokey);
    }

    public void getFittingInfo(String id) {
        util.setEntireCallback(this);
        util.Get("parts/" + id, null, GET_FITTING_INFO, tokey);
    }

    public void resetZigbee(String devicePartId) {
        HashMap<String, String> param = new HashMap<>();
        util.setEntireCallback(this);
        // Sends an empty body; a successful reply reaches the listener through the default branch
        // of onSuccess.
        util.Put("parts/" + devicePartId + "/intonet", param, RESET_ZIGBEE, tokey);
    }

    public void editSiren(T1Fitting info) {
        HashMap<String, String> param = new HashMap<>();
        param.put("sirenVolume", String.valueOf(info.getSirenVolume()));
        param.put("sirenDuration", String.valueOf(info.getSirenDuration()));
        param.put("lightSwitch", String.valueOf(info.isLightSwitch()));
        param.put("sirenSwitch", String.valueOf(info.isSirenSwitch()));
        util.setEntireCallback(this);
        util.Put("parts/" + info.getDevicePartId(), param, EDIT_SIREN, tokey);
    }

    public void editWindow(T1Fitting info) {
        HashMap<String, String> param = new HashMap<>();
        param.put("warningDirection", String.valueOf(info.getWarningDirection()));
        util.setEntireCallback(this);
        util.Put("parts/" + info.getDevicePartId(), param, EDIT_WINDOW, tokey);
    }

    public void editHeatHumidness(T1Fitting info) {
        HashMap<String, String> param = new HashMap<>();
        param.put("minTemperature", String.valueOf(info.getMinTemperature()));
        param.put("maxTemperature", String.valueOf(info.getMaxTemperature()));
        param.put("minHumidness", String.valueOf(info.getMinHumidness()));
        param.put("maxHumidness", String.valueOf(info.getMaxHumidness()));
        util.setEntireCallback(this);
        util.Put("parts/" + info.getDevicePartId(), param, EDIT_HEAT_HUMIDNESS, tokey);
    }
}
