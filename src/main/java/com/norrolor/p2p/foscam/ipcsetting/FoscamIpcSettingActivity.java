/*
 * Runs the settings screen for the camera that FoscamDeviceManager currently holds: rename, admin
 * account, time sync, volume and deletion. UI actions go to a FoscamDeviceSettingPresenter, which
 * answers through the view callbacks here. The presenter and the EventBus registration are set up
 * in onResume, and the registration is dropped in onPause, so sync events reach the screen only
 * while it is in the foreground. Volume is converted between the device scale and the selector
 * scale by a factor of 20. Deletion does not use the presenter: it goes through the shared
 * HttpUtil, and its reply comes back to onSuccess or onError tagged with request id 1111.
 */
package com.norrolor.p2p.foscam.ipcsetting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.p2p.foscam.RequestCode;
import com.norrolor.p2p.foscam.event.SyncLocalTimeEvent;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.NumberSelector;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FoscamIpcSettingActivity extends MyBaseActivity implements NumberSelector.OnNumberListener, FoscamDeviceSettingContract.FoscamDeviceSettingView, HttpUtil.OnHttpCallback {

    private static final String TAG = "FoscamIpcSettingActivity";


    /**
     * mLastVolume is the rollback point for a failed write; mCurrentVolume follows every pick or
     * read. Both hold selector steps, not device volume.
     */
    private int mLastVolume = 0;// 用来记录上一个音量
    private int mCurrentVolume = 0;// 用来记录当前最新的音量值
    private TextView mCustomizedActionbarTitle = null;
    private TextView mFoscamIpcSettingDelete = null;
    private TextView mDevName = null;//设备名

    private NumberSelector mVolumeSelector = null;

    private ImageView mIpcIcon;// 摄像头图标

    /**
     * Set only after the user confirms in the dialog. It is cleared by both delete UI callbacks
     * and by onError for id 1111; onSuccess leaves it set while navigating away.
     */
    private boolean isDeling = false;//避免多次点击重复操作

    /**
     * A new presenter is built on every onResume. The click handlers and the volume sync use it,
     * and the user cannot click before the first onResume.
     */
    private FoscamDeviceSettingContract.FoscamDeviceSettingPresenter mFoscamDeviceSettingPresenter;

    public FoscamIpcSettingActivity() {
        this.layoutResID = R.layout.activity_foscam_ipcsetting;
        this.onCreateFlag = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This call and the unregister in onPause must stay paired. EventBus throws if the same
        // subscriber registers twice, so without the onPause call the second resume would fail.
        EventBus.getDefault().register(this);
        // The presenter must be built before the volume request below, which uses it.
        mFoscamDeviceSettingPresenter = new FoscamDeviceSettingPresenter(this);

        // With no network the volume read is skipped and the selector keeps its initial value.
        if (!NetControl.isNetworkAvailable(this)) {
            Tt.show(this, getString(R.string.netException));
        } else {
            //请求去设置同步音量
            this.sycAudioVolumeFromIPC();
        }
    }

    @Override
    public void initView() {

        OnClickNoDoubleListener clickListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The back button works offline. Every other action shows the network error toast
                // when no connection is available.
                if (NetControl.isNetworkAvailable(FoscamIpcSettingActivity.this) || v.getId() == R.id
                        .customizedActionbarUpback) {
                    switch (v.getId()) {
                        case R.id.customizedActionbarUpback:
                            finish();
                            break;
                        case R.id.foscamIpcSettingDelete:
                            handlerDeviceDel();
                            break;
                        case R.id.foscamLayoutDeviceSettingRename:
                            goRename();
                            break;
                        case R.id.foscamLayoutDeviceSettingModifyAdmin:
                            goModifyAdminAccount();
                            break;
                        case R.id.foscamLayoutDeviceSettingSycTime:
                            // The progress dialog stays up until setSyncTimeSuccessUI or
                            // setSyncTimeFailedUI dismisses it. onSyncLocalTimeEvent calls those
                            // for results 0 and 1.
                            showSyncTimeLoadingAnim();
                            mFoscamDeviceSettingPresenter.setSystemTime();
                            break;
                        default:
                            break;
                    }
                } else {
                    Tt.show(FoscamIpcSettingActivity.this, getString(R.string.netException));
                }
            }
        };
        //title
        this.findViewById(R.id.customizedActionbarUpback).setOnClickListener(clickListener);
        mCustomizedActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        mCustomizedActionbarTitle.setText(getResources().getString(R.string.Foscam_Setting_Title));

        mFoscamIpcSettingDelete = (TextView) findViewById(R.id.foscamIpcSettingDelete);
        mFoscamIpcSettingDelete.setOnClickListener(clickListener);

        //重命名
        findViewById(R.id.foscamLayoutDeviceSettingRename).setOnClickListener(clickListener);
        mDevName = (TextView) findViewById(R.id.foscamDeviceSettingName);
        // The name comes from the device the manager holds, so that device must be set before this
        // screen starts. A rename result later replaces this text in onActivityResult.
        mDevName.setText(FoscamDeviceManager.getInstance().getmFoscamDevice().getName());
        //摄像头管理员帐号管理
        findViewById(R.id.foscamLayoutDeviceSettingModifyAdmin).setOnClickListener(clickListener);

        //同步时间
        findViewById(R.id.foscamLayoutDeviceSettingSycTime).setOnClickListener(clickListener);
        mVolumeSelector = (NumberSelector) findViewById(R.id.volume_selector);
        // A selector step equals 20 units of device volume. Changes go to onNumberChange, which
        // converts back to the device scale.
        mVolumeSelector.setValues(0, 5, 1);
        mVolumeSelector.setNumberListener(this);

        mIpcIcon = (ImageView) findViewById(R.id.ipc_ico);
        // Type codes 1103 and 1104 choose their own icons; any other type keeps the image the
        // layout defines.
        switch (FoscamDeviceManager.getInstance().getmFoscamDevice().getType()) {
            case 1103:
                mIpcIcon.setImageResource(R.mipmap.device_foscam_ptz_icon);
                break;
            case 1104:
                mIpcIcon.setImageResource(R.mipmap.device_foscam_ptz_2607_icon);
                break;
            default:
                break;
        }
    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }


    private void handlerDeviceDel() {
        if (!isDeling) {
            // Runs only when the user confirms. Because the flag is set here and not on the tap,
            // cancelling the dialog leaves deletion available.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                isDeling = true;
                FoscamDeviceManager.getInstance().overallRelease();
                HttpUtil httpUtil = HttpUtil.getI();
                // HttpUtil is shared, so its callback is pointed at this activity just before the
                // request. Id 1111 matches the cases in onSuccess and onError.
                httpUtil.setEntireCallback(this);
                httpUtil.Del("devices/" + FoscamDeviceManager.getInstance().getmFoscamDevice().getDeviceId(), null, 1111, MySampleDate.get().getToKen());
            };
            this.showConfirmMessage(R.string.t1_delete_remind, dialogClickListener);
        }
    }

    private void setDeviceDeletingUI() {
        mFoscamIpcSettingDelete.setText(getString(R.string.Deling));
    }

    @Override
    public void setDeviceDeleteSuccessUI() {
        isDeling = false;
        Toast.makeText(this, getResources().getString(R.string.DelSuccess), Toast.LENGTH_SHORT).show();
        mFoscamIpcSettingDelete.setText(getResources().getString(R.string.DelDevice));

    }

    @Override
    public void setDeviceDeleteFailUI() {
        isDeling = false;
        Toast.makeText(this, getResources().getString(R.string.DelFail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setAudioVolume(int sycVolume) {
        // Device volume is scaled down by integer division: 60 becomes step 3, and so does 70.
        // Sending step 3 back through onNumberChange gives 60.
        mVolumeSelector.setCurrentValue(sycVolume / 20);
        // After a read both values match the device, so a later failed write rolls back to this
        // step.
        mLastVolume = mCurrentVolume = sycVolume / 20;
    }

    @Override
    public void getAudioVolumeSuccess() {

    }

    @Override
    public void getAudioVolumeFailed(String resResult) {
        Tt.show(this, resResult);
        // A failed read puts the selector back on the latest known step.
        mVolumeSelector.setCurrentValue(mCurrentVolume);
    }

    @Override
    public void setAudioVolumeSuccess() {
        // Only a confirmed write moves the rollback point forward.
        mLastVolume = mCurrentVolume;
    }

    @Override
    public void setAudioVolumeFailed(String resResult) {
        Tt.show(this, resResult);
        // Returns the selector to the last step the camera accepted. For example, picking 4 after
        // a confirmed 2 shows 2 again when the write fails.
        mVolumeSelector.setCurrentValue(mLastVolume);
    }

    @Override
    public void showSyncTimeLoadingAnim() {
        super.showCustomProgressDialog();
    }

    @Override
    public void setSyncTimeSuccessUI() {
        super.dismissCustomProgressDialog();
        Tt.show(this, getResources().getString(R.string.Foscam_SyncTimeSuccess));

    }

    @Override
    public void setSyncTimeFailedUI() {
        super.dismissCustomProgressDialog();
        Tt.show(this, getResources().getString(R.string.Foscam_SyncTimeFailure));

    }


    //重命名
    private void goRename() {
        Intent intent = new Intent(this, FoscamRenameActivity.class);

        // The result comes back in onActivityResult under this same request code.
        this.startActivityForResult(intent, RequestCode.RequestCode_FoscamDevSetting_Rename);

    }

    //管理员帐号修改
    private void goModifyAdminAccount() {
        Intent intent = new Intent(this, FoscamModifyAdminAccountActivity.class);
        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code RequestCode_FoscamDevSetting_Rename matches the one used in goRename.
        if (requestCode == RequestCode.RequestCode_FoscamDevSetting_Rename) {         //接受重命名的返回的消息
            //根据传递的参数，修改
            if (data == null) {
                return;
            }
            // A null intent has already returned above. Only the "IPCRenameDevice" action carries
            // a new name, read from the "DeviceName" extra.
            if (data.getAction().equals("IPCRenameDevice")) {
                mDevName.setText(data.getStringExtra("DeviceName"));
            }
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the register call in onResume.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onSuccess(int code, String result, int id) {

        switch (id) {
            // After a successful deletion HnActivity is opened. This screen is not finished here,
            // and isDeling stays set.
            case 1111:
                //注销后,返回摄像头设备列表
                Intent intent = new Intent();
                intent.setClass(this, HnActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onError(int code, String result, int id) {
        switch (id) {
            case 1111:
                // Clearing the flag lets the user try again. The server's result text is shown
                // unchanged and logged.
                isDeling = false;
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                Lg.e(TAG, "result = " + result);
                break;
        }
    }

    @Override
    public void onNumberChange(int value) {
        // The step is recorded and then sent on the device scale, so step 3 is sent as 60.
        mCurrentVolume = value;
        this.sycAudioVolumeToIPC(value * 20);
    }

    //请求摄像头的音量
    private void sycAudioVolumeFromIPC() {
        mFoscamDeviceSettingPresenter.getAudioVolume();
    }

    //将设置的音量值发送给IPC时调用该函数
    private void sycAudioVolumeToIPC(int sycVolume) {
        mFoscamDeviceSettingPresenter.setAudioVolume(sycVolume);
    }

    /**
     * Back finishes the screen and is consumed here; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean exit = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Lg.e("FoscamIpcSettingActivity", "onKeyDown()");
                finish();
                break;
            default:
                exit = super.onKeyDown(keyCode, event);
                break;
        }
        return exit;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncLocalTimeEvent(SyncLocalTimeEvent event) {
        if (event != null) {
            // Results other than 0 and 1 are ignored, and so is a null event.
            switch (event.getSycResult()) {
                case 0:
                    setSyncTimeSuccessUI();
                    break;
                case 1:
                    setSyncTimeFailedUI();
                    break;
            }
        }
    }
}
