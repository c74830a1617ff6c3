/*
 * Provisions a device onto Wi-Fi and configures its server settings. smartLinkConfig validates the
 * caller's arguments and a 19-character device code, then, for wifi type 2, arms a 90-second timer
 * and starts a multicast smart link. When the link reports a module whose MAC equals the code's
 * device ID, an ATCommand session is opened to that module's IP. IotpATCommandListener then chains
 * the steps: enter command mode, send host, port and key, then reboot. Each step runs on a new
 * thread. Results reach the caller only as integer codes through ISmartLinked.onSmartLinked. init
 * must precede smartLinkConfig, and unInit, the timer and the link timeout share mATCommand,
 * isCompleted and the timer to stop the session.
 */
package com.gallelor.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gallelor.hf.all.model.ATCommand;
import com.gallelor.hf.all.model.ATCommandListener;
import com.gallelor.hf.all.model.NetworkProtocol;
import com.gallelor.hf.smartlink.MulticastSmartLinker;
import com.gallelor.hf.smartlink.OnSmartLinkListener;
import com.gallelor.hf.smartlink.SmartLinkedModule;

import java.util.Timer;
import java.util.TimerTask;

/**
 * the IoT Platform device driver
 *
 */
public class GalleLorDriver {

    private static String TAG = "GalleLorDriver";
    /*************driver variables**************/
    private int driverMode = 2;
    private Context mContext;
    /****************smart link**************/
    private ATCommand mATCommand;
    /**
     * While false, smartLinkConfig reports code 18, unInit does nothing, and both timeout paths
     * stay silent, so a timer firing after unInit reports nothing.
     */
    private boolean iotpDriverInited = false;
    private ISmartLinked mIsmartLinked;
    private String deviceHost;
    private String deviceKey;
    private String deviceMac;
    /****************smart link timer**************/
    private Timer mSmartLinkTimer;
    /**
     * True once command mode has exited or unInit has begun exiting it; while true, unInit and
     * both timeout paths skip sending another exitCMDMode.
     */
    private boolean isCompleted = false;

    /**
     * 初始化SmartLink SDK
     *
     * @param context
     * @param smartlinked
     */
    public void init(Context context, ISmartLinked smartlinked) {
        // Repeated calls before unInit are ignored, so the first context and listener stay in
        // effect.
        if (!iotpDriverInited) {
            mContext = context;
            mIsmartLinked = smartlinked;
            iotpDriverInited = true;
            isCompleted = false;
        }
    }

    /**
     * 关闭SmartLink SDK
     */
    public void unInit() {
        if (iotpDriverInited) {
            switch (driverMode) {
                case 2: //HF
                    // A non-null mATCommand means a module was found, so the session is ended by
                    // exiting command mode off the caller's thread; otherwise the multicast link
                    // is still running and is stopped instead. Both report code 27.
                    if(mATCommand != null) {
                        if(!isCompleted) {
                            isCompleted = true;
                            new Thread() {
                                @Override
                                public void run() {
                                    mATCommand.exitCMDMode();
                                }
                            }.start();
                            smartLinkCallbackShow(27);
                        }
                    }
                    else {
                        MulticastSmartLinker.getInstance().stop();
                        smartLinkCallbackShow(27);
                    }
                    break;
                default:
                    break;
            }
            // Cancelling here keeps the 90-second task from firing after teardown.
            dismissSmartLinkTimeoutTimer();
            iotpDriverInited = false;
        }
    }

