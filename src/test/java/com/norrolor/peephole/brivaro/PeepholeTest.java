package com.norrolor.peephole.brivaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.GridView;

import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.frames.SelfFragment;
import com.norrolor.peephole.brivaro.smartlink.BrivaroScanQrcodeActivity;
import com.norrolor.peephole.brivaro.smartlink.ScanEncryptDeviceActivity;
import com.norrolor.widget.MySampleDate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Peephole screens: each opened as Android would (the starting screen pauses), the peephole cloud session per test. */
public abstract class PeepholeTest extends AppTest {
    private final List<ActivityController<? extends Activity>> resumed = new ArrayList<>();

    @Before
    public void freshPeepholeSession() {
        BrivaroManager.getInstance().userLogout();
    }

    @After
    public void pauseScreens() {
        for (int i = resumed.size() - 1; i >= 0; i--)
            resumed.get(i).pause();
        resumed.clear();
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        resumed.add(c);
        return c.get();
    }

    /** Opens the screen that `from` started; `from` pauses first. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = started(from, screen);
        for (ActivityController<? extends Activity> c : resumed)
            if (c.get() == from) {
                c.pause();
                resumed.remove(c);
                break;
            }
        return open(screen, intent);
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
        pauseScreens();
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
