package com.norrolor.sub_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.ulink.UlinkNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

public class AddDeviceTest extends AppTest {
    private static long ids = System.nanoTime() & 0xFFFFFFFFFFL;

    /** A new 12-hex device id. */
    public static String newId() {
        return String.format("%012X", ++ids);
    }

    /**
     * Taps the device grid's tile at position (-1 = the last, "add device") once the list holds count tiles. Drops screens
     * started before: a slow splash may open the main screen twice (its timed skip and the skip click).
     */
    public static Intent openTile(HnActivity main, int count, int position) {
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        GridView grid = main.findViewById(R.id.self_gridLayout);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        int p = position < 0 ? count - 1 : position;
        grid.performItemClick(grid.getChildAt(p), p, p);
        return shadowOf(main).peekNextStartedActivity();
    }

    /** Hands the finished screen's result to the screen that started it. */
    public static void returnTo(Activity from, Intent started, Activity child) {
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The phone is on the Wi-Fi "Home". */
    public static void onWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** "+" tile → device kind (button of the type list) → scanned code → the add screen, past the guide's first pages. */
    public static AddDeviceActivity openAdd(HnActivity main, int kind, String code, String guideType) {
        onWifi();
        openTile(main, 1, -1);
        Intent choose = nextStarted(main, AddDeviceCommonActivity.class);
        AddDeviceCommonActivity common = Robolectric.buildActivity(AddDeviceCommonActivity.class, choose).setup().get();
        common.findViewById(kind).performClick();
        returnTo(main, choose, common);
        Intent scan = nextStarted(main, CaptureActivity.class);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code).putExtra("input", true));
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, nextStarted(main, AddDeviceActivity.class)).setup().get();
        Intent guideIntent = nextStarted(add, GuideAddActivity.class);
        assertEquals(guideType, guideIntent.getStringExtra("type"));
        GuideAddActivity guide = Robolectric.buildActivity(GuideAddActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.guide_btn).performClick();
        guide.findViewById(R.id.guide_btn3).performClick();
        returnTo(add, guideIntent, guide);
        return add;
    }

    /** What the Wi-Fi module's AT command port (UDP 48899 on loopback) was set to, by command name (HORNIP, HORNPORT, HORNKEY). */
    public static final Map<String, String> MODULE = new ConcurrentHashMap<>();
    private static DatagramSocket at;

    /** A smart-link module on this machine answers its AT commands as the module does and keeps what it is set to. */
    public static void moduleAnswers() throws Exception {
        if (at != null)
            return;
        at = new DatagramSocket(48899, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    at.receive(p);
                    String cmd = new String(buf, 0, p.getLength()).trim();
                    int eq = cmd.indexOf('=');
                    String reply = "+ok";
                    if (cmd.startsWith("AT+HORN") && eq > 0)
                        MODULE.put(cmd.substring(3, eq), cmd.substring(eq + 1));
                    else if (cmd.startsWith("AT+HORN"))
                        reply = "+ok=" + MODULE.get(cmd.substring(3));
                    at.send(new DatagramPacket(reply.getBytes(), reply.length(), p.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** waitFor that also moves the main looper's clock on (delayed posts of the device stand-ins). */
    public static void waitAdvancing(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    static boolean succeeded(AddDeviceActivity add) {
        return add.findViewById(R.id.add_success).getVisibility() == View.VISIBLE;
    }

    @Test
    public void addsAT1FoundAndKeyedThroughUlink() throws Exception {
        String id = newId();
        System.setProperty("ulink.hosts", "0000" + id);
        AddDeviceActivity add = openAdd(loggedIn(), R.id.button4, "LH10111" + id, "T1");
        assertEquals("Home", ((EditText) add.findViewById(R.id.add_input_wifi_name)).getText().toString());
        ((EditText) add.findViewById(R.id.add_input_wifi_pw)).setText("wifi-pass");
        add.findViewById(R.id.add_button2).performClick();
        waitFor(() -> succeeded(add));
        JsonObject host = server.device("0000" + id);
        assertEquals(1, host.get("type").getAsInt());
        assertTrue(UlinkNative.ulinkOpen("0000" + id, host.get("encryptKey").getAsString()) > 0);
        add.findViewById(R.id.add_button2).performClick();
        assertEquals(6, shadowOf(add).getResultCode());
    }

    @Test
    public void addsAnF1ThroughSmartLinkWithTheF1GuideAndTheDefaultPassword() throws Exception {
        moduleAnswers();
        String code = "LH10312" + newId();
        AddDeviceActivity add = openAdd(loggedIn(), R.id.button5, code, "F1");
        add.findViewById(R.id.add_button2).performClick();
        waitAdvancing(() -> succeeded(add));
        JsonObject f1 = server.device(code);
        assertEquals(3, f1.get("type").getAsInt());
        assertEquals(f1.get("encryptKey").getAsString(), MODULE.get("HORNKEY"));
        assertEquals(server.url(), "http://" + MODULE.get("HORNIP") + ":" + MODULE.get("HORNPORT") + "/");
    }

    @Test
    public void addsAnLHT201ThroughSmartConnectionWithItsTutkId() throws Exception {
        String code = "LH10412" + newId();
        AddDeviceActivity add = openAdd(loggedIn(), R.id.button7, code, "LHT201");
        add.findViewById(R.id.add_button2).performClick();
        waitFor(() -> server.device(code) != null);
        waitFor(() -> succeeded(add));
        JsonObject lht201 = server.device(code);
        assertEquals(4, lht201.get("type").getAsInt());
        assertEquals(20, lht201.get("tutkSn").getAsString().length());
    }
}
