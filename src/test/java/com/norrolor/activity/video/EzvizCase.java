package com.norrolor.activity.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.control.EzVideoControl;
import com.norrolor.sub_activity.AddDeviceCommonActivity;
import com.norrolor.widget.MySampleDate;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.util.LocalInfo;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Cameras: scanning codes, the phone's Wi-Fi, Ezviz cameras on the account and opening a grid tile. */
public abstract class EzvizCase extends AppTest {
    private static int cameras = 0;
    /** The company server's id of the last camera from ezCamera. */
    protected static int deviceId;
    /** Screens opened by a test, closed after it (the live views share static players and counters). */
    protected static final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() throws InterruptedException {
        for (ActivityController<?> c : screens)
            c.pause().stop().destroy();
        if (!screens.isEmpty())
            Thread.sleep(2100); // the live views' traffic counters see the stop on their next 2 s tick
        screens.clear();
    }

    /** waitFor, with the main looper's clock moving 100 ms a round (for delayed messages). */
    protected static void waitTicking(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** A new camera's serial: the Ezviz stand-in makes one ending in an odd digit a C6 (pans and tilts), any other a fixed C2C. */
    protected static String newSerial(boolean pansAndTilts) {
        return String.format("7%08d", 2 * ++cameras + (pansAndTilts ? 1 : 0));
    }

    /** An Ezviz QR code: type, serial, verify code ABCDEF and model, each line ended by CR. */
    protected static String qr(String serial, String model) {
        return "EZ\r" + serial + "\rABCDEF\r" + model + "\r";
    }

    protected static String account() {
        return MySampleDate.get().getStringValue("LoginAccount");
    }

    /** The add tile → "scan": returns the scanner's intent. */
    protected static Intent scanner(HnActivity hn) {
        hn.addDeviceByDirected();
        Intent pick = nextStarted(hn, AddDeviceCommonActivity.class);
        Activity add = Robolectric.buildActivity(AddDeviceCommonActivity.class, pick).setup().get();
        add.findViewById(R.id.scan).performClick();
        shadowOf(hn).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        return nextStarted(hn, CaptureActivity.class);
    }

    /** The scanner hands the code back to HnActivity. */
    protected static void scan(HnActivity hn, String code) {
        shadowOf(hn).receiveResult(scanner(hn), Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    /** A new account whose Ezviz service was opened earlier, logged in: the login hands the SDK its Ezviz token and the grid syncs. */
    protected HnActivity loggedInWithEzviz() throws Exception {
        String account = newAccount();
        ezvizOpened(account);
        HnActivity hn = loggedIn(account);
        waitFor(() -> EZOpenSDK.accessToken(account).equals(LocalInfo.getInstance().getAccessToken()));
        requestsDone();
        return hn;
    }

    protected static void reloadGrid(HnActivity hn) {
        hn.findViewById(R.id.main_more).performClick();
        hn.findViewById(R.id.main_self).performClick();
    }

    /** The grid, reloaded (again while needed: an older list may land after a newer one) until it shows a tile named so. */
    protected static GridView onGrid(HnActivity hn, String name) {
        GridView grid = hn.findViewById(R.id.self_gridLayout);
        waitFor(() -> position(grid, name) >= 0, () -> reloadGrid(hn));
        return grid;
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text))
                return true;
        return false;
    }

    /** A camera of this account set up two days ago: on the Ezviz cloud with verify code ABCDEF, and on the company server. */
    protected static String ezCamera(int type) throws Exception {
        String serial = newSerial(type == 1001);
        EZOpenSDK.madeAt(serial, System.currentTimeMillis() - 2 * 86400000L);
        EZOpenSDK sdk = EZOpenSDK.getInstance();
        sdk.startConfigWifi(RuntimeEnvironment.getApplication(), "HomeNet", "wifi-pass", new DeviceDiscoveryListener() {
            public void onDeviceFound(DeviceInfo deviceInfo) {
            }

            public void onDeviceLost(DeviceInfo deviceInfo) {
            }

            public void onError(String failMsg, int errorCode) {
            }
        });
        sdk.probeDeviceInfo(serial);
        sdk.stopConfigWiFi();
        sdk.addDevice(serial, "ABCDEF");
        deviceId = server.addDevice(account(), type, serial);
        return serial;
    }

    /** The company server shows this device to the account as a camera shared with it (all week, all rights, whole day). */
    protected static JsonObject shared(int id) {
        JsonObject d = server.device(id);
        d.addProperty("isVirtual", true);
        d.addProperty("shareStartRepeat", 127);
        d.addProperty("shareEnd", 86400);
        return d;
    }

    /** The tile opens the live view; it starts by itself after 3 s, asking once for the camera's verify code. */
    protected static ActivityController<PreviewActivity> playing(HnActivity hn, String serial) {
        ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class, openTile(hn, serial, PreviewActivity.class)).setup();
        screens.add(c);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(verify).getView()).setText("ABCDEF");
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> EzVideoControl.getI().getPreviewState() == 3);
        return c;
    }

    /** The system made the view's surface (Robolectric's own holder has none and calls back only when asked). */
    protected static void surfaceShown(SurfaceView view) {
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder shown = new ShadowSurfaceView.FakeSurfaceHolder() {
            public Surface getSurface() {
                return surface;
            }

            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 640, 360);
            }

            public Canvas lockCanvas() {
                return surface.lockCanvas(null);
            }

            public void unlockCanvasAndPost(Canvas canvas) {
                surface.unlockCanvasAndPost(canvas);
            }
        };
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(shown);
            c.surfaceChanged(shown, PixelFormat.RGBA_8888, 640, 360);
        }
    }

    /** The phone turned (after the app asked for that orientation): the last opened screen gets the change. */
    protected static void rotate(int orientation) {
        ActivityController<?> c = screens.get(screens.size() - 1);
        Configuration turned = new Configuration(c.get().getResources().getConfiguration());
        turned.orientation = orientation;
        c.configurationChange(turned);
    }

    /** Taps the grid tile named by this barcode (the grid reloads first) and returns the started intent. */
    protected static Intent openTile(HnActivity hn, String barcode, Class<?> screen) {
        GridView grid = onGrid(hn, barcode);
        int p = position(grid, barcode);
        grid.performItemClick(null, p, p);
        return nextStarted(hn, screen);
    }

    protected static int position(GridView grid, String barcode) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (barcode.equals(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.device_tip)).getText().toString()))
                return i;
        return -1;
    }
}
