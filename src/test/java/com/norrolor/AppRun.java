/*
 * Drives the app screen by screen against a CloudServer bound to the manifest's SERVER_URL port.
 * run starts the server and can seed activation and a remembered login. It then launches
 * IndexActivity and loops: settle runs the looper until the screen starts another, print dumps its
 * visible texts, dialogs and toast, and the next activity is built from that intent.
 */
package com.norrolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norrolor.activity.IndexActivity;
import com.norrolor.http.SDKHelper;
import com.norrolor.widget.MySampleDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import server.CloudServer;

/**
 * Starts the app as its users run it here: the company server's stand-in on this machine at the manifest's
 * SERVER_URL, then the launcher, printing what each screen shows. Not a test (surefire's default includes skip it):
 * mvn -B -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.activated=true]
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        String url = SDKHelper.getMetaData(RuntimeEnvironment.getApplication(), "SERVER_URL");
        // Binds to the URL's own port so the app reaches the server without changing its
        // configured address.
        CloudServer server = CloudServer.start(new URL(url).getPort());
        System.out.println("Company server stand-in at " + server.url() + " (manifest SERVER_URL " + url + ")");
        // Boolean.getBoolean is true only when the system property app.activated equals true,
        // ignoring case. Without it the launcher starts unactivated and with no saved login.
        if (Boolean.getBoolean("app.activated")) {
            AppTest.activated();
            server.addUser("13900000000", "secret1", CloudServer.COMPANY_CODE);
            MySampleDate.get().saveStringValue("LoginAccount", "13900000000");
            MySampleDate.get().saveStringValue("Password", "secret1");
            MySampleDate.get().saveBooleanValue("RememberPassword", true);
            System.out.println("Seeded: activated (company key AB12) and the remembered demo account 13900000000 / secret1");
        }
        // setup takes the activity through create, start and resume before its texts are read.
        Activity screen = Robolectric.buildActivity(IndexActivity.class).setup().get();
        while (screen != null) {
            Intent next = settle(screen);
            print(screen);
            // The next screen is built from the intent's component class name, and the intent
            // itself is passed on so its extras arrive. A screen that starts nothing within
            // settle's window ends the loop.
            screen = next == null ? null
                    : (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Reached only when no step before it throws.
        server.stop();
    }

    /** Runs the screen up to 6 s (the splash moves on after its 5 s countdown) and returns the screen it opens. */
    private static Intent settle(Activity screen) throws InterruptedException {
        // Polls every 50 ms for at most 6000 ms, idling the main looper on each pass so work
        // posted by the screen runs.
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns. An intent without a component
            // is therefore dropped, and polling goes on for an explicit one.
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
        texts(screen.getWindow().getDecorView(), "  ");
        // The isShowing check leaves out dialogs that were shown earlier and are now dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("  dialog:");
                texts(d.getWindow().getDecorView(), "    ");
            }
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Resetting keeps a toast from being printed again under later screens.
            ShadowToast.reset();
        }
    }

    private static void texts(View v, String indent) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!v.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, and a TextView has no children, so this branch
        // ends the walk.
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty EditText prints its hint in brackets; an empty field hinted Password prints
            // [Password].
            if (text.isEmpty() && v instanceof EditText && t.getHint() != null) {
                text = "[" + t.getHint() + "]";
            }
            if (!text.isEmpty()) {
                // Newlines become spaces so each view stays on one output line.
                System.out.println(indent + text.replace('\n', ' '));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
