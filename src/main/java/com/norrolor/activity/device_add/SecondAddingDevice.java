/*
 * Wi-Fi step that fills in the phone's current Wi-Fi name and a default password. On next, it
 * sends the serial, Wi-Fi name and password to ThirdAddingDevice. Without a serial, the next
 * button does nothing.
 */
package com.norrolor.activity.device_add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norrolor.R;
import com.norrolor.control.NetControl;

public class SecondAddingDevice extends Activity implements View.OnClickListener{

	private EditText et_WifiName,et_WifiPassword;
	/**
	 * Static, so the value is shared by all instances; onCreate sets it from the intent after init
	 * runs.
	 */
	private static String mDeviceSerialNumber = "";
	/**
	 * Only mWiFiPassword has an initializer. Because it is static and onClick overwrites it, a
	 * later instance fills in the last password entered.
	 */
	private static String mWiFiName,mWiFiPassword = "CSST8090";

	// 打印日志用到的Tag
	private static final String TAG = SecondAddingDevice.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adding_second);
		init();
		//获取扫描的结果
		Intent intent = getIntent();
		if(intent!=null){
			// Read after init, but it is only used in onClick, so the order is harmless.
			mDeviceSerialNumber = intent.getStringExtra("DeviceSerialNumber"); //获取设备序列号
		}

	}

	private void init(){
		mWiFiName = NetControl.getWifiName(this);
		et_WifiName = (EditText) findViewById(R.id.secondAddingDevice_et_wifiName);
		et_WifiPassword = (EditText) findViewById(R.id.secondAddingDevice_et_password);

		et_WifiName.setText(mWiFiName);
		et_WifiPassword.setText(mWiFiPassword);
		findViewById(R.id.secondAddingDevice_bt_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.secondAddingDevice_bt_next:
			if(mDeviceSerialNumber==null || mDeviceSerialNumber.isEmpty()) //没有設備序列號的话不允许进入
				return;
			 // The password is used as typed, without trimming.
			 mWiFiPassword = String.valueOf(et_WifiPassword.getText());
			 //切换到下一步页面
             Intent intent = new Intent(SecondAddingDevice.this,ThirdAddingDevice.class);
             intent.putExtra("DeviceSerialNumber", mDeviceSerialNumber);
             intent.putExtra("WifiID", String.valueOf(et_WifiName.getText()));
             intent.putExtra("WifiPassword", mWiFiPassword);
             startActivity(intent);
			break;
         case R.id.secondAddingDevice_iv_BackLeft: 
        	 // Starts a new first step without finishing this activity.
        	 Intent backIntent = new Intent(SecondAddingDevice.this, FirstAddingDevice.class);
        	 startActivity(backIntent);
              break;
		}
	}

//////////////////////////////////////////////////////////////////
/////////////// onCreate后 side life circle method /////////////
////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();
		// Moves focus to the password field when the Wi-Fi name was found.
		if(!mWiFiName.isEmpty()){
			//设置密码输入框焦点
			et_WifiPassword.setFocusable(true);  
			et_WifiPassword.setFocusableInTouchMode(true);  
			et_WifiPassword.requestFocus();  
		}
	}

	
}
