/*
 * Robolectric tests feed the app push messages as broadcasts in the push service's message shape
 * and check what each kind produces. Outcomes cover alarm dialogs or notifications, device grid
 * refreshes, share invitations and forced return to login, plus reactions to boot, locale and
 * connectivity broadcasts. onTop sets the shadowed task list, which decides between a system-alert
 * dialog (found by alert) and a notification. Server data is made through the inherited server and
 * rest helpers, and other accounts sign in through token. An EventBus subscriber registered around
 * each test counts the refresh and device-change events that pushes post.
 */
package com.norrolor.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.HnActivityTest;
import com.norrolor.R;
import com.norrolor.activity.IndexActivity;
import com.norrolor.activity.LoginActivity;
import com.norrolor.activity.T1Activity;
import com.norrolor.control.PushInfoManage;
import com.norrolor.control.T1Manage;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.service.MyPushService;
import com.norrolor.sub_activity.HelpActivity;
import com.norrolor.peephole.brivaro.event.PushRefreshEvent;
import com.norrolor.peephole.brivaro.event.garrotia.push.DeviceStateChangeEvent;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.PushPopupsUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class PushTest extends AppTest {
    /**
     * Static counter behind barcode, so codes stay distinct across every test run in the same JVM.
     */
    private static int barcodes = 0;
    /**
     * Subscriber whose counters the assertions read after pushes.
     */
    private final Events events = new Events();

    @Before
    public void freshProcess() {
        // systemOut is static and the ended-session test sets it true, so it is reset before each
        // test.
        PushPopupsUtils.systemOut = false;
        EventBus.getDefault().register(events);
    }

    @After
    public void stopListening() {
        // The default EventBus outlives the test; unregistering keeps this subscriber from
        // counting the next test's events.
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void alarmPushInTheForegroundOffersSilenceAndCheck() throws Exception {
        HnActivity main = loggedIn();
        int deviceId = server.addDevice(me(), 1, barcode());
        onTop(true);
        List<Object> results = new ArrayList<>();
        // The callback records each result, so the wait below ends once the neutral button's
        // action has reported back.
        T1Manage.getInstance(main).setmCallBack((position, event, result) -> results.add(result));

        push("NewAlarm", "Door opened", alarm(deviceId, 41001));
        AlertDialog dialog = alert();
        assertTrue(dialog.isShowing());
        assertEquals("Door opened", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !results.isEmpty());
        // Exactly one true result, and the alarm device id in PushInfoManage is back to 0
        // afterwards.
        assertEquals(Collections.singletonList(true), results);
        assertEquals(0, PushInfoManage.ALARM_DEVICE_ID);

        // A second push of the same alarm gives a new dialog. Its positive button starts the main
        // screen with jump set to message, and building that screen shows the fragment tagged Msg.
        push("NewAlarm", "Door opened", alarm(deviceId, 41001));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent jump = nextStarted(main, HnActivity.class);
        assertEquals("message", jump.getStringExtra("jump"));
        HnActivity shown = Robolectric.buildActivity(HnActivity.class, jump).setup().get();
        assertTrue(shown.getSupportFragmentManager().findFragmentByTag("Msg").isVisible());
    }

    @Test
    public void alarmPushInTheBackgroundNotifiesAndOpensTheMessageTab() throws Exception {
        HnActivity main = loggedIn();
        int deviceId = server.addDevice(me(), 1, barcode());
        // With no task reported on top, the same alarm becomes a notification instead of a dialog;
        // the newest notification is checked.
        onTop(false);

        push("NewAlarm", "Smoke detected", alarm(deviceId, 41001));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        Notification n = shown.get(shown.size() - 1);
        assertEquals("Smoke detected", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent starts IndexActivity with jump message, which passes the same
        // jump on to the main screen once built.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = nextStarted(main, IndexActivity.class);
        assertEquals("message", start.getStringExtra("jump"));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, start).setup().get();
        assertEquals("message", nextStarted(index, HnActivity.class).getStringExtra("jump"));
    }

    @Test
    public void theAlarmCodeAndTheSwitchesChooseWhatIsShown() throws Exception {
        loggedIn();
        requestsDone(); // the main screen's version check has shown its toast
        int deviceId = server.addDevice(me(), 1, barcode());
        onTop(true);
        Application app = RuntimeEnvironment.getApplication();

        // Each push that should show nothing is checked by alert still returning this same dialog,
        // which may be null.
        AlertDialog before = alert();
        // Alarm type 43001 produces only the away-alarm success toast.
        push("NewAlarm", "armed", alarm(deviceId, 43001));
        assertEquals(app.getString(R.string.t1_away_alarm_success), ShadowToast.getTextOfLatestToast());
        assertSame(before, alert());

        // DENY_PUSH and pushWindowRemind are static flags, so each is restored straight after its
        // push and cannot reach later pushes or tests.
        T1Activity.DENY_PUSH = true;
        push("NewAlarm", "Door opened", alarm(deviceId, 41001));
        T1Activity.DENY_PUSH = false;
        assertSame(before, alert());

        // For 42111, the dialog shows Sys_Yes on the negative button and hides the positive one.
        push("NewAlarm", "Battery low", alarm(deviceId, 42111));
        AlertDialog dialog = alert();
        assertEquals(app.getString(R.string.Sys_Yes), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        // For 42201, one PushRefreshEvent is posted, the neutral button is hidden and the positive
        // one is shown.
        push("NewAlarm", "Alarm cleared", alarm(deviceId, 42201));
        dialog = alert();
        assertEquals(1, events.refreshes);
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        com.ralsanix.ComBase.pushWindowRemind = false;
        push("NewAlarm", "Door opened", alarm(deviceId, 41001));
        com.ralsanix.ComBase.pushWindowRemind = true;
        assertSame(dialog, alert());
    }

    @Test
    public void devicePushRefreshesTheDeviceGrid() throws Exception {
        HnActivity main = loggedIn();
        GridView grid = main.findViewById(R.id.self_gridLayout);
        int deviceId = server.addDevice(me(), 1, barcode());
        // The device is marked offline on the server before the push, so the grid only shows the
        // offline T1 icon if the refresh fetches the new state.
        server.device(deviceId).addProperty("isOnline", false);
        JsonObject c = new JsonObject();
        c.addProperty("deviceId", deviceId);
        push("DeviceStateChangeEvent", "", c);
        // The push posts a DeviceStateChangeEvent carrying the pushed device id.
        assertEquals(deviceId, events.changed);
        // The grid is read through its adapter: it must reach two entries, and the first entry's
        // icon must come from the offline resource.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        ImageView icon = grid.getAdapter().getView(0, null, grid).findViewById(R.id.device_img);
        assertEquals(R.mipmap.index_device_t1_offline, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void elsewhereLoginPushSendsTheUserBackToLogin() throws Exception {
        HnActivity main = loggedIn();
        onTop(true);
        push("UserElsewhereLogin", "Your account logged in on another phone", new JsonObject());
        AlertDialog dialog = alert();
        // The elsewhere-login dialog cannot be cancelled, so its positive button is the way on.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent close = nextStarted(main, HnActivity.class);
        // Only create runs on the restarted main screen, which is enough for it to start the login
        // screen with conflict set.
        HnActivity closing = Robolectric.buildActivity(HnActivity.class, close).create().get();
        assertTrue(nextStarted(closing, LoginActivity.class).getBooleanExtra("conflict", false));
        // This path also clears the remembered-password flag and leaves the stored token empty.
        assertFalse(MySampleDate.get().getBooleanValue("RememberPassword"));
        assertEquals("", MySampleDate.get().getToKen());
    }

    @Test
    public void anEndedSessionSendsTheUserBackToLogin() throws Exception {
        HnActivity main = loggedIn();
        // The session is ended on the server with the app's own token while the app still holds
        // it. A device push with id 0 then brings up the login screen with conflict set and turns
        // systemOut on.
        rest("POST", "logout", "{}", MySampleDate.get().getToKen());
        JsonObject c = new JsonObject();
        c.addProperty("deviceId", 0);
        push("DeviceStateChangeEvent", "", c);
        Intent login = nextStarted(main, LoginActivity.class);
        assertTrue(login.getBooleanExtra("conflict", false));
        assertTrue(PushPopupsUtils.systemOut);
    }

    @Test
    public void sharePushAsksToAcceptTheShare() throws Exception {
        HnActivity main = loggedIn();
        String owner = newAccount();
        String mine = MySampleDate.get().getToKen();
        JsonObject check = sharedWithMe(owner);
        onTop(true);
        // The main screen is paused through the instrumentation while the task list still reports
        // it on top.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);

        push("AddSharedStateEvent", owner + " shares a device with you", check);
        AlertDialog dialog = alert();
        assertEquals(owner + " shares a device with you", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the success toast, the share appears among the user's checks queried with state=2,
        // not the state=1 list sharedWithMe reads.
        waitFor(() -> main.getString(R.string.t1_operation_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, JsonParser.parseString(rest("GET", "devices/share/checks?state=2", null, mine)).getAsJsonArray().size());
    }

    @Test
    public void sharePushInTheBackgroundOpensTheInvitation() throws Exception {
        HnActivity main = loggedIn();
        String owner = newAccount();
        JsonObject check = sharedWithMe(owner);
        onTop(false);

        // In the background the share push becomes a notification. Following it goes through
        // IndexActivity with jump share to a built main screen. That screen must show the
        // IsReceive text, formatted with the owner and the device name from the check.
        push("AddSharedStateEvent", owner + " shares a device with you", check);
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        shown.get(shown.size() - 1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = nextStarted(main, IndexActivity.class);
        assertEquals("share", start.getStringExtra("jump"));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, start).setup().get();
        Robolectric.buildActivity(HnActivity.class, nextStarted(index, HnActivity.class)).setup();
        String invitation = String.format(main.getString(R.string.IsReceive), owner, check.get("name").getAsString());
        HnActivityTest.waitForDialog(invitation);
    }

    @Test
    public void sharePushesRefreshTheGridAndCloseTheRemovedDevice() throws Exception {
        HnActivity main = loggedIn();
        String owner = newAccount();
        String mine = MySampleDate.get().getToKen();
        JsonObject check = sharedWithMe(owner);
        // The share is accepted through the REST API first, so the device is already the user's
        // when the update push arrives.
        rest("PUT", "devices/share/check/" + check.get("sharedStateId").getAsInt() + "/accept", "{}", mine);
        onTop(true);

        push("UpdateSharedStateEvent", owner + " changed a shared device", check);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GridView grid = main.findViewById(R.id.self_gridLayout);
        // After the update push the grid holds two entries; tapping the first opens the device's
        // T1 screen.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        T1Activity t1 = Robolectric.buildActivity(T1Activity.class, nextStarted(main, T1Activity.class)).setup().get();

        // The owner deletes the share on the server before the delete push. Confirming that push
        // then finishes the open T1 screen and drops the grid to one entry.
        rest("DELETE", "devices/shares/" + check.get("sharedInfoId").getAsInt(), null, token(owner));
        push("DeleteSharedStateEvent", owner + " stopped sharing a device", check);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(t1.isFinishing());
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void afterARebootTheSavedAccountLogsInToReceivePushes() throws Exception {
        // Saves the account, the test password and the remember flag, and turns on bootAutoAccept
        // and BootReceiver.init before the boot broadcast.
        activated();
        Application app = RuntimeEnvironment.getApplication();
        String account = newAccount();
        MySampleDate user = MySampleDate.get();
        user.saveStringValue("LoginAccount", account);
        user.saveStringValue("Password", "secret1");
        user.saveBooleanValue("RememberPassword", true);
        MySampleDate.getI(app, "set").saveBooleanValue("bootAutoAccept", true);
        BootReceiver.init = true;

        // The boot broadcast must start MyPushService; the service is then created and sent one
        // start command by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyPushService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(MyPushService.class, start).create().startCommand(0, 1);
        // A second account polls the saved account's user record until it carries the push
        // registration id as its channelId.
        String other = token(newAccount());
        String channel = "\"channelId\":\"" + JPushInterface.getRegistrationID(app) + "\"";
        waitFor(() -> rest("GET", "users?tel=" + account, null, other).contains(channel));
    }

    @Test
    public void languageChangeRestartsTheApp() throws Exception {
        HnActivity main = loggedIn();
        MySampleDate ads = MySampleDate.getI(main, "ads");
        // A saved ad URL and the in-memory ad list are set up so the restart can be seen clearing
        // the saved value.
        ads.saveStringValue("index_0", server.url() + "files/ad.png");
        IndexActivity.indexAds = new ArrayList<>(Collections.singletonList(ads.getStringValue("index_0")));

        main.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = alert();
        assertEquals(main.getString(R.string.local_change), shadowOf(dialog).getMessage().toString());
        // Confirming the locale dialog starts HelpActivity with exit set and clears the saved
        // first ad.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent help = nextStarted(main, HelpActivity.class);
        assertTrue(help.getBooleanExtra("exit", false));
        assertEquals("", ads.getStringValue("index_0"));

        // checkPermission allows every check, including the setSecurityManager(null) in the
        // finally block. checkExit turns System.exit into a SecurityException, so creating the
        // exiting screen cannot end the test JVM.
        SecurityManager none = new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(none);
        try {
            // Creating HelpActivity with exit set is expected to reach System.exit; the thrown
            // exception is caught and the manager is removed either way.
            Robolectric.buildActivity(HelpActivity.class, help).create();
        } catch (SecurityException exited) {
        } finally {
            System.setSecurityManager(null);
        }
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm must lie in the future, and its pending intent must relaunch
        // IndexActivity.
        ShadowAlarmManager.ScheduledAlarm relaunch = shadowOf(am).getNextScheduledAlarm();
        assertTrue(relaunch.triggerAtTime > System.currentTimeMillis());
        assertEquals(IndexActivity.class.getName(), shadowOf(relaunch.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void losingTheNetworkIsNoticed() throws Exception {
        activated();
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With both mobile and Wi-Fi network info cleared, the connectivity broadcast must set
        // HAS_NET false and the Sys_net_fail reminder resource.
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(com.ralsanix.ComBase.HAS_NET);
        assertEquals(R.string.Sys_net_fail, com.ralsanix.ComBase.NET_FAIL_REMIND_RES);
    }

    private String me() {
        // The logged-in account, as saved under LoginAccount.
        return MySampleDate.get().getStringValue("LoginAccount");
    }

    /** The owner shares a new host with the logged-in user; the server's pending share check for it. */
    static JsonObject sharedWithMe(String owner) {
        int deviceId = server.addDevice(owner, 1, barcode());
        // The owner, signed in with their own token, shares the new device with the logged-in
        // user's id.
        rest("POST", "devices/" + deviceId + "/shares", "{\"friends\":[{\"userId\":" + UserManageHelper.getUserId() + "}]}", token(owner));
        String checks = rest("GET", "devices/share/checks?state=1", null, MySampleDate.get().getToKen());
        // Returns the first check in the reply; a reply with no checks makes get(0) throw.
        return JsonParser.parseString(checks).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** The last of the app's system-alert dialogs (pushes and system warnings). */
    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards and skips windows that are not
        // TYPE_SYSTEM_ALERT; returns null if none matches.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).getWindow().getAttributes().type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                return (AlertDialog) shown.get(i);
        return null;
    }

    static String token(String account) {
        // Signs in over REST with the fixed password secret1 and returns the reply's token field.
        String reply = rest("POST", "login", "{\"username\":\"" + account + "\",\"password\":\"secret1\"}", null);
        return JsonParser.parseString(reply).getAsJsonObject().get("token").getAsString();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String barcode() {
        // AB10 followed by the counter padded to 12 digits; the counter is pre-incremented, so the
        // first call gives AB10000000000001.
        return String.format("AB10%012d", ++barcodes);
    }

    static JsonObject alarm(int deviceId, int type) {
        JsonObject c = new JsonObject();
        c.addProperty("type", type);
        c.addProperty("deviceId", deviceId);
        c.addProperty("deviceType", 1);
        c.addProperty("alarmType", 3);
        // Alarm time in whole seconds: the millisecond clock divided by 1000.
        c.addProperty("alarmTime", System.currentTimeMillis() / 1000);
        return c;
    }

    /** What the company server sends through the push service: a custom message whose text is this JSON. */
    static void push(String title, String alert, JsonObject custom) {
        JsonObject p = new JsonObject();
        p.addProperty("title", title);
        p.addProperty("alert", alert);
        p.addProperty("notifyTitle", "Alarm");
        p.add("custom_content", custom);
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the app package as its category and the JSON as the message text.
        // Idling the main looper lets the receiver handle it before push returns, so callers can
        // assert at once.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, p.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's task list: the app's screen on top, or none of its tasks. */
    static void onTop(boolean top) {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        // For false the list stays empty, so no task of the app is reported.
        if (top) {
            ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
            t.topActivity = new ComponentName(app, HnActivity.class);
            t.baseActivity = t.topActivity;
            tasks.add(t);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /**
     * refreshes counts PushRefreshEvent posts; changed keeps the device id of the latest
     * DeviceStateChangeEvent.
     */
    public static class Events {
        int refreshes, changed;

        @Subscribe
        public void on(PushRefreshEvent e) {
            refreshes++;
        }

        @Subscribe
        public void on(DeviceStateChangeEvent e) {
            changed = e.getDevId();
        }
    }
}
