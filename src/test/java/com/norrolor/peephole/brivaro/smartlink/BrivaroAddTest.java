/*
 * Robolectric tests of adding a peephole, in which the phone gives it Wi-Fi through a QR code and
 * then registers it on the account. The system property icvss.peephole holds the serial that the
 * peephole side of the flow reports. The main test walks the whole chain of screens from the add
 * tile to the completion screen, then checks the server's secret key and the LAN config against
 * `BrivaroManager`. Two shorter tests start at the QR screen: one resumes the scan after the phone
 * rejoins Wi-Fi, and one is refused because the peephole is already on the account.
 */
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

import com.brivaro.icvss.api.PeepholeOnLan;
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

public class BrivaroAddTest extends ScreensTest {

    @Test
    public void peepholeJoinsOverWifiAndIsRegistered() throws Exception {
        HnActivity hn = loggedIn();
        onWifi("home");
        // The serial is set before the flow starts and read back as `sn`, so the checks at the end
        // compare against the same value.
        System.setProperty("icvss.peephole", "PH" + System.nanoTime());
        String sn = System.getProperty("icvss.peephole");
        GridView grid = hn.findViewById(R.id.self_gridLayout);
        // The grid is tapped only once it holds its single entry.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Intent choose = started(hn, AddDeviceCommonActivity.class);
        // The type chooser returns a result and does not start the next screen, so it is built
        // from the started intent and its result is handed back to `hn` by hand.
        ActivityController<AddDeviceCommonActivity> types = Robolectric.buildActivity(AddDeviceCommonActivity.class, choose).setup();
        types.get().findViewById(R.id.button6).performClick();
        shadowOf(hn).receiveResult(choose, shadowOf(types.get()).getResultCode(), shadowOf(types.get()).getResultIntent());

        Activity remind = next(hn, BrivaroWifiConnectionRemindActivity.class);
        remind.findViewById(R.id.brivaroWificonnectionRemindSubmit).performClick();
        Activity wifi = next(remind, BrivaroConfigureWifiActivity.class);
        // The Wi-Fi name field is expected to be prefilled with the network the phone is on.
        assertEquals("home", ((EditText) wifi.findViewById(R.id.BrivaroSmartLink_etWifiName)).getText().toString());
        ((EditText) wifi.findViewById(R.id.BrivaroSmartLink_etPassword)).setText("password1");
        wifi.findViewById(R.id.brivaroSmartLinkSubmit).performClick();
        Activity qr = next(wifi, BrivaroScanQrcodeActivity.class);
        assertNotNull(((ImageView) qr.findViewById(R.id.brivaroWifiQrcode)).getDrawable());

        // From the scan onwards, each screen leads to the next without any tap until the
        // completion screen.
        Activity scan = next(qr, ScanEncryptDeviceActivity.class);
        Activity host = next(scan, ObtainHostInfoActivity.class);
        Activity encrypt = next(host, ConfigureDeviceEncryptActivity.class);
        Activity register = next(encrypt, RegisterBrivaroDeviceActivity.class);
        Activity done = next(register, RegisterCompletedActivity.class);
        done.findViewById(R.id.brivaroAddingDeviceCompletedSubmit).performClick();
        started(done, HnActivity.class);

        openPeephole(hn);
        SingleDevice added = BrivaroManager.getInstance().getBrivaroDevice();
        assertEquals(sn, added.getDeviceUuid());
        // The key stored on the server and the LAN config of the form host:key must both match
        // what `BrivaroManager` kept during encryption.
        assertEquals(BrivaroManager.encryptKey, server.device(added.getDeviceId()).get("secretKey").getAsString());
        assertEquals(BrivaroManager.encryptHost + ":" + BrivaroManager.encryptKey, PeepholeOnLan.config(sn));
    }

    @Test
    public void theScanGoesOnWhenThePhoneComesBackOnTheWifi() throws Exception {
        loggedIn();
        System.setProperty("icvss.peephole", "PH" + System.nanoTime());
        Activity qr = open(BrivaroScanQrcodeActivity.class, new Intent().putExtra("WIFI_NAME", "home").putExtra("WIFI_PWD", "password1"));
        Activity scan = next(qr, ScanEncryptDeviceActivity.class);
        onWifi("home");
        // The scan screen goes through pause and resume after Wi-Fi returns, and then moves on to
        // host info by itself.
        offAndOn(scan);
        next(scan, ObtainHostInfoActivity.class);
    }

    @Test
    public void aPeepholeAlreadyOnTheAccountIsRefusedAsARepeat() throws Exception {
        loggedIn();
        addPeephole("PH" + System.nanoTime());
        Activity qr = open(BrivaroScanQrcodeActivity.class, new Intent().putExtra("WIFI_NAME", "home").putExtra("WIFI_PWD", "password1"));
        // With the peephole already added, the QR screen shows the repeat message. Confirming it
        // returns to `HnActivity` and finishes the QR screen.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(qr.getString(R.string.main_add_device_repeat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(null);
        started(qr, HnActivity.class);
        assertTrue(qr.isFinishing());
    }
}
