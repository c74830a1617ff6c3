/*
 * Collects a new account name and a password, entered twice, for a device and hands them to a
 * presenter that checks and applies them. The activity is the presenter's view. The presenter
 * reports each failed check through a show* method, which marks the matching field, and drives a
 * progress dialog around the work. On success the completion screen opens. On a failed sync, code
 * 2001 shows a dialog that leads to the main screen, and any other code shows a toast. Touching a
 * field shows the hint text for that field and clears earlier field errors.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import android.app.AlertDialog;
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
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.p2p.foscam.ConfigAccountContract;
import com.norrolor.util.PasswordUtil;
import com.norrolor.widget.SysApp;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

public class FoscamModifyDefaultAccountActivity extends MyBaseActivity implements ConfigAccountContract.IConfigAccountView, View.OnTouchListener{

    private static final String TAG = "FoscamModifyDefaultAccountActivity";

    private EditText mETDeviceName = null;
    private EditText mETDevicePassword = null;
    private EditText mETDeviceAgainPassword = null;
    private ImageView mIVShowPassword = null;
    private boolean isShowPw = false;

    private TextView mAdminNameRegexRemind;
    private TextView mAdminPasswordRegexRemind;


    private ConfigAccountContract.IConfigAccountPresenter mConfigAccountPresenter = null;



    /**
     * Sets the inherited fields layoutResID and onCreateFlag in the constructor, so they already
     * hold these values when onCreate calls initActivity.
     */
    public FoscamModifyDefaultAccountActivity(){
        super();
        layoutResID = R.layout.activity_foscam_modifydefaultaccount;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs before the presenter is created. This order works only because the click
        // listener reads mConfigAccountPresenter when a click arrives, and clicks come after
        // onCreate returns.
        super.onCreate(savedInstanceState);
        super.initActivity();
        initViews();
        mConfigAccountPresenter = new FoscamModifyDefaultAccountPresenter(this);
    }

    /**
     * Left empty; the views are set up in initViews. The same holds for initButton and
     * initListView below.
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

    private void initViews(){
        OnClickNoDoubleListener onCLickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.customizedActionbarUpback:
                        goDevicesListUI();
                        break;
                    case R.id.foscam_ModifyDefaultAccount_Submit:
                        // All three inputs are trimmed, so input of spaces only reaches the
                        // presenter as an empty string. Checking is left to the presenter, which
                        // answers through the show* methods below.
                        String mDeviceName = mETDeviceName.getText().toString().trim();
                        String mDevicePassword = mETDevicePassword.getText().toString().trim();
                        String mDeviceAgainPassword = mETDeviceAgainPassword.getText().toString().trim();
                        mConfigAccountPresenter.startConfigAccountTask(mDeviceName, mDevicePassword, mDeviceAgainPassword);
                        break;
                    case R.id.foscam_ModifyDefaultAccount_showPwBt:
                        // One flag drives both password fields so they are always shown or masked
                        // together; only the first call is given the eye icon to update.
                        isShowPw = !isShowPw;
                        PasswordUtil mPWUtil = new PasswordUtil();
                        mPWUtil.passwordVisibleSwitch(isShowPw,mETDevicePassword, mIVShowPassword);
                        mPWUtil.passwordVisibleSwitch(isShowPw,mETDeviceAgainPassword);
                        break;
                }
            }
        };


        findViewById(R.id.customizedActionbarUpback).setOnClickListener(onCLickNoDoubleListener);
        TextView mTvTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        mTvTitle.setText(getResources().getString(R.string.Foscam_ModifyDefaultAccount_Title));

        mETDeviceName = (EditText) findViewById(R.id.foscam_ModifyDefaultAccount_NameEt);
        // The touch listeners on the three fields drive the hint switching in onTouch.
        mETDeviceName.setOnTouchListener(this);
        mETDevicePassword = (EditText) findViewById(R.id.foscam_ModifyDefaultAccount_PasswordEt);
        mETDevicePassword.setOnTouchListener(this);
        mETDeviceAgainPassword = (EditText) findViewById(R.id.foscam_ModifyDefaultAccount_AgainPasswordEt);
        mETDeviceAgainPassword.setOnTouchListener(this);
        mIVShowPassword = (ImageView) findViewById(R.id.foscam_ModifyDefaultAccount_showPwBt);
        mIVShowPassword.setOnClickListener(onCLickNoDoubleListener);

        findViewById(R.id.foscam_ModifyDefaultAccount_Submit).setOnClickListener(onCLickNoDoubleListener);

        mAdminNameRegexRemind = (TextView) findViewById(R.id.foscam_ModifyDefaultAccount_NameRegexRemind);
        mAdminPasswordRegexRemind = (TextView) findViewById(R.id.foscam_ModifyDefaultAccount_PasswordRegexRemind);
    }

    /**
     * This screen has no fields for an old account, so reports about the old name or password are
     * ignored. The too-long reports further down also show no message.
     */
    @Override
    public void showOldAccountNotNull() { }

    @Override
    public void showOldAccountTooShort() { }

    @Override
    public void showOldPasswordNotNull() { }

    @Override
    public void showOldPasswordTooShort() { }

    @Override
    public void showAccountNotNull() {
        // Focus is requested before setError so that the error popup appears on the field the user
        // is taken to.
        mETDeviceName.requestFocus();
        mETDeviceName.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showAccountTooShort() {
        mETDeviceName.requestFocus();
        mETDeviceName.setError(getString(R.string.Foscam_Account_Too_short));
    }

    @Override
    public void showAccountTooLong() {}

    @Override
    public void showPasswordNotNull() {
        mETDevicePassword.requestFocus();
        mETDevicePassword.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showPasswordTooShort() {
        mETDevicePassword.requestFocus();
        mETDevicePassword.setError(getString(R.string.error_invalid_password));
    }

    @Override
    public void showPasswordTooLong() {}

    @Override
    public void showAgainPasswordNotNull() {
        mETDeviceAgainPassword.requestFocus();
        mETDeviceAgainPassword.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showAgainPasswordTooShort() {
        mETDeviceAgainPassword.requestFocus();
        mETDeviceAgainPassword.setError(getString(R.string.error_invalid_password));
    }

    @Override
    public void showAgainPasswordTooLong() {}

    @Override
    public void showPasswordNotEqual() {
        // A mismatch sets no field error; the user sees only the toast.
        mETDeviceAgainPassword.setFocusable(true);
        Tt.show(this, getResources().getString(R.string.passwordNotEqual));
    }

    @Override
    public void showOldAccountNameAndPasswordError() {

    }

    @Override
    public void modifyAccountSuccess() {
        // The completion screen is started without finish(), so this screen stays beneath it on
        // the stack.
        dismissConfigAccountLoadingAnim();
        goSmartLinkCompletedUI();
    }

    @Override
    public void modifyAccountFail() {
        dismissConfigAccountLoadingAnim();
        Tt.show(this, getResources().getString(R.string.fail_timeout));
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

    @Override
    public void syncAccount2IotpYunFail(String tag) {
        dismissConfigAccountLoadingAnim();
        // The tag is parsed as a decimal integer after the dialog is dismissed; a tag that is not
        // a number makes parseInt throw NumberFormatException. For 2001, the dialog can be closed
        // neither by back nor by an outside touch, so its Yes button, which opens HnActivity and
        // finishes this screen, is the only way out. Other codes show the timeout toast, with the
        // text read through SysApp.context.
        switch (Integer.parseInt(tag)){
            case 2001:
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.Sys_Warning)
                        .setMessage(R.string.addingDeviceThird_offLineAndSelfAdd)
                        .setPositiveButton(R.string.Sys_Yes, (dialog, which) -> {
                            goMainUI();
                        });
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            default:
                Tt.show(this, SysApp.context.getResources().getString(R.string.fail_timeout));
                break;
        }
    }

    private void goSmartLinkCompletedUI(){
        Intent mIntent = new Intent(FoscamModifyDefaultAccountActivity.this,
                FoscamSmartLinkCompletedActivity.class);
        startActivity(mIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // While the presenter reports work in progress, back only closes the progress
                // dialog and the user stays here; otherwise it opens the connection-type screen.
                // Returning true for both cases keeps the default back handling from also running.
                if(mConfigAccountPresenter.isConfigAccount())
                    dismissConfigAccountLoadingAnim();
                else
                    goDevicesListUI();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the connection-type screen and finishes this one; the up-back arrow and the back key
     * both end here.
     */
    private void goDevicesListUI(){
        Intent mIntent = new Intent(this,
                FoscamConnectionTypeActivity.class);
        startActivity(mIntent);
        finish();
    }

    private void goMainUI(){
        Intent mIntent = new Intent(this, HnActivity.class);
        startActivity(mIntent);
        finish();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for every touch event on the three fields, not only the first press. A password
        // field shows the password hint and hides the name hint, the name field does the reverse,
        // and both clear errors on all three fields. Returning false lets the EditText still
        // receive the event for focus and cursor placement.
        switch (v.getId()){
            case R.id.foscam_ModifyDefaultAccount_AgainPasswordEt:
            case R.id.foscam_ModifyDefaultAccount_PasswordEt:
                mAdminNameRegexRemind.setVisibility(View.GONE);
                mAdminPasswordRegexRemind.setVisibility(View.VISIBLE);
                mETDeviceName.setError(null);
                mETDevicePassword.setError(null);
                mETDeviceAgainPassword.setError(null);
                break;
            case R.id.foscam_ModifyDefaultAccount_NameEt:
                mAdminNameRegexRemind.setVisibility(View.VISIBLE);
                mAdminPasswordRegexRemind.setVisibility(View.GONE);
                mETDeviceName.setError(null);
                mETDevicePassword.setError(null);
                mETDeviceAgainPassword.setError(null);
                break;
            default:
                mAdminNameRegexRemind.setVisibility(View.GONE);
                mAdminPasswordRegexRemind.setVisibility(View.GONE);
                break;
        }
        return false;
    }
}
