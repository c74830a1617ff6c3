package com.norrolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.widget.MySampleDate;

import org.junit.Test;

public class AccountTest extends AppTest {

    @Test
    public void rememberedLoginOpensTheMainScreenFromTheSplash() throws Exception {
        HnActivity main = loggedIn();
        assertEquals("LoginSuccess", main.getIntent().getAction());
        assertFalse(MySampleDate.get().getToKen().isEmpty());
    }
}
