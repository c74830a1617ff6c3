/*
 * Wraps the server API and a native device-discovery library for an alarm host, called T1 by the
 * types used. Request methods build a parameter map, register this object as the HttpUtil callback
 * and send a REST call tagged with one of the event constants. onSuccess and onError switch on
 * that tag, parse the reply into T1, T1Fitting, T1Event or plain values, update static shared
 * state and pass the outcome to the single OnManageCallBack. The static t1, t1Fittings, HOST and
 * KEY fields are filled by earlier replies and read by later requests, so getT1Info must succeed
 * before the methods that use t1, and getKeyAndHost before addDevice. getPidList and configT1
 * instead run native calls on a worker pool and call the listener from that worker thread. Helpers
 * convert scheduled arm times and weekday repeat masks between the phone's time zone and GMT+8.
 */
package com.dradavex.control;

import android.content.Context;
import android.util.Log;

import com.dradavex.R;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MyExecutors;
import com.dradavex.widget.MySampleDate;
import com.ulink.UlinkNative;
import com.ulink.UlinkPidDev;
import com.ralsanix.ComBase;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.T1;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * T1管理器
 */

public class T1Manage implements HttpUtil.OnHttpCallback {

    private String TAG = T1Manage.class.getSimpleName();

    private static T1Manage mUserManage;
    private HttpUtil util = HttpUtil.getI();
    private HttpUtil.OnManageCallBack mCallBack;

    /**
     * Replaces the single listener. The last call wins for every request still in flight,
     * including worker-pool tasks, which read the field only when they finish.
     */
    public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    private T1Manage(Context context) {

    }

    private String tokey;

    /**
     * Creates the shared instance on the first call; the Context is not kept. Every call reloads
     * the token from MySampleDate onto that one object, so all holders use the token stored at the
     * latest getInstance call.
     */
    public static T1Manage getInstance(Context context) {

        if (mUserManage == null) {
            mUserManage = new T1Manage(context);
        }

        mUserManage.tokey = MySampleDate.get().getStringValue("ToKen");
        return mUserManage;
    }

    /**
     * Event tags passed with each request and handed back as the second argument of
     * onManageListener, so the listener can tell replies apart; -1 marks replies with no branch of
     * their own.
     */
    public static final int GET_PID_LIST = 0;//设备获取网络
    public static final int CONFIG_T1 = 1;//设备配置
    public static final int ADD_T1 = 2;//添加设备
    public static final int GET_T1_INFO = 3;//获取T1的详细信息
    public static final int GET_T1_FITTING_LIST = 4; //获取T1对应的配件列表
    public static final int OPERATING = 5;//布撤防操作
    public static final int EDIT_DELAY = 6;//编辑延时
    public static final int EDIT_SIREN = 7;//编辑警笛
    public static final int EDIT_NAME = 8;//编辑名字
    public static final int GET_DEVICES_LIST = 9;//获取设备列表
    public static final int ADD_T1_FITTING = 10;//添加配件
    public static final int DELETE_T1 = 11;//删除设备
    public static final int GET_EVENT = 12;//获取事件列表
    public static final int EDIT_TIMING = 13; //编辑定时布防
    public static final int GET_KEY_HOST = 14; //获取Key 和 host
    public static final int RESET_ZIGBEE = 15; //zigbee重置
    public static final int SYNC = 16; //同步主机信息
    public static final int GET_KEY_HOST_NEW = 17; //获取key 和 host
    public static final int GET_DEVICE_NEW_VERSION = 18; //获取最新的版本
    public static final int UPDATE_DEVICE = 19; //设备升级
    public static final int UPDATE_CHECK = 20; //升级检测
    public static final int SILENCE = 21;//静音
    public static final int INTONET_ZIGBEE = 22; //启动入网
    public static final int DELETE_FITTING = 23; //删除配件

    /**
     * 操作类型
     */
    public static final int OPERATING_STAY = 0;
    /**
     * Arm modes taken by doArmOperating, which maps them to the server's defendState values.
     */
    public static final int OPERATING_DISARM = 1;
    public static final int OPERATING_AWAY = 2;

    /**
     * Device parsed from the last GET_T1_INFO reply. editDelay, editSiren, resetZigbee, sync and
     * intonetZigbee take its device id, and getFittingListFromResult sets its siren flag, so these
     * need a successful getT1Info first.
     */
    public static T1 t1; //从服务器上获取T1的默认配置信息
    /**
     * Created by the first fitting reply and refilled in place by later ones.
     */
    public static ArrayList<T1Fitting> t1Fittings; //T1对应的配件列表
    /**
     * Server address and key from GET_KEY_HOST; a reply missing either field leaves the previous
     * value. KEY is sent as encryptKey by addDevice and addDeviceNew.
     */
    public static String HOST;
    public static String KEY;
    /**
     * Same pair from GET_KEY_HOST_NEW, kept apart from HOST and KEY.
     */
    public static String HOST_OTHER;
    public static String KEY_OTHER;

    /**
     * Latest version info per device type from GET_DEVICE_NEW_VERSION; a newer reply for the same
     * type replaces the entry.
     */
    public static HashMap<Integer, DeviceUpdateInfo> allDeviceUpdateInfoHashMap = new HashMap<>();

