/*
 * Robolectric tests of the "Self" fragment of HnActivity: devices added on the test server appear
 * as grid tiles, followed by one add tile, after a pull-to-refresh. Clicking a tile opens the
 * screen for its device type. Helpers build device codes, fetch the grid again from whichever
 * activity is current, and read the resource id behind a tile's icon. Later checks start a fresh
 * HnActivity with the same intent to show what lasts across launches: the ads text, the start-up
 * device and the dismissed add hint.
 */
package com.norrolor.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.T1Activity;
import com.norrolor.activity.lht201.LHT201Activity;
import com.norrolor.activity.video.PreviewActivity;
import com.norrolor.control.AdsAndNewsManage;
import com.norrolor.control.T1Manage;
import com.norrolor.p2p.foscam.function.FoscamRealPlayActivity;
import com.norrolor.peephole.brivaro.BrivaroMainActivity;
import com.norrolor.sub_activity.f1.F1Activity;
import com.norrolor.sub_activity.t1.T1SetActivity;
import com.norrolor.widget.MySampleDate;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class SelfFragmentTest extends AppTest {

    /** A device code no earlier test has used: prefix + 12 hex digits. */
    public static String code(String prefix) {
        // The mask keeps the low 48 bits of the clock, at most 12 hex digits, and %012X zero-pads
        // to exactly 12; a reading of 0x10000000000AB gives prefix + "0000000000AB".
        return prefix + String.format("%012X", System.nanoTime() & 0xFFFFFFFFFFFFL);
    }

    public static GridView grid(HnActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("Self").getView().findViewById(R.id.self_gridLayout);
    }

    /** Pulls the list down once the earlier requests are answered; the header moves at once (the paused clock would never end the scroll). */
    public static void pull(PtrFrameLayout ptr) throws Exception {
        requestsDone();
        ptr.setDurationToCloseHeader(0);
        ptr.autoRefresh(true, 0);
    }

    private static int icon(GridView grid, int position) {
        // A null convertView makes the adapter inflate a new tile, so the icon can be read without
        // the grid having laid out any children.
        View tile = grid.getAdapter().getView(position, null, grid);
        return shadowOf(((ImageView) tile.findViewById(R.id.device_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void devicesShowInTheGridAndOpenTheirScreens() throws Exception {
        server.addAd("greetings", "Good day");
        server.addAd("bannerAds", server.putFile("banner.png", new byte[]{1}));
        HnActivity main = loggedIn();
        String account = MySampleDate.get().getStringValue("LoginAccount");
        // types[i] is expected to open screens[i], so both arrays must keep the same length and
        // order.
        int[] types = {1, 2, 3, 4, 1001, 1101};
        Class<?>[] screens = {T1Activity.class, BrivaroMainActivity.class, F1Activity.class, LHT201Activity.class,
                PreviewActivity.class, FoscamRealPlayActivity.class};
        int[] ids = new int[types.length];
        for (int i = 0; i < types.length; i++)
            ids[i] = server.addDevice(account, types[i], code("LH1010"));
        // Index 3 (type 4) is marked offline and index 4 (type 1001) virtual; the icon checks at
        // positions 3 and 4 depend on this.
        server.device(ids[3]).addProperty("isOnline", false);
        server.device(ids[4]).addProperty("isVirtual", true);
        pull(main.getSupportFragmentManager().findFragmentByTag("Self").getView().findViewById(R.id.self_gridLayout_prt));
        // One tile per device plus the trailing add tile: 6 + 1 = 7.
        waitFor(() -> grid(main).getAdapter().getCount() == types.length + 1);

        GridView grid = grid(main);
        assertEquals(R.mipmap.index_device, icon(grid, 0));
        assertEquals(R.mipmap.index_device_lht201_offline, icon(grid, 3));
        assertEquals(R.mipmap.ipc_ptz_share, icon(grid, 4));
        assertEquals(R.mipmap.index_add, icon(grid, types.length));
        for (int i = 0; i < types.length; i++) {
            grid.performItemClick(null, i, i);
            Intent opened = nextStarted(main, screens[i]);
            // The id extra is checked only for types 1, 3 and 4; for type 2 and types 1001 and
            // 1101 only the class of the started screen is checked.
            if (types[i] != 2 && types[i] < 1000)
                assertEquals(ids[i], opened.getIntExtra("id", 0));
        }

        waitFor(() -> !AdsAndNewsManage.adsString.isEmpty());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        HnActivity again = Robolectric.buildActivity(HnActivity.class, main.getIntent()).setup().get();
        View self = again.getSupportFragmentManager().findFragmentByTag("Self").getView();
        assertEquals(AdsAndNewsManage.adsString, ((TextView) self.findViewById(R.id.self_tv_topText)).getText().toString());
        // With the server banner present, the cached ads info must not name the built-in ads3
        // image.
        assertFalse(AdsAndNewsManage.getLocalAdsInfo().contains(String.valueOf(R.mipmap.ads3)));
    }

    @Test
    public void theStartUpDeviceOpensAfterTheFirstListLoadOfTheProcess() throws Exception {
        HnActivity main = loggedIn();
        int id = server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), 1, code("LH10111"));
        pull(main.getSupportFragmentManager().findFragmentByTag("Self").getView().findViewById(R.id.self_gridLayout_prt));
        waitFor(() -> grid(main).getAdapter().getCount() == 2);
        grid(main).performItemClick(null, 0, 0);
        T1Activity t1 = Robolectric.buildActivity(T1Activity.class, nextStarted(main, T1Activity.class)).setup().get();
        // T1Manage.t1 is filled in asynchronously, so the settings screen is opened only after it
        // refers to this device.
        waitFor(() -> T1Manage.t1 != null && T1Manage.t1.getDeviceId() == id);
        t1.goT1Set(null);
        T1SetActivity set = Robolectric.buildActivity(T1SetActivity.class, nextStarted(t1, T1SetActivity.class)).setup().get();
        set.findViewById(R.id.t1_set_index).performClick();

        // Setting the static flag back to true makes the next HnActivity act as the first launch
        // of the process.
        SelfFragment.first = true;
        HnActivity restarted = Robolectric.buildActivity(HnActivity.class, main.getIntent()).setup().get();
        assertEquals(id, nextStarted(restarted, T1Activity.class).getIntExtra("id", 0));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // A further launch without resetting the flag must start no screen, even after its list
        // has loaded.
        HnActivity again = Robolectric.buildActivity(HnActivity.class, main.getIntent()).setup().get();
        waitFor(() -> grid(again).getAdapter().getCount() == 2);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theAddHintShowsOverAnEmptyGridUntilDismissed() throws Exception {
        HnActivity main = loggedIn();
        View hint = main.getSupportFragmentManager().findFragmentByTag("Self").getView().findViewById(R.id.self_index);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        hint.findViewById(R.id.confirm).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        // The dismissal outlasts the activity: a relaunch whose grid holds only the add tile keeps
        // the hint gone.
        HnActivity again = Robolectric.buildActivity(HnActivity.class, main.getIntent()).setup().get();
        waitFor(() -> grid(again).getAdapter().getCount() == 1);
        assertEquals(View.GONE, again.getSupportFragmentManager().findFragmentByTag("Self").getView()
                .findViewById(R.id.self_index).getVisibility());
    }
}
