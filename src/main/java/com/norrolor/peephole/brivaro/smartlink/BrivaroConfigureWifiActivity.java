/*
 * Collects the Wi-Fi password for the network the phone is on and passes it, with the network
 * name, to BrivaroScanQrcodeActivity. The name field is prefilled from NetControl when the views
 * are built, and the user can edit it before submitting. One click listener serves the up button,
 * the submit button and the show-password icon. Submitting is blocked unless Wi-Fi is active, and
 * the password must pass a length check and then TextHelper.checkNameLegal.
 */
package com.norrolor.peephole.brivaro.smartlink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.helper.TextHelper;
import com.norrolor.util.PasswordUtil;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

public class BrivaroConfigureWifiActivity extends Activity {

	private static final String TAG = "BrivaroConfigureWifiActivity";
	private EditText mEtWifiName = null;
	private EditText mEtWifiPassword = null;
	private String mWiFiName ="";

	private ImageView mPasswordShowIv;
	/**
	 * Toggled by the eye icon and passed to PasswordUtil to show or mask the password field.
	 */
	private  boolean isShowPassword = false; //默认不显示密码
	private PasswordUtil pwdUtil = new PasswordUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brivaro_smartlink);

		initViews();
	}

	private  void initViews(){
		OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// The Wi-Fi check applies only to the submit button; with Wi-Fi off, the up button
				// and the eye icon still work.
				if ( false == NetControl
						.isWiFiActive(BrivaroConfigureWifiActivity.this)
						&& R.id.brivaroSmartLinkSubmit == view.getId()) {
					Tt.show(BrivaroConfigureWifiActivity.this, getString(R.string.Brivaro_AddDevice_Error_For_JustWifi));
				} else {
					switch (view.getId()) {
						case R.id.customizedActionbarUpback:
							finish();
							break;
						case R.id.brivaroSmartLinkSubmit:
							goScanQrcodeUI();
							break;
						case R.id.BrivaroSmartLink_showPwBt:

							isShowPassword = !isShowPassword;
							pwdUtil.passwordVisibleSwitch(isShowPassword,mEtWifiPassword,mPasswordShowIv);
							break;
						default:
							break;
					}
				}
			}
		};

		findViewById(R.id.customizedActionbarUpback).setOnClickListener(onClickNoDoubleListener);
		TextView customizedActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
		customizedActionbarTitle.setText(getResources().getString(R.string.add_title));

		findViewById(R.id.brivaroSmartLinkSubmit).setOnClickListener(onClickNoDoubleListener);
		// 初始化设置WiFi页面
		mEtWifiName = (EditText) findViewById(R.id.BrivaroSmartLink_etWifiName);
		mEtWifiPassword = (EditText) findViewById(R.id.BrivaroSmartLink_etPassword);
		mPasswordShowIv = (ImageView) findViewById(R.id.BrivaroSmartLink_showPwBt);
		mPasswordShowIv.setOnClickListener(onClickNoDoubleListener);
		// Runs after the EditText fields are found, because preEditWifiName writes into
		// mEtWifiName.
		preEditWifiName();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Masks the password each time the screen comes back to the foreground.
		pwdUtil.passwordVisibleSwitch(false,mEtWifiPassword,mPasswordShowIv);
	}


	/**
	 * 预编辑WiFi名称
	 */
	private void preEditWifiName() {
		mWiFiName = NetControl.getWifiName(BrivaroConfigureWifiActivity.this);
		// The field shows the trimmed name, and the field text is what goes into the
		// intent.
		mEtWifiName.setText(mWiFiName.trim());
	}


	/**
	 * 跳转到扫码界面
	 */
	private void goScanQrcodeUI() {

		String mWiFiPassword = mEtWifiPassword.getText().toString().trim();
		// The trimmed password is checked. Fewer than 8 characters is rejected.
		if(mWiFiPassword.length() < 8){
			Tt.show(this, this.getResources().getString(R.string.Common_WiFiPWD_FormatError));

		} else {

			// A non-zero result is a string resource id that is shown as the error message; 0
			// means the password is accepted.
			int failRes = TextHelper.checkNameLegal(mWiFiPassword);
			if (0 != failRes) {
				Tt.show(this, getString(failRes));
			}else{
				mWiFiPassword = mEtWifiPassword.getText().toString().trim();
				Intent intent = new Intent(
						BrivaroConfigureWifiActivity.this,
						BrivaroScanQrcodeActivity.class);
				intent.putExtra("WIFI_NAME", mEtWifiName.getText().toString());
				// The extras WIFI_NAME and WIFI_PWD carry the network name and password to the
				// QR-code screen; this screen stays open underneath it.
				intent.putExtra("WIFI_PWD", mWiFiPassword);
				startActivity(intent);
			}
		}
	}

}
