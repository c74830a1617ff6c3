/*
 * Broadcasts a smart-link request for one device id over UDP and listens on the same socket for
 * the device's acknowledgement, reporting the outcome as a SmartLinkEvent on EventBus. open must
 * succeed before send does anything, because it creates the broadcast socket. send starts a sender
 * thread that rebroadcasts once per second, and that thread starts a ReceiveData thread. Both
 * threads share isRunning and startTime, and they end when isRunning turns false or the time limit
 * passes. A matching reply, a receive error, the timeout, or an outside call to close all go
 * through close, which clears isRunning via stopReceive and closes the socket.
 */
package com.norrolor.peephole.brivaro.smartlink;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.norrolor.control.NetControl;
import com.norrolor.helper.Lg;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.event.SmartLinkEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

public class UdpBroadcast {
    private final static String TAG = "UdpBroadcast";
    // 常量
    private final static int BUFFER_SIZE = 100;
    /**
     * The limit, 120000 ms or 120 seconds, bounds both the sending loop and the receiving loop.
     */
    private final static int MAXIMUM_TIMEOUT = 120000;

    // udp 的发送和接收
    private final static String BROADCAST_HEAD = "csst:address:";
    private final static String BROADCAST_TAIL = ":end";
    /**
     * The expected reply is the head, the device id and this tail. For id "ABC", the request is
     * "csst:address:ABC:end" and the reply must be "csst:address:ABC:ok:end".
     */
    private final static String BROADCAST_TAIL_OK = ":ok:end";

    private boolean isRunning = true;  //标识接收线程任务结束，默认为运行
    private boolean isTimeout = false; //标识是否超时

    /**
     * The sender thread sets this, and the receiver thread resets it when it starts. Both loops
     * then measure elapsed time from the later value.
     */
    private long startTime;

    private String sendData;
    /**
     * The exact reply text, after trimming, that counts as success.
     */
    private String checkData;

    // 会话
    private Context mContext;
    /**
     * One socket both sends the broadcasts and receives the reply, so closing it ends both
     * directions.
     */
    private DatagramSocket socketSend;

    private InetAddress inetAddress;
    private DatagramPacket packetToSend;

    /**
     * A single event object is reused for every post. Its status is overwritten each time, and an
     * unicastIp set earlier stays on it.
     */
    private SmartLinkEvent smartLinkEvent = new SmartLinkEvent();
    private ReceiveData receiveData;

