/*
 * Drives the alarm host's panel and its settings, fitting, timer and diagnosis screens under
 * Robolectric against the in-process server, checking both what the screens show and what lands in
 * the server's JSON records. newHost logs in and registers a host and stores its id in hostId,
 * which code() and position() read, so newHost must run before either of them or open(). open()
 * taps the host's tile and keeps the panel's controller in a field, so closePanel can take it
 * through pause, stop and destroy after each case. Child screens are built from the intent their
 * parent started, and their results are handed back with receiveResult, because Robolectric only
 * records started activities. Records are changed in place on the server, and a refresh push or a
 * reopen then makes the app read them again.
 */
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
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.norrolor.sub_activity.GetSelectActivity;
import com.norrolor.sub_activity.t1.FittingAutoMatchActivity;
import com.norrolor.sub_activity.t1.NewTimingActivity;
import com.norrolor.sub_activity.t1.T1InfoActivity;
import com.norrolor.sub_activity.t1.T1SetActivity;
import com.norrolor.sub_activity.t1.TimingActivity;
import com.ralsanix.Timing;
import com.norrolor.sub_activity.t1.T1FittingAlarmActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.T1Fitting;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

public class T1Test extends AppTest {
    /**
     * Counts the hosts made in this JVM, so each newHost gets its own barcode; it is static
     * because JUnit builds a new instance for every case, and an instance field would restart at
     * zero each time.
     */
    private static int hosts = 0;
    protected HnActivity main;
    /**
     * Server id of the host newHost made last; code() folds it into fitting codes and position()
     * looks for it in the device list.
     */
    protected int hostId;
    /**
     * Controller of the open panel, null until open() runs; closePanel ends its lifecycle so the
     * panel's push subscribers do not outlive the case.
     */
    private ActivityController<T1Activity> panel;

    /** A 19-character fitting code of the current host's test: type, channel 1 (or the given one), number. */
    protected String code(int type, int n) {
        return code(type, n, 1);
    }

    protected String code(int type, int n, int channel) {
        // Type and channel are two hex digits each, host id and number six decimal digits each:
        // type 0x21, channel 1, host 5 and number 3 give LH0, 21, 01, 000005 and 000003 run
        // together, 19 characters. A host id or number above 999999 widens its field and makes the
        // code longer.
        return String.format("LH0%02X%02X%06d%06d", type, channel, hostId, n);
    }

    protected JsonObject newHost() throws Exception {
        return newHost(1);
    }

