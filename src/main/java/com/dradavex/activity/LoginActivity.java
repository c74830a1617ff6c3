/*
 * Drives the sign-in screen. It fills the account fields from saved values, checks the input and
 * posts the login request. Each server reply then comes back through onSuccess or onError and
 * triggers the next request. A successful login stores the token and fetches the OEM info. If that
 * info's company key matches, it saves the login data, requests the camera-platform token and
 * syncs the account, and the sync reply opens the main screen. A 4-character code returned through
 * onActivityResult starts a separate activation request that saves OEM keys and restarts at
 * IndexActivity.
 */
package com.dradavex.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dradavex.HnActivity;
import com.dradavex.R;
import com.dradavex.activity.register.RegForget1;
import com.dradavex.control.UserManage;
import com.dradavex.data.EnumEvent;
import com.dradavex.frames.SelfFragment;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.EzDeviceHelper;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.UserManageHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SecretClick;
import com.dradavex.widget.MySampleDate;
import com.dradavex.widget.PushPopupsUtils;
import com.ralsanix.ComBase;
import com.ralsanix.Oem;
import com.ralsanix.Tt;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Every HTTP request here sets this activity as the callback on the shared HttpUtil instance, so
 * all replies arrive in onSuccess/onError and are told apart only by their EnumEvent code.
 */
public class LoginActivity extends MyBaseActivity implements View.OnClickListener, HttpUtil.OnHttpCallback {
    private static String TAG = "LoginActivity";

