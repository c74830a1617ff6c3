/*
 * Drives the Ezviz camera-adding screens under Robolectric, from a scanned label through the Wi-Fi
 * form back to the main screen, and checks the results against the Ezviz test service and the
 * app's stored "EzvizTokey" value. Each test starts from a login made by inherited helpers.
 * addOverWifi builds every next screen from the intent the one before it started, so the screens
 * must be driven in that order. The tests cover two camera models and their grid icons, the Wi-Fi
 * name handed on to the next screen, and opening the Ezviz service with an SMS code.
 */
package com.norrolor.activity.device_add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.register.RegisterEzviz;
import com.norrolor.activity.video.EzvizCase;
import com.norrolor.widget.MySampleDate;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EzvizAddTest extends EzvizCase {

    /** "+" → the camera's type → scan of its label → Wi-Fi password → the camera joins and is added → back on the main screen. */
    private static void addOverWifi(HnActivity hn, String serial, String model) throws Exception {
        scan(hn, qr(serial, model));
        // setup runs the new screen through create, start and resume, so its views exist before
        // the fields are filled.
        FirstAddingDevice first = Robolectric.buildActivity(FirstAddingDevice.class, nextStarted(hn, FirstAddingDevice.class)).setup().get();
        // The tap further down waits until the app's stored token equals the token the service
        // holds for the account.
        waitFor(() -> EZOpenSDK.accessToken(account()).equals(MySampleDate.get().getStringValue("EzvizTokey")));
        ((EditText) first.findViewById(R.id.fistAddingDevice_etPassword)).setText("wifi-pass");
        first.findViewById(R.id.firstAddingDevice_FirstAddBt).performClick();
        ThirdAddingDevice third = Robolectric.buildActivity(ThirdAddingDevice.class, nextStarted(first, ThirdAddingDevice.class)).setup().get();
        Thread.sleep(20000);
        // After the fixed sleep, the flow polls until add_confirm is shown, which is the sign the
        // flow has reached its last step.
        waitFor(() -> third.findViewById(R.id.add_confirm).getVisibility() == View.VISIBLE);
        third.findViewById(R.id.add_button2).performClick();
        nextStarted(third, HnActivity.class);
    }

    /**
     * Builds the grid tile at the serial's position and reads the resource id its image drawable
     * was made from, so the icons are compared as resources, not as bitmaps.
     */
    private static int icon(GridView grid, String serial) {
        View tile = grid.getAdapter().getView(position(grid, serial), null, grid);
        return shadowOf(((ImageView) tile.findViewById(R.id.device_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addsAFixedAndAPanTiltCameraOverWifi() throws Exception {
        HnActivity hn = loggedInWithEzviz();
        onWifi("HomeNet");
        // These are two fresh serials, one for each model added below.
        String fixed = newSerial(false), ptz = newSerial(true);
        addOverWifi(hn, fixed, "CS-C2C-31WFR");
        addOverWifi(hn, ptz, "CS-C6-21WFR");
        // Both serials must reach the grid, and the grid returned for the second one serves both
        // icon lookups.
        onGrid(hn, fixed);
        GridView grid = onGrid(hn, ptz);
        assertEquals(R.mipmap.ipc, icon(grid, fixed));
        assertEquals(R.mipmap.ipc_ptz, icon(grid, ptz));
    }

    @Test
    public void theEditedWifiNameIsTheOneSent() throws Exception {
        HnActivity hn = loggedInWithEzviz();
        onWifi("HomeNet");
        scan(hn, qr(newSerial(false), "CS-C2C-31WFR"));
        FirstAddingDevice first = Robolectric.buildActivity(FirstAddingDevice.class, nextStarted(hn, FirstAddingDevice.class)).setup().get();
        waitFor(() -> EZOpenSDK.accessToken(account()).equals(MySampleDate.get().getStringValue("EzvizTokey")));
        ((EditText) first.findViewById(R.id.fistAddingDevice_etWifiName)).setText("Upstairs");
        ((EditText) first.findViewById(R.id.fistAddingDevice_etPassword)).setText("wifi-pass");
        first.findViewById(R.id.firstAddingDevice_FirstAddBt).performClick();
        // The name typed over the prefilled "HomeNet" must be the "WifiID" extra carried to the
        // next screen.
        assertEquals("Upstairs", nextStarted(first, ThirdAddingDevice.class).getStringExtra("WifiID"));
    }

    @Test
    public void opensTheEzvizServiceWithTheSmsCode() throws Exception {
        String phone = newAccount();
        EZOpenSDK.signUp(phone); // an Ezviz account made in Ezviz's own app; the service for this app is not open
        HnActivity hn = loggedIn(phone);
        requestsDone();
        scan(hn, qr(newSerial(true), "CS-C6-21WFR"));
        FirstAddingDevice first = Robolectric.buildActivity(FirstAddingDevice.class, nextStarted(hn, FirstAddingDevice.class)).setup().get();
        // The first adding screen sends this account, whose service is not open, to RegisterEzviz
        // instead of the Wi-Fi form.
        RegisterEzviz reg = Robolectric.buildActivity(RegisterEzviz.class, nextStarted(first, RegisterEzviz.class)).setup().get();
        reg.findViewById(R.id.registerEzviz_tvGetVerification).performClick();
        // The title layout turning visible after the tap is the sign the code request is done.
        waitFor(() -> reg.findViewById(R.id.registerEzviz_LayoutTitle).getVisibility() == View.VISIBLE);
        String sms = EZOpenSDK.smsCode(phone);
        EditText code = reg.findViewById(R.id.registerEzviz_etVeri);
        // The wrong code is always different from the real one: if the real code is "000000" the
        // test types "111111", otherwise it types "000000".
        code.setText(sms.equals("000000") ? "111111" : "000000");
        // Clearing toasts lets the wait below see only the toast caused by this confirm.
        ShadowToast.reset();
        reg.findViewById(R.id.registerEzviz_btConfirm).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        requestsDone();
        // A wrong code must show no dialog and leave the screen open.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(reg.isFinishing());

        code.setText(sms);
        reg.findViewById(R.id.registerEzviz_btConfirm).performClick();
        // With the right code, a dialog with the bind reminder appears and the account's token is
        // stored.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(reg.getString(R.string.personal_tel_bind_remind), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(EZOpenSDK.accessToken(phone), MySampleDate.get().getStringValue("EzvizTokey"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The dialog's positive button must start a screen with "closeAPP" set to true.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getBooleanExtra("closeAPP", false));
    }
}
