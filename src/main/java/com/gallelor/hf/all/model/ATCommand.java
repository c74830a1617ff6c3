/*
 * Runs an AT command session with a device over a UdpUnicast socket and reports each outcome to an
 * ATCommandListener. enterCMDMode comes first. The config methods then write a setting with
 * AT+HORNIP, AT+HORNPORT or AT+HORNKEY, read it back and compare it, and configRebootCMD sends
 * AT+Z, whose result ends the session. Each blocking method installs its own UDP receive listener,
 * which stores the reply in a volatile field that the calling thread polls until a timeout.
 * Results are posted as codes to MyHandler, which reads the stored reply and calls the matching
 * listener method on its looper thread. The mIsATCommand flag, cleared by exitCMDMode or by a
 * reboot result, stops the retry loops and makes the handler drop later messages.
 */
package com.gallelor.hf.all.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.gallelor.hf.all.net.UdpUnicast;
import com.gallelor.hf.all.utils.Utils;

import java.lang.ref.WeakReference;

public class ATCommand {

    private static final int CODE_ENTER_CMD_MODE_SUCCESS = 1;//进入CMD MODE 成功
    private static final int CODE_ENTER_CMD_MODE_FAILURE = 2;//进入CMD MODE 失败
    private static final int CODE_EXIT_CMD_MODE_SUCCESS = 3;//退出CMD MODE 成功
    private static final int CODE_EXIT_CMD_MODE_FAILURE = 4;//退出CMD MODE 失败
    private static final int CODE_CMD_CONFIG_HOST_SUCCESS = 5;//设置host成功
    private static final int CODE_CMD_CONFIG_HOST_FAILURE = 6;//设置host失败
    private static final int CODE_CMD_CONFIG_PORT_SUCCESS = 7;//设置PORT成功
    private static final int CODE_CMD_CONFIG_PORT_FAILURE = 8;//设置PORT失败
    private static final int CODE_CMD_CONFIG_KEY_SUCCESS = 9;//设置KEY成功
    private static final int CODE_CMD_CONFIG_KEY_FAILURE = 10;//设置KEY失败

    /**
     * Posted for each datagram received after send(); its Bundle carries the text under the
     * RESPONSE key.
     */
    private static final int CODE_CMD = 11;
    private static final String RESPONSE = "RESPONSE";
    private static final String TAG = "ATCommand";
    /**
     * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * creates this object, and every listener callback runs on that thread.
     */
    private final MyHandler handler = new MyHandler(this);
    private UdpUnicast udpUnicast;
    private ATCommandListener listener;
    /**
     * Reply fields like this one are written by a UDP receive listener and polled by the sending
     * thread, which is why they are volatile; null means no reply has arrived yet.
     */
    private volatile String enterCMDModeResponse;
    private volatile String tryEnterCMDModeResponse;
    /**
     * Retry budget for CMDModeTryer, starting at 3 and decremented on each failed attempt; as an
     * instance field it counts across toTry calls on the same object.
     */
    private int timesToTry = 3;
    private volatile String configHostCMD = null;
    private volatile String configPortCMD = null;
    private volatile String configKeyCMD = null;
    private volatile String configRebootCMD;
    private NetworkProtocol protocol;

    /**
     * True while the session is open; exitCMDMode and the reboot result set it false, which ends
     * the retry loops and makes MyHandler close the socket and drop any message.
     */
    private volatile boolean mIsATCommand = true;

    /**
     * Tells send() whether its forwarding listener is already installed; enterCMDMode clears it
     * because it replaces the receive listener.
     */
    private boolean isCommonCMD;


    /**
     * Only reached through this() from the UdpUnicast constructor.
     */
    private ATCommand() {
    }

