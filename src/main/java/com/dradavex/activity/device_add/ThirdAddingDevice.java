/*
 * Runs the third step of adding a camera: it sends the Wi-Fi credentials from the intent to the
 * device and reports progress until the device is added to the account. onCreate reads the serial,
 * SSID and password, then derives the Ez serial and verification code from the serial.
 * startConfigEzDeviceWifi starts Wi-Fi configuration with a discovery listener and, at the same
 * time, a state inquiry through a StateHandler. Discovery results are posted through preHandler to
 * parseEzDeviceInfo, and handler messages lead to addEzvizDevice and then updateActivity.
 * updateActivity sets the tip, the button and the isReTry and isSubmiting flags that onClick reads
 * to choose between retrying and returning home.
 */
package com.dradavex.activity.device_add;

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
import com.dradavex.HnActivity;
import com.dradavex.R;
import com.dradavex.control.DeviceControl;
import com.dradavex.data.EnumEvent;
import com.dradavex.helper.EzDeviceHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.dradavex.widget.MySampleDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 第三步：配置设备
 * - 连接成功 & 注册平台成功的提示
 */
public class ThirdAddingDevice extends MyBaseActivity implements View.OnClickListener, DeviceControl.OnDeviceListing, HttpUtil.OnHttpCallback {
    /**
     * Log tag used by every Lg call in this class.
     */
    private static String TAG = ThirdAddingDevice.class.getSimpleName();
    private String mWi_FiID;
    private String mWi_FiPassword;
    private String mDeviceSerialNumber;
    private TextView tvTip1;
    private TextView tvButton;
    private EzDeviceHelper mControl;
    /**
     * Set only by the outcome cases in updateActivity that allow another attempt; onClick reads it
     * to choose retry over returning home.
     */
    private boolean isReTry = false;
    /**
     * Set only in the AlreadlyAddState case; handlerButton reads it to choose between going home
     * and reconfiguring Wi-Fi.
     */
    private boolean isAddDeviceSuccess = false;
    /**
     * Becomes true when discovery reports the WIFI state for this device and is never reset, so a
     * PLAT report counts only after WIFI has been seen once.
     */
    private boolean isOnWifi = false;
    private boolean isOnPlat = false;
    /**
     * True from a retry click until updateActivity handles an outcome; while it is set, button
     * clicks are ignored.
     */
    private boolean isSubmiting = false;
    private String mEzvizDevSerial;
    private String mEzvizDevVerif;
    private HashMap<String, String> mDevMap;
    private TextView mTitleString;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * runnables posted by the discovery listener run there and can touch views.
     */
    protected Handler preHandler = new Handler();

    /**
     * Inherited fields are set here, before onCreate runs: the layout to inflate and the
     * onCreateFlag switch.
     */
    public ThirdAddingDevice() {
        layoutResID = R.layout.adding_third;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        Intent intent = getIntent();
        if (intent != null) {
            mDeviceSerialNumber = intent.getStringExtra("DeviceSerialNumber");
            mWi_FiID = intent.getStringExtra("WifiID");
            mWi_FiPassword = intent.getStringExtra("WifiPassword");
            // Both Ez values are derived from the scanned serial; they are later used to match
            // discovered devices and to add the device.
            mEzvizDevSerial = EzDeviceHelper.getEzvizDeviceSerial(mDeviceSerialNumber);
            mEzvizDevVerif = EzDeviceHelper.getEzvizDeviceVerificatin(mDeviceSerialNumber);
        }
        Lg.i(TAG, "Ez序列号 :" + mEzvizDevSerial);
        // The verification code and password are logged only as null or a mask, never in clear
        // text.
        Lg.i(TAG, "Ez验证码 :" + (mEzvizDevVerif == null ? "null" : "******"));
        Lg.i(TAG, "WifiID :" + mWi_FiID);
        Lg.i(TAG, "WifiPassword :" + (mWi_FiPassword == null ? "null" : "******"));

        // init runs after initActivity, and init immediately starts configuration and the state
        // inquiry.
        init();
    }


