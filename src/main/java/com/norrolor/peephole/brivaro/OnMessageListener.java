/*
 * Receives raw JSON messages from the ICVSS SDK callback, picks a handler by the string in the
 * "method" field, converts the whole message with Gson into the matching event class and posts it
 * on the default EventBus. Login and device list replies also change BrivaroManager state: a login
 * with code 4000 sets the static login flag and requests the device list, and the later "bdylist"
 * reply stores that list and records the dynamic uid of the current device. Messages with other
 * methods are only logged.
 */
package com.norrolor.peephole.brivaro;

import android.text.TextUtils;
import android.util.Log;

import com.brivaro.icvss.api.ICVSSListener;
import com.google.gson.Gson;
import com.norrolor.helper.Lg;
import com.norrolor.peephole.brivaro.event.AddDeviceResultEvent;
import com.norrolor.peephole.brivaro.event.AddRequestEvent;
import com.norrolor.peephole.brivaro.event.DeleteBrivaroCatEyeEvent;
import com.norrolor.peephole.brivaro.event.DeviceListEvent;
import com.norrolor.peephole.brivaro.event.LoginEvent;
import com.norrolor.peephole.brivaro.event.RemoteRestartEvent;
import com.norrolor.peephole.brivaro.event.VideoCloseEvent;
import com.norrolor.peephole.brivaro.event.VideoPlayingEvent;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OnMessageListener implements ICVSSListener {

    private static final String TAG = "OnMessageListener";

    public OnMessageListener() {

    }

    @Override
    public void onDisconnect(int i) {
        // Any disconnect, whatever its code, logs the user out of BrivaroManager.
        Log.e(TAG, "onDisconnect");
        // 断开连接
        BrivaroManager.getInstance().userLogout();
    }

    /**
     * Ping-pong callbacks are ignored: they post no event and change no state.
     */
    @Override
    public void onPingPong(int i) {
    }

    @Override
    public void onMeaasgeResponse(JSONObject jsonObject) {

        parseResponse(jsonObject);
    }

    /**
     * Every branch builds a new Gson and deserializes the full message rather than a sub-object,
     * so each event class reads the top-level fields directly.
     */
    private void parseResponse(JSONObject jsonObject) {
        Log.e(TAG, jsonObject.toString());
        // optString gives an empty string when "method" is absent, so such messages stop here
        // after being logged.
        String method = jsonObject.optString("method");
        if (TextUtils.isEmpty(method)) return;

        // 登录
        if (method.equals("login")) {
            Gson gson = new Gson();
            LoginEvent loginEvent = gson.fromJson(jsonObject.toString(), LoginEvent.class);
            // The login event is posted for every code, before the code is checked.
            EventBus.getDefault().post(loginEvent);
            switch (loginEvent.getCode()) {
                // Only code 4000 marks the session logged in; the device list request it sends
                // comes back later as a "bdylist" message handled below.
                case 4000:
                    BrivaroManager.isLogin = true;
                    if (BrivaroManager.getInstance() != null) {
                        BrivaroManager.getInstance().obtainDeviceList();
                    }
                    break;
                default:
                    break;
            }
            // 添加设备请求
        } else if (method.equals("on_addbdy_req")) {
            Gson gson = new Gson();
            AddRequestEvent addRequestEvent = gson.fromJson(jsonObject.toString(), AddRequestEvent.class);
            EventBus.getDefault().post(addRequestEvent);

            // 添加设备结果回调
        } else if (method.equals("on_addbdy_result")) {

            Gson gson = new Gson();
            AddDeviceResultEvent addDeviceResultEvent = gson.fromJson(jsonObject.toString(), AddDeviceResultEvent.class);
            // For code 4407 the device name is copied into bdyname before posting, so subscribers
            // can read the name from bdyname in that case too.
            if (addDeviceResultEvent.getCode() == 4407) {
                addDeviceResultEvent.setBdyname(addDeviceResultEvent.getDevname());
            }
            EventBus.getDefault().post(addDeviceResultEvent);

            // 猫眼远程重启回调
        } else if (method.equals("restart_device_result")) {

            Gson gson = new Gson();
            RemoteRestartEvent remoteRestartEvent = gson.fromJson(jsonObject.toString(), RemoteRestartEvent.class);
            EventBus.getDefault().post(remoteRestartEvent);

            // 猫眼设备列表
        } else if (method.equals("bdylist")) {
            Gson gson = new Gson();
            DeviceListEvent deviceListEvent = gson.fromJson(jsonObject.toString(), DeviceListEvent.class);
            EventBus.getDefault().post(deviceListEvent);

            if (deviceListEvent == null) return;
            List<DeviceListEvent.OnlineDevice> deviceInfoList = deviceListEvent.getOnlines();
            if (deviceInfoList == null) return;

            // The whole list is stored on the manager before the scan, even when no entry matches
            // the current device.
            BrivaroManager.getInstance().setBrivaroDeviceList(deviceListEvent);

            // The first online entry whose bid equals the current device's uuid sets the static
            // dynamicUid; if none match, dynamicUid keeps its old value.
            for (DeviceListEvent.OnlineDevice device : deviceInfoList) {

                if (device.getBid().equals(BrivaroManager.getInstance().getBrivaroDevice().getDeviceUuid())) {
                    BrivaroManager.dynamicUid = device.getUid();
                    Lg.e(TAG, "UID = " + BrivaroManager.dynamicUid);
                    break;
                }
            }

        } else if (method.equals("rmbdy_result")) {

            // 删除猫眼结果
            Gson gson = new Gson();
            DeleteBrivaroCatEyeEvent deleteEvent = gson.fromJson(jsonObject.toString(), DeleteBrivaroCatEyeEvent.class);
            EventBus.getDefault().post(deleteEvent);

        } else if (method.equals("call")) {

            // 有人挂断
            Gson gson = new Gson();
            VideoCloseEvent videoCloseEvent = gson.fromJson(jsonObject.toString(), VideoCloseEvent.class);
            EventBus.getDefault().post(videoCloseEvent);

        } else if (method.equals("videoplay_status_playing")) {

            // 正在播放视频
            Gson gson = new Gson();
            VideoPlayingEvent videoPlayingEvent = gson.fromJson(jsonObject.toString(), VideoPlayingEvent.class);
            EventBus.getDefault().post(videoPlayingEvent);
        }
    }
}