    /**
     * Returns true only when a non-empty broadcast address was found and the socket opened.
     * SocketException and UnknownHostException are printed and give false.
     */
    public boolean open(Context context) {
        boolean isOpen = false;
        try {
            mContext = context;
            String broadcast = NetControl.getBroadcastAddress(mContext);
            if (!TextUtils.isEmpty(broadcast)) {
                Lg.e(TAG, "broadcast address = " + broadcast);
                inetAddress = InetAddress.getByName(broadcast);
                // The socket is bound to the local UDP_CLIENT_PORT, so the device's reply must be
                // addressed to that port to be received.
                socketSend = new DatagramSocket(BrivaroManager.UDP_CLIENT_PORT);
                socketSend.setBroadcast(true);
                isOpen = true;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return isOpen;
    }

    public void close() {
        stopReceive();
        if (socketSend != null) {
            socketSend.close();
        }
    }

    /**
     * 发送udp广播
     *
     * @param deviceId sn
     */
    public void send(String deviceId) {
        // A null or empty id posts SMARTLINK_ERRORUID at once and sends nothing.
        if(TextUtils.isEmpty(deviceId)){
            smartLinkEvent.setStatus(SmartLinkEvent.SMARTLINK_ERRORUID);
            EventBus.getDefault().post(smartLinkEvent);
        } else {
            // When open was not called or failed, the socket is null and send does nothing at all,
            // posting no event.
            if (socketSend != null) {
                //发送
                sendData = BROADCAST_HEAD + deviceId + BROADCAST_TAIL;
                checkData = BROADCAST_HEAD + deviceId + BROADCAST_TAIL_OK;
                packetToSend = new DatagramPacket(sendData.getBytes(), sendData.getBytes().length, inetAddress, BrivaroManager.UDP_DEVICE_PORT);
                // Any receiver left from an earlier send is told to stop before a new one starts.
                stopReceive();
                new Thread() {
                    @Override
                    public void run() {
                        receiveData = new ReceiveData();
                        receiveData.start();
                        startTime = System.currentTimeMillis();
                        long time = startTime;
                        // The first pass always runs while isRunning is true, because time starts
                        // equal to startTime.
                        while (isRunning && time - startTime < MAXIMUM_TIMEOUT) {
                            time = System.currentTimeMillis();
                            try {
                                socketSend.send(packetToSend);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // With one send per second, about 120 broadcasts go out before the
                            // 120-second limit.
                            SystemClock.sleep(1000);
                        }
                        Lg.e(TAG, "stop send SmartLink request.");
                    }
                }.start();
            }
        }
    }

    /**
     * 停止接收smartlink的返回
     */
    public void stopReceive() {
        // Only clears the flag, and only when a receiver exists and is still running. A receive
        // already blocked ends later, when it times out or the socket closes.
        if (receiveData != null && receiveData.isRunning()) {
            receiveData.stop();
        }
    }

    /**
     * Waits for replies on socketSend in its own thread until a match, an error or the time limit.
     * Each outcome except a non-matching reply ends the loop through close().
     */
    private class ReceiveData implements Runnable {
        private Thread thread;

        //构造方法
        ReceiveData() {
            // 新建线程
            thread = new Thread(this);
        }

        @Override
        public void run() {
            // Reset here, so the time limit counts from when receiving started.
            startTime = System.currentTimeMillis();
            long time = startTime;
            while (isRunning) {
                // The limit is checked with the time taken on the previous pass before time is
                // refreshed. An expired limit sets isTimeout and closes, and the TIMEOUT event is
                // posted after the loop.
                if (time - startTime >= MAXIMUM_TIMEOUT) {
                    isTimeout = true;
                    close();// release the resource.
                    break;
                } else {
                    time = System.currentTimeMillis();
                }
                // 在剩余时限内等待回复
                Log.e(TAG, "try to receive");
                try {
                    // The socket timeout is set to the time left, so a receive never waits past
                    // the limit. For example, after 90000 ms have passed it waits at most 30000
                    // ms. The minimum of 1 is needed because a timeout of 0 would make receive
                    // wait forever.
                    socketSend.setSoTimeout((int) Math.max(1, MAXIMUM_TIMEOUT - (time - startTime)));
                    //  创建packet
                    DatagramPacket packetToReceive = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);

                    //接收
                    socketSend.receive(packetToReceive);
                    //获取报文的内容
                    byte[] data = packetToReceive.getData();
                    // The 100-byte buffer starts zero-filled, and trim() strips the trailing NUL
                    // characters, so a shorter reply compares as its plain text. A reply longer
                    // than 100 bytes is cut off.
                    Lg.e(TAG, "receive = " + new String(data).trim());
                    // Replies that do not match are ignored, and the loop waits again.
                    if (checkData.equals(new String(data).trim())) {
                        // close() runs before the post, which clears isRunning so this loop and
                        // the sender loop both end.
                        close();
                        //发送成功连接码给UI界面
                        smartLinkEvent.setStatus(SmartLinkEvent.SMARTLINK_OK);
                        String unicastIp = packetToReceive.getAddress().toString().trim();
                        // InetAddress.toString puts a slash in front of the literal address when
                        // there is no host name. Removing it leaves only the address text.
                        if(unicastIp.startsWith("/")){
                            unicastIp = unicastIp.replace("/", "");
                        }
                        smartLinkEvent.setUnicastIp(unicastIp);
                        EventBus.getDefault().post(smartLinkEvent);
                    }
                } catch (SocketTimeoutException e) {
                    // No reply yet; the time limit is checked on the next pass.
                } catch (Exception e) {
                    // Any non-timeout failure ends here, including a receive blocked when close()
                    // runs from another thread, since closing the socket makes it throw
                    // SocketException. SMARTLINK_FAILED is posted, and close() ends the loop.
                    e.printStackTrace();
                    //发送异常
                    smartLinkEvent.setStatus(SmartLinkEvent.SMARTLINK_FAILED);
                    EventBus.getDefault().post(smartLinkEvent);
                    close();
                }
            }
            if (isTimeout) {
                //发送异常包
                smartLinkEvent.setStatus(SmartLinkEvent.SMARTLINK_TIMEOUT);
                EventBus.getDefault().post(smartLinkEvent);
            }
            Lg.e(TAG, "stop receive SmartLink response.");
        }

        void start() {
            thread.start();
        }

        void stop() {
            // Only clears the shared flag, which also stops the sender loop. Neither thread is
            // interrupted.
            isRunning = false;
        }

        boolean isRunning() {
            return isRunning;
        }
    }
}
