package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZStorageStatus;
import com.videogo.util.LocalInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the Ezviz open SDK entry point. The Ezviz cloud's accounts (the cameras added to each) live in
// this process. A phone's account is made at Ezviz (signUp: its own app or site) or by opening the Ezviz
// service for this app, which takes the SMS code the cloud last sent to the phone (smsCode reads that SMS)
// and gives the phone's account an access token, which the company server hands on (accessToken). A camera
// belongs to the account whose token was set when it was added, and the calls on it need that token.
// A camera exists from its first mention by serial (or from the moment madeAt names); its model follows from
// its serial (this stand-in's own rule): an odd last digit makes a C6, which pans and tilts, any other a
// fixed C2C. It comes online when it is probed while a smart-config session runs, and then reports WIFI and
// PLAT to the session's listener. Each camera keeps recording 10-minute clips at every full hour onto its
// storage, from when it exists or its last format on.
// ERR_PARAM, ERR_NOT_OWNED and ERR_SMS_CODE are this stand-in's own codes (the app names none of them).
public class EZOpenSDK {
    static final int ERR_PARAM = 901, ERR_NOT_OWNED = 902, ERR_NOT_EXIST = 120002, ERR_ADD = 120012,
            ERR_ONLINE_ADDED = 120020, ERR_OFFLINE_NOT_ADDED = 120023, ERR_OFFLINE_ADDED = 120029, ERR_SMS_CODE = 903;
    private static final String TAG = "EZOpenSDK";
    private static final long CLIP_MS = 10 * 60 * 1000L;
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private static boolean log;

    static final class Camera {
        final String serial, model;
        String verifyCode, name;
        // The access token of the account the camera is added to, or null.
        String owner;
        boolean online;
        int videoLevel = 2;
        long recordsFrom;

        Camera(String serial, long since) {
            this.serial = serial;
            char last = serial.isEmpty() ? '0' : serial.charAt(serial.length() - 1);
            model = Character.isDigit(last) && (last - '0') % 2 == 1 ? "C6" : "C2C";
            recordsFrom = since;
        }
    }

    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> tokens = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Set<String> accounts = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private DeviceDiscoveryListener configListener;
    private String configSsid;

    public static void showSDKLog(boolean show) {
        log = show;
    }

    public static void enableP2P(boolean enable) {
        log("P2P streaming " + enable);
    }

    public static boolean initLib(Application application, String appKey, String specialKey) {
        log("initLib " + appKey);
        return appKey != null && !appKey.isEmpty();
    }

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    private static void log(String msg) {
        if (log) Log.d(TAG, msg);
    }

    public void setAccessToken(String token) {
        LocalInfo.getInstance().setAccessToken(token);
    }

    // The Ezviz web login page belongs to the Ezviz cloud, which the stand-in does not show.
    public void openLoginPage() {
        log("openLoginPage, token set: " + !LocalInfo.getInstance().getAccessToken().isEmpty());
    }

    public boolean getOpenEzvizServiceSMSCode(String phone) throws BaseException {
        if (phone == null || phone.isEmpty()) throw new BaseException("no phone number", ERR_PARAM);
        smsCodes.put(phone, String.format("%06d", new java.util.Random().nextInt(1000000)));
        return true;
    }

    public boolean openEzvizService(String phone, String smsCode) throws BaseException {
        if (phone == null || smsCode == null || !smsCodes.remove(phone, smsCode))
            throw new BaseException("wrong SMS code", ERR_SMS_CODE);
        accounts.add(phone);
        tokens.putIfAbsent(phone, "at." + java.util.UUID.randomUUID().toString().replace("-", ""));
        return true;
    }

    public static String smsCode(String phone) {
        return INSTANCE.smsCodes.get(phone);
    }

    /** An Ezviz account made for the phone at Ezviz (its own app or site), with the service for this app not open. */
    public static void signUp(String phone) {
        INSTANCE.accounts.add(phone);
    }

    /** Whether the phone has an Ezviz account. */
    public static boolean hasAccount(String phone) {
        return phone != null && INSTANCE.accounts.contains(phone);
    }

    /** A camera that exists since this moment (set up before anything mentioned it), recording from then on. */
    public static void madeAt(String serial, long millis) {
        synchronized (INSTANCE) {
            if (INSTANCE.cameras.containsKey(serial)) throw new IllegalStateException(serial + " exists already");
            INSTANCE.cameras.put(serial, new Camera(serial, millis));
        }
    }

    /** The access token of the phone's Ezviz account, or null while its Ezviz service is not open. */
    public static String accessToken(String phone) {
        return phone == null ? null : INSTANCE.tokens.get(phone);
    }

    /** The cameras of the account with this access token: serial, and whether it pans and tilts. */
    public static Map<String, Boolean> cameras(String accessToken) {
        Map<String, Boolean> l = new LinkedHashMap<>();
        synchronized (INSTANCE) {
            for (Camera c : INSTANCE.cameras.values()) {
                if (c.owner != null && c.owner.equals(accessToken)) l.put(c.serial, INSTANCE.info(c).isSupportPTZ());
            }
        }
        return l;
    }

    synchronized Camera camera(String serial) {
        Camera c = cameras.get(serial);
        if (c == null) cameras.put(serial, c = new Camera(serial, System.currentTimeMillis()));
        return c;
    }

    private synchronized Camera owned(String serial) throws BaseException {
        Camera c = cameras.get(serial);
        if (c == null || !token().equals(c.owner)) throw new BaseException(serial + " is not in this account", ERR_NOT_OWNED);
        return c;
    }

