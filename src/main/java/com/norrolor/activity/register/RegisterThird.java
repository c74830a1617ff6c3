/*
 * Final step of registration or password reset, where the user enters a password twice. The
 * account, account type and verification code arrive as intent extras from the previous step. The
 * UseBehave extra selects the tip text and decides whether submit POSTs "register" or PUTs
 * "resetpwd" through HttpUtil, once the local checks pass. On any success callback the credentials
 * are saved to preferences and LoginActivity starts in a fresh task. Errors reset the
 * back-to-login state and are passed to ErrorHelper, and the back arrow returns to RegForget1.
 */
package com.norrolor.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.activity.LoginActivity;
import com.norrolor.data.EnumEvent;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.util.HashMap;

public class RegisterThird extends Activity implements View.OnClickListener, HttpUtil.OnHttpCallback {
    private static String TAG = RegisterThird.class.getSimpleName();
    private TextView tvTip;
    /**
     * Chooses register or reset mode. It comes only from the "UseBehave" extra, and both changeUi
     * and handlerSubmitBt switch on it.
     */
    private ComBase.UseBehave useBehave;
    private String mAccount, mVerification;
    private int mAccountType;
    private EditText etPasswrod;
    private EditText et2Passwrod;
    private ImageView ivShowPwBt;
    private Button btButton;
    private boolean isBackLogin = false;//是否点击了 回到登录页面按钮
    private boolean isShowPw = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_change);
        init();
    }

    private void init() {
        findViewById(R.id.thirdChange_Layout).setOnClickListener(this);
        findViewById(R.id.thirdChange_ivBack).setOnClickListener(this);
        tvTip = (TextView) findViewById(R.id.thirdChange_tvTip);
        btButton = (Button) findViewById(R.id.thirdChange_btSubmit);
        ivShowPwBt = (ImageView) findViewById(R.id.thirdChange_showPwBt);
        etPasswrod = (EditText) findViewById(R.id.thirdChange_etPassword);
        et2Passwrod = (EditText) findViewById(R.id.thirdChange_etAgainPassword);
        btButton.setOnClickListener(this);
        ivShowPwBt.setOnClickListener(this);
        ivShowPwBt.setImageResource(isShowPw ? R.mipmap.add_show_pw : R.mipmap.add_show_pw_dis);

        obtainIntentVal();
        changeUi();
    }

    private void obtainIntentVal() {
        Intent intent = getIntent();
        if (null != intent) {
            mAccount = intent.getStringExtra("Account");
            // Account type defaults to 1 when the extra is missing.
            mAccountType = intent.getIntExtra("AccountType", 1);
            mVerification = intent.getStringExtra("Verification");
            useBehave = (ComBase.UseBehave) intent.getSerializableExtra("UseBehave");
        }
        // With no account both strings fall back to empty, and the verification code is cleared
        // even if an extra supplied one.
        if (mAccount == null) {
            mAccount = "";
            mVerification = "";
        }
    }

    private void changeUi() {
        switch (useBehave) {
            case Register:
                tvTip.setText(getString(R.string.registerThird));
                break;
            case Forget:
                tvTip.setText(getString(R.string.forgetThird));
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including the show-password toggle.
        ComBase.hideInputMethod(this);
        switch (v.getId()) {
            case R.id.thirdChange_btSubmit:
                handlerSubmitBt();
                break;
            case R.id.thirdChange_ivBack:
                enterBack();
                break;
            case R.id.thirdChange_showPwBt:
                passWordShowSwitch();
                break;
        }

    }

    @SuppressWarnings("deprecation")
    private void passWordShowSwitch() {
        // One flag drives both fields, so they always switch between masked and visible together.
        isShowPw = !isShowPw;
        if (isShowPw) {
            ivShowPwBt.setImageResource(R.mipmap.add_show_pw);
            // The variation is combined with TYPE_CLASS_TEXT, because a variation alone is not a
            // complete input type.
            etPasswrod.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            et2Passwrod.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            ivShowPwBt.setImageResource(R.mipmap.add_show_pw_dis);
            etPasswrod.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            et2Passwrod.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    private void handlerSubmitBt() {
        // After a success this button reads back-to-login and opens the login screen instead of
        // submitting again.
        if (isBackLogin) {
            enterLogin();
        } else {
            isBackLogin = false;
            switch (useBehave) {
                case Register:
                    submitRegister();
                    break;
                case Forget:
                    submitResetPassword();
                    break;
                default:
                    break;
            }
        }
    }

    private void enterBack() {
        Intent intent = new Intent(this, RegForget1.class);
        // Mode, account and account type are passed back, but the verification code is not.
        intent.putExtra("UseBehave", useBehave);
        intent.putExtra("Account", mAccount);
        intent.putExtra("AccountType", mAccountType);
        startActivity(intent);
        finish();
    }

    private void enterLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("Register");
        // CLEAR_TOP reuses a LoginActivity already in the task and finishes the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void saveLoginInfo() {
        // Saves the trimmed first password and turns RememberPassword off. goAutoLogin runs after
        // this in onSuccess and overwrites these entries.
        String pas = etPasswrod.getText().toString().trim();
        MySampleDate.get().saveStringValue("LoginAccount", mAccount);
        MySampleDate.get().saveStringValue("Password", pas);
        MySampleDate.get().saveBooleanValue("RememberPassword", false);
    }

    private void submitRegister() {
        if (!checkNoError()) {
            String pas = etPasswrod.getText().toString().trim();
            final HashMap<String, String> map = new HashMap<>();
            map.put("username", mAccount);
            // The account type is sent as its decimal string, so 1 becomes "1".
            map.put("accountType", String.valueOf(mAccountType));
            map.put("password", pas);
            map.put("vertifyCode", mVerification);
            HttpUtil util = HttpUtil.getI();
            util.setEntireCallback(this);
            util.Post("register", map, EnumEvent.Submit_Register.getEventCode());
        }

    }

    private void submitResetPassword() {
        if (!checkNoError()) {
            String pas = etPasswrod.getText().toString().trim();
            final HashMap<String, String> map = new HashMap<>();
            map.put("username", mAccount);
            map.put("newPwd", pas);
            map.put("vertifyCode", mVerification);
            HttpUtil util = HttpUtil.getI();
            util.setEntireCallback(this);
            // Reset uses PUT with newPwd and no account type, unlike registration.
            util.Put("resetpwd", map, EnumEvent.Submit_ResetPass.getEventCode());
        }

    }

    /**
     * Returns true when an error is found, so callers submit only on false. The checks run in
     * order: first password empty, first shorter than six, second empty, second shorter than six,
     * then mismatch. Only the first failure is reported, and its field gets focus. For example,
     * "abc" in the first field shows the invalid-password tip even when the second field is empty.
     */
    private boolean checkNoError() {
        final int minLength =6;
        boolean errorFlag = false;
        View viewFocusable = null;
        String tip = "";
        // Both values are trimmed before checking, so "  abcdef " counts as six characters and six
        // spaces count as empty.
        String pas = etPasswrod.getText().toString().trim();
        String pas2 = et2Passwrod.getText().toString().trim();
        if (pas.isEmpty()) {
            viewFocusable = etPasswrod;
            errorFlag = true;
            tip = getResources().getString(R.string.passwordNotNull);
        }
        if ((!errorFlag) && (!pas.isEmpty()) && (pas.length() < minLength)) {
            viewFocusable = etPasswrod;
            errorFlag = true;
            tip = getResources().getString(R.string.error_invalid_password);
        }
        if ((!errorFlag) && pas2.isEmpty()) {
            viewFocusable = et2Passwrod;
            errorFlag = true;
            tip = getResources().getString(R.string.passwordNotNull2);
        }
        if ((!errorFlag) && (!pas2.isEmpty()) && (pas2.length() < minLength)) {
            viewFocusable = et2Passwrod;
            errorFlag = true;
            tip = getResources().getString(R.string.error_invalid_password);
        }
        if ((!errorFlag) && (!pas.equals(pas2))) {
            viewFocusable = et2Passwrod;
            errorFlag = true;
            tip = getResources().getString(R.string.passwordNotEqual);
        }

        if (errorFlag) {
            viewFocusable.setFocusable(true);
            Tt.show(this, tip);
        }

        return errorFlag;
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        // The switch only chooses the toast. The saving and navigation below run for every success
        // event code.
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event :" + event);

        switch (event) {
            case Submit_Register:
                Tt.show(this, getString(R.string.registerSuccess));
                break;
            case Submit_ResetPass:
                Tt.show(this, getString(R.string.modifyPassSuccess));
                break;
        }
        saveLoginInfo();
        // These button and back-arrow changes are made just before goAutoLogin finishes the
        // activity.
        isBackLogin = true;
        btButton.setText(getString(R.string.backLogin));
        findViewById(R.id.thirdChange_ivBack).setVisibility(View.INVISIBLE);
        goAutoLogin();
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onError event :" + event);
        Lg.e(TAG, "onError code: " + errorCode);
        switch (event) {
            case Submit_Register:
            case Submit_ResetPass:
                // A failed submit leaves the button in submit mode, so the user can try again.
                isBackLogin = false;
                break;
        }
        ErrorHelper.getE(this).showError(errorCode, result, eventCode);
    }

    private void goAutoLogin() {
        MySampleDate.get().saveStringValue("LoginAccount", mAccount);
        // Stores the confirmation field's value, which equals the first field once checkNoError
        // has passed, and turns RememberPassword on.
        MySampleDate.get().saveStringValue("Password", et2Passwrod.getText().toString().trim());
        MySampleDate.get().saveBooleanValue("RememberPassword", true);
        MySampleDate.get().saveStringValue("RememberAccount", mAccount);
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK discards the current task, so none of the registration screens
        // remain beneath the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("auto",true);
        startActivity(intent);
        finish();
    }
}
