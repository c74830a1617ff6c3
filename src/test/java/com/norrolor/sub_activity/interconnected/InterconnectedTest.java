package com.norrolor.sub_activity.interconnected;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.frames.MsgFragmentTest;
import com.norrolor.frames.SelfFragmentTest;
import com.norrolor.widget.MySampleDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class InterconnectedTest extends AppTest {

    /** A T1 host with a door fitting and an Ezviz camera, in the device list: {host, part, camera}. */
    private static int[] devices(HnActivity main) {
        int[] t1 = MsgFragmentTest.host(1);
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
        return Robolectric.buildActivity(IndexActivity.class, nextStarted(main, IndexActivity.class)).setup();
    }

    private static View row(IndexActivity rules, int position) {
        ListView list = rules.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rulesAreListedAndSwitchedOnAndOff() throws Exception {
        HnActivity main = loggedIn();
        int[] d = devices(main);
        int live = server.addLink(d[0], d[1], d[2], 103), photo = server.addLink(d[0], 0, d[2], 101);
        server.link(photo).addProperty("linkEnable", false);
        IndexActivity rules = rules(main).get();
        ListView list = rules.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("rule " + live, text(row(rules, 0), R.id.name));
        assertEquals(rules.getString(R.string.online_tv), text(row(rules, 0), R.id.right_action));
        assertEquals(rules.getString(R.string.capturePicture), text(row(rules, 1), R.id.right_action));

        row(rules, 1).findViewById(R.id.button).performClick();
        waitFor(() -> server.link(photo).get("linkEnable").getAsBoolean());
        row(rules, 0).findViewById(R.id.button).performClick();
        waitFor(() -> !server.link(live).get("linkEnable").getAsBoolean());
        assertEquals(103, server.link(live).get("responseType").getAsInt());
    }
}
