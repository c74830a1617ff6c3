package com.norrolor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.norrolor.activity.IndexActivity;
import com.norrolor.helper.UserManageHelper;

import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MyExecutors;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SysApp;
import com.ralsanix.Tt;
import com.videogo.openapi.EZOpenSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.CloudServer;

/** The app under Robolectric against the company server's stand-in (stubs/server) on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static CloudServer server;
    private static int accounts = 0;
    /** The main screen loggedIn() opened, to pause and resume it. */
    protected org.robolectric.android.controller.ActivityController<HnActivity> mainScreen;

    /** Each test is a new process: the server's address, and none of the last test's preferences or singletons. */
    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = CloudServer.start(0);
        }
        HttpUtil.mUrl = server.url();
        UserManageHelper.reset();
        dropPreferences();
        Field same = Tt.class.getDeclaredField("showSame");
        same.setAccessible(true);
        same.set(null, true);
        initData();
    }

    @After
    public void dropPreferences() throws Exception {
        Field prefs = MySampleDate.class.getDeclaredField("mySampleDate");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    private static void initData() throws Exception {
        Method initData = SysApp.class.getDeclaredMethod("initData");
        initData.setAccessible(true);
        initData.invoke(RuntimeEnvironment.getApplication());
    }

    /** A request to the company server as another client of the same account or of another user. */
    protected static String rest(String method, String path, String body, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null)
                c.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What another user's app sends: the request, logged in as that user, straight to the server; the reply. */
    protected static JsonElement call(String account, String method, String path, String body) throws IOException {
        String login = "{\"username\":\"" + account + "\",\"password\":\"secret1\"}";
        String token = JsonParser.parseString(rest("POST", "login", login, null)).getAsJsonObject().get("token").getAsString();
        return JsonParser.parseString(rest(method, path, body, token));
    }

    /** A new phone-number account of the activated company on the server. */
    protected static String newAccount() {
        String account = String.format("139%08d", ++accounts);
        server.addUser(account, "secret1", CloudServer.COMPANY_CODE);
        return account;
    }

    /** The phone's Ezviz service opened earlier on the Ezviz cloud's stand-in, with the SMS code it sent. */
    protected static void ezvizOpened(String phone) throws Exception {
        EZOpenSDK ez = EZOpenSDK.getInstance();
        ez.getOpenEzvizServiceSMSCode(phone);
        ez.openEzvizService(phone, EZOpenSDK.smsCode(phone));
    }

    /** Waits until the app's requests so far are answered and their replies handled. */
    public static void requestsDone() throws Exception {
        Field pool = MyExecutors.class.getDeclaredField("executorService");
        pool.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(null);
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Activated, with a remembered login of a new account: the launcher logs in and opens HnActivity. */
    protected HnActivity loggedIn() throws Exception {
        return loggedIn(newAccount());
    }

    /** The app started again with this account's login remembered. */
    protected HnActivity loggedIn(String account) throws Exception {
        UserManageHelper.reset();
        activated();
        MySampleDate user = MySampleDate.get();
        user.saveStringValue("LoginAccount", account);
        user.saveStringValue("Password", "secret1");
        user.saveBooleanValue("RememberPassword", true);
        user.saveStringValue("ToKen", "");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(() -> !MySampleDate.get().getToKen().isEmpty());
        index.findViewById(R.id.skip).performClick();
        mainScreen = Robolectric.buildActivity(HnActivity.class, nextStarted(index, HnActivity.class)).setup();
        return mainScreen.get();
    }

    /** Waits for the activity to start the given screen and returns its intent. */
    protected static Intent nextStarted(android.app.Activity from, Class<?> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The "set" preferences as an earlier activation left them, read again as the app does at its start. */
    protected static void activated() throws Exception {
        MySampleDate set = MySampleDate.getI(RuntimeEnvironment.getApplication(), "set");
        set.saveStringValue("appKey", "key");
        set.saveStringValue("appSecret", "secret");
        set.saveStringValue("companyKey", "AB12");
        set.saveIntValue("companyCode", CloudServer.COMPANY_CODE);
        initData();
    }

    /** The phone on a Wi-Fi whose LAN is this machine's loopback (127.0.0.0/8). */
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
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo lan = new DhcpInfo();
        lan.ipAddress = 0x0100007f;
        lan.netmask = 0xff;
        shadowOf(wm).setDhcpInfo(lan);
    }

    /** The shown views of the type under root, depth first (a NumberPicker's own parts left out). */
    protected static <T extends View> List<T> collect(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE)
            return found;
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup && !(root instanceof NumberPicker))
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(collect(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** Sets the shown wheels of the picker on screen in order (none given: as they stand) and confirms it with its OK button. */
    protected static void pick(int... values) {
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = collect(picker, NumberPicker.class);
        assertTrue("fewer wheels than values", wheels.size() >= values.length);
        for (int i = 0; i < values.length; i++)
            wheels.get(i).setValue(values[i]);
        String ok = RuntimeEnvironment.getApplication().getString(android.R.string.ok);
        for (Button b : collect(picker, Button.class))
            if (b.getText().toString().equals(ok))
                b.performClick();
    }

    /** The last warning or question shown (progress dialogs left out), or null. */
    protected static AlertDialog lastAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog))
                return (AlertDialog) shown.get(i);
        return null;
    }

    /** Waits for the warning or question on screen with this message (null: any) and presses its positive button. */
    protected static void confirm(String message) {
        waitFor(() -> lastAlert() != null && lastAlert().isShowing()
                && (message == null || message.equals(String.valueOf(shadowOf(lastAlert()).getMessage()))));
        lastAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As waitFor, running again at once and every 2 s while the condition doesn't hold: a late reply to a request sent
     * before the test's change may undo what again brought.
     */
    protected static void waitFor(BooleanSupplier condition, Runnable again) {
        long[] next = {0};
        waitFor(() -> {
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > next[0]) {
                next[0] = System.currentTimeMillis() + 2000;
                again.run();
            }
            return false;
        });
    }

    /** Runs the main looper until the condition holds (requests finish on other threads); 20 s leave room for a slow machine. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
