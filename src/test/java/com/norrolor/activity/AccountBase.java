package com.norrolor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


/** The account area's test base: a fresh process per test, the launcher's screens, typing, clicking, toasts and requests. */
public abstract class AccountBase extends AppTest {
    /** The launcher with no remembered login: the splash skipped opens LoginActivity. */
    protected static LoginActivity loginScreen() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals(View.VISIBLE, index.findViewById(R.id.skip).getVisibility());
        index.findViewById(R.id.skip).performClick();
        return open(index, LoginActivity.class);
    }

    /** The screen the activity starts next, created and shown. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, nextStarted(from, screen)).setup().get();
    }

    protected static void login(LoginActivity login, String account, String password) {
        type(login, R.id.login_etAccount, account);
        type(login, R.id.login_etPassword, password);
        login.findViewById(R.id.login_tvSubmitBt).performClick();
    }

    /** The ME tab of the main screen. */
    protected static View meTab(HnActivity main) {
        main.findViewById(R.id.main_more).performClick();
        waitFor(() -> main.findViewById(R.id.set_set) != null);
        return main.findViewById(R.id.set_set).getRootView();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void tap(View v, int times) {
        for (int i = 0; i < times; i++) {
            v.performClick();
        }
    }

    protected static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** How many requests HttpUtil has sent whose line holds the text. */
    protected static long requests(String text) {
        return ShadowLog.getLogsForTag("HttpUtil").stream().filter(l -> l.msg.contains(text) && !l.msg.contains(" -> ")).count();
    }

    /** Waits for an answer HttpUtil logged as "METHOD url -> code ...", e.g. "logout -> 201". */
    protected static void answered(String text) {
        waitFor(() -> ShadowLog.getLogsForTag("HttpUtil").stream().anyMatch(l -> l.msg.contains(text)));
    }
}
