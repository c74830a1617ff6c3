package com.norrolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.ScreensTest;
import com.norrolor.control.T1Manage;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.peephole.brivaro.BrivaroMainActivity;
import com.norrolor.peephole.brivaro.video.BrivaroRealPlayActivity;
import com.norrolor.widget.MySampleDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J6: a device shared with me is used within the rights and the weekdays and hours granted. */
public class SharedDeviceTest extends ScreensTest {
    private HnActivity hn;
    private String owner;
    private JsonObject host;
    private int share;

    /** A host of another user, shared with me with these rights and accepted, opened from my grid. */
    private T1Activity sharedHost(String rights) throws Exception {
        hn = loggedIn();
        String me = MySampleDate.get().getStringValue("LoginAccount");
        owner = newAccount();
        befriend(owner, me);
        host = server.device(server.addDevice(owner, 1, String.format("LH10212%012X", System.nanoTime() & 0xFFFFFFFFFFFFL)));
        share = share(owner, host.get("deviceId").getAsInt(), me, rights);
        acceptShares(me);
        int id = call(me, "GET", "devices/share/checks", null).getAsJsonArray().get(0).getAsJsonObject().get("toDeviceId").getAsInt();
        refreshGrid(hn, () -> tile(id) >= 0);
        ((GridView) hn.findViewById(R.id.self_gridLayout)).performItemClick(null, tile(id), 0);
        T1Activity t1 = next(hn, T1Activity.class);
        waitFor(() -> T1Manage.t1 != null && T1Manage.t1.getDeviceId() == id);
        return t1;
    }

    private static int tile(int deviceId) {
        List<SingleDevice> l = PreDeviceHelper.getI().getDeviceList();
        for (int i = 0; i < l.size(); i++)
            if (l.get(i).getDeviceId() == deviceId)
                return i;
        return -1;
    }

    /** The owner changes the share on their phone; I leave the host's screen and come back to it, which reads the host again. */
    private void ownerChanges(T1Activity t1, String fields, BooleanSupplier seen) throws Exception {
        call(owner, "PUT", "devices/shares/" + share, "{" + fields + "}");
        back(t1, t1);
        waitFor(seen);
    }

    /** The mode button answers that I have no right now, and the host keeps its state. */
    private void refused(T1Activity t1, int modeButton) {
        int state = host.get("defendState").getAsInt();
        t1.findViewById(modeButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(t1.getString(R.string.t1_fail_competence), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(state, host.get("defendState").getAsInt());
    }

    @Test
    public void aSharedHostArmsWithTheRightUntilTheOwnerWithdrawsIt() throws Exception {
        T1Activity t1 = sharedHost(",\"authDefendControl\":true");
        assertEquals(View.GONE, t1.findViewById(R.id.t1_set).getVisibility());
        t1.findViewById(R.id.t1_mode_away).performClick();
        waitFor(() -> host.get("defendState").getAsInt() == 1);
        ownerChanges(t1, "\"authDefendControl\":false", () -> !T1Manage.t1.isAuthDefendControl());
        refused(t1, R.id.t1_mode_disalarm);
    }

    @Test
    public void theRightHoldsOnlyOnTheWeekdaysAndHoursGranted() throws Exception {
        int today = 1 << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        T1Activity t1 = sharedHost(",\"authDefendControl\":true,\"shareStartRepeat\":" + (127 & ~today));
        refused(t1, R.id.t1_mode_away);
        int now = (int) ((System.currentTimeMillis() / 1000 + 8 * 3600) % 86400);
        int later = (now + 3600) % 86400, earlier = (now + 86400 - 3600) % 86400;
        ownerChanges(t1, "\"shareStartRepeat\":127,\"shareStart\":" + later + ",\"shareEnd\":" + (now + 7200) % 86400,
                () -> T1Manage.t1.getShareStart() == later);
        refused(t1, R.id.t1_mode_away);
        ownerChanges(t1, "\"shareStart\":" + earlier + ",\"shareEnd\":" + later, () -> T1Manage.t1.getShareStart() == earlier);
        t1.findViewById(R.id.t1_mode_away).performClick();
        waitFor(() -> host.get("defendState").getAsInt() == 1);
    }

    /** Presses and lets go of the call screen's talk button; the toast shown last. */
    private static String talk(BrivaroRealPlayActivity call) {
        View button = call.findViewById(R.id.speak_layout);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aSharedPeepholeTalksOnlyUntilItsWindowAcrossMidnightEnds() throws Exception {
        hn = loggedIn();
        String me = MySampleDate.get().getStringValue("LoginAccount");
        owner = newAccount();
        befriend(owner, me);
        share = share(owner, server.addDevice(owner, 2, "PH" + System.nanoTime()), me, ",\"authIpcTalk\":true");
        acceptShares(me);
        // the window runs from a minute after `tick` (a full minute 20 to 80 s away), across midnight, up to `tick`;
        // in GMT+8 seconds of the day, as the server keeps them
        long tick = ((System.currentTimeMillis() + 20000) / 60000 + 1) * 60000, minute = (tick / 60000 + 8 * 60) % 1440;
        call(owner, "PUT", "devices/shares/" + share, "{\"shareStart\":" + (minute + 1) % 1440 * 60 + ",\"shareEnd\":" + minute * 60 + "}");
        BrivaroMainActivity main = openPeephole(hn);
        main.findViewById(R.id.brivaro_Main_PlayIv).performClick();
        BrivaroRealPlayActivity call = next(main, BrivaroRealPlayActivity.class);
        String refused = call.getString(R.string.t1_fail_competence);
        assertNotEquals(refused, talk(call));
        Thread.sleep(tick - System.currentTimeMillis() + 500);
        assertEquals(refused, talk(call));
    }
}