    private void init() {
        mControl = EzDeviceHelper.getI(this);
        tvTip1 = (TextView) findViewById(R.id.thirdAddingDevice_tvTip1);
        tvButton = (TextView) findViewById(R.id.thirdAddingDevice_tvButton);
        findViewById(R.id.thirdAddingDevice_BackLeft).setOnClickListener(this);

        ImageView deviceLogo = (ImageView) findViewById(R.id.thirdAddingDevice_ipcLogo);
        // deviceType must be non-null because contains is called on it. The two checks are
        // independent, so a model matching neither keeps the layout's default images.
        String deviceType = EzDeviceHelper.getEzvizDeviceModel(mDeviceSerialNumber);
        ImageView picView = (ImageView) findViewById(R.id.add_device_pic);
        ImageView picView2 = (ImageView) findViewById(R.id.add_device_pic2);
        if (deviceType.contains("CS-C6")) {
            deviceLogo.setImageResource(R.mipmap.ipc_c6);
            picView.setImageResource(R.mipmap.ipc_c6);
            picView2.setImageResource(R.mipmap.ipc_c6);
        }
        if (deviceType.contains("CS-C2C")) {
            deviceLogo.setImageResource(R.mipmap.ipc_c2c);
            picView.setImageResource(R.mipmap.ipc_c2c);
            picView2.setImageResource(R.mipmap.ipc_c2c);
        }

        tvButton.setOnClickListener(this);

        startConfigEzDeviceWifi();

    }

    /**
     * 控制设备连接网络
     */
    private void setDeviceWifi() {
        // Registers this activity as OnDeviceListing after starting the device, so onResult
        // receives the outcome.
        DeviceControl control = DeviceControl.Maker();
        control.startDevice(this, mWi_FiID, mWi_FiPassword);
        control.setOnDeviceListing(this);
    }

    /**
     * 使用Ez添加设备：配置设备Wi-Fi并查询设备状态
     */
    private void startConfigEzDeviceWifi() {
        // The credentials are stored on the helper before configWifi runs. The state inquiry then
        // starts straight away rather than waiting for discovery.
        EzDeviceHelper.setWifi(mWi_FiID, mWi_FiPassword);
        EzDeviceHelper.configWifi(this, new MyDeviceDiscoveryListener());
        inquiryEvzizDevState();
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        // Only SyncAccountEvent, the code passed in syncAccount, is singled out; other event codes
        // are only logged.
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

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        Lg.e(TAG, "同步失败" + errorCode);
        // The failure of the account sync started in syncAccount arrives here, and it is only
        // logged.
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError :" + event);
        switch (event) {
            case SyncAccountEvent:
                Lg.i(TAG, "Sync fail ! ");
                break;
        }
    }

    /**
     * 解析Ez 设备信息
     *
     * @param deviceInfo
     */
    private void parseEzDeviceInfo(DeviceInfo deviceInfo) {
        Lg.i(TAG, "解析Ez 设备信息");
        // Discovery can report a device with no state yet; such reports are skipped.
        if (deviceInfo == null || deviceInfo.getState() == null)
            return;
        Lg.i(TAG, "SerialNo：" + deviceInfo.getSerialNo());
        Lg.i(TAG, "Stat    :" + deviceInfo.getState().name());
        // Reports from other devices are ignored. mEzvizDevSerial must be non-null here.
        if (mEzvizDevSerial.equals(deviceInfo.getSerialNo())) { //是当前设备序列号
            if ("WIFI".equals(deviceInfo.getState().name())) {
                updateActivity(EnumEvent.WiFiSetSuccess.getEventCode());
                isOnWifi = true;
            }
            // If the device reports WIFI and then PLAT, the tip changes to tip1_2 and then to
            // tip2_2. If PLAT arrives before any WIFI report, nothing changes.
            if (isOnWifi && "PLAT".equals(deviceInfo.getState().name())) {
                updateActivity(EnumEvent.PLATRegisterSuccess.getEventCode());
            }
        }
    }

