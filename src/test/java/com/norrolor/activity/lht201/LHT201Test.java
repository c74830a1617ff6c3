/*
 * Exercises the LHT201 host panel and its live video, playback, settings and fitting screens in
 * Robolectric, steered through the HostTest server, whose stored device JSON the tests change to
 * set what the app sees. Screens built through show are recorded in the shared SCREENS list. After
 * each test, every recorded screen not yet destroyed is paused, the list is emptied, and the
 * camera session is logged out, so no screen stays on the event bus into the next test. The
 * helpers chain together: openLHT201 opens the panel from the grid, openLive and openSettings go
 * on from the panel, and scanFitting walks the add-fitting flow back into the panel.
 */
package com.norrolor.activity.lht201;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtebex.ipc.ipcam.DeviceLogin;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.norrolor.HnActivity;
import com.norrolor.HostTest;
import com.norrolor.R;
import com.norrolor.activity.FittingSetActivity;
import com.norrolor.control.LHT201Manage;
import com.ralsanix.ComBase;
import com.ralsanix.LHT201;
import com.norrolor.sub_activity.AddDeviceActivity;
import com.norrolor.sub_activity.AddDeviceCommonActivity;
import com.norrolor.sub_activity.DiagnosisActivity;
import com.norrolor.sub_activity.t1.NewTimingActivity;
import com.norrolor.sub_activity.t1.T1InfoActivity;
import com.norrolor.widget.MySampleDate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LHT201Test extends HostTest {

    /**
     * Static, so it is shared by every test, and it is cleared after each one.
     */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    /** Builds a screen the way the app shows it, kept to be left again after the test. */
    static <T extends Activity> ActivityController<T> show(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume, as a screen the app opens would
        // go.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        SCREENS.add(controller);
        return controller;
    }

    /** The screens left (they listen to the app-wide event bus while shown) and the camera session ended, as a new start finds them. */
    @After
    public void leaveTheScreens() {
        // Screens a test has already destroyed, as the live-video test does with its own
        // controller, are left alone.
        for (ActivityController<?> screen : SCREENS)
            if (!screen.get().isDestroyed())
                screen.pause();
        SCREENS.clear();
        DeviceLogin.getInstance().Logout();
    }

    /** The LHT201's tile in the device grid opens its panel, once the host and its fittings are loaded. */
    static LHT201Activity openLHT201(HnActivity main) {
        openTile(main, 2, 0);
        LHT201Activity panel = show(LHT201Activity.class, nextStarted(main, LHT201Activity.class)).get();
        // Any one of the three mode buttons gaining a background is the sign that the host's state
        // has loaded into the panel.
        waitFor(() -> panel.findViewById(R.id.t1_mode_away).getBackground() != null || panel.findViewById(R.id.t1_mode_stay).getBackground() != null
                || panel.findViewById(R.id.t1_mode_disalarm).getBackground() != null);
        return panel;
    }

    /** "+" (it takes one tap a second) → kind of fitting (button of the kinds list) → the scanned code handed back to the panel. */
    static void scanFitting(LHT201Activity panel, int kindButton, String code) throws InterruptedException {
        // 1001 ms is just over the one-second gap, so this tap is not dropped after a tap made
        // shortly before.
        Thread.sleep(1001);
        panel.findViewById(R.id.t1_add_device).performClick();
        Intent kinds = nextStarted(panel, AddDeviceCommonActivity.class);
        AddDeviceCommonActivity kind = Robolectric.buildActivity(AddDeviceCommonActivity.class, kinds).setup().get();
        kind.findViewById(kindButton).performClick();
        // The kinds screen's result goes back to the panel before the panel starts the scanner.
        returnTo(panel, kinds, kind);
        Intent scan = nextStarted(panel, CaptureActivity.class);
        // The scanner is never run; its result is delivered straight to the panel, with the code
        // under "result" and "input" set to true.
        shadowOf(panel).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code).putExtra("input", true));
    }

    static int fittingsShown(LHT201Activity panel) {
        // The fittings shown are counted as the rows of the list's adapter.
        return ((ListView) panel.findViewById(R.id.t1_device_list)).getAdapter().getCount();
    }

    @Test
    public void panelArmsAddsAndDeletesFittingsShowsTheUpdateBadgeAndOpensLiveVideo() throws Exception {
        HnActivity main = loggedIn();
        // newId makes the code unique, so each test gets a host of its own on the server.
        String code = "LH10412" + newId();
        int id = newHost(main, 4, code);
        // The host reports "A1_B1_C1" while the server offers "A2_B1_C1" for characters 3 to 6 of
        // the code ("0412" here), so there is a newer version, which the wait on the update badge
        // expects.
        server.device(id).addProperty("mainVersion", "A1_B1_C1");
        server.setFirmware(code.substring(3, 7), "A2_B1_C1", "camera fixes");
        server.addPart(id, "LH02101" + newId());
        LHT201Activity panel = openLHT201(main);
        waitFor(() -> fittingsShown(panel) == 1 && panel.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        panel.findViewById(R.id.t1_mode_away).performClick();
        waitFor(() -> panel.getString(R.string.t1_away_alarm_success).equals(ShadowToast.getTextOfLatestToast()));
        // After the away tap, the server's stored defendState must be 1.
        assertEquals(1, server.device(id).get("defendState").getAsInt());

        scanFitting(panel, R.id.button1, "LH02101" + newId());
        waitFor(() -> fittingsShown(panel) == 2);

        ListView fittings = panel.findViewById(R.id.t1_device_list);
        // Tapping the first row opens FittingSetActivity with the action "lht201", and that screen
        // must stay open.
        fittings.performItemClick(null, 0, 0);
        Intent fittingSet = nextStarted(panel, FittingSetActivity.class);
        assertEquals("lht201", fittingSet.getAction());
        assertTrue(!Robolectric.buildActivity(FittingSetActivity.class, fittingSet).setup().get().isFinishing());
        // A long press on the first row, then a confirmation of the delete prompt, takes the list
        // back to one fitting.
        fittings.getOnItemLongClickListener().onItemLongClick(fittings, null, 0, 0);
        confirm(panel.getString(R.string.t1_fitting_delete_remind));
        waitFor(() -> fittingsShown(panel) == 1);

        panel.onclick_play(null);
        nextStarted(panel, LHT201VideoActivity.class);
    }

    /** An arm command the host never carries out ends in a network-failure notice; later replies and refreshes show the host again. */
    @Test
    public void afterAnArmCommandTimesOutTheModeAndRefreshesFollowTheHostAgain() throws Exception {
        HnActivity main = loggedIn();
        int id = newHost(main, 4, "LH10412" + newId());
        JsonObject stored = server.device(id);
        LHT201Activity panel = openLHT201(main);
        // The newest entry in SCREENS is the panel's controller, which openLHT201 has just added.
        ActivityController<?> screen = SCREENS.get(SCREENS.size() - 1);
        // With the host stored as offline, the away command gets no answer and ends in the
        // network-failure toast.
        stored.addProperty("isOnline", false);
        panel.findViewById(R.id.t1_mode_away).performClick();
        waitFor(() -> panel.getString(ComBase.NET_FAIL_REMIND_RES).equals(ShadowToast.getTextOfLatestToast()));
        stored.addProperty("isOnline", true);
        // The host is set back online with defendState 2, and after the loop the stay button is
        // expected to have a background.
        stored.addProperty("defendState", 2);
        TextView title = panel.findViewById(R.id.title_string);
        for (String name : new String[]{"Hall", "Porch"}) {
            stored.addProperty("name", name);
            // Pausing and resuming the panel makes it reload; a different name on each pass shows
            // that every load is a fresh one.
            screen.pause().resume();
            waitFor(() -> title.getText().toString().equals(name));
        }
        assertNotNull(panel.findViewById(R.id.t1_mode_stay).getBackground());
        stored.addProperty("name", "Shop");
        // A "refresh" event on the app-wide bus reloads the panel too, with no lifecycle change.
        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
        waitFor(() -> title.getText().toString().equals("Shop"));
    }

    /** A temperature fitting's readings stay shown when the panel loads its fittings again. */
    @Test
    public void theReadingsStayShownWhenTheFittingsReload() throws Exception {
        HnActivity main = loggedIn();
        int id = newHost(main, 4, "LH10412" + newId());
        server.addPart(id, "LH0A301" + newId());
        LHT201Activity panel = openLHT201(main);
        View readings = panel.findViewById(R.id.indicators_layout);
        // The readings layout must be visible before the reload, so the assertion after the reload
        // compares like with like.
        waitFor(() -> readings.getVisibility() == View.VISIBLE);
        server.device(id).addProperty("name", "Hall");
        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
        waitFor(() -> ((TextView) panel.findViewById(R.id.title_string)).getText().toString().equals("Hall"));
        assertEquals(View.VISIBLE, readings.getVisibility());
    }

    /** The panel's "live video" opens the camera, which logs in with its TUTK id and starts the stream. */
    static ActivityController<LHT201VideoActivity> openLive(LHT201Activity panel) {
        panel.onclick_play(null);
        ActivityController<LHT201VideoActivity> live = show(LHT201VideoActivity.class, nextStarted(panel, LHT201VideoActivity.class));
        // A play state of 1 is taken as the stream running.
        waitFor(() -> LHT201Manage.lht201.getPlayState() == 1);
        return live;
    }

    static File[] saved(Activity screen, String ending) {
        // Lists the files in the app's file path whose names end with the given ending, for
        // example ".jpg" for snapshots.
        return new File(ComBase.getFilePath(screen)).listFiles((dir, name) -> name.endsWith(ending));
    }

    @Test
    public void liveVideoShowsItsRateMutesTalksSnapsRecordsChangesQualityGoesFullScreenAndPauses() throws Exception {
        HnActivity main = loggedIn();
        newHost(main, 4, "LH10412" + newId());
        ActivityController<LHT201VideoActivity> controller = openLive(openLHT201(main));
        LHT201VideoActivity live = controller.get();
        LHT201 camera = LHT201Manage.lht201;
        assertEquals(View.VISIBLE, live.findViewById(R.id.ezVideo_SurfaceView).getVisibility());
        // The rate must be a positive whole number without a leading zero, followed by "kB/s":
        // "128kB/s" matches, but "0kB/s" does not.
        waitFor(() -> ((TextView) live.findViewById(R.id.video_speed)).getText().toString().matches("[1-9][0-9]*kB/s"));
        live.findViewById(R.id.ezVideo_SoundBt).performClick();
        // The sound button turns the camera's voice off.
        waitFor(() -> !camera.isVoice());
        live.findViewById(R.id.speak).performClick();
        waitFor(() -> live.findViewById(R.id.previewTalk_Layout).getVisibility() == View.VISIBLE);
        live.findViewById(R.id.foscam_realPlay_snapShot).performClick();
        waitFor(() -> live.getString(R.string.Foscam_Savedmyphotoalbum).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one snapshot file must be saved.
        assertEquals(1, saved(live, ".jpg").length);
        live.findViewById(R.id.foscam_realPlay_recording).performClick();
        waitFor(() -> live.findViewById(R.id.recordStateLayout).getVisibility() == View.VISIBLE);
        // A second tap stops the recording; getVideo returning 0 marks the stop, after which
        // exactly one non-empty .mp4 must exist.
        live.findViewById(R.id.foscam_realPlay_recording).performClick();
        waitFor(() -> camera.getVideo() == 0);
        File[] videos = saved(live, ".mp4");
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);

        live.findViewById(R.id.ezVideoLevel_tvBt).performClick();
        // The quality choices open as the app's latest popup window.
        PopupWindow levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        levels.getContentView().findViewById(R.id.ezVideo_tvHDTVBt).performClick();
        waitFor(() -> camera.getPlayState() == 1 && ((TextView) live.findViewById(R.id.ezVideoLevel_tvBt)).getText().toString()
                .equals(live.getString(R.string.HDTV)));

        live.findViewById(R.id.ezVideo_FullBt).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.getRequestedOrientation());
        // Switching the qualifiers to landscape and applying the configuration change lets the
        // screen see the orientation it asked for, and it then shows the full-screen controls.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.VISIBLE, live.findViewById(R.id.video_fullControlLayout).getVisibility());
        // In full screen, back returns the screen to portrait instead of leaving it.
        live.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, live.getRequestedOrientation());

        live.findViewById(R.id.ezVideo_PlayBt).performClick();
        waitFor(() -> camera.getPlayState() == 0);
        assertEquals(View.INVISIBLE, live.findViewById(R.id.ezVideo_SurfaceView).getVisibility());
        // Idling the main looper delivers the "living.close" broadcast before the screen is taken
        // down.
        live.sendBroadcast(new Intent("living.close"));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is destroyed here, so the cleanup after the test skips it; the play state
        // must still be 0.
        controller.pause().stop().destroy();
        assertEquals(0, camera.getPlayState());
    }

    @Test
    public void playbackListsTheChosenDaysClipsAndPlaysOne() throws Exception {
        HnActivity main = loggedIn();
        newHost(main, 4, "LH10412" + newId());
        ActivityController<LHT201VideoActivity> live = openLive(openLHT201(main));
        Thread.sleep(3000);
        live.get().findViewById(R.id.foscam_realPlay_visitPlayBackList).performClick();
        Intent opened = nextStarted(live.get(), LHT201HistoryActivity.class);
        // The live screen is paused before the history screen is shown, as it would be when
        // another screen comes over it.
        live.pause();
        LHT201HistoryActivity history = show(LHT201HistoryActivity.class, opened).get();
        ListView clips = history.findViewById(R.id.foscamAlarmRecordPlayBack_lv);
        waitFor(() -> clips.getAdapter().getCount() == 1);
        history.findViewById(R.id.fsocamAlarmRecordPlayback_Titlebar_filter).performClick();
        pick();
        // After the day filter is used, the list must again hold one clip and be visible, and
        // tapping that clip shows the video view.
        waitFor(() -> clips.getAdapter().getCount() == 1 && clips.getVisibility() == View.VISIBLE);
        clips.performItemClick(null, 0, 0);
        waitFor(() -> history.findViewById(R.id.video).getVisibility() == View.VISIBLE);
    }

    /** Opened without a device id, the panel closes at once and is left cleanly. */
    @Test
    public void withoutAnIdThePanelClosesAtOnce() {
        // Only create is run, since the screen is expected to finish during create.
        ActivityController<LHT201Activity> panel = Robolectric.buildActivity(LHT201Activity.class, new Intent(RuntimeEnvironment.getApplication(), LHT201Activity.class)).create();
        assertTrue(panel.get().isFinishing());
        panel.destroy();
    }

    /** Opened with no camera chosen (as after a restart of the app), the live screen stays up past its delayed play. */
    @Test
    public void liveVideoWithoutACameraStaysUp() throws Exception {
        // Clearing the shared camera copies a fresh app start, where no camera is chosen.
        LHT201Manage.lht201 = null;
        LHT201VideoActivity live = show(LHT201VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), LHT201VideoActivity.class)).get();
        // The sleep and the looper idle give the delayed play its chance to run before the check.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!live.isFinishing());
    }

    static LHT201SetActivity openSettings(LHT201Activity panel) {
        panel.findViewById(R.id.t1_set).performClick();
        return Robolectric.buildActivity(LHT201SetActivity.class, nextStarted(panel, LHT201SetActivity.class)).setup().get();
    }

    /** Renaming a camera that is offline is refused, and the settings keep showing its stored name. */
    @Test
    public void anOfflineCamerasNewNameIsRefusedAndTheStoredOneKept() throws Exception {
        HnActivity main = loggedIn();
        int id = newHost(main, 4, "LH10412" + newId());
        LHT201SetActivity set = openSettings(openLHT201(main));
        // The shown name is read before the host goes offline, so that the refused rename can be
        // compared with it.
        String name = ((TextView) set.findViewById(R.id.t1_name)).getText().toString();
        server.device(id).addProperty("isOnline", false);
        set.onclick_change_name(null);
        ((EditText) set.findViewById(R.id.t1_name_edit)).setText("Garage");
        set.findViewById(R.id.btn_page_2).performClick();
        waitFor(() -> set.getString(R.string.t1_operation_failed_offline).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(name, ((TextView) set.findViewById(R.id.t1_name)).getText().toString());
        // The shared camera object must also keep the old name.
        assertEquals(name, LHT201Manage.lht201.getName());
    }

    /** Turning on timed arming of a camera that is offline is refused, and the switch shows it off again. */
    @Test
    public void anOfflineCamerasTimedArmingIsRefusedAndShownOff() throws Exception {
        HnActivity main = loggedIn();
        int id = newHost(main, 4, "LH10412" + newId());
        LHT201SetActivity set = openSettings(openLHT201(main));
        server.device(id).addProperty("isOnline", false);
        set.findViewById(R.id.t1_set_timing).performClick();
        waitFor(() -> set.getString(R.string.t1_operation_failed_offline).equals(ShadowToast.getTextOfLatestToast()));
        // The timing layout stays hidden after the refusal.
        assertEquals(View.GONE, set.findViewById(R.id.t1_set_timing_layout).getVisibility());
    }

    @Test
    public void settingsRenameSetSirenDelayAndArmingWindowShowInfoTimersStartUpAndDelete() throws Exception {
        HnActivity main = loggedIn();
        String code = "LH10412" + newId();
        int id = newHost(main, 4, code);
        JsonObject stored = server.device(id);
        LHT201Activity panel = openLHT201(main);
        LHT201SetActivity set = openSettings(panel);
        set.onclick_change_name(null);
        ((EditText) set.findViewById(R.id.t1_name_edit)).setText("Garage");
        set.findViewById(R.id.btn_page_2).performClick();
        waitFor(() -> ((TextView) set.findViewById(R.id.t1_name)).getText().toString().equals("Garage"));
        assertEquals("Garage", stored.get("name").getAsString());
        set.onclick_change_siren_time(null);
        // Picker position 4 must show as "5", and later position 5 must show as "30".
        pick(4);
        waitFor(() -> ((TextView) set.findViewById(R.id.t1_siren_time_show)).getText().toString().equals("5"));
        waitFor(HostTest::settled);
        set.findViewById(R.id.t1_set_delay).performClick();
        waitFor(() -> set.findViewById(R.id.t1_away_time_layout).getVisibility() == View.VISIBLE);
        // Turning on the delay shows the away-time row and sets delayEnable on the server.
        assertTrue(stored.get("delayEnable").getAsBoolean());
        waitFor(HostTest::settled);
        set.onclick_change_away_time(null);
        pick(5);
        waitFor(() -> ((TextView) set.findViewById(R.id.t1_away_time_show)).getText().toString().equals("30"));
        waitFor(HostTest::settled);
        set.findViewById(R.id.t1_set_timing).performClick();
        waitFor(() -> set.findViewById(R.id.t1_set_timing_layout).getVisibility() == View.VISIBLE);
        assertTrue(stored.get("regularDefendEnable").getAsBoolean());
        set.onclick_view_timing(null);
        nextStarted(set, com.norrolor.sub_activity.t1.TimingActivity.class);
        set.onclick_go_set_timing(null);
        // The "type" extra handed to the new-timing screen must be 4.
        assertEquals(4, nextStarted(set, NewTimingActivity.class).getIntExtra("type", 0));
        set.onclick_check_device_info(null);
        T1InfoActivity info = Robolectric.buildActivity(T1InfoActivity.class, nextStarted(set, T1InfoActivity.class)).setup().get();
        assertEquals(code, ((TextView) info.findViewById(R.id.device_id)).getText().toString());
        set.findViewById(R.id.t1_set_index).performClick();
        // Setting this host as the index stores its id, as a string, under "index_device";
        // deleting the host later empties that value to "".
        assertEquals(String.valueOf(id), MySampleDate.getI(set, "set").getStringValue("index_device"));
        // The settings intent the panel started for a result is taken here, so that the settings'
        // result can be handed back after the delete, which makes the panel finish too.
        Intent opened = shadowOf(panel).getNextStartedActivityForResult().intent;
        set.onclick_deletc_device(null);
        confirm(set.getString(R.string.t1_delete_remind));
        waitFor(set::isFinishing);
        assertNull(server.device(code));
        assertEquals("", MySampleDate.getI(set, "set").getStringValue("index_device"));
        returnTo(panel, opened, set);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void resetsTheWifiWithTheStoredKeyAndTutkIdWithoutBookingOrRegistering() throws Exception {
        HnActivity main = loggedIn();
        String code = "LH10412" + newId();
        int id = newHost(main, 4, code);
        LHT201SetActivity set = openSettings(openLHT201(main));
        set.onclick_reset_wifi(null);
        confirm(set.getString(R.string.t1_set_wifi_reset_remind));
        AddDeviceActivity add = pastGuide(Robolectric.buildActivity(AddDeviceActivity.class, nextStarted(set, AddDeviceActivity.class)).setup().get(), "LHT201");
        add.findViewById(R.id.add_button2).performClick();
        TextView result = add.findViewById(R.id.add_device_name);
        // The set-key message may show before the success message, so the first wait accepts
        // either one and the second waits for success.
        waitFor(() -> result.getText().toString().equals(add.getString(R.string.add_remind_set_key))
                || result.getText().toString().equals(add.getString(R.string.t1_set_wifi_reset_success)));
        waitFor(() -> result.getText().toString().equals(add.getString(R.string.t1_set_wifi_reset_success)));
        // The server's deviceId is unchanged, so the reset did not register the host again.
        assertEquals(id, server.device(code).get("deviceId").getAsInt());
    }

    @Test
    public void fittingCodesOfAnotherKindChannelOrFormAreRefused() throws Exception {
        HnActivity main = loggedIn();
        int id = newHost(main, 4, "LH10412" + newId());
        LHT201Activity panel = openLHT201(main);
        String taken = "LH02101" + newId();
        server.addPart(id, taken);
        // Each scan below must be refused: the first with the unknown message, the next two with
        // the unmatch message (the second of these also after more than two dialogs have been
        // shown), then a "jugg_device" toast that is already shown when scanFitting returns, and
        // finally the repeat message for the code already stored.
        scanFitting(panel, R.id.button1, "LH12101" + newId());
        waitFor(() -> panel.getString(R.string.t1_add_fitting_unknown).equals(lastMessage()));
        scanFitting(panel, R.id.button1, "LH02102" + newId());
        waitFor(() -> panel.getString(R.string.t1_add_fitting_unmatch).equals(lastMessage()));
        scanFitting(panel, R.id.button1, "0000" + newId());
        waitFor(() -> panel.getString(R.string.t1_add_fitting_unmatch).equals(lastMessage()) && ShadowDialog.getShownDialogs().size() > 2);
        scanFitting(panel, R.id.button1, "LH05101" + newId());
        assertEquals(panel.getString(R.string.jugg_device), ShadowToast.getTextOfLatestToast());
        scanFitting(panel, R.id.button1, taken);
        waitFor(() -> panel.getString(R.string.t1_add_fitting_repeat).equals(lastMessage()));
        // None of the refused codes may be added, so only the stored fitting is still listed.
        waitFor(() -> fittingsShown(panel) == 1);
    }

    @Test
    public void aSharedLHT201IsArmedAndWatchedOnlyWithItsRightsAndOfflineLeadsToDiagnosis() throws Exception {
        HnActivity main = loggedIn();
        int id = newHost(main, 4, "LH10412" + newId());
        JsonObject shared = server.device(id);
        // The host is marked as shared with every share right turned off.
        shared.addProperty("isVirtual", true);
        shared.addProperty("shareStartRepeat", 127);
        shared.addProperty("shareEnd", 86400);
        for (String right : new String[]{"authDefendControl", "authIpcPreview", "authIpcPlayback", "authIpcTalk"})
            shared.addProperty(right, false);
        LHT201Activity panel = openLHT201(main);
        // A shared host hides the settings button.
        assertEquals(View.GONE, panel.findViewById(R.id.t1_set).getVisibility());
        panel.findViewById(R.id.t1_mode_away).performClick();
        waitFor(() -> panel.getString(R.string.t1_fail_competence).equals(lastMessage()));
        // Clearing the shown dialogs lets the check that follows see the refusal caused by the
        // play tap.
        ShadowDialog.reset();
        panel.onclick_play(null);
        waitFor(() -> panel.getString(R.string.t1_fail_competence).equals(lastMessage()));
        // The refused away tap leaves the stored defendState at 3.
        assertEquals(3, shared.get("defendState").getAsInt());

        // Only the preview right is turned on, so live video opens but its playback layout stays
        // hidden and talking is refused.
        shared.addProperty("authIpcPreview", true);
        shared.addProperty("name", "Shop");
        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
        waitFor(() -> ((TextView) panel.findViewById(R.id.title_string)).getText().toString().equals("Shop"));
        LHT201VideoActivity live = openLive(panel).get();
        assertEquals(View.GONE, live.findViewById(R.id.ezVideo_PlaybackLayout).getVisibility());
        live.findViewById(R.id.speak).performClick();
        waitFor(() -> live.getString(R.string.t1_fail_competence).equals(ShadowToast.getTextOfLatestToast()));

        // After the offline refresh, tapping play asks for confirmation and then opens
        // DiagnosisActivity with the type "LHT201".
        shared.addProperty("isOnline", false);
        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("refresh"));
        waitFor(() -> panel.getString(R.string.device_offline).equals(lastMessage()));
        ShadowDialog.reset();
        panel.onclick_play(null);
        confirm(panel.getString(R.string.device_offline));
        assertEquals("LHT201", nextStarted(panel, DiagnosisActivity.class).getStringExtra("type"));
    }
}