    /**
     * Dispatches a successful reply by its event tag. With no listener set nothing happens, not
     * even logging. Most branches pass the HTTP code through, but GET_KEY_HOST reports a fixed 1,
     * and the second key, version, upgrade, reset, silence and fitting-delete branches report 0
     * with the outcome in the third argument instead.
     */
    @Override
    public void onSuccess(int code, String result, int eventCode) {

        if (mCallBack != null) {

            // 含加密Key的结果不写入日志
            boolean hasSecret = eventCode == GET_KEY_HOST || eventCode == GET_KEY_HOST_NEW || eventCode == GET_T1_INFO;
            // GET_T1_INFO is hidden too because that body also carries the device's encryptKey, as
            // getT1FromResult reads it.
            Lg.i(TAG, " onSuccess result:" + (hasSecret ? "<hidden>" : result));

            // Stays 0 except in ADD_T1_FITTING, so the default branch reports 0 as its data.
            int showResultID = 0;

            switch (eventCode) {
                //添加设备
                case ADD_T1:
                    mCallBack.onManageListener(code, ADD_T1, result);
                    break;

                //获取T1的配置信息和得到该T1对应的配件列表
                case GET_T1_INFO:

                    try {
                        // A parse failure is only printed; t1 then keeps whatever device an
                        // earlier reply left, and that is what the listener receives.
                        t1 = JsonHelper.parseObject(result, T1.class);

                        // 更新对应的设备的Siren ALARM时间
                        PushInfoManage.DEVICE_ALARM_TIME.put(t1.getDeviceId(), t1.getSirenDuration());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The device is delivered before the fittings, which come from the "children"
                    // array of the same body, so one request yields two callbacks.
                    mCallBack.onManageListener(code, GET_T1_INFO, t1);

                    ArrayList<T1Fitting> temp = getFittingListFromResult(result);

                    // Refilling the existing list instead of replacing it keeps references the
                    // listener received earlier up to date.
                    if (t1Fittings == null) {
                        t1Fittings = temp;
                    } else {
                        t1Fittings.clear();
                        t1Fittings.addAll(temp);
                    }

                    mCallBack.onManageListener(code, GET_T1_FITTING_LIST, t1Fittings);
                    break;
                //获取配件列表
                case GET_T1_FITTING_LIST:

                    ArrayList<T1Fitting> fittings = getFittingListFromResult(result);

                    if (t1Fittings == null) {
                        t1Fittings = fittings;
                    } else {
                        t1Fittings.clear();
                        t1Fittings.addAll(fittings);
                    }

                    mCallBack.onManageListener(code, GET_T1_FITTING_LIST, t1Fittings);
                    break;

                case GET_DEVICES_LIST:
                    // Only device ids are kept. A row without a numeric deviceId makes parseInt
                    // throw, and no callback is made.
                    ArrayList<Integer> deviceIDSet = new ArrayList<>();

                    List<HashMap<String, String>> resultSet = JsonHelper.transHashMaps(result);

                    for (HashMap<String, String> map : resultSet) {
                        int deviceId = Integer.parseInt(map.get("deviceId"));
                        deviceIDSet.add(deviceId);
                    }

                    mCallBack.onManageListener(code, GET_DEVICES_LIST, deviceIDSet);
                    break;

                case OPERATING:
                    mCallBack.onManageListener(code, OPERATING, null);
                    break;

                case EDIT_DELAY:
                    mCallBack.onManageListener(code, EDIT_DELAY, null);
                    break;

                case EDIT_SIREN:
                    mCallBack.onManageListener(code, EDIT_SIREN, null);
                    break;

                case EDIT_NAME:
                    mCallBack.onManageListener(code, EDIT_NAME, null);
                    break;

                case DELETE_T1:
                    // True when the raw body contains ":1" anywhere, as in "result":1.
                    mCallBack.onManageListener(code, DELETE_T1, result.contains(":1"));
                    break;

                case GET_EVENT:
                    // Uses JsonHelper.parseList directly rather than getEventListFromResult.
                    ArrayList<T1Event> list = JsonHelper.parseList(result, T1Event.class);

                    mCallBack.onManageListener(code, GET_EVENT, list);
                    break;

                case EDIT_TIMING:
                    mCallBack.onManageListener(code, EDIT_TIMING, null);
                    break;

                case GET_KEY_HOST: //获取KEY 和 Host 的成功处理
                    HashMap<String, String> keyHostResult = JsonHelper.transHashMap(result);

                    // Each value is overwritten only when present, so a partial reply keeps the
                    // earlier HOST or KEY.
                    if (keyHostResult.get("server") != null) {
                        HOST = keyHostResult.get("server");
                    }
                    if (keyHostResult.get("encryptKey") != null) {
                        KEY = keyHostResult.get("encryptKey");
                    }
                    mCallBack.onManageListener(1, GET_KEY_HOST, null);
                    break;

                case ADD_T1_FITTING:
                    // The listener gets a string resource id to show rather than the body.
                    showResultID = R.string.t1_add_fitting_success;
                    mCallBack.onManageListener(code, ADD_T1_FITTING, showResultID);
                    break;

                case RESET_ZIGBEE:

                    if (mCallBack != null) {
                        // True only when the body contains "result":1; DELETE_FITTING and SILENCE
                        // use the same test.
                        mCallBack.onManageListener(0, RESET_ZIGBEE, result.contains("\"result\":1"));
                    }
                    break;


                case GET_KEY_HOST_NEW:

                    HashMap<String, String> keyHostNewResult = JsonHelper.transHashMap(result);

                    if (keyHostNewResult.get("server") != null) {
                        HOST_OTHER = keyHostNewResult.get("server");
                    }
                    if (keyHostNewResult.get("encryptKey") != null) {
                        KEY_OTHER = keyHostNewResult.get("encryptKey");
                    }

                    // Always true, even when neither field was present in the reply.
                    mCallBack.onManageListener(0, GET_KEY_HOST_NEW, true);
                    break;

                case GET_DEVICE_NEW_VERSION:
                    try {
                        // When parsing fails the exception is printed and the listener hears
                        // nothing for this request.
                        DeviceUpdateInfo deviceUpdateInfo = JsonHelper.parseObject(result, DeviceUpdateInfo.class);

                        allDeviceUpdateInfoHashMap.put(deviceUpdateInfo.getType(), deviceUpdateInfo);
                        mCallBack.onManageListener(0, GET_DEVICE_NEW_VERSION, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case UPDATE_DEVICE:
                    mCallBack.onManageListener(0, UPDATE_DEVICE, true);
                    break;

                case UPDATE_CHECK:
                    // The raw progress body is passed on unparsed.
                    mCallBack.onManageListener(0, UPDATE_CHECK, result);
                    break;

                case DELETE_FITTING:
                    if (mCallBack != null) {
                        mCallBack.onManageListener(0, DELETE_FITTING, result.contains("\"result\":1"));
                    }

                    break;

                case SILENCE:
                    if (mCallBack != null) {
                        mCallBack.onManageListener(0, SILENCE, result.contains("\"result\":1"));
                    }
                    break;

                default:
                    // SYNC, INTONET_ZIGBEE and requests sent with event -1 end here and are
                    // reported with event -1 and result 0.
                    mCallBack.onManageListener(code, -1, showResultID);
                    break;
            }
        }
    }

    /**
     * Dispatches a failed request. Code -4 is handled before the tag: the body goes on with event
     * 0, except for UPDATE_CHECK, where nothing is reported. Otherwise the tag picks the branch.
     * showResultID starts as t1_fitting_position_unknown, so branches that pass it show that
     * message unless a known code replaces it. Failures are logged even with no listener.
     */
    @Override
    public void onError(int code, String result, int eventCode) {
        Lg.e(TAG, "onError \n code :" + code + "  result:" + ComBase.transferUTF8(result));

        int showResultID = R.string.t1_fitting_position_unknown;

        if (mCallBack != null) {

        switch (code) {
            case -4:

                if (eventCode != UPDATE_CHECK) {
                    mCallBack.onManageListener(code, 0, result);
                }
                break;
            default:
                switch (eventCode) {

                    case ADD_T1:
                        // Only 2001 maps to add_fail_added; any other code keeps the default
                        // message.
                        if (code == 2001) {
                            showResultID = R.string.add_fail_added;
                        }
                        mCallBack.onManageListener(code, ADD_T1, showResultID);
                        break;

                    case GET_T1_INFO:
                        // Reports code 0 with the default message id in place of a device.
                        mCallBack.onManageListener(0, GET_T1_INFO, showResultID);
                        break;

                    case ADD_T1_FITTING:
                        // 2001 and 2028 both give the repeat message; 2002, 2007 and 2031 give
                        // unknown, offline and full; other codes keep the default message.
                        if (code == 2001) {
                            showResultID = R.string.t1_add_fitting_repeat;
                        } else if (code == 2002) {
                            showResultID = R.string.t1_add_fitting_unknown;
                        } else if (code == 2007) {
                            showResultID = R.string.t1_add_fitting_fail_offline;
                        } else if (code == 2028) {
                            showResultID = R.string.t1_add_fitting_repeat;
                        } else if (code == 2031) {
                            showResultID = R.string.t1_add_fitting_full;
                        }

                        mCallBack.onManageListener(code, ADD_T1_FITTING, showResultID);
                        break;

                    case GET_KEY_HOST:
                        mCallBack.onManageListener(0, GET_KEY_HOST, null);
                        break;

                    case GET_KEY_HOST_NEW:
                        mCallBack.onManageListener(0, GET_KEY_HOST_NEW, null);
                        break;

                    case RESET_ZIGBEE:

                        if (mCallBack != null) {
                            mCallBack.onManageListener(0, RESET_ZIGBEE, false);
                        }
                        break;

                    case GET_DEVICE_NEW_VERSION:
                        mCallBack.onManageListener(0, GET_DEVICE_NEW_VERSION, false);
                        break;

                    case UPDATE_DEVICE:
                        mCallBack.onManageListener(0, UPDATE_DEVICE, false);
                        break;

                    case UPDATE_CHECK:
                        mCallBack.onManageListener(0, UPDATE_CHECK, null);
                        break;

                    case SILENCE:
                        mCallBack.onManageListener(0, SILENCE, false);
                        break;

                    case DELETE_FITTING:
                        mCallBack.onManageListener(0, DELETE_FITTING, false);
                        break;

                    // Every other tag lands here with event -1 and the HTTP code, including the
                    // list fetches, edits, arming, DELETE_T1, GET_EVENT, SYNC, INTONET_ZIGBEE and
                    // requests sent with -1.
                    default:
                        mCallBack.onManageListener(code, -1, showResultID);
                        break;
                }
                break;
        }
        }
    }

    /**
     * Scans with the native library on the worker pool, looking for mDeviceMac. Up to five reads
     * are made 5 s apart, so a miss takes about 20 s of sleeping before code 0 and null are
     * reported. On a match the whole scanned list, not just the matching entry, goes to the
     * listener with code 1. readPidListFinish runs once on either path.
     */
    public void getPidList(final String ssid, final String password, final String mDeviceMac) {
        MyExecutors myExecutors = MyExecutors.getInstace();
        myExecutors.submit(new Runnable() {
            @Override
            public void run() {

                String sTmp1;
                ArrayList<UlinkPidDev> mUlinkPidDevList;

                UlinkNative.readPidListInit(ssid, password);

                System.out.println("execute!");
                int tryTime = 5;
                while (tryTime > 0) {
                    mUlinkPidDevList = UlinkNative.readPidList(64);
                    Log.d("Ban", "try:" + tryTime + "..." + mUlinkPidDevList);
                    if (mUlinkPidDevList != null) {
                        Iterator<UlinkPidDev> it = mUlinkPidDevList.iterator();
                        while (it.hasNext()) {
                            UlinkPidDev temp = it.next();
                            // Joins the two halves as upper-case hex, each padded to at least 8
                            // digits; halves 0x1A2B and 0xFF give 00001A2B000000FF. The comparison
                            // ignores case.
                            sTmp1 = String.format("%08X%08X", temp.getDev0(), temp.getDev1());
                            Log.d("Ban", "扫描到MAC:" + sTmp1);
                            if (sTmp1.equalsIgnoreCase(mDeviceMac)) {

                                mCallBack.onManageListener(1, T1Manage.GET_PID_LIST, mUlinkPidDevList);
                                UlinkNative.readPidListFinish();
                                return;
                            }
                        }
                    }
                    // Decrementing first means sleep only happens between reads: after misses 1 to
                    // 4 it waits, and the fifth miss falls through to the failure report. An
                    // interrupt only cuts the wait short.
                    if (--tryTime > 0) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    mCallBack.onManageListener(0, GET_PID_LIST, null);
                    break;
                }
                UlinkNative.readPidListFinish();
            }
        });
    }

    /**
     * Pushes the key to the device at mac through the native library on the worker pool. Only a
     * 16-character key is used; any other length ends the task with no callback at all, and the
     * raw result goes to the listener as data.
     */
    public void configT1(final String mac, final String key) {
        MyExecutors myExecutors = MyExecutors.getInstace();
        myExecutors.submit(new Runnable() {
            @Override
            public void run() {
                byte[] bKey = null;
                if (key.length() == 16) {
                    bKey = key.getBytes();
                }
                if (bKey != null) {
                    int ret = UlinkNative.ulinkOnlyKeyConfig(mac, key);
                    if (ret == 0) {
                        mCallBack.onManageListener(1, CONFIG_T1, ret);
                    } else if (ret == 4) {
                        mCallBack.onManageListener(1, CONFIG_T1, ret);
                    } else {
                        // Results 0 and 4 are reported with code 1. Any other result is reported as a
                        // failure.
                        mCallBack.onManageListener(0, CONFIG_T1, ret);
                    }

                }
            }
        });
    }

    //添加T1
    public void addDevice(String macAddress) {
        // Every request method registers this object as HttpUtil's callback before sending, so the
        // tag given to the call is what onSuccess and onError switch on.
        util.setEntireCallback(this);
        HashMap<String, String> values = new HashMap<>();
        // The MAC is read as hex and zero-padded to 16 upper-case digits, so "a1b2c3d4e5f6"
        // becomes "0000A1B2C3D4E5F6". A non-hex MAC, or 16 digits above 7FFFFFFFFFFFFFFF, makes
        // Long.parseLong throw before anything is sent.
        values.put("barcode", String.format("%016X", Long.parseLong(macAddress, 16)).toUpperCase());
        values.put("macAddress", macAddress.toUpperCase());
        values.put("encryptKey", KEY);
        values.put("type", "1");
        util.Post("devices", values, ADD_T1, tokey);
    }

    /**
     * Sends the scanned code upper-cased as the barcode, without a MAC or type; replies share the
     * ADD_T1 branches.
     */
    public void addDeviceNew(String scanResult) {
        util.setEntireCallback(this);
        HashMap<String, String> values = new HashMap<>();
        values.put("barcode", scanResult.toUpperCase());
        values.put("encryptKey", KEY);
        util.Post("devices/new", values, ADD_T1, tokey);
    }

    /**
     * On success the listener receives a list of device ids.
     */
    public void getDeviceList() {
        util.setEntireCallback(this);
        util.Get("devices", null, GET_DEVICES_LIST, tokey);
    }

    /**
     * On success fills HOST and KEY; the listener gets code 1 and no data.
     */
    public void getKeyAndHost() {
        util.setEntireCallback(this);
        util.Get("devices/encrypt", null, GET_KEY_HOST, tokey);
    }

    /**
     * Fills HOST_OTHER and KEY_OTHER; wifiZ is appended to the path as is.
     */
    public void getKeyAndHostNew(int wifiZ) {
        util.setEntireCallback(this);
        util.Get("devices/encrypt/" + wifiZ, null, GET_KEY_HOST_NEW, tokey);
    }

    //获取T1的默认配置信息
    public void getT1Info(String id) {
        // On success both t1 and t1Fittings are refreshed from this one reply.
        util.setEntireCallback(this);
        util.Get("devices/" + id, null, GET_T1_INFO, tokey);
    }

    //获取T1对应的配件列表
    public void getT1FittingsInfo(T1 t1) {
        // Uses the t1 passed in, not the static field, and asks for start 0 with limit 10.
        HashMap<String, String> param = new HashMap<>();
        param.put("start", "0");
        param.put("limit", "10");
        param.put("type", t1.getType() + "");
        param.put("deviceId", t1.getDeviceId() + "");
        util.setEntireCallback(this);
        // Replies are handled by the GET_T1_FITTING_LIST branches.
        util.Get("parts", param, GET_T1_FITTING_LIST, tokey);
    }

    /**
     * Builds a T1 field by field from a flat map of the reply. deviceId, userId, type, deviceCode
     * and manufacturerCode are required; a missing one makes Integer.valueOf throw. Other fields
     * are set only when present, so T1's own defaults stand otherwise.
     */
    private T1 getT1FromResult(String result) {
        HashMap<String, String> resultSet = JsonHelper.transHashMap(result);

        T1 t1 = new T1();
        t1.setDeviceId(Integer.valueOf(resultSet.get("deviceId")));
        t1.setUserId(Integer.valueOf(resultSet.get("userId")));
        t1.setBarcode(resultSet.get("barcode"));
        t1.setType(Integer.valueOf(resultSet.get("type")));
        t1.setDeviceCode(Integer.valueOf(resultSet.get("deviceCode")));
        t1.setManufacturerCode(Integer.valueOf(resultSet.get("manufacturerCode")));
        t1.setProductVersion(resultSet.get("productVersion"));
        t1.setEncryptKey(resultSet.get("encryptKey"));
        if (resultSet.get("isOnline") != null) {
            t1.setIsOnline(Boolean.valueOf(resultSet.get("isOnline")));
        }

        if (resultSet.get("defendState") != null) {
            t1.setDefendState(Integer.valueOf(resultSet.get("defendState")));
        }

        if (resultSet.get("name") != null) {
            t1.setName(resultSet.get("name"));
        }

        if (resultSet.get("sirenDuration") != null) {
            t1.setSirenDuration(Integer.valueOf(resultSet.get("sirenDuration")));
        }

        if (resultSet.get("delayEnable") != null) {
            t1.setDelayEnable(Boolean.valueOf(resultSet.get("delayEnable")));
        }

        if (resultSet.get("alarmDelay") != null) {
            t1.setAlarmDelay(Integer.valueOf(resultSet.get("alarmDelay")));
        }

        if (resultSet.get("dependDelay") != null) {
            t1.setDependDelay(Integer.valueOf(resultSet.get("dependDelay")));
        }

        if (resultSet.get("regularDefendEnable") != null) {
            t1.setRegularDefendEnable(Boolean.valueOf(resultSet.get("regularDefendEnable")));
        }

        if (resultSet.get("regularDefendTime") != null) {
            t1.setRegularDefendTime(Integer.valueOf(resultSet.get("regularDefendTime")));
        }

        if (resultSet.get("regularUnDefendTime") != null) {
            t1.setRegularUnDefendTime(Integer.valueOf(resultSet.get("regularUnDefendTime")));
        }

        // 初始化定时布防重复与否
        if (resultSet.get("regularDefendRepeat")!=null) {
            // The mask belongs to the GMT+8 time. When the arm time falls on another calendar day
            // on the phone than in GMT+8, the mask is shifted one day, opposite to the shift
            // editTiming applies when saving.
            int select = Integer.valueOf(resultSet.get("regularDefendRepeat"));

            if (resultSet.get("regularDefendTime")!=null) {
                // Example: 7200 s is 02:00 in GMT+8, which is 18:00 the day before on a phone at
                // GMT+0. The GMT+8 day is later, so the mask shifts right: 0b0000011 becomes
                // 0b1000001.
                Date start = getLocalTime(t1.getRegularDefendTime());
                Calendar startTime = Calendar.getInstance();
                startTime.setTime(start);
                Calendar startChinaStandardTime = getChinaStandarTime(start);

                if (compareDay(startChinaStandardTime, startTime) > 0) {
                    select = changeSelect(select, true);
                    t1.setRegularDefendRepeat(select);

                } else if (compareDay(startChinaStandardTime, startTime) < 0){
                    select = changeSelect(select, false);
                    t1.setRegularDefendRepeat(select);
                }
            }
            t1.setRegularDefendRepeat(select);
        }

        if (resultSet.get("regularUnDefendRepeat")!=null) {
            // Same day correction for the disarm time and its mask.
            int select = Integer.valueOf(resultSet.get("regularUnDefendRepeat"));

            if (resultSet.get("regularUnDefendTime")!=null) {
                Date end = getLocalTime(t1.getRegularUnDefendTime());
                Calendar endTime = Calendar.getInstance();
                endTime.setTime(end);
                Calendar endChinaStandardTime = getChinaStandarTime(end);

                if (compareDay(endChinaStandardTime, endTime) > 0) {
                    select = changeSelect(select, true);
                    t1.setRegularUnDefendRepeat(select);

                } else if (compareDay(endChinaStandardTime, endTime) < 0){
                    select = changeSelect(select, false);
                    t1.setRegularUnDefendRepeat(select);
                }
            }
            t1.setRegularUnDefendRepeat(select);
        }

        if (resultSet.get("authAlarmPush") != null) {
            t1.setAuthAlarmPush(Boolean.valueOf(resultSet.get("authAlarmPush")));
        }

        if (resultSet.get("authDefendControl") != null) {
            t1.setAuthDefendControl(Boolean.valueOf(resultSet.get("authDefendControl")));
        }

        if (resultSet.get("isVirtual") != null) {
            t1.setVirtual(Boolean.valueOf(resultSet.get("isVirtual")));
        }

        if (resultSet.get("shareStart") != null) {
            t1.setShareStart(Integer.valueOf(resultSet.get("shareStart")));
        }

        if (resultSet.get("shareEnd") != null) {
            t1.setShareEnd(Integer.valueOf(resultSet.get("shareEnd")));
        }

        if (resultSet.get("shareStartRepeat") != null) {
            t1.setShareStartRepeat(Integer.valueOf(resultSet.get("shareStartRepeat")));
        }

        if (resultSet.get("zigbeeVersion") != null) {
            t1.setZigbeeVersion(resultSet.get("zigbeeVersion"));
        }

        if (resultSet.get("zigbeeMacAddress") != null) {
            t1.setZigbeeMacAddress(resultSet.get("zigbeeMacAddress"));
        }

        if (resultSet.get("macAddress") != null) {
            t1.setMacAddress(resultSet.get("macAddress"));
        }

        // children is stored as the raw string, not parsed.
        t1.setChildren(resultSet.get("children"));

        return t1;
    }

    /**
     * Turns each entry of the reply's "children" array into a T1Fitting. type and manufacturerCode
     * are required; parseInt throws on a missing one, and the whole list is lost. A fitting of
     * type 149 marks the static t1 as having a siren. Nothing here clears that flag, so it stays
     * set until a new t1 is parsed.
     */
    private ArrayList<T1Fitting> getFittingListFromResult(String result) {
        ArrayList<T1Fitting> list = new ArrayList<>();

        List<HashMap<String, String>> resultSet = JsonHelper.obtianFieldMaps(result, "children");

        for (HashMap<String, String> values : resultSet) {
            T1Fitting fitting = new T1Fitting();

            fitting.setUserId(values.get("userId"));
            fitting.setDeviceId(values.get("deviceId"));
            fitting.setDevicePartId(values.get("devicePartId"));
            fitting.setBarCode(values.get("barcode"));
            fitting.setType(Integer.parseInt(values.get("type")));

            if (fitting.getType() == 149) { // Siren
                t1.setHasSiren(true);
            }
            fitting.setManufacturerCode(Integer.parseInt(values.get("manufacturerCode")));

            if (values.get("partCode") != null) {
                fitting.setPartCode(Integer.parseInt(values.get("partCode")));
            }

            if (values.get("name") != null) {
                fitting.setName(values.get("name"));
            }

            if (values.get("location") != null) {
                fitting.setPosition(values.get("location"));
            }

            if (values.get("masterUnDefend") != null) {
                fitting.setMasterUnDefend(Boolean.parseBoolean(values.get("masterUnDefend")));
            }
            if (values.get("masterAwayDefend") != null) {
                fitting.setMasterAwayDefend(Boolean.parseBoolean(values.get("masterAwayDefend")));
            }
            if (values.get("masterHomeDefend") != null) {
                fitting.setMasterHomeDefend(Boolean.parseBoolean(values.get("masterHomeDefend")));
            }

            if (values.get("state") != null) {
                fitting.setState(Integer.parseInt(values.get("state")));
            }


            if (values.get("dataState") != null) {
                fitting.setDataState(Integer.parseInt(values.get("dataState")));
            }

            if (values.get("lowVoltage") != null) {
                fitting.setLowVoltage(Boolean.parseBoolean(values.get("lowVoltage")));
            }

            if (values.get("zigbeeMacAddress") != null) {
                fitting.setZigbeeMacAddress(values.get("zigbeeMacAddress"));
            }

            if (values.get("deleteOn") != null) {
                fitting.setDeleteOn(Long.parseLong(values.get("deleteOn")));
            }

            if (values.get("addOn") != null) {
                fitting.setAddOn(Long.parseLong(values.get("addOn")));
            }

            if (values.get("sirenDuration") != null) {
                fitting.setSirenDuration(Integer.parseInt(values.get("sirenDuration")));
            }

            if (values.get("sirenVolume") != null) {
                fitting.setSirenVolume(Integer.parseInt(values.get("sirenVolume")));
            }

            if (values.get("lightSwitch") != null) {
                fitting.setLightSwitch(Boolean.parseBoolean(values.get("lightSwitch")));
            }

            if (values.get("sirenSwitch") != null) {
                fitting.setSirenSwitch(Boolean.parseBoolean(values.get("sirenSwitch")));
            }

            if (values.get("offNet") != null) {
                fitting.setOffNet(Boolean.parseBoolean(values.get("offNet")));
            }

            if (values.get("productVersion") != null) {
                fitting.setProductVersion(values.get("productVersion"));
            }

            list.add(fitting);
        }

        return list;
    }

    /**
     * Static parser for an event array. eventRecordId, userId, companyCode, type, deviceId and
     * alarmTime are required; a missing one makes parsing throw.
     */
    public static ArrayList<T1Event> getEventListFromResult(String result) {
        ArrayList<T1Event> list = new ArrayList<>();

        ArrayList<HashMap<String, String>> resultSet = JsonHelper.transHashMaps(result);

        for (HashMap<String, String> values : resultSet) {
            T1Event event = new T1Event();

            event.setEventRecordId(Integer.parseInt(values.get("eventRecordId")));
            event.setUserId(Integer.parseInt(values.get("userId")));
            event.setCompanyCode(Integer.parseInt(values.get("companyCode")));
            event.setType(Integer.parseInt(values.get("type")));
            event.setDeviceId(Integer.parseInt(values.get("deviceId")));
            event.setDeviceName(values.get("deviceName")); //这个是一起都是主机的名称
            event.setMacAddress(values.get("macAddress"));
            event.setAlarmTime(Long.parseLong(values.get("alarmTime")));

            if (values.get("devicePartId") != null) {
                event.setDevicePartId(Integer.parseInt(values.get("devicePartId")));
            }

            if (values.get("partName") != null) {
                event.setPartName(values.get("partName"));
            }

            if (values.get("partBarcode") != null) {
                event.setPartBarcode(values.get("partBarcode"));
            }

            if (values.get("partLocation") != null) {
                event.setPartLocation(values.get("partLocation"));
            }

            if (values.get("alarmType") != null) {
                // Parsed as a byte, so a value outside -128..127 throws.
                event.setAlarmType(Byte.parseByte(values.get("alarmType")));
            }

            if (values.get("partType") != null) {
                event.setPartType(Integer.parseInt(values.get("partType")));
            }

            if (values.get("triggerType") != null) {
                event.setTriggerType(Integer.parseInt(values.get("triggerType")));
            }

            if (values.get("hasImage") != null) {
                event.setHasImage(Boolean.valueOf(values.get("hasImage")));
            }

            if (values.get("imagePath") != null) {
                event.setImagePath(values.get("imagePath"));
            }

            if (values.get("deviceType") != null) {
                event.setDeviceType(Integer.parseInt(values.get("deviceType")));
            }

            list.add(event);
        }

        return list;
    }

    /**
     * Maps the mode to defendState: stay 2, disarm 3, away 1. An unknown mode sends an empty body.
     * Uses the id passed in rather than t1.
     */
    public void doArmOperating(int id, int operating) {
        HashMap<String, String> param = new HashMap<>();

        switch (operating) {
            case OPERATING_STAY: //在家布防
                param.put("defendState", "2");
                break;

            case OPERATING_DISARM: //撤防
                param.put("defendState", "3");
                break;

            case OPERATING_AWAY: //离家布防
                param.put("defendState", "1");
                break;
        }

        util.setEntireCallback(this);
        util.Put("devices/" + id, param, OPERATING, tokey);
    }

    /**
     * Only "alarmDelay" or "dependDelay" is sent; any other type sends an empty PUT for the device
     * in t1.
     */
    public void editDelay(String type, int value) {
        HashMap<String, String> param = new HashMap<>();

        if (type.equals("alarmDelay")) { //延时触发报警
            param.put("alarmDelay", String.valueOf(value));
        } else if (type.equals("dependDelay")) { //布防延时
            param.put("dependDelay", String.valueOf(value));
        }

        util.setEntireCallback(this);
        util.Put("devices/" + t1.getDeviceId(), param, EDIT_DELAY, tokey);
    }

    //控制延时布防
    public void editDelayEnable(boolean enable) {
        // Shares the EDIT_DELAY tag with editDelay, so the listener cannot tell the two replies
        // apart.
        HashMap<String, String> param = new HashMap<>();

        param.put("delayEnable", String.valueOf(enable));

        util.setEntireCallback(this);
        util.Put("devices/" + t1.getDeviceId(), param, EDIT_DELAY, tokey);
    }

    /**
     * Only "sirenVolume" or "sirenDuration" is sent; other types send an empty body.
     */
    public void editSiren(String type, int value) {
        HashMap<String, String> param = new HashMap<>();

        if (type.equals("sirenVolume")) {
            param.put("sirenVolume", String.valueOf(value));
        } else if (type.equals("sirenDuration")) {
            param.put("sirenDuration", String.valueOf(value));
        }

        util.setEntireCallback(this);
        util.Put("devices/" + t1.getDeviceId(), param, EDIT_SIREN, tokey);
    }

    /**
     * String.valueOf turns a null name into the text "null".
     */
    public void editName(T1 t1) {
        HashMap<String, String> param = new HashMap<>();
        param.put("name", String.valueOf(t1.getName()));

        util.setEntireCallback(this);
        util.Put("devices/" + t1.getDeviceId(), param, EDIT_NAME, tokey);
    }

    /**
     * Success is decided by the ":1" test in onSuccess.
     */
    public void deleteT1(T1 t1) {
        util.setEntireCallback(this);
        util.Del("devices/" + t1.getDeviceId(), null, DELETE_T1, tokey);
    }

    /**
     * The barcode is upper-cased; addFittingT1_3 sends it as given, with a ZigBee MAC added.
     */
    public void addFitting(T1 t1, String fittingID) {
        util.setEntireCallback(this);
        HashMap<String, String> values = new HashMap<>();
        values.put("barcode", fittingID.toUpperCase());
        values.put("deviceId", String.valueOf(t1.getDeviceId()));
        util.Post("parts", values, ADD_T1_FITTING, tokey);
    }

    /**
     * Same body as addFitting, posted to parts/new; replies share the ADD_T1_FITTING messages.
     */
    public void addFittingNew(T1 t1, String fittingID) {
        util.setEntireCallback(this);
        HashMap<String, String> values = new HashMap<>();
        values.put("barcode", fittingID.toUpperCase());
        values.put("deviceId", String.valueOf(t1.getDeviceId()));
        util.Post("parts/new", values, ADD_T1_FITTING, tokey);
    }

    public void addFittingT1_3(T1 t1, String fittingID, String mac) {
        util.setEntireCallback(this);
        HashMap<String, String> values = new HashMap<>();
        values.put("barcode", fittingID);
        values.put("deviceId", String.valueOf(t1.getDeviceId()));
        values.put("zigbeeMacAddress", mac);
        util.Post("parts", values, ADD_T1_FITTING, tokey);
    }

    //页码从1开始
    public void getAllT1AlarmEvent(int page) {
        // Pages hold 10 events: page 1 asks for start 0, and page 3 for start 20.
        util.setEntireCallback(this);
        HashMap<String, String> values = new HashMap<>();
        values.put("start", String.valueOf((page - 1) * 10));
        values.put("limit", "10");
        values.put("triggerType", "4");
        util.Get("events", values, GET_EVENT, tokey);
    }

    /**
     * Same paging. The time range is sent only when both bounds are non-zero. Type 1 asks for
     * alarmType 3, type 2 for isDefend and type 3 for hasImage; any other value adds no filter.
     * triggerType 4 is always sent.
     */
    public void getEventByCondition(int page, int startTime, int endTime, int type) {
        util.setEntireCallback(this);
        HashMap<String, String> values = new HashMap<>();
        values.put("start", String.valueOf((page - 1) * 10));
        values.put("limit", "10");

        if (startTime != 0 && endTime != 0) {
            values.put("alarmTimeStart", String.valueOf(startTime));
            values.put("alarmTimeEnd", String.valueOf(endTime));
        }

        if (type != 0) {
            switch (type) {
                case 1:
                    values.put("alarmType", String.valueOf(3));
                    break;

                case 2:
                    values.put("isDefend", String.valueOf(true));
                    break;

                case 3:
                    values.put("hasImage", String.valueOf(true));
                    break;
            }
        }


        values.put("triggerType", "4");
        util.Get("events", values, GET_EVENT, tokey);
    }

    /**
     * With isSetTime, time[0] is the arm time and time[1] the disarm time on the phone, so at
     * least two dates are needed or indexing throws. Both are converted to GMT+8, and the weekday
     * masks of the t1 passed in are shifted and written back when the converted time lands on
     * another day. Without isSetTime only regularDefendEnable is sent.
     */
    public void editTiming(T1 t1, boolean isSetTime, Date... time) {
        HashMap<String, String> param = new HashMap<>();
        param.put("regularDefendEnable", String.valueOf(t1.isRegularDefendEnable()));

        if (isSetTime) {
            Calendar startTime = Calendar.getInstance();
            startTime.setTime(time[0]);
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(time[1]);

            Calendar startChinaStandardTime = getChinaStandarTime(time[0]); // 获取国标时间
            Calendar endChinaStandardTime = getChinaStandarTime(time[1]); // 获取国标时间
            // 重复布防与布防时间转换跨天
            if (compareDay(startChinaStandardTime, startTime) > 0) {
                // Example: 20:00 on a phone at GMT+0 is 04:00 the next day in GMT+8, so the mask
                // shifts left: 0b0000011 becomes 0b0000110.
                int select = changeSelect(t1.getRegularDefendRepeat(), false); // false 即左移
                t1.setRegularDefendRepeat(select);
            } else if (compareDay(startChinaStandardTime, startTime) < 0) {
                int select = changeSelect(t1.getRegularDefendRepeat(), true); // 注意这里的参数是true, 即右移
                t1.setRegularDefendRepeat(select);
            }
            // 重复撤防与撤防时间转换跨天
            if (compareDay(endChinaStandardTime, endTime) > 0) {
                int select = changeSelect(t1.getRegularUnDefendRepeat(), false); // false 即左移
                t1.setRegularUnDefendRepeat(select);
            } else if (compareDay(endChinaStandardTime, endTime) < 0) {
                int select = changeSelect(t1.getRegularUnDefendRepeat(), true); // 注意这里的参数是true, 即右移
                t1.setRegularUnDefendRepeat(select);
            }

            // Seconds since midnight in GMT+8, with seconds dropped: 22:30 gives 22*3600 + 30*60 =
            // 81000. getLocalTime reads this back.
            int regularDefendTime = startChinaStandardTime.get(Calendar.HOUR_OF_DAY) * 60 * 60 + startChinaStandardTime.get(Calendar.MINUTE) * 60;
            int regularUnDefendTime = endChinaStandardTime.get(Calendar.HOUR_OF_DAY) * 60 * 60 + endChinaStandardTime.get(Calendar.MINUTE) * 60;

            param.put("regularDefendTime", String.valueOf(regularDefendTime));
            param.put("regularUnDefendTime", String.valueOf(regularUnDefendTime));
            param.put("regularDefendRepeat", String.valueOf(t1.getRegularDefendRepeat()));
            param.put("regularUnDefendRepeat", String.valueOf(t1.getRegularUnDefendRepeat()));
        }

        util.setEntireCallback(this);
        util.Put("devices/" + t1.getDeviceId(), param, EDIT_TIMING, tokey);
    }


    /**
     * Returns a Calendar in the phone's zone whose fields read as the GMT+8 wall clock of date, so
     * compareDay against a phone-zone Calendar shows whether the day differs. Example: 20:00 on
     * day D at GMT+0 gives the fields of 04:00 on D+1. Milliseconds are not set and keep the
     * current time's value.
     */
    public static Calendar getChinaStandarTime(Date date) {
        // 对时间进行中国标准化，使用北京时间
        TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        calendar.setTime(date);

        // 默认默认格式化时间标准
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        return calendar2;
    }

    /**
     * Only the sign is used: the year difference when the years differ, otherwise the day-of-year
     * difference. Dec 31 against Jan 1 of the next year gives -1.
     */
    private static int compareDay(Calendar a, Calendar b) {
        if (a.get(Calendar.YEAR) != b.get(Calendar.YEAR)) {
            return a.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        }
        return a.get(Calendar.DAY_OF_YEAR) - b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Transform the time in server to phone time.
     */
    public static Date getLocalTime(int time) {
        // time is seconds since midnight in GMT+8, so 81000 gives hour 22 and minute 30. These are
        // set on today's date as seen in GMT+8, with seconds and milliseconds taken from now, and
        // that instant is returned. Read in the phone's zone it may fall on another day, which
        // getT1FromResult checks.
        int hour = time / 3600;
        int minute = (time % 3600) / 60;

        TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        // 默认默认格式化时间标准
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeZone(TimeZone.getDefault()); // 默认是当前的手机时区
        calendar2.setTime(calendar.getTime());

        return calendar2.getTime();
    }

    /**
     * Shifts the 7 weekday repeat bits by one day, for when the time zone change moves the time to another day.
     * 布撤防时间换算到服务器时区后跨天时, 重复的星期也要随之移动一天.
     */
    public static int changeSelect(int select, boolean right) {
        // Rotates within the low 7 bits. Right: 0b0000101 (5) becomes 0b0000010, and the dropped
        // low bit wraps to bit 6, giving 66. Left: 0b1000001 (65) becomes 0b0000010 after masking,
        // and the dropped bit 6 wraps to bit 0, giving 3. Input bits above bit 6 are cut off by
        // the left shift's mask but moved down by the right shift.
        int newSelect;
        if (right) { // 向右移
            newSelect = (select >> 1); // 先右移
            if ((select & 0b00000001) == 1) { // 最低位移出后转到最高位
                newSelect |= 0b01000000;
            }
        } else { // 向左移
            newSelect = ((select << 1) & 0b01111111); // 先左移, 只保留右边7位
            if ((select & 0b01000000) != 0) { // 最高位移出后转到最低位
                newSelect |= 0b00000001;
            }
        }
        return newSelect;
    }

    //重置ZigBee
    public void resetZigbee() {
        // Sends an empty PUT to the resetzb path of the device in t1; success is the "result":1
        // test.
        HashMap<String, String> param = new HashMap<>();
        util.setEntireCallback(this);
        util.Put("devices/" + t1.getDeviceId() + "/resetzb", param, RESET_ZIGBEE, tokey);
    }

    //同步主机信息
    public void sync() {
        // SYNC has no branch of its own, so the listener gets event -1 on both success and
        // failure.
        HashMap<String, String> param = new HashMap<>();
        util.setEntireCallback(this);
        util.Post("devices/" + t1.getDeviceId() + "/sync", param, SYNC, tokey);
    }

    //重置一个配件
    public void singleFittingReconnect(String partId) {
        // Tag -1 sends both success and failure to the default branches, reported with event -1.
        HashMap<String, String> param = new HashMap<>();
        util.setEntireCallback(this);
        util.Post("parts" + "/" + partId + "/conn", param, -1, tokey);
    }

    //静音
    public void silence() {
        // Mutes the device that raised the current alarm, as held in PushInfoManage. The path is
        // built first; the two values are then cleared as soon as the request is sent, whatever
        // the reply.
        HashMap<String, String> param = new HashMap<>();
        util.setEntireCallback(this);
        util.Post("devices/" + PushInfoManage.ALARM_DEVICE_ID + "/mute", param, SILENCE, tokey);

        // 点击静音后, 需要把全局的Push-Service信息清除
        PushInfoManage.ALARM_DEVICE_ID = 0;
        PushInfoManage.ALARM_TIME = 0L;
    }

    // Check whether need to update.
    public void checkUpdateInfo(int type) {
        // The result is stored per device type in allDeviceUpdateInfoHashMap; the listener only
        // gets true.
        HashMap<String, String> param = new HashMap<>();
        util.setEntireCallback(this);
        util.Get("devices" + "/version" + "/" + type, param, GET_DEVICE_NEW_VERSION, tokey);
    }

    // Start to update devices.
    public void deviceUpdate(int deviceId, String productVersion) {
        // Asks the server to upgrade deviceId to productVersion; the listener gets true or false
        // with code 0.
        HashMap<String, String> param = new HashMap<>();
        param.put("productVersion", productVersion);

        util.setEntireCallback(this);
        util.Post("devices" + "/" + deviceId + "/upgrade", param, UPDATE_DEVICE, tokey);
    }

    // Get Update Progress
    public void getUpdateProgress(int deviceId) {
        // The progress body goes to the listener as a string; a -4 error for this tag is not
        // reported.
        HashMap<String, String> param = new HashMap<>();
        util.setEntireCallback(this);
        util.Get("devices" + "/" + deviceId + "/upgrade", param, UPDATE_CHECK, tokey);
    }

    /**
     * allowTime is the value passed in; INTONET_ZIGBEE falls into the default branches with event
     * -1.
     */
    public void intonetZigbee(int time) {
        HashMap<String, String> param = new HashMap<>();
        param.put("allowTime", String.valueOf(time));
        util.setEntireCallback(this);
        util.Put("devices/" + t1.getDeviceId() + "/intonet", param, INTONET_ZIGBEE, tokey);
    }

    // Delete the fitting.
    public void deleteFitting(String pathId) {
        // pathId is appended to parts/ as given; the reply is judged by the "result":1 test.
        util.setEntireCallback(this);
        util.Del("parts/" + pathId, null, DELETE_FITTING, tokey);
    }
}
