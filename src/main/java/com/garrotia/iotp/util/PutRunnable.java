/*
 * Performs one HTTP PUT on the thread that runs it and forwards the outcome to MyExecutors.sendMsg
 * under the given request ID. The UTF-8 body carries the executor's content type, and a bearer
 * Authorization header is added only when MyExecutors.accessToken is non-empty. Every status code
 * is forwarded with the response body, and an IOException is forwarded as code -1.
 */
package com.garrotia.iotp.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

final class PutRunnable implements Runnable {

    private MyExecutors executors;
    private int requestId;
    private String url;
    private String entity;

    public PutRunnable(MyExecutors executors, int requestId, String url, String entity) {
        this.executors = executors;
        this.requestId = requestId;
        this.url = url;
        this.entity = entity;
    }

    @Override
    public final void run() {
        // A new client per request, released in finally, so no connection state carries over
        // between requests.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPut httpput = new HttpPut(url);

        Log.i("MyExecutors", "URL:" + url);
        Log.i("MyExecutors", "submit entity:" + entity);
        httpput.addHeader("Content-Type", executors.CONTENT_TYPE);
        // With an empty token the request goes out with no Authorization or charset header.
        if (!TextUtils.isEmpty(MyExecutors.accessToken)) {
            httpput.addHeader("Authorization", "Bearer " + MyExecutors.accessToken);
            httpput.addHeader("charset", "utf-8");
        }
        StringEntity entityString = null;
        try {
            // Connection and socket timeouts are each 7 * 1000 = 7000 ms, so a stalled server ends
            // in the IOException branch.
            httpclient.getParams().setParameter("http.connection.timeout", 7 * 1000);
            httpclient.getParams().setParameter("http.socket.timeout", 7 * 1000);
            entityString = new StringEntity(entity, "UTF-8");
            entityString.setContentType("text/json");
            entityString.setContentEncoding(new BasicHeader("Content-Type", executors.CONTENT_TYPE));
            httpput.setEntity(entityString);
            HttpResponse resp = httpclient.execute(httpput);
            int errCode = resp.getStatusLine().getStatusCode();
            // UTF-8 is passed here, so the body is decoded with the charset declared in the
            // response, or UTF-8 if none is declared.
            String respXml = EntityUtils.toString(resp.getEntity(), "UTF-8");
            // Success and error codes are forwarded the same way; ResponseHandler decides that
            // only 200, 201 and 202 reach onSuccess.
            switch (errCode) {
                case 201:
                case 202:
                case 200:
                    executors.sendMsg(errCode, respXml, requestId);
                    break;
                default:
                    executors.sendMsg(errCode, respXml, requestId);
            }
        } catch (IOException e) {
            // A failed or timed-out request still reaches the processor, through onError.
            executors.sendMsg(-1, e.toString(), requestId);
        } finally {
            // Runs after success or an IOException, releasing this client's connections.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
