/*
 * Turns push-message JSON into display strings, device data and flags for alarm notifications.
 * Each reader parses the outer message, takes its "custom_content" string, flattens it with
 * JsonHelper.transHashMap and reads the keys it needs; a failed parse is only printed and leaves
 * null or a default. getMessage and getAlert build a T1Event from those keys and map its type to a
 * localized text plus a trailing code. getAlert also updates the static ALARM_TIME and
 * ALARM_DEVICE_ID and reads the DENY_PUSH flags of T1Activity and F1Activity. The title checks
 * read the "title" key of the outer message itself, not of custom_content.
 */
package com.dradavex.control;

import android.content.Context;
import android.text.TextUtils;

import com.dradavex.R;
import com.dradavex.activity.T1Activity;
import com.dradavex.helper.JsonHelper;
import com.dradavex.sub_activity.f1.F1Activity;
import com.ralsanix.Device;
import com.ralsanix.T1Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInfoManage {
    /**
     * Lazily created single instance; its only per-instance state is the date formatter below.
     */
    private static PushInfoManage manage;
    /**
     * 报警设备ID
     */
    public static int ALARM_DEVICE_ID = 0;
    /**
     * 报警最后时间
     */
    public static long ALARM_TIME = 0;
    /**
     * 设备报警时间列表
     */
    public static HashMap<Integer, Integer> DEVICE_ALARM_TIME = new HashMap<Integer, Integer>();
    /**
     * Used by getDateTitle; built with the default locale and time zone, so the output follows the
     * device's settings.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private PushInfoManage() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PushInfoManage getInstance() {
        if (manage == null)
            manage = new PushInfoManage();
        return manage;
    }

    /**
     * 判断是否为报警事件
     *
     * @param message 事件正文
     */
    public boolean isAlarmEvent(String message) {
        // Reads "title" from the whole message rather than from custom_content; true only for the
        // exact, case-sensitive title NewAlarm.
        String title = JsonHelper.transHashMap(message).get("title");
        return title.equals("NewAlarm");
    }

    /**
     * 判断是否为其他地点登录事件
     *
     * @param message 事件正文
     */
    public boolean isCancleEvent(String message) {
        // Same lookup as isAlarmEvent, matching the title UserElsewhereLogin.
        String title = JsonHelper.transHashMap(message).get("title");
        return title.equals("UserElsewhereLogin");
    }

    /**
     * 判断是否为指定标题的事件
     *
     * @param message 事件正文
     */
    public boolean isEvent(String message, String eventTitle) {
        // General form of the two checks above; eventTitle is compared with equals, so case
        // matters.
        String title = JsonHelper.transHashMap(message).get("title");
        return title.equals(eventTitle);
    }

    /**
     * 获取title 消息内容
     */
    public String getMessage(Context context, String message) {
        // msg stays null if the message is not JSON or has no custom_content string.
        String msg = null;
        try {
            JSONObject jb = new JSONObject(message);
            msg = jb.getString("custom_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map;
        // custom_content holds a JSON string of its own, so it is flattened into a key-to-string
        // map before fields are copied.
        map = JsonHelper.transHashMap(msg);
        T1Event event = new T1Event();
        // type must be present and numeric, since Integer.parseInt throws NumberFormatException
        // otherwise; each later key is copied only when present.
        event.setType(Integer.parseInt(map.get("type")));
        if (map.get("partType") != null)
            event.setPartType(Integer.parseInt(map.get("partType")));
        if (map.get("alarmTime") != null)
            event.setAlarmTime(Long.parseLong(map.get("alarmTime")));
        // alarmType is parsed as a byte, so values outside -128..127 throw NumberFormatException.
        if (map.get("alarmType") != null)
            event.setAlarmType(Byte.parseByte(map.get("alarmType")));
        if (map.get("alarmRecordId") != null)
            event.setEventRecordId(Integer.parseInt(map.get("alarmRecordId")));
        if (map.get("devicePartId") != null)
            event.setDevicePartId(Integer.parseInt(map.get("devicePartId")));
        if (map.get("userId") != null)
            event.setUserId(Integer.parseInt(map.get("userId")));
        if (map.get("companyCode") != null)
            event.setCompanyCode(Integer.parseInt(map.get("companyCode")));
        if (map.get("macAddress") != null)
            event.setMacAddress(map.get("macAddress"));
        if (map.get("deviceId") != null)
            event.setDeviceId(Integer.parseInt(map.get("deviceId")));
        if (map.get("partBarcode") != null)
            event.setPartBarcode(map.get("partBarcode"));
        if (map.get("addOn") != null)
            event.setAddOn(Long.parseLong(map.get("addOn")));
        if (map.get("deviceName") != null)
            event.setDeviceName(map.get("deviceName"));
        if (map.get("partName") != null)
            event.setPartName(map.get("partName"));
        if (map.get("partLocation") != null)
            event.setPartLocation(map.get("partLocation"));
        if (map.get("deviceType") != null)
            event.setDeviceType(Integer.parseInt(map.get("deviceType")));
        // getAlarmString gives the base text; the switch below keeps it or replaces it for arm,
        // stay and disarm confirmations, then appends ';' and a flag digit.
        msg = event.getAlarmString(context);
        // An empty or null text is returned as it is, with no ';' flag.
        if (!TextUtils.isEmpty(msg))
            switch (event.getType()) {
                // Both codes of each pair give the same result; for example type 43001 from an F1
                // device returns the F1 arm string followed by ";1".
                case 42001:// 设防
                case 43001:
                    // Only the device type chooses between the F1 and the T1 arm strings here.
                    if (event.getDeviceType() == Device.f1.getValue())
                        msg = context.getString(R.string.f1_set_alarm) + ";" + "1";
                    else
                        msg = context.getString(R.string.t1_away_alarm_success)
                                + ";" + "1";
                    break;
                case 42002:// 留守
                case 43002:
                    msg = context.getString(R.string.t1_stay_alarm_success) + ";"
                            + "1";
                    break;
                case 42003:// 撤防
                case 43003:
                    msg = context.getString(R.string.t1_disalarm_success) + ";" + "1";
                    break;
                // Any other type keeps the getAlarmString text and ends with ";0" instead of ";1".
                default:
                    msg += ";" + "0";
                    break;
            }
        return msg;
    }

    /**
     * 获取alert 消息内容
     */
    public String getAlert(Context context, String message) {
        // alert starts empty, so a failed parse or a message without "alert" skips the switch and
        // returns an empty string.
        String msg = null;
        String alert = "";
        try {
            JSONObject jb = new JSONObject(message);
            msg = jb.getString("custom_content");
            // If custom_content is missing the exception also skips this line, leaving alert
            // empty.
            alert = jb.getString("alert");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map;
        map = JsonHelper.transHashMap(msg);
        T1Event event = new T1Event();
        // Unlike getMessage, type is optional here; without it the event keeps whatever type
        // T1Event holds by default.
        if (map.get("type") != null)
            event.setType(Integer.parseInt(map.get("type")));
        if (map.get("partType") != null)
            event.setPartType(Integer.parseInt(map.get("partType")));
        if (map.get("alarmTime") != null) {
            event.setAlarmTime(Long.parseLong(map.get("alarmTime")));
            // ALARM_TIME keeps the latest alarmTime seen by any alert; within this class only the
            // 42201–42203 branch below resets it.
            PushInfoManage.ALARM_TIME = event.getAlarmTime();
        }
        if (map.get("alarmRecordId") != null)
            event.setEventRecordId(Integer.parseInt(map.get("alarmRecordId")));
        if (map.get("devicePartId") != null)
            event.setDevicePartId(Integer.parseInt(map.get("devicePartId")));
        if (map.get("userId") != null)
            event.setUserId(Integer.parseInt(map.get("userId")));
        if (map.get("companyCode") != null)
            event.setCompanyCode(Integer.parseInt(map.get("companyCode")));
        if (map.get("macAddress") != null)
            event.setMacAddress(map.get("macAddress"));
        if (map.get("deviceId") != null)
            event.setDeviceId(Integer.parseInt(map.get("deviceId")));
        if (map.get("partBarcode") != null)
            event.setPartBarcode(map.get("partBarcode"));
        if (map.get("addOn") != null)
            event.setAddOn(Long.parseLong(map.get("addOn")));
        if (map.get("deviceName") != null)
            event.setDeviceName(map.get("deviceName"));
        if (map.get("partName") != null)
            event.setPartName(map.get("partName"));
        if (map.get("partLocation") != null)
            event.setPartLocation(map.get("partLocation"));
        if (map.get("deviceType") != null)
            event.setDeviceType(Integer.parseInt(map.get("deviceType")));
        // alarmType is handled after deviceId, so the device id is already on the event when it is
        // copied into ALARM_DEVICE_ID.
        if (map.get("alarmType") != null) {
            event.setAlarmType(Byte.parseByte(map.get("alarmType")));
            // Only alarm type 3 records the device id; other types leave ALARM_DEVICE_ID
            // unchanged.
            if (event.getAlarmType() == 3)
                ALARM_DEVICE_ID = event.getDeviceId();
        }
        // The statics above are updated even when alert is empty; only the rewrite of the text is
        // skipped.
        if (!TextUtils.isEmpty(alert))
            switch (event.getType()) {
                // For these confirmations the server text is replaced by a localized string, and
                // the digit after "*Ban*" is 1, or 2 when T1Activity.DENY_PUSH or
                // F1Activity.DENY_PUSH is set.
                case 42001:// 设防
                case 43001:
                    if (event.getDeviceType() == Device.f1.getValue()) {
                        if (!T1Activity.DENY_PUSH
                                && !F1Activity.DENY_PUSH)// 不是静音模式
                            alert = context.getString(R.string.f1_set_alarm)
                                    + "*Ban*" + "1";
                        else
                            alert = context.getString(R.string.f1_set_alarm)
                                    + "*Ban*" + "2";
                    } else {
                        if (!T1Activity.DENY_PUSH
                                && !F1Activity.DENY_PUSH)// 不是静音模式
                            alert = context.getString(R.string.t1_away_alarm_success)
                                    + "*Ban*" + "1";
                        else
                            alert = context.getString(R.string.t1_away_alarm_success)
                                    + "*Ban*" + "2";
                    }
                    break;
                case 42002:// 留守
                case 43002:
                    if (!T1Activity.DENY_PUSH
                            && !F1Activity.DENY_PUSH)// 不是静音模式
                        alert = context.getString(R.string.t1_stay_alarm_success)
                                + "*Ban*" + "1";
                    else
                        alert = context.getString(R.string.t1_stay_alarm_success)
                                + "*Ban*" + "2";
                    break;
                case 42003:// 撤防
                case 43003:
                    if (!T1Activity.DENY_PUSH
                            && !F1Activity.DENY_PUSH)// 不是静音模式
                        alert = context.getString(R.string.t1_disalarm_success)
                                + "*Ban*" + "1";
                    else
                        alert = context.getString(R.string.t1_disalarm_success)
                                + "*Ban*" + "2";
                    break;
                // Type 42111 keeps the server text and always gets 3, whatever the DENY_PUSH flags
                // are.
                case 42111:
                    alert = alert + "*Ban*" + "3";
                    break;
                case 42201:
                case 42202:
                case 42203:
                    // Both alarm statics are cleared before the text is built, so after this call
                    // they read 0 even if alarmType 3 or alarmTime set them earlier in the same
                    // call.
                    ALARM_DEVICE_ID = 0;
                    ALARM_TIME = 0L;
                    // Digit 4 when neither DENY_PUSH flag is set, otherwise 2.
                    if (!T1Activity.DENY_PUSH
                            && !F1Activity.DENY_PUSH)// 不是静音模式
                        alert = alert + "*Ban*" + "4";
                    else
                        alert = alert + "*Ban*" + "2";
                    break;
                // Other types keep the server text with digit 0, or 2 when a DENY_PUSH flag is
                // set; for example alert "Door open" with no flag set becomes "Door open*Ban*0".
                default:
                    if (!T1Activity.DENY_PUSH
                            && !F1Activity.DENY_PUSH)// 不是静音模式
                        alert = alert + "*Ban*" + "0";
                    else
                        alert = alert + "*Ban*" + "2";
                    break;
            }
        return alert;
    }

    /**
     * 获取 消息内容产生时间
     */
    public String getDateTitle(String message) {
        String msg = null;
        try {
            JSONObject jb = new JSONObject(message);
            msg = jb.getString("custom_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map;
        map = JsonHelper.transHashMap(msg);
        // alarmTime is in seconds and Date takes milliseconds, hence the factor 1000; alarmTime 60
        // becomes 60000 ms, one minute after the epoch. A missing alarmTime makes Long.parseLong
        // throw.
        String dateTile = format.format(new Date(Long.parseLong(map
                .get("alarmTime")) * 1000));
        return dateTile;
    }

    /**
     * 获取 消息内容标题title
     */
    public String getNotifyTitle(String message) {
        // notifyTitle comes from the outer message, and a parse failure returns the empty string
        // rather than null.
        String title = "";
        try {
            JSONObject jb = new JSONObject(message);
            title = jb.getString("notifyTitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * 获取 设备类型
     */
    public Device getDeviceType(String message) {
        String msg = null;
        Device device = null;
        try {
            JSONObject jb = new JSONObject(message);
            msg = jb.getString("custom_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map;
        map = JsonHelper.transHashMap(msg);
        T1Event event = new T1Event();
        // A present deviceType is mapped by Device.getInstance; a missing one falls back to
        // Device.t1_2.
        if (map.get("deviceType") != null) {
            event.setDeviceType(Integer.parseInt(map.get("deviceType")));
            device = Device.getInstance(event.getDeviceType());
        } else
            device = Device.t1_2;
        return device;
    }

    /**
     * 获取 消息内容事件
     */
    public T1Event getEvent(String message) {
        String msg = null;
        try {
            JSONObject jb = new JSONObject(message);
            msg = jb.getString("custom_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        T1Event event = null;
        try {
            // custom_content is mapped straight onto T1Event by JsonHelper.parseObject instead of
            // key by key as in getMessage and getAlert; null is returned if that parse throws
            // JSONException.
            event = JsonHelper.parseObject(msg, T1Event.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }
    /**
     * 获取 设备ID
     */
    public int getDeviceId(String message) {
        String msg = null;
        try {
            JSONObject jb = new JSONObject(message);
            msg = jb.getString("custom_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map;
        map = JsonHelper.transHashMap(msg);
        int did;
        // A missing or non-numeric deviceId makes parseInt throw; the exception is caught and -1
        // is returned instead.
        try {
            did = Integer.parseInt(map
                    .get("deviceId"));
        } catch (Exception e) {
            e.printStackTrace();
            did = -1;
        }
        return did;
    }
}
