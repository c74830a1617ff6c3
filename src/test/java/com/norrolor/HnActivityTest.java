/*
 * Drives the main screen's add-device path under Robolectric. choose taps the grid's last tile
 * when nothing has been started yet, builds the type list from the started intent and clicks one
 * type button. scan builds the scanner from the next started intent, then types a code or backs
 * out. Both hand the child's result back to the main screen with receiveResult. Each test then
 * reads the next started screen or waits for a toast or dialog, so every add calls choose and then
 * scan in that order.
 */
package com.norrolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.client.android.CaptureActivity;
import com.norrolor.activity.device_add.FirstAddingDevice;
import com.norrolor.frames.SelfFragmentTest;
import com.norrolor.p2p.foscam.wirelesssetting.FoscamConnectionTypeActivity;
import com.norrolor.peephole.brivaro.smartlink.BrivaroWifiConnectionRemindActivity;
import com.norrolor.sub_activity.AddDeviceActivity;
import com.norrolor.sub_activity.AddDeviceCommonActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HnActivityTest extends AppTest {
    /**
     * Format with two %s slots separated by carriage returns; the camera test fills the first with
     * SelfFragmentTest.code("") from index 3 on and the second with "C6".
     */
    private static final String EZVIZ = "www.ys7.com\r%s\rABCDEF\rCS-%s-31WFR\r";

    /** Taps "+" when the list has loaded (or the type list comes back by itself) and picks a type. */
    private static void choose(HnActivity main, int button) {
        // A start that is already queued is used as it is; otherwise the grid must first load at
        // least one tile, and its last position is the add tile.
        if (shadowOf(main).peekNextStartedActivity() == null) {
            waitFor(() -> SelfFragmentTest.grid(main).getAdapter().getCount() >= 1);
            // With a count of 3, add is 2, the last tile, and performItemClick passes it both as
            // position and as id.
            int add = SelfFragmentTest.grid(main).getAdapter().getCount() - 1;
            SelfFragmentTest.grid(main).performItemClick(null, add, add);
        }
        // nextStarted consumes this intent, so later calls see only the starts made after it.
        Intent started = nextStarted(main, AddDeviceCommonActivity.class);
        AddDeviceCommonActivity types = Robolectric.buildActivity(AddDeviceCommonActivity.class, started).setup().get();
        types.findViewById(button).performClick();
        // The result goes back with the very intent the main screen started, so Robolectric
        // matches it to that request's code.
        shadowOf(main).receiveResult(started, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
    }

    /** Types the code into the scanner (null: backs out of it) and hands its result back. */
    private static void scan(HnActivity main, String code) {
        Intent started = nextStarted(main, CaptureActivity.class);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // The helper finds the scanner's controls by position under the content view's first
        // child: child 0's first child backs out, child 2 is the code field and child 3 submits.
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        if (code == null) {
            ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        } else {
            ((EditText) root.getChildAt(2)).setText(code);
            root.getChildAt(3).performClick();
        }
        shadowOf(main).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * It compares the whole message of the newest alert, so an older dialog with the same text
     * still matches as long as no later alert has been shown.
     */
    public static void waitForDialog(String text) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void aHostCodeOfTheChosenTypeOpensTheAddScreen() throws Exception {
        HnActivity main = loggedIn();
        choose(main, R.id.button4);
        // SelfFragmentTest.code builds the scanned code from this prefix, and the add screen must
        // receive that exact string in its result extra.
        String code = SelfFragmentTest.code("LH10111");
        scan(main, code);
        Intent add = nextStarted(main, AddDeviceActivity.class);
        assertEquals(code, add.getStringExtra("result"));
        // Button4 of the type list leads here to the type extra "1".
        assertEquals("1", add.getStringExtra("type"));
    }

    @Test
    public void cameraAndPeepholeCodesGoToTheirOwnAddFlows() throws Exception {
        HnActivity main = loggedIn();
        // The test opens the cloud session for the logged-in account and pulls the grid to
        // refresh, then waits for ComBase.EZ_ENABLE before the first scan.
        ezvizOpened(MySampleDate.get().getStringValue("LoginAccount"));
        SelfFragmentTest.pull(main.getSupportFragmentManager().findFragmentByTag("Self").getView().findViewById(R.id.self_gridLayout_prt));
        waitFor(() -> ComBase.EZ_ENABLE);
        choose(main, R.id.button2);
        // substring(3) drops the first three characters of the generated code before it fills the
        // format's first slot.
        scan(main, String.format(EZVIZ, SelfFragmentTest.code("").substring(3), "C6"));
        nextStarted(main, FirstAddingDevice.class);
        choose(main, R.id.button3);
        scan(main, "u=" + SelfFragmentTest.code("ABCDEFGH") + ";e=WXYZ");
        nextStarted(main, FoscamConnectionTypeActivity.class);
        // Button6 opens its Wi-Fi reminder screen straight from the type list, so no scan follows.
        choose(main, R.id.button6);
        nextStarted(main, BrivaroWifiConnectionRemindActivity.class);
    }

    @Test
    public void mismatchedRepeatedAndUnservedCodesAreRefused() throws Exception {
        HnActivity main = loggedIn();
        // Waits until ComBase.EZ_ENABLE is off, since this test opens no cloud session.
        waitFor(() -> !ComBase.EZ_ENABLE);
        String code = SelfFragmentTest.code("LH10111");
        // Registers a type-1 device whose code is "0000" followed by the scanned code from index 7
        // on; the second scan below is refused as a repeat of it.
        server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), 1, "0000" + code.substring(7));
        choose(main, R.id.button5);
        scan(main, code);
        // Button5 is a type the scanned code does not match, and the refusal shows as a toast
        // rather than a dialog.
        assertEquals(main.getString(R.string.jugg_device), ShadowToast.getTextOfLatestToast());
        choose(main, R.id.button4);
        scan(main, code);
        waitForDialog(main.getString(R.string.main_add_device_repeat));
        choose(main, R.id.button4);
        // A null code backs out of the scanner; choosing button1 afterwards leads to the
        // IsReceive3 dialog.
        scan(main, null);
        choose(main, R.id.button1);
        waitForDialog(main.getString(R.string.IsReceive3));
    }
}
