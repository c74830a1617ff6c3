/*
 * Sends REST requests for accessory parts (add, edit, arm operations, delete, siren settings,
 * zigbee reset, details and event history) through the shared HttpUtil instance and relays the
 * answers to one listener. Each request method registers this object with setEntireCallback,
 * builds a string map and tags the call with a task id constant. onSuccess and onError get that id
 * back and forward the status code and a payload to mCallBack, or drop the result when no callback
 * is set. The token is copied from MySampleDate on each getInstance call and read when a request
 * is built, so a token change reaches requests only after the next getInstance.
 */
package com.dradavex.control;

import android.content.Context;

import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.T1Fitting;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 配件 控制 <br/>
 * 获取配件，编辑配件，删除配件，配件操作 <br/>
 */
public class T1FittingManage implements HttpUtil.OnHttpCallback {
    /**
     * Task ids passed to HttpUtil and handed back in the callbacks; the OPERATING_ and EDIT_
     * constants below reuse the same numbers but are request options, not task ids.
     */
    public static final int GET_FTTTING_LIST = 0;
    public static final int CONFIG_FITTING = 1;
    public static final int ADD_FITTING = 2;
    /**
     * 获取配件详情
     */
    public static final int GET_FITTING_INFO = 3;
    public static final int GET_T1_FITTING_LIST = 4;
    public static final int OPERATING = 5;
    public static final int DELETE = 6;
    public static final int GET_EVENT = 7;
    /**
     * 配件重置zigbee信号
     */
    public static final int RESET_ZIGBEE = 8;
    /**
     * 编辑Siren
     */
    public static final int EDIT_SIREN = 9;
    /**
     * <!--操作 0布防，1留守，2撤防-->
     */
    public static final int OPERATING_AWAY = 0;
    public static final int OPERATING_STAY = 1;
    public static final int OPERATING_DISARM = 2;
    public static T1Fitting item;
    private static T1FittingManage mUserManage;
    private String TAG = T1FittingManage.class.getSimpleName();
    private HttpUtil util;
    /**
     * Access token sent with every request; refreshed by getInstance.
     */
    private String tokey;
    /**
     * Single listener for all results; a later setmCallBack replaces the earlier one.
     */
    private HttpUtil.OnManageCallBack mCallBack;

    private T1FittingManage(Context context) {
        util = HttpUtil.getI();
    }

    /**
     * The instance is created once, but tokey is overwritten on every call with the stored "ToKen"
     * value.
     */
    public static T1FittingManage getInstance(Context context) {
        if (mUserManage == null)
            mUserManage = new T1FittingManage(context);
        mUserManage.tokey = MySampleDate.get().getStringValue(
                "ToKen");
        return mUserManage;
    }

    public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * 添加配件
     *
     * @param scanResult 配件ID
     * @param macAddress 网关设备Mac
     */
    public void addFitting(String scanResult, String macAddress) {
        util.setEntireCallback(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("barcode", scanResult);
        map.put("macAddress", macAddress);

        // The scanned barcode and the gateway MAC are posted to devices; the listener gets the raw
        // body under ADD_FITTING.
        util.Post("devices", map, ADD_FITTING, tokey);
    }

    /**
     * 操作配件功能
     *
     * @param partID      配件ID
     * @param operatingId 操作 ID<br/>
     *                    {@link #OPERATING_AWAY}<br/>
     *                    {@link #OPERATING_STAY}<br/>
     *                    {@link #OPERATING_DISARM}<br/>,
     * @param state       操作状态 true false
     */
    public void doArmOperating(String partID, int operatingId, boolean state) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Exactly one flag is sent, as "true" or "false"; an unknown operatingId sends an empty
        // map to the same endpoint.
        switch (operatingId) {
            case OPERATING_AWAY:
                map.put("masterAwayDefend", String.valueOf(state));
                break;
            case OPERATING_STAY:
                map.put("masterHomeDefend", String.valueOf(state));
                break;
            case OPERATING_DISARM:
                map.put("masterUnDefend", String.valueOf(state));
                break;

            default:
                break;
        }
        util.setEntireCallback(this);
        // This PUT is tagged OPERATING, and editInfo uses the same tag, so the listener cannot
        // tell the two apart by task id.
        util.Put("parts/" + partID, map, OPERATING, tokey);
    }

    /**
     * <!--编辑操作-->
     */
    public static final int EDIT_NAME = 0;
    public static final int EDIT_LOCATION = 1;

    /**
     * 编辑配件
     *
     * @param partID      配件ID
     * @param editId      操作 ID<br/>
     *                    {@link #EDIT_NAME}<br/>
     *                    {@link #EDIT_LOCATION}<br/>,
     * @param editContent 编辑内容
     */
    public void editInfo(String partID, int editId, String editContent) {
        HashMap<String, String> map = new HashMap<String, String>();
        // An editId other than EDIT_NAME or EDIT_LOCATION leaves the map empty.
        switch (editId) {
            // 配件名称
            case EDIT_NAME:
                map.put("name", editContent);
                break;
            // 配件地点
            case EDIT_LOCATION:
                map.put("location", editContent);
                break;
            default:
                break;
        }
        util.setEntireCallback(this);
        util.Put("parts/" + partID, map, OPERATING, tokey);
    }

    /**
     * @param id 操作内容 partID
     */
    public void delete(String id) {
        util.setEntireCallback(this);
        util.Del("parts/" + id, null, DELETE, tokey);
    }

