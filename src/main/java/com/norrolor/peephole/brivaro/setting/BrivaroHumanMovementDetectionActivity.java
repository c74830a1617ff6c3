/*
 * Shows and edits the motion-sensor (PIR) settings of the device held by BrivaroManager: on/off,
 * automatic alarm time, sensitivity, alarm mode, photo count, ringtone and volume. Each row is
 * drawn from BrivaroManager's device object by mapping the device's integer value to a label
 * through paired resource arrays. Changing a setting stores a target value in a cache field and a
 * pending code in mSetProperty, shows a progress dialog and sends the request. When a
 * ConfigureDeviceEvent reports status 1, openCheckTimer asks for device info every second until an
 * incoming SingleDevice shows the target value or 20 seconds pass. The update methods and
 * mCheckTimerHandler then stop the timers, clear the pending code and redraw the row.
 */
package com.norrolor.peephole.brivaro.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.Lg;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.RestApiMethodCode;
import com.norrolor.peephole.brivaro.event.garrotia.ConfigureDeviceEvent;
import com.norrolor.peephole.brivaro.event.garrotia.NetConnectivityChangeEvent;
import com.norrolor.peephole.brivaro.event.garrotia.push.DeviceStateChangeEvent;
import com.norrolor.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.ralsanix.NumberSelector;
import com.ralsanix.SwitchView;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Eques设备人体移动感应界面
 */
public class BrivaroHumanMovementDetectionActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Log tag passed to Lg by openCheckTimer and closeCheckTimer.
     */
    private static final String TAG = "BrivaroHumanMovementDetectionActivity";

    // 数据分组
    private boolean isPIROpen = false;

    /**
     * Each setting uses a pair of arrays read from resources. The label at index i of the string
     * array names the device value at index i of the int array. The cache field holds the value
     * most recently sent, so the matching update method can tell when the device has taken it.
     */
    private String[] mArrayPIRAlarmTime; // 自动告警的时间
    private int[] mArrayIntPIRAlarmTime; // 自动告警的时间值
    private int mPIRAlarmingTimeCache = 0; // 自动告警时间的缓存

    /**
     * Sensitivity labels are not looked up by search like the other settings. A fixed rule is used
     * instead: a device value of 2 shows the first label and any other value shows the second.
     */
    private String[] mArrayPIRMonitorSensitivity; // 监视灵敏度
    private int[] mArrayIntPIRMonitorSensitivity; // 监视灵敏度的值
    private int mPIRMonitorSensitivityCache = 0; // 监视灵敏度的缓存

    private String[] mArrayPIRAlarmMode; // 告警模式
    private int[] mArrayIntPIRAlarmMode; // 告警类型的值
    private int mPIRAlarmModeCache = 0; // 告警模式的缓存

    private String[] mArrayPIRCaptureNum; // 人体探测后拍照
    private int[] mArrayIntPIRCaptureNum; // 人体探测后拍照的值（拍摄张数）
    private int mPIRCaptureNumCache; // 人体探测后拍照的缓存

    private String[] mArrayPIRRingTone; // 告警提示音
    private int[] mArrayIntPIRRingTone; // 告警提示音的值
    private int mPIRRingToneCache; // 告警提示音的缓存

    /**
     * The volume selector has no label arrays; it shows the device's volume number directly, and
     * the cache holds the volume last sent.
     */
    private NumberSelector mVolumeSelector = null; // 音量选择器
    private int mPIRVolumeCache; // 音量选择器的缓存

    // Timer
    private Timer mStartCheckTimer;
    /**
     * Paired with mStartCheckTimer, which asks for device info every second; this timer fires once
     * after 20 seconds to end the wait. openCheckTimer creates both, and closeCheckTimer cancels
     * and nulls both.
     */
    private Timer mCloseCheckTimer;
    /**
     * At most one setting is pending at a time. The codes double as the handler's message codes:
     * message 0 is the timeout, and messages 1 to 7 confirm the matching setting.
     */
    private int mSetProperty = 0; // 表示正在设置PIR何种属性; 0 -> 无; 1 -> Enable; 2 -> AlarmTime; 3 -> SenseSensitivity; 4 -> AlarmFormat; 5 ->
    // CaptureNum; 6 -> AlarmRingtone; 7 -> Volume;
    private Handler mCheckTimerHandler = new Handler() {
        // The Handler is built with the no-argument constructor while the activity is constructed,
        // so it is bound to the main thread. Messages posted from the Timer thread are therefore
        // handled where the views can be touched.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Timeout case: the 20-second task has already set mSetProperty to 0, so only
                    // the message and stopping the timers remain.
                    Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.fail_timeout));
                    closeCheckTimer();
                }
                break;
                case 1: {
                    closeCheckTimer();
                    mSetProperty = 0;
                    // Switch confirmed: the device's enable value now equals the expected one, so
                    // the switch and rows are redrawn from it. When the switch is on, the rows are
                    // fully opaque and the detail layout is hidden. When it is off, the rows are
                    // dimmed to 30% and the detail layout is shown.
                    if (BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable() == 1) { // PIR处于打开状态
                        mPIRSwitchView.toggleSwitch(true);

                        mPRIScrollView.setAlpha(1f);
                        mPRIDetailLayout.setVisibility(View.GONE);
                    } else {  // PIR处于关闭状态
                        mPIRSwitchView.toggleSwitch(false);

                        mPRIScrollView.setAlpha(0.3f);
                        mPRIDetailLayout.setVisibility(View.VISIBLE);
                        // In Android, setOnClickListener marks a view clickable even with a null
                        // listener, so the shown layout takes the taps that reach it without
                        // acting on them.
                        mPRIDetailLayout.setOnClickListener(null);
                    }
                }
                break;
                case 2: {
                    closeCheckTimer();
                    mSetProperty = 0;
                    // The device value is found in the sorted int array and the label at the same
                    // index is shown. For example, with values {10, 30, 60} and a device value of
                    // 30, binarySearch returns 1 and the second label is shown. The int array must
                    // be ascending and hold the device's value for this index to be usable.
                    mAutoAlarmingTimeTv.setText(mArrayPIRAlarmTime[Arrays.binarySearch(mArrayIntPIRAlarmTime, BrivaroManager.getInstance().getBrivaroDevice().getSenseTime())]);
                }
                break;
                case 3: {
                    closeCheckTimer();
                    mSetProperty = 0;
                    // Uses the same fixed rule as initPIRMonitoringSensitivity: a value of 2 gives
                    // the first label, and anything else gives the second.
                    mMonitoringSensitivityTv.setText(mArrayPIRMonitorSensitivity[BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity() == 2 ? 0 : 1]);
                }
                break;
                case 4: {
                    closeCheckTimer();
                    mSetProperty = 0;
                    mAlarmingModeTv.setText(mArrayPIRAlarmMode[Arrays.binarySearch(mArrayIntPIRAlarmMode, BrivaroManager.getInstance().getBrivaroDevice().getFormat())]);
                }
                break;
                case 5: {
                    mSetProperty = 0;
                    closeCheckTimer();
                    mShootingCountTv.setText(mArrayPIRCaptureNum[Arrays.binarySearch(mArrayIntPIRCaptureNum, BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum())]);
                }
                break;
                case 6: {
                    mSetProperty = 0;
                    closeCheckTimer();
                    mAlarmingRingToneTv.setText(mArrayPIRRingTone[Arrays.binarySearch(mArrayIntPIRRingTone, BrivaroManager.getInstance().getBrivaroDevice().getRingtone())]);
                }
                break;
                case 7: {
                    mSetProperty = 0;
                    closeCheckTimer();
                    // Volume confirmed: the selector is set to the volume the device now reports.
                    mVolumeSelector.setCurrentValue(BrivaroManager.getInstance().getBrivaroDevice().getVolume());
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the layout resource and flag on MyBaseActivity fields here, so they are in place before
     * onCreate calls initActivity.
     */
    public BrivaroHumanMovementDetectionActivity() {
        super.layoutResID = R.layout.activity_brivaro_humanmovementdetection;
        super.onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs last because every init method looks up views by id and reads
        // BrivaroManager's current device object.
        super.onCreate(savedInstanceState);
        super.initActivity();

        // Logs in only when needed. The fields below are drawn from the device data BrivaroManager
        // already holds.
        if (!BrivaroManager.isLogin) {
            BrivaroManager.getInstance().userLogin();
        }

        initViews();
    }

    /**
     * This override and the next two are left empty; all view setup is done by initViews, which
     * onCreate calls.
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
     * These are filled once by initViews and its helpers, and read by the handler and update
     * methods afterwards.
     */
    private TextView mAlarmingModeTv;
    private TextView mAutoAlarmingTimeTv;
    private LinearLayout mPRIDetailLayout;
    private ScrollView mPRIScrollView;
    private SwitchView mPIRSwitchView;
    private TextView mAlarmingRingToneTv;
    private TextView mShootingCountTv;
    private TextView mMonitoringSensitivityTv;

    /**
     * The scroll view and detail layout are looked up before initPIRSwitch runs, because that
     * method may dim the scroll view and show the detail layout.
     */
    private void initViews() {
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(this);

        ((TextView) findViewById(R.id.customizedActionbarTitle)).setText(getResources().getString(R.string.brivaro_HMD));

        mPRIScrollView = (ScrollView) findViewById(R.id.brivaro_pir_scrollview);
        mPRIDetailLayout = (LinearLayout) findViewById(R.id.brivaro_pir_settingLayout);

        initPIRSwitch();
        initPIRAutoAlarmTime();
        initPIRMonitoringSensitivity();
        initPIRAlarmMode();
        initPIRCaptureNum();
        initPIRRingTone();
        initPIRVolumeSelector();
    }

    @Override
    protected void onResume() {
        // Registered here and unregistered in onPause, so events are only handled while the screen
        // is resumed. updateDeviceStatus then draws whatever device data BrivaroManager holds now.
        EventBus.getDefault().register(this); // 注册EventBus
        updateDeviceStatus();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stopping the timers also dismisses the progress dialog. Clearing mSetProperty means that
        // on return, updateDeviceStatus redraws every row from device data instead of waiting for
        // a confirmation.
        closeCheckTimer();
        mSetProperty = 0;
        EventBus.getDefault().unregister(this); // 反注册EventBus
        super.onPause();
    }

    // Timer定时申请数据
    public void openCheckTimer() {
        // Called when a ConfigureDeviceEvent reports status 1 for any setting. Each call creates a
        // fresh pair of timers.
        Lg.e(TAG, "openCheckTimer().");

        mStartCheckTimer = new Timer();
        mCloseCheckTimer = new Timer();
        // Asks for device info at once and then every 1000 ms on the Timer's own thread. This
        // activity takes in device data only through onObtainDeviceInfoEvent, where the update
        // methods compare it with the cached target.
        mStartCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BrivaroManager.getInstance().obtainDeviceDetailInfo(); // 实时申请最新的设备信息(属性)
            }
        }, 0, 1000);
        // If 20000 ms pass without a confirmation, the pending code is cleared and message 0 goes
        // to the handler, which shows the timeout text and stops both timers. If a confirmation
        // arrives first, closeCheckTimer cancels this task before it runs.
        mCloseCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = mCheckTimerHandler.obtainMessage();
                mSetProperty = 0;
                msg.what = mSetProperty;
                msg.sendToTarget();
            }
        }, 20000);
    }

    /**
     * Works when no timers exist, because the null checks skip the cancel. The progress dialog is
     * dismissed either way. mSetProperty is not touched here; the callers that end a pending
     * change clear it themselves.
     */
    public void closeCheckTimer() {
        Lg.e(TAG, "closeCheckTimer().");

        dismissCustomProgressDialog();

        if (mStartCheckTimer != null) {
            mStartCheckTimer.cancel();
            mStartCheckTimer.purge();
            mStartCheckTimer = null;
        }

        if (mCloseCheckTimer != null) {
            mCloseCheckTimer.cancel();
            mCloseCheckTimer.purge();
            mCloseCheckTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // With no network, every view except the back button shows the network message and stops
        // here.
        if (!NetControl.isNetworkAvailable(this)) {
            if (v.getId() != R.id.customizedActionbarUpback) {
                Tt.show(this, getString(R.string.netException));
                return;
            }
        } else {
            // With the network up but the device offline, only the five picker rows are blocked.
            // The back button still falls through to the switch below.
            if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) { // 设备离线
                if (v.getId() == R.id.brivaroHMD_AutoAlarmTimeLayout ||
                        v.getId() == R.id.brivaroHMD_MonitoringSensitivityLayout ||
                        v.getId() == R.id.brivaroHMD_ShootingCountLayout ||
                        v.getId() == R.id.brivaroHMD_AlarmModeLayout ||
                        v.getId() == R.id.brivaroHMD_AlarmingRingToneSelectLayout) {
                    Tt.show(this, getResources().getString(R.string.t1_operation_failed_offline));
                    return;
                }
            }
        }

        // Each picker row opens its picker. The switch and the volume selector are not routed
        // here; they have their own listeners.
        switch (v.getId()) {
            case R.id.customizedActionbarUpback:
                this.finish();
                break;
            case R.id.brivaroHMD_AutoAlarmTimeLayout:
                showAutoAlarmingTimePickerView();
                break;
            case R.id.brivaroHMD_MonitoringSensitivityLayout:
                showMonitoringSensitivityPickerView();
                break;
            case R.id.brivaroHMD_AlarmModeLayout:
                showAlarmingModePickerView();
                break;
            case R.id.brivaroHMD_ShootingCountLayout:
                showShootingCountPickerView();
                break;
            case R.id.brivaroHMD_AlarmingRingToneSelectLayout:
                showAlarmingRingTonePickerView();
                break;
            default:
                break;
        }
    }

    /**
     * The switch listener is attached first, and the switch is then set from the device only when
     * the network is up. With no network, the switch and rows keep the state given by the layout.
     * The on branch leaves the rows' alpha and the detail layout as the layout defines them.
     */
    private void initPIRSwitch() {
        ((TextView) findViewById(R.id.customized_togglebutton_functionname)).setText(getResources().getString(R.string.brivaro_HMD));

        mPIRSwitchView = (SwitchView) findViewById(R.id.customized_togglebutton_switchview);
        mPIRSwitchView.setOnStateChangedListener(new EnablePIRStateListener());
        if (NetControl.isNetworkAvailable(this)) {
            if (BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable() == 1) { // PIR处于打开状态
                mPIRSwitchView.toggleSwitch(true);
            } else { // PIR处于关闭状态
                mPIRSwitchView.toggleSwitch(false);

                mPRIScrollView.setAlpha(0.3f);
                mPRIDetailLayout.setVisibility(View.VISIBLE);
                mPRIDetailLayout.setOnClickListener(null);
            }
        }
    }

    private void initPIRAutoAlarmTime() {
        // Each init method follows the same order: register the row's click, find its text view,
        // load the label and value arrays, then show the label for the device's current value.
        findViewById(R.id.brivaroHMD_AutoAlarmTimeLayout).setOnClickListener(this);
        mAutoAlarmingTimeTv = (TextView) findViewById(R.id.brivaroHMD_AutoAlarmTimeTv);
        mArrayPIRAlarmTime = getResources().getStringArray(R.array.BrivaroPIRAutoAlarmingTimeArray);
        mArrayIntPIRAlarmTime = getResources().getIntArray(R.array.BrivaroPIRAutoAlarmingTimeIntArray);
        mAutoAlarmingTimeTv.setText(mArrayPIRAlarmTime[Arrays.binarySearch(mArrayIntPIRAlarmTime, BrivaroManager.getInstance().getBrivaroDevice().getSenseTime())]);
    }

    private void initPIRMonitoringSensitivity() {
        findViewById(R.id.brivaroHMD_MonitoringSensitivityLayout).setOnClickListener(this);
        mMonitoringSensitivityTv = (TextView) findViewById(R.id.brivaroHMD_MonitoringSensitivityTv);
        mArrayPIRMonitorSensitivity = getResources().getStringArray(R.array.BrivaroHMDMonitoringSensitivityArray);
        mArrayIntPIRMonitorSensitivity = getResources().getIntArray(R.array.BrivaroHMDMonitoringSensitivityIntArray);
        // The int array loaded above is used when a picker selection is turned into a value to
        // send, but not when the label is drawn here.
        mMonitoringSensitivityTv.setText(mArrayPIRMonitorSensitivity[BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity() == 2 ? 0 : 1]);
    }

    private void initPIRAlarmMode() {
        mArrayPIRAlarmMode = getResources().getStringArray(R.array.BrivaroHMDAlarmingModeArray);
        mArrayIntPIRAlarmMode = getResources().getIntArray(R.array.BrivaroHMDAlarmingModeIntArray);

        findViewById(R.id.brivaroHMD_AlarmModeLayout).setOnClickListener(this);
        mAlarmingModeTv = (TextView) findViewById(R.id.brivaroHMD_AlarmModeTv);
        mAlarmingModeTv.setText(mArrayPIRAlarmMode[Arrays.binarySearch(mArrayIntPIRAlarmMode, BrivaroManager.getInstance().getBrivaroDevice().getFormat())]);
    }

    private void initPIRCaptureNum() {
        mArrayPIRCaptureNum = getResources().getStringArray(R.array.BrivaroHMDShootingCountArray);
        mArrayIntPIRCaptureNum = getResources().getIntArray(R.array.BrivaroHMDShootingCountIntArray);

        findViewById(R.id.brivaroHMD_ShootingCountLayout).setOnClickListener(this);
        mShootingCountTv = (TextView) findViewById(R.id.brivaroHMD_ShootingCountTv);
        mShootingCountTv.setText(mArrayPIRCaptureNum[Arrays.binarySearch(mArrayIntPIRCaptureNum, BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum())]);
    }

    private void initPIRRingTone() {
        mArrayPIRRingTone = getResources().getStringArray(R.array.BrivaroHMDAlarmingRingArray);
        mArrayIntPIRRingTone = getResources().getIntArray(R.array.BrivaroHMDAlarmingRingIntArray);

        findViewById(R.id.brivaroHMD_AlarmingRingToneSelectLayout).setOnClickListener(this);
        mAlarmingRingToneTv = (TextView) findViewById(R.id.brivaroHMD_AlarmingRingToneTv);
        mAlarmingRingToneTv.setText(mArrayPIRRingTone[Arrays.binarySearch(mArrayIntPIRRingTone, BrivaroManager.getInstance().getBrivaroDevice().getRingtone())]);
    }

    private void initPIRVolumeSelector() {
        mVolumeSelector = (NumberSelector) findViewById(R.id.brivaroHMD_volume_selector);
        mVolumeSelector.setValues(1, 7, 1);
        mVolumeSelector.setCurrentValue(BrivaroManager.getInstance().getBrivaroDevice().getVolume());
        // Every change is sent at once, with no check against the device's current volume. If the
        // network is down or the device is offline, the selector is set back to the device's
        // volume so it does not show a value that was never sent.
        mVolumeSelector.setNumberListener(new NumberSelector.OnNumberListener() {
            @Override
            public void onNumberChange(int value) {
                // 判断网络环境
                if (!NetControl.isNetworkAvailable(BrivaroHumanMovementDetectionActivity.this)) {
                    Tt.show(BrivaroHumanMovementDetectionActivity.this, getString(R.string.netException));
                    mVolumeSelector.setCurrentValue(BrivaroManager.getInstance().getBrivaroDevice().getVolume());
                    return;
                }
                // 判断设备在线状态
                if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                    Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                    mVolumeSelector.setCurrentValue(BrivaroManager.getInstance().getBrivaroDevice().getVolume());
                } else {
                    // Code 7 and the cache are set before the request goes out, so the check in
                    // updatePIRVolume is ready when the confirmation arrives.
                    showCustomProgressDialog();
                    mSetProperty = 7;
                    mPIRVolumeCache = value;
                    BrivaroManager.getInstance().setPIRVolume(value);
                }
            }
        });
    }

    /**
     * All five picker methods follow one pattern. They build the list from the label array, and on
     * selection they take the integer at the chosen index. If that integer equals the device's
     * current value, no request is sent. Otherwise the cache and pending code are set, the dialog
     * is shown and the request is sent.
     */
    private void showAutoAlarmingTimePickerView() {
        int titleId = R.string.brivaro_HMD_AutoAlarmTime;

        ArrayList<String> pickerList = new ArrayList<>();
        // An empty label array leaves the picker list empty.
        if (mArrayPIRAlarmTime.length > 0) {
            pickerList.addAll(Arrays.asList(mArrayPIRAlarmTime));
        }

        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the chosen row. Because the label and int arrays are paired, the
                // same index gives the value to send.
                mPIRAlarmingTimeCache = mArrayIntPIRAlarmTime[options1];
                if (mPIRAlarmingTimeCache == BrivaroManager.getInstance().getBrivaroDevice().getSenseTime()) { // 如果选项没有发生变化则返回
                    return;
                }
                showCustomProgressDialog();
                mSetProperty = 2;
                BrivaroManager.getInstance().setPIRAlarmingTime(mPIRAlarmingTimeCache);
            }
        };

        // showPickView and timePickView come from MyBaseActivity. The wheel is made non-cyclic and
        // preselected at the row of the device's current value, found by binarySearch as in the
        // text rows.
        showPickView(titleId, pickerList, listener);
        timePickView.setCyclic(false);
        timePickView.setSelectOptions(Arrays.binarySearch(mArrayIntPIRAlarmTime, BrivaroManager.getInstance().getBrivaroDevice().getSenseTime()));
    }

    private void showMonitoringSensitivityPickerView() {
        int titleId = R.string.brivaro_HMD_MonitoringSensitivity;

        ArrayList<String> pickerList = new ArrayList<>();
        if (mArrayPIRMonitorSensitivity.length > 0) {
            pickerList.addAll(Arrays.asList(mArrayPIRMonitorSensitivity));
        }

        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The chosen integer is compared with the raw device value. The preselection below
                // uses the value-2 rule instead of a search.
                mPIRMonitorSensitivityCache = mArrayIntPIRMonitorSensitivity[options1];
                if (mPIRMonitorSensitivityCache == BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity()) { // 如果选项没有发生变化则返回
                    return;
                }
                showCustomProgressDialog();
                mSetProperty = 3;
                BrivaroManager.getInstance().setPIRSensitivity(mPIRMonitorSensitivityCache);
            }
        };

        showPickView(titleId, pickerList, listener);
        timePickView.setCyclic(false);
        // For example, a device value of 2 preselects row 0, and any other value preselects row 1.
        timePickView.setSelectOptions(BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity() == 2 ? 0 : 1);
    }

    private void showAlarmingModePickerView() {
        int titleId = R.string.brivaro_HMD_AlarmMode;

        ArrayList<String> pickerList = new ArrayList<>();
        if (mArrayPIRAlarmMode.length > 0) {
            pickerList.addAll(Arrays.asList(mArrayPIRAlarmMode));
        }

        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Alarm mode follows the same pattern, using the device's format value as the
                // current value.
                mPIRAlarmModeCache = mArrayIntPIRAlarmMode[options1];
                if (mPIRAlarmModeCache == BrivaroManager.getInstance().getBrivaroDevice().getFormat()) { // 如果选项没有发生变化则返回
                    return;
                }
                showCustomProgressDialog();
                mSetProperty = 4;
                BrivaroManager.getInstance().setPIRAlarmingMode(mPIRAlarmModeCache);
            }
        };

        showPickView(titleId, pickerList, listener);
        timePickView.setCyclic(false);
        timePickView.setSelectOptions(Arrays.binarySearch(mArrayIntPIRAlarmMode, BrivaroManager.getInstance().getBrivaroDevice().getFormat()));
    }

    private void showShootingCountPickerView() {
        int titleId = R.string.brivaro_HMD_ShootingCount;

        ArrayList<String> pickerList = new ArrayList<>();
        if (mArrayPIRCaptureNum.length > 0) {
            pickerList.addAll(Arrays.asList(mArrayPIRCaptureNum));
        }

        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The photo count follows the same pattern; the int array holds the number of
                // photos for each label.
                mPIRCaptureNumCache = mArrayIntPIRCaptureNum[options1];
                if (mPIRCaptureNumCache == BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum()) { // 如果选项没有发生变化则返回
                    return;
                }
                showCustomProgressDialog();
                mSetProperty = 5;
                BrivaroManager.getInstance().setPIRCaptureNum(mPIRCaptureNumCache);
            }
        };

        showPickView(titleId, pickerList, listener);
        timePickView.setCyclic(false);
        timePickView.setSelectOptions(Arrays.binarySearch(mArrayIntPIRCaptureNum, BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum()));
    }

    private void showAlarmingRingTonePickerView() {
        int titleId = R.string.brivaro_HMD_AlarmingRingToneSelect;

        ArrayList<String> pickerList = new ArrayList<>();
        if (mArrayPIRRingTone.length > 0) {
            pickerList.addAll(Arrays.asList(mArrayPIRRingTone));
        }

        OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The ringtone follows the same pattern, using the device's ringtone value.
                mPIRRingToneCache = mArrayIntPIRRingTone[options1];
                if (mPIRRingToneCache == BrivaroManager.getInstance().getBrivaroDevice().getRingtone()) { // 如果选项没有发生变化则返回
                    return;
                }
                showCustomProgressDialog();
                mSetProperty = 6;
                BrivaroManager.getInstance().setPIRRingTone(mPIRRingToneCache);
            }
        };

        showPickView(titleId, pickerList, listener);
        timePickView.setCyclic(false);
        timePickView.setSelectOptions(Arrays.binarySearch(mArrayIntPIRRingTone, BrivaroManager.getInstance().getBrivaroDevice().getRingtone()));
    }

    // ------------------------------------------------------------------EventBus--------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigureDeviceEvent(ConfigureDeviceEvent configureDeviceEvent) {
        // Handles the immediate answer to a set request, on the main thread. For each of the seven
        // settings, status 1 starts the wait for the new value. Every other status clears the
        // pending code, closes the dialog and shows that setting's failure text; the listed codes
        // and the default case do exactly the same.
        if (configureDeviceEvent == null) {
            return;
        }
        switch (configureDeviceEvent.getEventType()) {
            // Status 1 redraws nothing. The row changes only after device data from the regular
            // info requests shows the new value, or the wait times out.
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE: {
                switch (configureDeviceEvent.getStatus()) {
                    case 1: {
                        // 等待服务器通知
                        openCheckTimer();
                    }
                    break;
                    case 0:
                    case 2003:
                    case 2007: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_Setting_Failed));
                    }
                    break;
                    default: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_Setting_Failed));
                    }
                    break;
                }
            }
            break;
            // Alarm time is handled the same way as the switch, with its own failure text.
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME: {
                switch (configureDeviceEvent.getStatus()) {
                    case 1: {
                        // 等待服务器通知
                        openCheckTimer();
                    }
                    break;
                    case 0:
                    case 2003:
                    case 2007: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_AutoAlarmTime_Setting_Failed));
                    }
                    break;
                    default: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_AutoAlarmTime_Setting_Failed));
                    }
                    break;
                }
            }
            break;
            // Sensitivity is handled the same way, with its own failure text.
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY: {
                switch (configureDeviceEvent.getStatus()) {
                    case 1: {
                        // 等待服务器通知
                        openCheckTimer();
                    }
                    break;
                    case 0:
                    case 2003:
                    case 2007: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_MonitoringSensitivity_Setting_Failed));
                    }
                    break;
                    default: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_MonitoringSensitivity_Setting_Failed));
                    }
                    break;
                }
            }
            break;
            // Alarm mode is handled the same way, with its own failure text.
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE: {
                switch (configureDeviceEvent.getStatus()) {
                    case 1: {
                        // 等待服务器通知
                        openCheckTimer();
                    }
                    break;
                    case 0:
                    case 2003:
                    case 2007: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_AlarmMode_Setting_Failed));
                    }
                    break;
                    default: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_AlarmMode_Setting_Failed));
                    }
                    break;
                }
            }
            break;
            // Photo count is handled the same way, with its own failure text.
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM: {
                switch (configureDeviceEvent.getStatus()) {
                    case 1: {
                        // 等待服务器通知
                        openCheckTimer();
                    }
                    break;
                    case 0:
                    case 2003:
                    case 2007: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_ShootingCount_Setting_Failed));
                    }
                    break;
                    default: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_ShootingCount_Setting_Failed));
                    }
                    break;
                }
            }
            break;
            // Ringtone is handled the same way, with its own failure text.
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE: {
                switch (configureDeviceEvent.getStatus()) {
                    case 1: {
                        // 等待服务器通知
                        openCheckTimer();
                    }
                    break;
                    case 0:
                    case 2003:
                    case 2007: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_AlarmingRingToneSelect_Setting_Failed));
                    }
                    break;
                    default: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_AlarmingRingToneSelect_Setting_Failed));
                    }
                    break;
                }
            }
            break;
            // Volume is handled the same way, with its own failure text.
            case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME: {
                switch (configureDeviceEvent.getStatus()) {
                    case 1: {
                        // 等待服务器通知
                        openCheckTimer();
                    }
                    break;
                    case 0:
                    case 2003:
                    case 2007: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_Volume_Setting_Failed));
                    }
                    break;
                    default: {
                        mSetProperty = 0;
                        super.dismissCustomProgressDialog();
                        Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.brivaro_HMD_Volume_Setting_Failed));
                    }
                    break;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * A push about this screen's device triggers a fresh detail request. Pushes for other device
     * ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangeEvent(DeviceStateChangeEvent stateChangeEvent) {
        if (stateChangeEvent == null) {
            return;
        }

        if (stateChangeEvent.getDevId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
            BrivaroManager.getInstance().obtainDeviceDetailInfo(); // 实时申请最新的设备信息
        }
    }

    /**
     * Only data for the device this screen shows is kept. It replaces BrivaroManager's device
     * object, so every later read sees the new values, including the pickers' preselection and the
     * no-change checks. updateDeviceStatus then either redraws the rows or confirms the pending
     * change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceInfoEvent(SingleDevice deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        if (deviceInfo.getDeviceId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
            BrivaroManager.getInstance().setBrivaroDevice(deviceInfo); // 将申请到的设备信息设置
            updateDeviceStatus();
        }
    }

    /**
     * A lost connection stops the info requests and the timeout and dismisses the dialog. A
     * regained connection does nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnectionChangeEvent(NetConnectivityChangeEvent hasNetEvent) {
        if (hasNetEvent == null) {
            return;
        }

        if (!hasNetEvent.isHasNet()) {
            closeCheckTimer();
            Tt.show(BrivaroHumanMovementDetectionActivity.this, getString(R.string.netException));
        }
    }

    /**
     * On this event, only the info requests, the timeout and the dialog are stopped; the screen is
     * left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserElsewhereLoginEvent(UserElsewhereLoginEvent logoutEvent) {
        closeCheckTimer();
    }

    // -----------------------------------------------------------------切换器状态监听器---------------------------------------------------------------

    private class EnablePIRStateListener implements SwitchView.OnStateChangedListener {

        /**
         * The switch's on and off handlers check the network and then the device's online state,
         * in that order. Either failure stops before any request is sent. isPIROpen records the
         * expected state so that updatePIRSwitch knows which enable value confirms the change.
         */
        @Override
        public void toggleToOn(SwitchView view) {
            // 判断网络是否连接
            if (!NetControl.isNetworkAvailable(BrivaroHumanMovementDetectionActivity.this)) {
                Tt.show(BrivaroHumanMovementDetectionActivity.this, getString(R.string.netException));
                return;
            }

            // 判断设备是否在线
            if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                return;
            }

            // 正在设置属性
            isPIROpen = true;
            mSetProperty = 1;
            showCustomProgressDialog();

            // 设置PIR对应属性
            BrivaroManager.getInstance().setPIREnable(1);
        }

        /**
         * Mirror of toggleToOn: it expects an enable value of 0 and sends 0.
         */
        @Override
        public void toggleToOff(SwitchView view) {
            // 判断网络是否连接
            if (!NetControl.isNetworkAvailable(BrivaroHumanMovementDetectionActivity.this)) {
                Tt.show(BrivaroHumanMovementDetectionActivity.this, getString(R.string.netException));
                return;
            }

            // 判断设备是否在线
            if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                Tt.show(BrivaroHumanMovementDetectionActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                return;
            }

            // 正在设置属性
            isPIROpen = false;
            mSetProperty = 1;
            showCustomProgressDialog();

            // 设置PIR对应属性
            BrivaroManager.getInstance().setPIREnable(0);
        }

    }

    // -----------------------------------------------------------------刷新UI的代码---------------------------------------------------------------

    private void updatePIRSwitch() {
        // While code 1 is pending, the switch is not redrawn from incoming data. Message 1 is sent
        // only when the device's enable value equals the expected one (1 for on, 0 for off), and
        // the handler then redraws. When nothing is pending, or another setting is pending, the
        // switch follows the device directly.
        if (mSetProperty == 1) { // 正在设置此属性
            int expectingStatus = isPIROpen ? 1 : 0; // 我们期待的状态是什么

            if (expectingStatus == BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable()) { // 设备端的数据发生了变化
                Message msg = mCheckTimerHandler.obtainMessage();
                msg.what = mSetProperty;
                msg.sendToTarget();
            }
        } else {
            if (BrivaroManager.getInstance().getBrivaroDevice().getAlarmEnable() == 1) { // PIR处于打开状态
                mPIRSwitchView.toggleSwitch(true);

                mPRIScrollView.setAlpha(1f);
                mPRIDetailLayout.setVisibility(View.GONE);
            } else {  // PIR处于关闭状态
                mPIRSwitchView.toggleSwitch(false);

                mPRIScrollView.setAlpha(0.3f);
                mPRIDetailLayout.setVisibility(View.VISIBLE);
                mPRIDetailLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * For example, suppose the user chooses the value 60 while the device reports 30. Incoming
     * data showing 30 changes nothing. The first data showing 60 sends message 2, which stops the
     * timers, clears the code and shows the new label.
     */
    private void updatePIRAlarmTime() {
        if (mSetProperty == 2) { // 正在设置此属性
            if (mPIRAlarmingTimeCache == BrivaroManager.getInstance().getBrivaroDevice().getSenseTime()) {
                Message msg = mCheckTimerHandler.obtainMessage();
                msg.what = mSetProperty;
                msg.sendToTarget();
            }
        } else {
            mAutoAlarmingTimeTv.setText(mArrayPIRAlarmTime[Arrays.binarySearch(mArrayIntPIRAlarmTime, BrivaroManager.getInstance().getBrivaroDevice().getSenseTime())]);
        }
    }

    /**
     * Sensitivity is confirmed when the raw device value equals the sent value; otherwise the
     * label is redrawn with the value-2 rule.
     */
    private void updatePIRSenseSensitivity() {
        if (mSetProperty == 3) { // 正在设置此属性
            if (mPIRMonitorSensitivityCache == BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity()) {
                Message msg = mCheckTimerHandler.obtainMessage();
                msg.what = mSetProperty;
                msg.sendToTarget();
            }
        } else {
            mMonitoringSensitivityTv.setText(mArrayPIRMonitorSensitivity[BrivaroManager.getInstance().getBrivaroDevice().getSenseSensitivity() == 2 ? 0 : 1]);
        }
    }

    /**
     * Alarm mode is confirmed when the device's format equals the cached mode.
     */
    private void updatePIRAlarmMode() {
        if (mSetProperty == 4) { // 正在设置此属性
            if (mPIRAlarmModeCache == BrivaroManager.getInstance().getBrivaroDevice().getFormat()) {
                Message msg = mCheckTimerHandler.obtainMessage();
                msg.what = mSetProperty;
                msg.sendToTarget();
            }
        } else {
            mAlarmingModeTv.setText(mArrayPIRAlarmMode[Arrays.binarySearch(mArrayIntPIRAlarmMode, BrivaroManager.getInstance().getBrivaroDevice().getFormat())]);
        }
    }

    /**
     * The photo count is confirmed when the device's capture number equals the cached count.
     */
    private void updatePIRCaptureNum() {
        if (mSetProperty == 5) { // 正在设置此属性
            if (mPIRCaptureNumCache == BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum()) {
                Message msg = mCheckTimerHandler.obtainMessage();
                msg.what = mSetProperty;
                msg.sendToTarget();
            }
        } else {
            mShootingCountTv.setText(mArrayPIRCaptureNum[Arrays.binarySearch(mArrayIntPIRCaptureNum, BrivaroManager.getInstance().getBrivaroDevice().getCaptureNum())]);
        }
    }

    /**
     * The ringtone is confirmed when the device's ringtone equals the cached value.
     */
    private void updatePIRAlarmRing() {
        if (mSetProperty == 6) { // 正在设置此属性
            if (mPIRRingToneCache == BrivaroManager.getInstance().getBrivaroDevice().getRingtone()) {
                Message msg = mCheckTimerHandler.obtainMessage();
                msg.what = mSetProperty;
                msg.sendToTarget();
            }
        } else {
            mAlarmingRingToneTv.setText(mArrayPIRRingTone[Arrays.binarySearch(mArrayIntPIRRingTone, BrivaroManager.getInstance().getBrivaroDevice().getRingtone())]);
        }
    }

    /**
     * The volume is confirmed when the device's volume equals the value last sent from the
     * selector.
     */
    private void updatePIRVolume() {
        if (mSetProperty == 7) { // 正在设置此属性
            if (mPIRVolumeCache == BrivaroManager.getInstance().getBrivaroDevice().getVolume()) {
                Message msg = mCheckTimerHandler.obtainMessage();
                msg.what = mSetProperty;
                msg.sendToTarget();
            }
        } else {
            mVolumeSelector.setCurrentValue(BrivaroManager.getInstance().getBrivaroDevice().getVolume());
        }
    }

    /**
     * Runs every per-setting update in one pass. Since mSetProperty holds a single code, at most
     * one of them can be waiting for confirmation; the rest redraw from device data. It is called
     * from onResume and for each SingleDevice that matches this screen's device.
     */
    private void updateDeviceStatus() {
        updatePIRSwitch();
        updatePIRAlarmTime();
        updatePIRSenseSensitivity();
        updatePIRAlarmMode();
        updatePIRCaptureNum();
        updatePIRAlarmRing();
        updatePIRVolume();
    }

}
