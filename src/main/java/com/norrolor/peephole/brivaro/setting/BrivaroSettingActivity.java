/*
 * Shows and edits the Brivaro peephole's settings: name, doorbell light, doorbell ring and
 * software version, plus entry points for rename, motion detection, version, information, restart
 * and delete. A light or ring change stores the requested value in isDoorBellOpen or doorBellRing
 * and sets mSetProperty. A ConfigureDeviceEvent with status 1 then starts a 1 s poll of device
 * details. Each SingleDevice event for this device is cached in BrivaroManager and checked by
 * updateDeviceStatus, which posts to mCheckTimerHandler once the device reports the requested
 * value; a 20 s timer posts a timeout instead. EventBus registration runs from onResume to
 * onPause, where timers stop and mSetProperty resets.
 */
package com.norrolor.peephole.brivaro.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.Lg;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.RestApiMethodCode;
import com.norrolor.peephole.brivaro.event.DeleteBrivaroCatEyeEvent;
import com.norrolor.peephole.brivaro.event.RemoteRestartEvent;
import com.norrolor.peephole.brivaro.event.garrotia.ConfigureDeviceEvent;
import com.norrolor.peephole.brivaro.event.garrotia.DeleteBrivaroDeviceEvent;
import com.norrolor.peephole.brivaro.event.garrotia.NetConnectivityChangeEvent;
import com.norrolor.peephole.brivaro.event.garrotia.push.DeviceStateChangeEvent;
import com.norrolor.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.ralsanix.OnClickNoDoubleListener;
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
 * Settings screen for the Brivaro peephole. A doorbell-light or ring change counts as applied only
 * once polled device info reports the requested value, or once 20 s pass.
 */
public class BrivaroSettingActivity extends MyBaseActivity {
    private static final String TAG = "BrivaroSettingActivity";
    /**
     * Holds the light state requested by the last toggle; updateDeviceStatus turns it into 1 or 0
     * and compares it with the device's dbLightEnable to confirm the change.
     */
    private boolean isDoorBellOpen = false;  //门铃灯是否打开
    private TextView mDoorBellToneTv;
    private TextView mDeviceName;
    private OnClickNoDoubleListener listener;
    private SwitchView mSwitchView;
    private String[] arrayRing;
    /**
     * Ring index picked by the user, kept so that polled device info can be checked against it.
     */
    private int doorBellRing = 0;    //门铃铃声
    /**
     * The value is also sent as Message.what to mCheckTimerHandler, whose cases 1 and 2 mirror it;
     * there, 0 means the 20 s timeout.
     */
    private int mSetProperty = 0;    //0-default 1-门铃灯 2-门铃铃声
    /**
     * Polls device details every second while a change is pending; it is created in openCheckTimer
     * and set to null by closeCheckTimer.
     */
    private Timer mStartCheckTimer;
    /**
     * Fires once after 20 s to end a pending change as timed out.
     */
    private Timer mCloseCheckTimer;

    /**
     * Sets base-class fields before onCreate runs, handing this screen's layout resource to
     * layoutResID.
     */
    public BrivaroSettingActivity() {
        layoutResID = R.layout.activity_brivaro_setting;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // Logs in to Brivaro first if needed, so that later device calls on this screen have a
        // session.
        if(!BrivaroManager.isLogin) {
            Lg.e(TAG, "userLogin***************");
            BrivaroManager.getInstance().userLogin();
        }

        // initViews builds the click listener before calling the init helpers, because each helper
        // attaches that same listener to its row; a helper run earlier would attach null.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because registration is here and unregistration is in onPause, device events are handled
        // only while this screen is in front.
        EventBus.getDefault().register(this);

        // Refreshes the name, switch and ring text from the cached device each time the screen
        // comes back from another one.
        updateDeviceStatus();
    }

