package com.norrolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.norrolor.frames.SelfFragment;
import com.norrolor.peephole.brivaro.BrivaroMainActivity;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.database.BrivaroDb;
import com.norrolor.peephole.brivaro.smartlink.BrivaroScanQrcodeActivity;
import com.norrolor.peephole.brivaro.smartlink.ScanEncryptDeviceActivity;
import com.norrolor.widget.MySampleDate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The peephole's and the sharing screens: each opened as Android would (the starting screen pauses); other users' phones; the peephole cloud session per test. */
public abstract class ScreensTest extends AppTest {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Set<Activity> paused = new HashSet<>();

    /** A new process: the peephole manager and its database are made again, as their first use makes them. */
    @Before
    public void freshPeepholeSession() throws Exception {
        BrivaroManager.getInstance().userLogout();
        BrivaroManager.getInstance().deInitBrivaroSdk();
        Field db = BrivaroDb.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        db.set(null, null);
    }

    @After
    public void pauseScreens() {
        for (int i = screens.size() - 1; i >= 0; i--)
            pause(screens.get(i).get());
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Opens the screen that `from` started; `from` pauses first. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = started(from, screen);
        pause(from);
        return open(screen, intent);
    }

    /** `child`, finished, hands its result to `parent`, which comes back. */
    protected void finished(Activity child, Activity parent) {
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        back(child, parent);
    }

    /** Back from `from` to the screen under it. */
    protected void back(Activity from, Activity to) {
        pause(from);
        if (paused.remove(to))
            controller(to).resume();
    }

    /** The phone's screen turns off and on again: `a` pauses and comes back. */
    protected void offAndOn(Activity a) {
        pause(a);
        back(a, a);
    }

    private void pause(Activity a) {
        ActivityController<? extends Activity> c = controller(a);
        if (c != null && paused.add(a))
            c.pause();
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : screens)
            if (c.get() == a)
                return c;
        return null;
    }

    /** nextStarted, passing over the splash's late second start of the main screen (its timed skip outlives the skip click). */
    protected static Intent started(Activity from, Class<?> screen) {
        waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && "LoginSuccess".equals(i.getAction()))
                shadowOf(from).getNextStartedActivity();
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return nextStarted(from, screen);
    }

    protected static void answer(int button) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** A later tap on the same button: the app drops a second tap within a second. */
    protected static void tapAgain(View button) throws InterruptedException {
        Thread.sleep(1000);
        button.performClick();
    }

    /** The peephole `sn` joins the account in the peephole cloud by reading the add screen's QR code, and is registered on the server. */
    protected int addPeephole(String sn) {
        System.setProperty("icvss.peephole", sn);
        Intent qr = new Intent(RuntimeEnvironment.getApplication(), BrivaroScanQrcodeActivity.class)
                .putExtra("WIFI_NAME", "home").putExtra("WIFI_PWD", "password1");
        Activity scan = open(BrivaroScanQrcodeActivity.class, qr);
        started(scan, ScanEncryptDeviceActivity.class);
        pause(scan);
        BrivaroManager.getInstance().userLogout();
        return server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), 2, sn);
    }

    protected static int userId(String account) throws IOException {
        return call(account, "GET", "users/info", null).getAsJsonObject().get("userId").getAsInt();
    }

    /** `from` asks `to` to be friends and `to` accepts, each on their phone. */
    protected static void befriend(String from, String to) throws IOException {
        call(from, "POST", "friends/request", "{\"toUserId\":" + userId(to) + ",\"content\":\"hi\"}");
        for (JsonElement f : call(to, "GET", "friends?state=1", null).getAsJsonArray())
            call(to, "PUT", "friends/" + f.getAsJsonObject().get("friendId").getAsInt() + "/accept", "{}");
    }

    /** `owner` shares a device with `friend` from their phone (fields: more JSON members, e.g. rights and window); the share's id. */
    protected static int share(String owner, int device, String friend, String fields) throws IOException {
        String body = "{\"friends\":[{\"userId\":\"" + userId(friend) + "\",\"username\":\"" + friend + "\"}]" + fields + "}";
        return call(owner, "POST", "devices/" + device + "/shares", body).getAsJsonObject().get("sharedInfoId").getAsInt();
    }

    /** `who` accepts on their phone every share waiting for them. */
    protected static void acceptShares(String who) throws IOException {
        for (JsonElement c : call(who, "GET", "devices/share/checks?state=1", null).getAsJsonArray())
            call(who, "PUT", "devices/share/check/" + c.getAsJsonObject().get("sharedStateId").getAsInt() + "/accept", "{}");
    }

    /** Opens an entry of the Me tab (friends, shares). */
    protected <T extends Activity> T fromMeTab(HnActivity hn, int entry, Class<T> screen) {
        hn.findViewById(R.id.main_more).performClick();
        waitFor(() -> hn.findViewById(entry) != null && hn.findViewById(entry).isShown());
        hn.findViewById(entry).performClick();
        return next(hn, screen);
    }

    /** Pulls the device grid to refresh it (again while needed) until it shows what the test waits for. */
    protected static void refreshGrid(HnActivity hn, BooleanSupplier shown) {
        waitFor(shown, () -> {
            for (Object f : hn.getSupportFragmentManager().getFragments())
                if (f instanceof SelfFragment)
                    ((SelfFragment) f).onRefresh(null, null);
        });
    }

    /** A finger goes down on (or lifts from) the view. */
    protected static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    /** Taps the first tile of the device grid, the account's only device (after a pull to refresh). */
    protected BrivaroMainActivity openPeephole(HnActivity hn) {
        GridView grid = hn.findViewById(R.id.self_gridLayout);
        refreshGrid(hn, () -> grid.getAdapter().getCount() > 1);
        grid.performItemClick(null, 0, 0);
        return next(hn, BrivaroMainActivity.class);
    }
}
