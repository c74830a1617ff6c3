package com.norrolor.activity.device_add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.register.RegisterEzviz;
import com.norrolor.activity.video.EzvizCase;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EzvizAddTest extends EzvizCase {

    @Test
    public void addsAnEzvizCameraOverWifi() throws Exception {
        HnActivity hn = loggedInWithEzviz();
        onWifi("HomeNet");
        String serial = newSerial();
        scan(hn, qr(serial, "CS-C2C-31WFR"));
        FirstAddingDevice first = Robolectric.buildActivity(FirstAddingDevice.class, nextStarted(hn, FirstAddingDevice.class)).setup().get();
        waitFor(() -> EZOpenSDK.accessToken(account()).equals(MySampleDate.get().getStringValue("EzvizTokey")));
        ((EditText) first.findViewById(R.id.fistAddingDevice_etPassword)).setText("wifi-pass");
        first.findViewById(R.id.firstAddingDevice_FirstAddBt).performClick();
        ThirdAddingDevice third = Robolectric.buildActivity(ThirdAddingDevice.class, nextStarted(first, ThirdAddingDevice.class)).setup().get();
        Thread.sleep(20000);
        waitFor(() -> third.findViewById(R.id.add_confirm).getVisibility() == View.VISIBLE);
        third.findViewById(R.id.add_button2).performClick();
        nextStarted(third, HnActivity.class);
        assertEquals(1, EZOpenSDK.getInstance().getDeviceInfo(serial).getStatus());
        onGrid(hn, serial);
        assertEquals(1001, server.device(serial).get("type").getAsInt());
    }

    @Test
    public void opensTheEzvizServiceWithTheSmsCode() throws Exception {
        HnActivity hn = loggedIn();
        Intent scanner = scanner(hn);
        ComBase.EZ_ENABLE = true; // as an earlier account's sync left it in this process
        shadowOf(hn).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", qr(newSerial(), "CS-C6-21WFR")));
        FirstAddingDevice first = Robolectric.buildActivity(FirstAddingDevice.class, nextStarted(hn, FirstAddingDevice.class)).setup().get();
        RegisterEzviz reg = Robolectric.buildActivity(RegisterEzviz.class, nextStarted(first, RegisterEzviz.class)).setup().get();
        reg.findViewById(R.id.registerEzviz_tvGetVerification).performClick();
        waitFor(() -> reg.findViewById(R.id.registerEzviz_LayoutTitle).getVisibility() == View.VISIBLE);
        String sms = EZOpenSDK.smsCode(account());
        EditText code = reg.findViewById(R.id.registerEzviz_etVeri);
        code.setText(sms.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        reg.findViewById(R.id.registerEzviz_btConfirm).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(EZOpenSDK.accessToken(account()));

        code.setText(sms);
        reg.findViewById(R.id.registerEzviz_btConfirm).performClick();
        waitFor(() -> EZOpenSDK.accessToken(account()) != null
                && EZOpenSDK.accessToken(account()).equals(MySampleDate.get().getStringValue("EzvizTokey")));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getBooleanExtra("closeAPP", false));
    }
}
