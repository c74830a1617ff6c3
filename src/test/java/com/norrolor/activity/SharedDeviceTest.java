package com.norrolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.ScreensTest;
import com.norrolor.control.T1Manage;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.peephole.brivaro.BrivaroMainActivity;
import com.norrolor.peephole.brivaro.BrivaroManager;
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

    /** Presses and lets go of the call screen's talk button; what its talk row said while pressed. */
    private static String talk(BrivaroRealPlayActivity call) {
        View button = call.findViewById(R.id.speak_layout);
        TextView said = call.findViewById(R.id.brivaro_realPlay_talkTv);
        touch(button, MotionEvent.ACTION_DOWN);
        String text = said.getText().toString();
        touch(button, MotionEvent.ACTION_UP);
        return text;
    }

    /** The owner sets the share's window (GMT+8 minutes of the day); I open the peephole from my grid once it shows the window. */
    private BrivaroMainActivity peepholeIn(int startMinute, int endMinute) throws Exception {
        call(owner, "PUT", "devices/shares/" + share, "{\"shareStart\":" + startMinute * 60 + ",\"shareEnd\":" + endMinute * 60 + "}");
        refreshGrid(hn, () -> PreDeviceHelper.getI().getDeviceList().size() == 1
                && PreDeviceHelper.getI().getDeviceList().get(0).getShareStart() == startMinute * 60);
        ((GridView) hn.findViewById(R.id.self_gridLayout)).performItemClick(null, 0, 0);
        BrivaroMainActivity main = next(hn, BrivaroMainActivity.class);
        waitFor(() -> BrivaroManager.dynamicUid != null);
        main.findViewById(R.id.brivaro_Main_PlayIv).performClick();
        return main;
    }

    @Test
    public void aSharedPeepholeCallsAndTalksOnlyInsideItsWindowAcrossMidnight() throws Exception {
        // the owner adds the peephole on their phone, then shares it with me
        owner = newAccount();
        loggedIn(owner);
        int peephole = addPeephole("PH" + System.nanoTime());
        String me = newAccount();
        befriend(owner, me);
        share = share(owner, peephole, me, ",\"authIpcTalk\":true");
        acceptShares(me);
        hn = loggedIn(me);
        // windows that run across midnight: from 5 minutes ago up to 10 minutes ago holds now, so the call opens and talks
        int now = (int) ((System.currentTimeMillis() / 60000 + 8 * 60) % 1440);
        BrivaroMainActivity main = peepholeIn((now + 1435) % 1440, (now + 1430) % 1440);
        BrivaroRealPlayActivity call = next(main, BrivaroRealPlayActivity.class);
        shadowOf((SurfaceView) call.findViewById(R.id.brivaroVideo_surfaceview)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        TextView sound = call.findViewById(R.id.brivaro_realPlay_muteTv);
        waitFor(() -> call.getString(R.string.brivaro_Realplay_muteOn).equals(sound.getText().toString()));
        assertEquals(call.getString(R.string.Talking), talk(call));
        call.findViewById(R.id.customizedActionbarUpback).performClick();
        back(call, hn);
        // from 5 minutes on up to 5 minutes ago leaves now out: refused at once
        BrivaroMainActivity refused = peepholeIn((now + 5) % 1440, (now + 1435) % 1440);
        assertEquals(refused.getString(R.string.t1_fail_competence), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refused).peekNextStartedActivity());
    }
}
