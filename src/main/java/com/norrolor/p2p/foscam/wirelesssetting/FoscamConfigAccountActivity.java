/*
 * Collects the admin account name and password for a camera during setup and hands them to a
 * presenter that validates them, logs in on a background thread and then syncs the account to the
 * cloud. The presenter reports back through the view methods here. Those methods mark a bad field,
 * show a toast, or move on to the completion screen. Touching either input shows that field's
 * format hint and clears both field errors. Back during a running task only hides the progress
 * dialog; otherwise it returns to the connection-type screen. Cloud error 2001 opens a dialog that
 * can only lead to the main screen.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

public class FoscamConfigAccountActivity extends MyBaseActivity implements ConfigAccountContract.IConfigAccountView, View.OnTouchListener {
    private final static String TAG = "FoscamConfigAccountActivity";

    private EditText mETDeviceName = null;
    private EditText mETDevicePassword = null;
    private ImageView mIVShowPassword = null;
    private TextView mForgotAccountRemindTv = null;
    /**
     * Visibility state handed to PasswordUtil; it is flipped before each call, so the first tap
     * passes true.
     */
    private boolean isShowPw = false;

    /**
     * Format hints, shown one at a time by onTouch depending on which input was touched.
     */
    private TextView   mAdminNameRegexRemind;
    private TextView   mAdminPasswordRegexRemind;

    /**
     * Null until onCreate assigns it after initViews; the click and key handlers dereference it
     * without a check.
     */
    private ConfigAccountContract.IConfigAccountPresenter mConfigAccountPresenter = null;

    {
        // Instance initializer runs during construction, so these fields are already set when
        // onCreate and super.initActivity() run.
        layoutResID = R.layout.activity_foscam_configaccount;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // Only wires listeners; the presenter is assigned right after in the same main-thread
        // call, so no click can reach the handler before it exists.
        initViews();

        /**
         *  初始化 管理页面 Presenter
         */
        mConfigAccountPresenter = new FoscamConfigAccountPresenter(this);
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
     * 初始化Views
     */
    private void initViews(){

        /**
         * 公共事件
         */
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // One shared listener for the back arrow, submit and show-password views, told
                // apart by view id.
                switch ( view.getId() ){
                    case R.id.customizedActionbarUpback:
                        goDevicesListUI();
                        break;
                    case R.id.foscam_ConfigAdmin_btSubmit:
                        // Values are trimmed before validation, so "  admin1 " is checked as
                        // "admin1". Passing null as the confirm password makes the presenter skip
                        // its three confirm-password checks.
                        String accountName = mETDeviceName.getText().toString().trim();
                        String accountPassword = mETDevicePassword.getText().toString().trim();
                        mConfigAccountPresenter.startConfigAccountTask( accountName , accountPassword , null );
                        break;
                    case R.id.foscam_ConfigAdmin_showPwBt:
                        // Flip first, then apply, so the stored flag and the field's visibility
                        // stay in step.
                        isShowPw = !isShowPw ;
                        PasswordUtil passwordUtil = new PasswordUtil();
                        passwordUtil.passwordVisibleSwitch(isShowPw, mETDevicePassword, mIVShowPassword);
                        break;
                }
            }
        };


        /**
         * AcitonBar事件
         */
        findViewById( R.id.customizedActionbarUpback ).setOnClickListener(onClickNoDoubleListener );
        /**
         *  AcitonBar上的标题
         */
        TextView titleTv = (TextView) findViewById(R.id.customizedActionbarTitle);
        titleTv.setText( getResources().getString( R.string.Foscam_Setting_Account_Title ) );

        /**
         * 设备名
         */
        mETDeviceName = (EditText)findViewById( R.id.foscam_ConfigAdmin_etName );
        // Touch, not focus, drives the hint and error reset in onTouch.
        mETDeviceName.setOnTouchListener(this);

        /**
         * 设备密码
         */
        mETDevicePassword = (EditText)findViewById( R.id.foscam_ConfigAdmin_etPassword );
        mETDevicePassword.setOnTouchListener(this);

        /**
         * 密码显示按钮
         */
        mIVShowPassword = (ImageView)findViewById( R.id.foscam_ConfigAdmin_showPwBt );
        mIVShowPassword.setOnClickListener( onClickNoDoubleListener );

        /**
         * 提交按钮
         */
        findViewById(R.id.foscam_ConfigAdmin_btSubmit).setOnClickListener(onClickNoDoubleListener);
        /**
         * 恢复设备出厂设置按钮
         */
        mForgotAccountRemindTv = (TextView)findViewById(R.id.foscamAccountRemind);
        // Turns the reminder text into a red, underlined link that opens the reset-device reminder
        // screen.
        setTextViewUnderLine( mForgotAccountRemindTv );

        // 用户名格式提示
        mAdminNameRegexRemind = (TextView)findViewById( R.id.foscam_ConfigAdmin_NameRegexRemind );
        // 密码格式提示
        mAdminPasswordRegexRemind = (TextView)findViewById( R.id.foscam_ConfigAdmin_PasswordRegexRemind );

    }

    @Override
    protected void onResume() { super.onResume(); }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Back is always consumed here. While the presenter is busy it only hides the progress dialog.
     * The login thread keeps running and the presenter's busy flag stays set, so later submits are
     * ignored until a result arrives.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch ( keyCode ){
            case KeyEvent.KEYCODE_BACK:
                if (mConfigAccountPresenter.isConfigAccount()) {
                    dismissConfigAccountLoadingAnim();
                }
                else {
                    goDevicesListUI();
                }
                result = true;
                break;
            default:
                // Every key other than back keeps the default behaviour.
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }


    @Override
    public void showOldAccountNotNull() {

    }

    @Override
    public void showOldAccountTooShort() {

    }

    @Override
    public void showOldPasswordNotNull() {

    }

    @Override
    public void showOldPasswordTooShort() {

    }

    /**
     * Called by presenter validation; focusing before setError puts the error popup on the field
     * the user must fix.
     */
    @Override
    public void showAccountNotNull() {
        mETDeviceName.requestFocus();
        mETDeviceName.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showAccountTooShort() {
        // Reached when the trimmed name is non-empty but shorter than the presenter's minimum of 6
        // characters.
        mETDeviceName.requestFocus();
        mETDeviceName.setError(getString(R.string.Foscam_Account_Too_short));
    }

    @Override
    public void showAccountTooLong() {

    }

    @Override
    public void showPasswordNotNull() {
        mETDevicePassword.requestFocus();
        mETDevicePassword.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showPasswordTooShort() {
        // Reached for a non-empty password of fewer than 6 characters.
        mETDevicePassword.requestFocus();
        mETDevicePassword.setError(getString(R.string.error_invalid_password));
    }

    @Override
    public void showPasswordTooLong() {

    }

    @Override
    public void showAgainPasswordNotNull() {

    }

    @Override
    public void showAgainPasswordTooShort() {

    }

    @Override
    public void showAgainPasswordTooLong() {

    }

    @Override
    public void showPasswordNotEqual() {

    }

    /**
     * Sent by the presenter for handler message code 2; the dialog is closed before the toast so
     * the user can retry.
     */
    @Override
    public void showOldAccountNameAndPasswordError() {
        dismissConfigAccountLoadingAnim();
        Tt.show(this, getResources().getString(R.string.Foscam_AccountNameOrPasswordError));
    }

    @Override
    public void modifyAccountSuccess() {
        // Hide the dialog before leaving; goSmartLinkCompletedUI finishes this activity.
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
    public void syncAccount2IotpYunFail(String iErrCode) {
        // The presenter builds this string with Integer.toString(msg.arg1), so parsing back to int
        // cannot fail for that caller. For example, arg1 2001 becomes "2001" and selects the
        // dialog branch.
        switch (Integer.parseInt(iErrCode)){
            case 2001:
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.Sys_Warning).setMessage(R.string.addingDeviceThird_offLineAndSelfAdd)
                        .setPositiveButton(R.string.Sys_Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 应该返回到Main页面
                                goMainUI();
                            }
                        });
                AlertDialog dialog = builder.create();
                // Not cancellable by back or an outside touch, so the Yes button is the only way
                // out.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            default:
                // Any other code, including 0, shows the generic timeout text.
                Tt.show( this, SysApp.context.getResources().getString(R.string.fail_timeout) );
        }
    }

    /**
     * Starts the connection-type screen and finishes this one so back does not return here.
     */
    private void goDevicesListUI(){
        Intent intent = new Intent(this, FoscamConnectionTypeActivity.class);
        startActivity(intent);
        finish();
    }
    private void goMainUI(){
        Intent intent = new Intent(this, HnActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * 将提示文字设为红色带下划线的链接，点击进入设备重置提示页面
     */
    private void setTextViewUnderLine(TextView tv) {

        // The null guard lets callers pass a lookup that found no view.
        if ( tv == null ) {
            return ;
        }

        String content = tv.getText().toString().trim();
        SpannableString spStr = new SpannableString( content );

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor( Color.RED );
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FoscamConfigAccountActivity.this, FoscamResetDeviceRemindActivity.class);
                startActivity(intent);
            }
        };
        // The span covers the whole trimmed text, from 0 to its length; empty text gives a
        // zero-length span with nothing clickable.
        spStr.setSpan(clickableSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setHighlightColor(Color.TRANSPARENT);    //设置点击后的颜色为透明
        tv.setText(spStr);
        // A ClickableSpan receives clicks only when the TextView uses LinkMovementMethod.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void goSmartLinkCompletedUI() {
        Intent intent = new Intent(this, FoscamSmartLinkCompletedActivity.class);
        startActivity(intent);

        // Finishing removes this screen, so back from the completion screen does not resubmit.
        finish();
    }

    /**
     * Registered only on the two inputs. Touching the name shows the name hint and hides the
     * password hint, and the reverse for the password field. Both errors are cleared, so a stale
     * popup from a failed submit goes away.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch( v.getId() ) {
            case R.id.foscam_ConfigAdmin_etName:
                mAdminNameRegexRemind.setVisibility( View.VISIBLE );
                mAdminPasswordRegexRemind.setVisibility( View.GONE );

                mETDeviceName.setError( null );
                mETDevicePassword.setError( null );
                break;
            case R.id.foscam_ConfigAdmin_etPassword:
                mAdminNameRegexRemind.setVisibility( View.GONE );
                mAdminPasswordRegexRemind.setVisibility( View.VISIBLE );

                mETDeviceName.setError( null );
                mETDevicePassword.setError( null );
                break;
            default:
                mAdminNameRegexRemind.setVisibility( View.GONE );
                mAdminPasswordRegexRemind.setVisibility( View.GONE );
        }
        // Returning false lets the EditText still handle the touch, so it takes focus and places
        // the cursor normally.
        return false;
    }

}
