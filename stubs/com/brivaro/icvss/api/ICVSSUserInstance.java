package com.brivaro.icvss.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the peephole cloud SDK's user session (server, account and peephole calls). The cloud keeps
 * each account's peepholes in memory for the process; answers go to the ICVSSListener as JSON messages on
 * the SDK's own thread. The peephole near the phone is the environment: the system property
 * "icvss.peephole" names its serial number; it reads the Wi-Fi QR code shown, joins that Wi-Fi (its LAN
 * side, PeepholeOnLan, answers from then on) and asks to join the account in it. Its video carries no picture: a snapshot is a plain grey frame.
 */
public class ICVSSUserInstance {
    private static final long QR_READ_DELAY_S = 3;
    /** account -> (bid -> name); a peephole's bid is its serial number */
    private static final Map<String, Map<String, String>> accounts = new HashMap<>();
    /** reqid -> serial number of the peephole asking to be added */
    private static final Map<String, String> requests = new HashMap<>();

    private final ICVSSListener listener;
    private final ScheduledExecutorService sdk = Executors.newSingleThreadScheduledExecutor();
    private volatile String user;
    private volatile String callSid;
    private volatile String callUid;

    ICVSSUserInstance(ICVSSListener listener) {
        this.listener = listener;
    }

    void close() {
        brivaroUserLogOut();
        sdk.shutdownNow();
    }

    public void brivaroLogin(Context context, String server, String userName, String appKey) {
        answer(() -> {
            boolean ok = userName != null && !userName.isEmpty() && appKey != null && !appKey.isEmpty();
            user = ok ? userName : null;
            return message("login").put("code", ok ? 4000 : 4001);
        });
    }

    public void brivaroUserLogOut() {
        callSid = null;
        callUid = null;
        user = null;
    }

    public Bitmap brivaroCreateQrcode(String ssid, String pwd, String keyId, String userName, int type, int size) {
        String content;
        BitMatrix matrix;
        try {
            content = new JSONObject().put("ssid", ssid).put("pwd", pwd).put("key", keyId).put("user", userName).put("type", type).toString();
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        } catch (JSONException | WriterException e) {
            return null;
        }
        String sn = System.getProperty("icvss.peephole");
        if (sn != null && !sn.isEmpty() && !sdk.isShutdown()) {
            sdk.schedule(() -> deliver(() -> {
                if (userName == null || !userName.equals(user))
                    return null;
                PeepholeOnLan.join(sn);
                String reqid = UUID.randomUUID().toString().replace("-", "");
                synchronized (accounts) {
                    requests.put(reqid, sn);
                }
                return message("on_addbdy_req").put("bdyname", sn).put("reqid", reqid);
            }), QR_READ_DELAY_S, TimeUnit.SECONDS);
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /**
     * 4000 added (added_bdy carries its bid), 4002 already in this account.
     */
    public void brivaroAckAddResponse(String reqId, int confirm) {
        answer(() -> {
            String sn;
            synchronized (accounts) {
                sn = requests.remove(reqId);
                if (sn == null || confirm != 1 || user == null)
                    return null;
                boolean added = peepholes().put(sn, sn) == null;
                return message("on_addbdy_result").put("code", added ? 4000 : 4002).put("bdyname", sn).put("devname", sn)
                        .put("added_bdy", new JSONObject().put("bid", sn).put("name", sn));
            }
        });
    }

    public void brivaroGetDeviceList() {
        answer(() -> {
            if (user == null)
                return null;
            JSONArray list = new JSONArray();
            JSONArray onlines = new JSONArray();
            synchronized (accounts) {
                for (Map.Entry<String, String> e : peepholes().entrySet()) {
                    list.put(new JSONObject().put("bid", e.getKey()).put("name", e.getValue()));
                    onlines.put(new JSONObject().put("bid", e.getKey()).put("uid", uidOf(e.getKey())));
                }
            }
            return message("bdylist").put("bdylist", list).put("onlines", onlines);
        });
    }

    public void brivaroDelDevice(String bid) {
        answer(() -> {
            if (user == null)
                return null;
            boolean removed;
            synchronized (accounts) {
                removed = peepholes().remove(bid) != null;
            }
            if (removed && uidOf(bid).equals(callUid))
                hangUp();
            return message("rmbdy_result").put("code", removed ? 4000 : 4005);
        });
    }

    /**
     * The call's session id, or null when the uid is not one of the account's peepholes.
     */
    public String brivaroOpenCall(String uid, Surface surface) {
        if (user == null || uid == null || !ownsUid(uid))
            return null;
        String sid = UUID.randomUUID().toString().replace("-", "");
        callSid = sid;
        callUid = uid;
        answer(() -> sid.equals(callSid) ? message("videoplay_status_playing").put("sid", sid) : null);
        return sid;
    }

    public void brivaroCloseCall(String sid) {
        if (sid != null && sid.equals(callSid))
            hangUp();
    }

    public void brivaroSnapCapture(int quality, String path) {
        if (callSid == null)
            return;
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
        frame.eraseColor(0xff808080);
        try (FileOutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void brivaroAudioPlayEnable(boolean enable, String sid) {
    }

    public void brivaroAudioRecordEnable(boolean enable, String sid) {
    }

    /**
     * result 1 when the peephole restarts; an open call to it ends.
     */
    public void brivaroRestartDevice(String uid) {
        answer(() -> {
            boolean ok = user != null && ownsUid(uid);
            if (ok && uid.equals(callUid))
                hangUp();
            return message("restart_device_result").put("result", ok ? 1 : 0);
        });
    }

    private void hangUp() {
        String sid = callSid;
        callSid = null;
        callUid = null;
        if (sid != null)
            answer(() -> message("call").put("sid", sid).put("state", "close"));
    }

    private boolean ownsUid(String uid) {
        synchronized (accounts) {
            for (String bid : peepholes().keySet())
                if (uidOf(bid).equals(uid))
                    return true;
        }
        return false;
    }

    private Map<String, String> peepholes() {
        Map<String, String> map = accounts.get(user);
        if (map == null)
            accounts.put(user, map = new LinkedHashMap<>());
        return map;
    }

    private static String uidOf(String bid) {
        return "uid" + bid;
    }

    private static JSONObject message(String method) throws JSONException {
        return new JSONObject().put("method", method);
    }

    private interface Answer {
        JSONObject get() throws JSONException;
    }

    private void answer(Answer a) {
        if (!sdk.isShutdown())
            sdk.execute(() -> deliver(a));
    }

    private void deliver(Answer a) {
        try {
            JSONObject msg = a.get();
            if (msg != null && listener != null)
                listener.onMeaasgeResponse(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
