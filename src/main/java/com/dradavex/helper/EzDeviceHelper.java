/*
 * Wraps EZOpenSDK calls for login, adding, probing, naming, deleting and querying cameras, Wi-Fi
 * setup and service opening, and reports most outcomes by posting Message objects to a Handler the
 * caller passes in, with what set to an EnumEvent code or a raw SDK error code. One lazily created
 * instance is shared through getI, while the context, Wi-Fi credentials and last parsed serial
 * live in static fields, so Init or getI(Context) should run before getI(), and setWifi before
 * configWifi. Static parsers split scanned text on line breaks into type, serial, verification
 * code and model fields. Requests to the app's own server go through HttpUtil with this object as
 * callback, so their replies arrive in onSuccess and onError, which set the SDK token or forward
 * results to OnEzDeviceHelperListener.
 */
package com.dradavex.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.EzDevCameraInfo;
import com.dradavex.data.EzDevInfo;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MyExecutors;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Description： 萤石设备助手
 */
public class EzDeviceHelper implements HttpUtil.OnHttpCallback {
    /**
     * Filled by the thread in obtainEZCameraInfo; stays null until that thread finishes, so
     * getEzCameraInfos may return null or a list from an earlier query.
     */
    private List<EZCameraInfo> mEzCameraInfos;
    /**
     * Shared instance, created by whichever getI overload runs first and reused afterwards.
     */
    private static EzDeviceHelper instance = null;
    /**
     * Static, so every caller shares one context; written by Init and by the constructor.
     */
    private static Context mContext;
    /**
     * SDK singleton captured at class load; most methods here call EZOpenSDK.getInstance()
     * directly instead, and the two refer to the same SDK object.
     */
    protected static final EZOpenSDK mEZOpen = EZOpenSDK.getInstance();
    private EZProbeDeviceInfo mEZProbeDeviceInfo;
    private static String TAG = EzDeviceHelper.class.getSimpleName();
    /**
     * Receives codes from setEzState; while null those codes are dropped.
     */
    private EzStateListing mEzStateListing;
    /**
     * EzToken
     */
    public static String mEvzivToken;
    /**
     * Ezviz用户ID
     */
    public static String mEzvivUserId;
    /**
     * Built in the constructor with a weak reference back to this helper; it only reacts to the
     * Normal event.
     */
    private MyHandler myHandler;
    /**
     * Wifi 账号 密码
     */
    private static String mWiFiId;
    private static String mWiFiPassword;


    /**
     * Written by isEzDevice with the serial it parsed, only when the text passed the separator
     * checks.
     */
    private static String mDevSenCode;


    /**
     * 去登录页面
     */
    public static void onOpenLoginPage() {
        mEZOpen.openLoginPage();
    }


    /**
     * Stores the token under "EzvizTokey" and its expiry under "TokeyExpire"; getEzToken and
     * getEzTokenExpire read the same keys, so a rename must change both sides.
     */
    public void saveEzToken(EZAccessToken token) {
        MySampleDate.get().saveStringValue("EzvizTokey", token.getAccessToken());
        MySampleDate.get().saveIntValue("TokeyExpire", token.getExpire());
        Lg.i(TAG, "saveEzToken end");
    }

    /**
     * hasToken decides from this stored string alone.
     */
    private String getEzToken() {
        Lg.i(TAG, "getEzToken");
        return MySampleDate.get().getStringValue("EzvizTokey");
    }

    private int getEzTokenExpire() {
        Lg.i(TAG, "getEzToken TokeyExpire :" + MySampleDate.get().getIntValue("TokeyExpire"));
        return MySampleDate.get().getIntValue("TokeyExpire");
    }

    /**
     * Also overwrites the static context, so whichever context created the instance becomes the
     * one getI() falls back to.
     */
    private EzDeviceHelper(Context c) {
        this.mContext = c;
        myHandler = new MyHandler(this);
    }

    /**
     * The context is used only when no instance exists yet; later calls with a different context
     * get the existing instance and their context is ignored.
     */
    public static EzDeviceHelper getI(Context c) {
        if (instance == null) {
            instance = new EzDeviceHelper(c);
        }
        return instance;
    }

