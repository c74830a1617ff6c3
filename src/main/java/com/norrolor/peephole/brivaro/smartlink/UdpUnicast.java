/*
 * Sends a configuration string to a device over UDP and waits for the device to echo it back with
 * an ok marker. open resolves the target address and binds the local port, and it must succeed
 * before send, which otherwise posts a failure event. send starts a thread that resends the
 * request once per second, and that thread starts a receiver thread; both loops end when isRunning
 * turns false or 120 seconds pass. Each outcome that the receiver or send detects is reported by
 * posting the shared ConfigureEncryptInfoEvent on EventBus with a status number.
 */
package com.norrolor.peephole.brivaro.smartlink;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.norrolor.helper.Lg;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.event.ConfigureEncryptInfoEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

public class UdpUnicast {
    private static final String TAG = "UdpUnicast";
    /**
     * The request wraps the payload in HEAD and TAIL, while the expected reply wraps the same
     * payload in HEAD and TAIL_RETURN.
     */
    private static final String DEVICE_SECRIT_HEAD = "csst:config:";
    private static final String DEVICE_SECRIT_TAIL = ":end";
    private static final String DEVICE_SECRIT_TAIL_RETURN = ":ok:end";
    private static final int MAXIMUM_TIMEOUT = 120000;
    private int port = BrivaroManager.UDP_CLIENT_PORT;
    private String ip;

    private static final int BUFFER_SIZE = 2048;
    private byte[] buffer = new byte[BUFFER_SIZE];
    private InetAddress inetAddress;
    private DatagramPacket packetToSend;
    private DatagramSocket socket;

    private String sendData;
    private String checkData;

    /**
     * Read by both the send and the receive loop; stopReceive clears it, which ends both loops.
     */
    private boolean isRunning = true;
    private long startTime;
    private boolean isTimeout = false;
    private ReceiveData receiveData;
    /**
     * One event object is reused for every status post, so only its status changes between posts.
     */
    private ConfigureEncryptInfoEvent encryptEvent = new ConfigureEncryptInfoEvent();

    public UdpUnicast(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public boolean open() {
        boolean ok = true;
        try {
            inetAddress = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // Binds to the local port given to the constructor; the device's reply must arrive on
            // this same socket.
            socket = new DatagramSocket(port);
        } catch (SocketException e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    public void close() {
        // isRunning is cleared before the socket closes; closing it makes a blocked receive throw,
        // and the receiver's general catch then posts status 1.
        stopReceive();
        if (socket != null)
            socket.close();
    }

    public void send(String brivaroEncrypt) {
        // Status 3 means an empty payload and status 4 means open has not produced a socket; in
        // both cases no thread is started.
        if (TextUtils.isEmpty(brivaroEncrypt)) {
            encryptEvent.setStatus(3);
            EventBus.getDefault().post(encryptEvent);
            return;
        }

        if (socket == null) {
            encryptEvent.setStatus(4);
            EventBus.getDefault().post(encryptEvent);
            return;
        }

        sendData = DEVICE_SECRIT_HEAD + brivaroEncrypt + DEVICE_SECRIT_TAIL;
        checkData = DEVICE_SECRIT_HEAD + brivaroEncrypt + DEVICE_SECRIT_TAIL_RETURN;
        Lg.e(TAG, "send encrypt = " + sendData);

        packetToSend = new DatagramPacket(sendData.getBytes(), sendData.getBytes().length,
                inetAddress, BrivaroManager.UDP_DEVICE_PORT);

        Thread sendThread = new Thread() {
            @Override
            public void run() {
                receiveData = new ReceiveData();
                receiveData.start();
                startTime = System.currentTimeMillis();
                long current = startTime;
                // Resends every 1000 ms until isRunning is cleared or 120000 ms have passed; a
                // failed send is only printed and the loop goes on.
                while (isRunning && current - startTime < MAXIMUM_TIMEOUT) {
                    current = System.currentTimeMillis();
                    try {
                        socket.send(packetToSend);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    SystemClock.sleep(1000);
                }
                Lg.e(TAG, "stop send ConfigureEncrypt request.");
            }
        };
        sendThread.start();
    }

    private class ReceiveData implements Runnable {
        private Thread thread;

        ReceiveData() {
            thread = new Thread(this);
        }

        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            long current = startTime;
            while (isRunning) {
                if (current - startTime < MAXIMUM_TIMEOUT) {
                    current = System.currentTimeMillis();
                    Log.e(TAG, "try to receive");

                    try {
                        // The receive timeout is the time left in the window, at least 1 ms
                        // because a timeout of 0 would wait forever: after 30000 ms it is 90000
                        // ms.
                        socket.setSoTimeout((int) Math.max(1, MAXIMUM_TIMEOUT - (current - startTime)));
                        DatagramPacket receivePacket = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
                        socket.receive(receivePacket);
                        byte[] receive = receivePacket.getData();
                        Lg.e(TAG, "receive = " + new String(receive).trim());
                        // getData returns the whole 2048-byte buffer, so the unused zero bytes
                        // become trailing characters that trim removes before the comparison.
                        if (checkData.equals(new String(receive).trim())) {
                            // A matching reply stops both loops through close and then reports
                            // status 0.
                            close();
                            encryptEvent.setStatus(0);
                            EventBus.getDefault().post(encryptEvent);
                        }
                    } catch (SocketTimeoutException e) {
                        // No reply yet; the time limit is checked on the next pass.
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any error other than a timeout reports status 1 and stops both loops.
                        encryptEvent.setStatus(1);
                        EventBus.getDefault().post(encryptEvent);
                        close();
                    }
                } else {
                    // The 120-second window has passed; status 2 is posted once the loop has
                    // ended.
                    isTimeout = true;
                    close();
                    break;
                }
            }

            if (isTimeout) {
                encryptEvent.setStatus(2);
                EventBus.getDefault().post(encryptEvent);
            }

            Lg.e(TAG, "stop receive ConfigureEncrypt response.");
        }

        void start() {
            thread.start();
        }

        void stop() {
            isRunning = false;
        }

        boolean isRunning() {
            return isRunning;
        }
    }

    public void stopReceive() {
        if (receiveData != null && receiveData.isRunning()) {
            receiveData.stop();
        }
    }
}
