/*
 * Each Get, Post, Put, Del, POST or PUT call appends the path to mUrl, runs the request with
 * HttpURLConnection on the shared MyExecutors, then posts a status code and body text to the main
 * thread. Maps become JSON bodies or URL-encoded queries. Image downloads use their own listener,
 * with full URLs and eventCode 0 or 1. A bearer token and appKey are added as headers when
 * present.
 */
package com.norrolor.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrolor.helper.Lg;
import com.norrolor.widget.MyExecutors;
import com.norrolor.widget.SysApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器REST请求: 回调在主线程, 每个请求带着提交时的回调
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    /**
     * Applied separately to connecting and to each read.
     */
    private static final int TIME_OUT = 7 * 1000;
    /**
     * Reported in place of an HTTP code when connecting or reading times out.
     */
    private static final int ERROR_TIME_OUT = -4;
    /**
     * Reported for any other I/O failure, including a malformed URL.
     */
    private static final int ERROR_NETWORK = 10000;

    /** 服务器地址(以"/"结尾), 取自Manifest的meta-data SERVER_URL / SERVER_URL2 */
    public static String mUrl = metaData("SERVER_URL");
    /**
     * Both URLs are read once, when the class loads; each is null if SysApp.context is not set by
     * then.
     */
    public static String mUrl2 = metaData("SERVER_URL2");

    private static String appKey;
    private static String appSecret;
    private static HttpUtil instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnHttpCallback entireCallback;
    private onObtainBitMapListener bitMapCallback;

    public interface OnHttpCallback {
        void onSuccess(int code, String result, int eventCode);

        void onError(int code, String result, int eventCode);
    }

    public interface OnManageCallBack {
        void onManageListener(int resultCond, int eventCode, Object obj);
    }

    public interface onObtainBitMapListener {
        void onBitMapSuccess(int code, Bitmap bmp, int eventCode);

        void onBitMapError(int code, String msg, int eventCode);
    }

    public static synchronized HttpUtil getI() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    private static String metaData(String key) {
        return SysApp.context == null ? null : SDKHelper.getMetaData(SysApp.context, key);
    }

    public static void setAppKeyAndSecret(String key, String secret) {
        // Stored statically, so the key goes on every later request from this class until
        // clearAppKeyAndSecret is called.
        appKey = key;
        appSecret = secret;
    }

    public static void clearAppKeyAndSecret() {
        appKey = null;
        appSecret = null;
    }

    public void setEntireCallback(OnHttpCallback callback) {
        entireCallback = callback;
    }

    public void setBitMapCallback(onObtainBitMapListener listener) {
        bitMapCallback = listener;
    }

    public void Get(String path, HashMap<String, String> query, int eventCode) {
        // Without a token, no Authorization header is sent.
        Get(path, query, eventCode, null);
    }

    public void Get(String path, HashMap<String, String> query, int eventCode, String token) {
        request("GET", withQuery(path, query), null, eventCode, token);
    }

    public void Post(String path, HashMap<String, String> body, int eventCode) {
        Post(path, body, eventCode, null);
    }

    public void Post(String path, Map<String, String> body, int eventCode, String token) {
        request("POST", path, toJson(body), eventCode, token);
    }

    public void Put(String path, HashMap<String, String> body, int eventCode) {
        Put(path, body, eventCode, null);
    }

    public void Put(String path, Map<String, String> body, int eventCode, String token) {
        request("PUT", path, toJson(body), eventCode, token);
    }

    public void Del(String path, HashMap<String, String> query, int eventCode, String token) {
        // DELETE carries its parameters in the query string, like Get, and sends no body.
        request("DELETE", withQuery(path, query), null, eventCode, token);
    }

    /** 带类型的JSON请求体(布尔, 数字, JSONArray) */
    public void POST(String path, HashMap<String, Object> body, int eventCode, String token) {
        // Values keep their JSON types, so true stays true and 5 stays 5 rather than "5".
        request("POST", path, toJson(body), eventCode, token);
    }

    public void PUT(String path, HashMap<String, Object> body, int eventCode, String token) {
        request("PUT", path, toJson(body), eventCode, token);
    }

    public void GetBitMap(String url) {
        // Event code 0 tells the listener that this is a plain image download.
        obtainBitMap(url, 0);
    }

    /** 引导图下载: 稍后再保存, 请求排在其他请求之后 */
    public void GetBitMapWithDelaySave(String url) {
        // The download itself is the same; only event code 1 tells the listener which kind it is.
        obtainBitMap(url, 1);
    }

    /** The path with the query's encoded pairs appended after "?" (or "&" when it has one). */
    private static String withQuery(String path, HashMap<String, String> query) {
        StringBuilder url = new StringBuilder(path);
        if (query != null && !query.isEmpty()) {
            // For example, path "list" with query {page="2"} gives "list?page=2", and path
            // "list?a=1" gives "list?a=1&page=2". Pair order follows HashMap iteration, so it is
            // not fixed.
            String sep = path.contains("?") ? "&" : "?";
            for (Map.Entry<String, String> e : query.entrySet()) {
                url.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
                sep = "&";
            }
        }
        return url.toString();
    }

    private static String encode(String s) {
        try {
            // Spaces become "+", and a null key or value becomes an empty string, so {"q": null}
            // yields "q=".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            // UTF-8 is a standard charset, so this branch only satisfies the checked exception.
            return "";
        }
    }

    private static String toJson(Map<String, ?> body) {
        // Get and Del pass a null body and never reach this method, so "{}" goes to the server
        // only from Post and Put when no map is given.
        return body == null ? "{}" : new JSONObject(body).toString();
    }

    private void request(final String method, final String path, final String body, final int eventCode, final String token) {
        // Captured before queuing, so the answer goes to the callback set now, even if
        // setEntireCallback runs before the worker does.
        final OnHttpCallback callback = entireCallback;
        final String url = mUrl + path;
        Lg.i(TAG, method + " " + url);
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                int code;
                String result;
                boolean success = false;
                HttpURLConnection conn = null;
                try {
                    conn = open(url, method, token);
                    // Only requests with a body switch to output; GET and DELETE send none.
                    if (body != null) {
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        os.write(body.getBytes("UTF-8"));
                        os.close();
                    }
                    code = conn.getResponseCode();
                    // getInputStream throws on 4xx and 5xx, so those bodies come from the error
                    // stream, which may be null.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    result = in == null ? "" : new String(readAll(in), "UTF-8");
                    conn.disconnect();
                    // Only 200, 201 and 202 count as success; 204 or any 3xx goes to onError.
                    success = code == 200 || code == 201 || code == 202;
                    if (!success) {
                        try {
                            // For example, status 400 with body {"code":1003,"message":"bad"}
                            // becomes onError(1003, "bad"); a body that is not JSON or lacks
                            // "code" keeps the HTTP status and the raw text.
                            JSONObject error = new JSONObject(result);
                            if (error.has("code")) {
                                code = error.getInt("code");
                                result = error.optString("message", result);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // Caught before IOException because SocketTimeoutException is a subclass of
                    // it.
                    code = ERROR_TIME_OUT;
                    result = e.toString();
                } catch (IOException e) {
                    code = ERROR_NETWORK;
                    result = e.toString();
                } finally {
                    // Runs on every path, so the connection is released even after an exception.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                Lg.i(TAG, method + " " + url + " -> " + code);
                final int c = code;
                final String r = result;
                final boolean ok = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If no callback was set at submit time, the result is only logged.
                        if (callback == null) {
                            return;
                        }
                        if (ok) {
                            callback.onSuccess(c, r, eventCode);
                        } else {
                            callback.onError(c, r, eventCode);
                        }
                    }
                });
            }
        });
    }

    private void obtainBitMap(final String url, final int eventCode) {
        final onObtainBitMapListener listener = bitMapCallback;
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                String msg = "";
                int code;
                try {
                    // Image URLs are full addresses; neither mUrl nor a token is applied.
                    HttpURLConnection conn = open(url, "GET", null);
                    code = conn.getResponseCode();
                    // A non-200 status reaches onBitMapError with that code and an empty message.
                    if (code == 200) {
                        byte[] data = readAll(conn.getInputStream());
                        // decodeByteArray returns null for data that is not an image, so a 200 can
                        // still end in onBitMapError with code 200.
                        bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                    conn.disconnect();
                } catch (SocketTimeoutException e) {
                    code = ERROR_TIME_OUT;
                    msg = e.toString();
                } catch (IOException e) {
                    code = ERROR_NETWORK;
                    msg = e.toString();
                }
                final Bitmap b = bmp;
                final int c = code;
                final String m = msg;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        // Success is judged by the decoded bitmap, not by the status code.
                        if (b != null) {
                            listener.onBitMapSuccess(c, b, eventCode);
                        } else {
                            listener.onBitMapError(c, m, eventCode);
                        }
                    }
                });
            }
        });
    }

    private static HttpURLConnection open(String url, String method, String token) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        // Every request, GET included, declares a JSON content type.
        conn.setRequestProperty("Content-Type", "application/json");
        if (!TextUtils.isEmpty(token)) {
            // The token argument, not any stored value, decides the Authorization header; charset
            // is added only alongside it.
            conn.setRequestProperty("Authorization", "Bearer " + token);
            conn.setRequestProperty("charset", "utf-8");
        }
        // Added to every request, image downloads included, while a key is set.
        if (!TextUtils.isEmpty(appKey)) {
            conn.setRequestProperty("AppKey", appKey);
        }
        return conn;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // InputStream.read returns 0 only for an empty buffer, so this loop ends at -1, the end of
        // the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Closes the stream the caller passed in, so callers need not close it.
        in.close();
        return out.toByteArray();
    }
}