    public synchronized boolean startConfigWifi(Context context, String ssid, String password, DeviceDiscoveryListener listener) {
        configSsid = ssid;
        configListener = listener;
        return true;
    }

    public synchronized void stopConfigWiFi() {
        configListener = null;
        configSsid = null;
    }

    public EZProbeDeviceInfo probeDeviceInfo(String serial) throws BaseException {
        Camera c;
        final DeviceDiscoveryListener l;
        synchronized (this) {
            c = camera(serial);
            l = c.online ? null : configListener;
            if (l != null) {
                c.online = true;
                log(serial + " joined " + configSsid);
            }
            if (!c.online) throw new BaseException(serial + " offline", c.owner != null ? ERR_OFFLINE_ADDED : ERR_OFFLINE_NOT_ADDED);
            if (c.owner != null) throw new BaseException(serial + " already added", ERR_ONLINE_ADDED);
        }
        if (l != null) {
            new Thread("EZConfigWifi") {
                @Override
                public void run() {
                    l.onDeviceFound(new DeviceInfo(serial, DeviceInfo.State.WIFI));
                    l.onDeviceFound(new DeviceInfo(serial, DeviceInfo.State.PLAT));
                }
            }.start();
        }
        return new EZProbeDeviceInfo(serial);
    }

    public synchronized boolean addDevice(String serial, String verifyCode) throws BaseException {
        Camera c = cameras.get(serial);
        if (c == null || !c.online) throw new BaseException(serial + " not found", ERR_NOT_EXIST);
        if (c.owner != null) throw new BaseException(serial + " already added", ERR_ONLINE_ADDED);
        if (verifyCode == null || verifyCode.isEmpty()) throw new BaseException("no verify code", ERR_ADD);
        c.owner = token();
        c.verifyCode = verifyCode;
        c.name = serial;
        return true;
    }

    public synchronized List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        if (pageIndex < 0 || pageSize <= 0) throw new BaseException("bad page", ERR_PARAM);
        List<EZDeviceInfo> all = new ArrayList<>();
        for (Camera c : cameras.values()) {
            if (token().equals(c.owner)) all.add(info(c));
        }
        int from = Math.min(pageIndex * pageSize, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    public EZDeviceInfo getDeviceInfo(String serial) throws BaseException {
        return info(owned(serial));
    }

    private EZDeviceInfo info(Camera c) {
        return new EZDeviceInfo(c.serial, c.name, c.online ? 1 : 2, c.model.equals("C6"),
                Collections.singletonList(new EZCameraInfo(c.serial, 1)));
    }

    public synchronized boolean setDeviceName(String serial, String name) throws BaseException {
        Camera c = owned(serial);
        if (name == null || name.isEmpty()) throw new BaseException("empty name", ERR_PARAM);
        c.name = name;
        return true;
    }

    public synchronized boolean deleteDevice(String serial) throws BaseException {
        Camera c = owned(serial);
        c.owner = null;
        c.verifyCode = null;
        return true;
    }

    public boolean setVideoLevel(String serial, int cameraNo, int level) throws BaseException {
        if (level < 0 || level > 2) throw new BaseException("bad video level " + level, ERR_PARAM);
        camera(serial).videoLevel = level;
        return true;
    }

    public boolean controlPTZ(String serial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        if (command == null || action == null) throw new BaseException("bad PTZ command", ERR_PARAM);
        log(camera(serial).serial + " PTZ " + command + " " + action + " speed " + speed);
        return true;
    }

    public List<EZStorageStatus> getStorageStatus(String serial) throws BaseException {
        camera(serial);
        return Collections.singletonList(new EZStorageStatus(0, 0));
    }

    public boolean formatStorage(String serial, int index) throws BaseException {
        if (index != 0) throw new BaseException("no storage " + index, ERR_PARAM);
        camera(serial).recordsFrom = System.currentTimeMillis();
        return true;
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String serial, int cameraNo, Calendar start, Calendar end)
            throws BaseException {
        if (start == null || end == null || end.before(start)) throw new BaseException("bad time range", ERR_PARAM);
        long from = Math.max(start.getTimeInMillis(), camera(serial).recordsFrom);
        long to = Math.min(end.getTimeInMillis(), System.currentTimeMillis());
        List<EZDeviceRecordFile> files = new ArrayList<>();
        Calendar hour = (Calendar) start.clone();
        hour.setTimeInMillis(from);
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        for (; hour.getTimeInMillis() < to; hour.add(Calendar.HOUR_OF_DAY, 1)) {
            long s = Math.max(hour.getTimeInMillis(), from), e = Math.min(hour.getTimeInMillis() + CLIP_MS, to);
            if (s >= e) continue;
            EZDeviceRecordFile f = new EZDeviceRecordFile();
            f.setStartTime(at(start, s));
            f.setStopTime(at(start, e));
            files.add(f);
        }
        return files;
    }

    private static String token() {
        return LocalInfo.getInstance().getAccessToken();
    }

    private static Calendar at(Calendar zone, long millis) {
        Calendar c = (Calendar) zone.clone();
        c.setTimeInMillis(millis);
        return c;
    }

    public EZPlayer createPlayer(String serial, int cameraNo) {
        return new EZPlayer(camera(serial));
    }

    public void releasePlayer(EZPlayer player) {
        if (player != null) player.release();
    }
}
