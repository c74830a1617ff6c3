/*
 * Tries to log the saved user in again in the background after the service starts. onStartCommand
 * reloads the stored account and password, then a new thread runs up to ten rounds, each posting a
 * login request through a shared executor while a connection exists. The request runs on that
 * executor, separate from the loop, and reports back only by writing the volatile retryCount: a
 * final HTTP status sets it to 0 so the loop ends at its next check, and an I/O or protocol
 * failure lowers it to at most 5. Each login also saves the push registration id.
 */
package com.dradavex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dradavex.data.EnumEvent;
import com.dradavex.data.UserInfo;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MyExecutors;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MyPushService extends Service {
    private String TAG = this.getClass().getSimpleName();
    private boolean logining = false;
    /**
     * Written by the executor thread in PostRunner and read by the loop thread, hence volatile;
     * every start shares this one counter.
     */
    private volatile int retryCount = 10;
    private static final String CONTENT_TYPE = "application/json";
    private UserInfo mUserInfo = new UserInfo();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Credentials are read from storage on every start, so a later start sends the newest
        // saved values.
        intiData();

        // The rounds run on a background thread, so these sleeps do not block the main thread. After
        // a login attempt each round waits 60 s. Without a connection a round waits 15 s. logining is
        // never reset, so once set every later wait is 60 s. Ten rounds of 60 s take up to 10 minutes.
        new Thread(new Runnable() {
            @Override
            public void run() {
        while (retryCount > 0) {
            retryCount--;
            // A round with no connection sends nothing but still uses up one of the rounds.
            if (ComBase.isConn(getBaseContext())) {
                login();
            }

            try {
                if (logining) {
                    Thread.sleep(1000*60);//一分钟一执行
                } else {
                    Thread.sleep(15000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        Lg.i(TAG, "自启登陆结束");
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    private void login() {
        logining = true;
        Lg.i(TAG,"极光Udid :"+JPushInterface.getUdid(this));
        String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
        Lg.i(TAG, "RegistrationID :" + registrationID);
        // The id is stored under "JPushId" and put into the user info, which supplies the
        // channelId field below.
        MySampleDate.get().saveStringValue("JPushId", registrationID);
        mUserInfo.setJPushID(registrationID);

        HashMap<String, String> map = new HashMap<>();
        map.put("username", mUserInfo.getUsername());
        map.put("password", mUserInfo.getUserPassword());
        map.put("channelId", mUserInfo.getJPushID());
        // Sent as a fixed string with every login.
        map.put("deviceType", "3");
        // An empty token makes PostRunner skip the Authorization and charset headers.
        Post("login", map, EnumEvent.UserLoginEvent.getInt(),"");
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



    public void Post(String urlCommend, HashMap<String, String> parmater, int eventType,String spToken) {
        String _Param = ComBase.tranToJson(parmater);
        // If the map cannot be turned into JSON, no request is sent and retryCount is unchanged.
        if (_Param != null) {
            String nUrl = HttpUtil.mUrl + urlCommend;
            // Submitting returns at once, so the loop goes to sleep while the request runs; its
            // result only affects later rounds.
            MyExecutors.getInstace().submit(new PostRunner(nUrl, _Param, eventType,spToken));
        }
    }

    private class PostRunner implements Runnable {
        String paramVar, nUrl;
        int eventCode;
        String toKey;

        public PostRunner(String url, String _Param, int eventType, String toKey) {
            paramVar = _Param;
            nUrl = url;
            eventCode = eventType;
            this.toKey=toKey;
        }

        @Override
        public void run() {
            // A new client per request with its own connections, closed in the finally block.
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpPost httppost = new HttpPost(nUrl);
                Log.i(TAG, "URL:" + nUrl);
                // the entity holds the login credentials, so only its size is logged
                Log.i(TAG, "submit entity length:" + paramVar.length());
                httppost.addHeader("Content-Type", CONTENT_TYPE);
                // toKey must not be null here; Post passes "" for login.
                if (!toKey.isEmpty()) {
                    httppost.addHeader("Authorization", "Bearer " + toKey);
                    httppost.addHeader("charset", "utf-8");
                }
                // Both the connect and the socket read time out after 7000 ms, so a stalled server
                // throws an IOException and lowers retryCount.
                httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 7000); //连接超时
                httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 7000); //请求超时

                StringEntity stringEntity = new StringEntity(paramVar, HTTP.UTF_8);
                stringEntity.setContentType("text/json");
                stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, CONTENT_TYPE));
                httppost.setEntity(stringEntity);
                HttpResponse response = httpclient.execute(httppost);

                int responseCode = response.getStatusLine().getStatusCode();
                // The body is read in full before logging so the connection can be released.
                String result = EntityUtils.toString(response.getEntity());

                Lg.i(TAG, "Post method response code:" + String.valueOf(responseCode));
                Lg.i(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.i(TAG, "result:" + ComBase.transferUTF8(result));

                // These statuses count as final answers, success or refusal, and stop all later
                // rounds.
                switch (responseCode) {
                    case 200:
                    case 201:
                    case 400:
                    case 403:
                    case 404:
                        retryCount = 0;
                        break;
                    // Any other status, e.g. 500, leaves retryCount alone, so the loop keeps
                    // going; with 7 left, up to seven more attempts follow.
                    default:

                }

            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                Lg.e(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.e(TAG,"Post method response 异常: " + e.getMessage());
                // An exception caps the count at 5, so at most five more rounds follow.
                retryCount = Math.min(retryCount, 5);
            } catch (IOException e) {
                Lg.e(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.e(TAG,"Post method response 异常:" + e.getMessage());
                retryCount = Math.min(retryCount, 5);
            } finally {
                // Closes the client whether the request succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
}
