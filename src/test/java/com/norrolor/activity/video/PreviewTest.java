/*
 * Robolectric tests drive the camera preview screen through its buttons, swipes, broadcasts and
 * shadowed system services. They check the outcome in the views, toasts, dialogs and saved files,
 * and in the state held by the EzVideoControl singleton. Most tests take a playing screen from the
 * inherited playing helper for a camera made by ezCamera. The shared-camera test instead opens
 * screens itself through open, so it can change the share window and rights between two openings.
 * Results are polled through the inherited waitFor and waitTicking helpers rather than asserted at
 * once.
 */
package com.norrolor.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.TrafficStats;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.control.EzVideoControl;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.util.Calendar;

/**
 * The logged-in screen, camera setup, wait helpers and the deviceId and screens fields used below
 * all come from EzvizCase.
 */
public class PreviewTest extends EzvizCase {

    @Test
    public void livePlaysWithSoundQualityFullScreenAndMobileDataWarning() throws Exception {
        // Sound state lives in the EzVideoControl singleton, not in the activity, so the test
        // reads it there before and after the tap.
        PreviewActivity p = playing(loggedIn(), ezCamera(1002)).get();
        assertEquals(EzVideoControl.State.OPEN, EzVideoControl.getI().getPreSoundState());
        p.findViewById(R.id.ezVideo_SoundBt).performClick();
        assertEquals(EzVideoControl.State.CLOSE, EzVideoControl.getI().getPreSoundState());

        p.findViewById(R.id.ezVideoLevel_tvBt).performClick();
        // The quality choices appear in a popup window, taken as the application's latest one, and
        // the fluent button inside it is tapped.
        PopupWindow levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        levels.getContentView().findViewById(R.id.ezVideo_tvFluentBt).performClick();
        TextView level = p.findViewById(R.id.ezVideoLevel_tvBt);
        // waitTicking keeps polling until the label reads the Fluent string and the control
        // reports preview state 3, both at the same time.
        waitTicking(() -> level.getText().toString().equals(p.getString(R.string.Fluent)) && EzVideoControl.getI().getPreviewState() == 3);

        p.findViewById(R.id.ezVideo_FullBt).performClick();
        // The full-screen tap only requests sensor landscape; the layout change is checked after
        // rotate delivers the landscape configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, p.findViewById(R.id.ezVideo_layoutTop).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.video_fullControlLayout).getVisibility());
        // The zoom button leaves full screen, and the portrait rotation then brings the top bar
        // back.
        p.findViewById(R.id.video_fullZooBt).performClick();
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, p.findViewById(R.id.ezVideo_layoutTop).getVisibility());

        // Raises the shadowed mobile byte count by one mebibyte more than ComBase.flowRemindLimit,
        // which is counted in mebibytes. With a limit of 10, the step is 11 × 1024 × 1024 =
        // 11,534,336 bytes.
        ShadowTrafficStats.setMobileRxBytes((int) TrafficStats.getMobileRxBytes() + (ComBase.flowRemindLimit + 1) * 1024 * 1024);
        waitFor(() -> p.getString(R.string.flow_remind).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Accepting the flow warning closes the screen and leaves the control at preview state 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(p::isFinishing);
        assertEquals(2, EzVideoControl.getI().getPreviewState());
    }

    @Test
    public void talksBackWhilePlaying() throws Exception {
        PreviewActivity p = playing(loggedIn(), ezCamera(1002)).get();
        // Talk-back shows its panel and opens voice talk in the singleton; the close button both
        // closes the talk and hides the panel.
        p.findViewById(R.id.ezVideo_LayoutTalkBack).performClick();
        waitFor(() -> p.findViewById(R.id.previewTalk_Layout).getVisibility() == View.VISIBLE);
        assertEquals(EzVideoControl.State.OPEN, EzVideoControl.getI().getVoiceTalkState());
        p.findViewById(R.id.voidTalk_ivCloseBt).performClick();
        assertEquals(EzVideoControl.State.CLOSE, EzVideoControl.getI().getVoiceTalkState());
        assertEquals(View.GONE, p.findViewById(R.id.previewTalk_Layout).getVisibility());
    }

