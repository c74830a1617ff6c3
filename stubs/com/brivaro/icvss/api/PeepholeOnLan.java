package com.brivaro.icvss.api;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the LAN side of a peephole that joined the Wi-Fi (a device, played on this machine): UDP port
 * 12339 on this machine's addresses, as the app's smart-link UdpBroadcast and UdpUnicast talk to it. It answers
 * "csst:address:<its serial number>:end" and "csst:config:<host>:<key>:end" with the same frame ending in
 * ":ok:end", to the sender, and keeps the config. The peephole that joined last answers. The port is opened
 * once for the process and stays open.
 */
public final class PeepholeOnLan {
    private static final String ADDRESS = "csst:address:";
    private static final String CONFIG = "csst:config:";
    private static final String END = ":end";
    private static final Map<String, String> configs = new ConcurrentHashMap<>();
    private static volatile String serial;
    private static DatagramSocket port;

    private PeepholeOnLan() {
    }

    /** What the peephole with this serial number was configured with ("host:key"), or null. */
    public static String config(String sn) {
        return configs.get(sn);
    }

    /** The peephole with this serial number joins the Wi-Fi and answers on the LAN from now on. */
    static synchronized void join(String sn) {
        serial = sn;
        if (port != null)
            return;
        try {
            port = new DatagramSocket(12339);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Thread t = new Thread(PeepholeOnLan::answer, "peephole LAN");
        t.setDaemon(true);
        t.start();
    }

    private static void answer() {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                port.receive(p);
                String frame = new String(buf, 0, p.getLength()).trim();
                if (!frame.endsWith(END))
                    continue;
                String body = frame.substring(0, frame.length() - END.length());
                if (body.startsWith(CONFIG))
                    configs.put(serial, body.substring(CONFIG.length()));
                else if (!body.equals(ADDRESS + serial))
                    continue;
                byte[] ok = (body + ":ok" + END).getBytes();
                port.send(new DatagramPacket(ok, ok.length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }
}
