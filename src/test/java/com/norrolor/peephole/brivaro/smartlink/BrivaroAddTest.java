package com.norrolor.peephole.brivaro.smartlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.ScreensTest;
import com.norrolor.data.SingleDevice;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.sub_activity.AddDeviceCommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrivaroAddTest extends ScreensTest {

    /** The peephole on the LAN: answers each "csst:…:end" frame on UDP 12339 with "csst:…:ok:end" to its sender. */
    private static List<String> peepholeOnLan(DatagramSocket socket) {
        List<String> heard = new CopyOnWriteArrayList<>();
        new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    String frame = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    heard.add(frame);
                    byte[] ok = frame.replaceFirst(":end$", ":ok:end").getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(ok, ok.length, p.getSocketAddress()));
                }
            } catch (Exception closed) {
            }
        }).start();
        return heard;
    }

    @Test
    public void peepholeJoinsOverWifiAndIsRegistered() throws Exception {
        HnActivity hn = loggedIn();
        onWifi("home");
        System.setProperty("icvss.peephole", "PH" + System.nanoTime());
        String sn = System.getProperty("icvss.peephole");
        try (DatagramSocket lan = new DatagramSocket(12339)) {
            List<String> heard = peepholeOnLan(lan);
            GridView grid = hn.findViewById(R.id.self_gridLayout);
            waitFor(() -> grid.getAdapter().getCount() == 1);
            grid.performItemClick(null, 0, 0);
            Intent choose = started(hn, AddDeviceCommonActivity.class);
            ActivityController<AddDeviceCommonActivity> types = Robolectric.buildActivity(AddDeviceCommonActivity.class, choose).setup();
            types.get().findViewById(R.id.button6).performClick();
            shadowOf(hn).receiveResult(choose, shadowOf(types.get()).getResultCode(), shadowOf(types.get()).getResultIntent());

            Activity remind = next(hn, BrivaroWifiConnectionRemindActivity.class);
            remind.findViewById(R.id.brivaroWificonnectionRemindSubmit).performClick();
            Activity wifi = next(remind, BrivaroConfigureWifiActivity.class);
            assertEquals("home", ((EditText) wifi.findViewById(R.id.BrivaroSmartLink_etWifiName)).getText().toString());
            ((EditText) wifi.findViewById(R.id.BrivaroSmartLink_etPassword)).setText("password1");
            wifi.findViewById(R.id.brivaroSmartLinkSubmit).performClick();
            Activity qr = next(wifi, BrivaroScanQrcodeActivity.class);
            assertNotNull(((ImageView) qr.findViewById(R.id.brivaroWifiQrcode)).getDrawable());

            Activity scan = next(qr, ScanEncryptDeviceActivity.class);
            Activity host = next(scan, ObtainHostInfoActivity.class);
            assertTrue(heard.contains("csst:address:" + sn + ":end"));
            Activity encrypt = next(host, ConfigureDeviceEncryptActivity.class);
            Activity register = next(encrypt, RegisterBrivaroDeviceActivity.class);
            Activity done = next(register, RegisterCompletedActivity.class);
            done.findViewById(R.id.brivaroAddingDeviceCompletedSubmit).performClick();
            started(done, HnActivity.class);

            openPeephole(hn);
            SingleDevice added = BrivaroManager.getInstance().getBrivaroDevice();
            assertEquals(sn, added.getDeviceUuid());
            assertEquals(BrivaroManager.encryptKey, server.device(added.getDeviceId()).get("secretKey").getAsString());
            assertTrue(heard.contains("csst:config:" + BrivaroManager.encryptHost + ":" + BrivaroManager.encryptKey + ":end"));
        }
    }

    @Test
    public void aPeepholeAlreadyOnTheAccountIsRefusedAsARepeat() throws Exception {
        loggedIn();
        addPeephole("PH" + System.nanoTime());
        Activity qr = open(BrivaroScanQrcodeActivity.class, new Intent().putExtra("WIFI_NAME", "home").putExtra("WIFI_PWD", "password1"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(qr.getString(R.string.main_add_device_repeat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(null);
        started(qr, HnActivity.class);
        assertTrue(qr.isFinishing());
    }
}
