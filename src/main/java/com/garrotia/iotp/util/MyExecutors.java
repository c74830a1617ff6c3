/*
 * A singleton that turns a request code into a background HTTP call and reports the outcome as a
 * handler message: what is the request code, arg1 the status and obj the body text. submit first
 * stores the callback in processorMap, keyed by the request code's decimal string, then hands the
 * task to com.norrolor.widget.MyExecutors.
 */
package com.garrotia.iotp.util;

import android.os.Message;
import android.text.TextUtils;

import com.garrotia.iotp.message.IMessageProcessor;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IoTP请求线程池: 提交请求, 结果经ResponseHandler回到主线程
 */
public class MyExecutors {
    /**
     * Static and shared by every request; it is read when each request is sent, so a change
     * affects requests not yet sent.
     */
    public static String accessToken;
    public final String CONTENT_TYPE = "application/json";
    Map<String, IMessageProcessor> processorMap = new ConcurrentHashMap<>();

    private static MyExecutors instance;
    private ResponseHandler handler;

    private MyExecutors() {
        handler = new ResponseHandler(this, this);
    }

    public synchronized static MyExecutors getInstace() {
        if (instance == null) {
            instance = new MyExecutors();
        }
        return instance;
    }

    /**
     * @param method 1 POST, 2 DELETE, 3 PUT, 4 GET
     */
    public void submit(int method, int reqCode, String url, HashMap body, IMessageProcessor callback) {
        // A second request with the same reqCode replaces the first one's callback.
        processorMap.put(Integer.toString(reqCode), callback);
        Runnable task;
        switch (method) {
            case 1:
                task = new PostRunnable(this, reqCode, url, ComBase.getInstance().tranToJson(body));
                break;
            case 3:
                task = new PutRunnable(this, reqCode, url, ComBase.getInstance().tranToJson(body));
                break;
            // Method 2 becomes DELETE; any other value, 4 included, goes out as GET without a
            // body.
            default:
                task = () -> send(method == 2 ? new HttpDelete(url) : new HttpGet(url), reqCode);
        }
        com.norrolor.widget.MyExecutors.getInstace().submit(task);
    }

    private void send(HttpRequestBase request, int reqCode) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            request.addHeader("Content-Type", CONTENT_TYPE);
            if (!TextUtils.isEmpty(accessToken)) {
                request.addHeader("Authorization", "Bearer " + accessToken);
                request.addHeader("charset", "utf-8");
            }
            // Seven seconds each for connecting and for waiting on data.
            httpclient.getParams().setParameter("http.connection.timeout", 7 * 1000);
            httpclient.getParams().setParameter("http.socket.timeout", 7 * 1000);
            HttpResponse resp = httpclient.execute(request);
            // Every HTTP status, 4xx and 5xx included, is passed on as errCode together with the
            // body.
            sendMsg(resp.getStatusLine().getStatusCode(), EntityUtils.toString(resp.getEntity(), "UTF-8"), reqCode);
        } catch (Exception e) {
            // Any exception is reported as -1, with its text as the message.
            sendMsg(-1, e.toString(), reqCode);
        } finally {
            // Each call makes its own client, so its connections are closed here whether or not
            // the call succeeded.
            httpclient.getConnectionManager().shutdown();
        }
    }

    public void sendMsg(int errCode, String respXml, int reqCode) {
        // what carries reqCode and arg1 carries the status code.
        Message msg = handler.obtainMessage(reqCode, errCode, 0, respXml);
        handler.sendMessage(msg);
    }
}
