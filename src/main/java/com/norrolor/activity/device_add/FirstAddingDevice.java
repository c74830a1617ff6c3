/*
 * First step of adding a camera. It reads the scanned serial from the intent, fills in the current
 * Wi-Fi name, and shows the model name and logo. For serials that EzDeviceHelper recognizes, it
 * asks for a platform token with this activity as the listener. The reply either opens
 * registration (code 4002) or stores the token and user id in MySampleDate. For other serials,
 * DeviceControl parses the serial. The next button sends the serial, Wi-Fi name and password on to
 * ThirdAddingDevice.
 */
package com.norrolor.activity.device_add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.register.RegisterEzviz;
import com.norrolor.control.DeviceControl;
import com.norrolor.control.NetControl;
import com.norrolor.data.EnumEvent;
import com.norrolor.helper.EzDeviceHelper;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.HashMap;

public class FirstAddingDevice extends Activity implements EzDeviceHelper.OnEzDeviceHelperListener {

	private EditText etSsId, etPassword; // WiFi 名字和密码输入框
	/**
	 * Static, so the value is shared by all instances; init overwrites it whenever an intent is
	 * present.
	 */
	private static String mDeviceSerialNumber; // 设备序列号获取到后在当前类中流通使用
	private String mWiFiName, mWiFiPassword; // 获取手机中WiFi名字和输入密码
	private ImageView ivShowPwBt;
	private TextView tvDevName;

