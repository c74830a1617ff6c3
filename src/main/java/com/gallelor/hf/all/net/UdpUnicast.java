/*
 * Callers construct it with the module's address, set a listener, call open before send, and call
 * close to end the receive thread; send returns false until open succeeds and after close.
 */
package com.gallelor.hf.all.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP link to one Wi-Fi module: sends text commands to ip:port and hands every datagram that comes back
 * to the listener current at that moment, on the receive thread.
 */
public class UdpUnicast {
    private static final String TAG = "UdpUnicast";
    private static final int BUFFER_SIZE = 1024;
    private final String ip;
    private final int port;
    private InetAddress inetAddress;
    private DatagramSocket socket;
    /**
     * Volatile, so the receive loop sees a listener swapped from another thread without locking.
     */
    private volatile UdpUnicastListener listener;

    public interface UdpUnicastListener {
        void onReceived(byte[] data, int length);
    }

    public UdpUnicast(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void setListener(UdpUnicastListener listener) {
        this.listener = listener;
    }

    /**
     * Resolves ip, binds a local socket and starts the receive thread. Returns false if either step fails.
     */
    public boolean open() {
        try {
            inetAddress = InetAddress.getByName(ip);
            socket = new DatagramSocket();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The thread keeps its own reference, so a later open that replaces socket does not
        // redirect this thread.
        final DatagramSocket s = socket;
        new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[BUFFER_SIZE];
                // close() makes the blocked receive throw, which breaks the loop and ends the
                // thread.
                while (!s.isClosed()) {
                    // Datagrams longer than 1024 bytes are cut to that length.
                    DatagramPacket packet = new DatagramPacket(buffer, BUFFER_SIZE);
                    try {
                        s.receive(packet);
                    } catch (IOException e) {
                        break;
                    }
                    // Read once, so the null check and the call use the same listener.
                    UdpUnicastListener l = listener;
                    if (l != null) {
                        // The next receive overwrites the shared buffer, so each listener gets its
                        // own copy sized to the datagram.
                        byte[] data = new byte[packet.getLength()];
                        System.arraycopy(buffer, 0, data, 0, data.length);
                        l.onReceived(data, data.length);
                    }
                }
            }
        }.start();
        return true;
    }

    public boolean send(String text) {
        if (socket == null || socket.isClosed() || text == null)
            return false;
        // Encoded with the platform default charset.
        byte[] data = text.getBytes();
        try {
            socket.send(new DatagramPacket(data, data.length, inetAddress, port));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "send failed: " + e.getMessage());
            return false;
        }
    }

    public void close() {
        if (socket != null)
            socket.close();
    }
}
