/*
 * Tests the camera settings screen reached from a camera's live view, running against the Ezviz
 * SDK and the test cloud server. The settings helper opens the preview for a camera tile, taps its
 * gear, and builds the settings activity from the intent this starts. Renaming goes through a
 * separate activity whose result is passed back by hand. Deleting is checked in three places: the
 * SDK, the server, and the device grid.
 */
package com.norrolor.sub_activity.video_preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.video.EzvizCase;
import com.norrolor.activity.video.PreviewActivity;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class IPCSetTest extends EzvizCase {

    /** The camera's live view → its gear. */
    private IPCSetActivity settings(HnActivity hn, String serial) {
        // The controller is added to screens together with the others the test opens.
        ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class, openTile(hn, serial, PreviewActivity.class)).setup();
        screens.add(c);
        c.get().findViewById(R.id.ezVideo_setBt).performClick();
        return Robolectric.buildActivity(IPCSetActivity.class, nextStarted(c.get(), IPCSetActivity.class)).setup().get();
    }

    @Test
    public void renamesTheCamera() throws Exception {
        HnActivity hn = loggedIn();
        IPCSetActivity set = settings(hn, ezCamera(1002));
        set.findViewById(R.id.ipcSet_reNameLayout).performClick();
        Intent open = nextStarted(set, IPCRenameDevice.class);
        IPCRenameDevice rename = Robolectric.buildActivity(IPCRenameDevice.class, open).setup().get();
        ((EditText) rename.findViewById(R.id.renameDevice_etName)).setText("Porch");
        rename.findViewById(R.id.renameDevice_button).performClick();
        waitFor(rename::isFinishing);
        assertEquals("Porch", server.device(deviceId).get("name").getAsString());
        // Robolectric does not deliver the rename result, so it is passed to the settings screen
        // by hand before the shown name is checked.
        shadowOf(set).receiveResult(open, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Porch", ((TextView) set.findViewById(R.id.ipcSet_deviceName)).getText().toString());
    }

    @Test
    public void deletesTheCameraFromTheEzvizAccountAndTheGrid() throws Exception {
        // Unlike the rename test, this test logs in with an Ezviz account, since the deletion must
        // also reach that account.
        HnActivity hn = loggedInWithEzviz();
        String serial = ezCamera(1002);
        IPCSetActivity set = settings(hn, serial);
        set.findViewById(R.id.ipcSet_delBt).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(set, HnActivity.class);
        try {
            // After deletion the SDK lookup must throw BaseException; reaching fail means the
            // camera is still on the Ezviz account.
            EZOpenSDK.getInstance().getDeviceInfo(serial);
            fail();
        } catch (BaseException expected) {
        }
        assertNull(server.device(serial));
        GridView grid = hn.findViewById(R.id.self_gridLayout);
        // A negative position means the serial is no longer in the grid; the grid is reloaded
        // between polls because it does not refresh by itself.
        waitFor(() -> position(grid, serial) < 0, () -> reloadGrid(hn));
    }
}