    /**
     * 获取 事件
     */
    public void getEvent(String programmingId, int page) {
        util.setEntireCallback(this);
        HashMap<String, String> map = new HashMap<String, String>();
        // Pages are 1-based with 20 events each: page 1 asks for start 0, page 3 for start 40.
        map.put("start", String.valueOf((page - 1) * 20));
        map.put("limit", "20");
        map.put("devicePartId", programmingId);
        map.put("triggerType", "4");
        util.Get("events", map, GET_EVENT, tokey);
    }

    /**
     * 获取T1 配件信息
     *
     * @param partID 配件ID
     */
    public void getFittingInfo(String partID) {
        util.setEntireCallback(this);
        // onSuccess parses the body into a T1Fitting, so the listener gets an object, or null if
        // parsing failed.
        util.Get("parts/" + partID, null, GET_FITTING_INFO, tokey);
    }

    /**
     * 重置配件 zigbee
     */
    public void resetZigbee(String hubid) {
        HashMap<String, String> map = new HashMap<String, String>();
        util.setEntireCallback(this);
        // An empty body is sent, with hubid in the path before intonet; RESET_ZIGBEE has no case
        // in onSuccess and reaches the listener through the default branch.
        util.Put("parts/" + hubid + "/intonet", map, RESET_ZIGBEE, tokey);

    }

    /**
     * 编辑Siren
     */
    public void editSiren(T1Fitting item) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Volume and duration go as numbers in text, the two switches as "true" or "false"; the
        // part id in the path comes from the item itself.
        map.put("sirenVolume", String.valueOf(item.getSirenVolume()));
        map.put("sirenDuration", String.valueOf(item.getSirenDuration()));
        map.put("lightSwitch", String.valueOf(item.isLightSwitch()));
        map.put("sirenSwitch", String.valueOf(item.isSirenSwitch()));
        util.setEntireCallback(this);
        util.Put("parts/" + item.getDevicePartId(), map, EDIT_SIREN, tokey);
    }

    @Override
    public void onSuccess(int statusCode, String result, int taskId) {
        Lg.i(TAG, "onSuccess result:" + result);
        // Every branch passes on the HTTP status code; only GET_FITTING_INFO, DELETE, GET_EVENT
        // and EDIT_SIREN convert the body, the others forward the raw string.
        if (mCallBack != null)
            switch (taskId) {
                case GET_FTTTING_LIST:
                    mCallBack.onManageListener(statusCode, GET_FTTTING_LIST,
                            result);
                    break;
                case CONFIG_FITTING:
                    mCallBack.onManageListener(statusCode, CONFIG_FITTING,
                            result);
                    break;
                case ADD_FITTING:
                    mCallBack.onManageListener(statusCode, ADD_FITTING, result);
                    break;
                case GET_FITTING_INFO:
                    T1Fitting f = null;
                    try {
                        f = JsonHelper.parseObject(result, T1Fitting.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallBack.onManageListener(statusCode, GET_FITTING_INFO, f);
                    break;
                case GET_T1_FITTING_LIST:
                    mCallBack.onManageListener(statusCode, GET_T1_FITTING_LIST,
                            result);
                    break;
                case OPERATING:
                    mCallBack.onManageListener(statusCode, OPERATING, result);
                    break;
                case DELETE:
                    // Deletion counts as successful when the body contains "result":1.
                    mCallBack.onManageListener(statusCode, DELETE,
                            result.contains("\"result\":1"));
                    break;
                case GET_EVENT:
                    // The event list is built by T1Manage.getEventListFromResult from the raw
                    // body.
                    mCallBack.onManageListener(statusCode, GET_EVENT,
                            T1Manage.getEventListFromResult(result));
                    break;
                case EDIT_SIREN:
                    // Reports 0 only when the body contains "result":0, and 1 for any other body,
                    // an empty one included.
                    mCallBack.onManageListener(statusCode, EDIT_SIREN,
                            !result.contains("\"result\":0") ? 1 : 0);
                    break;
                // Unlisted ids, RESET_ZIGBEE among them, are reported under GET_FTTTING_LIST.
                default:
                    mCallBack.onManageListener(statusCode, GET_FTTTING_LIST,
                            result);
                    break;
            }

    }

    @Override
    public void onError(int statusCode, String result, int taskId) {
        Lg.e(TAG, "onError \n code :" + statusCode + "  result:" + result);
        if (mCallBack != null)
            switch (statusCode) {
                case 1006:
                case 1007:
                    // 1006 and 1007 are forwarded only for GET_FITTING_INFO; for any other task
                    // these codes produce no callback.
                    if (mCallBack != null && taskId == GET_FITTING_INFO)
                        mCallBack.onManageListener(statusCode, GET_FITTING_INFO,
                                false);
                    break;
                case 2007:
                    // 2007 is always reported under OPERATING, whichever task failed.
                    if (mCallBack != null)
                        mCallBack.onManageListener(statusCode, OPERATING,
                                result);
                    break;
                case 4002:
                    if (mCallBack != null)
                        mCallBack.onManageListener(statusCode,
                                GET_FTTTING_LIST, result);
                    break;

                default:
                    // Any other code is reported as GET_FTTTING_LIST with -1 as payload.
                    mCallBack.onManageListener(statusCode, GET_FTTTING_LIST, -1);
                    break;
            }

    }

}
