/*
 * Screen showing a device's software and plugin versions, both read once from the device held by
 * BrivaroManager when the views are built. It starts a login first if the static isLogin flag is
 * false, then fills the fields. Only the back button acts on clicks, and the resume and pause
 * overrides just call through.
 */
package com.norrolor.peephole.brivaro.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.helper.Lg;
import com.norrolor.peephole.brivaro.BrivaroManager;

/**
 * Eques版本信息
 */
public class BrivaroDeviceVersionActivity extends Activity implements View.OnClickListener{
	
	
	private static final String TAG = "BrivaroDeviceVersionActivity";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_deviceversion);
        // The views are filled right after this call returns, from whatever device data the
        // manager holds at that moment.
        if (!BrivaroManager.isLogin) {
        	Lg.e(TAG, "userLogin***************");
        	BrivaroManager.getInstance().userLogin();
        }
        initViews();
    }

    private void initViews() {
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(this);
        ((TextView) findViewById(R.id.customizedActionbarTitle)).setText(getResources().getString(R.string.deviceVersion));
        
        initDoorBellSoftVersion();
        
        //插件版本
        findViewById(R.id.brivaro_version_pluginLayout).setOnClickListener(this);
        TextView mVersionPluginTv = (TextView) findViewById(R.id.brivaro_version_plugin);
        String pluginVersion = BrivaroManager.getInstance().getBrivaroDevice().getProductVersion();
        if (!TextUtils.isEmpty(pluginVersion) ) {
        	// A non-empty product version gets a V prefix, so 2.1 becomes V2.1; otherwise the
        	// layout text stays.
        	mVersionPluginTv.setText("V" + pluginVersion);
        }
    }
    
    private void initDoorBellSoftVersion(){
    	findViewById(R.id.brivaro_version_softLayout).setOnClickListener(this);
		TextView mDeviceSoftVersionTv = (TextView) findViewById(R.id.brivaro_DeviceVersionTv);
		String swVersion = BrivaroManager.getInstance().getBrivaroDevice().getSwVersion();
		if (!TextUtils.isEmpty(swVersion)) {
			// A four-character swVersion is split into one character, one character, then the last
			// two, with a trailing dot: 1203 becomes V1.2.03. Any other length is shown unchanged.
			switch (swVersion.length()) {
			case 4:
				// 获取主版本
				String version = "V" + swVersion.charAt(0) + "." + swVersion.charAt(1) + "." + swVersion.substring(2) + ".";
				mDeviceSoftVersionTv.setText(version);
				break;
			default:
				mDeviceSoftVersionTv.setText(swVersion);
				break;
			}
		}
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customizedActionbarUpback:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
