/*
 * Robolectric tests of adding host devices through AddDeviceActivity: a T1 keyed through ulink, an
 * F1 set up through smart link, and an LHT201 through smart connection. They also cover the guide
 * shown when a host was not reset, and re-keying a T1 whose key failed, starting from its panel.
 * The system property ulink.hosts names the host id the ulink side reports. The code entered
 * carries that id after its first seven characters. Checks go to the server record and, through
 * `UlinkNative.ulinkOpen`, to whether the host accepts the key the server stored.
 */
package com.norrolor.sub_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelor.hf.smartlink.LinkedModules;
import com.google.gson.JsonObject;
import com.norrolor.HnActivity;
import com.norrolor.HostTest;
import com.norrolor.R;
import com.norrolor.activity.T1Activity;
import com.ralsanix.HelpMessage;
import com.ulink.UlinkNative;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddDeviceTest extends HostTest {

    @Test
    public void addsAT1FoundAndKeyedThroughUlink() throws Exception {
        String id = newId();
        // Code "LH10111"+id is expected to appear on the server as host "0000"+id.
        System.setProperty("ulink.hosts", "0000" + id);
        AddDeviceActivity add = openAdd(loggedIn(), R.id.button4, "LH10111" + id, "T1");
        // The Wi-Fi name field is expected to be prefilled with "Home".
        assertEquals("Home", ((EditText) add.findViewById(R.id.add_input_wifi_name)).getText().toString());
        ((EditText) add.findViewById(R.id.add_input_wifi_pw)).setText("wifi-pass");
        add.findViewById(R.id.add_button2).performClick();
        waitFor(() -> succeeded(add));
        JsonObject host = server.device("0000" + id);
        assertEquals(1, host.get("type").getAsInt());
        // A positive result from ulinkOpen means the host opens with the key the server stored.
        assertTrue(UlinkNative.ulinkOpen("0000" + id, host.get("encryptKey").getAsString()) > 0);
        // Tapping the same button after success closes the screen with result code 6.
        add.findViewById(R.id.add_button2).performClick();
        assertEquals(6, shadowOf(add).getResultCode());
    }

    @Test
    public void addsAnF1ThroughSmartLinkWithTheF1GuideAndTheDefaultPassword() throws Exception {
        String code = "LH10312" + newId();
        AddDeviceActivity add = openAdd(loggedIn(), R.id.button5, code, "F1");
        add.findViewById(R.id.add_button2).performClick();
        waitAdvancing(() -> succeeded(add));
        JsonObject f1 = server.device(code);
        assertEquals(3, f1.get("type").getAsInt());
        // The MAC is the code without its first seven characters. For "LH10312"+id it is `id`, the
        // key the smart-link module settings are read under.
        String mac = code.substring(7);
        assertEquals(f1.get("encryptKey").getAsString(), LinkedModules.setting(mac, "HORNKEY"));
        assertEquals(server.url(), "http://" + LinkedModules.setting(mac, "HORNIP") + ":" + LinkedModules.setting(mac, "HORNPORT") + "/");
    }

    @Test
    public void addsAnLHT201ThroughSmartConnectionWithItsTutkId() throws Exception {
        String code = "LH10412" + newId();
        AddDeviceActivity add = openAdd(loggedIn(), R.id.button7, code, "LHT201");
        add.findViewById(R.id.add_button2).performClick();
        // While connecting, the device id label shows the LHT201 type text in place of an id.
        assertEquals(add.getString(R.string.lht201_info_type), ((TextView) add.findViewById(R.id.device_id)).getText().toString());
        waitFor(() -> server.device(code) != null);
        waitFor(() -> succeeded(add));
        JsonObject lht201 = server.device(code);
        assertEquals(4, lht201.get("type").getAsInt());
        // The TUTK serial stored for the device is expected to be 20 characters long.
        assertEquals(20, lht201.get("tutkSn").getAsString().length());
    }

    @Test
    public void aHostNotResetLeadsToItsGuidePageWithHelpAndRetry() throws Exception {
        String id = newId();
        System.setProperty("ulink.hosts", "0000" + id);
        // The host is first keyed by a different owner with its own key, so it counts as not reset
        // and the add is expected to fail.
        UlinkNative.ulinkInit("earlier", "owner");
        UlinkNative.readPidListInit("Home", "pass");
        UlinkNative.ulinkOnlyKeyConfig("0000" + id, "0123456789ABCDEF");
        AddDeviceActivity add = openAdd(loggedIn(), R.id.button4, "LH10111" + id, "T1");
        add.findViewById(R.id.add_button2).performClick();
        Intent failed = nextStarted(add, GuideAddActivity.class);
        // Guide position 5 opens page_6, so positions count from zero and page ids from one.
        assertEquals(5, failed.getIntExtra("position", 0));
        GuideAddActivity guide = Robolectric.buildActivity(GuideAddActivity.class, failed).setup().get();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.page_6).getVisibility());
        guide.findViewById(R.id.guide_btn15).performClick();
        HelpCommonProblemActivity help = Robolectric.buildActivity(HelpCommonProblemActivity.class,
                nextStarted(guide, HelpCommonProblemActivity.class)).setup().get();
        ListView problems = help.findViewById(R.id.message_list);
        // The help list opens with problem 6 already expanded.
        assertTrue(((HelpMessage) problems.getAdapter().getItem(6)).isShow());
        guide.findViewById(R.id.guide_btn13).performClick();
        // Retry goes back to the add screen, fails the same way at guide position 5, and leaves no
        // host on the server.
        returnTo(add, failed, guide);
        assertEquals(5, nextStarted(add, GuideAddActivity.class).getIntExtra("position", 0));
        assertNull(server.device("0000" + id));
    }

    @Test
    public void aT1WhoseKeyFailedIsReKeyedThroughUlinkWithItsStoredKey() throws Exception {
        String id = newId();
        System.setProperty("ulink.hosts", "0000" + id);
        HnActivity main = loggedIn();
        int host = newHost(main, 1, "0000" + id);
        // A state of 2 on the host record leads the panel to show the wrong-key dialog, whose
        // confirm opens the add screen.
        server.device(host).addProperty("state", 2);
        openTile(main, 2, 0);
        T1Activity panel = Robolectric.buildActivity(T1Activity.class, nextStarted(main, T1Activity.class)).setup().get();
        confirm(panel.getString(R.string.t1_offline_key_wrong));
        AddDeviceActivity add = pastGuide(Robolectric.buildActivity(AddDeviceActivity.class, nextStarted(panel, AddDeviceActivity.class)).setup().get(), "T1");
        add.findViewById(R.id.add_button2).performClick();
        waitFor(() -> ((TextView) add.findViewById(R.id.add_device_name)).getText().toString()
                .equals(add.getString(R.string.t1_set_wifi_reset_success)));
        assertTrue(UlinkNative.ulinkOpen("0000" + id, server.device(host).get("encryptKey").getAsString()) > 0);
        // Re-keying keeps the same deviceId, so the existing host record is updated and no new one
        // is made.
        assertEquals(host, server.device("0000" + id).get("deviceId").getAsInt());
    }
}