    /**
     * Holds the ATCommand weakly, so queued messages do not keep a discarded instance alive; a
     * message for a collected instance is ignored.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ATCommand> weakReference;

        public MyHandler(ATCommand outerClass) {
            weakReference = new WeakReference<>(outerClass);
        }

        @Override
        public void handleMessage(Message msg) {
            ATCommand innerATcommon = weakReference.get();
            if (innerATcommon == null) {
                return;
            }
            // Once the session has ended, a late message only closes the socket and is otherwise
            // dropped.
            if (!innerATcommon.mIsATCommand) {
                if (null != innerATcommon.udpUnicast)
                    innerATcommon.udpUnicast.close();
                return;
            }
            switch (msg.what) {
                case CODE_ENTER_CMD_MODE_SUCCESS:
                    innerATcommon.onEnterCMDMode(true);
                    break;
                case CODE_ENTER_CMD_MODE_FAILURE:
                    innerATcommon.onEnterCMDMode(false);
                    break;
                case CODE_EXIT_CMD_MODE_SUCCESS:
                case CODE_EXIT_CMD_MODE_FAILURE:
                    // EXIT codes are posted only by configRebootCMD; the flag is cleared before
                    // the socket closes, so any retry loop still running stops on its next check.
                    innerATcommon.mIsATCommand = false;
                    if (null != innerATcommon.udpUnicast)
                        innerATcommon.udpUnicast.close();
                    innerATcommon.onExitCMDMode(msg.what == CODE_EXIT_CMD_MODE_SUCCESS);
                    break;
                case CODE_CMD_CONFIG_HOST_SUCCESS:
                case CODE_CMD_CONFIG_HOST_FAILURE:
                    innerATcommon.onConfigHostCmd(innerATcommon.configHostCMD);
                    break;
                case CODE_CMD_CONFIG_PORT_SUCCESS:
                case CODE_CMD_CONFIG_PORT_FAILURE:
                    innerATcommon.onConfigPortCmd(innerATcommon.configPortCMD);
                    break;
                case CODE_CMD_CONFIG_KEY_SUCCESS:
                case CODE_CMD_CONFIG_KEY_FAILURE:
                    Log.e(TAG, "CMD_CONFIG_KEY");
                    innerATcommon.onConfigKeyCmd(innerATcommon.configKeyCMD);
                    break;
                case CODE_CMD:
                    Log.e("CODE_CMD", "Data = ....");
                    // The text was built from the whole received buffer in send()'s listener.
                    innerATcommon.onResponse(msg.getData().getString(RESPONSE));
                    break;

            }
        }
    }

    /**
     * Uses the given socket as it is, without calling open().
     */
    public ATCommand(UdpUnicast udpUnicast) {
        this();
        this.udpUnicast = udpUnicast;
    }

    /**
     * Opens a socket to the device on port 48899. If construction or opening throws, the socket is
     * closed and rebuilt once; a false result from open() is only logged.
     */
    public ATCommand(String ip) {
        try {
            udpUnicast = new UdpUnicast(ip, 48899);
            boolean open = udpUnicast.open();
            if (open) {
                Log.e(TAG, "AT SOCKET OPEN : " + ip);
            } else {
                Log.e(TAG, "AT SOCKET Exception : " + ip);
            }
        } catch (Exception e) {
            e.printStackTrace();
            udpUnicast.close();
            udpUnicast = new UdpUnicast(ip, 48899);
            //只做一次嘗試
            udpUnicast.open();
        }

    }

    public void setListener(ATCommandListener listener) {
        this.listener = listener;

    }

    /**
     * Sends a raw command outside the config flows; every datagram received afterwards is
     * forwarded to onResponse through a CODE_CMD message. The result of the send is not reported.
     */
    public void send(String cmd) {
        if (!isCommonCMD) {
            // Installed only while the flag is false, so repeated sends reuse the same listener.
            udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
                @Override
                public void onReceived(byte[] data, int length) {
                    // obtainMessage takes a pooled Message that already targets this handler.
                    Message msg = handler.obtainMessage();
                    msg.what = CODE_CMD;
                    Bundle bundle = new Bundle();
                    Log.e(TAG, "send = " + new String(data));
                    bundle.putString(RESPONSE, new String(data));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
            isCommonCMD = true;
        }


        udpUnicast.send(cmd);

    }


    /**
     * 1.发送"AT+\r"，如果收到"+ok"，回调进入CMD模式成功。
     * 2.如果超时或响应不是"+ok"，则通过CMDModeTryer发送"HF-A11ASSISTHREAD"尝试进入CMD模式。
     */
    public void enterCMDMode() {
        // Cleared because the listener below replaces send()'s forwarder, so the next send()
        // installs it again.
        isCommonCMD = false;
        // Reset so the poll below waits for a reply to this command rather than an earlier one.
        enterCMDModeResponse = null;
        udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
            @Override
            public void onReceived(byte[] data, int length) {
                enterCMDModeResponse = new String(data, 0, length).trim();
                Log.e(TAG, "mode = " + enterCMDModeResponse);
            }
        });