    /** Logged in, with a t1_3 host (model 02, variant 2) on the server; returns its record. */
    protected JsonObject newHost(int channel) throws Exception {
        main = loggedIn();
        // The barcode is LH102, the channel in hex, a 2, then the counter in 12 hex digits:
        // channel 1 and the first host give LH10212000000A10001. A channel above 15 takes two hex
        // digits and makes the barcode one character longer.
        hostId = server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), 1,
                String.format("LH102%X2%012X", channel, 0xA10000 + ++hosts));
        return server.device(hostId);
    }

    /** Opens the host from the device grid of the main screen, as a tap on its tile does. */
    protected T1Activity open() {
        GridView grid = main.findViewById(R.id.self_gridLayout);
        // the tile appears once the list reloads: another tab and back, again while it is missing
        waitFor(() -> position() >= 0, () -> {
            main.findViewById(R.id.main_more).performClick();
            main.findViewById(R.id.main_self).performClick();
        });
        grid.performItemClick(null, position(), 0);
        // Robolectric records the intent the tap asked for without starting it, so the panel is
        // built and set up from that intent here, and its controller is kept for teardown.
        panel = Robolectric.buildActivity(T1Activity.class, nextStarted(main, T1Activity.class)).setup();
        T1Activity t1 = panel.get();
        // T1Manage.t1 is set once the panel has read the host, and a highlighted mode button shows
        // the state has been drawn; the cases press mode buttons right after this returns, so both
        // are awaited.
        waitFor(() -> T1Manage.t1 != null && mode(t1) >= 0);
        return t1;
    }

    /**
     * Captured when the class is initialised, before any case here changes the default zone, so
     * closePanel can put it back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** The panel leaves the screen (and the push subscribers) as the test ends; the phone's zone is put back. */
    @After
    public void closePanel() {
        // Restored before the panel check, so a zone-changing case leaves the next case on the
        // original zone even when it never opened a panel.
        TimeZone.setDefault(ZONE);
        // Null when a case never called open(); there is then no panel to close.
        if (panel != null)
            panel.pause().stop().destroy();
    }

    /**
     * Index of the host's tile, the position handed to performItemClick; -1 while
     * PreDeviceHelper's list does not hold hostId yet, for example before the grid reloads.
     */
    private int position() {
        List<SingleDevice> l = PreDeviceHelper.getI().getDeviceList();
        for (int i = 0; i < l.size(); i++)
            if (l.get(i).getDeviceId() == hostId)
                return i;
        return -1;
    }

    /** The mode button shown as chosen: 0 away, 1 stay, 2 disarm. */
    static int mode(T1Activity t1) {
        // Index 0, 1 and 2 match defendState 1, 2 and 3 on the server, as
        // armsAwayThenStayThenDisarms checks: defendState 2 shows as 1, stay.
        int[] ids = {R.id.t1_mode_away, R.id.t1_mode_stay, R.id.t1_mode_disalarm};
        // The first button with any background counts as chosen; -1 means none has one yet, which
        // open() waits past.
        for (int i = 0; i < 3; i++)
            if (t1.findViewById(ids[i]).getBackground() != null)
                return i;
        return -1;
    }

    static AlertDialog dialog() {
        // Only the latest alert dialog is looked at, and only while it is showing, so one already
        // dismissed reads as none.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String dialogText() {
        AlertDialog d = dialog();
        // An empty string is returned when no dialog shows, so waits can compare with equals and
        // need no null check.
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    static String text(View v, int id) {
        // The found view is cast to TextView, so an id of another widget type throws
        // ClassCastException and an id missing from v throws NullPointerException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void panelShowsHostStateFittingsAndUpdateAndFollowsPushes() throws Exception {
        // The host record is changed in place before open(), so the panel sees these values on its
        // first load.
        JsonObject host = newHost();
        host.addProperty("name", "Home");
        host.addProperty("defendState", 1);
        host.addProperty("mainVersion", "M1.0.0_x_Z1.0.0");
        // The firmware key equals the four characters after LH1 in the barcode newHost(1) builds,
        // and M1.0.1 is above the host's M1.0.0, so the panel shows its update button.
        server.setFirmware("0212", "M1.0.1_Z1.0.0", "fixes");
        // A low-voltage contact on row 0 and a climate fitting with a temperature make two rows,
        // the first showing the low-power mark.
        server.part(server.addPart(hostId, code(0x21, 1))).addProperty("lowVoltage", true);
        server.part(server.addPart(hostId, code(0xA3, 2))).addProperty("temperature", 21.5);
        T1Activity t1 = open();
        ListView list = t1.findViewById(R.id.t1_device_list);
        // The fitting list and the update check both answer asynchronously, so both are awaited
        // together before any assert.
        waitFor(() -> list.getAdapter().getCount() == 2 && t1.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        assertEquals("Home", text(t1.getWindow().getDecorView(), R.id.title_string));
        // defendState 1 shows as mode 0, away.
        assertEquals(0, mode(t1));
        assertEquals(View.VISIBLE, t1.findViewById(R.id.silence_layout).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.low_power).getVisibility());
        assertEquals(t1.getString(R.string.t1_fitting_protect), text(row, R.id.station));
        assertEquals(View.VISIBLE, t1.findViewById(R.id.indicators_layout).getVisibility());
        // Changed on the server only; the refresh push makes the panel read it again, and
        // defendState 2 then shows as mode 1, stay.
        host.addProperty("defendState", 2);
        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
        waitFor(() -> mode(t1) == 1);
    }

    @Test
    public void aFittingWithoutAZigbeeAddressIsListed() throws Exception {
        newHost();
        // An empty zigbee address does not drop the fitting from the list; the listed item keeps
        // the empty string.
        server.part(server.addPart(hostId, code(0x21, 5))).addProperty("zigbeeMacAddress", "");
        T1Activity t1 = open();
        ListView list = t1.findViewById(R.id.t1_device_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("", ((T1Fitting) list.getAdapter().getItem(0)).getZigbeeMacAddress());
    }

    @Test
    public void armsAwayThenStayThenDisarms() throws Exception {
        JsonObject host = newHost();
        T1Activity t1 = open();
        int[] buttons = {R.id.t1_mode_away, R.id.t1_mode_stay, R.id.t1_mode_disalarm};
        // Each press must highlight its own button and toast its own success text, and the
        // server's defendState becomes the button's index plus one.
        int[] done = {R.string.t1_away_alarm_success, R.string.t1_stay_alarm_success, R.string.t1_disalarm_success};
        for (int i = 0; i < 3; i++) {
            // i is copied because a lambda can only capture effectively final locals.
            int m = i;
            t1.findViewById(buttons[i]).performClick();
            waitFor(() -> mode(t1) == m && t1.getString(done[m]).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(i + 1, host.get("defendState").getAsInt());
        }
    }

    @Test
    public void silencesTheSiren() throws Exception {
        newHost();
        T1Activity t1 = open();
        // The server records a mutedOn field when the siren is silenced; only its presence is
        // checked, not its value.
        t1.findViewById(R.id.silence).performClick();
        waitFor(() -> server.device(hostId).has("mutedOn"));
    }

    @Test
    public void offlineHostOffersDiagnosisWithTipsHotlineAndWifiReset() throws Exception {
        // An offline host makes the panel offer diagnosis as it opens; confirm accepts, and the
        // diagnosis screen is built from the intent the panel started.
        newHost().addProperty("isOnline", false);
        T1Activity t1 = open();
        confirm(t1.getString(R.string.device_offline));
        Intent intent = nextStarted(t1, DiagnosisActivity.class);
        DiagnosisActivity diagnosis = Robolectric.buildActivity(DiagnosisActivity.class, intent).setup().get();
        diagnosis.findViewById(R.id.guide_btn2).performClick();
        // The second guide button opens the help list at entry 6.
        assertEquals(6, nextStarted(diagnosis, HelpCommonProblemActivity.class).getIntExtra("position", 0));
        diagnosis.findViewById(R.id.guide_btn3).performClick();
        // The third button dials the hotline number from a string resource with ACTION_CALL, which
        // Robolectric records but does not place.
        Intent call = shadowOf(diagnosis).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + t1.getString(R.string.diagnosis_t1_5), call.getDataString());
        diagnosis.findViewById(R.id.guide_btn1).performClick();
        // The first button restarts adding with resetWifi set and the host's own barcode as the
        // scan result, so the wifi setup is for this same host.
        Intent reset = nextStarted(diagnosis, AddDeviceActivity.class);
        assertTrue(reset.getBooleanExtra("resetWifi", false));
        assertEquals(server.device(hostId).get("barcode").getAsString(), reset.getStringExtra("result"));
    }

    @Test
    public void keyFailureOffersWifiReset() throws Exception {
        // state 2 on the host record makes the panel report a wrong key instead of offline, and it
        // too offers the wifi reset.
        newHost().addProperty("state", 2);
        T1Activity t1 = open();
        confirm(t1.getString(R.string.t1_offline_key_wrong));
        assertTrue(nextStarted(t1, AddDeviceActivity.class).getBooleanExtra("resetWifi", false));
    }

    /** "+" on the panel, a fitting kind picked on the scan tab, then the scanner's answer. */
    static void scanFitting(T1Activity t1, int kindButton, String code) {
        t1.findViewById(R.id.t1_add_device).performClick();
        Intent pick = nextStarted(t1, AddDeviceCommonActivity.class);
        AddDeviceCommonActivity kinds = Robolectric.buildActivity(AddDeviceCommonActivity.class, pick).setup().get();
        kinds.findViewById(R.id.scan_text).performClick();
        kinds.findViewById(kindButton).performClick();
        // The kinds screen returns its choice only as a result, which is fed to the panel by hand;
        // the panel then starts the scanner.
        shadowOf(t1).receiveResult(pick, shadowOf(kinds).getResultCode(), shadowOf(kinds).getResultIntent());
        Intent scan = nextStarted(t1, CaptureActivity.class);
        // The scanner's answer carries the code as result and input set to true, as if it were
        // typed in rather than scanned.
        shadowOf(t1).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code).putExtra("input", true));
    }

    @Test
    public void addsAFittingByItsCodeAndOpensTheZigbeeJoinWindow() throws Exception {
        newHost();
        T1Activity t1 = open();
        scanFitting(t1, R.id.button1, code(0x21, 3));
        // The success dialog names the fitting kind that T1Fitting derives from type 0x21.
        waitFor(() -> dialogText().equals(t1.getString(R.string.t1_add_fitting_success2,
                T1Fitting.getProduceNameByType(t1, 0x21))));
        ListView list = t1.findViewById(R.id.t1_device_list);
        // The join reminder follows the success dialog, and by then the new fitting is already in
        // the list.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RemindDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getCount());
        Dialog join = ShadowDialog.getLatestDialog();
        join.findViewById(R.id.guide_btn1).performClick();
        // String.valueOf prints a JsonElement as JSON text, so this passes once allowTime is the
        // number 60; while the field is absent it prints null.
        waitFor(() -> String.valueOf(server.device(hostId).get("allowTime")).equals("60"));
        // Confirming closes the join window at once and then sends allowTime 1.
        join.findViewById(R.id.confirm).performClick();
        assertFalse(join.isShowing());
        waitFor(() -> String.valueOf(server.device(hostId).get("allowTime")).equals("1"));
        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
        // After the refresh push the new fitting is read again and is no longer marked off the
        // network.
        waitFor(() -> !((T1Fitting) list.getAdapter().getItem(0)).isOffNet());
    }

    @Test
    public void fittingAddingRefusesWrongKindChannelRepeatsAndAFullHost() throws Exception {
        newHost();
        // Fifteen channel-1 contacts fill the list before the panel opens, leaving room for
        // exactly one more before the full refusal below.
        for (int i = 1; i <= 15; i++)
            server.addPart(hostId, code(0x21, i));
        T1Activity t1 = open();
        ListView list = t1.findViewById(R.id.t1_device_list);
        waitFor(() -> list.getAdapter().getCount() == 15);
        // button3 picks a kind other than that of the 0x21 code, so the panel only toasts and
        // sends nothing.
        scanFitting(t1, R.id.button3, code(0x21, 99));
        waitFor(() -> t1.getString(R.string.jugg_device).equals(ShadowToast.getTextOfLatestToast()));
        // Right kind but channel 2 on a channel-1 host, which the panel answers with the mismatch
        // dialog.
        scanFitting(t1, R.id.button1, code(0x21, 99, 2));
        waitFor(() -> t1.getString(R.string.t1_add_fitting_unmatch).equals(dialogText()));
        // substring(4) drops LH0 and the first type digit, leaving 15 characters, which the panel
        // does not accept as a fitting code.
        scanFitting(t1, R.id.button1, code(0x21, 99).substring(4));
        waitFor(() -> t1.getString(R.string.t1_add_fitting_unknown).equals(dialogText()));
        // Number 1 is already on the host, so this one is a repeat.
        scanFitting(t1, R.id.button1, code(0x21, 1));
        waitFor(() -> t1.getString(R.string.t1_add_fitting_repeat).equals(dialogText()));
        // A new number is accepted and makes the sixteenth row.
        scanFitting(t1, R.id.button1, code(0x21, 16));
        waitFor(() -> list.getAdapter().getCount() == 16);
        // With 16 fittings the add button itself refuses with the full message, and no screen is
        // started.
        t1.findViewById(R.id.t1_add_device).performClick();
        waitFor(() -> t1.getString(R.string.t1_add_fitting_full).equals(dialogText()));
        assertEquals(null, shadowOf(t1).getNextStartedActivity());
    }

    /** Taps add on the host's panel, picks auto-matching of the first kind and opens the matching screen. */
    private static ActivityController<FittingAutoMatchActivity> autoMatch(T1Activity t1) {
        t1.findViewById(R.id.t1_add_device).performClick();
        Intent pick = nextStarted(t1, AddDeviceCommonActivity.class);
        AddDeviceCommonActivity kinds = Robolectric.buildActivity(AddDeviceCommonActivity.class, pick).setup().get();
        // match_text switches the kinds screen to auto-matching, and button1 picks the first kind,
        // the one whose 0x21 fitting the next case expects to be found.
        kinds.findViewById(R.id.match_text).performClick();
        kinds.findViewById(R.id.button1).performClick();
        shadowOf(t1).receiveResult(pick, shadowOf(kinds).getResultCode(), shadowOf(kinds).getResultIntent());
        return Robolectric.buildActivity(FittingAutoMatchActivity.class, nextStarted(t1, FittingAutoMatchActivity.class)).setup();
    }

    @Test
    public void autoMatchAddsTheFoundFittingsOfTheChosenKind() throws Exception {
        newHost();
        // Two fittings announce themselves, one of another type; only the 0x21 one belongs to the
        // chosen kind, so the found list holds one row.
        server.announcePart(hostId, code(0x21, 21));
        server.announcePart(hostId, code(0x31, 22));
        T1Activity t1 = open();
        FittingAutoMatchActivity match = autoMatch(t1).get();
        ListView found = match.findViewById(R.id.list);
        waitFor(() -> found.getAdapter().getCount() == 1);
        // The first confirm adds the ticked fittings and each ends in state 1; the second confirm,
        // once they are added, finishes the screen with result code 3.
        match.onclick_confirm(null);
        waitFor(() -> ((T1Fitting) found.getAdapter().getItem(0)).getState() == 1);
        match.onclick_confirm(null);
        assertEquals(3, shadowOf(match).getResultCode());
        // The panel refreshes on the push and then lists the added fitting under its barcode.
        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
        ListView list = t1.findViewById(R.id.t1_device_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(code(0x21, 21), ((T1Fitting) list.getAdapter().getItem(0)).getBarCode());
    }

    @Test
    public void autoMatchKeepsAnUntickedFittingUntickedWhenItsRowIsReused() throws Exception {
        newHost();
        server.announcePart(hostId, code(0x21, 23));
        server.announcePart(hostId, code(0x21, 24));
        ActivityController<FittingAutoMatchActivity> match = autoMatch(open());
        ListView found = match.get().findViewById(R.id.list);
        waitFor(() -> found.getAdapter().getCount() == 2);
        // Row 0's view is unticked, then reused to bind item 1 as a ListView recycles rows; the
        // asserts check that the untick stayed with item 0 and that binding item 1 into that view
        // left it ticked.
        View row = found.getAdapter().getView(0, null, found);
        ((CheckBox) row.findViewById(R.id.check)).setChecked(false);
        found.getAdapter().getView(1, row, found);
        assertFalse(((T1Fitting) found.getAdapter().getItem(0)).isOffNet());
        assertTrue(((T1Fitting) found.getAdapter().getItem(1)).isOffNet());
        match.pause().stop().destroy(); // its lookup polling would answer the next cases' host requests
    }

    @Test
    public void longPressDeletesAFitting() throws Exception {
        newHost();
        server.addPart(hostId, code(0x21, 31));
        server.addPart(hostId, code(0x21, 32));
        T1Activity t1 = open();
        ListView list = t1.findViewById(R.id.t1_device_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The long-click listener is called directly with no view, since only the position is
        // read; row 0 is the fitting with number 31.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm(t1.getString(R.string.t1_fitting_delete_remind));
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row left is number 32, so the deleted one was the pressed row.
        assertEquals(code(0x21, 32), ((T1Fitting) list.getAdapter().getItem(0)).getBarCode());
    }

    /** Taps the fitting's row on the panel and opens its settings. */
    static FittingSetActivity fittingSettings(T1Activity t1, int row) {
        ListView list = t1.findViewById(R.id.t1_device_list);
        // Waits for the row to exist, because the list fills asynchronously after open().
        waitFor(() -> list.getAdapter().getCount() > row);
        list.performItemClick(null, row, 0);
        return Robolectric.buildActivity(FittingSetActivity.class, nextStarted(t1, FittingSetActivity.class)).setup().get();
    }

    /** No dialog on screen (a change's progress dialog is gone once the change is confirmed). */
    static boolean noDialog() {
        // Idling the main looper first runs any pending dismiss, so a dialog closed by a
        // just-answered request is not counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Any dialog still showing makes this false, whatever its kind.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                return false;
        return true;
    }

    /** Types into the input dialog on screen and confirms it. */
    static void type(String text) {
        // Waits until the showing alert dialog has a custom view, then writes the same text into
        // every EditText in it before pressing the positive button.
        waitFor(() -> dialog() != null && dialog().findViewById(android.R.id.custom) != null);
        for (EditText e : collect(dialog().getWindow().getDecorView(), EditText.class))
            e.setText(text);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void fittingSettingsRenameLocateArmReconnectAndDelete() throws Exception {
        newHost();
        int part = server.addPart(hostId, code(0x21, 41));
        server.part(part).addProperty("state", 5);
        T1Activity t1 = open();
        FittingSetActivity set = fittingSettings(t1, 0);
        // Renaming takes two calls: the first opens the name field, the second sends the typed
        // name.
        set.onclick_reset_name(null);
        ((EditText) set.findViewById(R.id.t1_fitting_input_name)).setText("Hall");
        set.onclick_reset_name_finish(null);
        // The title row changes only after the server has taken the name, so the record is checked
        // after it.
        waitFor(() -> "Hall".equals(text(set.getWindow().getDecorView(), R.id.t1_fitting_type)));
        assertEquals("Hall", server.part(part).get("name").getAsString());
        // Row 0 of the location picker is followed by an input dialog, and what is typed there is
        // what the server stores as location.
        set.findViewById(R.id.t1_fitting_position_layout).performClick();
        pick(0);
        type("Porch");
        waitFor(() -> "Porch".equals(server.part(part).get("location").getAsString()));
        // Each switch press sends its flag flipped: the away flag ends false and the home flag
        // true.
        set.findViewById(R.id.away_enable).performClick();
        waitFor(() -> !server.part(part).get("masterAwayDefend").getAsBoolean());
        set.findViewById(R.id.stay_enable).performClick();
        waitFor(() -> server.part(part).get("masterHomeDefend").getAsBoolean());
        // The part was put in state 5 above; reconnecting brings it to state 1.
        set.onclick_go_fitting_reconnect(null);
        waitFor(() -> server.part(part).get("state").getAsInt() == 1);
        set.onclick_delete(null);
        confirm(set.getString(R.string.t1_fitting_delete_remind));
        // The settings screen finishes after the delete, and server.part returns null once the
        // part is gone.
        waitFor(set::isFinishing);
        assertEquals(null, server.part(part));
    }

    @Test
    public void sirenAndClimateFittingSettingsReachTheFitting() throws Exception {
        newHost();
        // The siren is added first, so it is row 0 and the climate fitting row 1.
        int siren = server.addPart(hostId, code(0x95, 51));
        int heat = server.addPart(hostId, code(0xA3, 52));
        JsonObject limits = server.part(heat);
        limits.addProperty("minTemperature", 5);
        limits.addProperty("maxTemperature", 35);
        limits.addProperty("minHumidness", 20);
        limits.addProperty("maxHumidness", 80);
        T1Activity t1 = open();
        FittingSetActivity set = fittingSettings(t1, 0);
        set.findViewById(R.id.set_siren_open).performClick();
        waitFor(() -> server.part(siren).get("sirenSwitch").getAsBoolean());
        // The switch raises a progress dialog; waiting for it to close keeps the next picker from
        // being mistaken for it.
        waitFor(T1Test::noDialog);
        set.onclick_change_volume_time(null);
        // Row 3 of the siren-time picker stores 120 and the screen shows 120 after the server
        // answers.
        pick(3);
        waitFor(() -> server.part(siren).get("sirenDuration").getAsInt() == 120);
        waitFor(() -> "120".equals(text(set.getWindow().getDecorView(), R.id.t1_alarm_time_show)));
        set.finish();
        FittingSetActivity climate = fittingSettings(t1, 1);
        // The thresholds from the part record are shown as floats, 5 to 35 degrees and 20 to 80
        // humidity.
        assertEquals(climate.getString(R.string.t1_fitting_heat_threshold_value, 5f, 35f), text(climate.getWindow().getDecorView(), R.id.heat));
        assertEquals(climate.getString(R.string.t1_fitting_humidity_threshold_value, 20f, 80f), text(climate.getWindow().getDecorView(), R.id.humidity));
        climate.onclick_heat(null);
        // The heat wheels read index i as i - 20 degrees: 12 gives -8 and 50 gives 30, the range
        // the row shows next.
        pick(12, 50);
        String range = climate.getString(R.string.t1_fitting_heat_threshold_value, -8f, 30f);
        waitFor(() -> range.equals(text(climate.getWindow().getDecorView(), R.id.heat)));
        waitFor(T1Test::noDialog);
        climate.onclick_humidity(null);
        // The humidity wheels read the index as the value, 30 and 70; the heat range sent earlier
        // is still on the record afterwards.
        pick(30, 70);
        waitFor(() -> server.part(heat).get("maxHumidness").getAsDouble() == 70);
        assertEquals(30, server.part(heat).get("minHumidness").getAsDouble(), 0);
        assertEquals(-8, server.part(heat).get("minTemperature").getAsDouble(), 0);
        assertEquals(30, server.part(heat).get("maxTemperature").getAsDouble(), 0);
    }

    @Test
    public void climateDialShowsTheAlarmImageOnlyAtOrBeyondAThreshold() throws Exception {
        newHost();
        JsonObject heat = server.part(server.addPart(hostId, code(0xA3, 53)));
        // Temperature 20 is below its maximum of 35, so the heat dial is the plain one; humidity
        // 90 is above its maximum of 80, so that dial shows the alarm image.
        heat.addProperty("temperature", 20);
        heat.addProperty("maxTemperature", 35);
        heat.addProperty("humidness", 90);
        heat.addProperty("maxHumidness", 80);
        FittingSetActivity set = fittingSettings(open(), 0);
        assertEquals(R.mipmap.t1_heat_dial, shadowOf(((ImageView) set.findViewById(R.id.heat_dial)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.t1_heat_dial_alarm, shadowOf(((ImageView) set.findViewById(R.id.humidity_dial)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fittingAlarmHistoryPagesThroughTheFittingsEvents() throws Exception {
        newHost();
        int part = server.addPart(hostId, code(0x21, 61));
        int other = server.addPart(hostId, code(0x21, 62));
        // Twenty-five events for this fitting, one second apart, and one for the other fitting,
        // which the history counts leave out.
        for (int i = 0; i < 25; i++)
            server.addEvent(hostId, part, 41000, 3, 4, 1700000000L + i, null, null);
        server.addEvent(hostId, other, 41000, 3, 4, 1700000000L, null, null);
        T1Activity t1 = open();
        FittingSetActivity set = fittingSettings(t1, 0);
        set.onclick_history(null);
        T1FittingAlarmActivity history = Robolectric.buildActivity(T1FittingAlarmActivity.class,
                nextStarted(set, T1FittingAlarmActivity.class)).setup().get();
        ListView list = history.findViewById(R.id.main);
        // The first page holds 20 events.
        waitFor(() -> list.getAdapter().getCount() == 20);
        // Binding row 19, the last of the first page, loads the next page, which brings the other
        // 5 and nothing from the second fitting.
        list.getAdapter().getView(19, null, list);
        waitFor(() -> list.getAdapter().getCount() == 25);
    }

    static T1SetActivity settings(T1Activity t1) {
        t1.findViewById(R.id.t1_set).performClick();
        return Robolectric.buildActivity(T1SetActivity.class, nextStarted(t1, T1SetActivity.class)).setup().get();
    }

    /** waitFor with room for the firmware poller's 3 s steps. */
    static void waitLong(BooleanSupplier condition) {
        // Tries waitFor up to three times and rethrows only the third failure, stopping as soon as
        // the condition holds; a condition already true returns at once.
        for (int i = 0; i < 3 && !condition.getAsBoolean(); i++)
            try {
                waitFor(condition);
            } catch (AssertionError e) {
                if (i == 2)
                    throw e;
            }
    }

    @Test
    public void hostSettingsNameDelaysSirenArmingListsInfoZigbeeResetAndDelete() throws Exception {
        // A channel-5 host, with a fitting on channel 2 added straight on the server rather than
        // through the panel.
        JsonObject host = newHost(5);
        int part = server.addPart(hostId, code(0x21, 71, 2));
        T1Activity t1 = open();
        T1SetActivity set = settings(t1);
        set.onclick_change_name(null);
        ((EditText) set.findViewById(R.id.t1_name_edit)).setText("Villa");
        set.onclick_reset_name_finish(null);
        waitFor(() -> "Villa".equals(host.get("name").getAsString()));
        // Turning the delay on also shows the away-time row, which the next picker needs.
        set.findViewById(R.id.t1_set_delay).performClick();
        waitFor(() -> host.get("delayEnable").getAsBoolean() && set.findViewById(R.id.t1_away_time_layout).getVisibility() == View.VISIBLE);
        // Each change raises a progress dialog, so every picker below waits for the last one to
        // close first.
        waitFor(T1Test::noDialog);
        // Picker rows map to values per list, not by index: away-time row 3 is 10, disarm-time row
        // 2 is 5, siren-time row 4 is 5.
        set.onclick_change_away_time(null);
        pick(3);
        waitFor(() -> host.get("alarmDelay").getAsInt() == 10);
        waitFor(T1Test::noDialog);
        set.onclick_change_disalarm_time(null);
        pick(2);
        waitFor(() -> host.get("dependDelay").getAsInt() == 5);
        waitFor(T1Test::noDialog);
        set.onclick_change_siren_time(null);
        pick(4);
        waitFor(() -> host.get("sirenDuration").getAsInt() == 5);
        waitFor(T1Test::noDialog);
        // On the away page, the first fitting row's toggle clears that fitting's away flag.
        set.onclick_go_set_away(null);
        ListView away = set.findViewById(R.id.t1_set_fitting_away_list);
        away.getAdapter().getView(0, null, away).findViewById(R.id.t1_fitting_set).performClick();
        waitFor(() -> !server.part(part).get("masterAwayDefend").getAsBoolean());
        waitFor(T1Test::noDialog);
        set.onclick_check_device_info(null);
        // The info screen shows the host's barcode as its device id.
        T1InfoActivity info = Robolectric.buildActivity(T1InfoActivity.class, nextStarted(set, T1InfoActivity.class)).setup().get();
        assertEquals(host.get("barcode").getAsString(), text(info.getWindow().getDecorView(), R.id.device_id));
        // A zigbee reset finishes settings with the result code T1Activity.DELETE.
        set.onclick_reset_zigbee(null);
        confirm(set.getString(R.string.t1_3_set_zigbee_reset_remind));
        waitFor(set::isFinishing);
        assertEquals(T1Activity.DELETE, shadowOf(set).getResultCode());
        // A fresh settings screen is opened from the same panel for deleting the host, and
        // server.device returns null afterwards.
        T1SetActivity again = settings(t1);
        again.onclick_deletc_device(null);
        confirm(again.getString(R.string.t1_delete_remind));
        waitFor(again::isFinishing);
        assertEquals(null, server.device(hostId));
    }

    @Test
    public void firmwareUpdateRunsToTheEndFromTheVersionPage() throws Exception {
        newHost().addProperty("mainVersion", "M1.0.0_x_Z1.0.0");
        server.setFirmware("0212", "M1.0.1_Z1.0.0", "fixes");
        T1Activity t1 = open();
        T1SetActivity set = settings(t1);
        // The new-version mark appears once the version check answers.
        waitFor(() -> set.findViewById(R.id.new_version_ico).getVisibility() == View.VISIBLE);
        set.onclick_view_device_version(null);
        // The version page is page_5 of the settings screen.
        assertEquals(View.VISIBLE, set.findViewById(R.id.page_5).getVisibility());
        // A real second lets background work post its results, and idling then runs them on the
        // main looper before update is pressed.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        set.onclick_update(null);
        confirm(set.getString(R.string.update_remind));
        // The update runs across several steps of the firmware poller, hence waitLong instead of
        // waitFor.
        waitLong(() -> set.getString(R.string.update_success).equals(dialogText()));
        assertEquals("M1.0.1_Z1.0.0", server.device(hostId).get("mainVersion").getAsString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(set::isFinishing);
    }

    /** West of UTC and on daylight time on any date: UTC-6, and -5 all year round. */
    private static final TimeZone WEST = new SimpleTimeZone(-6 * 3600000, "UTC-6 daylight",
            Calendar.JANUARY, 1, 0, 0, Calendar.DECEMBER, 31, 0, 24 * 3600000);

    /** Turning on timed arming of a host that is offline is refused, and the switch shows it off again. */
    @Test
    public void anOfflineHostsTimedArmingIsRefusedAndShownOff() throws Exception {
        JsonObject host = newHost();
        T1SetActivity set = settings(open());
        // Offline is set only after the screen has opened, so only the switch's request sees it.
        host.addProperty("isOnline", false);
        set.findViewById(R.id.t1_set_timing).performClick();
        waitFor(() -> set.getString(R.string.t1_operation_failed_offline).equals(ShadowToast.getTextOfLatestToast()));
        // The timing layout stays hidden because the switch was turned back off.
        assertEquals(View.GONE, set.findViewById(R.id.t1_set_timing_layout).getVisibility());
    }

    @Test
    public void dailyArmingWindowIsSentInChinaTimeWithItsDays() throws Exception {
        // Set before newHost so every clock read in the case uses -5; closePanel restores the
        // zone.
        TimeZone.setDefault(WEST);
        JsonObject host = newHost();
        T1Activity t1 = open();
        T1SetActivity set = settings(t1);
        set.findViewById(R.id.t1_set_timing).performClick();
        // Enabling timed arming also shows its layout, which holds the entry to the window screen.
        waitFor(() -> host.get("regularDefendEnable").getAsBoolean()
                && set.findViewById(R.id.t1_set_timing_layout).getVisibility() == View.VISIBLE);
        waitFor(T1Test::noDialog);
        set.onclick_view_timing(null);
        Intent intent = nextStarted(set, TimingActivity.class);
        TimingActivity timing = Robolectric.buildActivity(TimingActivity.class, intent).setup().get();
        // select_1 and select_4 tick Monday and Thursday.
        timing.findViewById(R.id.select_1).performClick();
        timing.findViewById(R.id.select_4).performClick();
        timing.onclick_timing_start_time(null);
        pick(0, 30);
        timing.onclick_timing_end_time(null);
        pick(6, 0);
        timing.findViewById(R.id.confirm).performClick();
        waitFor(timing::isFinishing);
        // 00:30 and 06:00 at -5 are 13:30 and 19:00 in China, on the same days
        assertEquals(48600, host.get("regularDefendTime").getAsInt());
        assertEquals(19 * 3600, host.get("regularUnDefendTime").getAsInt());
        // 9 is bits 0 and 3, Monday and Thursday with Monday as bit 0; 00:30 and 06:00 at -5 stay
        // on the same date in China, so the days do not move.
        assertEquals(9, host.get("regularDefendRepeat").getAsInt());
        assertEquals(9, host.get("regularUnDefendRepeat").getAsInt());
        // The result is handed to settings by hand, which then shows the window in local time
        // rather than the China time it sent.
        shadowOf(set).receiveResult(intent, Activity.RESULT_OK, new Intent());
        assertEquals("00:30--06:00", text(set.getWindow().getDecorView(), R.id.t1_set_timing_text));
        // back on the panel, which reads the host again: the window opens with Monday and Thursday ticked, and is sent unchanged
        Object read = T1Manage.t1;
        // Pausing and resuming the panel makes it read the host again and puts a new object in
        // T1Manage.t1.
        panel.pause().resume();
        waitFor(() -> T1Manage.t1 != read);
        T1SetActivity again = settings(t1);
        again.onclick_view_timing(null);
        TimingActivity reopened = Robolectric.buildActivity(TimingActivity.class, nextStarted(again, TimingActivity.class)).setup().get();
        int[] ticks = {R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4, R.id.image_5, R.id.image_6, R.id.image_7};
        // Only Monday and Thursday, days 0 and 3, come ticked after the reread.
        for (int day = 0; day < 7; day++)
            assertEquals(day == 0 || day == 3 ? View.VISIBLE : View.INVISIBLE, reopened.findViewById(ticks[day]).getVisibility());
        reopened.findViewById(R.id.confirm).performClick();
        waitFor(reopened::isFinishing);
        // Still 9 after the reread and the resend.
        assertEquals(9, host.get("regularDefendRepeat").getAsInt());
        assertEquals(9, host.get("regularUnDefendRepeat").getAsInt());
    }

    /** Picks rows in the list screen the app opened and returns its answer to the caller. */
    static void select(Activity caller, int... rows) {
        // Each listed row's all view is clicked once, toggling it; with no rows the screen
        // confirms the ticks it opened with.
        Intent intent = nextStarted(caller, GetSelectActivity.class);
        GetSelectActivity select = Robolectric.buildActivity(GetSelectActivity.class, intent).setup().get();
        ListView list = select.findViewById(R.id.select_list);
        // Rows are bound fresh through getView, so the click reaches a view the list may never
        // have drawn.
        for (int row : rows)
            list.getAdapter().getView(row, null, list).findViewById(R.id.all).performClick();
        select.findViewById(R.id.confirm).performClick();
        shadowOf(caller).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** The time and days a row of the timer list shows. */
    private static String row(ListView list, int position) {
        // Time and day texts joined by one space.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.time) + " " + text(row, R.id.date);
    }

    @Test
    public void timerListAddsEditsSwitchesAndDeletesTimers() throws Exception {
        // Saturday 21:10 at -5 is Sunday 10:10 in China
        TimeZone.setDefault(WEST);
        newHost();
        T1Activity t1 = open();
        T1SetActivity set = settings(t1);
        set.onclick_go_set_timing(null);
        NewTimingActivity timers = Robolectric.buildActivity(NewTimingActivity.class,
                nextStarted(set, NewTimingActivity.class)).setup().get();
        ListView list = timers.findViewById(R.id.list);
        waitFor(() -> timers.findViewById(R.id.remind).getVisibility() == View.VISIBLE);
        timers.findViewById(R.id.add).performClick();
        List<NumberPicker> wheels = collect(timers.findViewById(R.id.timepicker), NumberPicker.class);
        // Wheel 0 is the hour and wheel 1 the minute.
        wheels.get(0).setValue(21);
        wheels.get(1).setValue(10);
        timers.onclick_change_repeat(null);
        // Rows 5 and 6 are Saturday and Sunday.
        select(timers, 5, 6);
        timers.onclick_change_action(null);
        // Action row 1 is stay arming, stored on the timer as type 2.
        select(timers, 1);
        timers.findViewById(R.id.confirm).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        Timing added = (Timing) list.getAdapter().getItem(0);
        assertEquals(2, added.getType());
        // 21:10 at -5 is 02:10 UTC the next day, 10:10 in China: 10 × 3600 + 10 × 60 = 36600.
        assertEquals(36600, server.timer(added.getRegularDefendId()).get("regularTime").getAsInt());
        // Saturday and Sunday move a day forward in China to Sunday and Monday; with Monday as bit
        // 0 and Sunday as bit 6, that is 1 + 64 = 65.
        assertEquals(65, server.timer(added.getRegularDefendId()).get("regularRepeat").getAsInt());
        // The row shows local time and local days, not the China values sent.
        assertEquals("21:10 " + timers.getString(R.string.t1_stay_alarm) + "，" + timers.getString(R.string.saturday)
                + "、" + timers.getString(R.string.sunday), row(list, 0));
        list.performItemClick(null, 0, 0);
        wheels.get(0).setValue(22);
        wheels.get(1).setValue(50);
        timers.onclick_change_repeat(null);
        select(timers, 1, 3, 5, 6); // Saturday and Sunday come ticked
        timers.onclick_change_repeat(null);
        select(timers); // Tuesday and Thursday come ticked and stay
        timers.onclick_change_action(null);
        // Action row 2 is disarm.
        select(timers, 2);
        timers.findViewById(R.id.confirm).performClick();
        // Back after the success toast reloads the list; a new item object shows the reload has
        // happened.
        waitFor(() -> timers.getString(R.string.t1_operation_success).equals(ShadowToast.getTextOfLatestToast()));
        Object edited = list.getAdapter().getItem(0);
        timers.findViewById(R.id.back).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) != edited);
        // 22:50 at -5 is 11:50 the next day in China: 11 × 3600 + 50 × 60 = 42600.
        assertEquals(42600, ((Timing) list.getAdapter().getItem(0)).getRegularTime());
        // Tuesday and Thursday move to Wednesday and Friday, bits 2 and 4: 4 + 16 = 20.
        assertEquals(20, ((Timing) list.getAdapter().getItem(0)).getRegularRepeat());
        assertEquals("22:50 " + timers.getString(R.string.player_disalarm) + "，" + timers.getString(R.string.tuesday)
                + "、" + timers.getString(R.string.thursday), row(list, 0));
        // a second timer at that time on Thursday is refused
        timers.findViewById(R.id.add).performClick();
        wheels.get(0).setValue(22);
        wheels.get(1).setValue(50);
        timers.onclick_change_repeat(null);
        // Row 3 is Thursday, a day the edited timer already has at 22:50.
        select(timers, 3);
        timers.onclick_change_action(null);
        select(timers, 0);
        timers.findViewById(R.id.confirm).performClick();
        // The clash is answered with the repeat dialog, and the list still holds one timer after
        // going back.
        waitFor(() -> timers.getString(R.string.timing_repeat_remind).equals(dialogText()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        timers.findViewById(R.id.back).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row's switch turns the timer off on the server.
        list.getAdapter().getView(0, null, list).findViewById(R.id.time_switch).performClick();
        waitFor(() -> !server.timer(((Timing) list.getAdapter().getItem(0)).getRegularDefendId()).get("isActive").getAsBoolean());
        list.performItemClick(null, 0, 0);
        timers.onclick_delete_device(null);
        confirm(timers.getString(R.string.t1_delete_remind));
        waitFor(() -> list.getAdapter().getCount() == 0 && timers.findViewById(R.id.remind).getVisibility() == View.VISIBLE);
    }

    @Test
    public void timerWithoutRepeatDaysOpensForEditing() throws Exception {
        // as the other timer cases: WheelTime's shared date format keeps the zone of its first use
        TimeZone.setDefault(WEST);
        newHost();
        T1SetActivity set = settings(open());
        set.onclick_go_set_timing(null);
        Intent intent = nextStarted(set, NewTimingActivity.class);
        NewTimingActivity timers = Robolectric.buildActivity(NewTimingActivity.class, intent).setup().get();
        waitFor(() -> timers.findViewById(R.id.remind).getVisibility() == View.VISIBLE);
        timers.findViewById(R.id.add).performClick();
        // Repeat row 2 and action row 1 give a timer the server can then be changed under.
        timers.onclick_change_repeat(null);
        select(timers, 2);
        timers.onclick_change_action(null);
        select(timers, 1);
        timers.findViewById(R.id.confirm).performClick();
        ListView list = timers.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // a timer stored with no repeat day, the server's default
        server.timer(((Timing) list.getAdapter().getItem(0)).getRegularDefendId()).addProperty("regularRepeat", 0);
        // A second screen built from the same intent reads the timers anew, now with repeat 0.
        NewTimingActivity again = Robolectric.buildActivity(NewTimingActivity.class, intent).setup().get();
        ListView reread = again.findViewById(R.id.list);
        waitFor(() -> reread.getAdapter().getCount() == 1);
        reread.performItemClick(null, 0, 0);
        // A timer with no repeat day opens for editing with an empty day text.
        assertEquals("", text(again.getWindow().getDecorView(), R.id.timing_date));
    }
}