    @Test
    public void leavesWhenTheShareIsCancelled() throws Exception {
        PreviewActivity p = playing(loggedIn(), ezCamera(1002)).get();
        // The broadcast carries only the action name; idling the main looper delivers it before
        // isFinishing is checked.
        p.sendBroadcast(new Intent("PreviewActivity.DelShareDeviceAction"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isFinishing());
    }

    @Test
    public void swipeTurnsThePanTiltCamera() throws Exception {
        HnActivity hn = loggedIn();
        String serial = ezCamera(1001);
        PreviewActivity p = playing(hn, serial).get();
        // For this camera the pan-tilt tip starts visible, and a tap on it hides it before the
        // swipe.
        View tip = p.findViewById(R.id.ezVideo_c6_control_remind);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        // swipe(…, 200, 0) ends at (300, 100), a rightward swipe; the wait looks for the SDK log
        // line of a rightward PTZ command with the stop action under the serial.
        swipe(p.findViewById(R.id.ezVideo_SurfaceView), 200, 0);
        waitFor(() -> logged("EZOpenSDK", serial + " PTZ EZPTZCommandRight EZPTZActionSTOP"));
    }

    @Test
    public void snapshotAndRecordingGoToTheAppFolder() throws Exception {
        HnActivity hn = loggedIn();
        String serial = ezCamera(1002);
        PreviewActivity p = playing(hn, serial).get();
        // Reports 100000 total, free and available blocks for external storage, so any free-space
        // check on it sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File folder = new File(ComBase.getFilePath(p));
        p.findViewById(R.id.ezVideo_layoutCapture).performClick();
        waitFor(() -> p.getString(R.string.Foscam_Savedmyphotoalbum).equals(ShadowToast.getTextOfLatestToast()));
        // Only JPEG files named after the serial count; exactly one must exist and have content.
        File[] pictures = folder.listFiles((d, n) -> n.startsWith(serial) && n.endsWith(".jpg"));
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);

        // Clearing toasts keeps the snapshot's saved toast from satisfying the wait after the
        // recording stops.
        ShadowToast.reset();
        // The first tap starts recording and shows the record state layout; the second stops it
        // and gives the same saved toast.
        p.findViewById(R.id.ezVideo_recordLayout).performClick();
        waitFor(() -> p.findViewById(R.id.recordStateLayout).getVisibility() == View.VISIBLE);
        p.findViewById(R.id.ezVideo_recordLayout).performClick();
        waitFor(() -> p.getString(R.string.Foscam_Savedmyphotoalbum).equals(ShadowToast.getTextOfLatestToast()));
        // The recorded clip's path is read from EzVideoControl.RECORD_FILE_PATH. Its parent is
        // compared canonically, so differently written paths to the app folder still match.
        File clip = new File(EzVideoControl.RECORD_FILE_PATH);
        assertEquals(folder.getCanonicalPath(), clip.getParentFile().getCanonicalPath());
        assertTrue(clip.getName().startsWith(serial) && clip.length() > 0);
    }

    @Test
    public void sharedCameraKeepsToItsTimeAndRights() throws Exception {
        HnActivity hn = loggedIn();
        String serial = ezCamera(1001);
        MySampleDate.get().saveStringValue(serial, "ABCDEF");
        // The share record from the inherited shared helper is edited in place, and each later
        // open reads the edited values.
        JsonObject d = shared(deviceId);
        // Times are seconds of the day, counted from the start of the current hour. The window
        // starts two hours later and ends three hours later, wrapping by the modulo, so the
        // current time falls outside it. At 22:40, now = 79200, start = 86400 % 86400 = 0 and end
        // = 3600.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 3600;
        d.addProperty("shareStart", (now + 7200) % 86400);
        d.addProperty("shareEnd", (now + 10800) % 86400);
        PreviewActivity p = open(hn, serial);
        waitTicking(() -> p.getString(R.string.NotTimeRange).equals(((TextView) p.findViewById(R.id.previewCenter_tvTitle)).getText().toString()));
        // Outside the window, the title shows NotTimeRange and the control stays at preview state
        // 0.
        assertEquals(0, EzVideoControl.getI().getPreviewState());

        // A window from 0 to 86400 covers the whole day, and turning off the three rights makes
        // each blocked action show its own refusal toast.
        d.addProperty("shareStart", 0);
        d.addProperty("shareEnd", 86400);
        for (String right : new String[]{"authIpcTalk", "authIpcCloud", "authIpcPlayback"})
            d.addProperty(right, false);
        PreviewActivity q = open(hn, serial);
        // The second screen must reach preview state 3 before the refused actions are tried.
        waitTicking(() -> EzVideoControl.getI().getPreviewState() == 3);
        q.findViewById(R.id.ezVideo_LayoutTalkBack).performClick();
        assertEquals(q.getString(R.string.NotTalkPression), ShadowToast.getTextOfLatestToast());
        swipe(q.findViewById(R.id.ezVideo_SurfaceView), 0, 200);
        assertEquals(q.getString(R.string.NotPtzPression), ShadowToast.getTextOfLatestToast());
        q.findViewById(R.id.ezVideo_PlaybackBt).performClick();
        assertEquals(q.getString(R.string.NotPlaybackPression), ShadowToast.getTextOfLatestToast());
        // The refused talk-back leaves voice talk closed.
        assertEquals(EzVideoControl.State.CLOSE, EzVideoControl.getI().getVoiceTalkState());
    }

    /**
     * Builds and sets up a preview screen from the intent made by openTile, and records its
     * controller in the inherited screens list.
     */
    private PreviewActivity open(HnActivity hn, String serial) {
        ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class, openTile(hn, serial, PreviewActivity.class)).setup();
        screens.add(c);
        return c.get();
    }

    /**
     * Sends only a down event at (100, 100) and an up event 10 ms later, shifted by dx and dy,
     * with no move events; swipe(v, 0, 200) ends at (100, 300).
     */
    private static void swipe(View v, float dx, float dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }
}
