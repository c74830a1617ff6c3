/*
 * Covers linkage rules, in which a fitting's alarm on a host sets off an action on a camera. The
 * tests build a rule in the add wizard, check that incomplete rules are refused, list rules and
 * switch them on and off, edit and delete one, and send a pushed alarm that does or doesn't match
 * a rule. devices() puts a host with a fitting and a camera on the account, and rules() opens the
 * rules list from the Me tab, so most tests call them in that order. Child pages are built from
 * the intents their callers queued, and their results are handed back with receiveResult. Rules
 * are seeded and read on the server through addLink and link.
 */
package com.norrolor.sub_activity.interconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;

import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.HnActivityTest;
import com.norrolor.R;
import com.norrolor.activity.video.PreviewActivity;
import com.norrolor.control.InterconnectedManage;
import com.norrolor.data.SingleDevice;
import com.norrolor.frames.InterconnectedAddStep2Fragment;
import com.norrolor.frames.InterconnectedAddStep3Fragment;
import com.norrolor.frames.MsgFragmentTest;
import com.norrolor.frames.SelfFragmentTest;
import com.norrolor.sub_activity.GetSelectActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.Interconnected;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Collections;
import java.time.ZoneId;
import java.time.ZoneOffset;

public class InterconnectedTest extends AppTest {

