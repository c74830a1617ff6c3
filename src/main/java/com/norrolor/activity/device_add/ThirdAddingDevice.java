/*
 * Runs the last step of adding a camera. It sends the Wi-Fi credentials to the device and watches
 * discovery reports for that device to reach the WIFI state and then the PLAT state. At the same
 * time it queries the device record, adds the device to the account and then syncs the account
 * with the backend. Discovery results reach the UI thread through preHandler, and query and add
 * results come as messages to StateHandler; both paths end in updateActivity. updateActivity sets
 * the tip text, the button label and the retry and submitting flags, which onClick reads to choose
 * between ignoring a tap, retrying and going home.
 */
package com.norrolor.activity.device_add;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.control.DeviceControl;
import com.norrolor.data.EnumEvent;
import com.norrolor.helper.EzDeviceHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.norrolor.widget.MySampleDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThirdAddingDevice extends MyBaseActivity implements View.OnClickListener, DeviceControl.OnDeviceListing,
        HttpUtil.OnHttpCallback {
    private static String TAG = ThirdAddingDevice.class.getSimpleName();
    private EzDeviceHelper mControl;
    /**
     * Raw serial from the intent; the Ezviz serial, the verification code and the model are all
     * derived from it through EzDeviceHelper.
     */
    private String mDeviceSerialNumber;
    private String mWi_FiID;
    private String mWi_FiPassword;
    private String mEzvizDevSerial;
    private String mEzvizDevVerif;
    private HashMap<String, String> mDevMap;
    private TextView tvTip1;
    private TextView tvButton;
    /**
     * Set once discovery reports WIFI for the matching serial. A PLAT report is acted on only
     * after this, so a PLAT report that arrives before WIFI is ignored.
     */
    private boolean isOnWifi = false;
    private boolean isOnPlat = false;
    /**
     * When true, a tap on the bottom button restarts configuration instead of returning home. Each
     * result branch of updateActivity sets or clears it.
     */
    private boolean isReTry = false;
    /**
     * Set only by the AlreadlyAddState branch of updateActivity.
     */
    private boolean isAddDeviceSuccess = false;
    /**
     * While true, button taps are ignored. A retry tap sets it, and the result branches of
     * updateActivity clear it.
     */
    private boolean isSubmiting = false;
    private TextView mTitleString;
    private SimpleChange change;
    /**
     * Built during field initialisation with the no-argument constructor, so it posts to the
     * looper of the thread that constructed the activity. Discovery results therefore reach
     * parseEzDeviceInfo on that thread.
     */
    protected android.os.Handler preHandler = new android.os.Handler();

    /**
     * Sets fields inherited from MyBaseActivity before onCreate runs.
     */
    public ThirdAddingDevice() {
        layoutResID = R.layout.adding_third;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();

        // With no intent, the serial, the credentials and the derived Ezviz values all stay null.
        Intent in = getIntent();
        if (in != null) {
            mDeviceSerialNumber = in.getStringExtra("DeviceSerialNumber");
            mWi_FiID = in.getStringExtra("WifiID");
            mWi_FiPassword = in.getStringExtra("WifiPassword");
            mEzvizDevSerial = EzDeviceHelper.getEzvizDeviceSerial(mDeviceSerialNumber);
            mEzvizDevVerif = EzDeviceHelper.getEzvizDeviceVerificatin(mDeviceSerialNumber);
        }

        Lg.i(TAG, "Ez序列号 :" + mEzvizDevSerial);
        // Only whether the verification code is present is logged, never its value; the password
        // below is masked the same way.
        Lg.i(TAG, "Ez验证码 :" + (mEzvizDevVerif == null ? null : "***"));

        Lg.i(TAG, "WifiID :" + mWi_FiID);
        Lg.i(TAG, "WifiPassword :" + (mWi_FiPassword == null ? null : "***"));

        // Must follow the extras, because init derives the model from the serial and starts
        // configuration with the credentials.
        init();
    }

    private void init() {
        mControl = EzDeviceHelper.getI(this);

        tvTip1 = (TextView) findViewById(R.id.thirdAddingDevice_tvTip1);
        tvButton = (TextView) findViewById(R.id.thirdAddingDevice_tvButton);

        findViewById(R.id.thirdAddingDevice_BackLeft).setOnClickListener(this);

        ImageView ipcLogo = (ImageView) findViewById(R.id.thirdAddingDevice_ipcLogo);

        String deviceType = EzDeviceHelper.getEzvizDeviceModel(this.mDeviceSerialNumber);

        ImageView addDevicePic = (ImageView) findViewById(R.id.add_device_pic);
        ImageView addDevicePic2 = (ImageView) findViewById(R.id.add_device_pic2);

        // The two checks are independent. A model containing "CS-C6" gets the C6 images, and one
        // containing "CS-C2C" gets the C2C images. Any other model keeps the images from the
        // layout.
        if (deviceType.contains("CS-C6")) {
            ipcLogo.setImageResource(R.mipmap.ipc_c6);

            addDevicePic.setImageResource(R.mipmap.ipc_c6);
            addDevicePic2.setImageResource(R.mipmap.ipc_c6);
        }

        if (deviceType.contains("CS-C2C")) {
            ipcLogo.setImageResource(R.mipmap.ipc_c2c);

            addDevicePic.setImageResource(R.mipmap.ipc_c2c);
            addDevicePic2.setImageResource(R.mipmap.ipc_c2c);
        }

        tvButton.setOnClickListener(this);

        // Runs last, so the views and listeners that results update already exist.
        startConfigEzDeviceWifi();
    }

    private void setDeviceWifi() {
        DeviceControl deviceControl = DeviceControl.Maker();

        deviceControl.startDevice(this, mWi_FiID, mWi_FiPassword);

        deviceControl.setOnDeviceListing(this);
    }

    /**
     * The device-state query starts alongside Wi-Fi configuration, not after it. Its result
     * arrives through StateHandler, independent of the discovery callbacks.
     */
    private void startConfigEzDeviceWifi() {
        // 设置Wifi信息
        EzDeviceHelper.setWifi(mWi_FiID, mWi_FiPassword);
        // 开始配置Wifi信息
        EzDeviceHelper.configWifi(this, new MyDeviceDiscoveryListener());

        // 查询设备状态
        inquiryEvzizDevState();
    }

    /**
     * Receives the reply to syncAccount. Only the SyncAccountEvent case is logged, and the screen
     * is not changed.
     */
    @Override
    public void onSuccess(int operationCode, String responser, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess :" + event);

        switch (event) {
            case SyncAccountEvent:
                Lg.i(TAG, "Sync success! ");
                break;

            default:
                break;
        }
    }

    /**
     * A failed sync is only logged. The screen stays on the add-success page that was shown before
     * the sync started.
     */
    @Override
    public void onError(int operationCode, String erro, int eventCode) {
        Lg.e(TAG, "同步失败" + operationCode);

        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError :" + event);

        switch (event) {
            case SyncAccountEvent:
                Lg.i(TAG, "Sync fail ! ");
                break;

            default:
                break;
        }
    }

    /**
     * Ignores a null info or state, and any discovered device whose serial differs from
     * mEzvizDevSerial. For the matching device, a WIFI report sets the tip to tip1_2, and a later
     * PLAT report sets it to tip2_2.
     */
    private void parseEzDeviceInfo(DeviceInfo info) {
        Lg.i(TAG, "解析Ez 设备信息");

        if (info == null) {
            return;
        }

        if (info.getState() == null) {
            return;
        }

        Lg.i(TAG, "SerialNo：" + info.getSerialNo());
        Lg.i(TAG, "Stat    :" + info.getState().name());

        if (!mEzvizDevSerial.equals(info.getSerialNo())) {
            return;
        }

        // The state is compared by enum constant name, not by enum reference.
        if ("WIFI".equals(info.getState().name())) {
            updateActivity(EnumEvent.WiFiSetSuccess.getEventCode());
            isOnWifi = true;
        }

        if (isOnWifi) {
            if ("PLAT".equals(info.getState().name())) {
                updateActivity(EnumEvent.PLATRegisterSuccess.getEventCode());
            }
        }
    }


    /**
     * Converts the code to an EnumEvent and updates the screen for it. Events without a case leave
     * the screen and flags unchanged.
     */
    private void updateActivity(int state) {
        Lg.i(TAG, "更新当前Activity state valuer:" + state);

        EnumEvent event = EnumEvent.intMapValue(state);
        Lg.i(TAG, "更新当前Activity event:" + event);

        switch (event) {
            // Progress states only change the tip. The button and the flags keep their current
            // values.
            case WiFiSetSuccess:
                tvTip1.setText(R.string.addingDevice_Third_tip1_2);
                break;

            case PLATRegisterSuccess:
                tvTip1.setText(R.string.addingDevice_Third_tip2_2);
                break;
            // Switches the page switcher to index 1, the confirm view. This needs mTitleString and
            // change, which are assigned only in initView.
            case AddSuccess:
                tvTip1.setText(getResources().getString(R.string.addingDevice_success));

                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                // 去除重试标志
                isReTry = false;
                mTitleString.setText(R.string.add_title);
                change.executeChange(1);
                break;

            // The only branch that records a successful add in isAddDeviceSuccess. Its dialog,
            // like the other terminal branches, sends the user home.
            case AlreadlyAddState:
                isAddDeviceSuccess = true;

                tvTip1.setText(getResources().getString(R.string.addingDevice_Third_tip3_3));

                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.Finish));
                isSubmiting = false;
                // 去除重试标志
                isReTry = false;

                showCancelAddWarning(R.string.addingDevice_Third_tip3_3);
                break;

            // Terminal branch: the button reads back-to-main and isReTry is false, so both a tap
            // on the button and the dialog's button go home.
            case FindDeviceError120022:
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_LineAndOthenAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;
                showCancelAddWarning(R.string.addingDeviceThird_LineAndOthenAdd);
                break;

            case FindDeviceResult120020:
            case FindDeviceResult20020:
                // 已经被自己添加
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_LineAndSelfAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;
                showCancelAddWarning(R.string.addingDeviceThird_LineAndSelfAdd);
                break;

            case FindDeviceResult120029:
                // 不在线并被自己添加
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_offLineAndSelfAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;
                showCancelAddWarning(R.string.addingDeviceThird_offLineAndSelfAdd);
                break;

            case FindDeviceResult120024:
                // 不在线被他人添加
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_offLineAndOthenAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;
                showCancelAddWarning(R.string.addingDeviceThird_offLineAndOthenAdd);
                break;

            // Retry branch: the button reads retry, isReTry is true and the back button is shown.
            // The FindDeviceError and FindDeviceResult10000 branches work the same way.
            case FindDeviceResult120023:
                // 不在线也未被添加，允许重试
                tvTip1.setText(getResources().getString(R.string.OffLineAndNotAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.retry));
                isReTry = true;
                findViewById(R.id.thirdAddingDevice_BackLeft).setVisibility(View.VISIBLE);
                isSubmiting = false;
                showCancelAddWarning(R.string.OffLineAndNotAdd);
                break;

            case FindDeviceError120012:
            case FindDeviceError20012:
                // 添加失败
                tvTip1.setText(getResources().getString(R.string.AddDeviceFail));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.retry));
                isReTry = true;
                findViewById(R.id.thirdAddingDevice_BackLeft).setVisibility(View.VISIBLE);
                isSubmiting = false;
                // Unlike the other retry branches, this dialog's button finishes the activity
                // instead of opening the home screen.
                showWarningMessageWithoutCancel(R.string.AddDeviceFail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                break;

            case FindDeviceResult120002:
                // 添加失败 （设备不存在）
                tvTip1.setText(getResources().getString(R.string.AddDeviceFail120002));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;
                showCancelAddWarning(R.string.AddDeviceFail120002);
                break;
            case FindDeviceResult10000:
                // The unstable-network tip is also shown in the dialog, and the user may retry.
                String timeOut = getResources().getString(R.string.unstableNet);// 不稳定的网络环境
                tvTip1.setText(timeOut);
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.retry));
                isReTry = true;
                findViewById(R.id.thirdAddingDevice_BackLeft).setVisibility(View.VISIBLE);
                isSubmiting = false;
                showCancelAddWarning(R.string.unstableNet);
                break;
        }

    }

    /**
     * Stops the Ezviz Wi-Fi configuration that startConfigEzDeviceWifi began.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Lg.i(TAG, "onDestroy");
        EzDeviceHelper.stopEzvizConfigWifi();
    }

    /**
     * A new StateHandler is created on the calling thread, and the query result comes back to it
     * as a message.
     */
    private void inquiryEvzizDevState() {
        Lg.i(TAG, "inquiry Evziz Dev State");

        mControl.InquiryEZCameraInfo(mEzvizDevSerial, new StateHandler());
    }

    /**
     * Taps on add_button2 and the bottom text button share one path. For example, after
     * FindDeviceResult120023 isReTry is true, so a tap restarts configuration; after
     * FindDeviceError120022 it is false, so a tap goes home.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.thirdAddingDevice_BackLeft:
                finish();
                break;
            case R.id.add_button2:
            case R.id.thirdAddingDevice_tvButton:
                if (!isSubmiting) {// 如果不是提交状态,点击事件生效
                    if (isReTry) {// 若为重试状态,点击事件进行重试操作
                        tvButton.setVisibility(View.GONE);
                        // Set before configuration restarts, so repeated taps are ignored until a
                        // result branch clears it. isReTry stays true until that result arrives.
                        isSubmiting = true;
                        startConfigEzDeviceWifi();
                        tvTip1.setText(getString(R.string.hard_loading));
                        // 隐藏返回按钮
                        findViewById(R.id.thirdAddingDevice_BackLeft).setVisibility(View.GONE);
                    } else {// 否者点击事件返回首页
                        backMainActivity();
                    }
                }
                break;
        }
    }

    /**
     * Listener callback from DeviceControl. On status 0 it keeps the device map and resets the tip
     * typeface; other statuses are ignored.
     */
    @Override
    public void onResult(int statu, HashMap<String, String> dev_map) {
        Lg.i(TAG, "result:" + dev_map.toString());
        switch (statu) {
            case 0:
                mDevMap = dev_map;

                tvTip1.setTypeface(Typeface.DEFAULT);
                break;

            default:
                break;
        }
    }

    private void handlerButton() {

        if (isAddDeviceSuccess) {
            backMainActivity();
        } else {
            reSetWifi();
        }
    }

    private void backMainActivity() {

        // 返回首页
        Intent intent = new Intent(this, HnActivity.class);
        // With SINGLE_TOP, an HnActivity already at the top of the task is reused. This activity
        // is not finished here.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void reSetWifi() {
        startConfigEzDeviceWifi();
    }

    // 同步账户信息
    private void syncAccount() {
        // Called only after AddEzDeviceSuccess. It posts the stored login phone number and token
        // to ysyun/sync, and the reply comes to onSuccess or onError tagged with SyncAccountEvent.
        Lg.i(TAG, " 开始同步");

        String userTel = MySampleDate.get().getStringValue("LoginAccount");

        HashMap<String, String> content = new HashMap<String, String>();
        content.put("tel", userTel); // 电话号码

        HttpUtil hu = HttpUtil.getI();
        hu.setEntireCallback(this);
        hu.Post("ysyun/sync", content, EnumEvent.SyncAccountEvent.getEventCode(), MySampleDate.get().getToKen());
    }

    /**
     * Receives the query result and then the add result. A successful query calls addEzvizDevice
     * with this same handler, so the outcome returns here as AddEzDeviceSuccess or
     * AddEzDeviceFail.
     */
    private class StateHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            Lg.i(TAG, "StateHandler msg what:" + msg.what);

            EnumEvent event = EnumEvent.intMapValue(msg.what);
            Lg.i(TAG, "Message :" + event);
            super.handleMessage(msg);

            switch (event) {
                case FindDeviceError120012:
                case FindDeviceError20012:
                    Lg.e(TAG, "添加失败 :" + msg.what);
                    updateActivity(msg.what);
                    break;

                case FindDeviceResult120002:
                    Lg.e(TAG, "设备不存在！");
                    updateActivity(msg.what);
                    break;

                case InquiryEZCameraInfoSuccess:
                    Lg.i(TAG, "查询设备状态成功，进行IPC添加");

                    // 进行IPC添加操作
                    mControl.addEzvizDevice(mEzvizDevSerial, mEzvizDevVerif, this);
                    break;

                case AddEzDeviceSuccess:
                    Lg.i(TAG, "添加设备成功 ！");
                    // The screen switches to success before the sync starts, so a sync failure
                    // does not change what the user sees.
                    updateActivity(EnumEvent.AddSuccess.getEventCode());
                    syncAccount();
                    break;

                case AddEzDeviceFail:
                    Lg.e(TAG, "添加Ez设备失败！");
                    // A failed add is shown like other add failures, so the user can retry.
                    updateActivity(EnumEvent.FindDeviceError120012.getEventCode());
                    break;

                case InquiryEZCameraInfoFail:
                    Lg.e(TAG, "查询IPC失败！");
                    // On a failed query, msg.obj carries the event code as text. The parsed code
                    // is routed to the matching updateActivity branch; for example, a
                    // FindDeviceResult120023 code leads to the retry screen.
                    updateActivity(Integer.parseInt(msg.obj.toString()));
                    break;

                default:
                    Lg.e(TAG, "其它what :" + msg.what);
                    Lg.e(TAG, "其它obj :" + msg.obj);
                    break;
            }
        }
    }

    /**
     * A found device is posted to preHandler rather than parsed in place. A lost device or a
     * discovery error is only logged.
     */
    public class MyDeviceDiscoveryListener implements DeviceDiscoveryListener {

        @Override
        public void onDeviceLost(DeviceInfo deviceInfo) {
            Lg.i(TAG, "发现设备丢失 :" + deviceInfo.getState());
        }

        @Override
        public void onDeviceFound(DeviceInfo deviceInfo) {
            Lg.i(TAG, "发现到设备:" + deviceInfo.getState());

            preHandler.post(new MmRunnable(deviceInfo));
        }

        @Override
        public void onError(String failMsg, int errorCode) {
            Lg.i(TAG, "查找设备出错 ：" + failMsg);
        }
    }

    /**
     * Holds the discovered DeviceInfo as an Object and casts it back when run on preHandler's
     * thread.
     */
    protected class MmRunnable implements Runnable {

        private Object deviceInfo;

        public MmRunnable(Object obj) {
            this.deviceInfo = obj;
        }

        @Override
        public void run() {

            parseEzDeviceInfo((DeviceInfo) deviceInfo);
        }
    }


    /**
     * 获取wifi名字
     */

    private String getSsid() {
        // Returns an empty string when Wi-Fi is off. In that case it shows a dialog whose button
        // finishes the activity.
        String ssid = "";
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            // 已经开启
            WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
            ssid = wifiinfo.getSSID();
            // Android reports a readable SSID wrapped in double quotes. For example, "\"Office\""
            // has length 8, and substring(1, 7) gives Office.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

        } else {
            // 请设置
            showWarningMessage(R.string.add_wifi_disable, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThirdAddingDevice.this.finish();
                }
            });
        }
        return ssid;
    }

    /**
     * Shows the current SSID in the add_ing text and sets the loading title. It also builds a
     * two-page switcher: index 0 is the animation view and index 1 is the confirm view.
     */
    @Override
    public void initView() {
        TextView ssid = (TextView) findViewById(R.id.wifi_name2);
        String strSsid = getSsid();
        String text = getString(R.string.add_ing, strSsid);
        ssid.setText(text);

        //标题
        mTitleString = (TextView) findViewById(R.id.title_string);
        mTitleString.setText(R.string.hard_loading);

        //界面的切换
        final List<View> views = new ArrayList<>();
        views.add(findViewById(R.id.add_anim));
        views.add(findViewById(R.id.add_confirm));

        change = new SimpleChange(this, null, 0, 0) {
            @Override
            public void changeOther(int i) {
                // Hides every page except i and then shows i. For example, with i = 1, index 0 is
                // hidden and index 1 is shown.
                for (int j = 0; j < views.size(); j++) {
                    if (j != i) {
                        views.get(j).setVisibility(View.GONE);
                    }
                }
                views.get(i).setVisibility(View.VISIBLE);
            }
        };


    }

    /**
     * add_button2 uses the same onClick path as the bottom text button.
     */
    @Override
    public void initButton() {
        findViewById(R.id.add_button2).setOnClickListener(this);
    }

    /**
     * The connect image's drawable must be an AnimationDrawable, or the cast fails. Starting on
     * page 0 relies on change having been built in initView.
     */
    @Override
    public void initListView() {

        //底部动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.add_progress_anim);
        findViewById(R.id.temp).startAnimation(animation);

        //正中间的动画
        ImageView connect = (ImageView) findViewById(R.id.add_connect_anim);
        AnimationDrawable ad = (AnimationDrawable) connect.getDrawable();
        ad.start();

        change.executeChange(0);
    }


    /**
     * The dialog has no cancel option, and its button returns to the home screen.
     */
    public void showCancelAddWarning(int resId) {
        showWarningMessageWithoutCancel(resId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                backMainActivity();
            }
        });
    }
}
