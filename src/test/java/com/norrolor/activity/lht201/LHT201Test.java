package com.norrolor.activity.lht201;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.norrolor.HnActivity;
import com.norrolor.HostTest;
import com.norrolor.R;
import com.norrolor.sub_activity.AddDeviceCommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LHT201Test extends HostTest {

    /** The LHT201's tile in the device grid opens its panel, once the host and its fittings are loaded. */
    static LHT201Activity openLHT201(HnActivity main) {
        openTile(main, 2, 0);
        LHT201Activity panel = Robolectric.buildActivity(LHT201Activity.class, nextStarted(main, LHT201Activity.class)).setup().get();
        waitFor(() -> panel.findViewById(R.id.t1_mode_away).getBackground() != null || panel.findViewById(R.id.t1_mode_stay).getBackground() != null
                || panel.findViewById(R.id.t1_mode_disalarm).getBackground() != null);
        return panel;
    }

    static int fittingsShown(LHT201Activity panel) {
        return ((ListView) panel.findViewById(R.id.t1_device_list)).getAdapter().getCount();
    }

    @Test
    public void panelArmsAddsAndDeletesFittingsShowsTheUpdateBadgeAndOpensLiveVideo() throws Exception {
        HnActivity main = loggedIn();
        String code = "LH10412" + newId();
        int id = newHost(main, 4, code);
        server.device(id).addProperty("mainVersion", "A1_B1_C1");
        server.setFirmware(code.substring(3, 7), "A2_B1_C1", "camera fixes");
        server.addPart(id, "LH02101" + newId());
        LHT201Activity panel = openLHT201(main);
        waitFor(() -> fittingsShown(panel) == 1 && panel.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        panel.findViewById(R.id.t1_mode_away).performClick();
        waitFor(() -> panel.getString(R.string.t1_away_alarm_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.device(id).get("defendState").getAsInt());

        panel.findViewById(R.id.t1_add_device).performClick();
        Intent kinds = nextStarted(panel, AddDeviceCommonActivity.class);
        AddDeviceCommonActivity kind = Robolectric.buildActivity(AddDeviceCommonActivity.class, kinds).setup().get();
        kind.findViewById(R.id.button1).performClick();
        returnTo(panel, kinds, kind);
        Intent scan = nextStarted(panel, CaptureActivity.class);
        shadowOf(panel).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "LH02101" + newId()).putExtra("input", true));
        waitFor(() -> fittingsShown(panel) == 2);

        ListView fittings = panel.findViewById(R.id.t1_device_list);
        fittings.getOnItemLongClickListener().onItemLongClick(fittings, null, 0, 0);
        confirm(panel.getString(R.string.t1_fitting_delete_remind));
        waitFor(() -> fittingsShown(panel) == 1);

        panel.onclick_play(null);
        nextStarted(panel, LHT201VideoActivity.class);
    }
}
