/*
 * Runs the flow that adds a scanned T1 or F1 device to Wi-Fi, or resets its Wi-Fi. initDatas turns
 * the scanned code into a Device and a 16-digit hex MAC, then opens a guide screen; the guide's
 * result code decides whether attemptAdd runs, the screen stays open or it closes. attemptAdd
 * sends the Wi-Fi name, the password and a key to the device through AddDeviceHelper. In reset
 * mode its listener reports success at once; otherwise the device is registered through the
 * T1Manage instance from getInstance. T1Manage answers through onManageListener by event code, and
 * each answer chains a further request or ends in goSuccess, a guide page or showConfirmLayout.
 */
package com.dradavex.sub_activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.control.F1Manage;
import com.dradavex.control.T1Manage;
import com.dradavex.helper.AddDeviceHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.sub_activity.t1.GuideAddT1Activity;
import com.ulink.UlinkNative;
import com.ralsanix.ComBase;
import com.ralsanix.Device;

public class AddDeviceActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack{
	private static final String TAG = AddDeviceActivity.class.getName();
	private LinearLayout mAddLayout,mConfirmLayout;
	private ImageView mBackView;
	private TextView mTitleView,mDeviceNameView;
	private TextView wifiName2;
	private Button mButton1,mButton2;
	private EditText mInputMAC;
	private EditText mInputDeviceNameView,mWifiNameView,mWifiPassView;
	private boolean isInput = false;
	/**
	 * Set only by goSuccess; after that, button2 closes the screen with result 6 instead of
	 * starting another attempt.
	 */
	private boolean isSussecc = false;
	/**
	 * Read from the "resetWifi" extra. When true, the device's stored encryption key is used and
	 * server registration is skipped.
	 */
	private boolean isResetWifi = false;
	/**
	 * mDeviceMAC holds the device id as 16 upper-case hex digits, written by setDeviceMac or
	 * checkInput.
	 */
	private String mDeviceMAC = "",mWifiName="",mWifiPass="";
	private String mScanResult="";
	private AddDeviceHelper addDeviceHelper;
	private T1Manage t1Manage;
	private String type ="1";
	private Device device;
	private String deviceId;
	public AddDeviceActivity() {
		layoutResID = R.layout.activity_add_device;
		onCreateFlag = true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initDatas runs before initActivity so that device and t1Manage are already set when the
		// base class sets up the screen.
		initDatas();
		super.initActivity();
	}
	