    /** A T1 host with a door fitting and an Ezviz camera, in the device list: {host, part, camera}. */
    private static int[] devices(HnActivity main) throws Exception {
        int[] t1 = MsgFragmentTest.host(1);
        // The camera is added to the logged-in account with type 1001, and pulling the grid
        // refreshes it until all three tiles show.
        int camera = server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), 1001, SelfFragmentTest.code("LH1010"));
        SelfFragmentTest.pull(main.getSupportFragmentManager().findFragmentByTag("Self").getView().findViewById(R.id.self_gridLayout_prt));
        waitFor(() -> SelfFragmentTest.grid(main).getAdapter().getCount() == 3);
        return new int[]{t1[0], t1[1], camera};
    }

    /** Me tab → linkage rules. */
    private static ActivityController<IndexActivity> rules(HnActivity main) {
        main.findViewById(R.id.main_more).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("More") != null);
        main.getSupportFragmentManager().findFragmentByTag("More").getView().findViewById(R.id.set_interconnected).performClick();
        // The controller is returned rather than the activity, so tests can pause and resume the
        // list to make it reload.
        return Robolectric.buildActivity(IndexActivity.class, nextStarted(main, IndexActivity.class)).setup();
    }

    private static View row(IndexActivity rules, int position) {
        ListView list = rules.findViewById(R.id.list);
        // Asks the adapter for a new row view with no convertView, so each call builds the row
        // from current data; clicks go to that detached view's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Ticks the row on the choice page the caller opened and confirms it. */
    private static void select(Activity caller, int row) {
        Intent started = nextStarted(caller, GetSelectActivity.class);
        GetSelectActivity page = Robolectric.buildActivity(GetSelectActivity.class, started).setup().get();
        ListView rows = page.findViewById(R.id.select_list);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.all).performClick();
        page.findViewById(R.id.confirm).performClick();
        // Robolectric doesn't route a finished activity's result back to its caller, so the choice
        // page's result code and data are passed to the caller here.
        shadowOf(caller).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** Seconds after midnight GMT+8 of today's local hour:minute, as the server keeps rule times. */
    private static int gmt8(int hour, int minute) {
        // Example with the system zone at UTC: 8:30 becomes 16:30 at GMT+8, which is 59400
        // seconds; 18:00 becomes 02:00 the next day, and dropping the date gives 7200.
        return LocalDate.now().atTime(hour, minute).atZone(ZoneId.systemDefault())
                .withZoneSameInstant(ZoneOffset.ofHours(8)).toLocalTime().toSecondOfDay();
    }

    /** The wizard's next/finish button (it takes one tap a second). */
    private static void next(AddActivity add) throws InterruptedException {
        Thread.sleep(1000);
        add.findViewById(R.id.confirm).performClick();
        // Idling the main looper runs the work the tap posted before the caller looks at the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View step(AddActivity add, Class<?> fragment) {
        // Returns the view of the first attached fragment of the given class, and fails the test
        // with that class's name when the step isn't shown.
        for (Fragment f : add.getSupportFragmentManager().getFragments())
            if (fragment.isInstance(f))
                return f.getView();
        throw new AssertionError(fragment.getSimpleName());
    }

    @Test
    public void aRuleIsBuiltStepByStepAndSent() throws Exception {
        HnActivity main = loggedIn();
        int[] d = devices(main);
        ActivityController<IndexActivity> rules = rules(main);
        rules.get().onclick_add_interconnected(null);
        AddActivity add = Robolectric.buildActivity(AddActivity.class, nextStarted(rules.get(), AddActivity.class)).setup().get();
        add.findViewById(R.id.interconnected_trigger).performClick();
        // Row 0 of the choice page is the trigger; the fittings list stays null until it has
        // loaded, so the wait makes sure the next steps have it.
        select(add, 0);
        waitFor(() -> add.fittingArrayList != null);
        add.findViewById(R.id.time).performClick();
        Intent started = nextStarted(add, TimingActivity.class);
        TimingActivity timing = Robolectric.buildActivity(TimingActivity.class, started).setup().get();
        // Days 1 to 5 give the repeat mask 0b11111 checked below, one low bit per day.
        for (int day : new int[]{R.id.select_1, R.id.select_2, R.id.select_3, R.id.select_4, R.id.select_5})
            timing.findViewById(day).performClick();
        // With time_switch_right tapped, the 8:30 and 18:00 picks end up as the rule's linkStart
        // and linkEnd.
        timing.findViewById(R.id.time_switch_right).performClick();
        timing.onclick_timing_start_time(null);
        pick(8, 30);
        timing.onclick_timing_end_time(null);
        pick(18, 0);
        timing.findViewById(R.id.confirm).performClick();
        // The timing result is handed back here, and then the wizard moves on to step 2.
        shadowOf(add).receiveResult(started, shadowOf(timing).getResultCode(), shadowOf(timing).getResultIntent());
        next(add);
        step(add, InterconnectedAddStep2Fragment.class).findViewById(R.id.action).performClick();
        // Row 1 of the response choice gives responseType 103 in the saved rule.
        select(add, 1);
        next(add);
        EditText name = step(add, InterconnectedAddStep3Fragment.class).findViewById(R.id.input);
        // Finishing with the name empty sets the required-field error on the input instead of
        // saving.
        next(add);
        assertEquals(add.getString(R.string.error_field_required), name.getError().toString());
        name.setText("Door to camera");
        next(add);
        waitFor(add::isFinishing);

        // Pausing and resuming the list makes it reload from the server.
        rules.pause().resume();
        ListView list = rules.get().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The saved rule is read back from the server through the link id of the listed item.
        JsonObject rule = server.link(((Interconnected) list.getAdapter().getItem(0)).getDeviceLinkId());
        assertEquals("Door to camera", rule.get("name").getAsString());
        assertEquals(d[0], rule.get("triggerDeviceId").getAsInt());
        assertEquals(d[1], rule.get("triggerPartId").getAsInt());
        assertEquals(100, rule.get("triggerCondition").getAsInt());
        assertEquals(d[2], rule.get("responseDeviceId").getAsInt());
        assertEquals(103, rule.get("responseType").getAsInt());
        assertEquals(gmt8(8, 30), rule.get("linkStart").getAsInt());
        assertEquals(gmt8(18, 0), rule.get("linkEnd").getAsInt());
        assertEquals(0b11111, rule.get("linkStartRepeat").getAsInt());
    }

    @Test
    public void incompleteRulesAreRefusedWithTheirMessage() throws Exception {
        HnActivity main = loggedIn();
        ActivityController<IndexActivity> rules = rules(main);
        // With no devices yet, adding is refused with the interconnected_fail toast; once the
        // devices exist, the wizard opens.
        rules.get().onclick_add_interconnected(null);
        assertEquals(main.getString(R.string.interconnected_fail), ShadowToast.getTextOfLatestToast());
        devices(main);
        rules.get().onclick_add_interconnected(null);
        AddActivity add = Robolectric.buildActivity(AddActivity.class, nextStarted(rules.get(), AddActivity.class)).setup().get();
        add.findViewById(R.id.time).performClick();
        Intent started = nextStarted(add, TimingActivity.class);
        TimingActivity timing = Robolectric.buildActivity(TimingActivity.class, started).setup().get();
        // Confirming with no day picked shows the cycle dialog. With day 7 picked and the time
        // window on, the times left as they are get the time dialog, and setting the end to 1:00
        // lets the timing through.
        timing.findViewById(R.id.confirm).performClick();
        HnActivityTest.waitForDialog(main.getString(R.string.interconnected_fail_cycle));
        timing.findViewById(R.id.select_7).performClick();
        timing.findViewById(R.id.time_switch_right).performClick();
        timing.findViewById(R.id.confirm).performClick();
        HnActivityTest.waitForDialog(main.getString(R.string.interconnected_fail_time));
        timing.onclick_timing_end_time(null);
        pick(1, 0);
        timing.findViewById(R.id.confirm).performClick();
        shadowOf(add).receiveResult(started, shadowOf(timing).getResultCode(), shadowOf(timing).getResultIntent());
        // With only the timing set and no trigger or response chosen, the wizard's confirm stays
        // hidden.
        assertEquals(View.GONE, add.findViewById(R.id.confirm).getVisibility());
    }

    @Test
    public void rulesAreListedAndSwitchedOnAndOff() throws Exception {
        HnActivity main = loggedIn();
        int[] d = devices(main);
        // The live-view rule (103) stays enabled, and the photo rule (101) is disabled.
        int live = server.addLink(d[0], d[1], d[2], 103), photo = server.addLink(d[0], 0, d[2], 101);
        server.link(photo).addProperty("linkEnable", false);
        IndexActivity rules = rules(main).get();
        ListView list = rules.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Rules come back named "rule" followed by their id; the right-hand label reads online_tv
        // for 103 and capturePicture for 101.
        assertEquals("rule " + live, text(row(rules, 0), R.id.name));
        assertEquals(rules.getString(R.string.online_tv), text(row(rules, 0), R.id.right_action));
        assertEquals(rules.getString(R.string.capturePicture), text(row(rules, 1), R.id.right_action));

        // Each switch flips linkEnable on the server and leaves the response type as it was.
        row(rules, 1).findViewById(R.id.button).performClick();
        waitFor(() -> server.link(photo).get("linkEnable").getAsBoolean());
        row(rules, 0).findViewById(R.id.button).performClick();
        waitFor(() -> !server.link(live).get("linkEnable").getAsBoolean());
        assertEquals(103, server.link(live).get("responseType").getAsInt());

        // both switched at once: the two reloads each replace the list
        row(rules, 0).findViewById(R.id.button).performClick();
        row(rules, 1).findViewById(R.id.button).performClick();
        // The sleep and requestsDone let both requests and their reloads finish before the rows
        // are counted, so a list doubled by the two reloads would show up.
        Thread.sleep(500);
        requestsDone();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aRuleIsEditedThenDeleted() throws Exception {
        HnActivity main = loggedIn();
        int[] d = devices(main);
        int id = server.addLink(d[0], d[1], d[2], 101);
        IndexActivity rules = rules(main).get();
        waitFor(() -> ((ListView) rules.findViewById(R.id.list)).getAdapter().getCount() == 1);
        row(rules, 0).findViewById(R.id.select).performClick();
        SetActivity set = Robolectric.buildActivity(SetActivity.class, nextStarted(rules, SetActivity.class)).setup().get();
        // The nickname, response, day and times are all edited before a single confirm sends them
        // together.
        set.onclick_edit_nickname(null);
        ((EditText) set.findViewById(R.id.input)).setText("Night watch");
        set.onclick_reset_info_finish(null);
        set.onclick_change_response(null);
        // Row 1 changes the response from 101 to 103.
        select(set, 1);
        // After day 6 is tapped, the saved mask is 0b1011111: bit 5 is clear and the other six low
        // bits are set.
        set.findViewById(R.id.select_6).performClick();
        set.findViewById(R.id.time_switch_right).performClick();
        set.onclick_timing_start_time(null);
        // 22:00 to 06:00 spans midnight, and each end is stored on its own as seconds of the day
        // in GMT+8.
        pick(22, 0);
        set.onclick_timing_end_time(null);
        pick(6, 0);
        set.findViewById(R.id.confirm).performClick();
        waitFor(() -> server.link(id).get("name").getAsString().equals("Night watch"));
        JsonObject rule = server.link(id);
        assertEquals(103, rule.get("responseType").getAsInt());
        assertEquals(0b1011111, rule.get("linkStartRepeat").getAsInt());
        assertEquals(gmt8(22, 0), rule.get("linkStart").getAsInt());
        assertEquals(gmt8(6, 0), rule.get("linkEnd").getAsInt());

        // Deleting asks for confirmation with the t1_delete_remind dialog; its positive button
        // removes the link from the server and finishes the page.
        set.onclick_delete_device(null);
        HnActivityTest.waitForDialog(set.getString(R.string.t1_delete_remind));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(set::isFinishing);
        assertNull(server.link(id));
    }

    /** The app on top (the system's task list) and an alarm of the fitting pushed to it; returns the alarm dialog. */
    private static AlertDialog alarm(int host, int part) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, HnActivity.class);
        // Both the top and base activity of the only running task are HnActivity, so any check of
        // the task list sees the app in front.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The push message carries the alarm as custom_content, with the host, the fitting and the
        // current time in seconds.
        String event = String.format("{\"type\":41010,\"deviceId\":%d,\"devicePartId\":%d,\"deviceType\":1,\"alarmType\":3,"
                + "\"alarmTime\":%d}", host, part, System.currentTimeMillis() / 1000);
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE,
                "{\"title\":\"NewAlarm\",\"alert\":\"Door opened\",\"notifyTitle\":\"Alarm\",\"custom_content\":" + event + "}"));
        // Idling delivers the broadcast and shows the alarm dialog before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** "check" on the alarm dialog: the main screen it opens. */
    private static Intent check(HnActivity main, AlertDialog alarm) {
        alarm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The check button starts the main screen again, and that intent carries the result of
        // matching the alarm.
        return nextStarted(main, HnActivity.class);
    }

    /** The app started again, loading the device list and the rules. */
    private static HnActivity restarted(HnActivity main) {
        // infos is static and outlives the activity, so it is cleared first; otherwise the wait
        // below could pass on rules loaded before the link was added.
        InterconnectedManage.infos = null;
        HnActivity again = Robolectric.buildActivity(HnActivity.class, main.getIntent()).setup().get();
        // Waits for at least one rule and more than one grid tile, so that matching an alarm can
        // use both.
        waitFor(() -> InterconnectedManage.infos != null && InterconnectedManage.infos.length > 0
                && SelfFragmentTest.grid(again).getAdapter().getCount() > 1);
        return again;
    }

    @Test
    public void anAlarmOfALiveViewRuleOpensItsCamera() throws Exception {
        HnActivity main = loggedIn();
        int[] d = devices(main);
        server.addLink(d[0], d[1], d[2], 103);
        // The rule must exist before the restart, since the restart is when rules are loaded.
        main = restarted(main);
        Intent jump = check(main, alarm(d[0], d[1]));
        // The matched rule puts the camera's id in the intent, and a living.close broadcast goes
        // out.
        assertEquals(d[2], jump.getIntExtra("responseDeviceId", 0));
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "living.close".equals(i.getAction())));
        // Showing the main screen from that intent opens the live preview of that camera.
        HnActivity shown = Robolectric.buildActivity(HnActivity.class, jump).setup().get();
        Intent live = nextStarted(shown, PreviewActivity.class);
        assertEquals(d[2], ((SingleDevice) live.getSerializableExtra("SingleDevice")).getDeviceId());
    }

    @Test
    public void alarmsOutsideAnEnabledLiveViewRuleOnlyOpenTheMessages() throws Exception {
        HnActivity main = loggedIn();
        int[] d = devices(main);
        // A second fitting on the same host.
        int other = server.addPart(d[0], SelfFragmentTest.code("000021").substring(0, 16));
        // On the first fitting the live-view rule is disabled and only a photo rule (101) is
        // enabled; on the second fitting the live-view rule leaves out today.
        server.link(server.addLink(d[0], d[1], d[2], 103)).addProperty("linkEnable", false);
        server.addLink(d[0], d[1], d[2], 101);
        // Clears today's bit from all seven: on a Wednesday getValue is 3, so bit 2 goes, and 0x7F
        // & ~0b100 gives 123.
        int notToday = 0x7F & ~(1 << (LocalDate.now().getDayOfWeek().getValue() - 1));
        server.link(server.addLink(d[0], other, d[2], 103)).addProperty("linkStartRepeat", notToday);
        main = restarted(main);
        // Neither alarm matches an enabled live-view rule for today, so the intent has no
        // responseDeviceId and the default 0 comes back.
        assertEquals(0, check(main, alarm(d[0], d[1])).getIntExtra("responseDeviceId", 0));
        assertEquals(0, check(main, alarm(d[0], other)).getIntExtra("responseDeviceId", 0));
    }
}
