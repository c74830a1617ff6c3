/*
 * Runs a two-step SMS flow through EzDeviceHelper, then fetches a token from the app server. The
 * get-verification text requests a code for the phone number, and the confirm button sends a
 * non-empty code to open the service. Helper results come back as messages to MyHandler. When
 * opening succeeds, MyHandler triggers an HTTP GET through HttpUtil. onSuccess stores the returned
 * token and user id in preferences and in EzDeviceHelper's static fields, optionally accepts a
 * pending share, and ends with a dialog whose button broadcasts MyJumpReceiver.PUSH_CLOSE.
 */
package com.norrolor.activity.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.broadcast.MyJumpReceiver;
import com.norrolor.data.EnumEvent;
import com.norrolor.helper.EzDeviceHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RegisterEzviz extends MyBaseActivity implements View.OnClickListener, HttpUtil.OnHttpCallback {
    private static String TAG = RegisterEzviz.class.getSimpleName();
    private String mobileNumber = "";
    private EditText etVerification;
    private String tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_ezviz);

        init();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }

    private void init() {

        findViewById(R.id.registerEzviz_btConfirm).setOnClickListener(this);
        findViewById(R.id.registerEzviz_tvGetVerification).setOnClickListener(this);

        etVerification = (EditText) findViewById(R.id.registerEzviz_etVeri);

        // This value is only a starting point, because both request methods read it again before
        // use.
        mobileNumber = MySampleDate.get().getStringValue("LoginAccount");

    }

    private void obtainIntent() {
    }

    private void obtainEzvizSMSVerification() {
        mobileNumber = MySampleDate.get().getStringValue("LoginAccount");
        // A non-empty "tel" extra overrides the stored account. openEzvizServer repeats the same
        // rule, so both steps use the same number.
        tel = getIntent().getStringExtra("tel");
        if (!TextUtils.isEmpty(tel))
            mobileNumber = tel;
        // A new MyHandler is created for each request and holds the activity only weakly.
        EzDeviceHelper.getEzvizPlatSMSVerification(new MyHandler(this), mobileNumber);
    }

    private void openEzvizServer() {
        mobileNumber = MySampleDate.get().getStringValue("LoginAccount");
        tel = getIntent().getStringExtra("tel");
        if (!TextUtils.isEmpty(tel))
            mobileNumber = tel;
        EzDeviceHelper.opentEzvizPlatServer(new MyHandler(this), mobileNumber, etVerification.getText().toString().trim());
    }

    private boolean checkHasError() {
        boolean hasError = false;
        String veri = etVerification.getText().toString().trim();
        // Only emptiness is checked, after trimming, so any non-blank code is sent as entered.
        if (veri.isEmpty()) {
            Tt.show(this, getResources().getString(R.string.notNull));
            hasError = true;
        }
        return hasError;
    }

    private void updateActivity(EnumEvent state) {
        switch (state) {
            case GetEzvizSMSSuccess:
                findViewById(R.id.registerEzviz_LayoutTitle).setVisibility(View.VISIBLE);
                TextView tv = (TextView) findViewById(R.id.registerEzviz_tvTitle);
                String title = getResources().getString(R.string.sendToMobil);
                // Fills the resource's format placeholder with the number the code was sent to.
                title = String.format(title, mobileNumber);
                tv.setText(title);
                break;
            default:
                break;
        }
    }

    public void obtainEzvivTokeyFromSelf() {
        Lg.i(TAG, "从服务端获取萤石的TOKEN");
        // Always uses the stored login account, even when a "tel" extra replaced the number used
        // for the SMS steps.
        String account = MySampleDate.get().getStringValue("LoginAccount");
        String event = "ysyun/" + account;
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        // This activity is HttpUtil's callback, so the reply arrives in onSuccess or onError
        // carrying the GetEzTokeyFromSelf code.
        util.Get(event, null, EnumEvent.GetEzTokeyFromSelf.getEventCode(),
                MySampleDate.get().getToKen());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerEzviz_tvGetVerification:
                obtainEzvizSMSVerification();
                break;
            case R.id.registerEzviz_btConfirm:
                if (!checkHasError()) {
                    openEzvizServer();
                }
                break;
        }
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event :" + event);
        Lg.i(TAG, "result :" + result);
        switch (event) {
            case GetEzTokeyFromSelf:
                HashMap<String, String> reesultMap = ComBase.transHashMap(result);
                // HashMap.get returns null for an absent key, so a missing field is saved as null.
                MySampleDate.get().saveStringValue("EzvizTokey", reesultMap.get("accessToken"));
                MySampleDate.get().saveStringValue("EzvizUserId", reesultMap.get("userId"));
                EzDeviceHelper.mEvzivToken = reesultMap.get("accessToken");
                EzDeviceHelper.mEzvivUserId = reesultMap.get("userId");
                Lg.i(TAG, "从服务端获取萤石的Token");
                // The share is accepted only when the activity was opened with a "tel" extra, and
                // shareId comes from the same intent. The PUT's reply returns with the
                // AcceptShareMe code, which no case here handles.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("tel"))) {
                    String shareId = getIntent().getStringExtra("shareId");
                    HttpUtil util = HttpUtil.getI();
                    util.setEntireCallback(this);
                    HashMap<String, String> map = new HashMap<>();
                    util.Put("devices/share/check/" + shareId + "/accept", map, EnumEvent.AcceptShareMe.getEventCode(),
                            MySampleDate.get().getToKen());
                }

                // Shown whether or not a share was accepted. The broadcast goes out only when the
                // dialog button is pressed.
                showWarningMessageWithoutCancel(R.string.personal_tel_bind_remind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent().setAction(MyJumpReceiver.PUSH_CLOSE);
                        sendBroadcast(intent);
                    }
                });
                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError event :" + event);
        Lg.e(TAG, "result :" + result);
        Lg.e(TAG, " errorCode :" + errorCode);
        // Shows the server's raw result text as the message.
        Tt.show(this, result);
    }

    /**
     * Static, with a weak reference, so a queued message does not keep a finished activity alive.
     * Messages that arrive once the activity is gone or finishing are dropped.
     */
    public static class MyHandler extends Handler {
        WeakReference<RegisterEzviz> reference;

        public MyHandler(RegisterEzviz registerEzviz) {
            reference = new WeakReference<>(registerEzviz);
        }

        @Override
        public void handleMessage(Message msg) {
            final RegisterEzviz registerEzviz = reference.get();
            if (registerEzviz != null && !registerEzviz.isFinishing()) {
                super.handleMessage(msg);

                EnumEvent event = EnumEvent.intMapValue(msg.what);
                Lg.i(TAG, "handleMessage event:" + event);
                switch (event) {
                    case GetEzvizSMSSuccess:
                        registerEzviz.updateActivity(event);
                        break;
                    case GetEzvizSMSFail:
                        // Failure messages carry their display text in msg.obj.
                        Tt.show(registerEzviz, msg.obj.toString());
                        break;
                    case OpenEzvizServerSuccess:
                        registerEzviz.obtainEzvivTokeyFromSelf();
                        break;
                    case OpenEzvizServerFail:
                        Tt.show(registerEzviz, msg.obj.toString());
                        break;
                }
            }
        }
    }

}
