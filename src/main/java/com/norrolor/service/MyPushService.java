/*
 * Logs in again in the background with the saved account, sending the push registration id as the
 * channel id. Each start reads the saved credentials, then spawns a thread that calls login
 * whenever the device is connected. After each pass that thread waits 60 s once a login has been
 * attempted, or 15 s before that. Every pass uses up one of at most 10 attempts, whether or not it
 * is online. login hands the request to a shared executor, where PostRunner sets the shared
 * retryCount to 0 for the listed response codes, which ends the loop, or caps it at 5 after an
 * exception. Each onStartCommand call starts another such thread, and all of them share the same
 * counter.
 */
package com.norrolor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.norrolor.data.EnumEvent;
import com.norrolor.data.UserInfo;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MyExecutors;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class MyPushService extends Service{

    private String TAG =  this.getClass().getSimpleName();
    private static final String CONTENT_TYPE = "application/json";

    /**
     * Set by login and read by the retry loop to pick the longer wait.
     */
    private boolean logining = false;
    /**
     * Attempts left; it is volatile because the executor thread running PostRunner writes it while
     * the loop thread reads it.
     */
    private volatile int retryCount = 10;

    private UserInfo mUserInfo = new UserInfo();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Credentials are loaded before the thread starts, so every login call sees them.
        intiData();

        new Thread(() -> {
            while (true) {
                // The loop ends once the counter reaches zero, either counted down by the loop or
                // zeroed by a response.
                if (retryCount <= 0) {
                    break;
                }
                retryCount--;
                // Offline passes still use an attempt: with no connection, 10 passes at 15 s each
                // end the thread after about 150 s.
                if (ComBase.isConn(getBaseContext())) {
                    login();
                }


                try {
                    if (logining) {
                        Thread.sleep(60000);
                    } else {
                        Thread.sleep(15000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt only cuts the current wait short; the counter still decides
                    // when the loop exits.
                    continue;
                }
            }
            Lg.i(TAG,"自启登陆结束");
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }


    private void login() {
        logining = true;
        Lg.i(TAG,"极光Udid :" + JPushInterface.getUdid(this));
        // The registration id is saved under "JPushId" and sent as channelId.
        String RegistrationID = JPushInterface.getRegistrationID(getApplicationContext());
        Lg.i(TAG,"RegistrationID :" + RegistrationID);

        MySampleDate.get().saveStringValue("JPushId",RegistrationID);

        mUserInfo.setPushID(RegistrationID);
        HashMap<String, String> parmater = new HashMap<String, String>();
        parmater.put("username", mUserInfo.getUsername());
        parmater.put("password", mUserInfo.getUserPassword());
        parmater.put("channelId", mUserInfo.getPushID());
        parmater.put("deviceType","3");
        // The empty token means the request carries no Authorization header.
        Post("login", parmater,EnumEvent.UserLoginEvent.getInt(), "");
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    private void intiData() {
        mUserInfo.setUsername(MySampleDate.get().getStringValue("LoginAccount"));
        mUserInfo.setRemember(MySampleDate.get().getBooleanValue("RememberPassword"));
        mUserInfo.setUserPassword(MySampleDate.get().getStringValue("Password"));
    }


    /**
     * Converts the parameters to JSON and sends nothing if conversion returns null. The request
     * runs on the shared executor, so the calling loop goes straight on to its wait.
     */
    public void Post(String event, HashMap<String, String> parmater, final int eventCode, final String toKey) {
        String jsonData = ComBase.tranToJson(parmater);
        if (jsonData != null) {
            String nUrl = HttpUtil.mUrl + event;
            MyExecutors.getInstace().submit(new PostRunner(nUrl, jsonData, eventCode, toKey));
        }
    }



    private class PostRunner implements Runnable {
        String nUrl;
        String jsonData;
        String toKey;
        int eventCode;


        public PostRunner(String url, String jsonData, int eventCode, String toKey) {
            this.jsonData = jsonData;
            nUrl = url;
            this.eventCode = eventCode;
            this.toKey = toKey;
        }

        @Override
        public void run() {

            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost(nUrl);

                Log.i(TAG, "URL:" + nUrl);
                Log.i(TAG, "submit entity length:" + jsonData.length());

                httpPost.addHeader("Content-Type", CONTENT_TYPE);
                // toKey must be non-null; the Authorization and charset headers are added only for
                // a non-empty token.
                if (!toKey.isEmpty()) {
                    httpPost.addHeader("Authorization", "Bearer " + toKey);
                    httpPost.addHeader("charset", "utf-8");
                }

                // Connecting and reading each time out after 7 seconds, which ends in the
                // IOException branch.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 7000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 7000);


                StringEntity entity = new StringEntity(jsonData, "UTF-8");
                entity.setContentType("text/json");
                entity.setContentEncoding(new BasicHeader("Content-Type", CONTENT_TYPE));
                httpPost.setEntity(entity);

                HttpResponse response = httpClient.execute(httpPost);
                int responseCode = response.getStatusLine().getStatusCode();

                // The body is read and logged for every status code before the code is checked.
                String result = EntityUtils.toString(response.getEntity());
                Lg.i(TAG, "Post method response code:" + responseCode);
                Lg.i(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.i(TAG, "result:" + ComBase.transferUTF8(result));

                // 200, 201, 400, 403 and 404 all stop the retries by zeroing the counter; any
                // other code, e.g. 500, leaves it so the loop tries again.
                switch (responseCode) {

                    case HttpStatus.SC_CREATED:
                        // 201
                    case HttpStatus.SC_OK:
                        // 200
                    case HttpStatus.SC_BAD_REQUEST:
                        // 400
                    case HttpStatus.SC_FORBIDDEN:
                        // 403
                    case HttpStatus.SC_NOT_FOUND:
                        //服务器上不存在请求资源
                        // 404
                        retryCount = 0;
                        break;

                    default:
                        break;

                }

            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                Lg.e(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.e(TAG, "Post method response 异常: " + e.getMessage());
                // Caps the remaining attempts at 5: a counter of 8 becomes 5, and a counter of 3
                // stays 3.
                retryCount = Math.min(retryCount, 5);

            } catch (IOException e) {
                Lg.e(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.e(TAG, "Post method response 异常:" + e.getMessage());
                retryCount = Math.min(retryCount, 5);
            } finally {
                // Each request uses a new client, and its connections are shut down whether the
                // request succeeded or threw.
                httpClient.getConnectionManager().shutdown();
            }


        }

    }


}
