/*
 * Sends device and event requests for F1 devices to the app server and turns the replies into
 * callbacks. Each request method builds its parameters, registers this object on the shared
 * HttpUtil and tags the request with an Action ordinal. onSuccess maps that ordinal back to an
 * Action, which decides how the reply is parsed before OnManageCallBack is called. The app token
 * is read once in the constructor. clearListener silences later replies but does not cancel
 * requests already sent.
 */
package com.dradavex.control;

import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.F1;
import com.ralsanix.T1Event;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * T1 管理者
 */
public class F1Manage implements HttpUtil.OnHttpCallback {
    /**
     * Holds the device parsed from the most recent GetDeviceInfo reply. It is static, so every
     * F1Manage instance shares it.
     */
    public static F1 f1;
    private HttpUtil util;
    private String tokey;
    private HttpUtil.OnManageCallBack callBack;
    private String TAG = F1Manage.class.getName();

    public F1Manage(HttpUtil.OnManageCallBack callBack) {
        this.callBack = callBack;
        util = HttpUtil.getI();
        util.setEntireCallback(this);
        // Read only here, so a token stored after construction is not used by this instance.
        tokey = MySampleDate.get().getStringValue("ToKen");
    }

    /**
     * With the listener null, onSuccess and onError drop replies, although HttpUtil still delivers
     * them to this object.
     */
    public void clearListener() {
        callBack = null;
    }

    /**
     * 执行操作
     *
     * @param id
     * @param operatingAlarm
     */
    public void doArmOperating(int id, F1Manage.Action operatingAlarm) {
        HashMap<String, String> param = new HashMap<>();
        // OperatingAlarm sends defendState 1 and OperatingDisarm sends 3; any other Action sends
        // an empty parameter map.
        switch (operatingAlarm) {
            case OperatingAlarm:
                param.put("defendState", "1");
                break;
            case OperatingDisarm:
                param.put("defendState", "3");
                break;
        }
        // Registering again before every request matters because EzvizManage also registers itself
        // on the same HttpUtil instance.
        util.setEntireCallback(this);
        // Tagged with Operating rather than the specific action, so onSuccess reports alarm and
        // disarm the same way.
        util.Put("devices/" + id, param, Action.Operating.ordinal(), tokey);
    }

    public void getDeviceInfo(String deviceId) {
        util.setEntireCallback(this);
        util.Get("devices/" + deviceId, null, Action.GetDeviceInfo.ordinal(), tokey);
    }

    public void getEventHistory(F1 t1, int index) {
        // A null device sends nothing, and no callback follows.
        if (t1 != null) {
            HashMap<String, String> values = new HashMap<>();
            // index is a 1-based page of 20 events, e.g. index 3 gives start 40; index 0 would
            // give start -20.
            int start = (index - 1) * 20;
            values.put("start", String.valueOf(start));
            values.put("limit", "20");
            values.put("triggerType", "4");
            values.put("deviceId", t1.getDeviceId() + "");
            util.setEntireCallback(this);
            util.Get("events", values, Action.GetEvent.ordinal(), tokey);
        }
    }

    public void editName(F1 t1) {
        HashMap<String, String> param = new HashMap<>();
        // Each edit method sends a single field of t1 as a PUT to that device's path, so t1 must
        // already hold the new value.
        param.put("name", String.valueOf(t1.getName()));
        util.setEntireCallback(this);
        util.Put("devices/" + t1.getDeviceId(), param, Action.EditName.ordinal(), tokey);
    }

    public void editSirenVolume(F1 t1) {
        HashMap<String, String> param = new HashMap<>();
        param.put("sirenVolume", String.valueOf(t1.getSirenVolume()));
        util.setEntireCallback(this);
        util.Put("devices/" + t1.getDeviceId(), param, Action.EditSirenVolume.ordinal(), tokey);
    }

    public void editSirenDuration(F1 t1) {
        HashMap<String, String> param = new HashMap<>();
        param.put("sirenDuration", String.valueOf(t1.getSirenDuration()));
        util.setEntireCallback(this);
        util.Put("devices/" + t1.getDeviceId(), param, Action.EditSirenDuration.ordinal(), tokey);
    }

    public void editSensibility(F1 t1) {
        HashMap<String, String> param = new HashMap<>();
        param.put("sensibility", String.valueOf(t1.getSensibility()));
        util.setEntireCallback(this);
        util.Put("devices/" + t1.getDeviceId(), param, Action.EditSensibility.ordinal(), tokey);
    }

    public void deleteT1(F1 t1) {
        util.setEntireCallback(this);
        // The delete reply is judged by a text match in onSuccess rather than parsed.
        util.Del("devices/" + t1.getDeviceId(), null, Action.Delete.ordinal(), tokey);
    }

    @Override
    public void onSuccess(int returnEvent, String result, int code) {
        Lg.i(TAG, " onSuccess result:" + result);
        // With no listener, the reply is only logged.
        if (callBack != null) {
            // code is the Action ordinal the request was tagged with.
            Action action = Action.getInstance(code);

            switch (action) {
                case Operating:
                    callBack.onManageListener(returnEvent, code, null);
                    break;

                case GetDeviceInfo:
                    try {
                        // A parse failure is reported with -4 in place of HttpUtil's returnEvent
                        // and with a null payload, so the listener can tell it apart from a normal
                        // reply.
                        f1 = JsonHelper.parseObject(result, F1.class);
                        callBack.onManageListener(returnEvent, code, f1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onManageListener(-4, code, null);
                    }
                    break;

                case GetEvent:
                    try {
                        // Arrays.asList wraps the parsed array in a fixed-size list.
                        List<T1Event> temp = Arrays.asList(JsonHelper.parseArray(result, T1Event.class));
                        callBack.onManageListener(returnEvent, code, temp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onManageListener(-4, code, null);
                    }
                    break;

                case EditName:
                    callBack.onManageListener(returnEvent, code, null);
                    break;

                case EditSirenDuration:
                    callBack.onManageListener(returnEvent, code, null);
                    break;

                case EditSirenVolume:
                    callBack.onManageListener(returnEvent, code, null);
                    break;

                case EditSensibility:
                    callBack.onManageListener(returnEvent, code, null);
                    break;

                case Delete:
                    // Success means the reply text contains ":1" anywhere; the resulting flag is
                    // passed as the payload.
                    boolean isDeleteSuccess = result.contains(":1");
                    callBack.onManageListener(returnEvent, code, isDeleteSuccess);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onError(int statusErrorCode, String massage, int code) {
        // Logs the UTF-8 converted text but forwards the raw message.
        Lg.i(TAG, " onError result:" + ComBase.transferUTF8(massage));
        if (callBack != null) {
            // Errors always carry -1 in place of the request's Action ordinal.
            callBack.onManageListener(statusErrorCode, -1, massage);
        }

    }

    /**
     * The ordinals double as HttpUtil event codes, so reordering or inserting constants changes
     * the codes that callers and onSuccess compare against.
     */
    public enum Action {

        GetDeviceInfo,
        GetEvent,
        Operating,
        OperatingAlarm,
        OperatingDisarm,
        EditName,
        EditSirenDuration,
        EditSirenVolume,
        EditSensibility,
        Delete;

        /**
         * Searches values() in order for the matching ordinal; an unknown value yields null.
         */
        public static Action getInstance(int val) {
            Action[] as = values();
            for (Action a : as) {
                if (a.ordinal() == val) {
                    return a;
                }
            }
            return null;
        }
    }

}