    /**
     * 所有的更新Activity操作请在此方法中实现
     *
     * @param state
     * @Description 所有的更新Activity操作请在此方法中实现
     * @Return void
     */
    private void updateActivity(int state) {
        // Turns an event code into the visible state. Every outcome case below clears isSubmiting
        // so the button works again. The cases for 120023, 120012/20012 and 10000 set isReTry and
        // show the back arrow; the other cases send the button home.
        Lg.i(TAG, "更新当前Activity state valuer:" + state);
        EnumEvent event = EnumEvent.intMapValue(state);
        Lg.i(TAG, "更新当前Activity event:" + event);
        switch (event) {

            case WiFiSetSuccess:
                tvTip1.setText(R.string.addingDevice_Third_tip1_2);
                break;

            case PLATRegisterSuccess:
                tvTip1.setText(R.string.addingDevice_Third_tip2_2);
                break;

            case AddSuccess:
                tvTip1.setText(getResources().getString(R.string.addingDevice_success));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;
                // mTitleString and change are assigned only in initView, so this case relies on
                // initView having run.
                mTitleString.setText(R.string.add_title);
                // Switches to page 1 (add_confirm) of the two pages built in initView.
                change.executeChange(1);
                break;

            case AlreadlyAddState:
                isAddDeviceSuccess = true;
                tvTip1.setText(getResources().getString(R.string.addingDevice_Third_tip3_3));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.Finish));
                isSubmiting = false;
                isReTry = false;
                showCancelAddWarning(R.string.addingDevice_Third_tip3_3);
                break;

            case FindDeviceError120022: //不在免登陆 && 添加者不是自己 状态
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_LineAndOthenAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;
                showCancelAddWarning(R.string.addingDeviceThird_LineAndOthenAdd);
                break;

            case FindDeviceResult120020: //在免登陆 && 添加者自己
            case FindDeviceResult20020:
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_LineAndSelfAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                // For a device this account already added, the verification code is stored against
                // the Ez serial.
                mControl.setEzDeviceValidateCode(mEzvizDevVerif, mEzvizDevSerial);
                isSubmiting = false;
                isReTry = false;
                showCancelAddWarning(R.string.addingDeviceThird_LineAndSelfAdd);
                break;

            case FindDeviceResult120029:
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_offLineAndSelfAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                mControl.setEzDeviceValidateCode(mEzvizDevVerif, mEzvizDevSerial);
                isSubmiting = false;
                isReTry = false;
                showCancelAddWarning(R.string.addingDeviceThird_offLineAndSelfAdd);
                break;
            case FindDeviceResult120024:
                tvTip1.setText(getResources().getString(R.string.addingDeviceThird_offLineAndOthenAdd));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;
                showCancelAddWarning(R.string.addingDeviceThird_offLineAndOthenAdd);
                break;

