/*
 * Main screen that hosts three bottom-tab fragments and routes the device-adding flows. The
 * fragment manager is fetched only on the first onResume, and the tab methods dereference it, so
 * tab switching works only after that resume. When a scanner or picker screen returns a code,
 * onActivityResult classifies it and opens the matching EZ or Foscam setup screen. Other codes are
 * first checked for duplicates on the server through T1Manage, and the answer comes back in
 * onManageListener. The fields scan, scanResult, checkCode and device carry state from one result
 * callback to the next, and from the duplicate check to the add screen.
 */
package com.norrolor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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

import com.google.zxing.client.android.CaptureActivity;
import com.norrolor.activity.LoginActivity;
import com.norrolor.activity.device_add.FirstAddingDevice;
import com.norrolor.activity.lht201.LHT201VideoActivity;
import com.norrolor.activity.video.PreviewActivity;
import com.norrolor.control.InterconnectedManage;
import com.norrolor.control.LHT201Manage;
import com.norrolor.control.T1Manage;
import com.norrolor.control.UserManage;
import com.norrolor.data.SingleDevice;
import com.norrolor.frames.MsgFragment;
import com.norrolor.frames.SelfFragment;
import com.norrolor.frames.SetFragment;
import com.norrolor.helper.EzDeviceHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.helper.UlinkHelper;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamRealPlayActivity;
import com.norrolor.p2p.foscam.wirelesssetting.FoscamConnectionTypeActivity;
import com.norrolor.p2p.foscam.wirelesssetting.SmartLinkConstant;
import com.norrolor.peephole.brivaro.smartlink.BrivaroWifiConnectionRemindActivity;
import com.norrolor.sub_activity.AddDeviceActivity;
import com.norrolor.sub_activity.AddDeviceCommonActivity;
import com.norrolor.widget.CheckScanCodeUnit;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SysApp;
import com.norrolor.widget.UpdateVersions;
import com.ralsanix.ComBase;
import com.ralsanix.DevData;
import com.ralsanix.Device;
import com.ralsanix.LHT201;
import com.ralsanix.Tt;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.util.LocalInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HnActivity extends MyBaseActivity implements View.OnClickListener, HttpUtil.OnManageCallBack {
    private static String TAG = HnActivity.class.getSimpleName();
    /**
     * Null until the first onResume, and reset to null by initial(); onResume uses that null to
     * know it must fetch the manager and open the starting tab.
     */
    private FragmentManager mfm;
    /**
     * Fragments already added to the container, in the order they were first opened; goFragment
     * walks this list to show one and hide the rest.
     */
    private ArrayList<Fragment> mFragments;
    private LinearLayout mFrameLayout;
    /**
     * mImages, mTexts and mDefulePic are parallel lists indexed 0 self, 1 message, 2 settings;
     * resetDefult relies on their equal order and length.
     */
    private ArrayList<ImageView> mImages;
    private ArrayList<TextView> mTexts;
    private ArrayList<Integer> mDefulePic;
    private SelfFragment mSelfFrament;
    private MsgFragment mMsgFragment;
    private SetFragment mMoreFragment;
    /**
     * Launch or new-intent extra "jump": "message" opens the message tab, and "share" makes a
     * newly created self fragment call obtainShareMe.
     */
    private String jump;
    /**
     * The POSITION_ values are what scan holds after a picker returns RESULT_FIRST_USER with the
     * number as its action string; they name the device family the next scan must match.
     */
    private final int POSITION_C2C = 0;
    private final int POSITION_C6 = 1;
    private final int POSITION_P2P = 2;
    private final int POSITION_T1 = 3;
    private final int POSITION_F1 = 4;
    private final int POSITION_CAT = 5;
    private final int POSITION_LHT201 = 6;
    private final int DEVICE_IPC = 0;
    private final int DEVICE_T1 = 1;
    private DeviceType mDevType = DeviceType.UNKNOWN;
    private UlinkHelper helper;
    /**
     * scanResult, checkCode and device are filled before the duplicate check and read by
     * jumpToAddOtherDevice once the server answers; a non-empty scanResult also keeps the progress
     * dialog open across onResume.
     */
    private String scanResult = "";
    private String checkCode = "";
    private Device device;
    private ArrayList<DevData> mDevList;
    /**
     * True only during the 1500 ms after a first back press; a second press in that window goes to
     * the home screen.
     */
    private boolean canClose = false;

    /**
     * 1023 means no family was preselected; every result path that reaches the check resets it to
     * 1023 after use.
     */
    private int scan = 1023;
    /**
     * Result code that makes onActivityResult log the user out.
     */
    public static final int OPERATE_CANCEL = 2;

    @Override
    protected void onCreate(Bundle arg0) {
        SysApp.CHECK_RESET = true;
        super.onCreate(arg0);
        setContentView(R.layout.activity_hn);
        // When launched with closeAPP, checkClose has already cleared login data and started the
        // login screen, so this activity only finishes; init still runs in both cases.
        if (!checkClose()) {
            initial();
            getInterconnectedInfo();
        } else {
            finish();
        }
        init();
    }

    private void getInterconnectedInfo() {//获取互联消息列表
        InterconnectedManage.getInstance(this).getList(0, 100);
    }

    private void init() {
        if (!ComBase.HAS_NOTIFICATIONS) {
            showWarningMessage(getString(R.string.no_notifications));
        }
        ComBase.getFilePath(getApplication());
    }

    private void initial() {
        Lg.i(TAG, "initial !");
        // Forces the next onResume to fetch the manager, clear the container and pick the starting
        // tab.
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
        findViewById(R.id.main_self).setOnClickListener(this);
        findViewById(R.id.main_msg).setOnClickListener(this);
        findViewById(R.id.main_more).setOnClickListener(this);
        Lg.i(TAG, "FrameLayout get ChildCount:" + mFrameLayout.getChildCount());
        Lg.i(TAG, "Fragments List :" + mFragments.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_more:
                goMore();
                break;
            case R.id.main_msg:
                goMsg();
                break;
            case R.id.main_self:
                goSelf();
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void goSelf() {
        // Every tab is reset to its plain icon and disabled colour first, so only the chosen tab
        // ends up highlighted.
        resetDefult();
        mImages.get(0).setImageResource(R.mipmap.main_my_focus);
        mTexts.get(0).setTextColor(getResources().getColor(R.color.main_color));

        Lg.i(TAG, "  Self Frament is Null:" + (mSelfFrament == null));
        Lg.i(TAG, "mfm is Null:" + (mfm == null));
        // The fragment is created and added with tag "Self" only once; later calls just show it
        // again.
        if (mSelfFrament == null) {
            mSelfFrament = new SelfFragment();
            mfm.beginTransaction().add(mFrameLayout.getId(), mSelfFrament, "Self").commit();
            mFragments.add(mSelfFrament);
            // The share request is applied only when the fragment is first created, not when the
            // tab is revisited.
            if (!TextUtils.isEmpty(jump) && jump.equals("share")) {
                mSelfFrament.obtainShareMe();
            }
        }
        goFragment(mSelfFrament);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void goMsg() {
        resetDefult();
        mImages.get(1).setImageResource(R.mipmap.main_mes_focus);
        mTexts.get(1).setTextColor(getResources().getColor(R.color.main_color));

        if (mMsgFragment == null) {
            mMsgFragment = new MsgFragment();
            mfm.beginTransaction().add(mFrameLayout.getId(), mMsgFragment, "Msg").commit();
            mFragments.add(mMsgFragment);
        }
        goFragment(mMsgFragment);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void goMore() {
        resetDefult();
        mImages.get(2).setImageResource(R.mipmap.main_set_focus);
        mTexts.get(2).setTextColor(getResources().getColor(R.color.main_color));
        if (mMoreFragment == null) {
            mMoreFragment = new SetFragment();
            mfm.beginTransaction().add(mFrameLayout.getId(), mMoreFragment, "More").commit();
            mFragments.add(mMoreFragment);
        }
        goFragment(mMoreFragment);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void resetDefult() {
        // i advances in step with mImages, so image 0 gets main_my, 1 gets main_mes and 2 gets
        // main_set.
        int i = 0;
        for (ImageView v : mImages) {
            v.setImageResource(mDefulePic.get(i++));
        }
        for (TextView text : mTexts) {
            text.setTextColor(getResources().getColor(R.color.main_disable));
        }
    }

    /**
     * Only fragments already opened are in mFragments, and each show or hide is committed as its
     * own transaction.
     */
    private void goFragment(Fragment f) {
        for (Fragment fmg : mFragments) {
            if (fmg == f) {
                mfm.beginTransaction().show(fmg).commit();
            } else {
                mfm.beginTransaction().hide(fmg).commit();
            }

        }
    }

    private DeviceType getDeviceType(String whatInfo) {
        // The EZ check runs before the Foscam check, and anything matching neither is OTHER, so
        // this never returns UNKNOWN.
        return EzDeviceHelper.isEzDevice(whatInfo) ? DeviceType.IPC : (FoscamDeviceManager.getInstance().isValidDevice(whatInfo) ? DeviceType.FOSCAMIPC : DeviceType.OTHER);
    }

    public void addFocamIpc() {
    }


    /**
     * mode is a POSITION_ value: modes 0 and 1 hide manual input, 2 sets the UID input hint, and
     * others keep the scanner defaults. The result returns under request code 77.
     */
    public void addDeviceByScan(int mode) {
        Intent scanIntent = new Intent(this, CaptureActivity.class);
        scanIntent.putExtra("isShowRemind", MySampleDate.getSingleMark(this, "addDeviceRemind", true));
        scanIntent.putExtra("remindMark", "addDeviceRemind");
        scanIntent.putExtra("titleText", getString(R.string.add_device_title));
        scanIntent.putExtra("scanType", CheckScanCodeUnit.Action.ADD_DEVICE.ordinal());
        scanIntent.putExtra("deviceMode", mode);
        switch (mode) {
            case 0:
            case 1:
                scanIntent.putExtra("isShowInput", false);
                break;
            case 2:
                scanIntent.putExtra("inputRemindText", getString(R.string.input_p2p_uid));
                break;
        }
        startActivityForResult(scanIntent, 77);
    }

    public void addDeviceByDirected() {
        Intent intent = new Intent(this, AddDeviceCommonActivity.class);
        intent.setAction("0");
        // Opens the device-type picker with request code 0; its RESULT_FIRST_USER answer sets scan
        // and starts a scan for that family.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Clears the previous attempt so a failed classification leaves no stale code for
            // jumpToAddOtherDevice.
            scanResult = "";
            checkCode = "";
            device = null;
            final String result = data.getStringExtra("result");
            boolean input = data.getBooleanExtra("input", false);
            Lg.i(TAG, "on Activity Result :" + result);
            // With a family preselected, a code of another family shows the warning and stops
            // here, resetting scan so the next result is unrestricted.
            if (scan != 1023) {
                String warning = juggDirectedScan(result);
                if (!TextUtils.isEmpty(warning)) {
                    Tt.show(this, warning);
                    scan = 1023;
                    return;
                }
            }
            scan = 1023;
            switch (getDeviceType(result)) {
                case IPC:
                    //萤石开发策略
                    if (ComBase.isMobileNO(MySampleDate.get().getStringValue("LoginAccount"))) {
                        enterEzDevConfigActivity(result);
                        CaptureActivity.LAST_INPUT_STRING = null;
                    } else {
                        showWarningMessage(R.string.add_fail_email);//输入邮箱
                    }
                    break;
                case FOSCAMIPC:
                    enterFoscamDevConfigActivity(result);
                    CaptureActivity.LAST_INPUT_STRING = null;
                    break;
                case OTHER:
                    Device device = null;
                    // Codes longer than 19 characters are rejected outright with the input or scan
                    // failure text.
                    if (result.length() <= 19) {
                        boolean isLegalDeviceCode = false;
                        // For a legal full code, checkCode is the code itself; for t1_2 it is the
                        // device id read as hex and written as 16 uppercase digits, so id "1a2b"
                        // becomes "0000000000001A2B".
                        if (Device.isLegal(result)) {
                            checkCode = result;
                            device = Device.getInstance(result);
                            if (device == null) {
                                if (!input) {
                                    showWarningMessage(getString(R.string.main_device_code_fail));
                                } else {
                                    showWarningMessage(getString(R.string.main_device_code_fail_input));
                                }
                            } else {
                                isLegalDeviceCode = true;
                                if (device == Device.t1_2) {
                                    checkCode = String.format("%016X", Long.parseLong(device.getId(), 16));
                                }
                            }
                        } else if (result.length() <= 12
                                && ComBase.isHex(result)) {
                            // A short hex code such as "a1b2c3" gives checkCode "0000000000A1B2C3"
                            // and is looked up as "LH10111" plus "000000A1B2C3", a 19-character
                            // code.
                            checkCode = String.format("%016X", Long.parseLong(result, 16));
                            String resultTemp = "LH10111" + String.format("%012X", Long.parseLong(result, 16));
                            device = Device.getInstance(resultTemp);
                            isLegalDeviceCode = true;
                        } else {
                            if (!input) {
                                showWarningMessage(getString(R.string.main_device_code_fail));
                            } else {
                                showWarningMessage(getString(R.string.main_device_code_fail_input));
                            }
                        }
                        // Only codes that passed one of the two legal paths reach the server
                        // duplicate check; the progress dialog stays up until onManageListener
                        // answers with event 24.
                        if (isLegalDeviceCode) {
                            scanResult = result;
                            // The local device shadows the field here, so the field is set
                            // explicitly for jumpToAddOtherDevice.
                            this.device = device;
                            this.showProgressDialog(getString(R.string.regiter_change_remind), true);
                            T1Manage t1Manage = T1Manage.getInstance(this);
                            t1Manage.setmCallBack(this);
                            t1Manage.checkDeviceRepeat(checkCode);
                        }
                        break;
                    } else {
                        if (!input) {
                            showWarningMessage(getString(R.string.main_device_code_fail));
                        } else {
                            showWarningMessage(getString(R.string.main_device_code_fail_input));
                        }
                    }
                    break;
                case UNKNOWN:
                default:
                    break;

            }
        } else if (resultCode == OPERATE_CANCEL) {
            cancelAccount();
        } else if (resultCode == Activity.RESULT_FIRST_USER) {
            // The picker returns its chosen POSITION_ value as the intent action string.
            scan = Integer.valueOf(data.getAction());
            // C2C and C6 need the EZ SDK enabled; otherwise the confirm button clears the stored
            // access token and opens the EZ login page.
            if ((scan == POSITION_C2C || scan == POSITION_C6) && !ComBase.EZ_ENABLE) {
                showConfirmMessage(R.string.IsReceive3, R.string.share_confirm_goto,
                        R.string.share_confirm_dont_go, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LocalInfo.getInstance().setAccessToken("");
                                EZOpenSDK.getInstance().openLoginPage();
                            }
                        });
            } else if (scan == POSITION_CAT) {
                // The cat family skips scanning and goes straight to the Wi-Fi reminder screen.
                goBrivaro();
            } else {
                addDeviceByScan(scan);
            }
        } else if (requestCode == 77 && resultCode == Activity.RESULT_CANCELED) {
            scan = 1023;
            addDeviceByDirected();
        }
    }

    /**
     * Returns null when the code fits the preselected family and warning text when it does not.
     * Because only POSITION_CAT and 1023 set pass, any mismatch ends with the jugg_device text,
     * replacing the family string set in its case.
     */
    private String juggDirectedScan(String result) {
        String waring = null;
        boolean pass = false;
        switch (scan) {
            case POSITION_C2C:
                // EZ codes are split on carriage returns, and the fourth field must contain the
                // model name.
                if (EzDeviceHelper.isEzDevice(result) && result.split("\\r")[3].contains("C2C")) {
                    return null;
                }
                waring = getString(R.string.c2c_name);
                break;
            case POSITION_C6:
                if (EzDeviceHelper.isEzDevice(result) && result.split("\\r")[3].contains("C6")) {
                    return null;
                }
                waring = getString(R.string.c6_name);
                break;
            case POSITION_P2P:
                if (!FoscamDeviceManager.getInstance().isValidDevice(result)) {
                    waring = getString(R.string.p2p_name);
                    break;
                }
                return null;
            case POSITION_T1:
                // T1 accepts a legal code of at most 19 characters that maps to t1_2 or t1_3, or a
                // hex string of at most 12 characters.
                if (result.length() <= 19) {
                    if (Device.isLegal(result)) {
                        Device device = Device.getInstance(result);
                        if (device != null && (device == Device.t1_2 || device == Device.t1_3)) {
                            return null;
                        }
                    } else if (result.length() <= 12
                            && ComBase.isHex(result)) {
                        return null;
                    }
                }
                waring = getString(R.string.t1_info_type_t1);
                break;
            case POSITION_F1:
                // F1 and LHT201 both need exactly 19 characters, a legal code, and a lookup that
                // returns that specific device.
                if (result.length() == 19 && Device.isLegal(result)) {
                    Device device = Device.getInstance(result);
                    if (device != null && device == Device.f1) {
                        return null;
                    }
                }
                waring = getString(R.string.f1_info_type_t1);
                break;
            case POSITION_CAT:
                pass = true;
                getString(R.string.hello_world);
                break;
            case POSITION_LHT201:
                if (result.length() == 19 && Device.isLegal(result)) {
                    Device device = Device.getInstance(result);
                    if (device != null && device == Device.lht201) {
                        return null;
                    }
                }
                waring = getString(R.string.f1_info_type_t1);
                break;
            case 1023:
                pass = true;
                break;
        }
        if (!pass) {
            waring = getString(R.string.jugg_device);
        }
        return waring;
    }

    private void goBrivaro() {
        Intent rIntent = new Intent(this, BrivaroWifiConnectionRemindActivity.class);
        startActivity(rIntent);
    }

    @Override
    public void onManageListener(int result_cond, int event_code, Object errcode) {
        this.dismissProgressDialog();
        if (result_cond == -4) {
            Tt.show(this, getString(ComBase.NET_FAIL_REMIND_RES));
        } else {
            switch (event_code) {
                case 24:
                    // For event 24 the payload is a Boolean: true continues to the add screen,
                    // false shows the already-added warning.
                    if (((Boolean) errcode)) {
                        jumpToAddOtherDevice();
                    } else {
                        showWarningMessage(getString(R.string.main_add_device_repeat));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses scanResult and device saved by onActivityResult; clearing scanResult afterwards lets
     * the next onResume dismiss any progress dialog.
     */
    private void jumpToAddOtherDevice() {
        CaptureActivity.LAST_INPUT_STRING = null;
        Intent resultIntent = new Intent(this, AddDeviceActivity.class);
        resultIntent.putExtra("result", scanResult);
        // The device type is passed as the string form of device.getValue().
        resultIntent.putExtra("type", String.valueOf(device.getValue()));
        resultIntent.putExtra("input", false);
        startActivity(resultIntent);
        scanResult = "";
    }

    private void enterEzDevConfigActivity(String scanResult) {
        if (!ComBase.EZ_ENABLE) {
            showConfirmMessage(R.string.IsReceive3, R.string.share_confirm_goto,
                    R.string.share_confirm_dont_go, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LocalInfo.getInstance().setAccessToken("");
                            EZOpenSDK.getInstance().openLoginPage();
                        }
                    });
        } else {
            Intent intent = new Intent(this, FirstAddingDevice.class);
            intent.putExtra("ScanResult", scanResult);
            startActivity(intent);
        }
    }

    private void enterFoscamDevConfigActivity(String scanResult) {
        // The smart-link flags are reset before every Foscam setup so it starts as a first attempt
        // with an empty Wi-Fi password.
        SmartLinkConstant.firstSmartLink = true;
        SmartLinkConstant.curWifiPassword = "";
        Intent intent = new Intent(this, FoscamConnectionTypeActivity.class);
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

    enum DeviceType {
        IPC, OTHER, UNKNOWN, FOSCAMIPC
    }

    private void cancelAccount() {
        Lg.i(TAG, "用户登出！");
        // The user-manager callback is cleared before logOut, then part of the saved login data is
        // removed and the login screen replaces this one.
        UserManage.getInstance().setmCallBack(null);
        UserManage.getInstance().logOut();
        Lg.i(TAG, "清除密码和记往密码标记");
        UserManageHelper.getI().clearPartLoginInfo();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The static flag is true only between onResume and onPause of this activity.
        SelfFragment.showing = false;
        JPushInterface.onPause(this.getApplication());
    }

    @Override
    protected void onResume() {
        Lg.i(TAG, " on  Resume ");
        // While a scanned code awaits the duplicate check, the progress dialog is left open.
        if (TextUtils.isEmpty(scanResult)) {
            dismissProgressDialog();
        }
        super.onResume();
        JPushInterface.onResume(this.getApplication());
        // Push delivery is restarted on every resume if it had been stopped.
        if (JPushInterface.isPushStopped(this.getApplicationContext())) {
            JPushInterface.resumePush(this.getApplicationContext());
        }
        if (mfm == null) {
            mfm = this.getSupportFragmentManager();
            Lg.i(TAG, " removeAllViews ");
            // On the first resume the container views are cleared before the first fragment is
            // added.
            mFrameLayout.removeAllViews();
            // Reads the launch intent; onNewIntent does not call setIntent, so later intents never
            // reach this line.
            jump = this.getIntent().getStringExtra("jump");
            if (jump != null && jump.equals("message")) {
                goMsg();
                int responseDeviceId = this.getIntent().getIntExtra("responseDeviceId", 0);
                // A non-zero responseDeviceId also opens the live view of that device when it is
                // online.
                if (responseDeviceId != 0) {
                    goShowLive(responseDeviceId);
                }
            } else {
                goSelf();
            }
        }
        SelfFragment.showing = true;
        Lg.i(TAG, "FrameLayout get ChildCount:" + mFrameLayout.getChildCount());
        Lg.i(TAG, "Fragments List :" + mFragments.size());

    }

    @Override
    protected void onRestart() {
        Lg.i(TAG, "onRestart ");
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean enable = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled here unless the message fragment is the one found by container id
            // and its hidePickView returns true. The method returns true for back in every case.
            if (mfm.findFragmentById(mFrameLayout.getId()) != mMsgFragment || !mMsgFragment.hidePickView()) {
                if (canClose) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    // The second press sends a home intent instead of finishing, so this activity
                    // stays alive.
                    startActivity(intent);
                } else {
                    canClose = true;
                    // The timer clears canClose on its own thread after 1500 ms and then cancels
                    // itself.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            canClose = false;
                            timer.cancel();
                        }
                    }, 1500);
                    Toast.makeText(this, getString(R.string.Sys_close_remind), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            enable = super.onKeyDown(keyCode, event);
        }
        return enable;
    }

    private boolean checkClose() {
        boolean close = false;
        // closeAPP clears part of the login data and the token, then opens login with "conflict"
        // set to true.
        if (this.getIntent().getBooleanExtra("closeAPP", false)) {
            close = true;
            Lg.i(TAG, "清除密码和记往密码标记");
            UserManageHelper.getI().clearPartLoginInfo();
            MySampleDate.get().clearTokenValue();
            this.startActivity(new Intent(this, LoginActivity.class).putExtra("conflict", true));
        } else {
            // Without closeAPP, a version check runs without a toast.
            UpdateVersions.getI(this).checkVersionWithoutShowToast();
        }
        return close;
    }

    @Override
    protected void onDestroy() {
        // Removes closeAPP so this intent cannot force another logout.
        this.getIntent().removeExtra("closeAPP");
        super.onDestroy();
        UserManage.getInstance().setmCallBack(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Chooses the tab from the new intent's jump extra and hands the switch to the inherited
        // run helper with 10 as its second argument.
        jump = intent.getStringExtra("jump");
        MyRun run;
        if (jump != null && jump.equals("message")) {
            run = new MyRun() {
                @Override
                public void run() {
                    goMsg();
                }
            };
        } else {
            run = new MyRun() {
                @Override
                public void run() {
                    goSelf();
                }
            };
        }
        run(run, 10);
    }

    private void goShowLive(int deviceId) {
        // Only the first online device whose id matches is opened; a device of any other type
        // opens nothing.
        List<SingleDevice> mData = PreDeviceHelper.getI().getDeviceList();
        if (mData != null) {
            for (SingleDevice s : mData) {
                if (s.getIsOnline() && s.getDeviceId() == deviceId) {
                    // Types 1001 and 1002 open the EZ preview with the device itself as the extra.
                    if (s.getType() == 1001 || s.getType() == 1002) {
                        Intent intent = new Intent(HnActivity.this, PreviewActivity.class);
                        intent.putExtra("SingleDevice", s);
                        startActivity(intent);
                    } else if (s.getType() == 1101 || s.getType() == 1102
                            || s.getType() == 1103 || s.getType() == 1104) {
                        Intent intent = new Intent(HnActivity.this, FoscamRealPlayActivity.class);
                        Bundle bundle = new Bundle();
                        // Foscam types 1101 to 1104 copy connection fields into the shared Foscam
                        // device before the play screen starts, and that screen reads them from
                        // there.
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pSerialNum(s.getP2pSerialNum());
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setInnerIp(s.getInnerIp());
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pUsername(s.getP2pUsername());
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pPassword(s.getP2pPassword());
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setPort(s.getPort());
                        FoscamDeviceManager.getInstance().getmFoscamDevice().setMediaPort(s.getMediaPort());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (s.getType() == 4) {
                        LHT201 lht201 = new LHT201();
                        lht201.setAuthIpcPlayback(s.isAuthIpcPlayback());
                        lht201.setAuthIpcTalk(s.isAuthIpcTalk());
                        lht201.setTutkSn(s.getTutkSn());
                        // Type 4 is opened through a static LHT201Manage field that the video
                        // screen reads.
                        LHT201Manage.lht201 = lht201;
                        Intent intent = new Intent(HnActivity.this, LHT201VideoActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
            }
        }
    }
}
