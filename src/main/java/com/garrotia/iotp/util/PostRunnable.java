/*
 * Performs one HTTP POST on the thread that runs it and forwards the outcome to
 * MyExecutors.sendMsg under the given request ID. The body is sent as UTF-8 with the executor's
 * content type. A bearer Authorization header is added only when MyExecutors.accessToken is
 * non-empty. Every status code is forwarded with the response body, and an IOException is
 * forwarded as code -1 with its text.
 */
package com.garrotia.iotp.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * The private (package-visible only) implementation of Runnable. This
 * lightweight class will invoke POST via HttpClient.
 *
 */
final class PostRunnable implements Runnable {

    private String url;
    private String entity;

    private MyExecutors executors;
    private int requestId;

    public PostRunnable(MyExecutors executors, int requestId, String url, String entity) {
        this.executors = executors;
        this.requestId = requestId;
        this.entity = entity;
        this.url = url;
    }

    @Override
    public final void run() {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse resp = null;
            HttpPost httppost = new HttpPost(url);

            Log.i("MyExecutors", "URL:" + url);
            Log.i("MyExecutors", "submit entity:" + entity);
            httppost.addHeader("Content-Type", executors.CONTENT_TYPE);
            if (!TextUtils.isEmpty(MyExecutors.accessToken)) {
                httppost.addHeader("Authorization", "Bearer " + MyExecutors.accessToken);
                httppost.addHeader("charset", "utf-8");
            }
            // Both limits are in milliseconds: 7 * 1000 = 7000, for connecting and for waiting on
            // socket data.
            httpclient.getParams().setParameter("http.connection.timeout", 7 * 1000);
            httpclient.getParams().setParameter("http.socket.timeout", 7 * 1000);
            StringEntity entityStr = new StringEntity(entity, "UTF-8");
            entityStr.setContentType("text/json");
            entityStr.setContentEncoding(new BasicHeader("Content-Type", executors.CONTENT_TYPE));
            httppost.setEntity(entityStr);

            // A failure in execute or in reading the body throws IOException and lands in the
            // catch.
            resp = httpclient.execute(httppost);
            int errCode = resp.getStatusLine().getStatusCode();
            String respXml = EntityUtils.toString(resp.getEntity(), "UTF-8");
            // Both branches forward identically; ResponseHandler later separates 200, 201 and 202
            // into onSuccess and everything else into onError.
            switch (errCode) {
            case 201:
            case 202:
            case 200:
                executors.sendMsg(errCode, respXml, requestId);
                break;
            default:
                executors.sendMsg(errCode, respXml, requestId);
            }
        } catch (IOException exp) {
            // A failed or timed-out request still reaches the processor, through onError.
            executors.sendMsg(-1, exp.toString(), requestId);
        } finally {
            // A fresh client is built for each request, so shutting down its connection manager in
            // finally releases its connections whether or not the request succeeded.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
