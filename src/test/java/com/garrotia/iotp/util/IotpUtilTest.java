package com.garrotia.iotp.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrotia.iotp.message.IMessageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IotpUtilTest {

    @Test
    public void signsWithUppercaseHex() throws Exception {
        EncryptUtils e = EncryptUtils.getInstance();
        // RFC 2104 / RFC 4231 test vectors
        assertEquals("750C783E6AB0B503EAA86E310A5DB738", e.encryptHmacMd5("what do ya want for nothing?", "Jefe"));
        assertEquals("5BDCC146BF60754E6A042426089575C75A003F089D2739839DEC58B964EC3843",
                e.encryptHmacSha256("what do ya want for nothing?", "Jefe"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", e.encryptMD5("abc"));
        assertEquals("0AFF", e.byte2hex(new byte[]{10, -1}));
    }

    @Test
    public void responsesReachTheirRequestsProcessorSplitBySuccessStatus() {
        final List<String> seen = new ArrayList<>();
        MyExecutors executors = MyExecutors.getInstace();
        for (final String name : new String[]{"a", "b"}) {
            executors.processorMap.put(name.equals("a") ? "7" : "8", new IMessageProcessor() {
                public void onSuccess(int code, String body, int req) {
                    seen.add(name + " ok " + code + " " + body + " " + req);
                }

                public void onError(int code, String body, int req) {
                    seen.add(name + " err " + code + " " + body + " " + req);
                }
            });
        }
        executors.sendMsg(202, "x", 7);
        executors.sendMsg(204, "y", 8);
        executors.sendMsg(404, "z", 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a ok 202 x 7, b err 204 y 8, a err 404 z 7]", seen.toString());
    }
}