    /**
     * Falls back to the static context set by Init or an earlier getI(Context); if neither has
     * run, the instance is built with a null context.
     */
    public static EzDeviceHelper getI() {
        if (instance == null) {
            instance = new EzDeviceHelper(mContext);
        }
        return instance;
    }

    /**
     * Only records the context and does not create the instance, so a later getI() builds the
     * instance with it.
     */
    public static void Init(Context context) throws Exception {
        if (context == null) {
            throw new Exception("Context is null");
        }
        mContext = context;

    }


    /**
     * 判断是否可以是萤石设备
     *
     * @param serial
     * @return
     */
    public boolean isEzvizDevice(String serial) {
        // The serial is not inspected; the method returns true for every input.
        boolean issEzDevice = true;
        return issEzDevice;
    }

    /**
     * 查询萤石的账号下设备信息
     */
    public void obtainEZCameraInfo() {
        // Runs on a new plain thread, so the caller returns at once and must not read
        // getEzCameraInfos until this finishes; no message is posted on success.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Requests page index 0 with page size 10, so at most ten cameras are kept and
                    // any beyond that are not fetched.
                    mEzCameraInfos = EZOpenSDK.getInstance().getCameraList(0, 10);
                    if (mEzCameraInfos != null)
                        Lg.i(TAG, "obtainEZCameraInfo :" + mEzCameraInfos.toString());
                } catch (BaseException e) {
                    Lg.i(TAG, "obtainEZCameraInfo exception :" + e.getMessage());
                    // The SDK error code goes to EzStateListing with an empty result string;
                    // nothing is posted to a Handler on failure here.
                    setEzState(e.getErrorCode(), "");
                    e.printStackTrace();
                }
            }
        }.start();
    }


    public List<EZCameraInfo> getEzCameraInfos() {
        return mEzCameraInfos;
    }


    /**
     * 查询设备是否添加成功
     *
     * @param deviceSerial
     * @param handler
     */

    public void InquiryEZCameraInfo(final String deviceSerial, final Handler handler) {
        // Polls probeDeviceInfo until the device answers or one of the listed error codes ends the
        // loop, then stops Wi-Fi configuration.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                // Stays true until a probe succeeds or a listed error code clears it; any other
                // error keeps the loop going without a limit.
                boolean isContinune = true;
                EZProbeDeviceInfo info = null;
                do {
                    try {
                        // Waits 20 seconds before every probe, including the first, giving the
                        // device time to join the network; an interrupt is printed and the probe
                        // still runs.
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A non-null result ends the loop both through isContinune and through the
                        // while condition.
                        info = EZOpenSDK.getInstance().probeDeviceInfo(deviceSerial);
                        if (info != null) {
                            Lg.i(TAG, "查询设备状态成功");
                            Lg.i(TAG, "obtain EZ Camera Info :" + info.toString());
                            sendMsg(EnumEvent.InquiryEZCameraInfoSuccess.getEventCode(), "obtainEZCameraInfo success!", handler);
                            Lg.i(TAG, "停止查询");
                            isContinune = false;
                        }
                    } catch (BaseException e) {
                        // Every failed probe posts InquiryEZCameraInfoFail with the error code as
                        // a string in obj, even for codes that keep polling, so the handler can
                        // get one failure message roughly every 20 seconds.
                        sendMsg(EnumEvent.InquiryEZCameraInfoFail.getEventCode(), "" + e.getErrorCode(), handler);
                        Lg.e(TAG, "obtainEZCameraInfo getErrorCode:" + e.getErrorCode());
                        // these error codes end the polling
                        switch (e.getErrorCode()) {
                            case 10000:
                                isContinune = false;
                                break;
                            case 120022:
                                isContinune = false;
                                break;

                            case 120020:
                                isContinune = false;
                                break;

                            case 120029:
                                isContinune = false;
                                break;
                            case 120002:
                                isContinune = false;
                                break;
                            case 120024:
                                isContinune = false;
                                break;
                            case 120023:
                                isContinune = false;
                                break;
                            default:
                                break;
                        }
                    }


                } while (info == null && isContinune);
                // Runs after success and after a terminal error alike, so Wi-Fi configuration is
                // stopped whichever way polling ends.
                stopEzvizConfigWifi();

            }
        });
    }


    /**
     * 添加萤石设备
     *
     * @param deviceSerial 设备序列号
     * @param deviceVerif  设备验证码
     */
    public void addEzvizDevice(final String deviceSerial, final String deviceVerif, final Handler handler) {
        // The SDK call is submitted as a task to MyExecutors; the outcome reaches the caller only
        // through the handler.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Lg.i(TAG, "开始添加设备");
                    boolean b = EZOpenSDK.getInstance().addDevice(deviceSerial, deviceVerif);
                    // When addDevice returns false without throwing, no message is posted, so the
                    // handler hears nothing for that case.
                    if (b) {
                        Lg.i(TAG, "添加设备成功");
                        sendMsg(EnumEvent.AddEzDeviceSuccess.getEventCode(), "", handler);
                        //添加设备成功
                    }
                } catch (BaseException e) {
                    // 错误码
                    Lg.i(TAG, "添加设备失败 ：" + e.getErrorCode());
                    // Here what is the raw SDK error code rather than an EnumEvent code, and obj
                    // carries the localized message, so the handler receives two kinds of codes in
                    // the what field.
                    sendMsg(e.getErrorCode(), e.getLocalizedMessage(), handler);
                }

            }
        });
    }


    /**
     * 获取萤石设备信息
     *
     * @param serial
     */
    public EzDevCameraInfo onObtailEzCameraInfo(String serial) {
        // Runs getCameraInfo on the calling thread and never returns null: a found camera gives a
        // filled object, while no camera or a BaseException gives an empty EzDevCameraInfo.
        EzDevCameraInfo ezDevCameraInfo;
        try {
            EZCameraInfo cameraInfo = EZOpenSDK.getInstance().getCameraInfo(serial);
            if (cameraInfo != null) {
                ezDevCameraInfo = new EzDevCameraInfo();
                /**
                 * 设备内部标识
                 */
                ezDevCameraInfo.setCameraId(cameraInfo.getCameraId());
                /**
                 * 获取设备名称
                 */
                ezDevCameraInfo.setCameraName(cameraInfo.getCameraName());
                /**
                 * 设备所属设备内部标识
                 */
                ezDevCameraInfo.setDeviceId(cameraInfo.getDeviceId());
                /**
                 * 设备的序列号
                 */
                ezDevCameraInfo.setDeviceSerial(cameraInfo.getDeviceSerial());
            } else {
                // An empty object here looks the same as the one from the error path below, so
                // callers can tell neither case apart by the return value.
                ezDevCameraInfo = new EzDevCameraInfo();
            }
        } catch (BaseException e) {
            e.printStackTrace();
            Lg.e(TAG, "onObtail Ez Camera Info error:" + e.getMessage());
            ezDevCameraInfo = new EzDevCameraInfo();
        }
        return ezDevCameraInfo;
    }


    /**
     * 设置 配置网络包信息
     *
     * @param info
     */
    private void setEZProbeDeviceInfo(EZProbeDeviceInfo info) {
        mEZProbeDeviceInfo = info;
    }

    /**
     * 获取配置网络数据包信息
     *
     * @return
     */
    public EZProbeDeviceInfo getEZProbeDeviceInfo() {
        return mEZProbeDeviceInfo;
    }


    /**
     * The instance sendMsg overloads differ only in which Message fields they fill; this one sets
     * what and nothing else, as used for the delete results.
     */
    private void sendMsg(int stateCode, Handler handler) {
        Message msg = Message.obtain();
        msg.what = stateCode;
        handler.sendMessage(msg);
    }


    /**
     * When the argument is a String, Java picks this overload over the Object one, so string
     * results always land in obj through this method.
     */
    private void sendMsg(int stateCode, String restult,Handler handler) {
        Message msg = Message.obtain();
        msg.what = stateCode;
        msg.obj = restult;
        handler.sendMessage(msg);
    }


    /**
     * The error code goes in arg2 while arg1 stays unset; onDelDevice's exception path uses this
     * form, so its handler must read arg2.
     */
    private void sendMsg(int stateCode, int errorCode, Handler handler) {
        Message msg = Message.obtain();
        msg.what = stateCode;
        msg.arg2 = errorCode;
        handler.sendMessage(msg);
    }

    /**
     * Used for non-string payloads such as the EzDevInfo from obtainEzDeviceInfo, which the
     * handler reads back from obj.
     */
    private void sendMsg(int what, Object obj, Handler handler) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * A missing listener silently drops the state code.
     */
    private void setEzState(int stateCode, String restult) {
        if (mEzStateListing != null)
            mEzStateListing.onState(stateCode, restult);
    }

    public void setOnEzStateListing(EzStateListing l) {
        mEzStateListing = l;
    }


    /**
     * Static storage, so the credentials last set apply to every later configWifi call, from any
     * instance.
     */
    public static void setWifi(String wiFiId, String wiFiPassword) {
        mWiFiId = wiFiId;
        mWiFiPassword = wiFiPassword;

    }

    /**
     * 配置萤石WiFi
     *
     * @param c          上下文
     * @param mdListener 监听回调
     */
    public static void configWifi(final Context c, final DeviceDiscoveryListener mdListener) {
        // Both values must be non-empty; if either is empty nothing is submitted and the listener
        // receives no callback.
        if (!mWiFiId.isEmpty() && !mWiFiPassword.isEmpty()) {
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    // Any running configuration is stopped first, so a repeated call restarts
                    // setup instead of running a second one alongside it.
                    EZOpenSDK.getInstance().stopConfigWiFi();
                    EZOpenSDK.getInstance().startConfigWifi(c, mWiFiId, mWiFiPassword, mdListener);
                }
            });
        }
    }

    /**
     * Catches every exception so that the polling loop in InquiryEZCameraInfo can call it at the
     * end without failing.
     */
    public static void stopEzvizConfigWifi(){
        try {
            EZOpenSDK.getInstance().stopConfigWiFi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops Wi-Fi configuration on the calling thread before the probe loop starts on the
     * executor.
     */
    public void getEZProbeDeviceInfo(final String devSenCode) {
        EZOpenSDK.getInstance().stopConfigWiFi();
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                EZProbeDeviceInfo info = null;
                // count rises after each probe and the loop runs while count is at most 10, so
                // there are at most 11 probes: count 0 through 10, then 11 ends it, about 77
                // seconds with the 7-second waits.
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
                        // The wait also happens after a successful probe, so the task ends about
                        // seven seconds after the device answers.
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (info == null && count <= 10);
            }
        });

    }


    /**
     * 判断是否是萤石设备
     *
     * @param serial
     * @return
     */
    public static boolean isEzDevice(String serial) {
        boolean isEzDev = false;
        String devType;
        String devSenCode;
        String verificationCode;
        String devModel = "";
        String resultString = serial;
        // Two-character separators come first so that "\r\n" is consumed whole; if "\r" were tried
        // first on "A\r\nB", the next field would begin with a stray "\n". Each loop takes the
        // first separator kind found anywhere, not the earliest position.
        String[] keySet = {"\n\r", "\r\n", "\r", "\n"};
        for (String s : keySet) {
            int fist = resultString.indexOf(s);
            if (fist != -1) {
                // The separator must leave at least four characters from its position to the end:
                // "T\nABC" (length 5, index 1 < 2) passes, but "T\nAB" (length 4, index 1 < 1)
                // fails, and then the next separator kind is tried.
                if (fist < resultString.length() - 3) {
                    devType = resultString.substring(0, fist);
                    resultString = resultString.substring(fist + s.length());
                    Log.i(TAG, "Ezviz Device Type: " + devType);
                    isEzDev = true;
                    break;
                }
            }
        }
        // Stays empty when no separator follows the second field, which makes the method return
        // false.
        devSenCode = "";
        // This loop also sets isEzDev, so text whose first field failed the length check still
        // counts: in "AB\n" the first loop rejects index 2, then this loop takes "AB" as the
        // serial and the method returns true.
        for (String s : keySet) {
            int second = resultString.indexOf(s);
            if (second != -1) {
                devSenCode = resultString.substring(0, second);
                resultString = resultString.substring(second + s.length());
                Log.i(TAG, "Ezviz Device SenCode: " + devSenCode);
                isEzDev = true;
                break;
            }
        }
        // The third and fourth fields are parsed only for logging; the return value depends on the
        // serial alone.
        if (isEzDev) {
            for (String s : keySet) {
                int third = resultString.indexOf(s);
                if (third != -1) {
                    verificationCode = resultString.substring(0, third);
                    resultString = resultString.substring(third + s.length());
                    Log.i(TAG, "Ezviz Device verificationCode: " + verificationCode);
                    break;
                }
            }

            for (String s : keySet) {
                int fourth = resultString.indexOf(s);
                if (fourth != -1) {
                    devModel = resultString.substring(0, fourth);
                    Log.i(TAG, "Ezviz Device devModel : " + devModel);
                    break;
                }
            }


            mDevSenCode = devSenCode;
            // For "TYPE\r\nSERIAL\r\nCODE\r\n" the serial is "SERIAL" and the result is true; for
            // "TYPE\r\nSERIAL", with no second separator, it is false.
            return !devSenCode.isEmpty();
        } else

            return false;
    }

    /**
     * 从二维码中获取萤石设备序列
     *
     * @param serial
     * @return
     */
    public static String getEzvizDeviceSerial(String serial) {
        // Repeats isEzDevice's parsing without its flag. Because the four parsers share one
        // format, any change to the field layout has to be made in each of them.
        String devType;
        String devSenCode;
        String verificationCode;
        String devModel;
        String resultString = serial;
        String[] keySet = {"\n\r", "\r\n", "\r", "\n"};
        for (String s : keySet) {
            int fist = resultString.indexOf(s);
            if (fist != -1) {
                if (fist < resultString.length() - 3) {
                    devType = resultString.substring(0, fist);
                    resultString = resultString.substring(fist + s.length());
                    Log.i(TAG, "Ezviz Device devType: " + devType);
                    break;
                }
            }
        }
        // Empty when the text has fewer than two usable separators, so callers get "" rather than
        // null.
        devSenCode = "";
        for (String s : keySet) {
            int second = resultString.indexOf(s);
            if (second != -1) {
                devSenCode = resultString.substring(0, second);
                resultString = resultString.substring(second + s.length());
                Log.i(TAG, "is Ezviz Device devSenCode: " + devSenCode);
                break;

            }
        }
        for (String s : keySet) {
            int third = resultString.indexOf(s);
            if (third != -1) {
                verificationCode = resultString.substring(0, third);
                resultString = resultString.substring(third + s.length());
                Log.i(TAG, "is Ezviz Device verificationCode: " + verificationCode);
                break;
            }
        }

        for (String s : keySet) {
            int fourth = resultString.indexOf(s);
            if (fourth != -1) {
                devModel = resultString.substring(0, fourth);
                Log.i(TAG, "Ezviz Device devModel : " + devModel);
                break;
            }
        }
        return devSenCode;
    }

    /**
     * 从二维码中获取设备型号
     *
     * @param serial
     * @return
     */
    public static String getEzvizDeviceModel(String serial) {
        // The model is the fourth field and is kept only when a separator follows it: "T\nS\nC\nM"
        // returns "", and "T\nS\nC\nM\n" returns "M".
        String devType;
        String devSenCode;
        String verificationCode;
        String devModel = "";
        String resultString = serial;
        String[] keySet = {"\n\r", "\r\n", "\r", "\n"};
        for (String s : keySet) {
            int fist = resultString.indexOf(s);
            if (fist != -1) {
                if (fist < resultString.length() - 3) {
                    devType = resultString.substring(0, fist);
                    resultString = resultString.substring(fist + s.length());
                    Log.i(TAG, "Ezviz Device devType: " + devType);
                    break;
                }
            }
        }
        for (String s : keySet) {
            int second = resultString.indexOf(s);
            if (second != -1) {
                devSenCode = resultString.substring(0, second);
                resultString = resultString.substring(second + s.length());
                Log.i(TAG, "is Ezviz Device devSenCode: " + devSenCode);
                break;

            }
        }
        for (String s : keySet) {
            int third = resultString.indexOf(s);
            if (third != -1) {
                verificationCode = resultString.substring(0, third);
                resultString = resultString.substring(third + s.length());
                Log.i(TAG, "is Ezviz Device verificationCode: " + verificationCode);
                break;
            }
        }
        for (String s : keySet) {
            int fourth = resultString.indexOf(s);
            if (fourth != -1) {
                devModel = resultString.substring(0, fourth);
                Log.i(TAG, "Ezviz Device devModel : " + devModel);
                break;
            }
        }
        return devModel;
    }

    /**
     * 获取萤石设备验证码
     *
     * @param serial
     * @return
     */
    public static String getEzvizDeviceVerificatin(String serial) {
        // Returns the third field, the text between the second and third separators, or "" when
        // the third separator is missing.
        String devType;
        String devSenCode;
        String verificationCode = "";
        String resultString = serial;
        String[] keySet = {"\n\r", "\r\n", "\r", "\n"};
        for (String s : keySet) {
            int fist = resultString.indexOf(s);
            if (fist != -1) {
                if (fist < resultString.length() - 3) {
                    devType = resultString.substring(0, fist);
                    resultString = resultString.substring(fist + s.length());
                    Log.i(TAG, "Ezviz Device devType: " + devType);
                    break;
                }
            }
        }
        for (String s : keySet) {
            int second = resultString.indexOf(s);
            if (second != -1) {
                devSenCode = resultString.substring(0, second);
                resultString = resultString.substring(second + s.length());
                Log.i(TAG, "Ezviz Device 序号: " + devSenCode);
                break;

            }
        }
        for (String s : keySet) {
            int third = resultString.indexOf(s);
            if (third != -1) {
                verificationCode = resultString.substring(0, third);
                resultString = resultString.substring(third + s.length());
                Log.i(TAG, "Ezviz Device 验证码: " + verificationCode);
                break;
            }
        }
        return verificationCode;
    }


    /**
     * 设置萤石设备验证码
     *
     * @param validateCode 验证码
     * @param deviceSerial 设备序列
     */
    public void setEzDeviceValidateCode(String validateCode, String deviceSerial) {
        Lg.i(TAG, "设置Ez验证码！ deviceSerial :" + deviceSerial + "  验证码:" + validateCode);
        // Gives the SDK the code for this serial; the SDK takes the code first and the serial
        // second, matching this method's parameter order.
        EZOpenSDK.getInstance().setValidateCode(validateCode, deviceSerial);
    }


    /**
     * 判断是否有Toke
     *
     * @return
     */
    private boolean hasToken() {
        // The result depends only on the stored token being longer than four characters, so "abcd"
        // gives false and "abcde" gives true; the expiry is read and logged but not compared.
        boolean tag = false;
        String tokey = getEzToken();
        int expire = getEzTokenExpire();
        if (!tokey.isEmpty() && tokey.length() > 4) {
            tag = true;
        }
        Lg.i(TAG, "hasToken :" + tag);
        return tag;
    }

    /**
     * 设置萤石设备 设备名称
     *
     * @param deviceSerial
     * @param deviceName
     * @return
     */
    public boolean onSetDeviceName(String deviceSerial, String deviceName) {

        // Runs on the calling thread; false means either the SDK returned false or a BaseException
        // was caught and logged.
        boolean setDeviceName = false;
        try {
            setDeviceName = EZOpenSDK.getInstance().setDeviceName(deviceSerial, deviceName);
        } catch (BaseException e) {
            Lg.e(TAG, "Set Device Name exception :" + e.getMessage());
        }
        return setDeviceName;
    }

    /**
     * 删除萤石设备
     *
     * @param deviceSerial
     * @param handler
     */
    public void onDelDevice(final String deviceSerial, final Handler handler) {
        // The SDK returning false posts DelDeviceFail with only what set, while an exception posts
        // the same event with the SDK error code in arg2.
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
                    sendMsg(EnumEvent.DelDeviceFail.getEventCode(), e.getErrorCode(), handler);
                }
            }
        });
    }


    /**
     * 获取萤石设备信息
     *
     * @param deviceSerial 设备序列号
     * @param handler      监听
     */
    public void obtainEzDeviceInfo(final String deviceSerial, final Handler handler) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                // Created before the try so that the failure message still carries the serial,
                // with the online and PTZ fields left unset.
                EzDevInfo deviceInfo = new EzDevInfo();
                deviceInfo.setDeviceSerial(deviceSerial);
                Lg.i(TAG, " 设备序列:" + deviceSerial);
                try {
                    EZDeviceInfo info = EZOpenSDK.getInstance().getDeviceInfo(deviceSerial);
                    deviceInfo.setIsOnline(info.getIsOnline());
                    deviceInfo.setSupportPTZ(info.isSupportPTZ());
                    // On success the EzDevInfo goes in obj under GetEzDeviceInfo; failures use the
                    // BaseException event code with the same kind of object.
                    sendMsg(EnumEvent.GetEzDeviceInfo.getEventCode(), deviceInfo,handler);
                    Lg.i(TAG, "获取Ez设备信息成功！");
                } catch (BaseException e) {
                    sendMsg(EnumEvent.BaseException.getEventCode(), deviceInfo,handler);
                    Lg.e(TAG, "获取Ez设备信息异常: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Receives SDK error codes from obtainEZCameraInfo and the Normal event code from MyHandler,
     * both through setEzState.
     */
    public interface EzStateListing {

        void onState(int stateCode, String result);
    }


    /**
     * 从本平台中获取萤石Token
     */
    public void obtainPlantEzvivTokey() {
        Lg.i(TAG, "从平台获取莹石的TOKEN !");
        String account = MySampleDate.get().getStringValue("LoginAccount");
        String tokey = MySampleDate.get().getStringValue("ToKen");
        // Either value being non-empty is enough to send the request, so an empty account with a
        // stored token still requests "ysyun/".
        if (!account.isEmpty() || !tokey.isEmpty()) {
            String event = "ysyun/" + account;
            HttpUtil util = HttpUtil.getI();
            // Registers this helper as the HttpUtil callback, so the reply reaches onSuccess or
            // onError below tagged with GetPlantEzvizTokeyEvent.
            util.setEntireCallback(this);
            util.Get(event, null, EnumEvent.GetPlantEzvizTokeyEvent.getEventCode(), MySampleDate.get().getToKen());
        }
    }

    /**
     * 从本平台中获取萤石设备列表
     */
    public void obtainPlantEzvizDevList(final Context c) {
        Lg.i(TAG, "from plant get Ezviz Device list");
        String tokey = MySampleDate.get().getStringValue("ToKen");
        String ezTokey = MySampleDate.get().getEzToKen();
        Lg.i(TAG, "in obtainPlantEzvizDevList");
        String event = "ysyun/getcameralist";
        // The request is skipped only when both tokens are empty; with one empty, it is sent with
        // that value blank.
        if (ezTokey.isEmpty() && tokey.isEmpty()) {
        } else {
            HttpUtil util = HttpUtil.getI();
            HashMap<String, String> map = new HashMap<>();
            map.put("accessToken", ezTokey);
            // Asks for page 0 with ten entries, matching the limit used by obtainEZCameraInfo.
            map.put("pageStart", "0");
            map.put("pageSize", "10");

            util.setEntireCallback(this);
            util.Get(event, map, EnumEvent.GetPlantEzvizDevListEvent.getEventCode(), tokey);
        }
    }

    /**
     * 获取莹石平台短信验证码
     *
     * @param mobileNumber
     */
    public static void getEzvizPlatSMSVerification(final Handler handler, final String mobileNumber) {
        Lg.i(TAG,
                "get Ezviz plant SMS verification");
        // Static methods cannot reach the instance sendMsg overloads, so these use the static
        // sendMsg(Handler, int, String) below.
        MyExecutors e = MyExecutors.getInstace();
        e.submit(new Runnable() {
            public void run() {
                try {
                    EZOpenSDK.getInstance().getOpenEzvizServiceSMSCode(mobileNumber);
                    Lg.i(TAG,
                            "getEzvizSMSVerification OK");
                    // Success posts an empty string, while failure posts the exception message, so
                    // obj is never null for either outcome.
                    sendMsg(handler, EnumEvent.GetEzvizSMSSuccess.getEventCode(), "");
                } catch (BaseException e) {
                    Lg.e(TAG,
                            "getEzvizSMSVerification exception:" + e.getMessage());
                    sendMsg(handler, EnumEvent.GetEzvizSMSFail.getEventCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * 开通莹石平台服务
     *
     * @param mobileNumber
     * @param smsVerifi
     */
    public static void opentEzvizPlatServer(final Handler handler, final String mobileNumber, final String smsVerifi) {
        Lg.i(TAG,
                "open Ezviz Server!");
        MyExecutors e = MyExecutors.getInstace();
        e.submit(new Runnable() {
            public void run() {
                try {
                    // Sends the phone number and the SMS code received after
                    // getEzvizPlatSMSVerification; the handler gets OpenEzvizServerSuccess or
                    // OpenEzvizServerFail.
                    EZOpenSDK.getInstance().openEzvizService(mobileNumber, smsVerifi);
                    Lg.i(TAG,
                            "getEzvizSMSVerification OK");
                    sendMsg(handler, EnumEvent.OpenEzvizServerSuccess.getEventCode(), "");
                } catch (BaseException e) {
                    Lg.e(TAG,
                            "获取莹石getEzvizSMSVerification exception:" + e.getMessage());
                    sendMsg(handler, EnumEvent.OpenEzvizServerFail.getEventCode(), e.getMessage());
                }
            }
        });
    }


    /**
     * 设置萤石SDK的token
     *
     * @param token
     */
    public static void setEzSdkToken(String token) {
        Lg.i(TAG, " 设置莹石SDK token");
        // An empty token leaves the SDK's current token unchanged.
        if (!token.isEmpty()) {
            EZOpenSDK.getInstance().setAccessToken(token);
        }


    }

    /**
     * Putting the handler first gives this overload a signature that differs from the instance
     * sendMsg(int, String, Handler), so both can exist together.
     */
    private static void sendMsg(Handler handler, int what, String obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }


    /**
     * Receives results from the platform HTTP requests through onSuccess and onError; while null
     * those results are dropped.
     */
    private OnEzDeviceHelperListener ezListener;

    public interface OnEzDeviceHelperListener {
        void onEzDeviceHelperListener(int code, int eventCde, String restult);
    }

    public void setEzDeviceHelperListener(OnEzDeviceHelperListener listener) {
        this.ezListener = listener;
    }

    /**
     * Holds the helper only weakly and checks it before use, so a collected helper makes incoming
     * messages no-ops.
     */
    private class MyHandler extends Handler {
        WeakReference<EzDeviceHelper> weakReference;

        public MyHandler(EzDeviceHelper e) {
            weakReference = new WeakReference<EzDeviceHelper>(e);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null) {
                // Only the Normal event is handled, and its code is passed on to EzStateListing
                // with an empty result; other events are ignored.
                EnumEvent event = EnumEvent.intMapValue(msg.what);
                switch (event) {
                    case Normal:
                        setEzState(msg.what, "");

                        break;

                }
            }
        }
    }


    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess :" + event);
        switch (event) {
            case GetPlantEzvizTokeyEvent:
                // The raw result string reaches the listener first; the parsed map is used only to
                // pull out the token.
                HashMap<String, String> reesultMap = JsonHelper.transHashMap(result);
                if (ezListener != null) {
                    ezListener.onEzDeviceHelperListener(successCode, EnumEvent.GetPlantEzTokeySuccess.getEventCode(), result);
                }
                // The token from the server response goes straight into the SDK through
                // setEzSdkToken and is not stored with saveEzToken.
                String ezTokey = reesultMap.get("accessToken");
                setEzSdkToken(ezTokey);
                break;
            case GetPlantEzvizDevListEvent:
                if (ezListener != null) {
                    // The device list is passed through as the raw response string; this class
                    // does not parse it.
                    ezListener.onEzDeviceHelperListener(successCode, EnumEvent.GetPlantEzDevListSuccess.getEventCode(), result);
                }
                break;

            // This event is only logged; no listener is told.
            case GetNewEzCameraIdInfo:
                Lg.i(TAG, "从服务端获取cameraId");
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError :" + event);
        Lg.e(TAG, "errorCode:" + errorCode + "  result:" + ComBase.transferUTF8(result));
        // Branches on the HTTP error code rather than on the event, so only 4002 reaches the
        // listener, with the original event code and an empty result; every other error is only
        // logged.
        switch (errorCode) {
            case 4002:
                if (ezListener != null) {
                    ezListener.onEzDeviceHelperListener(errorCode, eventCode, "");
                }
                break;

            default:
                break;
        }


    }
}
