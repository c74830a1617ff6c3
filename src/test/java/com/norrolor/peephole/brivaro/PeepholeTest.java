package com.norrolor.peephole.brivaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.IndexActivity;
import com.norrolor.frames.SelfFragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Peephole screens: each opened as Android would (the starting screen pauses), the peephole cloud session per test. */
public abstract class PeepholeTest extends AppTest {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Set<Activity> paused = new HashSet<>();

    @Before
    public void freshPeepholeSession() throws Exception {
        BrivaroManager.getInstance().userLogout();
        Field db = BrivaroDb.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** As AppTest.loggedIn, but skip is tapped once the auto-login has answered (before that it opens LoginActivity). */
    @Override
    protected HnActivity loggedIn() throws Exception {
        activated();
        MySampleDate user = MySampleDate.get();
        user.saveStringValue("LoginAccount", newAccount());
        user.saveStringValue("Password", "secret1");
        user.saveBooleanValue("RememberPassword", true);
        user.saveStringValue("ToKen", "");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(() -> !MySampleDate.get().getToKen().isEmpty());
        index.findViewById(R.id.skip).performClick();
        return Robolectric.buildActivity(HnActivity.class, nextStarted(index, HnActivity.class)).setup().get();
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

    /** Back from `from` to the screen under it. */
    protected void back(Activity from, Activity to) {
        pause(from);
        if (paused.remove(to))
            controller(to).resume();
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

    /** Sets the open picker's wheels in order and confirms it. */
    protected static void pick(int... values) {
        List<View> all = views(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int w = 0;
        for (View v : all)
            if (v instanceof NumberPicker && w < values.length)
                ((NumberPicker) v).setValue(values[w++]);
        String ok = RuntimeEnvironment.getApplication().getString(android.R.string.ok);
        for (View v : all)
            if (v instanceof Button && ((Button) v).getText().toString().equals(ok))
                v.performClick();
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
        return all;
    }

    /** Answers the open question with its positive button. */
    protected static void confirm() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The phone on a Wi-Fi network. */
    protected static void onWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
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

    /** Taps the first tile of the device grid, the account's only device (after a pull to refresh). */
    protected BrivaroMainActivity openPeephole(HnActivity hn) {
        for (Object f : hn.getSupportFragmentManager().getFragments())
            if (f instanceof SelfFragment)
                ((SelfFragment) f).onRefresh(null, null);
        GridView grid = hn.findViewById(R.id.self_gridLayout);
        waitFor(() -> grid.getAdapter().getCount() > 1);
        grid.performItemClick(null, 0, 0);
        return next(hn, BrivaroMainActivity.class);
    }
}
