/*
 * Wraps a peephole camera SDK instance (ICVSSUserInstance) and a REST client (HttpUtil) behind one
 * lazily built singleton, so screens can log in, open a live video call, set device options and
 * fetch visitor records. Requests go out through the SDK or through HttpUtil. Every HTTP request
 * first registers this object as the callback, and onSuccess/onError then turn the reply into an
 * EventBus post, chosen by the RestApiMethodCode the request was sent with. State is shared
 * through public statics (dynamicUid, mVideoSessionId, encryptHost, encryptKey) and through
 * mBrivaroDevice, whose id or uuid every device request targets. Some calls depend on earlier
 * ones: getHostAndKey fills encryptKey for addCatEyeToIotp, and setBrivaroDeviceList must run
 * before deleteDeviceFromBrivaro.
 */
package com.norrolor.peephole.brivaro;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Surface;

import com.brivaro.icvss.api.ICVSSInstanceCreator;
import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.api.ICVSSUserInstance;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.google.gson.Gson;
import com.norrolor.control.NetControl;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.peephole.brivaro.database.BrivaroDb;
import com.norrolor.peephole.brivaro.event.AddRequestEvent;
import com.norrolor.peephole.brivaro.event.DeleteBrivaroCatEyeEvent;
import com.norrolor.peephole.brivaro.event.DeviceListEvent;
import com.norrolor.peephole.brivaro.event.garrotia.ConfigureDeviceEvent;
import com.norrolor.peephole.brivaro.event.garrotia.DeleteBrivaroDeviceEvent;
import com.norrolor.peephole.brivaro.event.garrotia.ObtainEncryptKeyEvent;
import com.norrolor.peephole.brivaro.event.garrotia.RegisterBrivaroEvent;
import com.norrolor.peephole.brivaro.event.garrotia.VisitorRecordEvent;
import com.norrolor.peephole.brivaro.smartlink.UdpBroadcast;
import com.norrolor.peephole.brivaro.smartlink.UdpUnicast;
import com.norrolor.widget.MyExecutors;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.T1Event;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 猫眼统一入口
 */

public class BrivaroManager implements HttpUtil.OnHttpCallback {

    /**
     * Log tag passed to every Lg call in this class.
     */
    private static final String TAG = "BrivaroManager";

    /**
     * Read by openVideoCall and remoteRestart and cleared by userLogout; this class never assigns
     * it a value, so it has to be filled from outside before a call or restart can target a
     * device.
     */
    public static String dynamicUid = null;//猫眼接收返回的呼叫被叫参数用于监视控制设备

    /**
     * Holds the id returned by brivaroOpenCall. A non-null value is what lets audioMute,
     * talkSpeakerSetting and closeVideoCall act; closeVideoCall and userLogout set it back to
     * null.
     */
    public static String mVideoSessionId = null;

    /**
     * Within this class it is only written by userLogout, which sets it to false.
     */
    public static boolean isLogin = false;

    /**
     * Built by getInstance and cleared by deInitBrivaroSdk, so the next getInstance after a
     * de-init creates a new manager and a new SDK instance.
     */
    private static BrivaroManager mBrivaroClientInstance;//猫眼SDK管理器

    /**
     * Shared by the constructor and deInitBrivaroSdk, so creating and closing the SDK instance are
     * serialized on one manager.
     */
    private Object obj = new Object();//锁

    /**
     * Taken from HttpUtil.getI() in the constructor. Most request methods check it for null and
     * then return quietly, so no event is posted in that case.
     */
    private HttpUtil httpUtil;//网络请求

    /**
     * Filled from the "server" field of the GETHOSTANDKEY reply and posted in
     * ObtainEncryptKeyEvent; it stays empty until that reply arrives.
     */
    public static String encryptHost = "";//IOT服务器

    /**
     * Holds the first eight characters of the "encryptKey" field of the GETHOSTANDKEY reply.
     * addCatEyeToIotp sends it as "secretKey", so an empty string goes out if the key has not been
     * fetched yet.
     */
    public static String encryptKey = "";//加密key

    public static final int UDP_DEVICE_PORT = 12339;//猫眼监听的UDP端口

    public static final int UDP_CLIENT_PORT = 12340;//配置猫眼加密信息的UDP端口

    public static String unicastIP = "";//猫眼单播IP地址

    /**
     * At most one broadcaster is kept: scanPlugin closes the old one before opening another, and
     * stopScanPlugin closes and drops it.
     */
    private UdpBroadcast udpBroadcast;//发送UDP广播包

    /**
     * Managed the same way as udpBroadcast, by configureDeviceEncrypt and
     * stopConfigureDeviceEncrypt.
     */
    private UdpUnicast udpUnicast; //发送UDP单播包

    /**
     * Worked out once, when the field is initialised; snapCapture appends the device id and a
     * timestamp straight onto it without adding a separator.
     */
    private String localPath = ComBase.getFilePath(SysApp.context); //猫眼SDK截图路径
    /**
     * deleteDeviceFromBrivaro reports 4005 while this is null.
     */
    private DeviceListEvent brivaroDeviceList; //猫眼平台上的设备列表，用于判断此设备之前是否已经绑定,未注册绑定为null

