/*
 * Main screen with three bottom tabs (self, messages, settings), each backed by a fragment created
 * on first selection and afterwards only shown or hidden in one shared container. The fragment
 * manager is assigned only on the first onResume, which then opens the message tab when the "jump"
 * extra is "message" and the self tab otherwise, so tab switching cannot run before that. Codes
 * returned by the scanner arrive in onActivityResult and are routed to one of two device-adding
 * screens. Result code OPERATE_CANCEL logs the user out, and the back key needs a second press
 * within 1.5 seconds to go home.
 */
package com.dradavex;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dradavex.activity.LoginActivity;
import com.dradavex.activity.device_add.FirstAddingDevice;
import com.dradavex.control.T1Manage;
import com.dradavex.control.UserManage;
import com.dradavex.frames.MsgFragment;
import com.dradavex.frames.SelfFragment;
import com.dradavex.frames.SetFragment;
import com.dradavex.helper.EzDeviceHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.UlinkHelper;
import com.dradavex.helper.UserManageHelper;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.sub_activity.AddDeviceActivity;
import com.dradavex.widget.CheckScanCodeUnit;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.DevData;
import com.ralsanix.Device;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HnActivity extends MyBaseActivity implements View.OnClickListener {

    private static String TAG = HnActivity.class.getSimpleName();

    private FragmentManager mfm;
    /**
     * Fragments added so far, in the order their tabs were first opened; goFragment walks this
     * list to show one and hide the rest.
     */
    private ArrayList<Fragment> mFragments;
    private LinearLayout mFrameLayout;

    private MsgFragment mMsgFragment;
    private SetFragment mMoreFragment;
    private SelfFragment mSelfFrament;
    /**
     * mImages, mTexts and mDefulePic are index-aligned as filled in initial(): 0 is self, 1 is
     * messages, 2 is settings.
     */
    private ArrayList<ImageView> mImages;
    private ArrayList<TextView> mTexts;
    private ArrayList<Integer> mDefulePic;
    /**
     * Value of the launching intent's "jump" extra, read once in onResume; "message" picks the
     * message tab, and "share" makes a newly created self fragment call obtainShareMe.
     */
    private String jump;

    private UlinkHelper helper;
    private ArrayList<DevData> mDevList;

    private final int DEVICE_IPC = 0;
    private final int DEVICE_T1 = 1;


    /**
     * getDeviceType returns only IPC or OTHER; UNKNOWN is only the starting value of mDevType.
     */
    enum DeviceType {IPC, OTHER, UNKNOWN}

    private DeviceType mDevType = DeviceType.UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hn);
        // When the intent asks to close, checkClose has already opened the login screen, so the
        // tab views are not wired and the activity finishes.
        if (!checkClose()) {
            initial();
        }
        else {
            finish();
        }
        init();
    }

    private void init() {
        //判断通知栏是否打开
        if (!ComBase.HAS_NOTIFICATIONS) {
            String warning = getString(R.string.no_notifications);
            showWarningMessage(warning);
            return;
        }

    }
	/*
     * 程序初始化
	 */

    private void initial() {
        Lg.i(TAG, "initial !");
        // Stays null until onResume, whose null check makes the tab setup run once per activity
        // instance.
        mfm = null;
        mFragments = new ArrayList<Fragment>();
        mFrameLayout = (LinearLayout) findViewById(R.id.main_realContent);

        mImages = new ArrayList<ImageView>();
        mImages.add((ImageView) findViewById(R.id.main_self_iv));
        mImages.add((ImageView) findViewById(R.id.main_msg_iv));
        mImages.add((ImageView) findViewById(R.id.main_more_iv));

        mTexts = new ArrayList<TextView>();
        mTexts.add((TextView) findViewById(R.id.main_self_text));
        mTexts.add((TextView) findViewById(R.id.main_msg_text));
        mTexts.add((TextView) findViewById(R.id.main_more_text));

        mDefulePic = new ArrayList<Integer>();
        mDefulePic.add(R.mipmap.main_my);
        mDefulePic.add(R.mipmap.main_mes);
        mDefulePic.add(R.mipmap.main_set);

        // Each tab container routes through onClick to goSelf, goMsg or goMore.
        findViewById(R.id.main_self).setOnClickListener(this);
        findViewById(R.id.main_msg).setOnClickListener(this);
        findViewById(R.id.main_more).setOnClickListener(this);

        Lg.i(TAG, "FrameLayout get ChildCount:"
                + mFrameLayout.getChildCount());
        Lg.i(TAG, "Fragments List :" + mFragments.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_self:
                goSelf();
                break;

            case R.id.main_msg:
                goMsg();
                break;

            case R.id.main_more:

                goMore();
                break;

        }
    }

    @TargetApi(23)
    private void goSelf() {
        // Every tab switch first resets all three icons and labels to their unselected look, then
        // highlights its own index.
        resetDefult();
        mImages.get(0).setImageResource(R.mipmap.main_my_focus);
        mTexts.get(0).setTextColor(getResources().getColor(R.color.main_color));
        Lg.i(TAG, "  Self Frament is Null:" + (mSelfFrament == null));
        Lg.i(TAG, "mfm is Null:" + (mfm == null));
        // Created and added only once and reused on later selections; this needs mfm, which
        // onResume assigns before the first call.
        if (mSelfFrament == null) {
            mSelfFrament = new SelfFragment();
            mfm.beginTransaction()
                    .add(mFrameLayout.getId(), mSelfFrament, "Self").commit();
            mFragments.add(mSelfFrament);
            // The share jump is applied only when the fragment is created, so it runs at most once
            // per activity instance.
            if (!TextUtils.isEmpty(jump)) {
                if (jump.equals("share")) {
                    mSelfFrament.obtainShareMe();
                }

            }
        }
        goFragment(mSelfFrament);
    }

    @TargetApi(23)
    private void goMsg() {
        resetDefult();
        mImages.get(1).setImageResource(R.mipmap.main_mes_focus);
        mTexts.get(1).setTextColor(getResources().getColor(R.color.main_color));
        if (mMsgFragment == null) {
            mMsgFragment = new MsgFragment();
            mfm.beginTransaction()
                    .add(mFrameLayout.getId(), mMsgFragment, "Msg").commit();
            mFragments.add(mMsgFragment);
        }
        goFragment(mMsgFragment);
    }

    @TargetApi(23)
    private void goMore() {
        resetDefult();
        mImages.get(2).setImageResource(R.mipmap.main_set_focus);
        mTexts.get(2).setTextColor(getResources().getColor(R.color.main_color));
        if (mMoreFragment == null) {
            mMoreFragment = new SetFragment();
            mfm.beginTransaction()
                    .add(mFrameLayout.getId(), mMoreFragment, "More").commit();
            mFragments.add(mMoreFragment);
        }
        goFragment(mMoreFragment);
    }

    @TargetApi(23)
    private void resetDefult() {
        // index advances in step with mImages, so icon i gets default picture i.
        int index = 0;
        for (ImageView iv : mImages) {
            iv.setImageResource(mDefulePic.get(index++));
        }
        for (TextView tv : mTexts) {
            tv.setTextColor(getResources().getColor(R.color.main_disable));
        }
    }

    /**
     * Commits one transaction per registered fragment, showing the target and hiding every other
     * one.
     */
    private void goFragment(Fragment fragment) {
        for (Fragment f : mFragments) {
            if (f == fragment) {
                mfm.beginTransaction().show(f).commit();
            } else {
                mfm.beginTransaction().hide(f).commit();
            }
        }
    }

    /**
     * Codes recognised by EzDeviceHelper take the IPC path; any other text, readable or not, is
     * treated as OTHER.
     */
    private DeviceType getDeviceType(String serial) {
        if (EzDeviceHelper.isEzDevice(serial)) return DeviceType.IPC;
        else return DeviceType.OTHER;
    }

    /**
     * Result code from a launched activity that makes onActivityResult log the user out.
     */
    public static final int OPERATE_CANCEL = 2;//取消登录操作

    /**
     * Opens the scanner with request code 0; the reminder setting is read under "addDeviceRemind"
     * with a default of true, and the scan type is passed as the enum ordinal.
     */
    public void addDeviceByScan() {
        Intent openCameraIntent = new Intent(HnActivity.this, CaptureActivity.class);
        openCameraIntent.putExtra("isShowRemind",
                MySampleDate.getSingleMark(this, "addDeviceRemind", true));
        openCameraIntent.putExtra("remindMark", "addDeviceRemind");
        openCameraIntent.putExtra("titleText", getString(R.string.add_device_title));
        openCameraIntent.putExtra("scanType", CheckScanCodeUnit.Action.ADD_DEVICE.ordinal());
        startActivityForResult(openCameraIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result is read as a device code; "input" tells a
        // typed code from a scanned one and only changes the warning wording.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            boolean input = data.getBooleanExtra("input", false);
            Lg.i(TAG, "on Activity Result :" + result);
            switch (getDeviceType(result)) {
                case IPC:
                    // IPC devices are added only when the stored login account passes
                    // ComBase.isMobileNO; otherwise the email-account warning is shown.
                    if (ComBase.isMobileNO(MySampleDate.get().getStringValue("LoginAccount"))) {
                        enterEzDevConfigActivity(result);
                        // Clears the capture screen's stored last input once the code has been
                        // accepted.
                        CaptureActivity.LAST_INPUT_STRING = null;
                    }
                    else {
                        showWarningMessage(R.string.add_fail_email);
                    }
                    break;
                case OTHER:
                    //T1设备添加
                    if (19 >= result.length()) {
                        Device device = null;
                        // A code that Device.isLegal accepts is used as is; otherwise a hex code
                        // of at most 12 digits is expanded.
                        if (Device.isLegal(result)) {
                            device = Device.getInstance(result);
                        } else if (12 >= result.length() && ComBase
                                .isHex(result)) {
                            // Example: "1A2B" parses to 6699, formats as "000000001A2B", and with
                            // the 7-character prefix gives the 19-character code
                            // "LH10111000000001A2B".
                            String resultTemp = "LH10111" + String.format("%012X", Long
                                    .parseLong(result, 16));
                            device = Device.getInstance(resultTemp);
                        }
                        if (null == device) {
                            if (!input) {
                                showWarningMessage(getString(R.string.main_device_code_fail));
                            } else {
                                showWarningMessage(getString
                                        (R.string.main_device_code_fail_input));
                            }
                            return;
                        }
                        // ulink host and key must be available
                        if (TextUtils.isEmpty(T1Manage.HOST) || TextUtils.isEmpty(T1Manage.KEY)) {
                            // The dialog button asks T1Manage to fetch them again, but this path
                            // returns, so the code must be scanned again.
                            showWarningMessage(R.string.init_ulink_fail, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    T1Manage.getInstance(getApplicationContext()).getKeyAndHost();
                                }
                            });
                            return;
                        }
                        CaptureActivity.LAST_INPUT_STRING = null;
                        Intent resultIntent = new Intent(HnActivity.this, AddDeviceActivity.class);
                        // The code as received is passed, not the prefixed form built above, and
                        // "type" carries the device value as a string.
                        resultIntent.putExtra("result", result);
                        resultIntent.putExtra("type", String.valueOf(device.getValue()));
                        resultIntent.putExtra("input", false);
                        startActivity(resultIntent);
                    }
                    else {
                        if (!input) {
                            showWarningMessage(getString(R.string.main_device_code_fail));
                        } else {
                            showWarningMessage(getString(R.string.main_device_code_fail_input));
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == OPERATE_CANCEL) {
            cancelAccount();
        }

    }

    private void enterEzDevConfigActivity(String scanResult) {
        Intent intent = new Intent(HnActivity.this, FirstAddingDevice.class);
        intent.putExtra("ScanResult", scanResult);
        startActivity(intent);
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
     * Clears the UserManage callback first, then logs out, clears part of the saved login info and
     * replaces this screen with the login screen.
     */
    private void cancelAccount() {
        Lg.i(TAG, "用户登出！");
        UserManage userManage = UserManage.getInstance();
        userManage.setmCallBack(null);
        userManage.logOut();

        Lg.i(TAG, "清除密码和记往密码标记");
        UserManageHelper.getI().clearPartLoginInfo();
        Intent intent = new Intent(HnActivity.this, LoginActivity.class);
        HnActivity.this.startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // SelfFragment.showing is a static flag, false while paused and set true again at the end
        // of onResume.
        SelfFragment.showing = false;
        JPushInterface.onPause(this.getApplication());
    }

    @Override
    protected void onResume() {
        Lg.i(TAG, " on  Resume ");
        super.onResume();
        JPushInterface.onResume(this.getApplication());
        // Push delivery is resumed on every foreground return if it had been stopped.
        if (JPushInterface.isPushStopped(this.getApplicationContext())) {
            JPushInterface.resumePush(this.getApplicationContext());
        }
        // Runs once per activity instance: fetches the fragment manager, empties the container,
        // then opens the tab chosen by the "jump" extra.
        if (mfm == null) {
            mfm = getSupportFragmentManager();
            Lg.i(TAG, " removeAllViews ");
            mFrameLayout.removeAllViews();
            //处理通知
            jump = getIntent().getStringExtra("jump");
            if (jump != null && jump.equals("message")) {
                goMsg();
            }
            else {
                goSelf();
            }
        }
        SelfFragment.showing = true;

        Lg.i(TAG, "FrameLayout get ChildCount:"
                + mFrameLayout.getChildCount());
        Lg.i(TAG, "Fragments List :" + mFragments.size());

    }

    @Override
    protected void onRestart() {
        Lg.i(TAG, "onRestart ");
        super.onRestart();

    }

    /**
     * Set by the first back press and cleared by a timer after 1500 ms; a back press while it is
     * true goes home.
     */
    private boolean canClose = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the fragment found in the container is the message fragment and hidePickView
            // returns true, the press is consumed here.
            if (mfm.findFragmentById(mFrameLayout.getId()) == mMsgFragment) {
                if (mMsgFragment.hidePickView()) {
                    return returnValue;
                }
            }

            if (canClose) {
                // Launches the home screen as a new task; this activity is not finished.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            } else {
                canClose = true;
                // The timer thread resets canClose and cancels itself, so each first press opens a
                // fresh 1.5 second window.
                final Timer mTimer = new Timer();
                mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        canClose = false;
                        mTimer.cancel();
                    }
                }, 1500);

                Toast.makeText(this, getString(R.string.Sys_close_remind),
                        Toast.LENGTH_LONG).show();
            }

        } else {

            // Keys other than back keep the default handling.
            returnValue = super.onKeyDown(keyCode, event);
        }

        return returnValue;
    }

    /**
     * Reads the "closeAPP" extra; when true it clears part of the login info and the saved token,
     * and opens login with "conflict" set, after which onCreate finishes this activity.
     */
    private boolean checkClose() {
        boolean isClose = false;
        isClose = getIntent().getBooleanExtra("closeAPP", false);
        if (isClose) {
            Lg.i(TAG, "清除密码和记往密码标记");
            UserManageHelper.getI().clearPartLoginInfo();
            MySampleDate.get().clearTokenValue();
            startActivity(new Intent(HnActivity.this, LoginActivity.class)
                    .putExtra("conflict", true));
        }
        return isClose;
    }

    @Override
    protected void onDestroy() {
        getIntent().removeExtra("closeAPP");
        super.onDestroy();
        UserManage.getInstance().setmCallBack(null);
    }
}