        // A failed send is reported at once, without trying the fallback handshake.
        boolean enterThroughMode = udpUnicast.send("AT+\r");
        if (!enterThroughMode) {
            handler.sendEmptyMessage(CODE_ENTER_CMD_MODE_FAILURE);
            return;
        }
        long start = System.currentTimeMillis();
        // Polls every 100 ms for up to 3.5 s and ends early as soon as the receive listener stores
        // a reply.
        while (System.currentTimeMillis() - start < 3500 && enterCMDModeResponse == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "enter C_Mode : TestResponse = " + enterCMDModeResponse);
        // The reply was trimmed on receipt, so "+OK\r\n" arrives here as "+OK" and matches; a
        // timeout leaves null and falls through to the handshake below.
        if (enterCMDModeResponse != null && enterCMDModeResponse.equalsIgnoreCase("+ok")) {
            handler.sendEmptyMessage(CODE_ENTER_CMD_MODE_SUCCESS);
            return;
        } else {
            //尝试发送数据进入
            new CMDModeTryer() {
                // onResult posts a code instead of calling the listener, so the callback still
                // runs on the handler's thread.
                @Override
                void onResult(boolean success) {
                    if (success) {
                        handler.sendEmptyMessage(CODE_ENTER_CMD_MODE_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(CODE_ENTER_CMD_MODE_FAILURE);
                    }
                }
            }.toTry(true);
        }
    }

    /**
     * Fallback handshake: sends "HF-A11ASSISTHREAD", treats a reply whose first comma-separated
     * field is an IP address as the device's answer, then confirms with "+ok". It blocks the
     * calling thread for up to 5 s per attempt and reports through onResult.
     */
    private abstract class CMDModeTryer {
        abstract void onResult(boolean success);

