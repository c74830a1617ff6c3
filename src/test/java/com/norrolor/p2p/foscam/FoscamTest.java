/*
 * Robolectric tests that take Foscam cameras through the app: adding one by QR scan over Wi-Fi or
 * cable, live view controls, limits on shared cameras, pan and tilt, snapshots and recording,
 * alarm-record playback, and the settings screens. Helpers talk to the camera through FosSdkJNI
 * directly to pick a model, replace the factory admin account and check results, while the test
 * server holds the matching device record. Each screen is built from the intent the screen before
 * it started, and long-lived controllers are kept in screens. Static state links the helpers:
 * newUid sets modelType, which foscamCamera reads right after, and foscamCamera sets deviceId,
 * which the tests use for server lookups and file names.
 */
package com.norrolor.p2p.foscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.StrData;
import com.google.gson.JsonObject;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.video.EzvizCase;
import com.norrolor.p2p.foscam.alarmrecord.FoscamAlarmRecordPlaybackActivity;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamRealPlayActivity;
import com.norrolor.p2p.foscam.ipcsetting.FoscamIpcSettingActivity;
import com.norrolor.p2p.foscam.ipcsetting.FoscamModifyAdminAccountActivity;
import com.norrolor.p2p.foscam.ipcsetting.FoscamRenameActivity;
import com.norrolor.p2p.foscam.wirelesssetting.FoscamConfigAccountActivity;
import com.norrolor.p2p.foscam.wirelesssetting.FoscamConfigWifiActivity;
import com.norrolor.p2p.foscam.wirelesssetting.FoscamConnectionTypeActivity;
import com.norrolor.p2p.foscam.wirelesssetting.FoscamModifyDefaultAccountActivity;
import com.norrolor.p2p.foscam.wirelesssetting.FoscamSmartLinkCompletedActivity;
import com.norrolor.p2p.foscam.wirelesssetting.FoscamSmartLinkIpcActivity;
import com.ralsanix.ComBase;
import com.ralsanix.NumberSelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class FoscamTest extends EzvizCase {
    /**
     * A camera's model is its device name after the first four characters; the model's position
     * here gives the device type, 1101 for "1608" up to 1104 for "2607".
     */
    private static final String[] MODELS = {"1608", "1405", "2403", "2607"};
    /**
     * Counts up across the whole run, so each UID is tried at most once per process.
     */
    private static int uids = 0;
    /** The device type (1101–1104) of the model newUid found last. */
    static int modelType;

    /** A new camera's 24-character UID whose model does (or does not) pan and tilt. */
    static String newUid(boolean ptz) {
        while (true) {
            // Four letters, 16 zero-padded digits and four letters make 24 characters; the first
            // call gives "FOSC0000000000000001ABCD".
            String uid = String.format(Locale.US, "FOSC%016dABCD", ++uids);
            // Logs in with the factory account, admin with an empty password, only to read the
            // device name.
            int h = FosSdkJNI.Create("", uid, "admin", "", 88, 88, 0, 0);
            FosSdkJNI.Login(h, 0, 1000);
            StrData name = new StrData();
            FosSdkJNI.GetDevName(h, 1000, name);
            // Every helper here that calls Create releases its handle before returning.
            FosSdkJNI.Release(h);
            // A name whose tail is not in MODELS gives index -1 and so type 1100, which counts as
            // a camera without pan and tilt.
            modelType = 1101 + Arrays.asList(MODELS).indexOf(name.str.substring(4));
            // Types 1103 and 1104 (models "2403" and "2607") pan and tilt; a UID of the other kind
            // is skipped and the loop tries the next number.
            if ((modelType >= 1103) == ptz)
                return uid;
        }
    }

    /** A camera of this account set up earlier: admin account keeper/s3cret! on the camera and on the company server. */
    static String foscamCamera(boolean ptz) {
        // The camera's account is changed before the server record is made, and modelType must
        // still hold the value newUid just set.
        String uid = ownAdmin(newUid(ptz));
        deviceId = server.addDevice(account(), modelType, uid);
        JsonObject d = server.device(deviceId);
        // These match the account ownAdmin puts on the camera and the port 88 used by every Create
        // call in this class.
        d.addProperty("p2pUsername", "keeper");
        d.addProperty("p2pPassword", "s3cret!");
        d.addProperty("port", 88);
        d.addProperty("mediaPort", 88);
        return uid;
    }

    /** The camera's factory admin account replaced by keeper/s3cret!. */
    static String ownAdmin(String uid) {
        int h = FosSdkJNI.Create("", uid, "admin", "", 88, 88, 0, 0);
        FosSdkJNI.Login(h, 0, 1000);
        // Replaces the admin name and password in one call; from here on the helpers in this class
        // sign in as keeper/s3cret!.
        FosSdkJNI.ChangeUserNameAndPwdTogether(h, 1000, "admin", "keeper", "", "s3cret!");
        FosSdkJNI.Release(h);
        return uid;
    }

    static String qr(String uid) {
        // Splits the 24-character UID after 20 characters: "FOSC0000000000000001ABCD" becomes
        // "u=FOSC0000000000000001;e=ABCD".
        return "u=" + uid.substring(0, 20) + ";e=" + uid.substring(20);
    }

    static int login(String uid, String user, String pwd) {
        int h = FosSdkJNI.Create("", uid, user, pwd, 88, 88, 0, 0);
        // The raw Login result is returned; the tests treat 0 as a successful sign-in and expect 2
        // for a rejected account.
        int r = FosSdkJNI.Login(h, 0, 1000);
        FosSdkJNI.Release(h);
        return r;
    }

    /** The camera's tile opens the live view, which logs in and plays. */
    static FoscamRealPlayActivity realPlay(HnActivity hn, String uid) {
        // The live view is built from the intent openTile gives for this UID, and its controller
        // is kept in screens with the others.
        ActivityController<FoscamRealPlayActivity> c = Robolectric.buildActivity(FoscamRealPlayActivity.class, openTile(hn, uid, FoscamRealPlayActivity.class)).setup();
        screens.add(c);
        FoscamRealPlayActivity p = c.get();
        // Reports the video surface as shown; the wait then ends once the play button shows the
        // stop icon, the sign that playback is running.
        surfaceShown(p.findViewById(R.id.ezVideo_SurfaceView));
        waitFor(() -> icon(p, R.id.ezVideo_PlayBt) == R.mipmap.preview_stopplay_btn);
        return p;
    }

    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The live view's gear. */
    static FoscamIpcSettingActivity settings(HnActivity hn, String uid) {
        FoscamRealPlayActivity live = realPlay(hn, uid);
        // The gear is pressed on a live view that is already playing, since realPlay waits for
        // that.
        live.findViewById(R.id.foscam_realPlay_setBt).performClick();
        ActivityController<FoscamIpcSettingActivity> c = Robolectric.buildActivity(FoscamIpcSettingActivity.class,
                nextStarted(live, FoscamIpcSettingActivity.class)).setup();
        screens.add(c);
        return c.get();
    }

    static int volume(String uid) {
        // Signs in as keeper/s3cret!, so it suits only cameras that went through ownAdmin.
        int h = FosSdkJNI.Create("", uid, "keeper", "s3cret!", 88, 88, 0, 0);
        FosSdkJNI.Login(h, 0, 1000);
        Integer v = new Integer(-1);
        FosSdkJNI.GetAudioVolume(h, 1000, v);
        FosSdkJNI.Release(h);
        return v;
    }

    /** The admin-account screen from the settings, filled in and sent. */
    static FoscamModifyAdminAccountActivity changeAdmin(FoscamIpcSettingActivity set, String user, String pwd) {
        // Types keeper/s3cret! as the current account, matching cameras from foscamCamera; the new
        // password goes in twice to fill the confirmation field.
        set.findViewById(R.id.foscamLayoutDeviceSettingModifyAdmin).performClick();
        FoscamModifyAdminAccountActivity admin = Robolectric.buildActivity(FoscamModifyAdminAccountActivity.class,
                nextStarted(set, FoscamModifyAdminAccountActivity.class)).setup().get();
        ((EditText) admin.findViewById(R.id.foscam_ModifyAdmin_etOldName)).setText("keeper");
        ((EditText) admin.findViewById(R.id.foscam_ModifyAdmin_etOldPassword)).setText("s3cret!");
        ((EditText) admin.findViewById(R.id.foscam_ModifyAdmin_etName)).setText(user);
        ((EditText) admin.findViewById(R.id.foscam_ModifyAdmin_etPassword)).setText(pwd);
        ((EditText) admin.findViewById(R.id.foscam_ModifyAdmin_etAgainPassword)).setText(pwd);
        // Returns right after the submit click, before any result, so callers wait for its effects
        // themselves.
        admin.findViewById(R.id.foscam_ModifyAdmin_btSubmit).performClick();
        return admin;
    }

    @Test
    public void addsAFoscamCameraOverWifiWithANewAdminAccount() throws Exception {
        HnActivity hn = loggedIn();
        // The phone is put on the network HomeNet before the scan, for the Wi-Fi setup screens
        // that follow.
        onWifi("HomeNet");
        // A pan-and-tilt model still on its factory account; the QR code carries its UID.
        String uid = newUid(true);
        scan(hn, qr(uid));
        FoscamConnectionTypeActivity type = Robolectric.buildActivity(FoscamConnectionTypeActivity.class, nextStarted(hn, FoscamConnectionTypeActivity.class)).setup().get();
        type.findViewById(R.id.foscam_wifi).performClick();
        type.findViewById(R.id.foscamNetConnectionChoseSubmit).performClick();
        FoscamConfigWifiActivity wifi = Robolectric.buildActivity(FoscamConfigWifiActivity.class, nextStarted(type, FoscamConfigWifiActivity.class)).setup().get();
        ((EditText) wifi.findViewById(R.id.fistAddingDevice_etPassword)).setText("wifi-pass");
        wifi.findViewById(R.id.firstAddingDevice_FirstAddBt).performClick();
        FoscamSmartLinkIpcActivity link = Robolectric.buildActivity(FoscamSmartLinkIpcActivity.class, nextStarted(wifi, FoscamSmartLinkIpcActivity.class)).setup().get();
        link.findViewById(R.id.confirm).performClick();
        // After the link step the app asks to replace the default account; keeper/s3cret! goes in
        // as name, password and confirmation.
        FoscamModifyDefaultAccountActivity account = Robolectric.buildActivity(FoscamModifyDefaultAccountActivity.class, nextStarted(link, FoscamModifyDefaultAccountActivity.class)).setup().get();
        ((EditText) account.findViewById(R.id.foscam_ModifyDefaultAccount_NameEt)).setText("keeper");
        ((EditText) account.findViewById(R.id.foscam_ModifyDefaultAccount_PasswordEt)).setText("s3cret!");
        ((EditText) account.findViewById(R.id.foscam_ModifyDefaultAccount_AgainPasswordEt)).setText("s3cret!");
        account.findViewById(R.id.foscam_ModifyDefaultAccount_Submit).performClick();
        FoscamSmartLinkCompletedActivity done = Robolectric.buildActivity(FoscamSmartLinkCompletedActivity.class, nextStarted(account, FoscamSmartLinkCompletedActivity.class)).setup().get();
        done.findViewById(R.id.foscamAddingDeviceCompletedSubmit).performClick();
        // The completed screen returns to HnActivity; the camera must then accept the new account
        // and its tile must be on the grid.
        nextStarted(done, HnActivity.class);

        assertEquals(0, login(uid, "keeper", "s3cret!"));
        onGrid(hn, uid);
    }

    @Test
    public void cameraWithItsOwnAdminIsAddedByCableOnceItsAccountChecksOut() throws Exception {
        HnActivity hn = loggedIn();
        onWifi("HomeNet");
        // The factory account is already replaced, so after the link step the app asks to verify
        // an existing account instead of setting a new one.
        String uid = ownAdmin(newUid(false));
        scan(hn, qr(uid));
        FoscamConnectionTypeActivity type = Robolectric.buildActivity(FoscamConnectionTypeActivity.class, nextStarted(hn, FoscamConnectionTypeActivity.class)).setup().get();
        // Submitting without tapping foscam_wifi takes the cable path, which leads straight to the
        // link screen.
        type.findViewById(R.id.foscamNetConnectionChoseSubmit).performClick();
        FoscamSmartLinkIpcActivity link = Robolectric.buildActivity(FoscamSmartLinkIpcActivity.class, nextStarted(type, FoscamSmartLinkIpcActivity.class)).setup().get();
        FoscamConfigAccountActivity verify = Robolectric.buildActivity(FoscamConfigAccountActivity.class, nextStarted(link, FoscamConfigAccountActivity.class)).setup().get();
        ((EditText) verify.findViewById(R.id.foscam_ConfigAdmin_etName)).setText("keeper");
        ((EditText) verify.findViewById(R.id.foscam_ConfigAdmin_etPassword)).setText("wrong-1");
        verify.findViewById(R.id.foscam_ConfigAdmin_btSubmit).performClick();
        waitFor(() -> verify.getString(R.string.Foscam_AccountNameOrPasswordError).equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(1100);
        ((EditText) verify.findViewById(R.id.foscam_ConfigAdmin_etPassword)).setText("s3cret!");
        verify.findViewById(R.id.foscam_ConfigAdmin_btSubmit).performClick();
        // With the right password the app goes straight to the completed screen, with no
        // default-account step as in the Wi-Fi test.
        nextStarted(verify, FoscamSmartLinkCompletedActivity.class);
        onGrid(hn, uid);
    }

    @Test
    public void livePlaysWithStreamTypeMuteAndFullScreen() throws Exception {
        HnActivity hn = loggedIn();
        FoscamRealPlayActivity p = realPlay(hn, foscamCamera(false));
        // Sound starts muted; one tap switches the icon to the voice one.
        waitFor(() -> icon(p, R.id.ezVideo_SoundBt) == R.mipmap.preview_unvoice_btn);
        p.findViewById(R.id.ezVideo_SoundBt).performClick();
        waitFor(() -> icon(p, R.id.ezVideo_SoundBt) == R.mipmap.preview_voice_btn);

        p.findViewById(R.id.ezVideoLevel_tvBt).performClick();
        // Robolectric keeps the most recently shown popup, here the stream-quality list opened by
        // the level button.
        PopupWindow levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        levels.getContentView().findViewById(R.id.ezVideo_tvHDTVBt).performClick();
        TextView level = p.findViewById(R.id.ezVideoLevel_tvBt);
        waitFor(() -> level.getText().toString().equals(p.getString(R.string.HDTV)));

        p.findViewById(R.id.ezVideo_FullBt).performClick();
        // The test rotates the configuration itself after the tap; in landscape the top bar is
        // hidden and the full-screen controls are shown.
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, p.findViewById(R.id.foscam_realPlay_layoutTop).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.video_fullControlLayout).getVisibility());
        p.findViewById(R.id.video_fullZooBt).performClick();
        rotate(Configuration.ORIENTATION_PORTRAIT);

        // The play button stops the stream, turning its icon back to play.
        p.findViewById(R.id.ezVideo_PlayBt).performClick();
        waitFor(() -> icon(p, R.id.ezVideo_PlayBt) == R.mipmap.preview_play_btn);
    }

    @Test
    public void sharedCameraKeepsToItsRightsAndStopsWhenTheShareEnds() throws Exception {
        HnActivity hn = loggedIn();
        String uid = foscamCamera(true);
        // The share window and rights below are set on the record that shared returns.
        JsonObject d = shared(deviceId);
        Calendar c = Calendar.getInstance();
        // Seconds since local midnight; at 10:00:00 this is 36000, so the share runs from 35940 to
        // 36008 and ends about eight seconds into the test.
        int now = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        d.addProperty("shareStart", now - 60);
        d.addProperty("shareEnd", now + 8);
        // Talk, cloud and playback rights are withheld; talk, a touch on the video and the
        // playback list must each answer with their refusal toast.
        for (String right : new String[]{"authIpcTalk", "authIpcCloud", "authIpcPlayback"})
            d.addProperty(right, false);
        FoscamRealPlayActivity p = realPlay(hn, uid);
        p.findViewById(R.id.foscam_realPlay_talk).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(p.getString(R.string.NotTalkPression), ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.ezVideo_SurfaceView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(p.getString(R.string.NotPtzPression), ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.foscam_realPlay_visitPlayBackList).performClick();
        assertEquals(p.getString(R.string.NotPlaybackPression), ShadowToast.getTextOfLatestToast());
        TextView remind = p.findViewById(R.id.foscamRealPlayRemind);
        // Once the share window passes, the remind text changes and the stream stops, with no tap
        // needed.
        waitFor(() -> remind.getText().toString().equals(p.getString(R.string.NotTimeRange)));
        waitFor(() -> icon(p, R.id.ezVideo_PlayBt) == R.mipmap.preview_play_btn);
    }

    @Test
    public void talksWhileTheButtonIsHeld() throws Exception {
        FoscamRealPlayActivity p = realPlay(loggedIn(), foscamCamera(false));
        View talk = p.findViewById(R.id.foscam_realPlay_talk);
        // A press followed by a long click starts talking, shown by the talk status layout.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.performLongClick();
        waitFor(() -> p.findViewById(R.id.foscam_talkandreocrdstatus_talklayout).getVisibility() == View.VISIBLE);
        // Releasing at 900 ms hides the talk status at once; closing the talk on the camera is
        // checked afterwards through the log.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.GONE, p.findViewById(R.id.foscam_talkandreocrdstatus_talklayout).getVisibility());
        waitFor(() -> logged("FoscomRealPlayPresenter", "FosSdkJNI.CloseTalk = 0"));
    }

    @Test
    public void swipeTurnsThePanTiltCamera() throws Exception {
        HnActivity hn = loggedIn();
        String uid = foscamCamera(true);
        View video = realPlay(hn, uid).findViewById(R.id.ezVideo_SurfaceView);
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A drag 200 pixels right and 10 down; the log must then show both PTZ 3 and PTZ 9 for
        // this UID.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 300, 110, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 110, 0));
        waitFor(() -> logged("FosSdkJNI", uid + " PTZ 3") && logged("FosSdkJNI", uid + " PTZ 9"));
    }

    @Test
    public void snapshotAndRecordingGoToTheAppFolder() throws Exception {
        HnActivity hn = loggedIn();
        FoscamRealPlayActivity p = realPlay(hn, foscamCamera(false));
        File folder = new File(ComBase.getFilePath(p));
        // Saved files start with the device id, which the file filters below match on.
        String prefix = String.valueOf(deviceId);
        p.findViewById(R.id.foscam_realPlay_snapShot).performClick();
        waitFor(() -> folder.listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(".jpeg")).length == 1);
        p.findViewById(R.id.foscam_realPlay_recording).performClick();
        waitFor(() -> p.findViewById(R.id.foscam_talkandreocrdstatus_recordlayout).getVisibility() == View.VISIBLE);
        // Lets the recording run over a second so the clip has content to check.
        Thread.sleep(1100);
        p.findViewById(R.id.foscam_realPlay_recording).performClick();
        waitFor(() -> p.findViewById(R.id.foscam_talkandreocrdstatus_recordlayout).getVisibility() == View.GONE);
        // Exactly one non-empty .mp4 must exist after the recording is stopped.
        File[] clips = folder.listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(".mp4"));
        assertEquals(1, clips.length);
        assertTrue(clips[0].length() > 0);
    }

    @Test
    public void recordsAgainAfterTheQualityChangeStoppedTheRecording() throws Exception {
        FoscamRealPlayActivity p = realPlay(loggedIn(), foscamCamera(false));
        View recording = p.findViewById(R.id.foscam_talkandreocrdstatus_recordlayout);
        p.findViewById(R.id.foscam_realPlay_recording).performClick();
        waitFor(() -> recording.getVisibility() == View.VISIBLE);
        // Changing the quality mid-recording ends the recording, shown by its status hiding; the
        // record button must then start a new one.
        p.findViewById(R.id.ezVideoLevel_tvBt).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ezVideo_tvHDTVBt).performClick();
        waitFor(() -> recording.getVisibility() == View.GONE);
        p.findViewById(R.id.foscam_realPlay_recording).performClick();
        waitFor(() -> recording.getVisibility() == View.VISIBLE);
    }

    @Test
    public void playsBackAlarmRecordsOfAChosenDay() throws Exception {
        HnActivity hn = loggedIn();
        String uid = foscamCamera(false);
        Calendar day = Calendar.getInstance();
        // Alarms are made at 00:00:05 today, 08:00:05 two days ago, and 08:00:05 and 20:00:05
        // yesterday.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 5);
        FosSdkJNI.alarm(uid, day.getTimeInMillis());
        // Record names follow alarm_YYYYMMDD_HHMMSS.avi, built here from the same Calendar.
        String today = String.format(Locale.US, "alarm_%1$tY%1$tm%1$td_000005.avi", day);
        day.add(Calendar.DAY_OF_MONTH, -2);
        day.set(Calendar.HOUR_OF_DAY, 8);
        FosSdkJNI.alarm(uid, day.getTimeInMillis());
        day.add(Calendar.DAY_OF_MONTH, 1);
        FosSdkJNI.alarm(uid, day.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 20);
        FosSdkJNI.alarm(uid, day.getTimeInMillis());
        FoscamRealPlayActivity live = realPlay(hn, uid);
        live.findViewById(R.id.foscam_realPlay_visitPlayBackList).performClick();
        ActivityController<FoscamAlarmRecordPlaybackActivity> c = Robolectric.buildActivity(FoscamAlarmRecordPlaybackActivity.class,
                nextStarted(live, FoscamAlarmRecordPlaybackActivity.class)).setup();
        screens.add(c);
        FoscamAlarmRecordPlaybackActivity p = c.get();
        ListView list = p.findViewById(R.id.foscamAlarmRecordPlayBack_lv);
        // By default the list shows today's records, so only the one just after midnight.
        waitFor(() -> list.getAdapter().getCount() == 1 && today.equals(list.getAdapter().getItem(0)));

        p.findViewById(R.id.fsocamAlarmRecordPlayback_Titlebar_filter).performClick();
        // day now stands for yesterday; Calendar months start at zero, hence the +1 for the
        // picker.
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        String morning = String.format(Locale.US, "alarm_%1$tY%1$tm%1$td_080005.avi", day);
        String evening = String.format(Locale.US, "alarm_%1$tY%1$tm%1$td_200005.avi", day);
        // Yesterday's two records in time order; the one from two days ago must not appear.
        waitFor(() -> list.getAdapter().getCount() == 2 && morning.equals(list.getAdapter().getItem(0))
                && evening.equals(list.getAdapter().getItem(1)));

        // Picks the evening record; the loading view shows at once and hides when playback has
        // opened, with result 0 in the presenter's log.
        list.performItemClick(null, 1, 1);
        View loading = p.findViewById(R.id.foscamLoadingPlayBacknimation);
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertTrue(logged("FoscamAlarmRecordPlaybackPresenter", evening + " Result = 0"));
    }

    @Test
    public void settingsSetTheSpeakerVolumeAndTheCameraClock() throws Exception {
        HnActivity hn = loggedIn();
        String uid = foscamCamera(false);
        FoscamIpcSettingActivity set = settings(hn, uid);
        NumberSelector selector = set.findViewById(R.id.volume_selector);
        // The selector shows the camera volume in steps of 20, so 50 appears as 2 by integer
        // division; one increase should set the camera to 3 × 20 = 60.
        waitFor(() -> selector.getCurrentValue() == 50 / 20);
        selector.findViewById(R.id.increase).performClick();
        waitFor(() -> volume(uid) == 60);
        // Time sync is checked only through its success toast.
        set.findViewById(R.id.foscamLayoutDeviceSettingSycTime).performClick();
        waitFor(() -> set.getString(R.string.Foscam_SyncTimeSuccess).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renamesTheCamera() throws Exception {
        HnActivity hn = loggedIn();
        FoscamIpcSettingActivity set = settings(hn, foscamCamera(false));
        set.findViewById(R.id.foscamLayoutDeviceSettingRename).performClick();
        Intent open = nextStarted(set, FoscamRenameActivity.class);
        FoscamRenameActivity rename = Robolectric.buildActivity(FoscamRenameActivity.class, open).setup().get();
        ((EditText) rename.findViewById(R.id.foscamRenameDevice_etName)).setText("Garden");
        rename.findViewById(R.id.foscamRenameDevice_button).performClick();
        // The rename screen closes itself once the name is saved; the server record must then hold
        // the new name.
        waitFor(rename::isFinishing);
        assertEquals("Garden", server.device(deviceId).get("name").getAsString());
        // Robolectric does not hand the result back to the settings screen on its own, so it is
        // delivered here; the name label must then show "Garden".
        shadowOf(set).receiveResult(open, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Garden", ((TextView) set.findViewById(R.id.foscamDeviceSettingName)).getText().toString());
    }

    @Test
    public void changesTheAdminAccountOnCameraAndServer() throws Exception {
        HnActivity hn = loggedIn();
        String uid = foscamCamera(false);
        FoscamModifyAdminAccountActivity admin = changeAdmin(settings(hn, uid), "warden", "n3w-pass");
        // Success returns to HnActivity; both the camera and the server record must hold the new
        // account.
        nextStarted(admin, HnActivity.class);
        assertEquals(0, login(uid, "warden", "n3w-pass"));
        assertEquals("warden", server.device(deviceId).get("p2pUsername").getAsString());
        assertEquals("n3w-pass", server.device(deviceId).get("p2pPassword").getAsString());
    }

    @Test
    public void adminChangeIsUndoneOnTheCameraWhenTheServerRefusesIt() throws Exception {
        HnActivity hn = loggedIn();
        String uid = foscamCamera(false);
        FoscamIpcSettingActivity set = settings(hn, uid);
        // Marking the device offline on the test server after settings opened is what makes the
        // server refuse the change here; its code 2007 comes back as a toast.
        server.device(deviceId).addProperty("isOnline", false);
        changeAdmin(set, "warden", "n3w-pass");
        waitFor(() -> "2007".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The camera goes back to keeper/s3cret!, so this login succeeds in time while the new
        // account is rejected with 2.
        waitFor(() -> login(uid, "keeper", "s3cret!") == 0);
        assertEquals(2, login(uid, "warden", "n3w-pass"));
    }

    @Test
    public void deletesTheCamera() throws Exception {
        HnActivity hn = loggedIn();
        FoscamIpcSettingActivity set = settings(hn, foscamCamera(false));
        set.findViewById(R.id.foscamIpcSettingDelete).performClick();
        // The delete button asks for confirmation in an alert dialog, and its positive button
        // confirms.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(set, HnActivity.class);
        // After confirming, the server has no record for the id and the Foscam manager must end up
        // logged out.
        assertEquals(null, server.device(deviceId));
        waitFor(() -> !FoscamDeviceManager.getInstance().isLogin());
    }
}
