/*
 * Screen where the user requests an SMS verification code for a phone number and submits it to
 * open the account on the device platform through EzDeviceHelper. The number is the "tel" intent
 * extra when that is non-empty, otherwise the stored "LoginAccount". EzDeviceHelper reports back
 * through MyHandler messages, and a successful open triggers a token request to the app's own
 * server through HttpUtil. onSuccess stores the returned accessToken and userId and, when "tel" is
 * present, also accepts a device share. It then shows a dialog whose confirm button sends the
 * PUSH_CLOSE broadcast.
 */
package com.dradavex.activity.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.broadcast.MyJumpReceiver;
import com.dradavex.data.EnumEvent;
import com.dradavex.helper.EzDeviceHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RegisterEzviz extends MyBaseActivity implements View.OnClickListener, HttpUtil.OnHttpCallback {
	private static String TAG = RegisterEzviz.class.getSimpleName();
	private EditText etVerification;
	/**
	 * Number shown in the "sent to" title; each request recomputes it from "LoginAccount",
	 * replaced by a non-empty "tel" extra.
	 */
	private String mobileNumber = "";
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_ezviz);
		init();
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

	private void init() {
		findViewById(R.id.registerEzviz_btConfirm).setOnClickListener(this);
		findViewById(R.id.registerEzviz_tvGetVerification).setOnClickListener(this);
		etVerification = (EditText) findViewById(R.id.registerEzviz_etVeri);
		mobileNumber = MySampleDate.get().getStringValue("LoginAccount");
	}

	@SuppressWarnings("unused")
	private void obtainIntent() {

	}

	/**
	 * 检查是否有误
	 * 
	 * @return true 存在错误需要提示; false 不存在错误
	 */
	private boolean checkHasError() {
		// Only rejects an empty trimmed code; any non-empty text passes to openEzvizServer.
		boolean isErrorHas = false;
		String veri = etVerification.getText().toString().trim();
		if (veri.isEmpty()) {
			Tt.show(this, getResources().getString(R.string.notNull));
			isErrorHas = true;
		}
		return isErrorHas;
	}

	/** 获取验证码 */
	private void obtainEzvizSMSVerification() {
		mobileNumber = MySampleDate.get().getStringValue("LoginAccount");
		tel = getIntent().getStringExtra("tel");
		if (!TextUtils.isEmpty(tel))
			mobileNumber = tel;
		// Each request gets a fresh MyHandler; the outcome arrives as a Message whose what maps to
		// GetEzvizSMSSuccess or GetEzvizSMSFail.
		EzDeviceHelper.getEzvizPlatSMSVerification(new MyHandler(this), mobileNumber);
	}

	/** 开启萤石服务器 */
	private void openEzvizServer() {
		Lg.i(TAG, "开通萤石平台");
		mobileNumber = MySampleDate.get().getStringValue("LoginAccount");
		String tel = getIntent().getStringExtra("tel");
		if (!TextUtils.isEmpty(tel))
			mobileNumber = tel;
		// onClick only calls this after checkHasError passed, so sms is non-empty here.
		String sms = etVerification.getText().toString().trim();
		EzDeviceHelper.opentEzvizPlatServer(new MyHandler(this), mobileNumber, sms);
	}

	/** 更新页面 */
	private void updateActivity(EnumEvent state) {
		switch (state) {
		case GetEzvizSMSSuccess:
			findViewById(R.id.registerEzviz_LayoutTitle).setVisibility(View.VISIBLE);
			TextView tv = (TextView) findViewById(R.id.registerEzviz_tvTitle);
			String title = getResources().getString(R.string.sendToMobil);
			// mobileNumber is the value chosen in the latest obtainEzvizSMSVerification call, so
			// the title names the number the code went to.
			title = String.format(title, mobileNumber);
			tv.setText(title);
			break;
		default:
			break;
		}
	}

	/** 从自己的服务器获取萤石的token */
	public void obtainEzvivTokeyFromSelf() {
		Lg.i(TAG, "从服务端获取萤石的TOKEN");
		String account = MySampleDate.get().getStringValue("LoginAccount");
		// Path is built from the stored account, e.g. account "user1" gives "ysyun/user1".
		String Event = "ysyun/" + account;
		HttpUtil httpUtil = HttpUtil.getI();
		// HttpUtil is a shared instance, so the callback is set again before every request to
		// route its result to this activity's onSuccess/onError.
		httpUtil.setEntireCallback(this);
		httpUtil.Get(Event, null, EnumEvent.GetEzTokeyFromSelf.getEventCode(), MySampleDate.get().getToKen());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerEzviz_tvGetVerification:
			obtainEzvizSMSVerification();
			break;
		case R.id.registerEzviz_btConfirm:
			if (!checkHasError()) {
				openEzvizServer();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(int successCode, String result, int eventCode) {
		// Only GetEzTokeyFromSelf is handled; the AcceptShareMe reply also arrives here and falls
		// through to default.
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		Lg.i(TAG, "onSuccess event :" + event);
		Lg.i(TAG, "result :" + result);
		switch (event) {
		case GetEzTokeyFromSelf:
			HashMap<String, String> reesultMap = ComBase.transHashMap(result);
			MySampleDate.get().saveStringValue("EzvizTokey", reesultMap.get("accessToken"));
			MySampleDate.get().saveStringValue("EzvizUserId", reesultMap.get("userId"));
			// Setting the helper's static fields makes the new token and user id available to
			// EzDeviceHelper without reading them back from storage.
			EzDeviceHelper.mEvzivToken = reesultMap.get("accessToken");
			EzDeviceHelper.mEzvivUserId = reesultMap.get("userId");
			Lg.i(TAG, "从服务端获取萤石的Token");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("tel"))) {
				String shareId=getIntent().getStringExtra("shareId");
				HttpUtil httpUtil = HttpUtil.getI();
				httpUtil.setEntireCallback(this);
				// PUT with an empty parameter map to devices/share/check/<shareId>/accept, where
				// shareId comes from the intent extra.
				httpUtil.Put("devices/share/check/"+shareId+"/accept", new HashMap<String, String>(), EnumEvent.AcceptShareMe.getEventCode(), MySampleDate.get().getToKen());
			}
			// Shown whether or not a share accept was sent and before its reply arrives.
			showWarningMessageWithoutCancel(R.string.personal_tel_bind_remind, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent().setAction(MyJumpReceiver.PUSH_CLOSE);
					sendBroadcast(intent);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int errorCode, String result, int eventCode) {
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		Lg.e(TAG, "onError event :" + event);
		Lg.e(TAG, "result :" + result);
		Lg.e(TAG, " errorCode :" + errorCode);
		// The raw server result text is shown to the user.
		Tt.show(this, result);
	}

	public class MyHandler extends Handler {
		WeakReference<RegisterEzviz> reference;

		public MyHandler(RegisterEzviz registerEzviz) {
			reference = new WeakReference<RegisterEzviz>(registerEzviz);
		}

		@Override
		public void handleMessage(Message msg) {
			// Returns without acting once the weak reference has been cleared.
			RegisterEzviz registerEzviz = reference.get();
			if (registerEzviz == null) {
				return;
			}
			super.handleMessage(msg);
			EnumEvent event = EnumEvent.intMapValue(msg.what);
			Lg.i(TAG, "handleMessage event:" + event);
			switch (event) {
			case GetEzvizSMSSuccess:// 获取萤石短信验证码接口调用成功
				updateActivity(event);
				break;
			case GetEzvizSMSFail:// 获取萤石短信验证码接口调用失败
				// Fail events are expected to carry an object in msg.obj, shown via toString.
				Tt.show(registerEzviz, msg.obj.toString());
				break;
			case OpenEzvizServerSuccess:// 开启萤石平台服务成功
				// Opening succeeded, so the chain continues with the token request; its reply
				// comes to onSuccess.
				obtainEzvivTokeyFromSelf();
				break;
			case OpenEzvizServerFail:// 开启萤石平台服务失败
				Tt.show(registerEzviz, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	}
}