    /**
     * Every SDK call in this class goes through this reference. It is created in the constructor
     * and set to null by deInitBrivaroSdk.
     */
    private ICVSSUserInstance mBrivaroSdkInstance;//猫眼SDK实例
    /**
     * Public and not read anywhere in this class.
     */
    public static final String BRIVARO_KEYID = "YOUR_BRIVARO_KEY_ID";//cateye秘钥
    /**
     * Passed as the last argument of brivaroLogin.
     */
    private static final String BRIVARO_APPKEY = "YOUR_BRIVARO_APP_KEY";
    /**
     * Server address passed to brivaroLogin.
     */
    private static final String BRIVARO_URL = "thirdparty.ecamzone.cc:8443";
    /**
     * Not read in this class; the getHostAndKey URL has the same value written into it directly.
     */
    private static final String WIFITYPE = "1001";//设备类型 猫眼
    /**
     * 当前设备
     */
    private SingleDevice mBrivaroDevice = new SingleDevice();

    /**
     * Returns the live object rather than a copy, so changes made by the caller affect later
     * requests.
     */
    public SingleDevice getBrivaroDevice() {
        return mBrivaroDevice;
    }

    /**
     * Replaces the target of every later device request: REST paths use its device id, and
     * registration and deletion use its uuid.
     */
    public void setBrivaroDevice(SingleDevice device) {
        mBrivaroDevice = device;
    }

    /**
     * 构造器
     *
     * @param onMessageListener 猫眼SDK消息监听
     */
    private BrivaroManager(ICVSSListener onMessageListener) {
        // The same lock is taken in deInitBrivaroSdk, so creating and closing the SDK instance do
        // not interleave on one manager.
        synchronized (obj) {
            // Fetched here, inside the same lock that guards creation of the SDK instance.
            httpUtil = HttpUtil.getI();
            // Created in the CLIENT role. Asynchronous SDK results, such as the login outcome and
            // the device list, reach onMessageListener rather than being returned by the calls
            // below.
            mBrivaroSdkInstance = ICVSSInstanceCreator.createUserInstance(ICVSSRoleType.CLIENT, onMessageListener);
        }
    }

    /**
     * 猫眼实例创建
     *
     * @return
     */
    public static BrivaroManager getInstance() {
        // The outer check skips the lock once a manager exists; the inner check stops two threads
        // that both saw null from building two managers.
        if (mBrivaroClientInstance == null) {
            synchronized (BrivaroManager.class) {
                if (mBrivaroClientInstance == null) {
                    // A fresh OnMessageListener is made each time a manager is built, including
                    // after deInitBrivaroSdk.
                    ICVSSListener onMessageListener = new OnMessageListener();
                    mBrivaroClientInstance = new BrivaroManager(onMessageListener);
                }
            }
        }
        return mBrivaroClientInstance;
    }

    /**
     * 猫眼实例销毁
     */
    public void deInitBrivaroSdk() {
        synchronized (obj) {
            // Only the static reference is cleared, so callers still holding this object keep it,
            // but its SDK instance is null from here on.
            if (mBrivaroClientInstance != null) {
                mBrivaroClientInstance = null;
            }
            if (mBrivaroSdkInstance != null) {
                // close() is called on the creator class itself rather than on the instance, and
                // only when this manager still held an instance.
                ICVSSInstanceCreator.close();
                mBrivaroSdkInstance = null;
            }
        }
    }

    /**
     * 猫眼帐号登陆
     */
    public void userLogin() {
        // Read from MySampleDate under the "LoginAccount" key, even when the virtual-device branch
        // below ends up using the owner instead.
        String loginAccount = MySampleDate.get().getStringValue("LoginAccount");//登陆帐号
        String userAccount;
        // Picks the login identity: a virtual device logs in as its owner, and a real device logs
        // in with the stored account.
        if (mBrivaroDevice.getIsVirtual()) {
            //虚拟设备
            userAccount = mBrivaroDevice.getOwner();
        } else {
            //真实设备
            userAccount = loginAccount;
        }
        // The outcome is not returned here; it arrives through the listener given to the SDK
        // instance.
        mBrivaroSdkInstance.brivaroLogin(SysApp.context, BRIVARO_URL, userAccount, BRIVARO_APPKEY);
    }

    /**
     * 猫眼帐号退出
     */
    public void userLogout() {
        // Besides logging out of the SDK, this clears the static call state, so openVideoCall and
        // remoteRestart have no uid until one is set again.
        Lg.e(TAG, " logout .");
        mBrivaroSdkInstance.brivaroUserLogOut();
        isLogin = false;
        dynamicUid = null;
        mVideoSessionId = null;
    }

    /**
     * 生成wifi_info二维码
     *
     * @param ssid       wifi名称
     * @param pwd        wifi密码
     * @param keyId      wifi秘钥
     * @param userName   猫眼登陆账号
     * @param type       角色
     * @param qrcodeSize 图片尺寸
     * @return
     */
    public Bitmap createQrcode(String ssid, String pwd, String keyId, String userName, int type, int qrcodeSize) {
        // An empty or null ssid is replaced by the phone's current Wi-Fi name from NetControl; for
        // example, ssid "" while connected to "Home" gives "Home".
        String wifiSsid = "";
        String keyID = "";
        if (TextUtils.isEmpty(ssid)) {
            wifiSsid = NetControl.getWifiName(SysApp.context);
        } else {
            wifiSsid = ssid;
        }
        // A null or empty keyId is sent as ""; pwd, userName, type and qrcodeSize are passed on
        // unchanged.
        if (!TextUtils.isEmpty(keyId)) {
            keyID = keyId;
        }
        return mBrivaroSdkInstance.brivaroCreateQrcode(wifiSsid, pwd, keyID, userName, type, qrcodeSize);
    }

