package com.ulink;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the alarm host setup SDK (com.ulink.UlinkNative over libulink). The hosts in setup mode
 * near the phone are the environment: the system property "ulink.hosts" lists their 16-hex device ids
 * (MAC), each optionally followed by ":" and a 16-hex product id. readPidListInit sends them the Wi-Fi
 * settings, after which they join the LAN, answer the scan and take the key configured for them.
 */
public class UlinkNative {
    private static String server;
    private static final Map<Long, UlinkPidDev> joined = new LinkedHashMap<>();
    private static final Map<Long, String> keys = new LinkedHashMap<>();
    private static int links;

    public static synchronized int ulinkInit(String url, String appId) {
        if (url == null || url.isEmpty() || appId == null || appId.isEmpty())
            return -1;
        server = url;
        return 0;
    }

    public static synchronized void readPidListInit(String ssid, String password) {
        if (server == null || ssid == null || ssid.isEmpty())
            return;
        for (String host : System.getProperty("ulink.hosts", "").split(",")) {
            String[] idPid = host.trim().split(":");
            if (idPid[0].length() != 16)
                continue;
            long dev = Long.parseUnsignedLong(idPid[0], 16);
            long pid = idPid.length > 1 ? Long.parseUnsignedLong(idPid[1], 16) : 0;
            joined.put(dev, new UlinkPidDev(dev, pid, keys.containsKey(dev) ? 1 : 0));
        }
    }

    /**
     * The hosts on the LAN, at most max of them; null when none answers.
     */
    public static synchronized ArrayList<UlinkPidDev> readPidList(int max) {
        if (server == null || joined.isEmpty())
            return null;
        ArrayList<UlinkPidDev> list = new ArrayList<>(joined.values());
        return list.size() > max ? new ArrayList<>(list.subList(0, max)) : list;
    }

    public static void readPidListFinish() {
    }

    /**
     * 0: the host took the key; 4: it keeps another key (not reset); -1: no such host answers.
     */
    public static synchronized int ulinkOnlyKeyConfig(String mac, String key) {
        Long dev = parse(mac);
        if (server == null || dev == null || !joined.containsKey(dev) || key == null || key.length() != 16)
            return -1;
        String old = keys.get(dev);
        if (old != null && !old.equals(key))
            return 4;
        keys.put(dev, key);
        joined.get(dev).keytype = 1;
        return 0;
    }

    /**
     * A link handle (greater than 0), or 0 when the host is absent or holds another key.
     */
    public static synchronized int ulinkOpen(String devId, String key) {
        Long dev = parse(devId);
        if (server == null || dev == null || !joined.containsKey(dev))
            return 0;
        String k = keys.get(dev);
        return k == null || k.equals(key) ? ++links : 0;
    }

    private static Long parse(String id) {
        try {
            return id != null && id.length() == 16 ? Long.parseUnsignedLong(id, 16) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
