package com.norrolor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SysApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import server.CloudServer;

/** The app under Robolectric against the company server's stand-in (stubs/server) on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static CloudServer server;

    @Before
    public void pointAtServer() {
        if (server == null) {
            server = CloudServer.start(0);
        }
        HttpUtil.mUrl = server.url();
    }

    /** The "set" preferences as an earlier activation left them, read again as the app does at its start. */
    protected void activated() throws Exception {
        MySampleDate set = MySampleDate.getI(RuntimeEnvironment.getApplication(), "set");
        set.saveStringValue("appKey", "key");
        set.saveStringValue("appSecret", "secret");
        set.saveStringValue("companyKey", "AB12");
        set.saveIntValue("companyCode", CloudServer.COMPANY_CODE);
        Method initData = SysApp.class.getDeclaredMethod("initData");
        initData.setAccessible(true);
        initData.invoke(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (requests finish on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
