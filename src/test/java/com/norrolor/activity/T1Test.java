package com.norrolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.lht201.LHT201BroadcastEventBus;
import com.norrolor.control.T1Manage;
import com.norrolor.data.SingleDevice;
import com.norrolor.dialog.RemindDialog;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.sub_activity.AddDeviceActivity;
import com.norrolor.sub_activity.AddDeviceCommonActivity;
import com.norrolor.sub_activity.DiagnosisActivity;
import com.norrolor.sub_activity.HelpCommonProblemActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.T1Fitting;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class T1Test extends AppTest {
    private static int hosts = 0;
    protected HnActivity main;
    protected int hostId;

    /** Logged in, with a t1_3 host (model 02, channel 1, variant 2) on the server; returns its record. */
    protected JsonObject newHost() throws Exception {
        main = loggedIn();
        hostId = server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), 1,
                String.format("LH10212%012X", 0xA10000 + ++hosts));
        return server.device(hostId);
    }

    /** Opens the host from the device grid of the main screen, as a tap on its tile does. */
    protected T1Activity open() {
        GridView grid = main.findViewById(R.id.self_gridLayout);
        // the tile appears once the list reloads: another tab and back
        main.findViewById(R.id.main_more).performClick();
        main.findViewById(R.id.main_self).performClick();
        waitFor(() -> position() >= 0);
        grid.performItemClick(null, position(), 0);
        Intent intent = nextStarted(main, T1Activity.class);
        T1Activity t1 = Robolectric.buildActivity(T1Activity.class, intent).setup().get();
        waitFor(() -> T1Manage.t1 != null && mode(t1) >= 0);
        return t1;
    }

    private int position() {
        List<SingleDevice> l = PreDeviceHelper.getI().getDeviceList();
        for (int i = 0; i < l.size(); i++)
            if (l.get(i).getDeviceId() == hostId)
                return i;
        return -1;
    }

    /** The mode button shown as chosen: 0 away, 1 stay, 2 disarm. */
    static int mode(T1Activity t1) {
        int[] ids = {R.id.t1_mode_away, R.id.t1_mode_stay, R.id.t1_mode_disalarm};
        for (int i = 0; i < 3; i++)
            if (t1.findViewById(ids[i]).getBackground() != null)
                return i;
        return -1;
    }

    static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String dialogText() {
        AlertDialog d = dialog();
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @org.junit.Before
    public void dbg() { org.robolectric.shadows.ShadowLog.stream = System.out; }

    @Test
    public void panelShowsHostStateFittingsAndUpdateAndFollowsPushes() throws Exception {
        JsonObject host = newHost();
        host.addProperty("name", "Home");
        host.addProperty("defendState", 1);
        host.addProperty("mainVersion", "M1.0.0_x_Z1.0.0");
        server.setFirmware("0212", "M1.0.1_Z1.0.0", "fixes");
        server.part(server.addPart(hostId, "LH02101000000000001")).addProperty("lowVoltage", true);
        server.part(server.addPart(hostId, "LH0A301000000000002")).addProperty("temperature", 21.5);
        T1Activity t1 = open();
        ListView list = t1.findViewById(R.id.t1_device_list);
        waitFor(() -> list.getAdapter().getCount() == 2 && t1.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        assertEquals("Home", text(t1.getWindow().getDecorView(), R.id.title_string));
        assertEquals(0, mode(t1));
        assertEquals(View.VISIBLE, t1.findViewById(R.id.silence_layout).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.low_power).getVisibility());
        assertEquals(t1.getString(R.string.t1_fitting_protect), text(row, R.id.station));
        assertEquals(View.VISIBLE, t1.findViewById(R.id.indicators_layout).getVisibility());
        host.addProperty("defendState", 2);
        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
        waitFor(() -> mode(t1) == 1);
    }

    @Test
    public void armsAwayThenStayThenDisarms() throws Exception {
        JsonObject host = newHost();
        T1Activity t1 = open();
        int[] buttons = {R.id.t1_mode_away, R.id.t1_mode_stay, R.id.t1_mode_disalarm};
        int[] done = {R.string.t1_away_alarm_success, R.string.t1_stay_alarm_success, R.string.t1_disalarm_success};
        for (int i = 0; i < 3; i++) {
            int m = i;
            if (i == 2)
                waitFor(() -> mode(t1) == 1);
            t1.findViewById(buttons[i]).performClick();
            waitFor(() -> mode(t1) == m && t1.getString(done[m]).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(i + 1, host.get("defendState").getAsInt());
        }
    }

    @Test
    public void silencesTheSiren() throws Exception {
        newHost();
        T1Activity t1 = open();
        t1.findViewById(R.id.silence).performClick();
        waitFor(() -> server.device(hostId).has("mutedOn"));
    }

    @Test
    public void offlineHostOffersDiagnosisWithTipsHotlineAndWifiReset() throws Exception {
        newHost().addProperty("isOnline", false);
        T1Activity t1 = open();
        waitFor(() -> t1.getString(R.string.device_offline).equals(dialogText()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = nextStarted(t1, DiagnosisActivity.class);
        DiagnosisActivity diagnosis = Robolectric.buildActivity(DiagnosisActivity.class, intent).setup().get();
        diagnosis.findViewById(R.id.guide_btn2).performClick();
        assertEquals(6, nextStarted(diagnosis, HelpCommonProblemActivity.class).getIntExtra("position", 0));
        diagnosis.findViewById(R.id.guide_btn3).performClick();
        Intent call = shadowOf(diagnosis).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + t1.getString(R.string.diagnosis_t1_5), call.getDataString());
        diagnosis.findViewById(R.id.guide_btn1).performClick();
        Intent reset = nextStarted(diagnosis, AddDeviceActivity.class);
        assertTrue(reset.getBooleanExtra("resetWifi", false));
        assertEquals(server.device(hostId).get("barcode").getAsString(), reset.getStringExtra("result"));
    }

    @Test
    public void keyFailureOffersWifiReset() throws Exception {
        newHost().addProperty("state", 2);
        T1Activity t1 = open();
        waitFor(() -> t1.getString(R.string.t1_offline_key_wrong).equals(dialogText()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(nextStarted(t1, AddDeviceActivity.class).getBooleanExtra("resetWifi", false));
    }

    /** "+" on the panel, a fitting kind picked on the scan tab, then the scanner's answer. */
    static void scanFitting(T1Activity t1, int kindButton, String code) {
        t1.findViewById(R.id.t1_add_device).performClick();
        Intent pick = nextStarted(t1, AddDeviceCommonActivity.class);
        AddDeviceCommonActivity kinds = Robolectric.buildActivity(AddDeviceCommonActivity.class, pick).setup().get();
        kinds.findViewById(kindButton).performClick();
        shadowOf(t1).receiveResult(pick, shadowOf(kinds).getResultCode(), shadowOf(kinds).getResultIntent());
        Intent scan = nextStarted(t1, CaptureActivity.class);
        shadowOf(t1).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code).putExtra("input", true));
    }

    @Test
    public void addsAFittingByItsCodeAndOpensTheZigbeeJoinWindow() throws Exception {
        newHost();
        T1Activity t1 = open();
        scanFitting(t1, R.id.button1, "LH02101000000000003");
        waitFor(() -> dialogText().equals(t1.getString(R.string.t1_add_fitting_success2,
                T1Fitting.getProduceNameByType(t1, 0x21))));
        ListView list = t1.findViewById(R.id.t1_device_list);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RemindDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getCount());
        Dialog join = ShadowDialog.getLatestDialog();
        join.findViewById(R.id.guide_btn1).performClick();
        waitFor(() -> String.valueOf(server.device(hostId).get("allowTime")).equals("60"));
        join.findViewById(R.id.confirm).performClick();
        assertFalse(join.isShowing());
        waitFor(() -> String.valueOf(server.device(hostId).get("allowTime")).equals("1"));
        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
        waitFor(() -> !((T1Fitting) list.getAdapter().getItem(0)).isOffNet());
    }
}
