/*
 * Wraps the EZOpenSDK camera service and the platform's HTTP API behind one shared helper: logging
 * in, reading the device list, Wi-Fi provisioning, probing, adding, renaming and deleting devices,
 * and reading fields out of scanned QR text. Most device calls run on MyExecutors and report back
 * by posting a Message to a Handler the caller supplies, with `what` set to an EnumEvent code or a
 * raw SDK error code. Platform requests register this object as HttpUtil's callback. onSuccess and
 * onError then pass results to ezListener, and a fetched platform token is pushed into the SDK.
 * The Wi-Fi credentials, context and last scanned serial live in static fields shared across
 * calls.
 */
package com.norrolor.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.EzDevInfo;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MyExecutors;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class EzDeviceHelper implements HttpUtil.OnHttpCallback {
    /**
     * Static, so the no-argument getI() can build the singleton from a context stored earlier by
     * Init or getI(Context); if neither ran first, the helper is built with null.
     */
    private static Context mContext = null;

    protected final static EZOpenSDK mEZOpen = EZOpenSDK.getInstance();

    private static EzDeviceHelper instance;

    private static String TAG = EzDeviceHelper.class.getSimpleName();

    private EZProbeDeviceInfo mEZProbeDeviceInfo;
    /**
     * Written only by setWifi and read by configWifi, which dereferences both, so setWifi must run
     * first.
     */
    private static String mWiFiId;
    private static String mWiFiPassword;
    /**
     * Set as a side effect of isEzDevice to the serial parsed from the last scanned text.
     */
    private static String mDevSenCode;

    public static String mEvzivToken;
    public static String mEzvivUserId;
    /**
     * Receiver for setEzState; while null, state codes are dropped.
     */
    private EzStateListing mEzStateListing;

    private MyHandler myHandler;
    private OnEzDeviceHelperListener ezListener;
    /**
     * Filled on a background thread by obtainEZCameraInfo; null until a fetch succeeds.
     */
    private List<EZDeviceInfo> mEzCameraInfos;

    /**
     * open ezviz login(注册) page
     */
    public static void onOpenLoginPage() {
        mEZOpen.openLoginPage();
    }

    /**
     * Stores under the same key that getEzToken reads back.
     */
    public void saveEzToken(EZAccessToken token) {
        MySampleDate.get().saveStringValue("EzvizTokey", token.getAccessToken());
        Lg.i(TAG, "saveEzToken end");
    }

    private String getEzToken() {
        Lg.i(TAG, "getEzToken Tokey");
        return MySampleDate.get().getStringValue("EzvizTokey");
    }

    /**
     * Private so instances come only from getI; each instance gets its own MyHandler bound to it.
     */
    private EzDeviceHelper(Context c) {
        mContext = c;
        myHandler = new MyHandler(this);
    }

    /**
     * The context matters only on the first call; once the instance exists, c is ignored.
     */
    public static EzDeviceHelper getI(Context c) {
        if (instance == null) {
            instance = new EzDeviceHelper(c);
        }
        return instance;
    }

    public static EzDeviceHelper getI() {
        if (instance == null) {
            instance = new EzDeviceHelper(mContext);
        }
        return instance;
    }

    /**
     * Only records the context; it does not create the instance.
     */
    public static void Init(Context context) throws Exception {
        if (context == null) {
            throw new Exception("Context is null");
        }
        mContext = context;
    }

    /**
     * 判断是不是萤石设备（目前总是返回 true）
     *
     * @param serial 通过二维码扫描 获取到的设备序列号 进行判断
     * @return 判断后返回的结果
     */
    public boolean isEzvizDevice(String serial) {
        return true;
    }

    /**
     * 获取设备列表
     **/
    public void obtainEZCameraInfo() {
        // Each call starts a new thread, and the result is only stored in mEzCameraInfos, so
        // callers must read getEzCameraInfos later.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Asks for page 0 with a page size of 10, so at most the first ten devices are
                    // kept.
                    mEzCameraInfos = EZOpenSDK.getInstance().getDeviceList(0, 10);
                    if (mEzCameraInfos != null) {
                        Lg.i(TAG, "obtainEZCameraInfo :" + mEzCameraInfos.toString());
                    }
                } catch (BaseException e) {
                    Lg.i(TAG, "obtainEZCameraInfo exception :" + e.getMessage());
                    // Runs on the worker thread, so the state listener is invoked off the main
                    // thread with the SDK error code and an empty result.
                    setEzState(e.getErrorCode(), "");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns whatever the last completed fetch stored: null before any success, possibly stale
     * afterwards.
     */
    public List<EZDeviceInfo> getEzCameraInfos() {
        return mEzCameraInfos;
    }

    //--------------------------------------------绑定Ez设备---------------------------------------
    public void InquiryEZCameraInfo(final String deviceSerial, final Handler handler) {
        // Polls probeDeviceInfo until it returns a device or a terminal error code arrives. Each
        // failed probe posts InquiryEZCameraInfoFail with the error code as a string. An interrupt
        // during the wait is swallowed and polling continues.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                EZProbeDeviceInfo info = null;
                boolean isContinune = true;
                do {
                    try {
                        // The wait comes before the probe, so the first probe happens 20 s after
                        // submission and each retry 20 s after the previous one.
                        Thread.sleep(20 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        info = EZOpenSDK.getInstance().probeDeviceInfo(deviceSerial);
                        if (info != null) {
                            Lg.i(TAG, "查询设备状态成功");
                            Lg.i(TAG, "obtain EZ Camera Info :" + info.toString());
                            sendMsg(EnumEvent.InquiryEZCameraInfoSuccess.getEventCode(), "obtainEZCameraInfo success!", handler);
                            Lg.i(TAG, "停止查询");
                            isContinune = false;
                        }
                    } catch (BaseException e) {
                        sendMsg(EnumEvent.InquiryEZCameraInfoFail.getEventCode(), e.getErrorCode() + "", handler);
                        Lg.e(TAG, "obtainEZCameraInfo getErrorCode:" + e.getErrorCode());
                        // Only the listed error codes end the loop; any other code, or a null
                        // result, leads to another 20 s wait and probe.
                        switch (e.getErrorCode()) {
                            case 10000:
                            case 120029:
                            case 120002:
                            case 120022:
                            case 120024:
                            case 120023:
                            case 120020:
                                isContinune = false;
                                break;
                        }
                    }
                } while (info == null && isContinune);
                // Reached after success or a terminal error, so provisioning is stopped in both
                // cases.
                stopEzvizConfigWifi();
            }
        });
    }

    /**
     * 绑定设备
     */
    public void addEzvizDevice(final String deviceSerial, final String deviceVerif, final Handler handler) {
        // On BaseException the Message's `what` is the raw SDK error code rather than an EnumEvent
        // code, and `obj` is the exception's localized message, so the receiving Handler must tell
        // the two kinds of code apart.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Lg.i(TAG, "开始添加设备");
                    // A false result is reported as AddEzDeviceFail.
                    boolean b = EZOpenSDK.getInstance().addDevice(deviceSerial, deviceVerif);
                    if (b) {
                        Lg.i(TAG, "添加设备成功");
                        sendMsg(EnumEvent.AddEzDeviceSuccess.getEventCode(), "", handler);
                    } else {
                        sendMsg(EnumEvent.AddEzDeviceFail.getEventCode(), "", handler);
                    }
                } catch (BaseException e) {
                    Lg.i(TAG, "添加设备失败 ：" + e.getErrorCode());
                    sendMsg(e.getErrorCode(), e.getLocalizedMessage(), handler);
                }
            }
        });
    }

    /**
     * Sets only `what`; used where success or failure is the whole answer.
     */
    private void sendMsg(int stateCode, Handler handler) {
        Message msg = Message.obtain();
        msg.what = stateCode;
        handler.sendMessage(msg);
    }

    /**
     * Chosen over the Object overload whenever a String argument is passed.
     */
    private void sendMsg(int stateCode, String restult, Handler handler) {
        Message msg = Message.obtain();
        msg.what = stateCode;
        msg.obj = restult;
        handler.sendMessage(msg);
    }

    /**
     * Carries an error code in arg2 and leaves obj unset.
     */
    private void sendMsg(int stateCode, int errorCode, Handler handler) {
        Message msg = Message.obtain();
        msg.what = stateCode;
        msg.arg2 = errorCode;
        handler.sendMessage(msg);
    }

    /**
     * Used for non-String payloads such as EzDevInfo.
     */
    private void sendMsg(int what, Object obj, Handler handler) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    //-------------------------------绑定设备后返回的状态信息-------------------------------------------
    private class MyHandler extends Handler {
        /**
         * The helper is held weakly, and messages are ignored once it has been collected.
         */
        WeakReference<EzDeviceHelper> weakReference;

        public MyHandler(EzDeviceHelper e) {
            weakReference = new WeakReference<>(e);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnumEvent event;
            // Only the Normal event is acted on; it forwards `what` to the state listener with an
            // empty result.
            if (weakReference.get() != null) {
                event = EnumEvent.intMapValue(msg.what);
                switch (event) {
                    case Normal:
                        setEzState(msg.what, "");
                        break;
                }
            }
        }

    }

    /**
     * interface class ez state listing equipment with a code
     */
    public interface EzStateListing {
        /**
         * stateCode may be an SDK error code or an event code, depending on the caller.
         */
        public void onState(int stateCode, String result);
    }

    /**
     * Runs on the caller's thread and does nothing without a listener.
     */
    private void setEzState(int stateCode, String restult) {
        if (mEzStateListing != null) {
            mEzStateListing.onState(stateCode, restult);
        }
    }

    /**
     * set ez state
     *
     * @param l state listener
     */
    public void setOnEzStateListing(EzStateListing l) {
        // Replaces any earlier listener; passing null stops state reports.
        mEzStateListing = l;
    }

    /**
     * Must precede configWifi, which reads both values.
     */
    public static void setWifi(String wiFiId, String wiFiPassword) {
        mWiFiId = wiFiId;
        mWiFiPassword = wiFiPassword;
    }

    /**
     * 配网
     *
     * @param mdListener 配网的监听器
     */
    public static void configWifi(final Context c, DeviceDiscoveryListener mdListener) {
        // If either value is empty, nothing is submitted and the discovery listener is never
        // called; null values throw here.
        if (!mWiFiId.isEmpty() && !mWiFiPassword.isEmpty()) {
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    // Any running provisioning session is stopped before the new one starts, so
                    // only one runs at a time.
                    EZOpenSDK.getInstance().stopConfigWiFi();
                    EZOpenSDK.getInstance().startConfigWifi(c, mWiFiId, mWiFiPassword, mdListener);
                }
            });
        }
    }

    /**
     * 停止萤石配网
     */
    public static void stopEzvizConfigWifi() {
        // Catches every Exception so that callers such as the end of the probe loop are not
        // interrupted by a failure here.
        try {
            EZOpenSDK.getInstance().stopConfigWiFi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取探测设备信息
     */
    public void getEZProbeDeviceInfo(final String devSenCode) {
        // Stops provisioning on the caller's thread, then probes on the executor. The result is
        // only logged; nothing is stored, returned or posted.
        EZOpenSDK.getInstance().stopConfigWiFi();
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                EZProbeDeviceInfo info = null;
                // count goes 1..11 across iterations, and the loop continues while count <= 10, so
                // there are at most 11 probes, about 77 s in all.
                int count = 0;
                do {
                    try {
                        info = mEZOpen.probeDeviceInfo(devSenCode);
                        if (info != null) {
                            Log.i(TAG, "getDevInfo :" + info.toString());
                        }
                    } catch (BaseException e) {
                        e.printStackTrace();
                        Log.e(TAG, "getDevInfo in :" + e.getLocalizedMessage());
                    }
                    count++;
                    try {
                        // The 7 s wait runs after every probe, including the successful one,
                        // before the loop condition is checked.
                        Thread.sleep(7 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (info == null && count <= 10);
            }
        });

    }

    /**
     * 判断萤石设备 并进行相应的操作
     */
    public static boolean isEzDevice(String serial) {
        // Splits scanned text into lines: type, serial, verification code and model. Returns true
        // only when a non-empty serial was found, and saves it in mDevSenCode. For example,
        // "TYPE\r\nSN123\r\nCODE\r\nMODEL\r\n" gives type "TYPE" and serial "SN123" and returns
        // true. A null argument throws.
        boolean isEzDev = false;
        String resultString = serial;
        String devSenCode = "";
        // Separators are tried in this order, and the first one present anywhere wins, not the
        // earliest. "\r\n" comes before "\r" and "\n" so that a CRLF is consumed whole. In
        // "A\nB\r\nC" the first line becomes "A\nB".
        String[] keySet = new String[]{"\n\r", "\r\n", "\r", "\n"};

        for (String s : keySet) {
            int fist = resultString.indexOf(s);
            // The first line is split off only if its separator sits before the last three
            // characters. Otherwise the text stays whole and the next loop takes its first line as
            // the serial; for example, "SN123\nX" yields serial "SN123".
            if (fist != -1 && fist < resultString.length() - 3) {
                String devType = (String) resultString.subSequence(0, fist);
                resultString = resultString.substring(fist + s.length());
                Log.i(TAG, "Ezviz Device Type: " + devType);
                isEzDev = true;
                break;
            }
        }

        // Finding any separator here also counts as an Ezviz device, even if the first split was
        // skipped.
        for (String s : keySet) {
            int second = resultString.indexOf(s);
            if (second != -1) {
                devSenCode = (String) resultString.subSequence(0, second);
                resultString = resultString.substring(second + s.length());
                Log.i(TAG, "Ezviz Device SenCode: " + devSenCode);
                isEzDev = true;
                break;
            }
        }
        // The verification code and model are only logged; the result depends solely on the serial
        // being non-empty.
        if (isEzDev) {
            for (String s : keySet) {
                int third = resultString.indexOf(s);
                if (third != -1) {
                    String verificationCode = (String) resultString.subSequence(0, third);
                    resultString = resultString.substring(third + s.length());
                    Log.i(TAG, "Ezviz Device verificationCode: " + verificationCode);
                    break;
                }
            }

            for (String s : keySet) {
                int fourth = resultString.indexOf(s);
                if (fourth != -1) {
                    String devModel = (String) resultString.subSequence(0, fourth);
                    Log.i(TAG, "Ezviz Device devModel : " + devModel);
                    break;
                }
            }
            mDevSenCode = devSenCode;
            return !devSenCode.isEmpty();
        }
        return false;
    }

    /**
     * Same line splitting as isEzDevice, but it changes no state and returns the serial, or ""
     * when no separator follows it.
     */
    public static String getEzvizDeviceSerial(String serial) {
        String resultString = serial;
        String devSenCode = "";

        String[] keySet = new String[]{"\n\r", "\r\n", "\r", "\n"};

        for (String s : keySet) {
            int fist = resultString.indexOf(s);
            if (fist != -1 && fist < resultString.length() - 3) {
                String devType = (String) resultString.subSequence(0, fist);
                resultString = resultString.substring(fist + s.length());
                Log.i(TAG, "Ezviz Device devType: " + devType);
                break;
            }
        }

        for (String s : keySet) {
            int second = resultString.indexOf(s);
            if (second != -1) {
                devSenCode = (String) resultString.subSequence(0, second);
                resultString = resultString.substring(second + s.length());
                Log.i(TAG, "is Ezviz Device devSenCode: " + devSenCode);
                break;
            }
        }

        for (String s : keySet) {
            int third = resultString.indexOf(s);
            if (third != -1) {
                String verificationCode = (String) resultString.subSequence(0, third);
                resultString = resultString.substring(third + s.length());
                Log.i(TAG, "is Ezviz Device verificationCode: " + verificationCode);
                break;
            }
        }

        for (String s : keySet) {
            int fourth = resultString.indexOf(s);
            if (fourth != -1) {
                String devModel = (String) resultString.subSequence(0, fourth);
                Log.i(TAG, "Ezviz Device devModel : " + devModel);
                break;
            }
        }
        return devSenCode;
    }

    /**
     * Returns the fourth line. The model needs a separator after it, so text ending in "MODEL"
     * with no trailing break yields "".
     */
    public static String getEzvizDeviceModel(String serial) {
        String resultString = serial;
        String devModel = "";

        String[] keySet = new String[]{"\n\r", "\r\n", "\r", "\n"};

        for (String s : keySet) {
            int fist = resultString.indexOf(s);
            if (fist != -1 && fist < resultString.length() - 3) {
                String devType = (String) resultString.subSequence(0, fist);
                resultString = resultString.substring(fist + s.length());
                Log.i(TAG, "Ezviz Device devType: " + devType);
                break;
            }
        }

        for (String s : keySet) {
            int second = resultString.indexOf(s);
            if (second != -1) {
                String devSenCode = (String) resultString.subSequence(0, second);
                resultString = resultString.substring(second + s.length());
                Log.i(TAG, "is Ezviz Device devSenCode: " + devSenCode);
                break;
            }
        }

        for (String s : keySet) {
            int third = resultString.indexOf(s);
            if (third != -1) {
                String verificationCode = (String) resultString.subSequence(0, third);
                resultString = resultString.substring(third + s.length());
                Log.i(TAG, "is Ezviz Device verificationCode: " + verificationCode);
                break;
            }
        }

        // Only this loop keeps its value; the earlier loops just advance resultString past the
        // type, serial and code.
        for (String s : keySet) {
            int fourth = resultString.indexOf(s);
            if (fourth != -1) {
                devModel = (String) resultString.subSequence(0, fourth);
                Log.i(TAG, "Ezviz Device devModel : " + devModel);
                break;
            }
        }
        return devModel;
    }


    /**
     * Returns the third line of the scanned text, or "" when no separator follows it; it parses no
     * further than that.
     */
    public static String getEzvizDeviceVerificatin(String serial) {
        String resultString = serial;
        String verificationCode = "";

        String[] keySet = new String[]{"\n\r", "\r\n", "\r", "\n"};

        for (String s : keySet) {
            int fist = resultString.indexOf(s);
            if (fist != -1 && fist < resultString.length() - 3) {
                String devType = (String) resultString.subSequence(0, fist);
                resultString = resultString.substring(fist + s.length());
                Log.i(TAG, "Ezviz Device devType: " + devType);
                break;
            }
        }

        for (String s : keySet) {
            int second = resultString.indexOf(s);
            if (second != -1) {
                String devSenCode = (String) resultString.subSequence(0, second);
                resultString = resultString.substring(second + s.length());
                Log.i(TAG, "Ezviz Device 序号: " + devSenCode);
                break;
            }
        }

        for (String s : keySet) {
            int third = resultString.indexOf(s);
            if (third != -1) {
                verificationCode = (String) resultString.subSequence(0, third);
                resultString.substring(third + s.length());
                Log.i(TAG, "Ezviz Device 验证码: " + verificationCode);
                break;
            }
        }
        return verificationCode;
    }

    //--------------------------------Ez Device Operation-----------------------------------------
    public boolean onSetDeviceName(String deviceSerial, String deviceName) {
        // The SDK call runs on the caller's thread, unlike the executor-based methods. Any
        // BaseException becomes false.
        boolean result;
        try {
            EZOpenSDK.getInstance();
            result = EZOpenSDK.getInstance().setDeviceName(deviceSerial, deviceName);
        } catch (BaseException e) {
            Lg.e(TAG, "Set Device Name exception :" + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Posts DelDeviceSuccess or DelDeviceFail. Only a failure from an exception also carries the
     * SDK error code in arg2.
     */
    public void onDelDevice(final String deviceSerial, final Handler handler) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isDel = EZOpenSDK.getInstance().deleteDevice(deviceSerial);
                    if (isDel) {
                        sendMsg(EnumEvent.DelDeviceSuccess.getEventCode(), handler);
                    } else {
                        sendMsg(EnumEvent.DelDeviceFail.getEventCode(), handler);
                    }
                    Lg.i(TAG, " 设备删除是否成功 :" + isDel);
                } catch (BaseException e) {
                    Lg.e(TAG, "on del device exception :" + e.getMessage());
                    Lg.e(TAG, "on del device ErrorCode :" + e.getErrorCode());
                    // The int overload puts the error code in arg2.
                    sendMsg(EnumEvent.DelDeviceFail.getEventCode(), e.getErrorCode(), handler);
                }
            }
        });
    }

    /**
     * Always posts an EzDevInfo with the serial set. On success it also holds the online status
     * and PTZ support; on BaseException only the serial is filled and the event is BaseException.
     */
    public void obtainEzDeviceInfo(final String deviceSerial, final Handler handler) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                EzDevInfo deviceInfo = new EzDevInfo();
                deviceInfo.setDeviceSerial(deviceSerial);
                Lg.i(TAG, " 设备序列:" + deviceSerial);
                try {
                    EZOpenSDK.getInstance();
                    EZDeviceInfo info = EZOpenSDK.getInstance().getDeviceInfo(deviceSerial);
                    deviceInfo.setIsOnline(info.getStatus());
                    deviceInfo.setSupportPTZ(info.isSupportPTZ());
                    sendMsg(EnumEvent.GetEzDeviceInfo.getEventCode(), deviceInfo, handler);
                    Lg.i(TAG, "获取Ez设备信息成功！");
                } catch (BaseException e) {
                    // Sent with a partly filled object so the receiver still knows which serial
                    // failed.
                    sendMsg(EnumEvent.BaseException.getEventCode(), deviceInfo, handler);
                    Lg.e(TAG, "获取Ez设备信息异常: " + e.getMessage());
                }
            }
        });

    }

    //--------------------------------------opt plant info-----------------------------------------
    public void obtainPlantEzvivTokey() {
        // Sends a request only when both the stored login account and platform token are
        // non-empty. The reply arrives in onSuccess under GetPlantEzvizTokeyEvent.
        Lg.i(TAG, "从平台获取萤石的TOKEN !");
        String account = MySampleDate.get().getStringValue("LoginAccount");
        String tokey = MySampleDate.get().getStringValue("ToKen");
        if (!account.isEmpty() && !tokey.isEmpty()) {
            String event = "ysyun/" + account;
            HttpUtil util = HttpUtil.getI();
            util.setEntireCallback(this);
            util.Get(event, null, EnumEvent.GetPlantEzvizTokeyEvent.getEventCode(), MySampleDate.get().getToKen());
        }
    }

    public void obtainPlantEzvizDevList(Context c) {
        Lg.i(TAG, "from plant get Ezviz Device list");
        String tokey = MySampleDate.get().getStringValue("ToKen");
        String ezTokey = MySampleDate.get().getEzToKen();
        Lg.i(TAG, "in obtainPlantEzvizDevList param ezTokey");
        String event = "ysyun/getcameralist";
        // Sends when either token is non-empty, so an empty accessToken parameter can be sent.
        if (!ezTokey.isEmpty() || !tokey.isEmpty()) {
            HttpUtil util = HttpUtil.getI();
            HashMap<String, String> map = new HashMap<>();
            // Requests the first page with ten items per page, the same range as
            // obtainEZCameraInfo.
            map.put("accessToken", ezTokey);
            map.put("pageStart", "0");
            map.put("pageSize", "10");
            util.setEntireCallback(this);
            util.Get(event, map, EnumEvent.GetPlantEzvizDevListEvent.getEventCode(), tokey);
        }
    }

    /**
     * Static, so it uses the static sendMsg(Handler, int, String) overload. The failure message
     * carries the exception text as obj.
     */
    public static void getEzvizPlatSMSVerification(final Handler handler, final String mobileNumber) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    EZOpenSDK.getInstance().getOpenEzvizServiceSMSCode(mobileNumber);
                    sendMsg(handler, EnumEvent.GetEzvizSMSSuccess.getEventCode(), "");
                } catch (BaseException e) {
                    sendMsg(handler, EnumEvent.GetEzvizSMSFail.getEventCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * Same reporting pattern as the SMS request; smsVerifi is the code the user received from
     * getEzvizPlatSMSVerification.
     */
    public static void opentEzvizPlatServer(final Handler handler, final String mobileNumber, final String smsVerifi) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    EZOpenSDK.getInstance().openEzvizService(mobileNumber, smsVerifi);
                    sendMsg(handler, EnumEvent.OpenEzvizServerSuccess.getEventCode(), "");
                } catch (BaseException e) {
                    sendMsg(handler, EnumEvent.OpenEzvizServerFail.getEventCode(), e.getMessage());
                }
            }
        });
    }

    public static void setEzSdkToken(String token) {
        Lg.i(TAG, " 设置萤石SDK token");
        // An empty token is ignored, so the SDK keeps whatever token it had; null throws.
        if (!token.isEmpty()) {
            EZOpenSDK.getInstance().setAccessToken(token);
        }
    }

    /**
     * Handler comes first here; the only overload callable from static methods.
     */
    private static void sendMsg(Handler handler, int what, String obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Receives the results of the platform HTTP requests routed through onSuccess and onError.
     */
    public void setEzDeviceHelperListener(OnEzDeviceHelperListener listener) {
        ezListener = listener;
    }

    /**
     * For the token event, the listener gets the raw JSON before the accessToken is applied to the
     * SDK, so SDK calls made inside the listener still use the old token. GetNewEzCameraIdInfo is
     * only logged.
     */
    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess :" + event);
        switch (event) {
            case GetPlantEzvizTokeyEvent:
                HashMap<String, String> reesultMap = JsonHelper.transHashMap(result);
                if (ezListener != null) {
                    ezListener.onEzDeviceHelperListener(successCode, EnumEvent.GetPlantEzTokeySuccess.getEventCode(), result);
                }
                // Read from the map parsed from the same reply; a reply without this key leaves
                // the SDK token unchanged.
                String ezTokey = reesultMap.get("accessToken");
                if (ezTokey != null) {
                    setEzSdkToken(ezTokey);
                }
                break;
            case GetPlantEzvizDevListEvent:
                if (ezListener != null) {
                    ezListener.onEzDeviceHelperListener(successCode, EnumEvent.GetPlantEzDevListSuccess.getEventCode(), result);
                }
                break;
            case GetNewEzCameraIdInfo:
                Lg.i(TAG, "从服务端获取cameraId");
                break;
        }
    }

    /**
     * Switches on the HTTP error code, not the event. Only 4002 reaches ezListener, with the
     * original eventCode and an empty result; everything else is only logged.
     */
    @Override
    public void onError(int errorCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError :" + event);
        Lg.e(TAG, "errorCode:" + errorCode + "  result:" + ComBase.transferUTF8(result));
        switch (errorCode) {
            case 4002:
                if (ezListener != null) {
                    ezListener.onEzDeviceHelperListener(errorCode, eventCode, "");
                }
                break;

        }
    }

    /**
     * code is the HTTP success or error code; eventCode is an EnumEvent code telling which request
     * or outcome it refers to.
     */
    public interface OnEzDeviceHelperListener {
        void onEzDeviceHelperListener(int code, int eventCode, String result);
    }
}
