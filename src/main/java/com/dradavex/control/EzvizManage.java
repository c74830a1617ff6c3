/*
 * Fetches an Ezviz access token and camera list from the app's own server, and drives the Ezviz
 * SDK's SMS-based service opening. Server requests go through the shared HttpUtil with this
 * singleton registered as its callback. onSuccess and onError then branch on the event code that
 * was passed to HttpUtil.Get. The token reply is stored in the static mEzTokey and handed to
 * EZOpenSDK, so obtainPlantEzvivTokey must succeed before obtainPlantEzvizDevList can send a
 * usable accessToken. Server results reach a single OnEzvizManageCallBack listener, while the
 * static SMS and open-service calls run on MyExecutors and post Messages to a Handler the caller
 * supplies.
 */
package com.dradavex.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dradavex.data.EnumEvent;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MyExecutors;
import com.dradavex.widget.MySampleDate;
import com.dradavex.widget.SysApp;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;

import java.util.HashMap;

/**
 * 莹石云 Manage
 */

public class EzvizManage implements HttpUtil.OnHttpCallback {


    /**
     * Values passed as msgType to the listener: GetPlantEzvizTokeySuccess comes with the token
     * reply and GetPlantEzvizDevListSuccess with the device list reply.
     */
    public static final int GetPlantEzvizTokeySuccess = 0X001;
    public static final int GetPlantEzvizDevListSuccess = 0X002;
    /**
     * Set true when a token reply arrives and set false when the server answers with status 4002.
     */
    public static boolean isOpenEzvizSer = false;

    private static EzvizManage instance;
    private boolean isObtainTokey = false;
    private static boolean isGetEzvizSMS = false;
    /**
     * Ezviz access token from the last token reply. It is static so it survives listener changes,
     * and obtainPlantEzvizDevList reads it as its accessToken.
     */
    private static String mEzTokey = "";
    private Handler mHandler;
    private static String TAG = EzvizManage.class.getSimpleName();
    private OnEzvizManageCallBack mEzvizManageCallBack;

    private EzvizManage() {
    }

    /**
     * Lazily creates the single instance on first call; that instance's onSuccess and onError
     * receive the replies to every request made here.
     */
    public static EzvizManage getI() {
        if (instance == null) {
            instance = new EzvizManage();
        }
        return instance;
    }


    /**
     * 从当前植物接口获得莹石云的 访问口令
     *
     * @param c
     */
    public void obtainPlantEzvivTokey(final Context c) {
        Lg.i(TAG, "获取ing莹石的TOKEN !");
        // Both values come from the app's stored preferences. The request is sent when at least
        // one of them is non-empty, and its reply arrives in onSuccess tagged
        // GetPlantEzvizTokeyEvent.
        String account = MySampleDate.get().getStringValue("LoginAccount");
        String tokey = MySampleDate.get().getStringValue("ToKen");
        if (!account.isEmpty() || !tokey.isEmpty()) {
            // The account becomes a path segment, e.g. account "abc" requests "ysyun/abc".
            String takeyPath = "ysyun/" + account;
            HttpUtil util = HttpUtil.getI();
            util.setEntireCallback(this);
            util.Get(takeyPath, null, EnumEvent.GetPlantEzvizTokeyEvent.getEventCode(), tokey);
        }
    }

    public void obtainPlantEzvizDevList(final Context c) {
        Lg.i(TAG, "from plant get Ezviz Device list");
        SysApp myAPP = (SysApp) c.getApplicationContext();
        String tokey = MySampleDate.get().getStringValue("ToKen");
        // Reads the token stored by the last token reply. Before any reply this is the empty
        // string, and the request is still sent if the app token is non-empty.
        String param_ezTokey = mEzTokey;
        Lg.i(TAG, "in obtainPlantEzvizDevList param ezTokey : " + param_ezTokey);
        String takeyPath = "ysyun/getcameralist";
        if (!param_ezTokey.isEmpty() || !tokey.isEmpty()) {
            HttpUtil util = HttpUtil.getI();

            HashMap<String, String> param = new HashMap<>();
            param.put("accessToken", param_ezTokey);
            // Asks for the first page only, with at most ten cameras.
            param.put("pageStart", "0");
            param.put("pageSize", "10");
            util.setEntireCallback(this);
            util.Get(takeyPath, param, EnumEvent.GetPlantEzvizDevListEvent.getEventCode(), tokey);
        }
    }

