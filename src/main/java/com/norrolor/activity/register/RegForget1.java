/*
 * First step of registration or password recovery, where the user picks phone (type 1) or e-mail
 * (type 2), requests a verification code and submits it. The "UseBehave" intent extra chooses
 * between the register and forgot-password endpoints for both the code request and the code check.
 * A successful code request starts a countdown on MyHandler that disables the request button and
 * blocks switching type. Submitting runs local checks, including that the field still matches the
 * account the code was sent to, then asks the server to verify the code. On success it opens
 * RegisterThird with account, type, code and UseBehave. All requests go through the shared
 * HttpUtil with this activity as callback, and the event code tells the replies apart.
 */
package com.norrolor.activity.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.activity.LoginActivity;
import com.norrolor.data.EnumEvent;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.SecretClick;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 注册或忘记密码1、输入手机号码或邮箱
 * 
 * @use 1、输入手机号或者邮箱，用于验证码发送
 * 
 */
public class RegForget1 extends Activity implements View.OnClickListener, HttpUtil.OnHttpCallback {
	private static String TAG = RegForget1.class.getSimpleName();
	/**
	 * Message what used for each countdown tick; pending ticks are removed on destroy and when the
	 * account type changes.
	 */
	private static final int LoopEvent = 6001;
	/**
	 * Non-null only from a successful code send until destroy or a type switch.
	 */
	private MyHandler myHandler;
	private TextView tvTip;// 上方提示
	private EditText etAccount, etVeri;// 电话号码、验证码
	private TextView tvVeriBt;// 获取验证码按钮
	private LinearLayout llTitle;// 验证码获取的提示框
	private TextView tvTitle;// 验证码获取的提示文本
	private ComBase.UseBehave useBehave;
	@SuppressWarnings("unused")
	private boolean isBack = false;
	/**
	 * Captured only when a code is requested; submit later requires the account field to equal it.
	 */
	private String mAccount = "";// 验证码对象的手机或邮箱
	/**
	 * 1 for phone, 2 for e-mail; sent as accountType or type in the code request.
	 */
	private int mAccountType = 1;// 类型
	/**
	 * Kept in step with mAccountType so selectPhoneOrEmail can skip redrawing a tab already shown.
	 */
	private int mState = 1;// 按钮点击的类型
	private String mAccountVerification;// 验证码对象的验证码
	/**
	 * True from a successful send until the countdown ends; while true the account type cannot be
	 * changed.
	 */
	private boolean gotCode = false;// 是否已经获取了验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_forget_1);
		init();
	}

	private void init() {
		findViewById(R.id.RegForget_1_Layout).setOnClickListener(this);
		findViewById(R.id.RegForget_1_ivBack).setOnClickListener(this);
		findViewById(R.id.RegForget_1_submitBt).setOnClickListener(this);
		findViewById(R.id.RegForget_1_phoneLayout).setOnClickListener(this);
		findViewById(R.id.RegForget_1_eMailLayout).setOnClickListener(this);
		tvTip = (TextView) findViewById(R.id.RegForget_1_tvTip);
		etAccount = (EditText) findViewById(R.id.RegForget_1_editAccount);
		etVeri = (EditText) findViewById(R.id.RegForget_1_editAccountVeri);
		tvVeriBt = (TextView) findViewById(R.id.RegForget_1_getVerificationBt);
		llTitle = (LinearLayout) findViewById(R.id.RegForget_1_layoutTitle);
		tvTitle = (TextView) findViewById(R.id.secondChange_tvTitle);

		tvVeriBt.setOnClickListener(this);
		// Matches the initial mAccountType of 1.
		etAccount.setInputType(InputType.TYPE_CLASS_PHONE); // 设置为电话类型
		obtainIntentData();
		updateActivity();
		// SecretClick's completion callback requests a code through the test endpoint instead of
		// the normal one.
		SecretClick.set(findViewById(R.id.RegForget_1_tvTip), 10, new SecretClick.ClickCompleteListener() {
			@Override
			public void onCompleteClick() {
				secretGetVerification();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending ticks stops the countdown from updating the button after the screen is
		// gone.
		if (myHandler != null) {
			myHandler.removeMessages(LoopEvent);
			myHandler = null;
		}
	}

	@SuppressLint("StringFormatInvalid")
	@Override
	public void onClick(View v) {
		ComBase.hideInputMethod(this);
		switch (v.getId()) {
		case R.id.RegForget_1_ivBack:
			enterBack();
			break;
		case R.id.RegForget_1_phoneLayout:
			selectPhoneOrEmail(1);
			break;
		case R.id.RegForget_1_eMailLayout:
			selectPhoneOrEmail(2);
			break;
		case R.id.RegForget_1_getVerificationBt:
			obtainVerification();
			break;
		case R.id.RegForget_1_submitBt:
			submitVerificationCodeCheck();
			break;
		default:
			break;
		}
	}

	/** 选择手机号或者邮箱注册 */
	private void selectPhoneOrEmail(int accountType) {
		if (accountType == mAccountType) {
			return;
		}
		// Switching type during a countdown would detach the sent code from the account field, so
		// it is refused with a message.
		if (gotCode) {
			Tt.show(this, getString(R.string.regiter_change_remind));
			return;
		}
		mAccountType = accountType;
		if (mState == mAccountType) {
			return;
		}
		mState = mAccountType;
		// Both tabs are first reset to the disabled look, then the switch below highlights the
		// selected one.
		TextView tvPhone = (TextView) findViewById(R.id.RegForget_1_phoneText);
		tvPhone.setTextColor(getResources().getColor(R.color.text_disable));
		View viewPhone = findViewById(R.id.RegForget_1_phoneView);
		viewPhone.setVisibility(View.INVISIBLE);
		TextView tvEM = (TextView) findViewById(R.id.RegForget_1_eMailText);
		tvEM.setTextColor(getResources().getColor(R.color.text_disable));
		View viewEM = findViewById(R.id.RegForget_1_eMailView);
		viewEM.setVisibility(View.INVISIBLE);
		findViewById(R.id.RegForget_1_selectEMailTitle).setVisibility(View.INVISIBLE);
		// The field is cleared but mAccount is not, so submit fails the account-match check until
		// a new code is requested or the same account is retyped.
		etAccount.setText("");
		if (myHandler != null) {
			myHandler.removeMessages(LoopEvent);
			myHandler = null;
		}
		tvVeriBt.setEnabled(true);
		tvVeriBt.setText(R.string.obtainVerification);
		tvVeriBt.setTextColor(getResources().getColor(R.color.main_color));
		switch (mAccountType) {
		case 1:
			tvPhone.setTextColor(getResources().getColor(R.color.main_color));
			viewPhone.setVisibility(View.VISIBLE);
			etAccount.setHint(R.string.plsInputMobile);
			etAccount.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 2:
			tvEM.setTextColor(getResources().getColor(R.color.main_color));
			viewEM.setVisibility(View.VISIBLE);
			// The extra e-mail title is shown only outside the Forget flow.
			if (!useBehave.equals(ComBase.UseBehave.Forget)) {
				findViewById(R.id.RegForget_1_selectEMailTitle).setVisibility(View.VISIBLE);
			}
			etAccount.setHint(R.string.plsInputEMail);
			etAccount.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		default:
			break;
		}
	}

	private void enterBack() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("UseBehave", useBehave);
		// CLEAR_TOP returns to an existing LoginActivity instance in the task and passes UseBehave
		// back.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void enterNext() {
		Lg.i(TAG, "enter next Account :" + mAccount);
		Lg.i(TAG, "enter next mAccountType :" + mAccountType);
		Lg.i(TAG, "enter next UseBehave :" + useBehave);
		Intent intent = new Intent(this, RegisterThird.class);
		intent.putExtra("Account", mAccount);
		intent.putExtra("AccountType", mAccountType);
		// The code is read again from the field rather than from mAccountVerification.
		intent.putExtra("Verification", etVeri.getText().toString().trim());
		intent.putExtra("UseBehave", useBehave);
		startActivity(intent);
	}

	@SuppressWarnings("static-access")
	private void submitVerificationCodeCheck() {
		mAccountVerification = etVeri.getText().toString().trim();
		if (checkVeriCodeError()) {
			return;
		}
		HttpUtil httpUtil = HttpUtil.getI();
		HashMap<String, String> params = new HashMap<String, String>();
		// Both flows send username and vertifyCode and differ only in endpoint and event code;
		// other UseBehave values send nothing.
		switch (useBehave) {
		case Register:
			params.put("username", mAccount);
			params.put("vertifyCode", mAccountVerification);
			httpUtil.setEntireCallback(this);
			httpUtil.Post("checkregcode", params, EnumEvent.CheckVerificationCode.getEventCode());
			break;
		case Forget:
			params.put("username", mAccount);
			params.put("vertifyCode", mAccountVerification);
			httpUtil.setEntireCallback(this);
			httpUtil.Post("checkforgotcode", params, EnumEvent.CheckForgetVerificationCode.getEventCode());
			break;
		default:
			break;
		}
	}

	/** 电话号码和邮箱的判断 */
	private boolean checkAccountError() {
		// Checks run in order, empty, then format, then (e-mail only) length, and the first
		// failure sets the message; e.g. a well-formed 61-character e-mail gets MailLeng60.
		boolean isError = false;
		String errorTitle = "";
		String account = etAccount.getText().toString().trim();
		if (account.isEmpty()) {
			isError = true;
			if (mAccountType == 1) {
				errorTitle = getResources().getString(R.string.NotMobile);
			} else {
				errorTitle = getResources().getString(R.string.NotEMail);
			}
		}
		if (!isError) {
			switch (mAccountType) {
			case 1:
				isError = !ComBase.isMobileNO(account);
				if (isError) {
					errorTitle = getString(R.string.ErrorMobile);
				} else {
					errorTitle = "";
				}
				break;
			case 2:
				isError = !ComBase.isEmail(account);// 邮箱规则判断
				if (isError) {
					errorTitle = getString(R.string.ErrorEMail);
				} else {
					errorTitle = "";
				}
				if (!isError) {
					if (account.length() > 60) {
						errorTitle = getString(R.string.MailLeng60);
						isError = true;
					}
				}
				break;
			default:
				break;
			}
		}
		if (isError) {
			etAccount.requestFocus();
			Tt.show(this, errorTitle);
		}
		return isError;
	}

	/** 验证码页面检查正确性 */
	private boolean checkVeriCodeError() {
		// Ordered checks where the first failure wins: field empty, no code requested, field
		// differs from mAccount, code empty, code length not 6; e.g. code "12345" has length 5 and
		// gets plsSetCorrectVerification.
		boolean isError = false;
		String errorTitle = "";
		View errorView = null;
		mAccountVerification = etVeri.getText().toString().trim();
		// This emptiness test uses the untrimmed text, unlike the match test below, which trims.
		if (etAccount.getText().toString().isEmpty()) {
			isError = true;
			if (mAccountType == 1) {
				errorTitle = getResources().getString(R.string.NotMobile);
			} else {
				errorTitle = getResources().getString(R.string.NotEMail);
			}
			errorView = etAccount;
		}
		if (!isError) {
			if (mAccount.isEmpty()) {
				isError = true;
				errorTitle = getResources().getString(R.string.plsGetVerification);
				errorView = etAccount;
			}
		}
		if (!isError) {
			if (!mAccount.equals(etAccount.getText().toString().trim())) {
				isError = true;
				errorTitle = getString(R.string.AccountNotEquals);
				errorView = etAccount;
			}
		}
		if (!isError) {
			if (mAccountVerification.isEmpty()) {
				isError = true;
				errorTitle = getString(R.string.plsInputVerification);
				errorView = etVeri;
			}
		}
		if (!isError) {
			if (mAccountVerification.length() != 6) {
				isError = true;
				errorTitle = getString(R.string.plsSetCorrectVerification);
				errorView = etVeri;
			}
		}
		if (isError) {
			if (errorView != null) {
				errorView.requestFocus();
				Tt.show(this, errorTitle);
			}
		}
		return isError;
	}

	/** 获取传过来的数据 */
	private void obtainIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Left null when the extra is absent; obtainVerification and secretGetVerification
			// return early on null.
			useBehave = (ComBase.UseBehave) intent.getSerializableExtra("UseBehave");
		}
		if (mAccount == null) {
			mAccount = "";
		}
	}

	/** 修改页面提示 */
	private void updateActivity() {
		switch (useBehave) {
		case Register:
			tvTip.setText(getString(R.string.registerSecond));
			break;
		case Forget:
			((TextView) findViewById(R.id.RegForget_1_phoneText)).setText(R.string.PhoneFind);
			((TextView) findViewById(R.id.RegForget_1_eMailText)).setText(R.string.EmailFind);
			tvTip.setText(getString(R.string.forgetSecond));
			findViewById(R.id.RegForget_1_selectEMailTitle).setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/** 获取验证码 */
	private void obtainVerification() {
		// mAccount is updated only after validation passes, so a rejected entry keeps the earlier
		// account.
		if (checkAccountError() || useBehave == null) {
			return;
		}
		mAccount = etAccount.getText().toString().trim();
		HashMap<String, String> params = new HashMap<String, String>();
		@SuppressWarnings("static-access")
		HttpUtil httpUtil = HttpUtil.getI();
		httpUtil.setEntireCallback(this);

		switch (useBehave) {
		case Register:
			params.put("username", mAccount);
			params.put("accountType", String.valueOf(mAccountType));
			// Register sends GET registercode with accountType; Forget sends POST forgotpwd with
			// type.
			httpUtil.Get("registercode", params, EnumEvent.GetVerificationEvent.getEventCode());
			break;
		case Forget:
			params.put("type", String.valueOf(mAccountType));
			params.put("username", mAccount);
			httpUtil.Post("forgotpwd", params, EnumEvent.GetForgetVerificationEvent.getEventCode());
			break;
		default:
			break;
		}
	}

	@SuppressLint("StringFormatInvalid")
	@Override
	public void onSuccess(int successCode, String result, int eventCode) {
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		ComBase.hideInputMethod(this);
		Lg.i(TAG, "onSuccess event :" + event);
		Lg.i(TAG, "onSuccess result :" + result);
		switch (event) {
		case GetForgetVerificationEvent:
		case GetVerificationEvent:
			Tt.show(this, getString(R.string.sendVerificationSuccess));
			// A new handler brings a fresh count of 60.
			myHandler = new MyHandler(this);
			// The first tick fires after 1000 ms.
			sendMsgDelayed(LoopEvent, myHandler);
			llTitle.setVisibility(View.VISIBLE);
			// Picks the phone or e-mail "sent to" text by mAccountType and fills in mAccount.
			String sendTo = String.format((mAccountType == 1) ? getString(R.string.sendToMobil) : getString(R.string.sendToEMail), mAccount);
			tvTitle.setText(sendTo);
			gotCode = true;
			break;
		case CheckVerificationCode:// 验证码校验
			Lg.i(TAG, " 验证码正确，进入下一步");
			enterNext();
			break;
		case CheckForgetVerificationCode:// 忘记密码验证码校验
			Lg.i(TAG, "忘记密码验证码正确，进入下一步");
			enterNext();
			break;
		case GetVerificationSecretEvent:// 测试用户获取验证码
			Tt.show(this, result);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int errorCode, String result, int eventCode) {
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		Lg.e(TAG, "onError errorCode :" + errorCode);
		Lg.e(TAG, " event :" + event);
		Lg.i(TAG, " result :" + result);
		switch (event) {
		case GetVerificationEvent:
			// A failed register code request also shows the alreadyRegister title above the field,
			// besides the general error handling below.
			llTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(getString(R.string.alreadyRegister));
			break;
		default:
			break;
		}
		ErrorHelper.getE(this).showError(errorCode, result, eventCode);
	}

	/** 开始循环 */
	private void sendMsgDelayed(int what, Handler handler) {
		Message msg = Message.obtain();
		msg.what = what;
		// Posts a message with this what after 1000 ms, which drives one countdown step.
		handler.sendEmptyMessageDelayed(what, 1000);
	}

	private class MyHandler extends Handler {
		private Activity activity;
		private WeakReference<Activity> weakReference;
		/**
		 * Each tick shows count and then decrements it, so the button reads 60 down to 1, one
		 * second apart. The tick after count reaches 0 re-enables it and clears gotCode, about 61
		 * seconds after the send.
		 */
		private int count = 60;

		public MyHandler(Activity activity) {
			weakReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			activity = weakReference.get();
			if (activity != null) {
				switch (msg.what) {
				case LoopEvent:// 验证码倒计时
					if (count >= 1) {
						tvVeriBt.setEnabled(false);
						String string = getString(R.string.afterObtainVerification);
						string = String.format(string, String.valueOf(count--));
						tvVeriBt.setText(string);
						tvVeriBt.setTextColor(getResources().getColor(R.color.main_disable));
						// Re-posting from inside the handler keeps the countdown going until count
						// drops below 1.
						sendMsgDelayed(LoopEvent, this);
					} else {
						tvVeriBt.setEnabled(true);
						tvVeriBt.setText(R.string.obtainVerification);
						tvVeriBt.setTextColor(getResources().getColor(R.color.main_color));
						gotCode = false;
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/** 测试用户获取验证码 */
	private void secretGetVerification() {
		if (checkAccountError() || useBehave == null) {
			return;
		}
		mAccount = etAccount.getText().toString().trim();
		HashMap<String, String> params = new HashMap<String, String>();
		@SuppressWarnings("static-access")
		HttpUtil httpUtil = HttpUtil.getI();
		httpUtil.setEntireCallback(this);
		switch (useBehave) {
		case Register:
			// Here type is 1 for Register and 2 for Forget, which differs from the account-type
			// meaning of 1 and 2 used elsewhere.
			params.put("type", "1");
			break;
		case Forget:
			params.put("type", "2");
			break;
		default:
			break;
		}
		params.put("username", mAccount);
		// The reply comes to onSuccess as GetVerificationSecretEvent, where the result text is
		// shown to the user.
		httpUtil.Post("users/get_vertifycode", params, EnumEvent.GetVerificationSecretEvent.getEventCode());
	}
}
