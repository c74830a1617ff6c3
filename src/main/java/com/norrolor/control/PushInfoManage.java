/*
 * Reads push notification payloads given as JSON text and turns them into display strings, device
 * types, events or ids. Most methods read the nested "custom_content" string, flatten it into a
 * string map with JsonHelper.transHashMap and copy the entries into a T1Event before deciding on
 * their output. getMessage and getAlert append a marker, after ";" or "*Ban*", whose digit is
 * chosen by event type and, in getAlert, by the two DENY_PUSH flags. getAlert also writes the
 * static ALARM_DEVICE_ID and ALARM_TIME, which certain event types reset to 0. One instance is
 * shared through getInstance, and its only instance state is the date format.
 */
package com.norrolor.control;

import android.content.Context;
import android.text.TextUtils;

import com.norrolor.R;
import com.norrolor.activity.T1Activity;
import com.norrolor.helper.JsonHelper;
import com.norrolor.sub_activity.f1.F1Activity;
import com.ralsanix.Device;
import com.ralsanix.T1Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInfoManage {
    private static PushInfoManage manage;
    /**
     * Device id from the last alert whose alarmType was 0x03; set in getAlert and reset to 0 for
     * types 42201 to 42203.
     */
    public static int ALARM_DEVICE_ID = 0;// 报警的设备id
    /**
     * Time from the last alert that carried alarmTime, in seconds as getDateTitle reads it; reset
     * together with ALARM_DEVICE_ID.
     */
    public static long ALARM_TIME = 0;//报警的时间点
    public static HashMap<Integer, Integer> DEVICE_ALARM_TIME = new HashMap<Integer, Integer>();
    /**
     * Used by getDateTitle; SimpleDateFormat formats in the device's default time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private PushInfoManage() {

    }

    /**
     * Lazily creates the one shared instance on its first call.
     */
    public static PushInfoManage getInstance() {
        if (manage == null) {
            manage = new PushInfoManage();
        }
        return manage;
    }

    /**
     * 判断是否为报警事件
     */
    public boolean isAlarmEvent(String result) {
        // Expects a "title" entry; if it is absent, event is null and equals throws a
        // NullPointerException.
        HashMap<String, String> set = JsonHelper.transHashMap(result);
        String event = set.get("title");
        return event.equals("NewAlarm");
    }

    /**
     * 判断是否为被踢事件
     */
    public boolean isCancleEvent(String result) {
        HashMap<String, String> set = JsonHelper.transHashMap(result);
        String event = set.get("title");
        return event.equals("UserElsewhereLogin");

    }

    /**
     * 判断推送标题是否为指定事件
     */
    public boolean isEvent(String result, String condition) {
        // Generalises the two title checks above to any expected title, with the same need for a
        // title entry.
        HashMap<String, String> set = JsonHelper.transHashMap(result);
        String event = set.get("title");

        return event.equals(condition);

    }

    /**
     * 获取报警信息
     */
    public String getMessage(Context context, String content) {
        // If the payload is not JSON or has no custom_content, message stays null and is still
        // passed on to transHashMap.
        String message = null;
        try {
            JSONObject object = new JSONObject(content);
            message = object.getString("custom_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> set = JsonHelper.transHashMap(message);
        T1Event event = new T1Event();
        // type is the only required entry: Integer.parseInt throws NumberFormatException on a
        // missing or non-numeric value, while every later field is copied only when present.
        event.setType(Integer.parseInt(set.get("type")));
        //partType
        if (set.get("partType") != null) {
            event.setPartType(Integer.parseInt(set.get("partType")));
        }
        // alarmTime
        if (set.get("alarmTime") != null) {
            event.setAlarmTime(Long.parseLong(set.get("alarmTime")));
        }
        //alarmType
        if (set.get("alarmType") != null) {
            event.setAlarmType(Byte.parseByte(set.get("alarmType")));
        }
        //alarmRecordId
        if (set.get("alarmRecordId") != null) {
            event.setEventRecordId(Integer.parseInt(set.get("alarmRecordId")));
        }
        //devicePartId
        if (set.get("devicePartId") != null) {
            event.setDevicePartId(Integer.parseInt(set.get("devicePartId")));
        }
        //userId
        if (set.get("userId") != null) {
            event.setUserId(Integer.parseInt(set.get("userId")));
        }
        //companyCode
        if (set.get("companyCode") != null) {
            event.setCompanyCode(Integer.parseInt(set.get("companyCode")));
        }
        //macAddress
        if (set.get("macAddress") != null) {
            event.setMacAddress(set.get("macAddress"));
        }
        //deviceId
        if (set.get("deviceId") != null) {
            event.setDeviceId(Integer.parseInt(set.get("deviceId")));
        }
        //partBarcode
        if (set.get("partBarcode") != null) {
            event.setPartBarcode(set.get("partBarcode"));
        }
        //addOn
        if (set.get("addOn") != null) {
            event.setAddOn(Long.parseLong(set.get("addOn")));
        }
        //deviceName
        if (set.get("deviceName") != null) {
            event.setDeviceName(set.get("deviceName"));
        }
        //partName
        if (set.get("partName") != null) {
            event.setPartName(set.get("partName"));
        }
        //partLocation
        if (set.get("partLocation") != null) {
            event.setPartLocation(set.get("partLocation"));
        }
        //设备类型
        if (set.get("deviceType") != null) {
            event.setDeviceType(Integer.parseInt(set.get("deviceType")));

        }

        // The localized text comes from the filled event; an empty or null result is returned as
        // is, without any suffix.
        message = event.getAlarmString(context);
        if (!TextUtils.isEmpty(message)) {
            // The digit after ";" is 1 for the arm, stay-arm and disarm confirmations, which
            // replace the text with a fixed string, and 0 for every other type, which keeps the
            // event text; e.g. type 42003 yields the disarm string followed by ;1.
            switch (event.getType()) {
                case 42001:
                case 43001:// 布防成功

                    // Only the 42001/43001 branch tells F1 devices apart; the other confirmations
                    // use the same string for every device type.
                    if (event.getDeviceType() == Device.f1.getValue()) {
                        message = context.getString(R.string.f1_set_alarm) + ";1";
                    } else {
                        message = context.getString(R.string.t1_away_alarm_success) + ";1";
                    }

                    break;
                case 42002:

                case 43002:// 在家布防成功
                    message = context.getString(R.string.t1_stay_alarm_success) + ";1";
                    break;
                case 42003:

                case 43003:// 撤防成功
                    message = context.getString(R.string.t1_disalarm_success) + ";1";
                    break;
                default:
                    message = message + ";0";
                    break;
            }
        }

        return message;
    }


    /**
     * 获取报警信息
     */
    public String getAlert(Context context, String content) {
        String message = null;
        // Starts empty, so a payload without a readable alert returns an empty string with no
        // marker, because the isEmpty check below skips the switch.
        String returnString = "";
        try {
            JSONObject object = new JSONObject(content);
            message = object.getString("custom_content");
            // Read after custom_content, so if custom_content is missing the exception skips this
            // line too and returnString stays empty.
            returnString = object.getString("alert");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> set = JsonHelper.transHashMap(message);
        T1Event event = new T1Event();
        if (set.get("type") != null) {
            event.setType(Integer.parseInt(set.get("type")));
        }
        //partType
        if (set.get("partType") != null) {
            event.setPartType(Integer.parseInt(set.get("partType")));
        }
        // alarmTime
        if (set.get("alarmTime") != null) {
            event.setAlarmTime(Long.parseLong(set.get("alarmTime")));
            // Every alert that carries alarmTime overwrites the shared time, whatever its type.
            ALARM_TIME = event.getAlarmTime();
        }
        //alarmRecordId
        if (set.get("alarmRecordId") != null) {
            event.setEventRecordId(Integer.parseInt(set.get("alarmRecordId")));
        }
        //devicePartId
        if (set.get("devicePartId") != null) {
            event.setDevicePartId(Integer.parseInt(set.get("devicePartId")));
        }
        //userId
        if (set.get("userId") != null) {
            event.setUserId(Integer.parseInt(set.get("userId")));
        }
        //companyCode
        if (set.get("companyCode") != null) {
            event.setCompanyCode(Integer.parseInt(set.get("companyCode")));
        }
        //macAddress
        if (set.get("macAddress") != null) {
            event.setMacAddress(set.get("macAddress"));
        }
        //deviceId
        if (set.get("deviceId") != null) {
            event.setDeviceId(Integer.parseInt(set.get("deviceId")));
        }
        //partBarcode
        if (set.get("partBarcode") != null) {
            event.setPartBarcode(set.get("partBarcode"));
        }
        //addOn
        if (set.get("addOn") != null) {
            event.setAddOn(Long.parseLong(set.get("addOn")));
        }
        //deviceName
        if (set.get("deviceName") != null) {
            event.setDeviceName(set.get("deviceName"));
        }
        //partName
        if (set.get("partName") != null) {
            event.setPartName(set.get("partName"));
        }
        //partLocation
        if (set.get("partLocation") != null) {
            event.setPartLocation(set.get("partLocation"));
        }
        //设备类型
        if (set.get("deviceType") != null) {
            event.setDeviceType(Integer.parseInt(set.get("deviceType")));

        }
        //报警类型
        if (set.get("alarmType") != null) {
            // This block comes after the deviceId block, so getDeviceId already holds the parsed
            // id when an alarmType of 0x03 records it.
            event.setAlarmType(Byte.parseByte(set.get("alarmType")));
            if (event.getAlarmType() == 0x03) {
                ALARM_DEVICE_ID = event.getDeviceId();
            }
        }


        if (!TextUtils.isEmpty(returnString)) {
            // The digit after *Ban* is 2 whenever T1Activity.DENY_PUSH or F1Activity.DENY_PUSH is
            // set, except for 42111, which always gets 3. Otherwise it is 1 for the confirmations,
            // 4 for 42201 to 42203 and 42304, and 0 for the rest. Confirmations replace the alert
            // text, and the others append to it; e.g. alert "Door open" with type 50000 and both
            // flags off returns "Door open*Ban*0".
            switch (event.getType()) {
                case 42001:
                case 43001:// 布防成功

                    if (event.getDeviceType() == Device.f1.getValue()) {
                        if (T1Activity.DENY_PUSH || F1Activity.DENY_PUSH) {
                            returnString = context.getString(R.string.f1_set_alarm) + "*Ban*2";
                        } else {
                            returnString = context.getString(R.string.f1_set_alarm) + "*Ban*1";
                        }

                    } else {
                        if (T1Activity.DENY_PUSH || F1Activity.DENY_PUSH) {
                            returnString = context.getString(R.string.t1_away_alarm_success) + "*Ban*2";
                        } else {
                            returnString = context.getString(R.string.t1_away_alarm_success) + "*Ban*1";
                        }
                    }

                    break;
                case 42002:

                case 43002:// 在家布防成功
                    if (T1Activity.DENY_PUSH || F1Activity.DENY_PUSH) {
                        returnString = context.getString(R.string.t1_stay_alarm_success) + "*Ban*2";
                    } else {
                        returnString = context.getString(R.string.t1_stay_alarm_success) + "*Ban*1";
                    }
                    break;
                case 42003:

                case 43003:// 撤防成功
                    if (T1Activity.DENY_PUSH || F1Activity.DENY_PUSH) {
                        returnString = context.getString(R.string.t1_disalarm_success) + "*Ban*2";
                    } else {
                        returnString = context.getString(R.string.t1_disalarm_success) + "*Ban*1";
                    }
                    break;
                case 42111:
                    returnString += "*Ban*3";
                    break;
                case 42201:
                case 42202:
                case 42203:
                    // These three types clear the shared alarm state and then fall into the 42304
                    // branch for their marker; 42304 on its own leaves the state untouched.
                    ALARM_DEVICE_ID = 0;
                    ALARM_TIME = 0;
                    // 清除报警记录后继续按下一分支处理
                case 42304:

                    if (T1Activity.DENY_PUSH || F1Activity.DENY_PUSH) {
                        returnString += "*Ban*2";
                    } else
                        returnString += "*Ban*4";
                    break;
                default:
                    if (T1Activity.DENY_PUSH || F1Activity.DENY_PUSH) {
                        returnString += "*Ban*2";
                    } else
                        returnString += "*Ban*0";
                    break;
            }
        }

        return returnString;
    }

    /**
     * 获取时间
     */
    public String getDateTitle(String content) {
        String message = null;
        try {
            JSONObject object = new JSONObject(content);
            message = object.getString("custom_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> set = JsonHelper.transHashMap(message);
        String dateTile;
        // alarmTime is taken as seconds and multiplied by 1000 for Date, e.g. 60 becomes 60000 ms,
        // one minute after the epoch; a missing alarmTime makes parseLong throw.
        dateTile = format.format(new Date(Long.parseLong(set.get("alarmTime")) * 1000));
        return dateTile;
    }

    /**
     * 获取标题
     */
    public String getNotifyTitle(String content) {
        // Reads the top-level notifyTitle rather than custom_content, and returns an empty string
        // when it is missing or the text is not JSON.
        String message = "";
        try {
            JSONObject object = new JSONObject(content);
            message = object.getString("notifyTitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return message;
    }

    /**
     * 获取设备类型
     */
    public Device getDeviceType(String content) {

        String message = null;
        try {
            JSONObject object = new JSONObject(content);
            message = object.getString("custom_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Device deviceType;
        HashMap<String, String> set = JsonHelper.transHashMap(message);
        T1Event event = new T1Event();
        // The value passes through T1Event before Device.getInstance maps it; payloads with no
        // deviceType fall back to Device.t1_2.
        if (set.get("deviceType") != null) {
            event.setDeviceType(Integer.parseInt(set.get("deviceType")));
            deviceType = Device.getInstance(event.getDeviceType());
        } else {
            deviceType = Device.t1_2;
        }

        return deviceType;

    }

    public T1Event getEvent(String content) {
        String message = null;
        try {
            JSONObject object = new JSONObject(content);
            message = object.getString("custom_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        T1Event event = null;
        try {
            // Unlike the map-based methods, this deserializes custom_content straight into a
            // T1Event, so the result is null when that parse throws JSONException.
            event = JsonHelper.parseObject(message, T1Event.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }

    public int getDeviceId(String content) {
        String message = null;
        try {
            JSONObject object = new JSONObject(content);
            message = object.getString("custom_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> hashMap = JsonHelper.transHashMap(message);
        // -1 is returned when the id is absent or not a number, since every exception from
        // parseInt is caught.
        int deviceId = -1;
        try {
            deviceId = Integer.parseInt(hashMap.get("deviceId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }
}