    /**
     * 得到渲石云验证码
     *
     * @param mobileNumber
     * @param handler
     */
    public static void getEzvizPlatSMSVerification(final Handler handler, final String mobileNumber) {
        Lg.i(TAG, "get Ezviz plant SMS verification");
        MyExecutors e = MyExecutors.getInstace();
        // The SDK call runs on the shared executor. The result is posted to handler as a Message
        // whose what is GetEzvizSMSSuccess or GetEzvizSMSFail and whose obj is the exception
        // message or an empty string.
        e.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    EZOpenSDK.getInstance().getOpenEzvizServiceSMSCode(mobileNumber);
                    Lg.i(TAG, "getEzvizSMSVerification OK");
                    sendMsg(handler, EnumEvent.GetEzvizSMSSuccess.getEventCode(), "");
                } catch (BaseException e) {
                    Lg.e(TAG, "getEzvizSMSVerification" + " exception:" + e.getMessage());
                    sendMsg(handler, EnumEvent.GetEzvizSMSFail.getEventCode(), e.getMessage());
                    isGetEzvizSMS = false;
                }
            }
        });
    }

    /**
     * 开启莹石云服务
     *
     * @param handler
     * @param mobileNumber
     * @param smsVerifi
     */

    public static void opentEzvizPlatServer(final Handler handler, final String mobileNumber, final String smsVerifi) {
        Lg.i(TAG, "open Ezviz Server!");
        MyExecutors e = MyExecutors.getInstace();
        e.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // mobileNumber and smsVerifi are passed to the SDK as given. Success or
                    // failure is posted to handler in the same way as the SMS request, using
                    // OpenEzvizServerSuccess or OpenEzvizServerFail.
                    EZOpenSDK.getInstance().openEzvizService(mobileNumber, smsVerifi);
                    Lg.i(TAG, "getEzvizSMSVerification OK");
                    sendMsg(handler, EnumEvent.OpenEzvizServerSuccess.getEventCode(), "");
                } catch (BaseException e) {
                    Lg.e(TAG, "getEzvizSMSVerification" + " exception:" + e.getMessage());
                    sendMsg(handler, EnumEvent.OpenEzvizServerFail.getEventCode(), e.getMessage());
                }
            }
        });
    }


    /**
     * 设置 萤石SDK平台
     *
     * @param ezTokey
     */
    public static void setEzSdkToken(String ezTokey) {
        Lg.i(TAG, " 设置莹石SDK token ：" + ezTokey);
        // An empty token is ignored, so the SDK keeps its previous one. ezTokey must not be null,
        // since isEmpty is called on it.
        if (!ezTokey.isEmpty()) {
            EZOpenSDK.getInstance().setAccessToken(ezTokey);
        }
    }


    /**
     * Builds a pooled Message with msgType as what and reason as obj. sendMessage queues it on the
     * Handler's looper, so the receiver runs there and not on the executor thread.
     */
    private static void sendMsg(Handler mHandler, int msgType, String reason) {
        Message message = Message.obtain();
        message.what = msgType;
        message.obj = reason;
        mHandler.sendMessage(message);
    }

    public void setEzvizManageListener(OnEzvizManageCallBack ezvizManageListener) {
        this.mEzvizManageCallBack = ezvizManageListener;
    }

    @Override
    public void onSuccess(int returnEvent, String result, int event) {
        Lg.i(TAG, "onSuccess result:" + result);

        // Maps the request code that was given to HttpUtil back to its EnumEvent, which selects
        // the branch below.
        EnumEvent e = EnumEvent.intMapValue(event);
        Lg.i(TAG, "onSuccess :" + e);
        Lg.i(TAG, "result :" + result);
        switch (e) {
            case GetPlantEzvizTokeyEvent:
                isOpenEzvizSer = true;
                HashMap<String, String> reesultMap = JsonHelper.transHashMap(result);
                // mEzTokey is updated before the listener is called, so a device list requested
                // from inside the listener uses the new token.
                mEzTokey = reesultMap.get("accessToken");
                setEzSdkToken(mEzTokey);
                if (mEzvizManageCallBack != null)
                    mEzvizManageCallBack.onEzvizManageListener(returnEvent, GetPlantEzvizTokeySuccess, result);
                break;
            // The raw device list JSON goes to the listener unparsed.
            case GetPlantEzvizDevListEvent:
                if (mEzvizManageCallBack != null)
                    mEzvizManageCallBack.onEzvizManageListener(returnEvent, GetPlantEzvizDevListSuccess, result);

            default:
                break;
        }
    }

    @Override
    public void onError(int statusErrorCode, String massage, int event) {
        EnumEvent e = EnumEvent.intMapValue(event);
        Lg.e(TAG, "onError event :" + e);
        // Only status 4002 is passed on: it clears isOpenEzvizSer and reports the status code,
        // with the original request's event code as msgType. Any other status is only logged.
        switch (statusErrorCode) {
            case 4002:
                isOpenEzvizSer = false;
                if (mEzvizManageCallBack != null)
                    mEzvizManageCallBack.onEzvizManageListener(statusErrorCode, event, "");
                break;

        }
    }

    /**
     * Single listener, set by setEzvizManageListener. On success, returnEvent comes from HttpUtil
     * and msgType is one of the two success constants.
     */
    public interface OnEzvizManageCallBack {
        void onEzvizManageListener(int returnEvent, int msgType, String reason);
    }


}
