/*
 * Lets the user replace the camera's admin name and password. The old name is filled in from the
 * current device's P2P username and cannot be focused. On submit the five fields are trimmed and
 * passed to a FoscamModifyAdminAccountPresenter, which reports through the show* callbacks here;
 * most of these put an error on one field. Touching any field clears every error and shows the
 * hint for that kind of field. The presenter also drives the progress dialog through the loading
 * callbacks, and on success the screen opens HnActivity and finishes.
 */
package com.norrolor.p2p.foscam.ipcsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.p2p.foscam.ConfigAccountContract;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.util.PasswordUtil;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

public class FoscamModifyAdminAccountActivity extends MyBaseActivity implements ConfigAccountContract
        .IConfigAccountView, View.OnTouchListener {

    private static final String TAG = "FoscamModifyAdminAccountActivity";

    /**
     * Created in onCreate after initViews, so it exists before any click can reach
     * modifyAdminAccount.
     */
    private ConfigAccountContract.IConfigAccountPresenter mConfigAccountPresenter = null;

    private EditText mOldAdminNameEt = null;
    private EditText mOldAdminPasswordEt = null;
    private ImageView mOldPasswordShowIv = null;

    private EditText mNewAdminNameEt = null;
    private EditText mNewAdminPasswordEt = null;
    private EditText mNewAdminPasswordVerifyEt = null;

    private ImageView mPasswordShowIv = null;
    private ImageView mAgainPasswordShowIv = null;

    private TextView mAdminNameRegexRemind;
    private TextView mAdminPasswordRegexRemind;

    /**
     * Hold the trimmed values of the latest submit. Only modifyAdminAccount writes and reads them,
     * and each submit overwrites them.
     */
    private String mOldAdminName = "";
    private String mOldAdminPassword = "";

    private String mNewAdminName = "";
    private String mNewAdminPassword = "";
    private String mNewAdminPasswordVerify = "";


    /**
     * isShowPw controls both new-password fields together; isShowOldPw controls only the
     * old-password field.
     */
    private boolean isShowPw = false;//默认密码隐藏
    private boolean isShowOldPw = false;
    private boolean isShowAgainPwd = false;

    public FoscamModifyAdminAccountActivity() {
        this.layoutResID = R.layout.activity_foscam_modifyaccount;
        this.onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        initViews();
        mConfigAccountPresenter = new FoscamModifyAdminAccountPresenter(this);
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

    private void initViews() {
        OnClickNoDoubleListener clickListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Only submit needs a connection. Back and the visibility toggles still work
                // offline; submit shows the network toast instead.
                if (NetControl.isNetworkAvailable(FoscamModifyAdminAccountActivity.this) || v
                        .getId() != R.id.foscam_ModifyAdmin_btSubmit) {
                    // A new helper is made on each click because the visibility state lives in the
                    // flags, not in the helper.
                    PasswordUtil pwdUtil = new PasswordUtil();
                    switch (v.getId()) {
                        case R.id.customizedActionbarUpback:
                            finish();
                            break;
                        case R.id.foscam_ModifyAdmin_btSubmit:
                            modifyAdminAccount();
                            break;
                        case R.id.foscam_ModifyAdmin_showPwBt:
                        // Either eye icon flips the same flag and updates both new-password
                        // fields, so they always show or hide together.
                        case R.id.foscam_ModifyAdmin_showAgainPwBt:
                            isShowPw = !isShowPw;
                            pwdUtil.passwordVisibleSwitch(isShowPw, mNewAdminPasswordEt, mPasswordShowIv);
                            pwdUtil.passwordVisibleSwitch(isShowPw, mNewAdminPasswordVerifyEt, mAgainPasswordShowIv);

                            break;
                        case R.id.foscam_ModifyAdmin_showOldPwIV:
                            isShowOldPw = !isShowOldPw;
                            pwdUtil.passwordVisibleSwitch(isShowOldPw, mOldAdminPasswordEt, mOldPasswordShowIv);
                            break;
                        default:
                            break;
                    }
                } else {
                    Tt.show(FoscamModifyAdminAccountActivity.this, getString(R.string.netException));
                }
            }
        };
        this.findViewById(R.id.customizedActionbarUpback).setOnClickListener(clickListener);
        this.findViewById(R.id.foscam_ModifyAdmin_btSubmit).setOnClickListener(clickListener);
        TextView mCustomizedActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        mCustomizedActionbarTitle.setText(getResources().getString(R.string.Foscam_Setting_Account_Title));

        mOldAdminNameEt = (EditText) findViewById(R.id.foscam_ModifyAdmin_etOldName);
        // Every edit text uses this activity as its touch listener, so a tap clears errors and
        // switches the hint; see onTouch.
        mOldAdminNameEt.setOnTouchListener(this);
        mOldAdminNameEt.setText(FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername());
        // Because it is not focusable, the keyboard cannot edit the prefilled name. It still
        // receives touches and so still reaches onTouch.
        mOldAdminNameEt.setFocusable(false);

        mOldAdminPasswordEt = (EditText) findViewById(R.id.foscam_ModifyAdmin_etOldPassword);
        mOldAdminPasswordEt.setOnTouchListener(this);

        mOldPasswordShowIv = (ImageView) findViewById(R.id.foscam_ModifyAdmin_showOldPwIV);
        mOldPasswordShowIv.setOnClickListener(clickListener);
        mNewAdminNameEt = (EditText) findViewById(R.id.foscam_ModifyAdmin_etName);
        mNewAdminNameEt.setOnTouchListener(this);

        mNewAdminPasswordEt = (EditText) findViewById(R.id.foscam_ModifyAdmin_etPassword);
        mNewAdminPasswordEt.setOnTouchListener(this);

        mNewAdminPasswordVerifyEt = (EditText) findViewById(R.id.foscam_ModifyAdmin_etAgainPassword);
        mNewAdminPasswordVerifyEt.setOnTouchListener(this);

        mPasswordShowIv = (ImageView) findViewById(R.id.foscam_ModifyAdmin_showPwBt);
        mPasswordShowIv.setOnClickListener(clickListener);

        mAgainPasswordShowIv = (ImageView) findViewById(R.id.foscam_ModifyAdmin_showAgainPwBt);
        mAgainPasswordShowIv.setOnClickListener(clickListener);

        mAdminNameRegexRemind = (TextView) findViewById(R.id.foscam_ModifyAdmin_NameRemind);
        mAdminPasswordRegexRemind = (TextView) findViewById(R.id.foscam_ModifyAdmin_PasswordRemind);
    }

    private void modifyAdminAccount() {
        // Leading and trailing spaces are removed before validation, so "  abc " is checked and
        // passed on as "abc".
        mOldAdminName = mOldAdminNameEt.getText().toString().trim();
        mOldAdminPassword = mOldAdminPasswordEt.getText().toString().trim();
        mNewAdminName = mNewAdminNameEt.getText().toString().trim();
        mNewAdminPassword = mNewAdminPasswordEt.getText().toString().trim();
        mNewAdminPasswordVerify = mNewAdminPasswordVerifyEt.getText().toString().trim();
        // The presenter validates the input and makes the request. Its outcome returns through the
        // show*, modifyAccount* and loading callbacks.
        mConfigAccountPresenter.startConfigAccountTask(mOldAdminName, mOldAdminPassword, mNewAdminName,
                mNewAdminPassword, mNewAdminPasswordVerify);
    }

    @Override
    public void showOldAccountNotNull() {
        // requestFocus comes before setError because an EditText shows its error popup while it
        // has focus.
        mOldAdminNameEt.requestFocus();
        mOldAdminNameEt.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showOldAccountTooShort() {
        mOldAdminNameEt.requestFocus();
        mOldAdminNameEt.setError(getString(R.string.Foscam_Account_Too_short));
    }

    @Override
    public void showOldPasswordNotNull() {
        mOldAdminPasswordEt.requestFocus();
        mOldAdminPasswordEt.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showOldPasswordTooShort() {
        mOldAdminPasswordEt.requestFocus();
        // Moving the cursor to the end of the text lets the user keep typing after the error
        // appears.
        mOldAdminPasswordEt.setSelection(mOldAdminPasswordEt.getText().toString().length());
        mOldAdminPasswordEt.setError(getString(R.string.error_invalid_password));
    }

    @Override
    public void showAccountNotNull() {
        mNewAdminNameEt.requestFocus();
        mNewAdminNameEt.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showAccountTooShort() {
        mNewAdminNameEt.requestFocus();
        mNewAdminNameEt.setError(getString(R.string.Foscam_Account_Too_short));
    }

    @Override
    public void showAccountTooLong() {

    }

    @Override
    public void showPasswordNotNull() {
        mNewAdminPasswordEt.requestFocus();
        mNewAdminPasswordEt.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showPasswordTooShort() {
        mNewAdminPasswordEt.requestFocus();
        mNewAdminPasswordEt.setSelection(mNewAdminPasswordEt.getText().toString().length());
        mNewAdminPasswordEt.setError(getString(R.string.error_invalid_password));
    }

    @Override
    public void showPasswordTooLong() {

    }

    @Override
    public void showAgainPasswordNotNull() {
        mNewAdminPasswordVerifyEt.requestFocus();
        mNewAdminPasswordVerifyEt.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showAgainPasswordTooShort() {
        mNewAdminPasswordVerifyEt.requestFocus();
        mNewAdminPasswordVerifyEt.setSelection(mNewAdminPasswordVerifyEt.getText().toString().length());
        mNewAdminPasswordVerifyEt.setError(getString(R.string.error_invalid_password));
    }

    @Override
    public void showAgainPasswordTooLong() {

    }

    @Override
    public void showPasswordNotEqual() {
        // Unlike the other checks, this one does not move focus.
        mNewAdminPasswordVerifyEt.setError(getString(R.string.passwordNotEqual));
    }

    @Override
    public void showOldAccountNameAndPasswordError() {
        // Makes the old-password field focusable again so the user can correct the current
        // credentials after the device rejects them.
        mOldAdminPasswordEt.setFocusable(true);
        Tt.show(this, getResources().getString(R.string.Foscam_DeviceCurrentPassword_Incorrect));

    }

    @Override
    public void modifyAccountSuccess() {
        Intent intent = new Intent(this, HnActivity.class);
        // finish follows, so this screen does not stay in the back stack behind HnActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void modifyAccountFail() {

    }

    @Override
    public void showConfigAccountLoadingAnim() {
        super.showCustomProgressDialog();
    }

    @Override
    public void dismissConfigAccountLoadingAnim() {
        super.dismissCustomProgressDialog();
    }

    @Override
    public void syncAccount2IotpYunSuccess() {
    }

    /**
     * Shows the presenter's failure text unchanged; the matching success callback does nothing.
     */
    @Override
    public void syncAccount2IotpYunFail(String failRes) {
        //同步失败
        Tt.show(this, failRes);
    }

    private void goDevicesListUI() {
        Intent intent = new Intent(this, HnActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        boolean exit = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Hides any progress dialog first, then closes. Returning true consumes back, so
                // the base class never sees it.
                super.dismissCustomProgressDialog();
                this.finish();
                break;
            default:
                exit = super.onKeyDown(keyCode, event);
                break;
        }

        return exit;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The final false lets the EditText handle the touch as usual, so focus and cursor
        // placement still work. This listener only changes hints and errors.
        switch (v.getId()) {
            case R.id.foscam_ModifyAdmin_etOldName:
            case R.id.foscam_ModifyAdmin_etName:
                // Name fields show the name rule hint and hide the password hint. Errors on all
                // five fields are cleared so old messages disappear once the user edits again.
                mAdminNameRegexRemind.setVisibility(View.VISIBLE);
                mAdminPasswordRegexRemind.setVisibility(View.GONE);
                mOldAdminNameEt.setError(null);
                mOldAdminPasswordEt.setError(null);
                mNewAdminNameEt.setError(null);
                mNewAdminPasswordEt.setError(null);
                mNewAdminPasswordVerifyEt.setError(null);
                break;
            case R.id.foscam_ModifyAdmin_etOldPassword:
            case R.id.foscam_ModifyAdmin_etPassword:
            case R.id.foscam_ModifyAdmin_etAgainPassword:
                // Password fields clear errors the same way but show the password rule hint
                // instead.
                mAdminNameRegexRemind.setVisibility(View.GONE);
                mAdminPasswordRegexRemind.setVisibility(View.VISIBLE);
                mOldAdminNameEt.setError(null);
                mOldAdminPasswordEt.setError(null);
                mNewAdminNameEt.setError(null);
                mNewAdminPasswordEt.setError(null);
                mNewAdminPasswordVerifyEt.setError(null);
                break;
            default:
                mAdminNameRegexRemind.setVisibility(View.GONE);
                mAdminPasswordRegexRemind.setVisibility(View.GONE);
                break;
        }
        return false;
    }
}
