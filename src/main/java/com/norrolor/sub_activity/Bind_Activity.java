/*
 * Binds a mobile number or email address to the signed-in account, optionally after a security
 * check against the one already on file. mAccountType drives every branch: 1 and 2 bind a phone or
 * an email, 3 and 4 run the security check for those same kinds, and a passed check lowers it by 2
 * into plain binding. A code request posts to the server and, on success, MyHandler runs a resend
 * countdown on the code button. Submit validates the typed code and posts the bind or the check,
 * and every answer returns through onSuccess or onError keyed by its EnumEvent code.
 */
package com.norrolor.sub_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.activity.register.RegisterEzviz;
import com.norrolor.control.UserManage;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.ShareMeInfo;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class Bind_Activity extends MyBaseActivity implements HttpUtil.OnHttpCallback, HttpUtil.OnManageCallBack {
	private EditText etAccount;
	private EditText etVerification;
	private Button btSubmit;
	private TextView tvVeriBt;
	private TextView tvTitle;
	private LinearLayout llTitle;

	private OnClickNoDoubleListener onClickLister;

	/**
	 * Filled only by checkTelAccountError or checkEMailAccountError, that is, when a phone or
	 * email code is requested; the bind requests send this value, not whatever the field holds at
	 * submit time.
	 */
	private String mAccount = "";
	private String mVerification;
	/**
	 * Code typed during the security step; it is posted by checkSecverify and, once set, also sent
	 * as vertifyCode with later phone or email code requests.
	 */
	private String mSafeVerification;
	/**
	 * 1 phone bind, 2 email bind, 3 and 4 security check for phone and email; set from the intent
	 * and lowered by 2 in finishSafeVerification.
	 */
	private int mAccountType = 0;
	/**
	 * Set once a submit request is posted and cleared on bind success, on a passed security check
	 * and on any error, so repeated taps send nothing while a request is pending.
	 */
	private boolean isBinding = false;
	private boolean isGetVerification = false;
	/**
	 * Shared with MyHandler: true makes the countdown stop at its next tick, and each MyHandler
	 * construction sets it back to false.
	 */
	private boolean loopStop = true;
	private ShareMeInfo shareMeInfo;

	private static String TAG = Bind_Activity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_activity);
		// The intent must be read first, because intActivity switches on mAccountType to set up
		// the texts.
		intIntent();
		intActivity();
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

	private void intActivity() {
		onClickLister = new OnClickNoDoubleListener() {
			@Override
			public void onNoDoubleClick(View v) {
				switch (v.getId()) {
				case R.id.BindActivity_ivBack:
					shareMeInfo = null;
					finish();
					break;
				case R.id.BindActivity_submitBt:
					submitBindEvent();
					break;
				case R.id.BindActivity_getVerificationBt:
					getVerification();
					break;
				}
			}
		};

		findViewById(R.id.BindActivity_ivBack).setOnClickListener(onClickLister);
		btSubmit=(Button)findViewById(R.id.BindActivity_submitBt);
		llTitle =(LinearLayout)findViewById(R.id.BindActivity_layoutTitle);
		tvTitle=(TextView)findViewById(R.id.BindActivity_tvTitle);
		tvVeriBt=(TextView) findViewById(R.id.BindActivity_getVerificationBt);
		etAccount=(EditText)findViewById(R.id.BindActivity_editAccount);
		etVerification=(EditText)findViewById(R.id.BindActivity_editAccountVeri);

		etVerification.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Submit is usable only while the code field has text; the full checks run later
				// in checkVerificationCode.
				if (!TextUtils.isEmpty(s)) {
					setSubmitBtnEnable(true);
				} else {
					setSubmitBtnEnable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		tvVeriBt.setOnClickListener(onClickLister);
		btSubmit.setOnClickListener(onClickLister);

		// Types 3 and 4 prefill the phone or mail already on the user and lock the field, since
		// the check is against that existing account.
		switch (mAccountType) {
		case 1:
			((TextView)findViewById(R.id.BindActivity_tvTip)).setText(R.string.BindMobilenumber);
			etAccount.setHint(R.string.plsInputMobile);
			btSubmit.setText(R.string.Bind);
			break;
		case 2:
			((TextView)findViewById(R.id.BindActivity_tvTip)).setText(R.string.BindEMail);
			etAccount.setHint(R.string.plsInputEMail);
			btSubmit.setText(R.string.Bind);
			break;
		case 3:
			((TextView)findViewById(R.id.BindActivity_tvTip)).setText(R.string.bind_safe_title);
			etAccount.setText(UserManage.user.getTel());
			etAccount.setEnabled(false);
			btSubmit.setText(R.string.sys_next);
			break;
		case 4:
			((TextView)findViewById(R.id.BindActivity_tvTip)).setText(R.string.bind_safe_title);
			etAccount.setText(UserManage.user.getMail());
			etAccount.setEnabled(false);
			btSubmit.setText(R.string.sys_next);
			break;
		}

		// Starts disabled; this also detaches the listener set just above until code text appears.
		setSubmitBtnEnable(false);
	}

	private void intIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to phone binding. Example: AccountType 2 with secverify
			// true gives 4, an email security check before the bind.
			mAccountType =intent.getIntExtra("AccountType", 1);
			if (intent.getBooleanExtra("secverify", false)) {
				mAccountType += 2;
			}

			shareMeInfo = (ShareMeInfo) intent.getSerializableExtra("shareInfo");
		}
	}

	private void getSecverify() {
		HashMap<String, String> param = new HashMap<String, String>();
		// The server type is the bind kind: 3 sends 1 and 4 sends 2.
		param.put("type", String.valueOf(mAccountType - 2));
		HttpUtil mHttpHelper = HttpUtil.getI();
		mHttpHelper.setEntireCallback(this);
		mHttpHelper.Post("secverify", param, EnumEvent.Secverify.getEventCode(),
				MySampleDate.get().getStringValue("ToKen"));
	}

	private void checkSecverify() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("vertifyCode", mSafeVerification);
		param.put("type", String.valueOf(mAccountType - 2));
		HttpUtil mHttpHelper = HttpUtil.getI();
		mHttpHelper.setEntireCallback(this);
		mHttpHelper.Post("checksecverify", param, EnumEvent.CheckSecverify.getEventCode(),
				MySampleDate.get().getStringValue("ToKen"));
	}

	private void getPhoneVerification() {
		if (!checkTelAccountError()) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("tel", mAccount);// 手机号

			// Present only after the security step has stored its code.
			if (mSafeVerification != null && !mSafeVerification.isEmpty()) {
				param.put("vertifyCode", mSafeVerification);
			}

			HttpUtil mHttpHelper = HttpUtil.getI();
			mHttpHelper.setEntireCallback(this);
			mHttpHelper.Post("bindtelcode", param, EnumEvent.GetBindPhoneVerifiCode.getEventCode(),
					MySampleDate.get().getStringValue("ToKen"));
		}
	}

	private void getEMailVerification() {
		if (!checkEMailAccountError()) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("mail", mAccount);

			if (mSafeVerification != null && !mSafeVerification.isEmpty()) {
				param.put("vertifyCode", mSafeVerification);
			}

			HttpUtil mHttpHelper = HttpUtil.getI();
			mHttpHelper.setEntireCallback(this);
			mHttpHelper.Post("bindmailcode", param, EnumEvent.GetBingEMailVerifiCode.getEventCode(),
					MySampleDate.get().getStringValue("ToKen"));
		}
	}

	private void getVerification() {
		isGetVerification = true;
		switch (mAccountType) {
		case 1:
			getPhoneVerification();// 获取验证码
			break;
		case 2:
			getEMailVerification();// 获取验证码
			break;
		case 3:
		case 4:
			getSecverify();// 验证
			break;
		}
	}

	/**
	 * Returns true on error after showing a toast, checking emptiness first and then the mobile
	 * format; mAccount takes the trimmed text even when the check fails.
	 */
	private boolean checkTelAccountError() {
		boolean error = false;
		String errorHint = "";

		mAccount = etAccount.getText().toString().trim();
		if (mAccount.isEmpty()) {
			errorHint = getString(R.string.NotMobile);
			error = true;
		}

		if (!error) {
			if (!ComBase.isMobileNO(mAccount)) {
				errorHint = getString(R.string.ErrorMobile);
				error = true;
			}
		}

		if (error)
			Tt.show(this ,errorHint);

		return error;
	}

	/**
	 * Same pattern as the phone check, with the email format test and email messages.
	 */
	private boolean checkEMailAccountError() {
		boolean error = false;
		String errorHint = "";

		mAccount = etAccount.getText().toString().trim();
		if (mAccount.isEmpty()) {
			errorHint = getString(R.string.NotEMail);
			error = true;
		}

		if (!error) {
			if (!ComBase.isEmail(mAccount)) {
				errorHint = getString(R.string.ErrorEMail);
				error = true;
			}
		}

		if (error)
			Tt.show(this ,errorHint);

		return error;
	}

	/**
	 * Returns true when input is unusable, focusing the code field and toasting the first failing
	 * check. For types 1 and 2 an empty mAccount means no code was requested yet, because only the
	 * code request fills it. Codes must be exactly 6 characters after trimming, so "12345" or
	 * "1234567" are refused.
	 */
	private boolean checkVerificationCode() {
		boolean error = false;
		String errorHint = "";

		if (etAccount.getText().toString().isEmpty()) {
			error = true;
			// Any type other than 1 gets the email prompt.
			if (mAccountType == 1)
				errorHint = getString(R.string.plsInputMobile);
			else
				errorHint = getString(R.string.plsInputEMail);
		}

		switch (mAccountType) {
		case 1:
		case 2:
			mVerification = etVerification.getText().toString().trim();
			if (!error) {
				if (mVerification.isEmpty()) {
					error = true;
					errorHint = getString(R.string.plsInputVerification);
				}
			}
			if (!error) {
				if (mAccount.isEmpty()) {
					errorHint = getString(R.string.plsGetCorrectVerification);
					error = true;
				}
			}
			if (!error) {
				if (mVerification.length() != 6) {
					errorHint = getString(R.string.plsSetCorrectVerification);
					error = true;
				}
			}
			break;
		case 3:
		case 4:
			// Stored here so checkSecverify posts the code that just passed these checks.
			mSafeVerification = etVerification.getText().toString().trim();
			if (!error) {
				if (mSafeVerification.isEmpty()) {
					error = true;
					errorHint = getString(R.string.plsInputVerification);
				}
			}
			if (!error) {
				if (mSafeVerification.length() != 6) {
					errorHint = getString(R.string.plsSetCorrectVerification);
					error = true;
				}
			}
			break;
		}

		if (error) {
			etVerification.requestFocus();
			Tt.show(this ,errorHint);
		}

		return error;
	}

	/**
	 * Validates, then posts only if no submit is pending; isBinding is raised after dispatch and
	 * lowered by the result callbacks.
	 */
	private void submitBindEvent() {
		if (!checkVerificationCode()) {
			if (!isBinding) {
				mVerification = etVerification.getText().toString().trim();

				switch (mAccountType) {
				case 1:
					submitPhoneBind();
					break;
				case 2:
					submitEMailBind();
					break;
				case 3:
				case 4:
					checkSecverify();
					break;
				}

				isBinding = true;
			}
		}
	}

	/**
	 * Posts the account from the last code request with the typed code; the answer comes back as
	 * BindPhoneEvent.
	 */
	private void submitPhoneBind() {
		Lg.i(TAG, "提交手机号绑定事件！");
		Lg.i(TAG, "手机号："+mAccount);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tel", mAccount);
		param.put("vertifyCode", mVerification);
		HttpUtil httpUtil = HttpUtil.getI();
		httpUtil.setEntireCallback(this);
		httpUtil.Post("bindtel", param, EnumEvent.BindPhoneEvent.getEventCode(),
				MySampleDate.get().getStringValue("ToKen"));
	}

	/**
	 * Email counterpart of submitPhoneBind; the answer comes back as BindEMailEvent.
	 */
	private void submitEMailBind() {

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mail", mAccount);
		param.put("vertifyCode", mVerification);
		HttpUtil httpUtil = HttpUtil.getI();
		httpUtil.setEntireCallback(this);
		httpUtil.Post("bindmail", param, EnumEvent.BindEMailEvent.getEventCode(),
				MySampleDate.get().getStringValue("ToKen"));

	}

	/* ********************************* Override ******************************************* */
	@Override
	public void onSuccess(int successCode, String result, int eventCode) {
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		Lg.i(TAG, "onSuccess event :" + event);
		Lg.i(TAG, "result :"+ result);
		switch (event) {
		case Secverify:
			new MyHandler(this);
			Tt.show(this ,getString(R.string.sendVerificationSuccess));
			// Starts a fresh countdown handler; its first tick shows the remaining seconds one
			// second later.
			sendMsgDelayed(LoopEvent, new MyHandler(this));

			llTitle.setVisibility(View.VISIBLE);
			// In the security step mAccount is not filled, so the title uses the locked field's
			// text.
			if (mAccountType == 3) {
				tvTitle.setText(String.format(getString(R.string.sendToMobil), etAccount.getText().toString().trim()));
			} else {
				tvTitle.setText(String.format(getString(R.string.sendToEMail), etAccount.getText().toString().trim()));
			}
			break;

		case CheckSecverify:
			// A passed check turns the screen into the matching plain bind.
			finishSafeVerification();
			break;
		
		case GetBindPhoneVerifiCode://获取绑定验证码
			new MyHandler(this);
			Tt.show(this ,getString(R.string.sendVerificationSuccess));
			sendMsgDelayed(LoopEvent, new MyHandler(this));
			llTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(String.format(getString(R.string.sendToMobil), mAccount));
			break;
			
		case GetBingEMailVerifiCode://获取绑定验证码
			new MyHandler(this);
			Tt.show(this ,getString(R.string.sendVerificationSuccess));
			sendMsgDelayed(LoopEvent, new MyHandler(this));
			llTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(String.format(getString(R.string.sendToEMail), mAccount));
			break;
			
		case BindPhoneEvent:// 绑定手机结果
		case BindEMailEvent:// 绑定邮箱结果
			// Tells receivers of this action to refresh and hands RESULT_OK to the caller before
			// closing.
			isBinding = false;
			Intent i = new Intent();
			i.setAction("SelfFragment.RefreshBroadcastReceiver.EZ");
			sendBroadcast(i);
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int errorCode, String result, int eventCode) {
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		Lg.e(TAG, "onError event :" + event);
		Lg.e(TAG, "errorCode :"+ errorCode);
		Lg.e(TAG, "result :"+ result);
		// Any failed request reopens submit; ErrorHelper shows the message from the code, result
		// and event.
		isBinding = false;
		ErrorHelper.getE(this).showError(errorCode, result, eventCode);
	}

	/**
	 * The what value of the countdown's self-posted messages.
	 */
	private static final int LoopEvent = 6001;// 倒计时事件编码

	/**
	 * Counts down on the code button, one tick per second: each tick shows count, decrements it
	 * and reposts itself. Example: from 60 the button reads 60 down to 1 over 60 ticks, and the
	 * 61st tick, with count 0, restores the clickable button. The activity is held weakly and
	 * ticks are ignored once it is gone.
	 */
	private class MyHandler extends Handler {
		private WeakReference<Activity> weakReference;
		private int count = 60;
		private Activity activity;

		public MyHandler(Activity activity) {
			weakReference = new WeakReference<Activity>(activity);
			loopStop = false;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			activity = weakReference.get();
			if (activity != null) {
				switch (msg.what) {
				case LoopEvent:
					// Either end condition restores the normal text and colour and posts nothing
					// more, ending the loop.
					if (count < 1 || loopStop) {// 倒计时结束
						tvVeriBt.setClickable(true);
						tvVeriBt.setText(R.string.obtainVerification);
						tvVeriBt.setTextColor(getResources().getColor(R.color.main_color));
					} else {
						tvVeriBt.setClickable(false);
						String s = getString(R.string.afterObtainVerification);
						// Shows the current count, then decrements it for the next tick.
						s = String.format(s, String.valueOf(count--));
						tvVeriBt.setText(s);
						tvVeriBt.setTextColor(getResources().getColor(R.color.main_disable));
						sendMsgDelayed(LoopEvent, this);
					}
					break;
				}
			}
		}
	}

	/**
	 * Each tick, including the first, waits one second.
	 */
	private void sendMsgDelayed(int what, Handler handler) {
		Message msg = Message.obtain();
		msg.what = what;
		handler.sendEmptyMessageDelayed(what, 1 * 1000);
	}

	@Override
	public void onManageListener(int resultCond, int eventCode, Object obj) {
		// Result 0 only shows a warning. Event 720 opens RegisterEzviz with the user's phone and
		// the shared state id from the intent's shareInfo.
		if (resultCond == 0) {
			showWarningMessage(getString(R.string.Sys_exepect));
			return;
		}
		switch (eventCode) {
		case 720:
			Intent intent = new Intent(this, RegisterEzviz.class);
			intent.putExtra("tel", UserManage.user.getTel());
			intent.putExtra("shareId", String.valueOf(shareMeInfo.getSharedStateId()));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Ends the security step: lowers 3 or 4 to 1 or 2, stops the countdown and resets the form so
	 * a new account can be typed; mSafeVerification is kept and goes with the next code request.
	 */
	private void finishSafeVerification() {
		mAccountType = mAccountType - 2;
		isGetVerification = false;
		loopStop = true;
		isBinding = false;
		llTitle .setVisibility(View.GONE);
		switch (mAccountType) {
		case 1:
			((TextView)findViewById(R.id.BindActivity_tvTip)).setText(R.string.BindMobilenumber);
			etAccount.setHint(R.string.plsInputMobile);
			break;
		case 2:
			((TextView)findViewById(R.id.BindActivity_tvTip)).setText(R.string.BindEMail);
			etAccount.setHint(R.string.plsInputEMail);
			break;
		}
		// The field held the existing account; clearing and unlocking it lets the new one be
		// entered.
		etAccount.setText("");
		etAccount.setEnabled(true);
		etAccount.requestFocus();
		etVerification.setText("");
		btSubmit.setText(getString(R.string.Bind));
		setSubmitBtnEnable(false);
		findViewById(R.id.BindActivity_editVeriLayout).invalidate();
	}

	/**
	 * 设置提交按钮是否可点击
	 */
	private void setSubmitBtnEnable(boolean enable) {
		// Disabling also removes the click listener and enabling reattaches onClickLister, so
		// onClickLister must be assigned before the first call.
		btSubmit.setEnabled(enable);
		if (enable) {
			btSubmit.setBackgroundResource(R.drawable.static_button);
			btSubmit.setTextColor(getResources().getColor(R.color.white_text));
			btSubmit.setOnClickListener(onClickLister);
		} else {
			btSubmit.setBackgroundResource(R.drawable.main_button_disable);
			btSubmit.setTextColor(getResources().getColor(R.color.main_disable));
			btSubmit.setOnClickListener(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends a running resend countdown on its next tick.
		loopStop = true;
	}
}