    /**
     * 智能连接设备
     *
     * @param ssid     wifi热点名称
     * @param password wifi热点密码
     * @param key  设备密钥
     */
    public void smartLinkConfig(String ssid, String password, String key, String domain, String deviceCode) {
        // Checks run in order: init, listener, empty fields, key length, then the code. The first
        // failure reports its code and returns. For example, a 15-character key reports 21.
        if (!iotpDriverInited) {
            smartLinkCallbackShow(18);
            return;
        }
        if (mIsmartLinked == null) {
            //没有提供设置监听
            smartLinkCallbackShow(23);
            return;
        }
        //提供二维码信息错误
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password) || TextUtils.isEmpty(key) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(deviceCode)) {
            smartLinkCallbackShow(21);
            return;
        }
        if (key.length() != 16) {
            smartLinkCallbackShow(21);
            return;
        }

        IotpQRCode iotpQRCode;
        // parseQRCode calls Integer.parseInt on three single-character positions, so a non-digit
        // there throws and is reported as code 1, the same as a code that fails isLegal.
        try {
            iotpQRCode = new IotpQRCode(deviceCode);
        } catch (NumberFormatException e) {
            smartLinkCallbackShow(1);
            return;
        }
        if (!iotpQRCode.isLegal()) {
            smartLinkCallbackShow(1);
            return;
        }

        // Later callbacks read these fields. deviceHost is split on ':' into the host and port
        // sent to the module, and deviceMac is matched against each linked module's MAC.
        deviceHost = domain;
        deviceKey = key;
        deviceMac = iotpQRCode.getDevId();
        driverMode = iotpQRCode.getWifiType();

        switch (iotpQRCode.getWifiType()) {
            case 2:     //HF
                // Reset for each attempt so state from an earlier run does not make unInit or a
                // timeout skip the exit or pick the wrong cleanup branch.
                isCompleted = false;
                mATCommand = null;
                smartLinkHf(ssid, password);
                break;
            default:    //AP RT etc.
                // Any other wifi type, including 0, 1, 3 and 4 that isLegal accepts, reports code
                // 22 and starts nothing.
                smartLinkCallbackShow(22);
                break;
        }
    }


    /************************SmartLink Callback**********************************/

    private void smartLinkCallbackShow(int cbShow) {
        if(mIsmartLinked != null)
        {
            mIsmartLinked.onSmartLinked(cbShow);
        }
    }

    /************************Hf Smartlink ******************************/
    private class HFSmartLinkListener implements OnSmartLinkListener {
        @Override
        public void onLinked(SmartLinkedModule module) {
            Log.e(TAG, "onLinked()");
            // Only the module whose MAC equals the code's device ID, ignoring case, is configured;
            // other modules answering the multicast are skipped.
            if (module.getMac().equalsIgnoreCase(deviceMac)) {
                // Once set, unInit and both timeouts end the session by exiting command mode
                // rather than stopping the multicaster.
                mATCommand = new ATCommand(module.getIp());
                mATCommand.setListener(new IotpATCommandListener());
                new Thread() {
                    @Override
                    public void run() {
                        //进入透传模式
                        mATCommand.enterCMDMode();
                    }
                }.start();
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onLinkTimeOut() {
            //关闭状态计时器
            dismissSmartLinkTimeoutTimer();
            // Same cleanup as the driver's own timer task: exit command mode if a session exists
            // and is not done, else stop the multicaster, then report code 24.
            if (iotpDriverInited) {
                if(mATCommand != null) {
                    if(!isCompleted) {
                        new Thread() {
                            @Override
                            public void run() {
                                mATCommand.exitCMDMode();
                            }
                        }.start();
                    }
                }
                else {
                    MulticastSmartLinker.getInstance().stop();
                }
                smartLinkCallbackShow(24);  //智能配置超时
            }
        }
    }

    /**
     * Each AT reply triggers the next command. Entering command mode sends the host, each '+ok='
     * echo is matched to decide which step follows, and the key step sends reboot.
     */
    private class IotpATCommandListener implements ATCommandListener {
        @Override
        public void onResponse(String data) {
            Log.e(TAG, "AT_Response = " + data);
            // A bare +ok with no value needs no action.
            if (data.equals("+ok\r\n\r\n")) {   //exit

            } else if (data.startsWith("+ok=")) {
                // Example with deviceHost "h:80": reply "+ok=h\r\n\r\n" splits into "" and
                // "h\r\n\r\n", the trailing line breaks are stripped, and "h" matches the host, so
                // the port is sent next. A value matching none of host, port or key is dropped,
                // leaving the chain waiting until the timer fires.
                String[] split = data.split("\\+ok=");
                if (split.length == 2) {
                    if (split[1].replace("\r\n\r\n", "").equalsIgnoreCase(deviceHost.split(":")[0])) {  //AT+DOMN
                        onConfigServerIp(data);
                    } else if (split[1].replace("\r\n\r\n", "").equalsIgnoreCase(deviceHost.split(":")[1])) { //AT+PORT
                        onConfigServerPort(data);
                    } else if (split[1].replace("\r\n\r\n", "").equalsIgnoreCase(deviceKey)) {  //AT+AUTH
                        onConfigDeviceKey(data);
                    }
                }
            }
        }

        @Override
        public void onExitCMDMode(boolean isSuccess, NetworkProtocol protocol) {
            //关闭状态计时器
            dismissSmartLinkTimeoutTimer();
            // Reports code 0 whatever isSuccess is. Setting isCompleted keeps a later unInit or
            // timeout from sending a second exit.
            isCompleted = true;
            smartLinkCallbackShow(0);  //智能配置完成
        }

        @Override
        public void onEnterCMDMode(boolean isSuccess) {
            // On success the part of deviceHost before ':' is sent, and its echo drives onResponse
            // to the port step. On failure code 26 is reported and the timer keeps running.
            if (isSuccess) {   //进入透传模式成功
                new Thread() {
                    @Override
                    public void run() {
                        String[] split = deviceHost.split(":");
                        mATCommand.configHostCmd(split[0]);
                    }
                }.start();
            } else {
                smartLinkCallbackShow(26);   //进入透传模式失败
            }
        }

        @Override
        public void onConfigServerIp(String respString) {  // 配置云端服务器域名
            // An empty response reports code 5; otherwise the part of deviceHost after ':' is sent
            // as the port.
            if (TextUtils.isEmpty(respString)) {
                smartLinkCallbackShow(5);   //域名设置失败
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        String[] split = deviceHost.split(":");
                        mATCommand.configPortCmd(split[1]);
                    }
                }.start();
            }
        }

        @Override
        public void onConfigServerPort(String respString) {
            // Same shape as the host step. An empty response reports code 5; otherwise the key is
            // sent.
            if (TextUtils.isEmpty(respString)) {
                smartLinkCallbackShow(5);   //域名设置失败
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        mATCommand.configKeyCmd(deviceKey);
                    }
                }.start();
            }
        }

        @Override
        public void onConfigDeviceKey(String respString) {
            // Last step: an empty response reports code 6; otherwise reboot is sent, and
            // completion is reported only when onExitCMDMode arrives.
            if (TextUtils.isEmpty(respString)) {
                smartLinkCallbackShow(6);   //密钥设置失败
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        mATCommand.configRebootCmd();
                    }
                }.start();
            }
        }
    }

    /**
     * The timer is armed and the listener registered before start, so results of this attempt
     * reach HFSmartLinkListener. Any exception from start cancels the timer, reports code 25 and
     * stops the multicaster.
     */
    private void smartLinkHf(String ssid, String password) {
        //开启计时器
        startSmartLinkTimeoutTimer();

        //开始智能配置（ HF )
        MulticastSmartLinker.getInstance().setOnSmartLinkListener(new HFSmartLinkListener());
        try {
            MulticastSmartLinker.getInstance().start(mContext, deviceMac, password, ssid);
        } catch (Exception e) {
            dismissSmartLinkTimeoutTimer();
            smartLinkCallbackShow(25);
            MulticastSmartLinker.getInstance().stop();
            e.printStackTrace();
        }
    }


    /************************智能配置设备计时器******************************/

    /*
        开启智能配置设备计时
     */
    private void startSmartLinkTimeoutTimer() {
        Log.d(TAG, "startSmartLinkTimeoutTimer");
        // Cancelling any earlier timer first leaves at most one pending timeout, which fires once
        // after 1000 * 90 = 90000 ms.
        dismissSmartLinkTimeoutTimer();
        mSmartLinkTimer = new Timer();
        mSmartLinkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own Timer and clears the field, then does the same cleanup
                // as onLinkTimeOut.
                dismissSmartLinkTimeoutTimer();
                if (iotpDriverInited) {
                    if (mATCommand != null) {
                        if (!isCompleted) {
                            new Thread() {
                                @Override
                                public void run() {
                                    mATCommand.exitCMDMode();
                                }
                            }.start();
                        }
                    } else {
                        MulticastSmartLinker.getInstance().stop();
                    }
                    smartLinkCallbackShow(24); //智能配置设备超时
                }
            }
        }, 1000 * 90);
    }

    /*
        取消智能配置设备计时
     */
    private void dismissSmartLinkTimeoutTimer() {
        if (mSmartLinkTimer != null) {
            Log.d(TAG, "dismissSmartLinkTimeoutTimer");
            // purge drops cancelled tasks, cancel ends the Timer thread, and nulling the field
            // lets the timeout, success and unInit paths all call this repeatedly without effect.
            mSmartLinkTimer.purge();
            mSmartLinkTimer.cancel();
            mSmartLinkTimer = null;
        }
    }
}
