/*
 * Binds a phone number or e-mail to the signed-in account, optionally after a security check of
 * the one already bound. The intent picks the mode: 1 and 2 bind a phone or an e-mail, while 3 and
 * 4 first verify the existing phone or e-mail. Each request is a POST through the shared HttpUtil
 * with this activity as its callback. onSuccess then drives the next step: a resend countdown
 * after a code is sent, a switch from mode 3/4 to 1/2 once the security code checks out, and a
 * fresh login after a bind succeeds. After that login, RegisterEzviz opens when share info was
 * passed in.
 */
package com.dradavex.sub_activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.activity.register.RegisterEzviz;
import com.dradavex.broadcast.MyJumpReceiver;
import com.dradavex.control.UserManage;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.ShareMeInfo;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.UserManageHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class Bind_Activity extends MyBaseActivity implements View.OnClickListener,
        HttpUtil.OnHttpCallback, UserManageHelper.OnLoginListener, HttpUtil.OnManageCallBack {

    private static String TAG = Bind_Activity.class.getSimpleName();
    /**
     * Message code for a countdown tick; MyHandler ignores any other code.
     */
    private static final int LoopEvent = 6001;

    private LinearLayout llTitle;
    private TextView tvTitle, tvVeriBt;
    private EditText etAccount, etVerification;
    private Button btSubmit;

    /**
     * Account the last code request was validated and sent for. The bind posts this value, not
     * what the field holds at submit time, and it stays empty until a code has been requested in
     * modes 1 and 2.
     */
    private String mAccount = "";
    private String mVerification;
    /**
     * Security code checked in modes 3 and 4. It survives finishSafeVerification and is then
     * attached as vertifyCode to the bind-code request.
     */
    private String mSafeVerification;
    /**
     * 1 is phone bind, 2 is e-mail bind, and 3 and 4 are the matching security-check modes;
     * finishSafeVerification lowers 3/4 to 1/2.
     */
    private int mAccountType = 0;

    /**
     * Blocks a second submit while a request is in flight; it is cleared on bind success, on any
     * error and when the security check passes.
     */
    private boolean isBinding = false;
    private boolean isGetVerification = false;
    /**
     * Shared stop flag for the countdown, read at each tick; every new MyHandler clears it, while
     * finishSafeVerification and onDestroy set it.
     */
    private boolean loopStop = true;

    /**
     * Share info from the intent; after a successful login a non-null value leads to
     * RegisterEzviz, and the back button drops it.
     */
    private ShareMeInfo shareMeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_activity);

        // The intent must be read first because the labels intActivity picks depend on
        // mAccountType.
        intIntent();
        intActivity();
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

    /**
     * Binds views and listeners, then labels the form for the mode. In modes 3 and 4 the account
     * field is filled from UserManage.user and locked, so the user only types the code sent to
     * that account.
     */
    private void intActivity() {
        findViewById(R.id.BindActivity_ivBack).setOnClickListener(this);
        btSubmit = (Button) findViewById(R.id.BindActivity_submitBt);
        llTitle = (LinearLayout) findViewById(R.id.BindActivity_layoutTitle);
        tvTitle = (TextView) findViewById(R.id.BindActivity_tvTitle);
        tvVeriBt = (TextView) findViewById(R.id.BindActivity_getVerificationBt);
        etAccount = (EditText) findViewById(R.id.BindActivity_editAccount);
        etVerification = (EditText) findViewById(R.id.BindActivity_editAccountVeri);
        etVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Submit is enabled only while the code field has text; the real checks run on
                // submit in checkVerificationCode.
                if (!TextUtils.isEmpty(s)) {
                    setSubmitBtnEnable(true);
                } else {
                    setSubmitBtnEnable(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tvVeriBt.setOnClickListener(this);
        btSubmit.setOnClickListener(this);

        switch (mAccountType) {
            case 1:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.BindMobilenumber);
                etAccount.setHint(R.string.plsInputMobile);
                btSubmit.setText(R.string.Bind);
                break;
            case 2:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.BindEMail);
                etAccount.setHint(R.string.plsInputEMail);
                btSubmit.setText(R.string.Bind);
                break;

            case 3:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.bind_safe_title);
                etAccount.setText(UserManage.user.getTel());
                etAccount.setEnabled(false);
                btSubmit.setText(R.string.sys_next);
                break;

            case 4:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.bind_safe_title);
                etAccount.setText(UserManage.user.getMail());
                etAccount.setEnabled(false);
                btSubmit.setText(R.string.sys_next);
                break;


            default:
                break;
        }

        // Submit starts disabled, which also removes its click listener, until a code is typed.
        setSubmitBtnEnable(false);

    }

    /**
     * Mode defaults to 1 when the extra is missing, and secverify shifts it by 2; for example,
     * AccountType 2 with secverify true gives 4, the e-mail security check.
     */
    private void intIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mAccountType = intent.getIntExtra("AccountType", 1);
            boolean secVerify = intent.getBooleanExtra("secverify", false);
            if (secVerify) {
                mAccountType += 2;
            }

            shareMeInfo = (ShareMeInfo) intent.getSerializableExtra("shareInfo");

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BindActivity_ivBack:
                shareMeInfo = null;
                finish();
                break;
            case R.id.BindActivity_getVerificationBt:
                getVerification();
                break;

            case R.id.BindActivity_submitBt:
                submitBindEvent();
                break;

            default:
                break;
        }

    }

    /**
     * Runs after a bind succeeds. It logs in again unless UserManageHelper reports an error value;
     * otherwise it shows a warning without cancel, and its button broadcasts PUSH_CLOSE.
     */
    private void ogActivity() {
        if (!UserManageHelper.getI().isErrorValue()) {
            goLogin();
        } else {
            showWarningMessageWithoutCancel(R.string.personal_tel_bind_remind,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent t = new Intent().setAction(MyJumpReceiver.PUSH_CLOSE);
                            sendBroadcast(t);
                        }
                    }
            );
        }
    }

    /**
     * Asks the server to send a security code to the existing account. The type is the mode minus
     * 2, so 1 for the phone in mode 3 and 2 for e-mail in mode 4, and the stored ToKen value
     * authorizes the call.
     */
    private void getSecverify() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("type", String.valueOf(mAccountType - 2));

        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        http.Post("secverify", param, EnumEvent.Secverify.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
    }

    /**
     * Sends the typed security code with the same type; success arrives as CheckSecverify and
     * leads to finishSafeVerification.
     */
    private void checkSecverify() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("vertifyCode", mSafeVerification);
        param.put("type", String.valueOf(mAccountType - 2));

        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        http.Post("checksecverify", param, EnumEvent.CheckSecverify.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
    }


    /**
     * Validates the field, storing it in mAccount, and requests a bind code. When a security check
     * passed earlier, its code goes along as vertifyCode.
     */
    private void getPhoneVerification() {
        // 检查号码
        boolean error = checkTelAccountError();
        if (!error) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("tel", mAccount);
            if (mSafeVerification != null && !mSafeVerification.isEmpty()) {
                param.put("vertifyCode", mSafeVerification);
            }

            HttpUtil http = HttpUtil.getI();
            http.setEntireCallback(this);
            http.Post("bindtelcode", param, EnumEvent.GetBindPhoneVerifiCode.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * E-mail counterpart of getPhoneVerification, with the same optional vertifyCode.
     */
    private void getEMailVerification() {
        // 检查号码
        boolean error = checkEMailAccountError();
        if (!error) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("mail", mAccount);
            if (mSafeVerification != null && !mSafeVerification.isEmpty()) {
                param.put("vertifyCode", mSafeVerification);
            }

            HttpUtil http = HttpUtil.getI();
            http.setEntireCallback(this);
            http.Post("bindmailcode", param, EnumEvent.GetBingEMailVerifiCode.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
        }
    }

    /**
     * Modes 3 and 4 skip field validation because the account field is locked to the existing
     * value.
     */
    private void getVerification() {
        isGetVerification = true;
        switch (mAccountType) {
            case 1:
                getPhoneVerification();
                break;
            case 2:
                getEMailVerification();
                break;

            case 3:
            case 4:
                getSecverify();
                break;

            default:
                break;
        }
    }

    /**
     * Returns true on error and toasts why. The empty check runs first, so an empty field gets
     * NotMobile rather than ErrorMobile. As a side effect it stores the trimmed field in mAccount
     * even when the field is invalid.
     */
    private boolean checkTelAccountError() {
        boolean error = false;
        String errorHint = "";
        mAccount = etAccount.getText().toString().trim();
        if (mAccount.isEmpty()) {
            errorHint = getString(R.string.NotMobile);
            error = true;
        }
        if (!error && !ComBase.isMobileNO(mAccount)) {
            errorHint = getString(R.string.ErrorMobile);
            error = true;
        }

        if (error) {
            Tt.show(this, errorHint);
        }
        return error;
    }

    private boolean checkEMailAccountError() {
        boolean error = false;
        String errorHint = "";
        mAccount = etAccount.getText().toString().trim();
        if (mAccount.isEmpty()) {
            errorHint = getString(R.string.NotEMail);
            error = true;
        }
        if (!error && !ComBase.isEmail(mAccount)) {
            errorHint = getString(R.string.ErrorEMail);
            error = true;
        }

        if (error) {
            Tt.show(this, errorHint);
        }
        return error;
    }

    /**
     * Returns true when submit must be refused, showing the first failing rule and focusing the
     * code field. In modes 1 and 2 the order is: account field empty, code empty, no code
     * requested yet, then code length not 6, so "12345" fails on length. Modes 3 and 4 skip the
     * requested-code check.
     */
    private boolean checkVerificationCode() {
        boolean error = false;
        String errorHint = "";
        if (etAccount.getText().toString().isEmpty()) {
            error = true;
            // Any mode other than 1 gets the e-mail hint here.
            if (mAccountType == 1) {
                errorHint = getString(R.string.plsInputMobile);
            } else {
                errorHint = getString(R.string.plsInputEMail);
            }
        }
        switch (mAccountType) {
            case 1:
            case 2:
                mVerification = etVerification.getText().toString().trim();

                if (!error && mVerification.isEmpty()) {
                    error = true;
                    errorHint = getString(R.string.plsInputVerification);
                }
                // mAccount is set only by checkTelAccountError and checkEMailAccountError, so this
                // catches a submit before any code was requested.
                if (!error && mAccount.isEmpty()) {
                    errorHint = getString(R.string.plsGetCorrectVerification);
                    error = true;
                }
                if (!error && mVerification.length() != 6) {
                    errorHint = getString(R.string.plsSetCorrectVerification);
                    error = true;
                }
                break;

            case 3:
            case 4:
                mSafeVerification = etVerification.getText().toString().trim();

                if (!error && mSafeVerification.isEmpty()) {
                    error = true;
                    errorHint = getString(R.string.plsInputVerification);
                }

                if (!error && mSafeVerification.length() != 6) {
                    errorHint = getString(R.string.plsSetCorrectVerification);
                    error = true;
                }

                break;

            default:
                break;
        }
        if (error) {
            etVerification.requestFocus();
            Tt.show(this, errorHint);
        }
        return error;
    }

    /**
     * Dispatches only when the checks pass and nothing is in flight. isBinding is set after
     * dispatch and stays true until onSuccess, onError or finishSafeVerification clears it.
     */
    private void submitBindEvent() {
        boolean error = checkVerificationCode();
        if (!error && !isBinding) {

            mVerification = etVerification.getText().toString().trim();

            switch (mAccountType) {
                case 1:
                    submitPhoneBind();
                    break;
                case 2:
                    submitEMailBind();
                    break;

                case 3:
                case 4:
                    checkSecverify();
                    break;
                default:
                    break;
            }
            isBinding = true;
        }
    }

    /**
     * Posts the bind with the account the code was sent to and the typed code; success arrives as
     * BindPhoneEvent.
     */
    private void submitPhoneBind() {
        Lg.i(TAG, "提交手机号绑定事件！");
        Lg.i(TAG, "手机号：" + mAccount);

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("tel", mAccount);
        param.put("vertifyCode", mVerification);

        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        http.Post("bindtel", param, EnumEvent.BindPhoneEvent.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
    }

    private void submitEMailBind() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("mail", mAccount);
        param.put("vertifyCode", mVerification);

        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        http.Post("bindmail", param, EnumEvent.BindEMailEvent.getEventCode(), MySampleDate.get().getStringValue("ToKen"));
    }

    /**
     * Maps the numeric event back to EnumEvent and advances the flow. Code-sent events start a
     * countdown and show where the code went, bind events clear isBinding and continue in
     * ogActivity, and CheckSecverify turns the form into the bind step.
     */
    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess event :" + event);
        Lg.i(TAG, "result :" + result);
        switch (event) {
            case GetBindPhoneVerifiCode:
                new MyHandler(this);
                Tt.show(this, getString(R.string.sendVerificationSuccess));
                sendMsgDelayed(LoopEvent, new MyHandler(this));
                llTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(String.format(getString(R.string.sendToMobil),
                        mAccount));
                break;

            case GetBingEMailVerifiCode:
                new MyHandler(this);
                Tt.show(this, getString(R.string.sendVerificationSuccess));
                sendMsgDelayed(LoopEvent, new MyHandler(this));
                llTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(String.format(getString(R.string.sendToEMail),
                        mAccount));
                break;

            case BindPhoneEvent:
            case BindEMailEvent:
                isBinding = false;
                Tt.show(this, getString(R.string.BindSuccess));
                ogActivity();
                break;

            case Secverify:
                new MyHandler(this);
                Tt.show(this, getString(R.string.sendVerificationSuccess));
                sendMsgDelayed(LoopEvent, new MyHandler(this));
                llTitle.setVisibility(View.VISIBLE);
                // Mode 3 sent to the phone and mode 4 to e-mail; the target shown is the locked
                // field's text.
                if (mAccountType == 3) {
                    tvTitle.setText(String.format(getString(R.string.sendToMobil),
                            etAccount.getText().toString().trim()));
                } else {
                    tvTitle.setText(String.format(getString(R.string.sendToEMail),
                            etAccount.getText().toString().trim()));
                }

                break;

            case CheckSecverify:
                finishSafeVerification();
                break;


            default:
                break;
        }
    }

    /**
     * Every failure reopens submit and leaves the message to ErrorHelper, keyed by the event code.
     */
    @Override
    public void onError(int errorCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError event :" + event);
        Lg.e(TAG, "errorCode :" + errorCode);
        Lg.e(TAG, "result :" + result);

        isBinding = false;
        ErrorHelper.getE(this).showError(errorCode, result, eventCode);
    }

    /**
     * Resend countdown. Each LoopEvent tick disables the code button, shows the remaining seconds
     * and schedules the next tick. count starts at 60 and is post-decremented, so the label runs
     * from 60 down to 1 and the button is restored on the following tick, about 61 seconds after
     * the code was sent. Ticks act only while the weak reference still returns the activity.
     */
    private class MyHandler extends Handler {
        private WeakReference<Activity> weakReference;
        private Activity activity;
        private int count = 60;

        public MyHandler(Activity hostActivity) {
            weakReference = new WeakReference<Activity>(hostActivity);
            // Building a handler re-arms the shared flag, so a new countdown can run after an
            // earlier one was stopped.
            loopStop = false;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case LoopEvent:
                        // loopStop ends the countdown early, for example after the security check
                        // passes or on destroy, and restores the button at once.
                        if (count < 1 || loopStop) {
                            tvVeriBt.setClickable(true);
                            tvVeriBt.setText(R.string.obtainVerification);
                            tvVeriBt.setTextColor(getResources().getColor(R.color.main_color));
                        } else {
                            tvVeriBt.setClickable(false);
                            String s = getString(R.string.afterObtainVerification);
                            s = String.format(s, String.valueOf(count--));
                            tvVeriBt.setText(s);
                            tvVeriBt.setTextColor(getResources().getColor(R.color.main_disable));
                            sendMsgDelayed(LoopEvent, this);
                        }
                        break;

                    default:
                        break;
                }
            }

        }
    }

    /**
     * Posts an empty message with the given code to the handler after 1000 ms, one countdown step.
     */
    private void sendMsgDelayed(int what, Handler handler) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendEmptyMessageDelayed(what, 1000);
    }

    /**
     * With a cached user, opens RegisterEzviz with the user's phone and the share id at once.
     * Otherwise it requests the user info, whose reply comes back to onManageListener.
     */
    private void goToOpenEZ(ShareMeInfo shareInfo) {
        if (UserManage.user != null) {
            Intent intent = new Intent(this, RegisterEzviz.class);
            intent.putExtra("tel", UserManage.user.getTel());
            intent.putExtra("shareId", shareInfo.getSharedStateId());

            startActivity(intent);

        } else {
            UserManage mUserManage = UserManage.getInstance();
            mUserManage.setmCallBack(this);
            mUserManage.getUserInfo();

        }
    }

    /**
     * Reply to getUserInfo. A nonzero resultCond with event 720 opens RegisterEzviz with the
     * loaded user and finishes, other events are ignored, and zero shows the Sys_exepect warning.
     */
    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        if (resultCond != 0) {
            switch (eventCode) {
                case 720:
                    Intent intent = new Intent(this, RegisterEzviz.class);
                    intent.putExtra("tel", UserManage.user.getTel());
                    intent.putExtra("shareId", shareMeInfo.getSharedStateId());
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }

        } else {
            showWarningMessage(getString(R.string.Sys_exepect));
        }
    }

    /**
     * The login result code is what gets mapped to EnumEvent here; eventCode is not read.
     * LoginFail starts goLogin again, so each failure triggers a new attempt.
     */
    @Override
    public void onLogin(int resultCode, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(resultCode);
        Lg.i(TAG, "onLogin :" + event);
        switch (event) {
            case LoginSuccess:
                if (shareMeInfo != null) {
                    // Must be read before goToOpenEZ, because whether this activity stays open
                    // depends on whether a user was cached at that moment.
                    boolean waitUserInfo = UserManage.user == null;
                    goToOpenEZ(shareMeInfo);
                    if (waitUserInfo) {
                        break;
                    }
                }

                // Finishes even when RegisterEzviz was just started; while user info is still
                // being fetched, onManageListener finishes instead.
                finish();
                break;

            case LoginFail:
                goLogin();
                break;

            default:
                break;
        }
    }

    /**
     * The listener is registered before the login starts so that onLogin receives its result.
     */
    public void goLogin() {
        UserManageHelper.getI().setOnLoginListener(this);
        UserManageHelper.getI().ogLogin();
    }


    /**
     * Turns a passed security check into the bind step: mode 3 becomes 1 and 4 becomes 2, the
     * countdown stops, the flags reset, and the account field is cleared and unlocked.
     * mSafeVerification is kept for the later bind-code request.
     */
    private void finishSafeVerification() {
        mAccountType -= 2;
        isGetVerification = false;
        loopStop = true;
        isBinding = false;
        llTitle.setVisibility(View.GONE);
        switch (mAccountType) {
            case 1:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.BindMobilenumber);
                etAccount.setHint(R.string.plsInputMobile);
                break;
            case 2:
                ((TextView) findViewById(R.id.BindActivity_tvTip))
                        .setText(R.string.BindEMail);
                etAccount.setHint(R.string.plsInputEMail);
                break;
            default:
                break;
        }

        etAccount.setText("");
        etAccount.setEnabled(true);
        etAccount.requestFocus();

        etVerification.setText("");
        btSubmit.setText(getString(R.string.Bind));
        setSubmitBtnEnable(false);
        findViewById(R.id.BindActivity_editVeriLayout).invalidate();

    }

    /**
     * When disabled, the click listener is also removed, so taps do nothing; enabling restores the
     * listener along with the active colours.
     */
    @SuppressWarnings("deprecation")
    private void setSubmitBtnEnable(boolean isEnable) {
        btSubmit.setEnabled(isEnable);
        if (isEnable) {
            btSubmit.setBackgroundResource(R.drawable.static_button);
            btSubmit.setTextColor(getResources().getColor(R.color.white_text));
            btSubmit.setOnClickListener(this);
        } else {
            btSubmit.setBackgroundResource(R.drawable.main_button_disable);
            btSubmit.setTextColor(getResources().getColor(R.color.main_disable));
            btSubmit.setOnClickListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends a running resend countdown on its next tick.
        loopStop = true;
        // Detaches this activity from the singleton UserManage so a late user-info reply is no
        // longer delivered to it.
        UserManage userManage = UserManage.getInstance();
        userManage.setmCallBack(null);
    }
}