    /**
     * Left empty, like initButton and initListView; all view setup runs in initViews, called from
     * onCreate.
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

    private void initViews() {
        // One no-double-click listener serves every row. It filters by network and device state
        // before dispatching on the view id.
        listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Without network, only back, rename, motion detection, version and information go
                // through. Tone, reset and delete show the network error instead.
                if (!NetControl.isNetworkAvailable(BrivaroSettingActivity.this)) {
                    if (v.getId() != R.id.customizedActionbarUpback
                            && v.getId() != R.id.brivaroDeviceSettingRenameLayout
                            && v.getId() != R.id.brivaroHumanMovementDetectionLayout
                            && v.getId() != R.id.brivaroDeviceVersionLayout
                            && v.getId() != R.id.brivaroDeviceInformationLayout) {
                        Tt.show(BrivaroSettingActivity.this, getString(R.string.netException));
                        return;
                    }
                }
                // With the device offline, tone, version and reset are refused, while rename,
                // motion detection, information and delete still go ahead.
                if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                    if (v.getId() == R.id.brivaroDoorbellToneLayout
                            || v.getId() == R.id.brivaroDeviceVersionLayout
                            || v.getId() == R.id.brivaroDeviceResetLayout) {
                        Tt.show(BrivaroSettingActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                        return;
                    }
                }
                switch (v.getId()) {
                    case R.id.customizedActionbarUpback:
                        finish();
                        break;
                    case R.id.brivaroDeviceSettingRenameLayout:       //设备重命名
                        goRenameUI();
                        break;
                    case R.id.brivaroDoorbellToneLayout:      //门铃铃声
                        initDoorBellTonePickerView();
                        break;
                    case R.id.brivaroHumanMovementDetectionLayout:
                        goHumanMovementDetectionUI();
                        break;
                    case R.id.brivaroDeviceVersionLayout:
                        goDeviceVersionUI();
                        break;
                    case R.id.brivaroDeviceInformationLayout:
                        goDeviceInformationUI();
                        break;
                    case R.id.brivaroDeviceResetLayout:
                        remoteStart();
                        break;
                    case R.id.brivaroDeviceDeleteLayout:
                        deleteDevice();
                        break;
                    default:
                        break;
                }
            }
        };

        findViewById(R.id.customizedActionbarUpback).setOnClickListener(listener);
        ((TextView) findViewById(R.id.customizedActionbarTitle)).setText(getResources().getString(R.string.brivaro_peepholeSetting));
        initDeviceName();
        initDoorBellSwitch();
        initDoorBellRing();
        findViewById(R.id.brivaroHumanMovementDetectionLayout).setOnClickListener(listener);

        initDoorBellSoftVersion();
        findViewById(R.id.brivaroDeviceInformationLayout).setOnClickListener(listener);
        findViewById(R.id.brivaroDeviceResetLayout).setOnClickListener(listener);
        findViewById(R.id.brivaroDeviceDeleteLayout).setOnClickListener(listener);
    }

    private void goRenameUI() {
        Intent intent = new Intent(this, BrivaroDeviceRenameActivity.class);
        // Sends the displayed name, trimmed. For an offline device this can be the generic
        // peephole label from initDeviceName if updateDeviceStatus has not yet replaced it.
        intent.putExtra("DEVICE_NAME", mDeviceName.getText().toString().trim());
        startActivity(intent);
    }

    private void goHumanMovementDetectionUI() {
        Intent intent = new Intent(this, BrivaroHumanMovementDetectionActivity.class);
        startActivity(intent);
    }

    private void goDeviceVersionUI() {
        Intent intent = new Intent(this, BrivaroDeviceVersionActivity.class);
        startActivity(intent);
    }

    private void goDeviceInformationUI() {
        Intent intent = new Intent(this, BrivaroDeviceInformationActivity.class);
        startActivity(intent);
    }

    private void initDeviceName() {
        findViewById(R.id.brivaroDeviceSettingRenameLayout).setOnClickListener(listener);
        mDeviceName = (TextView) findViewById(R.id.brivaroDeviceSettingName);
        // An offline device shows the generic peephole string. updateDeviceStatus, run from
        // onResume, sets the stored name unconditionally, so this label does not last.
        if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
            mDeviceName.setText(getResources().getString(R.string.brivaro_peephole));
        } else {
            mDeviceName.setText(BrivaroManager.getInstance().getBrivaroDevice().getName());
        }
    }

    private void initDoorBellSwitch() {
        ((TextView) findViewById(R.id.customized_togglebutton_functionname)).setText(getResources().getString(R.string.brivaro_Doorbell_Toggle));
        mSwitchView = (SwitchView) findViewById(R.id.customized_togglebutton_switchview);
        mSwitchView.setOnStateChangedListener(new DoorBellLightStateChangedListener());
        // The switch starts on only when dbLightEnable is exactly 1; any other value shows it off.
        mSwitchView.toggleSwitch(BrivaroManager.getInstance().getBrivaroDevice().getDbLightEnable() == 1);
    }

    private void initDoorBellRing() {
        findViewById(R.id.brivaroDoorbellToneLayout).setOnClickListener(listener);
        mDoorBellToneTv = (TextView) findViewById(R.id.brivaroDoorbellToneTv);
        arrayRing = getResources().getStringArray(R.array.BrivaroDoorBellToneArray);

        // The device's ring value is used directly as an index into BrivaroDoorBellToneArray, so it
        // must fall within that array.
        mDoorBellToneTv.setText(arrayRing[BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing()]);
    }

    private void initDoorBellSoftVersion() {
        findViewById(R.id.brivaroDeviceVersionLayout).setOnClickListener(listener);
        TextView mDeviceSWVersion = (TextView) findViewById(R.id.brivaro_DeviceVersionTv);
        String swVersion = BrivaroManager.getInstance().getBrivaroDevice().getSwVersion();
        if (!TextUtils.isEmpty(swVersion)) {
            // Only a four-character version is reformatted and shown: for example "1203" becomes
            // "V1.2.03". Any other length leaves the text view as the layout set it.
            switch (swVersion.length()) {
                case 4:
                    swVersion = "V" + swVersion.charAt(0) + "." + swVersion.charAt(1) + "." + swVersion.substring(2);
                    mDeviceSWVersion.setText(swVersion);
                    break;
                case 2:
                case 3:
                default:
                    break;
            }
        }
    }

    /**
     * 删除设备
     */
    private void deleteDevice() {
        // Confirming starts a two-step delete. The Brivaro-side result arrives as a
        // DeleteBrivaroCatEyeEvent, and the progress dialog stays up until one of the two delete
        // handlers dismisses it.
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCustomProgressDialog();

                BrivaroManager.getInstance().deleteDeviceFromBrivaro();
            }
        });
    }

    /**
     * 重启设备
     */
    private void remoteStart() {
        showConfirmMessage(R.string.brivaro_DeviceResetSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No progress dialog is shown here; the outcome appears only as the toast from
                // onRemoteRestartEvent.
                BrivaroManager.getInstance().remoteRestart();
            }
        });
    }

    /**
     * 门铃铃声
     */
    private void initDoorBellTonePickerView() {
        int titleID = R.string.brivaro_Doorbell_Tone;
        ArrayList<String> timeSet = new ArrayList<String>();
        // Picker items keep the array order, so the selected index is the ring value sent to the
        // device.
        if (arrayRing.length > 0) {
            timeSet.addAll(Arrays.asList(arrayRing));
        }

        OptionsPickerView.OnOptionsSelectListener doorBellToneListener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                doorBellRing = options1;
                // Picking the ring already set does nothing. Otherwise the change is marked
                // pending as ring (2), and the reply comes back as a ConfigureDeviceEvent.
                if (doorBellRing != BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing()) {
                    mSetProperty = 2;
                    showCustomProgressDialog();
                    BrivaroManager.getInstance().setDoorBellRing(options1);
                }
            }
        };

        showPickView(titleID, timeSet, doorBellToneListener);
        // These calls act on the picker shown by showPickView: they turn off wraparound and
        // preselect the device's current ring.
        timePickView.setCyclic(false);
        timePickView.setSelectOptions(BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing());
    }


    @Override
    protected void onPause() {
        // Polling stops before the event bus is left, so no pending change outlives the screen.
        // Clearing mSetProperty makes the next updateDeviceStatus refresh the switch and ring text
        // directly.
        closeCheckTimer();
        mSetProperty = 0;
        EventBus.getDefault().unregister(this);

        super.onPause();
    }


    //开启进行中的定时任务
    public void openCheckTimer() {
        Lg.e(TAG, "openCheckTimer().");

        // Polling starts at once and repeats every 1000 ms. Each answer returns as a SingleDevice
        // event handled by onObtainDeviceInfoEvent.
        mStartCheckTimer = new Timer();
        mCloseCheckTimer = new Timer();
        mStartCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                BrivaroManager.getInstance().obtainDeviceDetailInfo();
            }
        }, 0, 1000);

        // The timeout task runs on the timer's own thread. It clears mSetProperty before copying
        // it into msg.what, so the handler always receives 0, the timeout case.
        mCloseCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissCustomProgressDialog();

                Message msg = mCheckTimerHandler.obtainMessage();
                mSetProperty = 0;
                msg.what = mSetProperty;
                msg.sendToTarget();
            }
        }, 20000);
    }

    //关闭进行中的定时任务
    public void closeCheckTimer() {
        // Each timer is checked for null, so this can be called when nothing is pending, as
        // onPause and several handlers do. It leaves mSetProperty unchanged; callers that end a
        // change reset it themselves.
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
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteDeviceFromBrivaroEvent(DeleteBrivaroCatEyeEvent deleteEvent) {
        if (deleteEvent != null) {
            switch (deleteEvent.getCode()) {
                // 4000 means the Brivaro-side delete succeeded. The device is then removed from
                // IOTP, and the dialog stays until DeleteBrivaroDeviceEvent arrives.
                case 4000:
                    BrivaroManager.getInstance().deleteDeviceFromIOTP();
                    break;
                // Every code other than 4000, including 4005, shows the delete-failed message and
                // dismisses the dialog.
                case 4005:
                    Tt.show(this, getResources().getString(R.string.DelFail));
                    dismissCustomProgressDialog();
                    break;
                case 4001:
                case 4002:
                case 4003:
                case 4004:
                default:
                    Tt.show(this, getResources().getString(R.string.DelFail));
                    dismissCustomProgressDialog();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteDeviceEventBus(DeleteBrivaroDeviceEvent busEvent) {
        if (busEvent != null) {
            // Result 1 means the IOTP delete finished, so the app goes to the main screen. Result
            // 0 only dismisses the dialog, and any other value leaves the dialog showing.
            switch (busEvent.getEventResult()) {
                case 0:
                    super.dismissCustomProgressDialog();
                    break;
                case 1:
                    super.dismissCustomProgressDialog();
                    goMainUi();
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigureDeviceEvent(ConfigureDeviceEvent configureDeviceEvent) {
        if (configureDeviceEvent != null) {
            // Only doorbell-light and doorbell-ring replies are handled. Status 1 means the
            // request was accepted, and only then does polling start to wait for the device to
            // report the new value.
            switch (configureDeviceEvent.getEventType()) {
                case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE:
                    switch (configureDeviceEvent.getStatus()) {
                        case 1:
                            openCheckTimer();
                            break;
                        case 0:
                        case 2003:
                        case 2007:
                        default:
                            // A rejected request ends the pending change at once: mSetProperty
                            // returns to 0 and the failure message shows, with no timers started.
                            mSetProperty = 0;
                            super.dismissCustomProgressDialog();
                            Tt.show(this, getResources().getString(R.string.brivaro_Doorbell_Toggle_Setting_Failed));
                            break;
                    }
                    break;
                case RestApiMethodCode.METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING:
                    switch (configureDeviceEvent.getStatus()) {
                        case 1:
                            openCheckTimer();
                            break;
                        case 0:
                        case 2003:
                        case 2007:
                        default:
                            // This is the same failure path as the light branch, with the ring
                            // failure message.
                            mSetProperty = 0;
                            super.dismissCustomProgressDialog();
                            Tt.show(this, getResources().getString(R.string.brivaro_Doorbell_Tone_Setting_Failed));
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteRestartEvent(RemoteRestartEvent remoteRestartEvent) {
        if (remoteRestartEvent != null) {
            // Result 1 is success. Any other result, or a null event, shows the failure message.
            switch (remoteRestartEvent.getResult()) {
                case 1:
                    Tt.show(this, "设备重启成功");
                    break;
                default:
                    Tt.show(this, "设备重启失败");
                    break;
            }
        } else {
            Tt.show(this, "设备重启失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangeEvent(DeviceStateChangeEvent stateChangeEvent) {
        if (stateChangeEvent != null) {
            // Only a push for this device triggers a refetch; the details return through
            // onObtainDeviceInfoEvent.
            if (stateChangeEvent.getDevId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
                BrivaroManager.getInstance().obtainDeviceDetailInfo();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceInfoEvent(SingleDevice deviceInfo) {
        if (deviceInfo != null) {
            // The event's device replaces the cached one only when the ids match, so
            // updateDeviceStatus then reads the fresh values.
            if (deviceInfo.getDeviceId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
                BrivaroManager.getInstance().setBrivaroDevice(deviceInfo);

                updateDeviceStatus();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnectionChangeEvent(NetConnectivityChangeEvent hasNetEvent) {
        if (hasNetEvent != null) {
            if (!hasNetEvent.isHasNet()) {       //未联网
                // On losing network, polling stops and the dialog closes, but mSetProperty keeps
                // its pending value.
                closeCheckTimer();

                Tt.show(this, getString(R.string.netException));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserElsewhereLoginEvent(UserElsewhereLoginEvent logoutEvent) {
        // Being logged in elsewhere stops any pending check the same way.
        closeCheckTimer();
    }

    /**
     * 更新设备状态
     */
    private void updateDeviceStatus() {
        mDeviceName.setText(BrivaroManager.getInstance().getBrivaroDevice().getName());

        // While a change is pending, the switch and ring views are left alone; only a match with
        // the requested value posts a confirmation. For example, after switching on,
        // isDoorBellOpen gives 1, so a poll reporting dbLightEnable 1 posts message 1, while a
        // report of 0 keeps polling.
        switch (mSetProperty) {
            case 1:
                if ((isDoorBellOpen ? 1 : 0) == BrivaroManager.getInstance().getBrivaroDevice().getDbLightEnable()) {
                    Message msg = mCheckTimerHandler.obtainMessage();
                    msg.what = mSetProperty;
                    msg.sendToTarget();
                }
                break;
            case 2:
                // The ring case works the same way, comparing the picked index with the device's
                // doorbellRing.
                if (doorBellRing == BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing()) {
                    Message msg = mCheckTimerHandler.obtainMessage();
                    msg.what = mSetProperty;
                    msg.sendToTarget();
                }
                break;
            default:
                // With nothing pending, the switch and ring text follow the cached device
                // directly.
                if (BrivaroManager.getInstance().getBrivaroDevice().getDbLightEnable() == 1) {
                    mSwitchView.toggleSwitch(true);
                } else {
                    mSwitchView.toggleSwitch(false);
                }

                mDoorBellToneTv.setText(arrayRing[BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing()]);
                break;
        }
    }

    //处理进行中的定时任务
    private Handler mCheckTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the Looper of the thread that creates the activity,
            // so timer results posted here are handled on that thread. Cases 1 and 2 clear
            // mSetProperty before closing the timers, so later polls refresh the views normally.
            switch (msg.what) {
                case 0:
                    // Case 0 is the 20 s timeout; the timer task has already cleared mSetProperty.
                    Tt.show(BrivaroSettingActivity.this, getResources().getString(R.string.fail_timeout));

                    closeCheckTimer();
                    break;
                case 1:
                    mSetProperty = 0;
                    closeCheckTimer();
                    // Shows the value the device confirmed, not the one requested.
                    mSwitchView.toggleSwitch(BrivaroManager.getInstance().getBrivaroDevice().getDbLightEnable() == 1);
                    break;
                case 2:
                    mSetProperty = 0;
                    closeCheckTimer();
                    // The ring text is likewise taken from the device's reported ring index.
                    mDoorBellToneTv.setText(arrayRing[BrivaroManager.getInstance().getBrivaroDevice().getDoorbellRing()]);
                    break;
                default:
                    break;
            }
        }
    };

    //跳转主界面
    private void goMainUi() {
        Intent intent = new Intent(this, HnActivity.class);
        startActivity(intent);
    }

    /**
     * Both directions check network and device presence first and send nothing when either fails.
     * Otherwise they store the requested state and set mSetProperty to 1 before calling
     * setDoorBellLight, so that updateDeviceStatus has a value to compare against.
     */
    private class DoorBellLightStateChangedListener implements SwitchView.OnStateChangedListener {
        @Override
        public void toggleToOn(SwitchView view) {
            if (!NetControl.isNetworkAvailable(BrivaroSettingActivity.this)) {
                Tt.show(BrivaroSettingActivity.this, getString(R.string.netException));
                return;
            }

            if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                Tt.show(BrivaroSettingActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                return;
            }

            showCustomProgressDialog();

            isDoorBellOpen = true;
            mSetProperty = 1;
            BrivaroManager.getInstance().setDoorBellLight(1);
        }

        @Override
        public void toggleToOff(SwitchView view) {
            if (!NetControl.isNetworkAvailable(BrivaroSettingActivity.this)) {
                Tt.show(BrivaroSettingActivity.this, getString(R.string.netException));
                return;
            }

            if (!BrivaroManager.getInstance().getBrivaroDevice().getIsOnline()) {
                Tt.show(BrivaroSettingActivity.this, getResources().getString(R.string.t1_operation_failed_offline));
                return;
            }

            showCustomProgressDialog();

            isDoorBellOpen = false;
            mSetProperty = 1;
            BrivaroManager.getInstance().setDoorBellLight(0);
        }
    }

}