	// 打印日志用到的Tag
	private static String TAG = FirstAddingDevice.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adding_first);
		init();
	}

	/**
	 * Starts false, so the password first shows hidden; handlerPasswordShow flips it.
	 */
	private boolean isShowPw = false;
	private void init() {

		// One listener serves every registered view and hides the keyboard first; views with no
		// case below only hide the keyboard.
		OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
			@Override
			public void onNoDoubleClick(View v) {
				ComBase.hideInputMethod(FirstAddingDevice.this);
				switch (v.getId()) {
				case R.id.firstAddingDevice_FirstAddBt: //添加监控设备
					enterNext();
					break;
		         case R.id.firstAddingDevice_iv_BackLeft: //返回首页
		        	 Intent backIntent = new Intent(FirstAddingDevice.this, HnActivity.class);
		        	 // CLEAR_TOP goes back to an existing HnActivity instance and removes the
		        	 // activities above it.
		        	 backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	 startActivity(backIntent);
		        	 finish();
		              break;
		         case R.id.fistAddingDevice_showPwBt:   //显示隐藏密码
		        	 handlerPasswordShow();
		        	 break;
				}
			}
		};
		mWiFiName = NetControl.getWifiName(this);
		//获取扫描的结果
		Intent intent = getIntent();
		if (intent != null)
			mDeviceSerialNumber = intent.getStringExtra("ScanResult"); // 获取设备序列号
		Lg.i(TAG, "获取的 Device Serial : " + mDeviceSerialNumber);
		// 获取控件's Id
		findViewById(R.id.addDeviceActivity_layout).setOnClickListener(
				onClickNoDoubleListener);
		findViewById(R.id.firstAddingDevice_FirstAddBt).setOnClickListener(
				onClickNoDoubleListener);
		findViewById(R.id.firstAddingDevice_alreadyAddBt).setOnClickListener(
				onClickNoDoubleListener);
		findViewById(R.id.firstAddingDevice_iv_BackLeft).setOnClickListener(
				onClickNoDoubleListener);

		ImageView ivDeviceLogo = (ImageView) findViewById(R.id.firsAddingDevice_ivDeviceLogo);
		ivShowPwBt = (ImageView) findViewById(R.id.fistAddingDevice_showPwBt);
		tvDevName = (TextView) findViewById(R.id.firsAddingDevice_tvDeviceName);
		etSsId = (EditText) findViewById(R.id.fistAddingDevice_etWifiName);
		etPassword = (EditText) findViewById(R.id.fistAddingDevice_etPassword);
		ivShowPwBt.setOnClickListener(onClickNoDoubleListener);

		boolean isEzvizDev = EzDeviceHelper.isEzDevice(mDeviceSerialNumber);
		etSsId.setText(mWiFiName);
		String deviceType = EzDeviceHelper.getEzvizDeviceModel(mDeviceSerialNumber);
		tvDevName.setText(deviceType);
		if(deviceType.contains("CS-C6"))
			ivDeviceLogo.setImageResource(R.mipmap.ipc_c6);
		if(deviceType.contains("CS-C2C"))
			ivDeviceLogo.setImageResource(R.mipmap.ipc_c2c);
		Lg.i(TAG, "是否为萤石的设备："+isEzvizDev);
		if(isEzvizDev){
		    EzDeviceHelper helper = EzDeviceHelper.getI();
		    helper.setEzDeviceHelperListener(this);
		    helper.obtainPlantEzvivTokey();
		}else{
			DeviceControl.Maker().parseJDSerial(mDeviceSerialNumber);
			// At init isShowPw is still false, so the hidden-password icon is set.
			if(isShowPw){
				ivShowPwBt.setImageResource(R.mipmap.add_show_pw);
			}else{
				ivShowPwBt.setImageResource(R.mipmap.add_show_pw_dis);
			}
		}
	}

    /**
     * 显示隐藏密码
     */
    private void handlerPasswordShow(){
		isShowPw = !isShowPw;
		if(isShowPw){
	    	ivShowPwBt.setImageResource(R.mipmap.add_show_pw);
	        // Changing the input type moves the cursor, so it is put back at the end of the text
	        // below.
	        etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
	    	ivShowPwBt.setImageResource(R.mipmap.add_show_pw_dis);
	    	etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		etPassword.requestFocus();
		Selection.setSelection(etPassword.getText(), etPassword.getText().toString().length());
    }

	private void enterNext() {
		if (mDeviceSerialNumber == null || mDeviceSerialNumber.isEmpty()) // 没有設備序列號的话不允许进入
			return;
		// The password is trimmed. The Wi-Fi name is the text in etSsId.
		mWiFiPassword = etPassword.getText().toString().trim();
		// 切换到下一步页面
        Intent intent = new Intent(FirstAddingDevice.this,ThirdAddingDevice.class);
		intent.putExtra("DeviceSerialNumber", mDeviceSerialNumber);
		// The Wi-Fi name sent is the text as the user left it, not the name read from the phone.
		intent.putExtra("WifiID", etSsId.getText().toString());
		intent.putExtra("WifiPassword", mWiFiPassword);
		startActivity(intent);
	}

	// ////////////////////////////////////////////////////////////////
	// ///////////// onCreate后 side life circle method /////////////
	// //////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();
		// When a Wi-Fi name was filled in, focus goes to the password, since that is the field
		// left to type.
		if (!mWiFiName.isEmpty()) {
			// 设置密码输入框焦点
			etPassword.setFocusable(true);
			etPassword.setFocusableInTouchMode(true);
			etPassword.requestFocus();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the listener keeps a late token reply from reaching this destroyed activity.
		EzDeviceHelper.getI().setEzDeviceHelperListener(null);
		super.onDestroy();
	}

	@Override
	public void onEzDeviceHelperListener(int resultCode, int eventCode, String result) {
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		Lg.i(TAG, "onEzDeviceHelperListener event :" + event);
		Lg.i(TAG, "resultCond:" + resultCode + " result :" + result);
		switch(resultCode){
		// 4002: 需要注册萤石账号
		case 4002:
			// The service flag is cleared before registration starts.
			MySampleDate.get().saveBooleanValue("IsOpenEzvizSer", false);
            Intent intent = new Intent(this, RegisterEzviz.class);
            startActivityForResult(intent, 0);
			break;
		default:
			// Any other result code is read as a JSON reply; a null or empty map shows an error
			// toast, otherwise the token and user id are saved and the flag is set to true.
			HashMap<String, String> resultMap = JsonHelper.transHashMap(result);
			if(resultMap == null || resultMap.isEmpty())
				Tt.show(this, getString(R.string.obtainParsedData));
			else{
				MySampleDate.get().saveStringValue("EzvizTokey", resultMap.get("accessToken"));
				MySampleDate.get().saveStringValue("EzvizUserId", resultMap.get("userId"));
				MySampleDate.get().saveBooleanValue("IsOpenEzvizSer", true);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration is the only activity started for a result, so any result other than
		// RESULT_OK from it closes this step.
		if(resultCode!=Activity.RESULT_OK)
			finish();
	}
	
}