        void toTry(boolean init) {
            // Cleared so the wait below blocks until a new reply arrives.
            tryEnterCMDModeResponse = null;
            // Only the init path sends anything; with false this method just clears the reply
            // field.
            if (init) {
                udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
                    @Override
                    public void onReceived(byte[] data, int length) {
                        Log.e(TAG, "T_Mode-->C_Mode");
                        tryEnterCMDModeResponse = new String(data, 0, length);
                    }
                });
                // Runs until success, a send error, an exhausted budget or the end of the session.
                while (mIsATCommand) {
                    if (timesToTry > 0) {
                        boolean enterCMDMode = udpUnicast.send("HF-A11ASSISTHREAD");
                        if (!enterCMDMode) {
                            onResult(false);
                            return;
                        }
                        //等待获取响应
                        waitReceiveResponse(5000);
                        // The wait above polls tryEnterCMDModeResponse every 50 ms for up to 5 s,
                        // so null here means no reply came in time and the attempt is counted.
                        Log.e(TAG, "Response when to try enter:" + tryEnterCMDModeResponse);
                        if (tryEnterCMDModeResponse == null) {
                            if (timesToTry == 0) {
                                onResult(false);//失败
                                continue;
                            }
                            timesToTry--;
                            continue;
                        }
                        String[] array = tryEnterCMDModeResponse.split(",");
                        if (array.length > 0 && Utils.isIP(array[0])) {
                            // The "+ok" confirmation completes the handshake; only whether it
                            // could be sent decides success.
                            boolean send = udpUnicast.send("+ok");
                            if (send) {
                                onResult(true);
                                return;
                            } else {
                                if (timesToTry == 0) {
                                    onResult(false);//失败
                                    continue;
                                }
                                timesToTry--;
                                continue;
                            }

                        }
                        // A reply whose first field is not an IP address costs one attempt, the
                        // same as a timeout.
                        if (timesToTry == 0) {
                            onResult(false);//失败
                            continue;
                        }
                        timesToTry--;
                    } else {
                        // With timesToTry at 0, including on a later toTry call on this object,
                        // failure is reported and the loop ends.
                        onResult(false);//失败
                        break;
                    }
                }

            }
        }
    }


    /**
     * Runs on the handler's thread; with no listener set the result is dropped.
     */
    private void onEnterCMDMode(boolean success) {
        if (listener != null) {
            listener.onEnterCMDMode(success);
        }
    }

    /**
     * Reports whether the exit or reboot succeeded, with a null detail.
     */
    private void onExitCMDMode(boolean success) {
        if (listener != null) {
            listener.onExitCMDMode(success, null);
        }
    }

    /**
     * Works in two phases: it writes the host with "AT+HORNIP=" and needs "+ok" back, then queries
     * AT+HORNIP and needs "+ok=" followed by the same host. Each phase allows 3 attempts of up to
     * 3.5 s. The method blocks the calling thread and reports only through CODE_CMD_CONFIG_HOST_*
     * messages.
     */
    public void configHostCmd(final String host) {
        String cmdTemp = Utils.generateCMD(host);
        // The value goes through Utils.generateCMD before it is appended, but the read-back below
        // compares against the raw host argument.
        String cmdHornIp = "AT+HORNIP=" + cmdTemp;
        int timesToTryCmd = 3;
        // Reset before the listener is replaced so the first wait blocks for a fresh reply.
        configHostCMD = null;
        udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
            @Override
            public void onReceived(byte[] data, int length) {
                configHostCMD = new String(data, 0, length).trim();
                Log.e(TAG, "HOST = " + configHostCMD);
            }
        });
        while (mIsATCommand) {
            // Each failed attempt decrements the counter; once it reaches 0 the else branch
            // reports failure.
            if (timesToTryCmd > 0) {
                boolean send = udpUnicast.send(cmdHornIp);
                if (!send) {
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                    return;
                }
                long start = System.currentTimeMillis();
                while (System.currentTimeMillis() - start < 3500 && configHostCMD == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Empty covers both a timeout, which leaves null, and a reply that trimmed to
                // nothing.
                if (TextUtils.isEmpty(configHostCMD)) {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        configHostCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                        return;
                    }
                }
                // Exact, case-sensitive match on the trimmed reply; "+ok" leaves this loop and
                // moves on to the read-back.
                if (configHostCMD.equals("+ok")) {
                    break;
                } else {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        configHostCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                        return;
                    }
                }

            } else {
                configHostCMD = null;
                handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                return;
            }
        }

        timesToTryCmd = 3;
        // Cleared so the read-back wait is not satisfied at once by the "+ok" left over from the
        // write.
        configHostCMD = null;
        while (mIsATCommand) {
            if (timesToTryCmd > 0) {
                // The query sends the bare command name through Utils.generateCMD, the same step
                // the write applied to its value.
                boolean send = udpUnicast.send(Utils.generateCMD("AT+HORNIP"));
                if (!send) {
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                    break;
                }
                long start = System.currentTimeMillis();
                while (System.currentTimeMillis() - start < 3500 && configHostCMD == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(configHostCMD)) {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                        continue;
                    }
                }
                if (configHostCMD.startsWith("+ok=")) {
                    String[] split = configHostCMD.split("\\+ok=");
                    if (split.length == 2 && split[1].replace("\r\n\r\n", "").equalsIgnoreCase(host)) {
                        // Only this path posts success; the listener then receives the reply still
                        // held in configHostCMD.
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_SUCCESS);
                        break;
                    } else {
                        if (timesToTryCmd > 0) {
                            timesToTryCmd--;
                            continue;
                        } else {
                            configHostCMD = null;
                            handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                            continue;
                        }
                    }
                } else {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        configHostCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                        continue;
                    }
                }
            } else {
                configHostCMD = null;
                handler.sendEmptyMessage(CODE_CMD_CONFIG_HOST_FAILURE);
                break;
            }
        }


    }

    /**
     * Called by the handler for both host codes; the argument is the raw device reply, not a
     * parsed host.
     */
    private void onConfigHostCmd(String cmd) {
        if (listener != null) {
            listener.onConfigServerIp(cmd);
        }
    }

    /**
     * The same two-phase write and read-back as configHostCmd, using AT+HORNPORT. The port is
     * compared as text, so "8080" matches "+ok=8080" but "08080" does not.
     */
    public void configPortCmd(final String port) {
        String cmdTemp = Utils.generateCMD(port);
        String cmdHornPort = "AT+HORNPORT=" + cmdTemp;
        int timesToTryCmd = 3;
        configPortCMD = null;
        // From here on every datagram lands in configPortCMD until another method replaces this
        // listener.
        udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
            @Override
            public void onReceived(byte[] data, int length) {
                configPortCMD = new String(data, 0, length).trim();
                Log.e(TAG, "PORT = " + configPortCMD);
            }
        });
        while (mIsATCommand) {
            if (timesToTryCmd > 0) {
                boolean send = udpUnicast.send(cmdHornPort);
                if (!send) {
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                    return;
                }
                long start = System.currentTimeMillis();
                while (System.currentTimeMillis() - start < 3500 && configPortCMD == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(configPortCMD)) {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        configPortCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                        return;
                    }
                }
                if (configPortCMD.equals("+ok")) {
                    break;
                } else {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        configPortCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                        return;
                    }
                }

            } else {
                configPortCMD = null;
                handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                return;
            }
        }

        // Counter and reply are reset so the read-back gets its own 3 attempts and waits for a new
        // reply.
        timesToTryCmd = 3;
        configPortCMD = null;
        while (mIsATCommand) {
            if (timesToTryCmd > 0) {
                boolean send = udpUnicast.send(Utils.generateCMD("AT+HORNPORT"));
                if (!send) {
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                    break;
                }
                long start = System.currentTimeMillis();
                while (System.currentTimeMillis() - start < 3500 && configPortCMD == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(configPortCMD)) {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                        continue;
                    }
                }
                // Parsed like the host read-back: "+ok=8080" yields "8080" for the comparison.
                if (configPortCMD.startsWith("+ok=")) {
                    String[] split = configPortCMD.split("\\+ok=");
                    if (split.length == 2 && split[1].replace("\r\n\r\n", "").equalsIgnoreCase(port)) {
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_SUCCESS);
                        break;
                    } else {
                        if (timesToTryCmd > 0) {
                            timesToTryCmd--;
                            continue;
                        } else {
                            configPortCMD = null;
                            handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                            continue;
                        }
                    }
                } else {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        configPortCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                        continue;
                    }
                }
            } else {
                configPortCMD = null;
                handler.sendEmptyMessage(CODE_CMD_CONFIG_PORT_FAILURE);
                break;
            }
        }
    }

    /**
     * Called by the handler for both port codes with the raw reply.
     */
    private void onConfigPortCmd(String cmd) {
        if (listener != null) {
            listener.onConfigServerPort(cmd);
        }
    }

    /**
     * The same two-phase flow for AT+HORNKEY. The key is compared ignoring case, so a device that
     * echoes "ABC" matches a key of "abc".
     */
    public void configKeyCmd(final String key) {
        String cmdTemp = Utils.generateCMD(key);
        String cmdHornKey = "AT+HORNKEY=" + cmdTemp;
        int timesToTryCmd = 3;
        configKeyCMD = null;
        udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
            @Override
            public void onReceived(byte[] data, int length) {
                configKeyCMD = new String(data, 0, length).trim();
                Log.e(TAG, "KEY = " + configKeyCMD);
            }
        });
        while (mIsATCommand) {
            if (timesToTryCmd > 0) {
                boolean send = udpUnicast.send(cmdHornKey);
                if (!send) {
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                    return;
                }
                long start = System.currentTimeMillis();
                while (System.currentTimeMillis() - start < 3500 && configKeyCMD == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(configKeyCMD)) {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        configKeyCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                        return;
                    }
                }
                if (configKeyCMD.equals("+ok")) {
                    break;
                } else {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        configKeyCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                        return;
                    }
                }

            } else {
                configKeyCMD = null;
                handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                return;
            }
        }

        // The read-back starts with a full budget of 3 and an empty reply field, like the host and
        // port flows.
        timesToTryCmd = 3;
        configKeyCMD = null;
        while (mIsATCommand) {
            if (timesToTryCmd > 0) {
                boolean send = udpUnicast.send(Utils.generateCMD("AT+HORNKEY"));
                if (!send) {
                    handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                    break;
                }
                long start = System.currentTimeMillis();
                while (System.currentTimeMillis() - start < 3500 && configKeyCMD == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(configKeyCMD)) {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                        continue;
                    }
                }
                if (configKeyCMD.startsWith("+ok=")) {
                    String[] split = configKeyCMD.split("\\+ok=");
                    if (split.length == 2 && split[1].replace("\r\n\r\n", "").equalsIgnoreCase(key)) {
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_SUCCESS);
                        break;
                    } else {
                        if (timesToTryCmd > 0) {
                            timesToTryCmd--;
                            continue;
                        } else {
                            configKeyCMD = null;
                            handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                            continue;
                        }
                    }
                } else {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        configKeyCMD = null;
                        handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                        continue;
                    }
                }
            } else {
                configKeyCMD = null;
                handler.sendEmptyMessage(CODE_CMD_CONFIG_KEY_FAILURE);
                break;
            }
        }
    }

    /**
     * Called by the handler for both key codes with the raw reply.
     */
    private void onConfigKeyCmd(String cmd) {
        if (listener != null) {
            listener.onConfigDeviceKey(cmd);
        }
    }

    /**
     * Sends AT+Z and waits up to 3.5 s per attempt, over 3 attempts, for "+ok". Results use the
     * EXIT codes, so whichever is posted, MyHandler ends the session, closes the socket and calls
     * onExitCMDMode, provided the session is still open when the message is handled.
     */
    public void configRebootCmd() {
        String rebootCmd = Utils.generateCMD("AT+Z");
        int timesToTryCmd = 3;
        configRebootCMD = null;
        udpUnicast.setListener(new UdpUnicast.UdpUnicastListener() {
            @Override
            public void onReceived(byte[] data, int length) {
                configRebootCMD = new String(data, 0, length).trim();
                Log.e(TAG, "Reboot = " + configRebootCMD);
            }
        });
        // There is no read-back here; one exact "+ok" is enough.
        while (mIsATCommand) {
            if (timesToTryCmd > 0) {
                boolean send = udpUnicast.send(rebootCmd);
                if (!send) {
                    handler.sendEmptyMessage(CODE_EXIT_CMD_MODE_FAILURE);
                    break;
                }
                long start = System.currentTimeMillis();
                while (System.currentTimeMillis() - start < 3500 && configRebootCMD == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A non-empty reply other than "+ok" costs one attempt, the same as silence.
                if (!TextUtils.isEmpty(configRebootCMD)) {
                    if (configRebootCMD.equals("+ok")) {
                        handler.sendEmptyMessage(CODE_EXIT_CMD_MODE_SUCCESS);
                        break;
                    } else {
                        if (timesToTryCmd > 0) {
                            timesToTryCmd--;
                            continue;
                        } else {
                            configRebootCMD = null;
                            handler.sendEmptyMessage(CODE_EXIT_CMD_MODE_FAILURE);
                            break;
                        }
                    }
                } else {
                    if (timesToTryCmd > 0) {
                        timesToTryCmd--;
                        continue;
                    } else {
                        configRebootCMD = null;
                        handler.sendEmptyMessage(CODE_EXIT_CMD_MODE_FAILURE);
                        break;
                    }
                }
            } else {
                configRebootCMD = null;
                handler.sendEmptyMessage(CODE_EXIT_CMD_MODE_FAILURE);
                break;
            }
        }
    }

    /**
     * Runs on the handler's thread for each CODE_CMD message; with no listener set the text is
     * dropped.
     */
    private void onResponse(String data) {
        if (null != listener) {
            listener.onResponse(data);
        }
    }

    private void waitReceiveResponse(long timeout, String response) {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < timeout && response == null) {
            Log.e("WAIT", "CMD = " + response.hashCode());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by CMDModeTryer: polls tryEnterCMDModeResponse every 50 ms until it is set or the
     * timeout passes. An interrupt posts an enter-failure code but does not end the wait.
     */
    private void waitReceiveResponse(long timeout) {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < timeout && tryEnterCMDModeResponse == null) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(CODE_ENTER_CMD_MODE_FAILURE);
            }
        }
    }

    /**
     * Ends the session from the caller's side. The flag stops running loops, the socket is closed
     * and queued results are discarded, so the listener receives no callback for this exit.
     */
    public void exitCMDMode() {
        Log.e(TAG, "exitCMDMode");
        mIsATCommand = false;
        if (udpUnicast != null) {
            udpUnicast.close();
        }
        // Removes every pending message, including results that loops posted just before the exit.
        handler.removeCallbacksAndMessages(null);

    }

}
