/*
 * Runs the login screen and the app's activation flow. Both talk to the server through the shared
 * HttpUtil singleton with this activity as its callback, so each response comes back to onSuccess
 * or onError keyed by an EnumEvent code. On create, ComBase.isActivation decides the path: either
 * the login buttons show and any stored session is logged out, or the activation scanner opens. A
 * scanned four-character code is posted, and the returned keys are saved to the "set" store before
 * the app restarts at IndexActivity. A successful login saves the token, then either chains the Ez
 * token fetch and account sync into the main screen, or, when not yet activated, asks the server
 * for activation info.
 */
package com.norrolor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.register.RegForget1;
import com.norrolor.control.UserManage;
import com.norrolor.data.EnumEvent;
import com.norrolor.frames.SelfFragment;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.EzDeviceHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SecretClick;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.PushPopupsUtils;
import com.ralsanix.ComBase;
import com.ralsanix.Oem;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.HashMap;

/**
 * LoginActivity
 *
 *  综述:登录页面类,实现登录功能
 */
public class LoginActivity extends MyBaseActivity implements HttpUtil.OnHttpCallback {
    private static String TAG = "LoginActivity";
    /**
     * Static, so it outlives this instance; saveLoginInfo and exportLocalInfo each overwrite it.
     */
    private static String mUserAccount;
    private static String mPassword;
    private CheckBox cbRememberPs;
    private TextView tvSubmitBt;
    private EditText etAccount, etPassword;
    private boolean mIsRemember;
    /**
     * Token taken from the login response; it is saved right away in onSuccess and again by
     * saveLoginInfo.
     */
    private static String mToKey;
    /**
     * Store named "set" that holds the activation values (companyKey, appKey, appSecret,
     * companyCode), separate from the default MySampleDate.get() store.
     */
    private MySampleDate sampleDate = MySampleDate.getI(this, "set");
    private String companyKey;