	private void initDatas(){
		Intent intent = getIntent();
		isResetWifi = intent.getBooleanExtra("resetWifi", false);
		type = intent.getStringExtra("type");
		mScanResult = intent.getStringExtra("result");
		// A null result from getInstance means the raw code was not recognised. It is retried
		// below as "LH10111" plus 12 hex digits: for example "abc" parses to 2748, which gives
		// "LH10111000000000ABC". A code that is not hex throws NumberFormatException from
		// parseLong.
		device = Device.getInstance(mScanResult);
		setDeviceMac();
		if(device==null){
			AddDeviceHelper.ulinkInit(this);
			String scanResultTemp = "LH10111"+String.format("%012X", Long.parseLong(mScanResult.toUpperCase(),16));
			device = Device.getInstance(scanResultTemp);
		}
		addDeviceHelper = new AddDeviceHelper(device);
		t1Manage = T1Manage.getInstance(this);
		t1Manage.setmCallBack(this);
		// A value of 1 from getZ skips the key and host request; any reply comes back through
		// onManageListener, where event 17 with a null result closes the screen.
		if(device.getZ()!=1){
			t1Manage.getKeyAndHostNew(device.getZ());
		}
		// Both T1 variants open the T1 guide at page 0, and f1 opens the F1 guide. Any other
		// device value opens no guide and stays on this screen.
		switch(device){
			case t1_2:
			case t1_3:
				goGuideT1(0);
				break;
			case f1:
				goGuideF1(0);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is set again here because T1Manage is a shared instance that another screen
		// may have pointed elsewhere. The SSID is read again because the user may come back from
		// the Wi-Fi picker on another network.
		t1Manage.setmCallBack(this);
		mWifiName = getSsid();
		mWifiNameView.setText(mWifiName);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared while finishing, before the screen below registers itself again on resume.
		if (isFinishing())
			t1Manage.setmCallBack(null);
	}

	@Override
	public void initView(){
		mAddLayout = (LinearLayout) findViewById(R.id.add_input);
		mConfirmLayout = (LinearLayout) findViewById(R.id.add_confirm);
		mTitleView = (TextView)findViewById(R.id.title_string);
		mDeviceNameView = 	(TextView)findViewById(R.id.add_device_name);
		// isInput starts false and this class never assigns it, so goConfirm hides the manual MAC
		// entry and shows the confirm layout at once.
		if (!isInput) {
			goConfirm();
		}

		mBackView = (ImageView) findViewById(R.id.back);
		mButton1 = (Button) findViewById(R.id.add_button1);
		mButton2 = (Button) findViewById(R.id.add_button2);
		mInputMAC = (EditText) findViewById(R.id.add_edittext);
		mInputDeviceNameView = (EditText) findViewById(R.id.add_input_device_name);
		mWifiNameView = (EditText) findViewById(R.id.add_input_wifi_name);
		mWifiPassView = (EditText) findViewById(R.id.add_input_wifi_pw);
		mWifiPassView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		ImageView deviceView = (ImageView) findViewById(R.id.add_device_pic);
		ImageView deviceView2 = (ImageView) findViewById(R.id.add_device_pic2);
		switch(device){
			case t1_2:
			case t1_3:
				deviceView.setImageResource(R.mipmap.add_device_pic);
				deviceView2.setImageResource(R.mipmap.add_device_pic);
				break;
			case f1:
				deviceView.setImageResource(R.mipmap.add_device_f1);
				deviceView2.setImageResource(R.mipmap.add_device_f1);
				break;
		}
		ImageView connectAnim = (ImageView) findViewById(R.id.add_connect_anim);
		// The cast needs the layout's image to be an animation-list drawable; any other drawable
		// type throws ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) connectAnim.getDrawable();
		animationDrawable.start();

	}

	private String getSsid(){
		WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = "";
		if(mWifiManager.isWifiEnabled()){
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			ssid = wifiInfo.getSSID();
			// WifiInfo returns UTF-8 SSIDs wrapped in double quotes, so "\"Home\"" becomes "Home".
			// An SSID without both quotes is kept as it is.
			if((ssid.startsWith("\"")&&(ssid.endsWith("\"")))) {
				ssid = ssid.substring(1, ssid.length()-1);
			}
		}else{
			// When Wi-Fi is off, the method returns an empty SSID and shows a dialog whose button
			// closes the screen.
			showWarningMessage(R.string.add_wifi_disable, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
		return ssid;
	}
	
	@Override
	public void initButton(){
		CheckBox showBox = (CheckBox) findViewById(R.id.show_pw);
		showBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mWifiPassView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					mWifiPassView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
		        // Changing the input type can move the cursor, so focus is taken and the cursor is
		        // put back at the end of the text.
		        mWifiPassView.requestFocus();
		        Selection.setSelection(mWifiPassView.getText(), mWifiPassView.getText().toString().length());
			}
		});
		// This overrides the visible type set in initView, so the password starts hidden while the
		// checkbox starts unchecked.
		mWifiPassView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.add_button1:
						goConfirm();
						break;
					case R.id.add_button2:
						// Button2 serves both as "add" and as "finish"; result 6 tells the caller
						// that the device was added or reset.
						if(isSussecc){
							setResult(6);
							finish();
						}else{
							attemptAdd();
						}
						break;
					case R.id.back:
						onBackPressed();
						break;
					case R.id.change_wifi:
						goChangeWifi();
						break;
				}
				
			}
		};
		mButton1.setOnClickListener(clickListener);
		mButton2.setOnClickListener(clickListener);
		mBackView.setOnClickListener(clickListener);
		findViewById(R.id.change_wifi).setOnClickListener(clickListener);
		((TextView)findViewById(R.id.change_wifi)).getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void onBackPressed() {
		// A reminder is shown instead of closing only while configuration runs: the confirm layout
		// is hidden and button2 does not yet show the finish text.
		boolean showRemind = mConfirmLayout.getVisibility()==View.GONE;
		showRemind = showRemind && !mButton2.getText().toString().equals(getString(R.string.add_input_btn_finish));
		if (showRemind) {
			showWarningMessage(R.string.add_remind_back,new DialogInterface.OnClickListener[0]);
		} else {
			UlinkNative.readPidListFinish();
			finish();
		}
	}


	@Override
	public void initListView(){

	}
	
	private void goConfirm(){
		if (isInput) {
			checkInput();
		} else {
			mAddLayout.setVisibility(View.GONE);
			mConfirmLayout.setVisibility(View.VISIBLE);
			mTitleView.setText(R.string.connect_wifi);
			// Reset mode replaces the title set just above.
			if (isResetWifi) {
				mTitleView.setText(R.string.t1_set_wifi_reset);
				
			}
		}
	}
	
	/**
	 * Switches the screen to its final state: the inputs are locked, back is hidden, and button2
	 * becomes "finish" through isSussecc.
	 */
	private void goSuccess(){
		findViewById(R.id.add_success).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setVisibility(View.GONE);
		mButton2.setText(R.string.add_input_btn_finish);
		if(isResetWifi){
			mTitleView.setText(R.string.t1_set_wifi_reset);
			mDeviceNameView.setText(R.string.t1_set_wifi_reset_success);
		}else{
			mTitleView.setText(R.string.add_title);
			mDeviceNameView.setText(R.string.add_success);
		}
		mWifiPassView.setEnabled(false);
		mInputDeviceNameView.setEnabled(false);
		isSussecc = true;
		findViewById(R.id.ico).setVisibility(View.VISIBLE);
		findViewById(R.id.wifi).setVisibility(View.GONE);
		findViewById(R.id.change_wifi).setVisibility(View.GONE);
		TextView remind = (TextView) findViewById(R.id.remind_success);
		remind.setVisibility(View.VISIBLE);
		switch(device){
			case t1_2:
			case t1_3:
				remind.setText(R.string.t1_add_remind_message19);
				break;
			case f1:
				remind.setText(R.string.f1_add_remind_message2);
				break;
		}
		
	}
	
	
	private void checkInput(){
		
		mInputMAC.setError(null);
		mDeviceMAC = mInputMAC.getText().toString();
		
		
		if (!TextUtils.isEmpty(mDeviceMAC)) {
			// Pads the entry to 16 hex digits, for example "1a2b" becomes "0000000000001A2B".
			// Non-hex text, or a value too large for a signed long, throws NumberFormatException.
			mDeviceMAC = String.format("%016X", Long.parseLong(mDeviceMAC,16));
			mButton1.setClickable(false);
			mConfirmLayout.setVisibility(View.VISIBLE);
			mTitleView.setText(R.string.connect_wifi);
			mDeviceNameView.setText(mDeviceMAC);
		} else {
			mInputMAC.setError(getString(R.string.error_field_required));
		}
		
	}
	/**
	 * Starts configuration. It validates the Wi-Fi name, swaps the confirm layout for the progress
	 * animation, and then sends the name, password and key to the device. In reset mode the key
	 * comes from the manager for the device type; otherwise T1Manage.KEY is used.
	 */
	public void attemptAdd(){

		ComBase.hideInputMethod(this);
		mWifiNameView.setError(null);
		mWifiPassView.setError(null);
		mInputDeviceNameView.setError(null);
		mWifiName = mWifiNameView.getText().toString();
		mWifiPass = mWifiPassView.getText().toString();
		// An empty password is replaced by a fixed eight-character default, so only an empty Wi-Fi
		// name blocks the attempt.
		if (TextUtils.isEmpty(mWifiPass)) {
			mWifiPass = "88888888";
		}

		boolean cancel = false;
		View focusView = null;


		if (TextUtils.isEmpty(mWifiName)) {
			mWifiNameView.setError(getString(R.string.error_field_required));
			focusView = mWifiNameView;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			mTitleView.setText(R.string.config_wifi);
			findViewById(R.id.add_anim).setVisibility(View.VISIBLE);
			mConfirmLayout.setVisibility(View.GONE);

			TextView wifiName = (TextView) findViewById(R.id.wifi_name);
			wifiName.setText(mWifiName);
			TextView deviceMAC = (TextView) findViewById(R.id.device_id);
			switch(device){
				case t1_2:
				case t1_3:
					deviceMAC.setText(R.string.t1_info_type_t1);
					break;
				case f1:
					deviceMAC.setText(R.string.f1_name);
					break;
			}
			wifiName2 = (TextView) findViewById(R.id.wifi_name2);
			wifiName2.setText(getString(R.string.add_remind_scan));
			if(isResetWifi){
				String key = "0000000000000000";
				switch(device){
					case t1_2:
					case t1_3:
						key = T1Manage.t1.getEncryptKey();
						break;
					case f1:
						key = F1Manage.f1.getEncryptKey();
						break;
				}
				// The key still equals its starting value when no case matched or the manager
				// returned that value; the flow then stops with a warning and restores the confirm
				// layout.
				if(key.equals("0000000000000000")){
					showWarningMessage("无法取到密钥，请退出到主界面后再重试");
					showConfirmLayout();

				}else {
					addDeviceHelper.configDevice(this, mWifiName, mWifiPass, key, new AddDeviceHelper.AddDeviceListener() {
						@Override
						public void onGetKey() {
							run(new MyRun() {
								@Override
								public void run() {
									wifiName2.setText(R.string.add_remind_get_key);
								}
							});
						}

						@Override
						public void onSetKey() {
							run(new MyRun() {
								@Override
								public void run() {
									wifiName2.setText(R.string.add_remind_set_key);
								}
							});
						}

						@Override
						public void onConfigFinish() {

							run(new MyRun() {
								@Override
								public void run() {
									// Reset mode needs no server registration, so it passes a
									// result of 201 with event 2 straight to onManageListener,
									// which calls goSuccess.
									onManageListener(201, 2, 0);
								}
							});
						}

						@Override
						public void onFail(int infoResId) {
							// Failures are mapped to guide pages: for T1, "not reset" goes to page
							// 5, and "not found" or a timeout go to page 3. For F1, only a timeout
							// goes to page 3. Every failure then restores the confirm layout.
							switch (device) {
								case t1_2:
								case t1_3:
									switch (infoResId) {
										case R.string.t1_add_fail_not_reset:
											goGuideT1(5);
											break;
										case R.string.add_no_exist:
											goGuideT1(3);
											break;
										case R.string.sys_timeout:
											goGuideT1(3);
											break;
									}
									break;
								case f1:
									switch (infoResId) {
										case R.string.sys_timeout:
											goGuideF1(3);
											break;
									}
									break;

							}

							showConfirmLayout();
						}

					});
				}
			}else{
				addDeviceHelper.configDevice(this, mWifiName, mWifiPass, T1Manage.KEY, new AddDeviceHelper.AddDeviceListener() {
					@Override
					public void onGetKey() {
						run(new MyRun() {
							@Override
							public void run() {
								wifiName2.setText(R.string.add_remind_get_key);
							}
						});
					}

					@Override
					public void onSetKey() {
						run(new MyRun() {
							@Override
							public void run() {
								wifiName2.setText(R.string.add_remind_set_key);
							}
						});
					}

					@Override
					public void onConfigFinish() {
						run(new MyRun() {
							@Override
							public void run() {
								wifiName2.setText(R.string.add_remind_register);
							}
						});
						// The listener is set again before the registration request so that its
						// reply, event 2, reaches this screen.
						t1Manage.setmCallBack(AddDeviceActivity.this);
						// Only t1_2 registers by its parsed id; t1_3, f1 and any other value send
						// the raw scanned code.
						switch (device) {
							case t1_2:
								t1Manage.addDevice(device.getId());
								break;
							default:
								t1Manage.addDeviceNew(mScanResult);
								break;
						}
					}

					@Override
					public void onFail(int infoResId) {
						switch (device) {
							case t1_2:
							case t1_3:
								switch (infoResId) {
									case R.string.t1_add_fail_not_reset:
										goGuideT1(5);
										break;
									case R.string.add_no_exist:
										goGuideT1(3);
										break;
									case R.string.sys_timeout:
										goGuideT1(3);
										break;
								}
								break;
							case f1:
								switch (infoResId) {
									case R.string.sys_timeout:
										goGuideF1(3);
										break;
								}
								break;

						}

						showConfirmLayout();
					}

				});
			}

		}
	}
	private void setDeviceMac(){
		if(device==null){

			// parseLong accepts lower-case hex, so no upper-casing is needed. A 16-digit code with
			// the top bit set overflows a long and throws.
			mDeviceMAC =String.format("%016X",Long.parseLong(mScanResult,16));
		}else{
			mDeviceMAC =String.format("%016X",Long.parseLong(device.getId(),16));
		}
	}

	class AddDeviceTask extends AsyncTask<String, Void, Integer> {
		

		@Override
		protected Integer doInBackground(String... params) {

			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			findViewById(R.id.add_anim).setVisibility(View.GONE);
			mConfirmLayout.setVisibility(View.VISIBLE);
			UlinkNative.readPidListFinish();
			switch (result) {
			case 0:
				goSuccess();
				break;
			case -100:
				showWarningMessage(getString(R.string.add_no_exist));
				break;
			case -2:
				showWarningMessage(getString(R.string.add_repeat));
				break;
			case -101:
				showWarningMessage(getString(R.string.add_fail_config));
				break;
			case -102:
				showWarningMessage(getString(R.string.add_encrypted));
				break;
			case -103:
				showWarningMessage(getString(R.string.add_unknowed_encrypted));
				break;
			default:
				showWarningMessage(getString(R.string.add_fail));
				break;

			}
			
		}
	}

	@Override
	public void onManageListener(int resultCond,int eventCode, Object obj) {
		// Event 0 with -4 stops here: a network-failure dialog with no cancel closes the screen.
		// Any other event 0 is the LAN scan for the device.
		if(eventCode==0 && resultCond==-4){
			showWarningMessageWithoutCancel(ComBase.NET_FAIL_REMIND_RES, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			return;
		}
		if(eventCode==0){
			if(obj!=null){
				t1Manage.setmCallBack(this);
				if(!isResetWifi){
					t1Manage.configT1(mDeviceMAC,T1Manage.KEY);
				}else{
					t1Manage.configT1(mDeviceMAC,T1Manage.t1.getEncryptKey());
				}
			}else{
			    showWarningMessage(getString(R.string.add_no_exist));
				showConfirmLayout();
				return;
			}

		}
		else if(eventCode==1){
			if((Integer)obj == 4){
				showWarningMessage(getString(R.string.t1_add_fail_not_reset));
				showConfirmLayout();
				return;
			}
			if(!isResetWifi){
				t1Manage.setmCallBack(this);
				t1Manage.addDeviceNew(mScanResult);
			}else{
				run(new MyRun() {
					@Override
					public void run() {
						findViewById(R.id.add_anim).setVisibility(View.GONE);
						mConfirmLayout.setVisibility(View.VISIBLE);
						goSuccess();
					}
				});

			}

		}
		else if (eventCode == 2) {
			findViewById(R.id.add_anim).setVisibility(View.GONE);
			mConfirmLayout.setVisibility(View.VISIBLE);
			if(resultCond==201){
				goSuccess();
			}else{
				int resultInt = (Integer) obj;
				switch (resultInt) {
					case R.string.add_fail_added:
						goGuideT1(6,R.string.add_fail_added);
						break;
				}
			}

		}else if(eventCode==17){
			if(obj==null){
				showWarningMessageWithoutCancel(R.string.add_fail_no_new_host_key, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		}
		
	}
	/**
	 * Restores the input state after a failure, with the same title rule as goConfirm, so the user
	 * can retry with button2.
	 */
	private void showConfirmLayout(){
		run(new MyRun() {
			@Override
			public void run() {
				findViewById(R.id.add_anim).setVisibility(View.GONE);
				mConfirmLayout.setVisibility(View.VISIBLE);
				if (isResetWifi) {
			        mTitleView.setText(R.string.t1_set_wifi_reset);
			    } else {
			        mTitleView.setText(R.string.connect_wifi);
			    }
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	private void goChangeWifi(){
		Intent intent = new Intent();
		// Opens the system Wi-Fi picker; onResume reads the new SSID when the user comes back.
		intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
		startActivity(intent);
	}

	/**
	 * goGuideT1 and goGuideF1 differ only in the "type" extra. An optional string resource goes in
	 * as the first vararg, and request code 0 sends the guide's answer to onActivityResult.
	 */
	private void goGuideT1(int position,int...res){
		Intent intent = new Intent(this,GuideAddT1Activity.class);
		intent.putExtra("barcode",mScanResult.toUpperCase());
		intent.putExtra("position",position);
		intent.putExtra("reset",isResetWifi);
		intent.putExtra("type","T1");
		if(res.length!=0){
			intent.putExtra("warnStringRes",res[0]);
		}
		startActivityForResult(intent, 0);
	}


	private void goGuideF1(int position, int...res){
		Intent intent = new Intent(this,GuideAddT1Activity.class);
		intent.putExtra("barcode",mScanResult.toUpperCase());
		intent.putExtra("position",position);
		intent.putExtra("reset",isResetWifi);
		intent.putExtra("type","F1");
		if(res.length!=0){
			intent.putExtra("warnStringRes",res[0]);
		}
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 retries attemptAdd, and -1, the standard RESULT_OK, keeps this screen. Any
		// other code, including a cancel (0), closes it.
		if(resultCode==1){
			attemptAdd();
		}else if(resultCode!=-1){
			finish();
		}
	}
}
