package com.gallelor.hf.smartlink;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the HiFlying Wi-Fi modules that joined the network by smart link (devices, played on this
 * machine): the AT command port, UDP 48899 on the loopback address, as the app's ATCommand talks to it.
 * "AT+HORN<name>=<value>" sets a value and answers "+ok", "AT+HORN<name>" answers "+ok=<value>", any other
 * command (AT+ to enter command mode, AT+Z to reboot) answers "+ok". Each module keeps its own values; the one
 * that joined last answers. The port is opened once for the process and stays open.
 */
public final class LinkedModules {
    private static final Map<String, Map<String, String>> settings = new ConcurrentHashMap<>();
    private static volatile Map<String, String> current;
    private static DatagramSocket port;

    private LinkedModules() {
    }

    /** What the module with this MAC was set to, by command name (HORNIP, HORNPORT, HORNKEY), or null. */
    public static String setting(String mac, String name) {
        Map<String, String> module = settings.get(mac);
        return module == null ? null : module.get(name);
    }

    /** The module with this MAC joins the network and answers on the AT port from now on. */
    static synchronized void join(String mac) {
        current = settings.computeIfAbsent(mac, m -> new ConcurrentHashMap<>());
        if (port != null)
            return;
        try {
            port = new DatagramSocket(48899, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Thread t = new Thread(LinkedModules::answer, "module AT port");
        t.setDaemon(true);
        t.start();
    }

    private static void answer() {
        byte[] buf = new byte[1024];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                port.receive(p);
                String cmd = new String(buf, 0, p.getLength()).trim();
                int eq = cmd.indexOf('=');
                String reply = "+ok";
                if (cmd.startsWith("AT+HORN") && eq > 0)
                    current.put(cmd.substring(3, eq), cmd.substring(eq + 1));
                else if (cmd.startsWith("AT+HORN"))
                    reply = "+ok=" + current.get(cmd.substring(3));
                port.send(new DatagramPacket(reply.getBytes(), reply.getBytes().length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }
}
