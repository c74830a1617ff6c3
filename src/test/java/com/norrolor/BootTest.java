package com.norrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.norrolor.activity.IndexActivity;
import com.norrolor.widget.SysApp;
import com.ralsanix.ComBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BootTest extends AppTest {

    @Test
    public void appStartsAndLauncherShowsTheSplash() {
        assertEquals(SysApp.class, RuntimeEnvironment.getApplication().getClass());
        assertFalse(ComBase.isActivation);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        View skip = index.findViewById(R.id.skip);
        assertNotNull(skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
    }
}