    /**
     * 确认添加好友
     *
     * @param reqId   请求ID号
     * @param confirm 1同意 0不同意
     */
    public void ackAddResponse(String reqId, int confirm) {
        // Forwarded to the SDK as is; the reply to the request identified by reqId depends on
        // confirm.
        mBrivaroSdkInstance.brivaroAckAddResponse(reqId, confirm);
    }

    /**
     * 获取访客记录
     *
     * @param minDate 起始时间
     * @param page    分页
     */
    public void getVisitorRecords(Calendar minDate, int page) {
        // When httpUtil is null the query is skipped and no VisitorRecordEvent is posted.
        if (httpUtil != null) {
            // Both bounds are computed on clones, so the caller's Calendar is never modified. The
            // start is the day's midnight, whatever time of day minDate holds.
            Calendar cl = (Calendar) minDate.clone();
            // Milliseconds are not reset, but the division by 1000 below drops them anyway.
            cl.set(Calendar.HOUR_OF_DAY, 0);
            cl.set(Calendar.MINUTE, 0);
            cl.set(Calendar.SECOND, 0);
            // Converts to epoch seconds and narrows to int. For minDate at 15:30, start is that
            // day's 00:00:00 and end, below, is 23:59:59, which is 86399 seconds later on a day
            // with no clock change.
            long sLong = cl.getTimeInMillis() / 1000;
            int start = Long.valueOf(sLong).intValue();

            Calendar calendar = (Calendar) minDate.clone();
            //设置时间点为 23时59分59秒
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            long eLong = calendar.getTimeInMillis() / 1000;
            int end = Long.valueOf(eLong).intValue();

            httpUtil.setEntireCallback(this);
            HashMap<String, String> map = new HashMap<String, String>();
            // page starts at 1 and is turned into an offset of ten rows per page: page 1 gives
            // start 0 and page 3 gives start 20.
            map.put("start", String.valueOf((page - 1) * 10));
            map.put("limit", "10");
            map.put("deviceType", "2");
            map.put("deviceId", Integer.toString(mBrivaroDevice.getDeviceId()));
            map.put("type", "42304");

            map.put("alarmTimeStart", String.valueOf(start));
            map.put("alarmTimeEnd", String.valueOf(end));
            String url = "events";
            // The reply is parsed in onSuccess under METHODCODE_OBTAIN_ALRAMRECORD into a list of
            // T1Event.
            httpUtil.Get(url, map, RestApiMethodCode.METHODCODE_OBTAIN_ALRAMRECORD, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 猫眼视频通话
     *
     * @param surface 绘制对象
     */
    public void openVideoCall(Surface surface) {
        // Uses whatever dynamicUid holds at this moment and stores the returned session id in the
        // static field, so the audio and close calls act on the latest call.
        mVideoSessionId = mBrivaroSdkInstance.brivaroOpenCall(dynamicUid, surface);
        Lg.e(TAG, " uid = " + dynamicUid + " surface = " + surface);
        Lg.e(TAG, "video id = " + mVideoSessionId);
        if (TextUtils.isEmpty(mVideoSessionId)) {

        }
    }

    /**
     * 关闭实景通话
     */
    public void closeVideoCall() {
        Lg.e(TAG, "断开视频通话.");
        // Does nothing when no session is open, so calling it twice is harmless.
        if (mVideoSessionId != null) {
            mBrivaroSdkInstance.brivaroCloseCall(mVideoSessionId);
            mVideoSessionId = null;
        }
    }

    /**
     * 截图
     */
    public void snapCapture() {
        // For device id 12 the file is localPath followed by "12", a MMdd_HHmmss timestamp and
        // ".jpeg".
        String capturePath = localPath + getBrivaroDevice().getDeviceId() + TimeUtil.getFormatString(TimeUtil.FORMAT_MMdd_HHmmss) + ".jpeg";
        Lg.e(TAG, "localPath = " + capturePath);
        mBrivaroSdkInstance.brivaroSnapCapture(5, capturePath);
    }

    /**
     * 静音
     *
     * @param mute
     */
    public void audioMute(boolean mute) {
        // mute true turns playback and capture off. mute false turns playback back on and leaves
        // capture off. Nothing happens when no call is open.
        if (mVideoSessionId != null) {
            if (mute) {
                //关闭扬声器
                mBrivaroSdkInstance.brivaroAudioPlayEnable(false, mVideoSessionId);
                mBrivaroSdkInstance.brivaroAudioRecordEnable(false, mVideoSessionId);
            } else {
                //打开扬声器
                mBrivaroSdkInstance.brivaroAudioPlayEnable(true, mVideoSessionId);
                mBrivaroSdkInstance.brivaroAudioRecordEnable(false, mVideoSessionId);
            }
        }
    }

    /**
     * 采集、播放开关配置
     *
     * @param isSpeak
     */
    public void talkSpeakerSetting(boolean isSpeak) {
        // Switches to talk or listen: isSpeak true captures without playing, and false plays
        // without capturing. In each case only one direction is active.
        if (mVideoSessionId != null) {
            if (isSpeak) {
                mBrivaroSdkInstance.brivaroAudioRecordEnable(true, mVideoSessionId);
                mBrivaroSdkInstance.brivaroAudioPlayEnable(false, mVideoSessionId);
            } else {
                //将采集声音关闭
                mBrivaroSdkInstance.brivaroAudioPlayEnable(true, mVideoSessionId);
                mBrivaroSdkInstance.brivaroAudioRecordEnable(false, mVideoSessionId);
            }
        }
    }

    /**
     * 获取猫眼设备列表
     */
    public void obtainDeviceList() {
        Lg.e(TAG, "获取猫眼设备列表");
        // The list comes back through the SDK listener; deleteDeviceFromBrivaro later reads it
        // through brivaroDeviceList, which is set via setBrivaroDeviceList.
        mBrivaroSdkInstance.brivaroGetDeviceList();
    }

    /**
     * 获取IOT服务器和加密key
     */
    public void getHostAndKey() {
        if (httpUtil == null) {
            httpUtil = new HttpUtil();
            return;
        } else {
            httpUtil.setEntireCallback(this);
            // The reply is handled in onSuccess under METHODCODE_GETHOSTANDKEY, which fills
            // encryptHost and encryptKey and posts ObtainEncryptKeyEvent.
            String url = "devices/encrypt/1001";
            httpUtil.Get(url, null, RestApiMethodCode.METHODCODE_GETHOSTANDKEY, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 注册猫眼到IOT平台
     */
    public void addCatEyeToIotp() {
        if (httpUtil == null) {
            httpUtil = new HttpUtil();
            return;
        } else {
            httpUtil.setEntireCallback(this);
            HashMap<String, String> entity = new HashMap<String, String>();
            // Registers the device uuid together with encryptKey. Run getHostAndKey and wait for
            // its success event first; otherwise secretKey is the empty initial value.
            entity.put("deviceUuid", mBrivaroDevice.getDeviceUuid());
            entity.put("secretKey", encryptKey);
            String url = "devices/cateye";
            // The result comes back as RegisterBrivaroEvent: status 1 on success, or the HTTP
            // error code on failure.
            httpUtil.Post(url, entity, RestApiMethodCode.METHODCODE_ADD_DEVICE_CATEYE, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 发送广播包的方式，对已经连接上猫眼wifi的手机发送账号信息
     *
     * @param account 帐号
     */
    public void scanPlugin(String account) {
        // Any previous broadcaster is closed first, so repeated scans never keep two sockets open.
        Lg.e(TAG, "开启插件扫描广播");
        if (udpBroadcast != null) {
            udpBroadcast.close();
            udpBroadcast = null;
        }
        udpBroadcast = new UdpBroadcast();
        boolean result = udpBroadcast.open(SysApp.context);
        // The account is sent once per call. If the socket cannot be opened, this is only logged
        // and the caller is not told.
        if (result) {
            udpBroadcast.send(account);
        } else {
            Lg.e(TAG, "open udp broadcast error.");
        }
    }

    /**
     * 停止插件扫描
     */
    public void stopScanPlugin() {
        Lg.e(TAG, "停止插件扫描广播");
        if (udpBroadcast != null) {
            udpBroadcast.close();
            udpBroadcast = null;
        }
    }

    /**
     * 猫眼配置信息
     *
     * @param ip      猫眼IP
     * @param content 猫眼加密信息
     */
    public void configureDeviceEncrypt(String ip, String content) {
        Lg.e(TAG, "配置设备加密信息" + " IP = " + ip);
        // As in scanPlugin, the previous sender is replaced, so only the latest target IP is used.
        if (udpUnicast != null) {
            udpUnicast.close();
            udpUnicast = null;
        }
        // UDP_CLIENT_PORT is the local port UdpUnicast binds; the content goes to UDP_DEVICE_PORT on the device at ip.
        udpUnicast = new UdpUnicast(ip, UDP_CLIENT_PORT);
        boolean result = udpUnicast.open();
        // The content is sent once; an open failure is only logged.
        if (result) {
            udpUnicast.send(content);
        } else {
            Lg.e(TAG, "open udp unicast error.");
        }
    }

    /**
     * 停止配置设备加密信息
     */
    public void stopConfigureDeviceEncrypt() {
        // Safe to call when nothing is open.
        if (udpUnicast != null) {
            udpUnicast.close();
            udpUnicast = null;
        }
    }

    /**
     * 修改猫眼设备名称
     *
     * @param value 新名称
     */
    public void reName(String value) {
        // This and the other setters below each PUT a single field to devices/<deviceId>. Each
        // uses its own method code, which is how onSuccess and onError tell the replies apart.
        if (httpUtil != null) {
            HashMap<String, String> entity = new HashMap<String, String>();
            entity.put("name", value);
            httpUtil.setEntireCallback(this);
            // The new name is sent as given, with no length or empty check here.
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), entity, RestApiMethodCode.METHODCODE_CONFIGDEVICE_COMMON_NAME, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 门铃指示灯开关 0-关闭  1-打开
     *
     * @param enable view value
     */
    public void setDoorBellLight(int enable) {
        // enable is turned into a string and sent unchecked, so values other than 0 and 1 reach
        // the server as they are.
        if (httpUtil != null) {
            HashMap<String, String> entity = new HashMap<String, String>();
            entity.put("dbLightEnable", Integer.toString(enable));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), entity, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 门铃铃声状态配置  0-禁止 1-允许
     *
     * @param doorAllow view value
     */
    public void setDoorBellRing(int doorAllow) {
        if (httpUtil != null) {
            HashMap<String, String> entity = new HashMap<String, String>();
            entity.put("doorbellRing", Integer.toString(doorAllow));
            httpUtil.setEntireCallback(this);
            // The reply is reported as a ConfigureDeviceEvent whose event type is DOORBELL_RING.
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), entity, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 猫眼设备重启
     */
    public void remoteRestart() {
        // Does nothing when no uid has been set, for example right after userLogout.
        if (dynamicUid != null) {
            mBrivaroSdkInstance.brivaroRestartDevice(dynamicUid);
        }
    }

    /**
     * 从IOT平台删除设备
     */
    public void deleteDeviceFromIOTP() {
        // Unlike most requests here, this one does not check httpUtil for null. It also reads the
        // token through getToKen() instead of the "ToKen" key.
        httpUtil.setEntireCallback(this);
        String url = "devices/" + mBrivaroDevice.getDeviceId();
        // Success posts DeleteBrivaroDeviceEvent with result 1, and failure posts it with result
        // 0.
        httpUtil.Del(url, null, RestApiMethodCode.METHODCODE_DELETEDEVICE, MySampleDate.get().getToKen());
    }

    /**
     * 从猫眼平台删除设备
     *
     * @param bid bid
     */
    public void deleteDeviceFromBrivaro(String bid) {
    }

    /**
     * 从猫眼平台删除设备
     */
    public void deleteDeviceFromBrivaro() {
        // With no device list loaded, DeleteBrivaroCatEyeEvent is posted straight away with code
        // 4005 and the SDK is never asked.
        if (brivaroDeviceList == null) {
            DeleteBrivaroCatEyeEvent deleteEvent = new DeleteBrivaroCatEyeEvent();
            deleteEvent.setCode(4005);
            EventBus.getDefault().post(deleteEvent);
        } else {
            if (brivaroDeviceList.getBdylist().size() > 0) {
                //猫眼平台绑定过该猫眼
                boolean found = false;
                // Compares each bid with the current device uuid and stops at the first match.
                // Only a match triggers brivaroDelDevice, whose result comes through the SDK
                // listener rather than an event posted here.
                for (DeviceListEvent.DeviceInfo deviceInfo : brivaroDeviceList.getBdylist()) {
                    if (deviceInfo.getBid().equals(mBrivaroDevice.getDeviceUuid())) {
                        mBrivaroSdkInstance.brivaroDelDevice(mBrivaroDevice.getDeviceUuid());
                        found = true;
                        break;
                    }
                }
                // Both an empty list and a list without this uuid end with code 4000 being posted.
                if (!found) {
                    DeleteBrivaroCatEyeEvent deleteEvent = new DeleteBrivaroCatEyeEvent();
                    deleteEvent.setCode(4000);
                    EventBus.getDefault().post(deleteEvent);
                }
            } else {
                DeleteBrivaroCatEyeEvent deleteEvent = new DeleteBrivaroCatEyeEvent();
                deleteEvent.setCode(4000);
                EventBus.getDefault().post(deleteEvent);
            }
        }

    }

    /**
     * 移动侦测使能 0-关闭 1-开启
     *
     * @param value
     */
    public void setPIREnable(int value) {
        // Like the other PIR setters, value is sent unchecked; the allowed range is only described
        // in the doc comment.
        if (httpUtil != null) {
            HashMap<String, String> entity = new HashMap<String, String>();
            entity.put("alarmEnable", Integer.toString(value));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), entity, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 配置抓拍间隔时间    5s 10s 15s
     *
     * @param eventCode 间隔时间
     */
    public void setPIRAlarmingTime(int eventCode) {
        // The argument is the interval value itself and is sent as "senseTime".
        if (httpUtil != null) {
            HashMap<String, String> entity = new HashMap<String, String>();
            entity.put("senseTime", Integer.toString(eventCode));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), entity, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 配置移动侦测 0-低 1-中 2-高  sensitivity[0-2] *
     *
     * @param i sensitivity
     */
    public void setPIRSensitivity(int i) {
        // Sent as "senseSensitivity"; the doc comment gives 0 to 2 as the range.
        if (httpUtil != null) {
            HashMap<String, String> entity = new HashMap<String, String>();
            entity.put("senseSensitivity", Integer.toString(i));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), entity, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 配置抓拍模式     0-抓拍图片  1-视频录制
     *
     * @param i
     */
    public void setPIRAlarmingMode(int i) {
        // Sent as "format".
        if (httpUtil != null) {
            HashMap<String, String> entity = new HashMap<String, String>();
            entity.put("format", Integer.toString(i));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), entity, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 配置报警触发抓拍次数 1 2 3
     *
     * @param value
     */
    public void setPIRCaptureNum(int value) {
        // Sent as "captureNum".
        if (httpUtil != null) {
            HashMap<String, String> entity = new HashMap<String, String>();
            entity.put("captureNum", Integer.toString(value));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), entity, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 报警铃声配置0-铃声1；1-铃声2；2-铃声3
     *
     * @param value
     */
    public void setPIRRingTone(int value) {
        // Sent as "ringtone".
        if (httpUtil != null) {
            HashMap<String, String> entity = new HashMap<String, String>();
            entity.put("ringtone", Integer.toString(value));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), entity, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 获取某个设备的详细信息
     */
    public void obtainDeviceDetailInfo() {
        // Success posts a SingleDevice parsed from the full body. Failure is only logged, so
        // subscribers get no event on error.
        if (httpUtil != null) {
            httpUtil.setEntireCallback(this);
            httpUtil.Get("devices/" + mBrivaroDevice.getDeviceId(), null, RestApiMethodCode.METHODCODE_COMMON_GET_DEVICE_DETAILINFO, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 音量配置0-静音 1-低 2-中 3-高
     *
     * @param value
     */
    public void setPIRVolume(int value) {
        // Sent as "volume".
        if (httpUtil != null) {
            HashMap<String, String> entity = new HashMap<String, String>();
            entity.put("volume", Integer.toString(value));
            httpUtil.setEntireCallback(this);
            httpUtil.Put("devices/" + mBrivaroDevice.getDeviceId(), entity, RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 操作访客记录是否已经读过
     *
     * @param recordId 记录id
     * @param isRead   是否读过
     */
    public void uptadeVisitRecordRead(final int recordId, final boolean isRead) {
        // The update runs on the MyExecutors pool, so this method returns before the database row
        // has changed.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                BrivaroDb db = BrivaroDb.getInstance(SysApp.context);
                db.updateVisitRecord(Integer.toString(recordId), isRead);
            }
        });
    }


    /**
     * 插入远程访客记录数据库
     *
     * @param events 访客事件集
     * @param date   选择时间
     */
    public void insertVisitRecords(final List<T1Event> events, final Calendar date) {
        // The list and Calendar are captured by reference and used later on the pool thread.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                BrivaroDb db = BrivaroDb.getInstance(SysApp.context);
                db.insertVisitRecord(events, date);
            }
        });
    }

    /**
     * 查询本地访客记录数据库
     *
     * @param userId     用户id
     * @param deviceId   设备id
     * @param date       查询日期
     * @return
     */
    public List<T1Event> queryLocalVisitRecords(String userId, String deviceId, Calendar date) {
        // Runs on the caller's thread, unlike the two writers above, so inserts or updates
        // submitted just before may not be visible yet.
        BrivaroDb db = BrivaroDb.getInstance(SysApp.context);
        return db.queryVisitRecordByCalender(userId, deviceId, date);
    }

    @Override
    public void onSuccess(int errorCode, String result, int event) {
        Lg.e(TAG, "onSuccess = " + result);
        // The body is parsed into a map once, up front; several branches read only "result" from
        // it, and some do not use it at all.
        HashMap<String, String> map = JsonHelper.transHashMap(result);
        switch (event) {
            case RestApiMethodCode.METHODCODE_ADD_DEVICE_CATEYE://注册猫眼到IOT平台
                RegisterBrivaroEvent registerBrivaroEvent = new RegisterBrivaroEvent();
                registerBrivaroEvent.setStatus(1);
                EventBus.getDefault().post(registerBrivaroEvent);
                break;
            case RestApiMethodCode.METHODCODE_DELETEDEVICE://删除
                DeleteBrivaroDeviceEvent deleteEvent = new DeleteBrivaroDeviceEvent();
                deleteEvent.setEventResult(1);
                EventBus.getDefault().post(deleteEvent);
                break;
            case RestApiMethodCode.METHODCODE_GETHOSTANDKEY://登陆猫眼平台需要用到的IP地址与对应加密码
                // Each field is copied only when present. A missing field leaves the previous
                // static value in place.
                if (map.get("server") != null) {
                    encryptHost = map.get("server");
                }

                if (map.get("encryptKey") != null) {
                    // The value needs at least eight characters for substring(0, 8); a
                    // sixteen-character key keeps only its first eight.
                    encryptKey = map.get("encryptKey").substring(0, 8);
                }
                // The OK event is posted even when either field was missing, carrying whatever
                // host and key are now stored.
                ObtainEncryptKeyEvent evenet = new ObtainEncryptKeyEvent();
                evenet.setStatus(ObtainEncryptKeyEvent.OBTAINENCRYPTKEY_OK);
                evenet.setEncryptKey(encryptKey);
                evenet.setHostAddress(encryptHost);
                EventBus.getDefault().post(evenet);
                Lg.e(TAG, " brivaro host = " + encryptHost);
                break;
            case RestApiMethodCode.METHODCODE_COMMON_GET_DEVICE_DETAILINFO://获取单设备详情
                Gson gson = new Gson();
                // The whole response body is mapped onto a new SingleDevice and posted as is.
                // mBrivaroDevice is not updated here.
                SingleDevice device = gson.fromJson(result, SingleDevice.class);
                EventBus.getDefault().post(device);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE://移动侦测使能
                ConfigureDeviceEvent enablePir = new ConfigureDeviceEvent();
                // The "result" field is parsed as an int. 0 and 1 are copied into the status, and
                // any other value leaves the event's default status. The same pattern repeats for
                // each setting below.
                switch (Integer.parseInt(map.get("result"))) {
                    case 0:
                        enablePir.setStatus(0);
                        break;
                    case 1:
                        enablePir.setStatus(1);
                        break;
                    default:
                        break;
                }
                enablePir.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE);
                EventBus.getDefault().post(enablePir);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY://配置移动侦测等级
                ConfigureDeviceEvent sensitivity = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0:
                        sensitivity.setStatus(0);
                        break;
                    case 1:
                        sensitivity.setStatus(1);
                        break;
                    default:
                        break;
                }
                sensitivity.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY);
                EventBus.getDefault().post(sensitivity);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE://报警抓拍模式
                ConfigureDeviceEvent captureMode = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0:
                        captureMode.setStatus(0);
                        break;
                    case 1:
                        captureMode.setStatus(1);
                        break;
                    default:
                        break;
                }
                captureMode.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE);
                EventBus.getDefault().post(captureMode);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM://配置抓拍次数
                ConfigureDeviceEvent captureNum = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0:
                        captureNum.setStatus(0);
                        break;
                    case 1:
                        captureNum.setStatus(1);
                        break;
                    default:
                        break;
                }
                captureNum.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM);
                EventBus.getDefault().post(captureNum);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME://配置音量
                ConfigureDeviceEvent volume = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0:
                        volume.setStatus(0);
                        break;
                    case 1:
                        volume.setStatus(1);
                        break;
                    default:
                        break;
                }
                volume.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME);
                EventBus.getDefault().post(volume);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME://配置抓拍间隔时间
                ConfigureDeviceEvent time = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0:
                        time.setStatus(0);
                        break;
                    case 1:
                        time.setStatus(1);
                        break;
                    default:
                        break;
                }
                time.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME);
                EventBus.getDefault().post(time);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE://门铃指示灯
                ConfigureDeviceEvent dbLight = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0:
                        dbLight.setStatus(0);
                        break;
                    case 1:
                        dbLight.setStatus(1);
                        break;
                    default:
                        break;
                }
                dbLight.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE);
                EventBus.getDefault().post(dbLight);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING://门铃铃声
                ConfigureDeviceEvent dbRing = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0:
                        dbRing.setStatus(0);
                        break;
                    case 1:
                        dbRing.setStatus(1);
                        break;
                    default:
                        break;
                }
                dbRing.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING);
                EventBus.getDefault().post(dbRing);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE://报警铃声
                ConfigureDeviceEvent ringTone = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0:
                        ringTone.setStatus(0);
                        break;
                    case 1:
                        ringTone.setStatus(1);
                        break;
                    default:
                        break;
                }
                ringTone.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE);
                EventBus.getDefault().post(ringTone);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_COMMON_NAME://重命名
                // Posted after the status is set from "result"; no event type is assigned in this
                // branch.
                ConfigureDeviceEvent re = new ConfigureDeviceEvent();
                switch (Integer.parseInt(map.get("result"))) {
                    case 0:
                        re.setStatus(0);
                        break;
                    case 1:
                        re.setStatus(1);
                        break;
                    default:
                        break;
                }
                EventBus.getDefault().post(re);
                break;
            case RestApiMethodCode.METHODCODE_OBTAIN_ALRAMRECORD: //获取访客记录
                Lg.e(TAG, "record = " + result);
                // The reply body is parsed as an array of T1Event and wrapped with Arrays.asList,
                // giving a fixed-size list; state 0 marks success.
                List<T1Event> infos = Arrays.asList(JsonHelper.parseArray(result, T1Event.class));
                VisitorRecordEvent event1 = new VisitorRecordEvent();
                event1.setState(0);
                event1.setRecords(infos);
                EventBus.getDefault().post(event1);
                break;
            case RestApiMethodCode.METHODCODE_REPEAT: //检查设备是否存在
                // On success oldHolder is null, while onError posts an empty OldHolder, so
                // subscribers of "netWorkReturn" tell the two apart by the null.
                AddRequestEvent event2 = new AddRequestEvent();
                event2.setBdyname("netWorkReturn");
                event2.setOldHolder(null);
                EventBus.getDefault().post(event2);
                break;
            case RestApiMethodCode.METHODCODE_SYNC:
                // A successful sync is followed by a detail request, so the final result reaches
                // subscribers as a SingleDevice post.
                obtainDeviceDetailInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int event) {
        // Each branch below posts the failure counterpart of the matching onSuccess branch, except
        // device detail, which is only logged.
        Lg.e(TAG, "【onError】 errorCode " + errorCode + " result = " + result);
        ObtainEncryptKeyEvent evenet;
        ConfigureDeviceEvent configureDeviceEvent;
        DeleteBrivaroDeviceEvent deleteEvent;
        switch (event) {
            case RestApiMethodCode.METHODCODE_GETHOSTANDKEY:
                evenet = new ObtainEncryptKeyEvent();
                // Only the FAILED status is set; the host and key fields of the event are left
                // unfilled.
                evenet.setStatus(ObtainEncryptKeyEvent.OBTAINENCRYPTKEY_FAILED);
                EventBus.getDefault().post(evenet);
                break;
            case RestApiMethodCode.METHODCODE_ADD_DEVICE_CATEYE:
                RegisterBrivaroEvent registerBrivaroEvent = new RegisterBrivaroEvent();
                // Both arms set the status to errorCode, so for example error 2001 and error 2500
                // each reach subscribers as their own number.
                switch (errorCode) {
                    case 2001:
                        registerBrivaroEvent.setStatus(2001);
                        EventBus.getDefault().post(registerBrivaroEvent);
                        break;
                    default:
                        registerBrivaroEvent.setStatus(errorCode);
                        EventBus.getDefault().post(registerBrivaroEvent);
                        break;
                }
                break;
            case RestApiMethodCode.METHODCODE_COMMON_GET_DEVICE_DETAILINFO://获取设备详情失败
                Lg.e(TAG, "设备信息 = " + result);
                break;
            case RestApiMethodCode.METHODCODE_REPEAT: //检查设备是否存在
                AddRequestEvent event2 = new AddRequestEvent();
                event2.setBdyname("netWorkReturn");
                event2.setOldHolder(new AddRequestEvent.OldHolder());
                EventBus.getDefault().post(event2);
                break;
            case RestApiMethodCode.METHODCODE_OBTAIN_ALRAMRECORD: //获取访客记录
                Lg.e(TAG, "result = " + result);
                VisitorRecordEvent event1 = new VisitorRecordEvent();
                // State 1 marks failure, and no records are attached.
                event1.setState(1);
                EventBus.getDefault().post(event1);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE://移动侦测使能
                configureDeviceEvent = new ConfigureDeviceEvent();
                // Only 2003 and 2007 are copied into the status; any other error code leaves the
                // event's default status. The same rule holds for each setting branch below.
                switch (errorCode) {
                    case 2003:
                        configureDeviceEvent.setStatus(2003);
                        break;
                    case 2007:
                        configureDeviceEvent.setStatus(2007);
                        break;
                    default:
                        break;
                }
                configureDeviceEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE);
                EventBus.getDefault().post(configureDeviceEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE://指示灯
                configureDeviceEvent = new ConfigureDeviceEvent();
                switch (errorCode) {
                    case 2003:
                        configureDeviceEvent.setStatus(2003);
                        break;
                    case 2007:
                        configureDeviceEvent.setStatus(2007);
                        break;
                    default:
                        break;
                }
                configureDeviceEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE);
                EventBus.getDefault().post(configureDeviceEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING:
                configureDeviceEvent = new ConfigureDeviceEvent();
                switch (errorCode) {
                    case 2003:
                        configureDeviceEvent.setStatus(2003);
                        break;
                    case 2007:
                        configureDeviceEvent.setStatus(2007);
                        break;
                    default:
                        break;
                }
                configureDeviceEvent.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING);
                EventBus.getDefault().post(configureDeviceEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_COMMON_NAME://命名
                configureDeviceEvent = new ConfigureDeviceEvent();
                switch (errorCode) {
                    case 2003:
                        configureDeviceEvent.setStatus(2003);
                        break;
                    case 2007:
                        configureDeviceEvent.setStatus(2007);
                        break;
                    default:
                        break;
                }
                EventBus.getDefault().post(configureDeviceEvent);
                break;
            case RestApiMethodCode.METHODCODE_DELETEDEVICE://移除设备
                deleteEvent = new DeleteBrivaroDeviceEvent();
                // Result 0 pairs with the 1 posted in onSuccess for the same method code.
                deleteEvent.setEventResult(0);
                EventBus.getDefault().post(deleteEvent);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME://配置抓拍间隔时间
                ConfigureDeviceEvent time = new ConfigureDeviceEvent();
                switch (errorCode) {
                    case 2003:
                        time.setStatus(2003);
                        break;
                    case 2007:
                        time.setStatus(2007);
                        break;
                    default:
                        break;
                }
                time.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME);
                EventBus.getDefault().post(time);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY://配置移动侦测等级
                ConfigureDeviceEvent sensitivity = new ConfigureDeviceEvent();
                switch (errorCode) {
                    case 2003:
                        sensitivity.setStatus(2003);
                        break;
                    case 2007:
                        sensitivity.setStatus(2007);
                        break;
                    default:
                        break;
                }
                sensitivity.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY);
                EventBus.getDefault().post(sensitivity);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE://报警抓拍模式
                ConfigureDeviceEvent captureMode = new ConfigureDeviceEvent();
                switch (errorCode) {
                    case 2003:
                        captureMode.setStatus(2003);
                        break;
                    case 2007:
                        captureMode.setStatus(2007);
                        break;
                    default:
                        break;
                }
                captureMode.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE);
                EventBus.getDefault().post(captureMode);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM://配置抓拍次数
                ConfigureDeviceEvent captureNum = new ConfigureDeviceEvent();
                switch (errorCode) {
                    case 2003:
                        captureNum.setStatus(2003);
                        break;
                    case 2007:
                        captureNum.setStatus(2007);
                        break;
                    default:
                        break;
                }
                captureNum.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM);
                EventBus.getDefault().post(captureNum);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE://配置报警铃声
                ConfigureDeviceEvent ringTone = new ConfigureDeviceEvent();
                switch (errorCode) {
                    case 2003:
                        ringTone.setStatus(2003);
                        break;
                    case 2007:
                        ringTone.setStatus(2007);
                        break;
                    default:
                        break;
                }
                ringTone.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE);
                EventBus.getDefault().post(ringTone);
                break;
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME://音量
                ConfigureDeviceEvent volume = new ConfigureDeviceEvent();
                switch (errorCode) {
                    case 2003:
                        volume.setStatus(2003);
                        break;
                    case 2007:
                        volume.setStatus(2007);
                        break;
                    default:
                        break;
                }
                volume.setEventType(RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME);
                EventBus.getDefault().post(volume);
                break;
            default:
                break;
        }
    }

    /**
     * Null until setBrivaroDeviceList is called, which is the state that makes
     * deleteDeviceFromBrivaro post 4005.
     */
    public DeviceListEvent getBrivaroDeviceList() {
        return brivaroDeviceList;
    }

    /**
     * Stores the given object as is; deleteDeviceFromBrivaro walks its getBdylist().
     */
    public void setBrivaroDeviceList(DeviceListEvent brivaroDeviceList) {
        this.brivaroDeviceList = brivaroDeviceList;
    }

    /**
     * 同步猫眼信息
     */
    public void sync() {
        // POSTs an empty body to devices/<deviceId>/sync. On success, onSuccess chains into
        // obtainDeviceDetailInfo.
        if (httpUtil != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            httpUtil.setEntireCallback(this);
            httpUtil.Post("devices/" + mBrivaroDevice.getDeviceId() + "/sync", map, RestApiMethodCode.METHODCODE_SYNC, MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * 检查设备是否存在
     *
     * @param sn 设备sn码
     */
    public void checkRepeat(String sn) {
        // Results arrive as AddRequestEvent named "netWorkReturn": a null oldHolder on success and
        // an empty OldHolder on error.
        if (httpUtil != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            //猫眼设备
            map.put("type", "2");
            map.put("sn", sn);
            httpUtil.setEntireCallback(this);
            httpUtil.Get("devices/sn-check", map, RestApiMethodCode.METHODCODE_REPEAT, MySampleDate.get().getStringValue("ToKen"));
        }
    }

}
