package com.gallelor.hf.smartlink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;

/**
 * Stand-in for the HiFlying smart-link SDK's MulticastSmartLinker (Wi-Fi settings sent by multicast to a
 * module in setup mode). The module with the given MAC hears them and joins; it is simulated on this
 * machine, so it is reported with the loopback address, where its AT command port (UDP 48899, LinkedModules)
 * answers from the moment it joins. Callbacks arrive on the main thread, as ATCommand needs a Looper.
 */
public class MulticastSmartLinker {
    private static final long JOIN_DELAY_MS = 1000;
    private static MulticastSmartLinker instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnSmartLinkListener listener;

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null)
            instance = new MulticastSmartLinker();
        return instance;
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    public void start(Context context, final String mac, String password, String ssid) {
        if (ssid == null || ssid.isEmpty() || mac == null || mac.isEmpty())
            throw new IllegalArgumentException("ssid and mac are required");
        stop();
        final OnSmartLinkListener l = listener;
        handler.postDelayed(() -> {
            LinkedModules.join(mac);
            if (l == null)
                return;
            l.onLinked(new SmartLinkedModule(mac, InetAddress.getLoopbackAddress().getHostAddress()));
            l.onCompleted();
        }, JOIN_DELAY_MS);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
