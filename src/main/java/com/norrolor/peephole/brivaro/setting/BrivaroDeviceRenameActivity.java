/*
 * Screen for renaming a device. The current name arrives as the DEVICE_NAME intent extra and
 * prefills the edit box; the rename button sends the trimmed text through BrivaroManager.reName
 * behind a progress dialog. The result returns as a ConfigureDeviceEvent on the default EventBus,
 * where status 1 stores the name on the manager's device and closes the screen. The screen is
 * registered only between onResume and onPause, so a result posted while it is paused never
 * reaches it.
 */
package com.norrolor.peephole.brivaro.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.data.SingleDevice;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.event.garrotia.ConfigureDeviceEvent;
import com.ralsanix.Tt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Eques设备重命名
 */
public class BrivaroDeviceRenameActivity extends MyBaseActivity implements View.OnClickListener{

    private static final String TAG = "BrivaroDeviceRenameActivity";

    private EditText mDeviceName;

    private String deviceName;

    /**
     * Sets layoutResID and onCreateFlag, fields inherited from MyBaseActivity, before any
     * lifecycle method runs.
     */
    public BrivaroDeviceRenameActivity(){
        super();
        layoutResID = R.layout.activity_brivaro_device_rename;
        onCreateFlag = true;
    }



	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        initViews();
        // Must follow initViews, since it writes into mDeviceName, which initViews looks up.
        getRemoteData();
        // The views are already usable when this returns, whatever the login's outcome.
        if (!BrivaroManager.isLogin) {
            BrivaroManager.getInstance().userLogin();
        }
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
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(this);
        ((TextView)findViewById(R.id.customizedActionbarTitle)).setText(getResources().getString(R.string.rename));

        mDeviceName = (EditText) findViewById(R.id.brivaroRenameDevice_etName);

        findViewById(R.id.brivaroRenameDevice_button).setOnClickListener(this);
    }


    private void getRemoteData(){
        Intent intent = getIntent();
        mDeviceName.setText(intent.getStringExtra("DEVICE_NAME"));
    }


    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Without network, every view except the back button shows a network error. With network,
        // any action other than back also needs the device to report online, otherwise an offline
        // message shows. Back always finishes.
        if (!NetControl.isNetworkAvailable(this) && v.getId()!=R.id.customizedActionbarUpback) {
            Tt.show(this, getString(R.string.netException));
        } else {
            if(BrivaroManager.getInstance().getBrivaroDevice().getIsOnline() || v.getId()==R.id.customizedActionbarUpback){
                switch (v.getId()) {
                    case R.id.customizedActionbarUpback:
                        finish();
                        break;
                    case R.id.brivaroRenameDevice_button:
                        super.showCustomProgressDialog();
                        // Kept in a field so the success handler can apply the same trimmed text
                        // to the manager's device once the result arrives; an empty name is still
                        // sent.
                        deviceName = mDeviceName.getText().toString().trim();
                        BrivaroManager.getInstance().reName(deviceName);
                        break;

                }
            }else{
                Tt.show(this,getResources().getString(R.string.t1_operation_failed_offline));
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigureDeviceEvent(ConfigureDeviceEvent configureDeviceEvent){
        if (configureDeviceEvent!=null) {
            // Status 1 is success; every other status, including 0, 2003 and 2007, only dismisses
            // the dialog and leaves the screen open for another try.
            switch (configureDeviceEvent.getStatus()) {
                // 1: 重命名成功
                case 1:
                    super.dismissCustomProgressDialog();
                    BrivaroManager.getInstance().getBrivaroDevice().setName(deviceName);
                    finish();
                    break;
                case 0:
                case 2003:
                case 2007:
                    super.dismissCustomProgressDialog();
                    break;
                default:
                    super.dismissCustomProgressDialog();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceInfoEvent(SingleDevice deviceInfo) {
        // Only updates for the device being edited are applied; the edit box is then reset to the
        // device's name, overwriting any unsaved typing.
        if (deviceInfo != null && deviceInfo.getDeviceId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
            BrivaroManager.getInstance().setBrivaroDevice(deviceInfo);
            //刷新状态
            updateDeviceStatus();
        }
    }

    private void updateDeviceStatus(){
        mDeviceName.setText(BrivaroManager.getInstance().getBrivaroDevice().getName());
    }
}
