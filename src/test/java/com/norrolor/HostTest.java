package com.norrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.google.zxing.client.android.CaptureActivity;
import com.norrolor.frames.SelfFragment;
import com.norrolor.sub_activity.AddDeviceActivity;
import com.norrolor.sub_activity.AddDeviceCommonActivity;
import com.norrolor.sub_activity.GuideAddActivity;
import com.norrolor.widget.MySampleDate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers for the alarm hosts' screens (adding over Wi-Fi, F1, LHT201). */
public abstract class HostTest extends AppTest {

    private static long ids = System.nanoTime() & 0xFFFFFFFFFFL;

    /** A new 12-hex device id. */
    protected static String newId() {
        return String.format("%012X", ++ids);
    }

    /**
     * Taps the device grid's tile at position (-1 = the last, "add device") once the list holds count tiles (reloading it
     * while it doesn't). Drops screens started before: a slow splash may open the main screen twice (its timed skip and
     * the skip click).
     */
    protected static Intent openTile(HnActivity main, int count, int position) {
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        GridView grid = main.findViewById(R.id.self_gridLayout);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count,
                () -> main.sendBroadcast(new Intent(SelfFragment.RefreshBroadcastReceiver.REFRESH_T1_PAGE)));
        int p = position < 0 ? count - 1 : position;
        grid.performItemClick(grid.getChildAt(p), p, p);
        return shadowOf(main).peekNextStartedActivity();
    }

    /** A host of the logged-in account, added earlier with its key; the device grid reloads as on a device push. */
    protected static int newHost(HnActivity main, int type, String code) {
        int id = server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), type, code);
        String tail = code.substring(code.length() - 12);
        server.device(id).addProperty("encryptKey", tail + "KEY0");
        if (type == 4)
            server.device(id).addProperty("tutkSn", "TUTK" + tail + "0000");
        main.sendBroadcast(new Intent(SelfFragment.RefreshBroadcastReceiver.REFRESH_T1_PAGE));
        return id;
    }

    /** The message of the last warning or confirmation shown (progress dialogs left out), or null. */
    protected static String lastMessage() {
        AlertDialog alert = lastAlert();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** waitFor for work that takes longer than its 10 s (firmware upgrade polls every 3 s). */
    protected static void waitUpTo(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            long round = System.currentTimeMillis() + 9000;
            waitFor(() -> condition.getAsBoolean() || System.currentTimeMillis() > round);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** No dialog (progress, loading or picker) is on screen once the queued screen work has run. */
    protected static boolean settled() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                return false;
        return true;
    }

    /** Hands the finished screen's result to the screen that started it. */
    protected static void returnTo(Activity from, Intent started, Activity child) {
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** "+" tile → device kind (button of the type list) → scanned code → the add screen, past the guide's first pages. */
    protected static AddDeviceActivity openAdd(HnActivity main, int kind, String code, String guideType) {
        onWifi("Home");
        openTile(main, 1, -1);
        Intent choose = nextStarted(main, AddDeviceCommonActivity.class);
        AddDeviceCommonActivity common = Robolectric.buildActivity(AddDeviceCommonActivity.class, choose).setup().get();
        common.findViewById(kind).performClick();
        returnTo(main, choose, common);
        Intent scan = nextStarted(main, CaptureActivity.class);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code).putExtra("input", true));
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, nextStarted(main, AddDeviceActivity.class)).setup().get();
        return pastGuide(add, guideType);
    }

    /** The add screen's first guide pages, read and left with "next". */
    protected static AddDeviceActivity pastGuide(AddDeviceActivity add, String guideType) {
        Intent guideIntent = nextStarted(add, GuideAddActivity.class);
        assertEquals(guideType, guideIntent.getStringExtra("type"));
        GuideAddActivity guide = Robolectric.buildActivity(GuideAddActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.guide_btn).performClick();
        guide.findViewById(R.id.guide_btn3).performClick();
        returnTo(add, guideIntent, guide);
        return add;
    }

    /** waitFor that also moves the main looper's clock on (delayed posts of the device stand-ins). */
    protected static void waitAdvancing(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    protected static boolean succeeded(AddDeviceActivity add) {
        return add.findViewById(R.id.add_success).getVisibility() == View.VISIBLE;
    }
}
