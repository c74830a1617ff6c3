/*
 * Lets the user enter a four-character company activation code and checks it with the server. The
 * button handler trims the input and, if it passes the legality and length tests, posts it through
 * the shared HttpUtil with this activity as callback, tagged with the Activation event. A success
 * reply is parsed into an Oem. Its app key and secret are applied to HttpUtil, and only if its
 * company code matches the stored user's are the values saved and the app restarted at
 * IndexActivity. Error replies show the same invalid-code message.
 */
package com.norrolor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.norrolor.R;
import com.norrolor.data.EnumEvent;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.TextHelper;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.Oem;
import com.ralsanix.Tt;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 输入公司激活码
 */
public class ActivationActivity extends MyBaseActivity implements HttpUtil.OnHttpCallback {

    private final static String TAG = ActivationActivity.class.getSimpleName();

    public ActivationActivity() {
        layoutResID = R.layout.activity_activation;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
    }

    private EditText activationText;

    @Override
    public void initView() {

        activationText = findViewById(R.id.action);
    }

    @Override
    public void initButton() {

        findViewById(R.id.next).setOnClickListener(view -> {
            // Trimming happens before validation, so " AB12 " is checked and sent as the four
            // characters "AB12".
            String companyKey = activationText.getText().toString().trim();
            doActivation(companyKey);
        });
    }

    @Override
    public void initListView() {

    }

    /**
     * Restarts the app at IndexActivity once activation succeeds, clearing the stored user first
     * so nobody stays logged in under the old setup.
     */
    private void goIndex() {
        // 退出之前存储的登录用户
        UserManageHelper.reset();
        // 进入主界面
        Intent intent = new Intent(this, IndexActivity.class);
        intent.putExtra("activation", "");
        // NEW_TASK together with CLEAR_TASK replaces the whole existing task, so Back cannot
        // return to this screen; finish() then ends this instance too.
        intent.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void doActivation(String result) {

        // Both tests must pass: checkNameLegal must return 0 and the length must be exactly 4. For
        // example, "AB1" fails the length test and only shows the failure toast, without any
        // request.
        if (TextHelper.checkNameLegal(result) == 0 && result.length() == 4) {
            // The dialog opened here is dismissed at the start of both onSuccess and onError.
            showProgressDialog(getString(R.string.activation_sending), false);
            Lg.i(TAG, "发送激活");

            HashMap<String, String> map = new HashMap<>();
            map.put("companyKey", result);

            HttpUtil util = HttpUtil.getI();
            // HttpUtil.getI() returns a shared instance, so the callback is set on every send. The
            // event code passed to Post comes back in the callbacks so they can tell which request
            // answered.
            util.setEntireCallback(this);
            util.Post("oem/identification", map, EnumEvent.Activation.getInt());
        } else {
            Tt.show(this, getString(R.string.activation_fail_code));
        }
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        dismissProgressDialog();
        // The int code is mapped back to an EnumEvent; only Activation is handled, and any other
        // event falls through the switch with nothing done.
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "success event :" + event);
        switch (event) {
            case Activation:
                try {
                    Oem oem = JsonHelper.parseObject(result, Oem.class);

                    // Key and secret reach HttpUtil before the company-code comparison below, so
                    // they are applied whether or not the codes match.
                    HttpUtil.setAppKeyAndSecret(oem.getAppKey(), oem.getAppSecret());
                    // 判断激活码是否匹配
                    if (UserManageHelper.getI().getCompanyCode() == oem.getCompanyCode()) {
                        Tt.show(this, getString(R.string.activation_success));

                        // The three values are stored in the "set" store under the keys
                        // "companyKey", "appKey" and "appSecret".
                        MySampleDate mySampleDate = MySampleDate.getI(this, "set");
                        mySampleDate.saveStringValue("companyKey", oem.getCompanyKey());
                        mySampleDate.saveStringValue("appKey", oem.getAppKey());
                        mySampleDate.saveStringValue("appSecret", oem.getAppSecret());

                        goIndex();
                    } else {
                        Tt.show(this, getString(R.string.activation_fail_code));
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed. The dialog is already gone, so the user
                    // stays on this screen with no message.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        // The error code and body are ignored; an Activation failure shows the same toast as a
        // malformed code.
        dismissProgressDialog();
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "Error event is:" + event);
        switch (event) {
            case Activation:
                Tt.show(this, getString(R.string.activation_fail_code));
                break;
        }
    }

}
