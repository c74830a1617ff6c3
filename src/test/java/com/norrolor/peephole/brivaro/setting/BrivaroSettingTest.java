/*
 * Robolectric tests of the peephole settings screens: doorbell light and tone, device information
 * and version pages, restart, motion detection, rename, delete, and refusals while the peephole is
 * offline. `settings()` must run first in each test, because it fills the `hn`, `main` and
 * `peephole` fields. It makes a fresh account and peephole, sets the version fields, and opens
 * settings only once `BrivaroManager.dynamicUid` shows the peephole cloud has answered. Each
 * change is checked on both sides: in the app through `BrivaroManager`'s device, and on the
 * device's JSON record in the fake server, which stands for what the peephole was told.
 */
package com.norrolor.peephole.brivaro.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.ScreensTest;
import com.norrolor.peephole.brivaro.BrivaroMainActivity;
import com.norrolor.peephole.brivaro.BrivaroManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BrivaroSettingTest extends ScreensTest {
    private HnActivity hn;
    private BrivaroMainActivity main;
    /**
     * The server's live JSON record for the peephole, read after each action to see which values
     * reached the device side.
     */
    private JsonObject peephole;

    /** The settings of a new peephole of a new account, opened from its home screen once the peephole cloud has answered. */
    private BrivaroSettingActivity settings() throws Exception {
        hn = loggedIn();
        String sn = "PH" + System.nanoTime();
        peephole = server.device(addPeephole(sn));
        // These raw values come back formatted: swVersion "1203" is shown as "V1.2.03", and
        // productVersion "2.1" as "V2.1".
        peephole.addProperty("swVersion", "1203");
        peephole.addProperty("productVersion", "2.1");
        main = openPeephole(hn);
        // The settings button is tapped only after the dynamic uid for this serial has arrived.
        waitFor(() -> ("uid" + sn).equals(BrivaroManager.dynamicUid));
        main.findViewById(R.id.brivaro_MainTopSettingIv).performClick();
        return next(main, BrivaroSettingActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void doorbellLightAndRingAreConfirmedByTheDeviceAndInfoVersionAndRestartWork() throws Exception {
        BrivaroSettingActivity settings = settings();
        assertEquals("V1.2.03", text(settings, R.id.brivaro_DeviceVersionTv));

        // The first toggle with this id on the settings page is the doorbell light switch.
        settings.findViewById(R.id.customized_togglebutton_switchview).performClick();
        // The app's device copy is waited on first. After that, the server value is expected to
        // already be 1.
        waitFor(() -> BrivaroManager.getInstance().getBrivaroDevice().getDbLightEnable() == 1);
        assertEquals(1, peephole.get("dbLightEnable").getAsInt());

        settings.findViewById(R.id.brivaroDoorbellToneLayout).performClick();
        // Picker index 2 shows "Tone 3" and is stored as doorbellRing 2, so the label counts from
        // one and the stored value from zero.
        pick(2);
        waitFor(() -> "Tone 3".equals(text(settings, R.id.brivaroDoorbellToneTv)));
        assertEquals(2, peephole.get("doorbellRing").getAsInt());

        settings.findViewById(R.id.brivaroDeviceInformationLayout).performClick();
        Activity info = next(settings, BrivaroDeviceInformationActivity.class);
        assertEquals(peephole.get("deviceUuid").getAsString(), text(info, R.id.brivaro_DeviceInfo_id));
        back(info, settings);
        settings.findViewById(R.id.brivaroDeviceVersionLayout).performClick();
        Activity version = next(settings, BrivaroDeviceVersionActivity.class);
        // The version page shows the software version with a trailing dot, unlike the settings
        // row's "V1.2.03".
        assertEquals("V1.2.03.", text(version, R.id.brivaro_DeviceVersionTv));
        assertEquals("V2.1", text(version, R.id.brivaro_version_plugin));
        back(version, settings);

        settings.findViewById(R.id.brivaroDeviceResetLayout).performClick();
        // Restart goes through a confirmation dialog before the restart toast appears.
        confirm(null);
        waitFor(() -> "设备重启成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void motionDetectionSendsOneChangeAtATime() throws Exception {
        BrivaroSettingActivity settings = settings();
        settings.findViewById(R.id.brivaroHumanMovementDetectionLayout).performClick();
        BrivaroHumanMovementDetectionActivity pir = next(settings, BrivaroHumanMovementDetectionActivity.class);
        // The detailed motion settings are visible while alarmEnable is still at its starting
        // value.
        assertEquals(View.VISIBLE, pir.findViewById(R.id.brivaro_pir_settingLayout).getVisibility());

        pir.findViewById(R.id.customized_togglebutton_switchview).performClick();
        // Turning the switch hides the detailed settings while the server's alarmEnable becomes 1.
        waitFor(() -> pir.findViewById(R.id.brivaro_pir_settingLayout).getVisibility() == View.GONE);
        assertEquals(1, peephole.get("alarmEnable").getAsInt());
        // Each row gives the layout to tap, the text view to read, and the picker index to choose.
        // The matching entry in `shown` is the label expected afterwards.
        int[][] choices = {{R.id.brivaroHMD_AutoAlarmTimeLayout, R.id.brivaroHMD_AutoAlarmTimeTv, 2},
                {R.id.brivaroHMD_MonitoringSensitivityLayout, R.id.brivaroHMD_MonitoringSensitivityTv, 1},
                {R.id.brivaroHMD_AlarmModeLayout, R.id.brivaroHMD_AlarmModeTv, 1},
                {R.id.brivaroHMD_ShootingCountLayout, R.id.brivaroHMD_ShootingCountTv, 2},
                {R.id.brivaroHMD_AlarmingRingToneSelectLayout, R.id.brivaroHMD_AlarmingRingToneTv, 3}};
        String[] shown = {"10 seconds", "Low", "Video", "3 photos", "Siren"};
        for (int i = 0; i < choices.length; i++) {
            int[] c = choices[i];
            String want = shown[i];
            pir.findViewById(c[0]).performClick();
            pick(c[2]);
            // Each label must update before the next choice is made, so only one change is
            // outstanding at a time.
            waitFor(() -> want.equals(text(pir, c[1])));
        }
        pir.findViewById(R.id.increase).performClick();
        // One tap on increase is expected to bring the volume to 5.
        waitFor(() -> BrivaroManager.getInstance().getBrivaroDevice().getVolume() == 5);
        // The six server values are joined into one string so all of them are compared at once.
        // Picker index 2 for sensing time gives 10, and index 2 for the shot count gives 3 photos
        // and a stored 3.
        assertEquals("[10, 1, 1, 3, 3, 5]", "[" + peephole.get("senseTime") + ", " + peephole.get("senseSensitivity") + ", "
                + peephole.get("format") + ", " + peephole.get("captureNum") + ", " + peephole.get("ringtone") + ", " + peephole.get("volume") + "]");
    }

    @Test
    public void renameGoesToTheServerAndBackToSettings() throws Exception {
        BrivaroSettingActivity settings = settings();
        settings.findViewById(R.id.brivaroDeviceSettingRenameLayout).performClick();
        BrivaroDeviceRenameActivity rename = next(settings, BrivaroDeviceRenameActivity.class);
        assertEquals(peephole.get("name").getAsString(), text(rename, R.id.brivaroRenameDevice_etName));
        ((EditText) rename.findViewById(R.id.brivaroRenameDevice_etName)).setText(" Front door ");
        rename.findViewById(R.id.brivaroRenameDevice_button).performClick();
        // The rename screen finishes only after the server has taken the name, and the settings
        // screen is shown again after that.
        waitFor(rename::isFinishing);
        back(rename, settings);
        assertEquals("Front door", text(settings, R.id.brivaroDeviceSettingName));
        assertEquals("Front door", peephole.get("name").getAsString());
    }

    @Test
    public void deleteLeavesThePeepholeCloudAndTheServer() throws Exception {
        BrivaroSettingActivity settings = settings();
        // The id is read before deleting, because the server record is gone afterwards.
        int id = peephole.get("deviceId").getAsInt();
        settings.findViewById(R.id.brivaroDeviceDeleteLayout).performClick();
        confirm(null);
        started(settings, HnActivity.class);
        assertNull(server.device(id));
        // The list is fetched again from the peephole cloud, so the emptiness checked here comes
        // from the cloud and not from a cached list.
        BrivaroManager.getInstance().obtainDeviceList();
        waitFor(() -> BrivaroManager.getInstance().getBrivaroDeviceList().getBdylist().isEmpty());
        assertTrue(BrivaroManager.getInstance().getBrivaroDeviceList().getOnlines().isEmpty());
    }

    @Test
    public void aPeepholeGoneOfflineRefusesTheChangeWithAMessage() throws Exception {
        BrivaroSettingActivity settings = settings();
        // The peephole is marked offline after settings has opened, so the screens are already
        // loaded when the changes are refused.
        peephole.addProperty("isOnline", false);
        settings.findViewById(R.id.customized_togglebutton_switchview).performClick();
        waitFor(() -> settings.getString(R.string.brivaro_Doorbell_Toggle_Setting_Failed).equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.brivaroHumanMovementDetectionLayout).performClick();
        BrivaroHumanMovementDetectionActivity pir = next(settings, BrivaroHumanMovementDetectionActivity.class);
        pir.findViewById(R.id.customized_togglebutton_switchview).performClick();
        waitFor(() -> pir.getString(R.string.brivaro_HMD_Setting_Failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, pir.findViewById(R.id.brivaro_pir_settingLayout).getVisibility());
        // Neither the server nor the app's device copy changed for either refused switch.
        assertEquals("[0, 0]", "[" + peephole.get("dbLightEnable") + ", " + peephole.get("alarmEnable") + "]");
        assertEquals("[0, 0]", "[" + BrivaroManager.getInstance().getBrivaroDevice().getDbLightEnable() + ", "
                + BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable() + "]");
    }
}
