/*
 * Screen showing a device's basic information. On creation it wires the back button and three info
 * rows as click targets, fills the id field from the device held by BrivaroManager, and registers
 * on the default EventBus. While registered it listens for SingleDevice events and swaps the
 * manager's device when the ids match; onDestroy unregisters. Only the back button has a click
 * action.
 */
package com.norrolor.peephole.brivaro.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.data.SingleDevice;
import com.norrolor.peephole.brivaro.BrivaroManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Eques基本信息
 */
public class BrivaroDeviceInformationActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brivaro_deviceinformation);
        initViews();
        // Registered here and unregistered only in onDestroy, so device updates arrive for the
        // whole life of the screen, not just while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(this);
        ((TextView) findViewById(R.id.customizedActionbarTitle)).setText(getResources().getString(R.string.brivaro_DeviceInformation));

        findViewById(R.id.brivaroDeviceInfo_CompanyName).setOnClickListener(this);
        findViewById(R.id.brivaroDeviceInfo_DeviceType).setOnClickListener(this);
        findViewById(R.id.brivaroDeviceInfo_DeviceId).setOnClickListener(this);

        initDeviceId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customizedActionbarUpback:
                finish();
                break;
        }

    }
    
    private void initDeviceId(){
        String id = BrivaroManager.getInstance().getBrivaroDevice().getDeviceUuid();
        // An empty or null uuid leaves the layout's default text in place.
        if (!TextUtils.isEmpty(id)) {
            ((TextView)findViewById(R.id.brivaro_DeviceInfo_id)).setText(id);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceInfoEvent(SingleDevice deviceInfo) {
        // Events for other devices are ignored; a match only replaces the manager's device and
        // does not refresh the id shown.
        if (deviceInfo != null && deviceInfo.getDeviceId() == BrivaroManager.getInstance().getBrivaroDevice().getDeviceId()) {
            BrivaroManager.getInstance().setBrivaroDevice(deviceInfo);
        }
    }
}