    private EditText etAccount;
    private EditText etPassword;
    private CheckBox cbRememberPs;
    private TextView tvSubmitBt;
    private MySampleDate sampleDate = MySampleDate.getI(this, "set");
    /**
     * These three are static, so they are shared by every instance of this activity and keep their
     * values after it finishes.
     */
    private static String mUserAccount;
    private static String mPassword;
    private static String mToKey;
    private boolean mIsRemember;
    /**
     * Fixed key set in onCreate; the GetActivation reply must carry the same company key before
     * login is allowed to continue.
     */
    private String companyKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.login_activity);
        SelfFragment.first = true;
        init();
        companyKey= "9FDQ";
        // The saved account and password are loaded into the fields, the session is cleared, and
        // then they are loaded again, so the fields show whatever stored values remain after any
        // logout has run.
        exportLocalInfo();
        clearLogin();
        exportLocalInfo();
        //判断是不是自动登入
        if (getIntent().getBooleanExtra("auto", false))
            enterLogin();
    }

    /**
     * 实业化控件
     */
    private void init() {
        //Login_layout
        findViewById(R.id.login_layout).setOnClickListener(this);
        findViewById(R.id.login_tvSubmitBt).setOnClickListener(this);
        findViewById(R.id.login_tvRegisterBt).setOnClickListener(this);
        findViewById(R.id.login_tvForgotPasswordBt).setOnClickListener(this);
        //-----------------------------------------

        tvSubmitBt = (TextView) findViewById(R.id.login_tvSubmitBt);
        etAccount = (EditText) findViewById(R.id.login_etAccount);
        etPassword = (EditText) findViewById(R.id.login_etPassword);
        cbRememberPs = (CheckBox) findViewById(R.id.login_RememberPasswordButton);
        // This default is overwritten by exportLocalInfo, which sets the box from the stored
        // RememberPassword flag.
        cbRememberPs.setChecked(true);

        // 启用隐藏功能
        SecretClick.set(findViewById(R.id.icon), 10, new SecretClick.ClickCompleteListener() {
            @Override
            public void onCompleteClick() {
                // The hidden feature turns on only if the trimmed password field matches the fixed
                // code at the moment the tenth tap on the icon completes.
                if (LoginActivity.this.etPassword.getText().toString().trim().equals("7355608")) {
                    SecretClick.ENABLE_SECRET = true;
                    Tt.show(LoginActivity.this, LoginActivity.this.getString(R.string.app_name));
                }
            }
        }, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen returns, the soft keyboard is closed and the intent is checked for
        // a conflict flag; if it is set, the session is cleared again.
        ComBase.hideInputMethod(this);
        //判断是否有异地登入
        if (getIntent().getBooleanExtra("conflict", false))
            clearLogin();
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

    @Override
    public void onClick(View v) {

        // The keyboard is closed before any branch runs, so a tap on the background layout, which
        // has no case below, only dismisses input.
        ComBase.hideInputMethod(this);

        switch (v.getId()) {
            case R.id.login_etAccount:
                etAccount.setSelection(etAccount.getText().length());
                break;
            case R.id.login_tvSubmitBt://登入对接服务器参数
                Lg.i(TAG,"点击login Button!");
                enterLogin();
                break;
            case R.id.login_tvRegisterBt:
                enterRegist();
                break;
            case R.id.login_tvForgotPasswordBt:
                enterForget();
                break;
        }
    }

    /**
     * 检查输入是否为空
     *
     * @return 是否有错误
     */
    private boolean checkInputContent() {
        // Returns true when there is an error. The account is checked first, so with both fields
        // empty only the account message is shown and the focus target is the account field.
        boolean falgError = false;
        View viewFocusable = null;
        String errorInfo = "";
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (account.isEmpty()) {
            viewFocusable = etAccount;
            falgError = true;
            errorInfo = getResources().getString(R.string.accountNotNull);
        }

        if (!falgError && password.isEmpty()) {
            viewFocusable = etPassword;
            falgError = true;
            errorInfo = getResources().getString(R.string.passwordNotNull);
        }
        if (falgError) {
            // viewFocusable cannot be null here, because falgError is set only in the same
            // branches that assign it.
            viewFocusable.setFocusable(true);
            Tt.show(this, errorInfo);
        }

        return falgError;
    }

    /**
     * 进入注册界面
     */
    private void enterRegist() {
        Intent intent = new Intent(this, RegForget1.class);
        // Register and forgot-password open the same RegForget1 screen; only the UseBehave extra
        // tells it which flow to run.
        intent.putExtra("UseBehave", ComBase.UseBehave.Register);
        startActivity(intent);
    }

    /**
     * 进入忘记密码界面
     */
    private void enterForget() {
        Intent intent = new Intent(this, RegForget1.class);
        intent.putExtra("UseBehave", ComBase.UseBehave.Forget);
        startActivity(intent);
    }

    /**
     * 进入登入界面
     */
    private void enterLogin()
    {
        //检查是否合法
        if (!checkInputContent()) {
            //得到用户输入的账号和密码
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // The login body carries the trimmed credentials, the push channel id, device type "3"
            // and language "1" when ComBase.isCN is true, otherwise "2".
            HashMap<String,String> map=new HashMap<>();
            map.put("username",account);
            map.put("password",password);
            map.put("channelId", UserManageHelper.getI().getJPushId());
            map.put("deviceType","3");//3:Android
            map.put("language", com.prirodex.commbase.ComBase.isCN? "1":"2");//语言设置
            HttpUtil httpUtil= HttpUtil.getI();
            httpUtil.setEntireCallback(this);
            httpUtil.Post("login",map, EnumEvent.UserLoginEvent.getInt());
            // The button shows the logging-in text until the reply arrives; onError and a
            // company-key mismatch set it back to the login label.
            tvSubmitBt.setText(getString(R.string.Logging));
        }
    }


    /**
     * 保存用户信息,
     */
    private void saveLoginInfo() {
        // The stored login account prefers the phone number from the user info and falls back to
        // the user name when the phone is empty.
        mUserAccount = UserManageHelper.getI().getPhone();
        if (TextUtils.isEmpty(mUserAccount))
            mUserAccount = UserManageHelper.getI().getUserName();
        MySampleDate.get().saveStringValue("LoginAccount", mUserAccount);
        // The password is always written first and then replaced with an empty string when the box
        // is unchecked. As a result, the stored value is only ever the real password while
        // "remember" is on.
        MySampleDate.get().saveStringValue("Password", etPassword.getText().toString().trim());
        MySampleDate.get().saveStringValue("ToKen",mToKey);
        MySampleDate.get().saveBooleanValue("RememberPassword", cbRememberPs.isChecked());
        //如果是不记住密码
        if (!cbRememberPs.isChecked())
            MySampleDate.get().saveStringValue("Password", "");
        // RememberAccount holds what the user typed, which can differ from LoginAccount (phone or
        // user name from the server); only RememberAccount is shown back in the field.
        MySampleDate.get().saveStringValue("RememberAccount", etAccount.getText().toString().trim());
    }

    /**
     * 更新输入的用户名和密码到界面上面
     */
    private void exportLocalInfo() {
        mUserAccount = MySampleDate.get().getStringValue("RememberAccount");
        etAccount.setText(mUserAccount);
        // This moves the cursor to the end of the restored account text.
        etAccount.setSelection(mUserAccount.length());
        // The saved password is restored only when the remember flag is set, and the checkbox
        // mirrors that same flag.
        if (MySampleDate.get().getBooleanValue("RememberPassword")) {
            mPassword = MySampleDate.get().getStringValue("Password");
            etPassword.setText(mPassword);
        }
        cbRememberPs.setChecked(MySampleDate.get().getBooleanValue("RememberPassword"));
    }


    /**
     * 进入主界面
     */
    private void enterMain() {
        Lg.i(TAG,"推送退出标示置回false");
        // The push-popup exit flag is reset before leaving. The main screen is started with action
        // "LoginSuccess", and this activity is finished so Back does not return to it.
        PushPopupsUtils.systemOut = false;//跳转到其他界面时,推送退出界面标识位置false
        Lg.i(TAG,"进入主界面!");
        Intent intent=new Intent(this, HnActivity.class);
        intent.setAction("LoginSuccess");
        startActivity(intent);
        finish();
    }

    //获取萤石token
    private void getPlantEzvivToken() {
        Lg.i(TAG,"获取ing,萤石的token !");
        String account = MySampleDate.get().getStringValue("LoginAccount");
        String tokey=  MySampleDate.get().getToKen();
        // The request is skipped unless both the saved login account and the token are non-empty.
        // This is why saveLoginInfo must run before it.
        if(!account.isEmpty()&&!tokey.isEmpty()) {
            String event = "ysyun/" + account;
            HttpUtil httpUtil = HttpUtil.getI();
            httpUtil.setEntireCallback(this);
            // The path is built from the account, for example account 13800000000 gives
            // "ysyun/13800000000", and the request is sent with the token.
            httpUtil.Get(event, null, EnumEvent.GetPlantEzvizTokeyEvent.getInt(), tokey);
        }
    }

    //与平台同步账号
    private void syncAccount() {
        Lg.i(TAG,"与平台，进行ing同步！");
        String account=MySampleDate.get().getStringValue("LoginAccount");
        HashMap<String,String> map=new HashMap<>();
        map.put("tel",account);
        HttpUtil httpUtil= HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        // The saved login account is sent as "tel". The reply, whether success or failure, leads
        // to enterMain, so this request decides when the main screen opens.
        httpUtil.Post("ysyun/sync",map,EnumEvent.SyncAccountEvent.getInt(),MySampleDate.get().getToKen());
    }

    @Override
    public void onSuccess(int code, String result, int eventCode) {
        // Progress is dismissed and only the reply length is logged, because the body may contain
        // a token.
        dismissProgressDialog();
        EnumEvent event=EnumEvent.intMapValue(eventCode);
        Lg.i(TAG,"success event :"+event);
        // 结果可能含有token，不写入日志
        Lg.i(TAG," result length:"+(result == null ? 0 : result.length()));

        switch (event) {
            case UserLoginEvent://跳入
                HashMap<String, String> map = ComBase.transHashMap(result);
                // The token is kept in the static field and in storage before the OEM-info
                // request, which reads the stored "ToKen" to authorize itself.
                mToKey = map.get("token");
                //用户信息
                UserManageHelper.getI().updateUserInfo(map);
                //存储信息
                MySampleDate.get().saveStringValue("ToKen",mToKey);
                doGetBackActivation();
                break;
            case GetPlantEzvizTokeyEvent://获取萤石token
                HashMap<String,String> map1=ComBase.transHashMap(result);
                String ezToken = map1.get("accessToken");
                // A camera token is only handed to EzDeviceHelper; this branch does not affect
                // navigation.
                EzDeviceHelper.setEzSdkToken(ezToken);
                break;
            case SyncAccountEvent://获於萤石账号同步到极光结果
                // A successful sync records IsSyncAccount as true; a failed sync records false in
                // onError, and both then open the main screen.
                MySampleDate.get().saveBooleanValue("IsSyncAccount",true);
                //进入主界面
                enterMain();
                break;
            case Activation:
                try {
                    // The OEM app key, app secret and company key are saved into the "set" store,
                    // and IndexActivity is restarted. If the JSON cannot be parsed, the stack
                    // trace is printed and nothing else happens.
                    Oem oem = JsonHelper.parseObject(result,Oem.class);
                    MySampleDate mySampleDate = MySampleDate.getI(this,"set");
                    mySampleDate.saveStringValue("appKey",oem.getAppKey());
                    mySampleDate.saveStringValue("appSecret",oem.getAppSecret());
                    mySampleDate.saveStringValue("companyKey",oem.getCompanyKey());
                    Tt.show(this,getString(R.string.activation_success));
                    //下一步
                    goIndex();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case GetActivation:
                try {
                    Oem oem = JsonHelper.parseObject(result,Oem.class);
                    //companyKey一致
                    if(companyKey.equals(oem.getCompanyKey())){

                        // Order matters: saveLoginInfo writes LoginAccount, which the token
                        // request and the sync request both read.
                        saveLoginInfo();//保存本地数据等数据
                        getPlantEzvivToken();//获取萤石token
                        syncAccount();//与平台同步账号
                    }else{//companyKey不一致
                        tvSubmitBt.setText(getString(R.string.login));
                        showWarningMessage(R.string.activation_mismatch, new DialogInterface.OnClickListener[0]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(int code, String result, int eventCode) {
        // Errors are logged with the body passed through transferUTF8. Only a failed login
        // restores the button and shows the server error through ErrorHelper.
        dismissProgressDialog();
        EnumEvent event=EnumEvent.intMapValue(eventCode);
        Lg.e(TAG,"Error event is:"+event);
        Lg.e(TAG,"Error code:"+code+"  result:"+ComBase.transferUTF8(result));
        switch (event) {
            case UserLoginEvent://跳入
                tvSubmitBt.setText(getString(R.string.login));
                Lg.e(TAG,"登录失败！");
                ErrorHelper.getE(this).showError(code,result,eventCode);
                break;
            case GetPlantEzvizTokeyEvent://获取萤石token失败
                Lg.e(TAG,"获取萤石token 失败！");
                break;
            case SyncAccountEvent://获於萤石账号同步到极光结果
                Lg.e(TAG,"同步失败！");
                // Even when the sync fails, the user still goes to the main screen, with
                // IsSyncAccount stored as false.
                MySampleDate.get().saveBooleanValue("IsSyncAccount",false);
                enterMain();
                break;
            case Activation:
                Tt.show(this,getString(R.string.activation_fail_code));
                break;
            case GetActivation:
                showWarningMessage(getString(R.string.activation_mismatch));
                break;
        }
    }

    /**
     * 清除用户登入信息
     */
    private void clearLogin() {

        //程序运行期间 只作记录 用作界面显示的时候显示是否已登入
        UserManage.user = null;

        // Remote logout runs only when a token is stored. The callback is cleared first so no
        // result is delivered back to this screen.
        String tokey=MySampleDate.get().getStringValue("ToKen");
        if(!TextUtils.isEmpty(tokey)) {
            Lg.i(TAG,"用户登出！");
            // 注销
            UserManage userManage = UserManage.getInstance();
            userManage.setmCallBack(null);
            userManage.logOut();
        }
    }

    /**
     * 发送激活
     * @param companyKey
     */
    private void doActivation(String companyKey){
        // A progress dialog is shown while the activation is sent; onSuccess or onError dismisses
        // it.
        showProgressDialog(getString(R.string.activation_sending),false);
        Lg.i(TAG,"发送激活");
        HashMap<String,String> map=new HashMap<>();
        map.put("companyKey",companyKey);
        HttpUtil httpUtil=HttpUtil.getI();
        httpUtil.setEntireCallback(this);
        httpUtil.Post("oem/identification",map,EnumEvent.Activation.getInt());
    }

    /**
     * 找回激活
     */
    private void doGetBackActivation(){
        Lg.i(TAG,"找回激活中...");
        HashMap<String,String> map=new HashMap<>();
        HttpUtil http= HttpUtil.getI();
        http.setEntireCallback(this);
        // The OEM-info request sends an empty parameter map and authorizes with the token stored
        // just before it in onSuccess.
        http.Get("oem/info",map,EnumEvent.GetActivation.getInt(),MySampleDate.get().getStringValue("ToKen"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch depends only on resultCode, so any returned activity is handled the same way.
        // A cancel finishes this screen.
        switch (resultCode) {
            case Activity.RESULT_OK:
                String result = data.getStringExtra("result");
                Lg.i(TAG,"on Activity Result :"+result);
                String scanResult = data.getStringExtra("result");
                // Only a code of exactly 4 characters is sent for activation. For example, "AB12"
                // is posted, while "AB1" or "AB123" shows the fail-code toast.
                if (scanResult.length() == 4) {
                    doActivation(result);
                }else{
                    Tt.show(this, getString(R.string.activation_fail_code));
                }
                break;
            case Activity.RESULT_CANCELED:
                finish();
                break;
        }

    }

    /**
     * 跳过去Index
     */
    private void goIndex(){
        Intent intent=new Intent(this,IndexActivity.class);
        intent.putExtra("jump","activation");
        // NEW_TASK together with CLEAR_TASK clears the existing task, so IndexActivity starts as
        // the new root, and the "jump" extra tells it where this came from.
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This detaches the screen from the UserManage singleton so it cannot be called back after
        // destruction.
        UserManage.getInstance().setmCallBack(null);
    }
}