    /**
     * Sets the layout resource and flag inherited from MyBaseActivity before onCreate runs.
     */
    public LoginActivity() {
        layoutResID = R.layout.login_activity;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // Resets the static flag each time the login screen is created.
        SelfFragment.first = true;
        // Must run before exportLocalInfo, because init binds the EditText and CheckBox fields
        // that exportLocalInfo fills.
        init();
        companyKey = sampleDate.getStringValue("companyKey");
        if (ComBase.isActivation) {
            findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.button_layout2).setVisibility(View.GONE);
            exportLocalInfo();
            // Logs out any session whose token is still stored, so reaching this screen always
            // starts unauthenticated.
            clearLogin();
        } else {
            findViewById(R.id.button_layout).setVisibility(View.GONE);
            findViewById(R.id.button_layout2).setVisibility(View.VISIBLE);
            // Not activated: clears the stored keys and opens the code scanner; the result comes
            // back in onActivityResult.
            goActivation();
        }
        exportLocalInfo();
        // With the "auto" extra, login is attempted at once using the restored fields; if no
        // password was restored, checkInputContent shows a toast instead.
        if (getIntent().getBooleanExtra("auto", false)) {
            enterLogin();
        }
    }

    /**
     * 综述（Summary）:初始化
     * <p/>
     */
    private void init() {
        // One listener serves every clickable view, and the keyboard is hidden on any tap before
        // the switch.
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ComBase.hideInputMethod(LoginActivity.this);
                switch (v.getId()) {
                    case R.id.login_layout:
                        break;
                    case R.id.login_etAccount:
                        etAccount.setSelection(etAccount.getText().length());
                        break;
                    case R.id.login_tvSubmitBt:
                        Lg.i(TAG, "点击login Button!");
                        TextView tv = (TextView) findViewById(R.id.login_tvSubmitBt);
                        String s = tv.getText().toString();
                        // Ignores taps while the label shows an in-progress text; enterLogin sets
                        // that text after posting, so a second request cannot be sent until a
                        // handler resets the label.
                        if (!s.equals(getString(R.string.Logging)) &&
                            !s.equals(getString(R.string.activation_get_back_sending)))
                            enterLogin();
                        break;
                    case R.id.login_tvRegisterBt:
                        enterRegist();
                        break;
                    case R.id.login_tvForgotPasswordBt:
                    case R.id.login_tvForgotPasswordBt2:
                        enterForget();
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.login_layout).setOnClickListener(listener);
        findViewById(R.id.login_tvSubmitBt).setOnClickListener(listener);
        findViewById(R.id.login_tvRegisterBt).setOnClickListener(listener);
        findViewById(R.id.login_tvForgotPasswordBt).setOnClickListener(listener);
        findViewById(R.id.login_tvForgotPasswordBt2).setOnClickListener(listener);

        tvSubmitBt = (TextView) findViewById(R.id.login_tvSubmitBt);
        etAccount = (EditText) findViewById(R.id.login_etAccount);
        etPassword = (EditText) findViewById(R.id.login_etPassword);
        cbRememberPs = (CheckBox) findViewById(R.id.login_RememberPasswordButton);
        cbRememberPs.setChecked(true);
        // Registers a callback on the icon via SecretClick with a count of 10 and flag true; the
        // callback acts only on two values typed in the password field.
        SecretClick.set(findViewById(R.id.icon),10, () -> {
            String password = etPassword.getText().toString().trim();
            // This fixed value turns on SecretClick.ENABLE_SECRET and toasts the app name.
            if (password.equals("7355608")) {
                SecretClick.ENABLE_SECRET = true;
                Tt.show(this, getString(R.string.app_name));
            } else if (password.equals("0")) {
                // A password of "0" swaps HttpUtil.mUrl and mUrl2 and toasts the URL now in use;
                // typing it again swaps them back.
                String temp = HttpUtil.mUrl;
                HttpUtil.mUrl = HttpUtil.mUrl2;
                HttpUtil.mUrl2 = temp;

                Tt.show(this, HttpUtil.mUrl);
            }
        } , true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // getIntent returns the launching intent, so while the "conflict" extra is set, every
        // resume clears the login again.
        boolean isConflict = intent.getBooleanExtra("conflict", false);
        if (isConflict) clearLogin();
    }

    /**
     * 综述（Summary）:检查输入框内容的合法性
     * <p/>
     *
     * @return 输入有误时返回true
     */
    private boolean checkInputContent() {
        // Returns true on error. The account is checked first, so only one message shows: with
        // both fields empty, only the account error appears and the account field gets focus.
        boolean flagError = false;
        View viewFocusable = null;
        String errorInfo = "";
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        //检查账户合法性
        if (account.isEmpty()) {
            viewFocusable = etAccount;
            flagError = true;
            errorInfo = getResources().getString(R.string.accountNotNull);

        }
        //检查密码合法性
        if (!flagError && password.isEmpty()) {
            viewFocusable = etPassword;
            flagError = true;
            errorInfo = getResources().getString(R.string.passwordNotNull);
        }
        //提示错误
        if (flagError) {
            viewFocusable.setFocusable(true);
            Tt.show(this, errorInfo);
        }
        return flagError;
    }

    /**
     * 综述（Summary）:注册跳转
     * <p/>
     */
    private void enterRegist() {
        // Register and forget-password both open RegForget1 and differ only in the UseBehave
        // extra.
        Intent intent = new Intent(this, RegForget1.class);
        intent.putExtra("UseBehave", ComBase.UseBehave.Register);
        startActivity(intent);
    }

    /**
     * 综述（Summary）:忘记密码跳转
     * <p/>
     */
    private void enterForget() {
        Intent intent = new Intent(this, RegForget1.class);
        intent.putExtra("UseBehave", ComBase.UseBehave.Forget);
        startActivity(intent);
    }

    /**
     * 综述（Summary）:用户合法性验证
     * 发送请求
     */
    private void enterLogin() {
        //判断输入的合法性
        if (checkInputContent()) {
        } else {
            // Both values are trimmed, so a password with leading or trailing spaces is sent
            // without them.
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            //发送数据请求
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", account);
            map.put("password", password);
            // The push channel id lets the server link this device to the account; deviceType is
            // sent as the constant "3".
            map.put("channelId", UserManageHelper.getI().getJPushId());
            map.put("deviceType", "3");
            // The language comes from a different ComBase class (commbase), not the imported one:
            // "1" when isCN, else "2".
            map.put("language", com.prirodex.commbase.ComBase.isCN ? "1" : "2");
            HttpUtil util = HttpUtil.getI();
            util.setEntireCallback(this);
            // The reply arrives in onSuccess or onError tagged UserLoginEvent.
            util.Post("login", map, EnumEvent.UserLoginEvent.getInt());
            // This label also serves as the busy lock checked by the click handler above.
            tvSubmitBt.setText(getString(ComBase.isActivation
                ? R.string.Logging : R.string.activation_get_back_sending));

        }
    }

    /**
     * 综述（Summary）:保存登录账号和密码
     * <p/>
     */
    private void saveLoginInfo() {
        //保存账号密码
        mUserAccount = UserManageHelper.getI().getPhone();
        // Prefers the phone number and falls back to the user name. The saved "LoginAccount" is
        // what getPlantEzvivToken and syncAccount read, so this must run before them.
        if (TextUtils.isEmpty(mUserAccount)) {
            mUserAccount = UserManageHelper.getI().getUserName();
        }
        MySampleDate.get().saveStringValue("LoginAccount", mUserAccount);
        MySampleDate.get().saveStringValue("Password", etPassword.getText().toString().trim());
        MySampleDate.get().saveStringValue("ToKen", mToKey);
        MySampleDate.get().saveBooleanValue("RememberPassword", cbRememberPs.isChecked());
        // The password is written first and then blanked if remember is unchecked, so an
        // unremembered password is stored as an empty string.
        if (!cbRememberPs.isChecked()) {
            MySampleDate.get().saveStringValue("Password", "");
        }
        // Stores the account exactly as typed, which is what exportLocalInfo puts back in the
        // field.
        MySampleDate.get().saveStringValue("RememberAccount", etAccount.getText().toString().trim());
    }

    /**
     * 综述（Summary）:读取本地保存的账号和密码
     * <p/>
     */
    private void exportLocalInfo() {
        mUserAccount = MySampleDate.get().getStringValue("RememberAccount");
        etAccount.setText(mUserAccount);
        // Moves the cursor to the end of the restored account.
        etAccount.setSelection(mUserAccount.length());
        if (MySampleDate.get().getBooleanValue("RememberPassword")) {
            mPassword = MySampleDate.get().getStringValue("Password");
            etPassword.setText(mPassword);
        }
        //恢复记住密码状态
        cbRememberPs.setChecked(MySampleDate.get().getBooleanValue("RememberPassword"));
    }

    /**
     * 综述（Summary）:成功跳转主界面功能
     * <p/>
     */
    private void enterMain() {
        tvSubmitBt.setText(getString(R.string.login));
        Lg.i(TAG, "推送退出标示置回false");
        // Clears the push-logout flag so later push popups are not treated as a forced exit.
        PushPopupsUtils.systemOut = false;
        Lg.i(TAG, "进入主界面!");
        Intent intent = new Intent(this, HnActivity.class);
        intent.setAction("LoginSuccess");
        startActivity(intent);
        // Finishing removes the login screen, so back from HnActivity does not return here.
        finish();
    }

    /**
     * 获取平台萤石token
     */
    private void getPlantEzvivToken(){
        Lg.i(TAG,"获取ing,莹石的token !");
        String account = MySampleDate.get().getStringValue("LoginAccount");
        String tokey = MySampleDate.get().getToKen();
        // Skips the request when either the stored account or the token is empty. Otherwise the
        // path is "ysyun/" plus the account, with the token passed as the last argument.
        if (account.isEmpty() || tokey.isEmpty()){}
        else{
            String event = "ysyun/" + account;
            HttpUtil util = HttpUtil.getI();
            util.setEntireCallback(this);
            util.Get(event, null,
                EnumEvent.GetPlantEzvizTokeyEvent.getInt(), tokey);
        }
    }

    /**
     * 与平台手机号同步
     */
    private void syncAccount(){
        // This is the step that leaves the login screen: both its success and its failure call
        // enterMain. The Ez token request runs on its own and may finish later.
        Lg.i(TAG,"与平台，进行ing同步！");
        String account = MySampleDate.get().getStringValue("LoginAccount");
        HashMap<String, String> map = new HashMap<>();
        map.put("tel", account);
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Post("ysyun/sync",
            map, EnumEvent.SyncAccountEvent.getInt(),MySampleDate.get().getToKen());
    }

    @Override
    public void onSuccess(int code, String result, int eventCode) {
        // The progress dialog is dismissed for every event, including those that never showed one.
        dismissProgressDialog();
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "success event :" + event);
        Lg.i(TAG, " result length:" + (result == null ? 0 : result.length()));
        switch (event) {
            case UserLoginEvent: {
                // transHashMap turns the result body into a flat key/value map.
                HashMap<String, String> map = ComBase.transHashMap(result);
                mToKey = map.get("token");
                //更新用户信息
                UserManageHelper.getI().updateUserInfo(map);
                //保存用户Token Key
                MySampleDate.get().saveStringValue("ToKen", mToKey);
                if (ComBase.isActivation) {
                    // Compares the company code the server returns for this user with the one
                    // saved at activation; a mismatch offers reactivation instead of continuing.
                    if (UserManageHelper.getI().getCompanyCode() ==
                        MySampleDate.getI(this, "set").getIntValue("companyCode")) {
                        //保存登录信息
                        saveLoginInfo();
                        getPlantEzvivToken();
                        syncAccount();
                    } else {
                        showConfirmMessage(R.string.activation_mismatch,
                            R.string.activation_again, R.string.cancel,
                            new DialogInterface.OnClickListener[]{
                                (dialog1, which1) -> goActivation(),
                                (dialog12, which12) -> {}});
                        // Restores the label that enterLogin changed, so the button works again.
                        tvSubmitBt.setText(getString(R.string.login));
                    }
                } else {
                    // Forces remember on so the password is kept before the activation-recovery
                    // request.
                    cbRememberPs.setChecked(true);
                    //保存登录信息
                    saveLoginInfo();
                    // Asks the server for this account's activation info with the new token; the
                    // reply arrives as GetActivation.
                    doGetBackActivation();
                }
            }break;

            case GetPlantEzvizTokeyEvent:
                // The reply's accessToken is handed to the Ez SDK through EzDeviceHelper.
                String ezToken = ComBase.transHashMap(result).get("accessToken");
                EzDeviceHelper.setEzSdkToken(ezToken);
                break;

            case SyncAccountEvent:
                // Records that the sync succeeded; on failure onError saves false and still enters
                // the main screen.
                MySampleDate.get().saveBooleanValue("IsSyncAccount",true);
                enterMain();
                break;

            case Activation: {
                Gson gson = new Gson();
                // Gson returns null for an empty body, which falls to the connection-failure
                // toast.
                Oem oem = gson.fromJson(result, Oem.class);
                if (oem != null) {
                    MySampleDate sampleDate = MySampleDate.getI(this, "set");
                    sampleDate.saveStringValue("appKey", oem.getAppKey());
                    sampleDate.saveStringValue("appSecret", oem.getAppSecret());
                    sampleDate.saveStringValue("companyKey", oem.getCompanyKey());
                    sampleDate.saveIntValue("companyCode", oem.getCompanyCode());
                    // Applies the new keys to HttpUtil at once, besides saving them in the "set"
                    // store.
                    HttpUtil.setAppKeyAndSecret(oem.getAppKey(), oem.getAppSecret());
                    Tt.show(this, getString(R.string.activation_success));
                    goIndex();
                } else {
                    Tt.show(this, getString(R.string.t1_connect_fail) + ":Activation");
                }
                break;
            }
            case GetActivation:
                // Opens ActivationActivity and finishes this screen; the label is set after
                // finish() was called.
                goGetBackActivation();
                tvSubmitBt.setText(getString(R.string.activation_get_back));
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int code, String result, int eventCode) {
        dismissProgressDialog();
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "Error event is:" + event);
        Lg.e(TAG, "Error code:" + code + "  result:" + ComBase.transferUTF8(result));
        switch (event) {
            case UserLoginEvent:
                Lg.e(TAG, "登录失败！");
                if(ComBase.isActivation){
                    tvSubmitBt.setText(getString(R.string.login));
                    // Error code 1022 is handled like a company mismatch, and the break skips the
                    // generic ErrorHelper message.
                    if (code == 1022){
                        tvSubmitBt.setText(getString(R.string.login));
                        showConfirmMessage(R.string.activation_mismatch,
                            R.string.activation_again, R.string.cancel,
                            new DialogInterface.OnClickListener[]{
                                (dialog1, which1) -> goActivation(),
                                (dialog12, which12) -> {}});
                        break;
                    }
                } else {
                    // Not activated: the failed login switches the screen to the get-back layout
                    // before the error is shown.
                    showGetBackPage();
                }
                ErrorHelper.getE(this).showError(code,result,eventCode);
                break;
            case GetPlantEzvizTokeyEvent:
                Lg.e(TAG, "获取莹石token 失败！");
                break;
            case SyncAccountEvent:
                Lg.e(TAG,"同步失败！");
                MySampleDate.get().saveBooleanValue("IsSyncAccount", false);
                // Sync failure still lets the user in; only the stored flag differs.
                enterMain();
                break;
            case Activation:
                Tt.show(this, getString(R.string.activation_fail_code));
                // A rejected activation code leaves the user on the get-back layout rather than
                // rescanning.
                showGetBackPage();
                break;
            case GetActivation:
                Tt.show(this, getString(R.string.t1_connect_fail) + ":GetActivation");
                tvSubmitBt.setText(getString(R.string.activation_get_back));
                break;
            default:
                break;
        }
    }

    /**
     * 清除登录状态(已登录!)
     */
    private void clearLogin(){
        // The in-memory user is always dropped; the server logout runs only when a token is
        // stored. The callback is cleared before logOut is called.
        UserManage.user = null;
        String tokey = MySampleDate.get().getStringValue("ToKen");
        if (!TextUtils.isEmpty(tokey)){
            Lg.i(TAG, "用户登出！");
            UserManage userManage = UserManage.getInstance();
            userManage.setmCallBack(null);
            userManage.logOut();
        }
    }

    /**
     * 启动Activation界面
     */
    private void goActivation() {
        //clear
        sampleDate.deleteInfo("companyKey");
        // companyCode is not deleted here, so the old value stays until a new activation
        // overwrites it.
        sampleDate.deleteInfo("appKey");
        sampleDate.deleteInfo("appSecret");
        HttpUtil.clearAppKeyAndSecret();
        //start to scan
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("titleText", getString(R.string.activation_title));
        intent.putExtra("remindText", getString(R.string.activation_remind));
        intent.putExtra("inputRemindText", getString(R.string.activation_input_remind));
        intent.putExtra("buttonText", getString(R.string.activation_title));
        intent.putExtra("isShowBack", false);
        intent.putExtra("confirmText", getString(R.string.activation_get_back));
        // Request code 0. With isShowBack false the scanner offers no back button; its confirm
        // button is labelled as the get-back action.
        startActivityForResult(intent, 0);
    }

    /**
     * 发送激活请求
     */
    private void doActivation(String result) {
        // The dialog is non-cancelable and is dismissed by onSuccess or onError.
        showProgressDialog(getString(R.string.activation_sending),false);
        Lg.i(TAG, "发送激活");
        HashMap<String, String> map = new HashMap<>();
        // The scanned code is sent as companyKey; a reply with the OEM keys arrives as the
        // Activation event.
        map.put("companyKey", result);
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Post("oem/identification", map, EnumEvent.Activation.getInt());
    }

    /**
     * 找回激活
     */
    private void doGetBackActivation() {
        Lg.i(TAG, "找回激活中...");
        HashMap<String, String> map = new HashMap<>();
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        // Sends an empty parameter map and authenticates only with the stored token.
        util.Get("v2/oem/info", map, EnumEvent.GetActivation.getInt(), MySampleDate.get().getStringValue("ToKen"));
    }

    /**
     * 前往再次激活
     */
    private void goGetBackActivation() {
        Intent intent = new Intent(this, ActivationActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on the result code only: -1 is Activity.RESULT_OK, 0 is RESULT_CANCELED
        // (closes this screen too), and 1 shows the get-back page.
        switch (resultCode) {
            case -1:
                String result = data.getStringExtra("result");
                Lg.i(TAG, "on Activity Result :" + result);
                String scanResult = data.getStringExtra("result");
                // Only a four-character code is posted; for example "AB12" goes to doActivation,
                // while "ABC" gives the failure toast and the get-back page.
                if (scanResult.length() == 4)
                    doActivation(result);
                else {
                    Tt.show(this, getString(R.string.activation_fail_code));
                    showGetBackPage();
                }
                break;
            case 0:
                finish();
                break;
            case 1:
                showGetBackPage();
                break;
            default:
                break;
        }
    }

    /**
     * Left empty; view and listener setup happen in init.
     */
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
     * 显示找回激活界面
     */
    private void showGetBackPage(){
        // The submit button keeps its click handler, so pressing it under the get-back label still
        // runs enterLogin, which posts a login request.
        cbRememberPs.setVisibility(View.INVISIBLE);
        tvSubmitBt.setText(R.string.activation_get_back);
        findViewById(R.id.button_layout2).setVisibility(View.VISIBLE);
        findViewById(R.id.button_layout).setVisibility(View.GONE);
    }

    /**
     * go index
     */
    private void goIndex(){
        Intent intent = new Intent(this, IndexActivity.class);
        intent.putExtra("jump", "activation");
        // The clear-task and new-task flags make IndexActivity the root of a fresh task, so it
        // reloads with the new activation keys.
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the UserManage callback when this screen is destroyed.
        UserManage.getInstance().setmCallBack(null);
    }
}
