/*
 * Drives the F1 host's panel and settings screens under Robolectric against the cloud server
 * inherited from HostTest. Each test edits the server's device JSON directly to change what the
 * device reports. openF1 taps the host's tile and builds the panel from the intent that tap
 * queued, and openSettings does the same one level down, so tests move from the main screen to the
 * panel to settings in that order. Assertions read back both the views and the server's stored
 * device fields, and waits poll until requests and broadcasts have finished.
 */
package com.norrolor.sub_activity.f1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelor.hf.smartlink.LinkedModules;
import com.google.gson.JsonObject;
import com.norrolor.HostTest;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.sub_activity.AddDeviceActivity;
import com.norrolor.sub_activity.t1.NewTimingActivity;
import com.norrolor.sub_activity.t1.T1InfoActivity;
import com.norrolor.widget.MySampleDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class F1Test extends HostTest {

    /** The F1's tile in the device grid opens its panel, once its state and history are loaded. */
    static F1Activity openF1(HnActivity main) {
        // The panel is built from the intent the tile tap queued, so the tap must come first;
        // setup() takes the activity through create, start and resume.
        openTile(main, 2, 0);
        F1Activity f1 = Robolectric.buildActivity(F1Activity.class, nextStarted(main, F1Activity.class)).setup().get();
        // Neither mode button has a background until the device state arrives, so a background on
        // either one marks the panel as loaded.
        waitFor(() -> f1.findViewById(R.id.f1_mode_arm).getBackground() != null || f1.findViewById(R.id.f1_mode_disalarm).getBackground() != null);
        return f1;
    }

    static F1SetActivity openSettings(F1Activity f1) {
        f1.findViewById(R.id.f1_set).performClick();
        return Robolectric.buildActivity(F1SetActivity.class, nextStarted(f1, F1SetActivity.class)).setup().get();
    }

    /**
     * Counts rows through the list's adapter rather than its laid-out children, so rows off screen
     * are included.
     */
    static int eventsShown(F1Activity f1) {
        return ((ListView) f1.findViewById(R.id.f1_event_list)).getAdapter().getCount();
    }

    /** The words of a low-battery warning as the panel shows them ("" while it is hidden). */
    static String warningShown(F1Activity f1, int warning) {
        // Joins the text of each TextView found under the warning view, so a message split over
        // several labels is compared as one string.
        StringBuilder words = new StringBuilder();
        for (TextView t : collect(f1.findViewById(warning), TextView.class))
            words.append(t.getText());
        return words.toString();
    }

    /** The server reports the host under a new name with its batteries (1 normal, 0 low); the panel, told to refresh, shows the name. */
    private static void reports(F1Activity f1, int id, String name, int receptorState, int projectorState) {
        // These fields are written straight into the server's stored device, and the panel only
        // sees them after the refresh broadcast below makes it reload.
        server.device(id).addProperty("name", name);
        server.device(id).addProperty("receptorState", receptorState);
        server.device(id).addProperty("projectorState", projectorState);
        f1.sendBroadcast(new Intent(F1Activity.RefreshBroadcastReceiver.REFRESH_F1_PAGE).putExtra("deviceId", id));
        // Waiting for the new title makes sure the reload has finished before the caller checks
        // the warnings, so each call needs a name that differs from the current title.
        waitFor(() -> ((TextView) f1.findViewById(R.id.title_string)).getText().toString().equals(name));
    }

    @Test
    public void panelShowsHistoryAndUpdateBadgeArmsAndFollowsRefreshAndClose() throws Exception {
        HnActivity main = loggedIn();
        // The characters at indexes 3 to 6 of the code ("0312" with this prefix) key the firmware
        // entry, so setFirmware below targets this host's product.
        String code = "LH10312" + newId();
        int id = newHost(main, 3, code);
        // An installed V1_1 against a published V1_2 is what makes the panel show its update
        // badge.
        server.device(id).addProperty("productVersion", "V1_1");
        server.setFirmware(code.substring(3, 7), "V1_2", "fixes");
        // One history event about a minute old, so the list starts with a single row.
        server.addEvent(id, 0, 43003, 0, 4, System.currentTimeMillis() / 1000 - 60, null, null);
        F1Activity f1 = openF1(main);
        waitFor(() -> eventsShown(f1) == 1 && f1.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        // Arming writes defendState 1 to the server and adds a second history row; the next lines
        // check both, in that order.
        f1.findViewById(R.id.f1_mode_arm).performClick();
        waitFor(() -> f1.getString(R.string.f1_set_alarm).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.device(id).get("defendState").getAsInt());
        waitFor(() -> eventsShown(f1) == 2);
        // Receiver state 0 with emitter state 1 shows only the receiver warning, and the next
        // report swaps the two values to show that each warning follows its own field.
        reports(f1, id, "Hall", 0, 1);
        assertEquals("Receiver battery low", warningShown(f1, R.id.low_power_receiver));
        assertEquals("", warningShown(f1, R.id.low_power_projector));
        reports(f1, id, "Porch", 1, 0);
        assertEquals("", warningShown(f1, R.id.low_power_receiver));
        assertEquals("Emitter battery low", warningShown(f1, R.id.low_power_projector));
        // A CLOSE naming another device id is ignored; idling the main looper delivers the
        // broadcast before isFinishing is read.
        f1.sendBroadcast(new Intent(F1Activity.RefreshBroadcastReceiver.CLOSE).putExtra("deviceId", id + 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!f1.isFinishing());
        // The CLOSE for the panel's own device finishes it.
        f1.sendBroadcast(new Intent(F1Activity.RefreshBroadcastReceiver.CLOSE).putExtra("deviceId", id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(f1.isFinishing());
    }

    @Test
    public void panelOpenedWithoutADeviceCloses() throws Exception {
        loggedIn();
        // Built from a bare intent with no deviceId, the panel finishes during create, so only
        // create() is run before destroy() releases it.
        ActivityController<F1Activity> panel = Robolectric.buildActivity(F1Activity.class).create();
        assertTrue(panel.get().isFinishing());
        panel.destroy();
    }

    @Test
    public void aSharedF1IsArmedOnlyWithTheRightInsideItsWindowAndOnline() throws Exception {
        HnActivity main = loggedIn();
        int id = newHost(main, 3, "LH10312" + newId());
        // shared is the server's stored record, so each edit made through it is seen at the
        // panel's next reload.
        JsonObject shared = server.device(id);
        // A shared (virtual) device without the arming right; 127 sets all seven low bits of
        // shareStartRepeat.
        shared.addProperty("isVirtual", true);
        shared.addProperty("authDefendControl", false);
        shared.addProperty("shareStartRepeat", 127);
        shared.addProperty("shareEnd", 86400);
        F1Activity f1 = openF1(main);
        // A shared device gets no settings button.
        assertEquals(View.GONE, f1.findViewById(R.id.f1_set).getVisibility());
        f1.findViewById(R.id.f1_mode_arm).performClick();
        waitFor(() -> f1.getString(R.string.t1_fail_competence).equals(lastMessage()));
        // With the right granted but shareStartRepeat cleared to 0, arming is still refused with
        // the same message, and defendState stays 3 rather than the armed 1; the new name shows
        // when the reload is done.
        shared.addProperty("authDefendControl", true);
        shared.addProperty("shareStartRepeat", 0);
        shared.addProperty("name", "Not today");
        // Clears Robolectric's record of shown dialogs, so the message checked below comes from
        // the second refusal and not the first.
        ShadowDialog.reset();
        f1.sendBroadcast(new Intent(F1Activity.RefreshBroadcastReceiver.REFRESH_F1_PAGE).putExtra("deviceId", id));
        waitFor(() -> ((TextView) f1.findViewById(R.id.title_string)).getText().toString().equals("Not today"));
        f1.findViewById(R.id.f1_mode_arm).performClick();
        waitFor(() -> f1.getString(R.string.t1_fail_competence).equals(lastMessage()));
        assertEquals(3, server.device(id).get("defendState").getAsInt());
        shared.addProperty("shareStartRepeat", 127);
        // Going offline shows the status bar and an offline dialog; after that dialog is dismissed
        // with its negative button, arming fails at once with a toast, checked without waiting.
        shared.addProperty("isOnline", false);
        f1.sendBroadcast(new Intent(F1Activity.RefreshBroadcastReceiver.REFRESH_F1_PAGE).putExtra("deviceId", id));
        waitFor(() -> f1.findViewById(R.id.f1_status).getVisibility() == View.VISIBLE);
        waitFor(() -> f1.getString(R.string.device_offline).equals(lastMessage()) && lastAlert().isShowing());
        lastAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        f1.findViewById(R.id.f1_mode_arm).performClick();
        assertEquals(f1.getString(R.string.t1_operation_failed_offline), ShadowToast.getTextOfLatestToast());
        // Back online with the window restored, the status bar hides and arming reaches the server
        // as defendState 1.
        shared.addProperty("isOnline", true);
        f1.sendBroadcast(new Intent(F1Activity.RefreshBroadcastReceiver.REFRESH_F1_PAGE).putExtra("deviceId", id));
        waitFor(() -> f1.findViewById(R.id.f1_status).getVisibility() == View.GONE);
        f1.findViewById(R.id.f1_mode_arm).performClick();
        waitFor(() -> server.device(id).get("defendState").getAsInt() == 1);
        // Lets outstanding requests end before the test finishes.
        waitFor(HostTest::settled);
    }

    @Test
    public void settingsRenameSetSirenAndSensitivityShowInfoTimersStartUpAndDelete() throws Exception {
        HnActivity main = loggedIn();
        String code = "LH10312" + newId();
        int id = newHost(main, 3, code);
        JsonObject stored = server.device(id);
        F1Activity panel = openF1(main);
        F1SetActivity set = openSettings(panel);
        // The rename dialog's second button saves, and the new name appears both on screen and in
        // the stored record.
        set.onclick_change_name(null);
        ((EditText) set.findViewById(R.id.name_edit)).setText("Porch");
        set.findViewById(R.id.btn_page_2).performClick();
        waitFor(() -> ((TextView) set.findViewById(R.id.t1_name)).getText().toString().equals("Porch"));
        assertEquals("Porch", stored.get("name").getAsString());
        set.onclick_change_volume_time(null);
        // Choosing position 9 in the duration picker stores and shows 10, one more than the
        // position.
        pick(9);
        waitFor(() -> ((TextView) set.findViewById(R.id.t1_alarm_time_show)).getText().toString().equals("10"));
        assertEquals(10, stored.get("sirenDuration").getAsInt());
        // Waits until no request is in flight, so the volume change starts on its own.
        waitFor(HostTest::settled);
        set.onclick_go_set_volume(null);
        // One tap of increase takes sirenVolume to 3.
        set.findViewById(R.id.increase).performClick();
        waitFor(() -> stored.get("sirenVolume").getAsInt() == 3);
        waitFor(HostTest::settled);
        set.onclick_go_set_sensitivity(null);
        // Position 0 in the sensitivity picker saves sensibility 3.
        pick(0);
        waitFor(() -> stored.get("sensibility").getAsInt() == 3);
        set.onclick_check_device_info(null);
        // The info page shows the full device code.
        T1InfoActivity info = Robolectric.buildActivity(T1InfoActivity.class, nextStarted(set, T1InfoActivity.class)).setup().get();
        assertEquals(code, ((TextView) info.findViewById(R.id.device_id)).getText().toString());
        set.onclick_go_set_timing(null);
        // The timing screen gets this device's id and type 3, the same type the host was created
        // with.
        Intent timing = nextStarted(set, NewTimingActivity.class);
        assertEquals(id, timing.getIntExtra("deviceId", 0));
        assertEquals(3, timing.getIntExtra("type", 0));
        // Making this the index device stores its id as a string under index_device in the "set"
        // preferences; deleting the device later empties it.
        set.findViewById(R.id.t1_set_index).performClick();
        assertEquals(String.valueOf(id), MySampleDate.getI(set, "set").getStringValue("index_device"));
        // The intent the panel used to start settings for a result, kept so the deletion result
        // can be handed back to the panel.
        Intent opened = shadowOf(panel).getNextStartedActivityForResult().intent;
        // Deleting after the reminder is confirmed finishes settings, drops the device from the
        // server and clears the stored index.
        set.onclick_deletc_device(null);
        confirm(set.getString(R.string.t1_delete_remind));
        waitFor(set::isFinishing);
        assertNull(server.device(code));
        assertEquals("", MySampleDate.getI(set, "set").getStringValue("index_device"));
        // Handing the settings result back to the panel makes the panel finish too, since its
        // device is gone.
        returnTo(panel, opened, set);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void renamingAnOfflineF1LeavesItsWarningOpenAndTheScreenFree() throws Exception {
        HnActivity main = loggedIn();
        int id = newHost(main, 3, "LH10312" + newId());
        F1SetActivity set = openSettings(openF1(main));
        // The device goes offline after settings open, so the rename request itself fails.
        server.device(id).addProperty("isOnline", false);
        set.onclick_change_name(null);
        ((EditText) set.findViewById(R.id.name_edit)).setText("Porch");
        set.findViewById(R.id.btn_page_2).performClick();
        waitFor(() -> set.getString(R.string.f1_operation_failed_offline).equals(lastMessage()));
        // After the main looper idles the offline warning is still showing, and once it is
        // confirmed nothing may be left pending.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(lastAlert().isShowing());
        confirm(set.getString(R.string.f1_operation_failed_offline));
        assertTrue(settled());
    }

    @Test
    public void resetsTheF1WifiWithItsStoredKeyWithoutRegisteringAgain() throws Exception {
        HnActivity main = loggedIn();
        String code = "LH10312" + newId();
        int id = newHost(main, 3, code);
        F1SetActivity set = openSettings(openF1(main));
        // The reset runs through the add-device flow for the F1 after its guide; waitAdvancing
        // lets time move until the success text appears.
        set.onclick_reset_wifi(null);
        confirm(set.getString(R.string.f1_set_wifi_reset_remind));
        Intent reset = nextStarted(set, AddDeviceActivity.class);
        AddDeviceActivity add = pastGuide(Robolectric.buildActivity(AddDeviceActivity.class, reset).setup().get(), "F1");
        add.findViewById(R.id.add_button2).performClick();
        waitAdvancing(() -> ((TextView) add.findViewById(R.id.add_device_name)).getText().toString()
                .equals(add.getString(R.string.t1_set_wifi_reset_success)));
        // The HORNKEY setting stored under the part of the code after its seven-character prefix
        // must equal the server's encryptKey, so the stored key was reused.
        assertEquals(server.device(id).get("encryptKey").getAsString(), LinkedModules.setting(code.substring(7), "HORNKEY"));
        // The code still maps to the same deviceId, so no new registration took place.
        assertEquals(id, server.device(code).get("deviceId").getAsInt());
    }

    @Test
    public void settingsShowTheNewFirmwareAndUpgradeTheF1ToIt() throws Exception {
        HnActivity main = loggedIn();
        String code = "LH10312" + newId();
        int id = newHost(main, 3, code);
        server.device(id).addProperty("productVersion", "V1_1");
        server.setFirmware(code.substring(3, 7), "V1_2", "quieter siren");
        F1SetActivity set = openSettings(openF1(main));
        // The new-version icon appears once settings compare the installed V1_1 with the server's
        // V1_2.
        waitFor(() -> set.findViewById(R.id.new_version_ico).getVisibility() == View.VISIBLE);
        set.onclick_view_device_version(null);
        // The version page shows the firmware's release notes.
        assertEquals("quieter siren", ((TextView) set.findViewById(R.id.update_content)).getText().toString());
        set.onclick_update(null);
        confirm(set.getString(R.string.update_remind));
        // The upgrade is given a longer limit of 40 to show its success message; the server then
        // records V1_2 and the icon hides.
        waitUpTo(40, () -> set.getString(R.string.update_success).equals(lastMessage()));
        assertEquals("V1_2", server.device(id).get("productVersion").getAsString());
        assertEquals(View.GONE, set.findViewById(R.id.new_version_ico).getVisibility());
    }
}