            case FindDeviceResult120023: //>不在线 && 没被添加的状态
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
                tvTip1.setText(getResources().getString(R.string.AddDeviceFail));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.retry));
                isReTry = true;
                findViewById(R.id.thirdAddingDevice_BackLeft).setVisibility(View.VISIBLE);
                isSubmiting = false;
                // Unlike the other failures, confirming this dialog finishes the activity instead
                // of going home.
                showWarningMessageWithoutCancel(R.string.AddDeviceFail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                break;

            case FindDeviceResult120002: // 设备不存在
                tvTip1.setText(getResources().getString(R.string.AddDeviceFail120002));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.addingDeviceThird_BackMain));
                isSubmiting = false;
                isReTry = false;
                showCancelAddWarning(R.string.AddDeviceFail120002);
                break;

            case FindDeviceResult10000:
                tvTip1.setText(getResources().getString(R.string.unstableNet));
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setText(getString(R.string.retry));
                isReTry = true;
                findViewById(R.id.thirdAddingDevice_BackLeft).setVisibility(View.VISIBLE);
                isSubmiting = false;
                showCancelAddWarning(R.string.unstableNet);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Lg.i(TAG, "onDestroy");
        // Pairs with the configWifi call in startConfigEzDeviceWifi; it runs on destroy whether or
        // not a device was found.
        EzDeviceHelper.stopEzvizConfigWifi();
    }

    /**
     * A new instance is created for each inquiry on the main thread, so handleMessage runs there.
     * msg.what carries an EnumEvent code.
     */
    private class StateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Lg.i(TAG, "StateHandler msg what:" + msg.what);
            EnumEvent event = EnumEvent.intMapValue(msg.what);
            Lg.i(TAG, "Message :" + event);
            super.handleMessage(msg);
            switch (event) {

                case InquiryEZCameraInfoSuccess: // 查询设备状态成功
                    Lg.i(TAG, "查询设备状态成功，进行IPC添加");
                    // The same handler is passed on, so the add result comes back here as
                    // AddEzDeviceSuccess or AddEzDeviceFail.
                    mControl.addEzvizDevice(mEzvizDevSerial, mEzvizDevVerif, this);
                    break;

                case InquiryEZCameraInfoFail: // 查询设备状态失败
                    Lg.e(TAG, "查询IPC失败！");
                    // On failure, msg.obj holds the real event code as text. It is parsed back to
                    // an int, and a non-numeric obj would throw NumberFormatException.
                    updateActivity(Integer.parseInt(msg.obj.toString()));
                    break;

                case AddEzDeviceSuccess: // 添加Ez设备 成功
                    Lg.i(TAG, "添加设备成功 ！");
                    // The UI is switched to success before the account sync is started.
                    updateActivity(EnumEvent.AddSuccess.getEventCode());
                    syncAccount();  //同步
                    break;

                case AddEzDeviceFail: // 添加Ez设备 失败
                    Lg.e(TAG, "添加Ez设备失败！");
                    // The failure is only logged, so the screen stays on the loading page.
                    break;

                case FindDeviceError120012:
                case FindDeviceError20012:
                    Lg.e(TAG, "添加失败 :" + msg.what);
                    updateActivity(msg.what);
                    break;

                case FindDeviceResult120002: //设备不存在
                    Lg.e(TAG, "设备不存在！");
                    updateActivity(msg.what);
                    break;

                default:
                    Lg.e(TAG, "其它what :" + msg.what);
                    Lg.e(TAG, "其它obj :" + msg.obj);
                    break;
            }
        }
    }

    /**
     * START:查询Ez设备状态
     */
    private void inquiryEvzizDevState() {
        Lg.i(TAG, "inquiry Evziz Dev State");
        mControl.InquiryEZCameraInfo(mEzvizDevSerial, new StateHandler());
    }


    @Override
    public void onClick(View v) {
        // The result page's add_button2 and the tip button share the same handling.
        switch (v.getId()) {
            case R.id.add_button2:
            case R.id.thirdAddingDevice_tvButton:
                if (!isSubmiting) {
                    // A retry hides the button and the back arrow and restarts both configuration
                    // and inquiry. The outcome case in updateActivity restores them.
                    if (isReTry) { //重试
                        tvButton.setVisibility(View.GONE);
                        isSubmiting = true;
                        startConfigEzDeviceWifi();
                        tvTip1.setText(getString(R.string.hard_loading));
                        findViewById(R.id.thirdAddingDevice_BackLeft).setVisibility(View.GONE);
                    } else { //点击完成
                        backMainActivity();
                    }
                }

                break;

            case R.id.thirdAddingDevice_BackLeft:
                finish();
                break;
        }
    }

    /**
     * 获取当前连接ssid
     */
    private String getSsid() {
        // If Wi-Fi is off, a dialog that finishes the activity is shown and an empty name is
        // returned.
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid;
        if (mWifiManager.isWifiEnabled()) {
            final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            // getSSID wraps UTF-8 names in double quotes; for example "Home" in quotes becomes
            // Home.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        } else {
            showWarningMessage(R.string.add_wifi_disable, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            ssid = "";
        }
        return ssid;
    }

    /**
     * Callbacks are only logged, except onDeviceFound, which hands the report to the posting
     * handler.
     */
    public class MyDeviceDiscoveryListener implements DeviceDiscoveryListener {
        @Override
        public void onDeviceLost(DeviceInfo deviceInfo) {
            Lg.i(TAG, "发现设备丢失 :" + deviceInfo.getState());
        }

        @Override
        public void onDeviceFound(DeviceInfo deviceInfo) {
            Lg.i(TAG, "发现到设备:" + deviceInfo.getState());
            // Parsing goes through preHandler so that parseEzDeviceInfo and its view updates run
            // on the activity's thread.
            preHandler.post(new MmRunnable(deviceInfo));
        }

        @Override
        public void onError(String errMsg, final int error) {
            Lg.i(TAG, "查找设备出错 ：" + errMsg);
        }

    }

    /**
     * Carries one discovery report to parseEzDeviceInfo. The Object field is cast back to
     * DeviceInfo in run.
     */
    protected class MmRunnable implements Runnable {
        private Object object;

        public MmRunnable(Object info) {
            object = info;
        }

        @Override
        public void run() {
            parseEzDeviceInfo((DeviceInfo) object);
        }
    }

    @Override
    public void onResult(int resultCode, HashMap<String, String> devMap) {
        // devMap must be non-null because it is logged before resultCode is checked. Only code 0
        // keeps the map and resets the tip typeface.
        Lg.i(TAG, "result:" + devMap.toString());
        switch (resultCode) {
            case 0:
                mDevMap = devMap;
                tvTip1.setTypeface(Typeface.DEFAULT);
                break;

            default:
                break;
        }
    }

    /**
     * Uses isAddDeviceSuccess to choose between returning home and running configuration and
     * inquiry again.
     */
    private void handlerButton() {
        if (isAddDeviceSuccess) {
            backMainActivity();
        } else {
            reSetWifi();
        }
    }

    private void backMainActivity() {
        Intent intent = new Intent(this, HnActivity.class);
        // SINGLE_TOP reuses HnActivity if it is already on top. This activity is not finished
        // here.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    //添加设备失败时重新设置Wi-Fi信息
    private void reSetWifi() {
        startConfigEzDeviceWifi();
    }

    /**
     * 同步账号
     */
    private void syncAccount() {
        Lg.i(TAG, " 开始同步");
        // The stored LoginAccount is posted as the tel field along with the stored token. The
        // result returns to onSuccess or onError tagged with SyncAccountEvent.
        String account = MySampleDate.get().getStringValue("LoginAccount");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tel", account);
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Post("ysyun/sync", map, EnumEvent.SyncAccountEvent.getEventCode(), MySampleDate.get().getToKen());
    }

    /**
     * Assigned in initView; used in initListView to show the loading page and in the AddSuccess
     * case to show the result page.
     */
    private SimpleChange change;

    @Override
    public void initView() {

        TextView wifiName2 = (TextView) findViewById(R.id.wifi_name2);
        // getSsid may open the Wi-Fi disabled dialog while the view is being built.
        wifiName2.setText(getString(R.string.add_ing, getSsid()));

        mTitleString = (TextView) findViewById(R.id.title_string);
        mTitleString.setText(R.string.hard_loading);

        // Page indices are fixed by insertion order: 0 is the loading animation and 1 is the
        // result page.
        final List<View> views = new ArrayList<View>();
        views.add(findViewById(R.id.add_anim)); //添加中动画显示页面
        views.add(findViewById(R.id.add_confirm)); //添加结果显示页面

        //切换显示页面
        change = new SimpleChange(this, null, 0, 0) {
            @Override
            public void changeOther(int s) {
                // Hides every page except s and then shows s. For example, s = 1 hides add_anim
                // and shows add_confirm. An s outside 0..1 would throw.
                for (int i = 0; i < views.size(); i++) {
                    if (i != s) {
                        views.get(i).setVisibility(View.GONE);
                    }
                }
                views.get(s).setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public void initButton() {
        //点击完成并返回首页
        findViewById(R.id.add_button2).setOnClickListener(this);
    }

    @Override
    public void initListView() {
        //温馨提示图标动画
        {
            Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.add_progress_anim);
            findViewById(R.id.temp).startAnimation(scaleAnimation);
        }

        //添加中图标动画
        {
            ImageView loading = (ImageView) findViewById(R.id.add_connect_anim);
            // The layout must give add_connect_anim an AnimationDrawable, or this cast throws
            // ClassCastException.
            AnimationDrawable loadingDrawable = (AnimationDrawable) loading.getDrawable();
            loadingDrawable.start();
        }

        // Shows the loading page first; updateActivity switches to the result page on success.
        change.executeChange(0);
    }

    public void showCancelAddWarning(int stringId) {
        //弹出轮询状态/添加状态的提示框
        showWarningMessageWithoutCancel(stringId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backMainActivity();
            }
        });
    }
}
