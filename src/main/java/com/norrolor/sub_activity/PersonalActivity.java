/*
 * Lets the user view and edit their nickname, full name and email, change their password, and
 * rebind their phone or email. One activity holds three panels: the main list, a single-field
 * editor and a password form. simpleChange.changeOther switches between them and stores the
 * current panel in currentLayoutPosition, which then drives submit and back-key handling. Server
 * work goes through the UserManage singleton with this activity as its callback. onManageListener
 * routes replies by event code, and onResume re-requests the user info each time the screen is
 * shown.
 */
package com.norrolor.sub_activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.UserManage;
import com.norrolor.helper.TextHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.myClass.SimpleChange;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.util.ArrayList;

/***
 * 个人信息管理界面
 */
public class PersonalActivity extends MyBaseActivity implements
		HttpUtil.OnManageCallBack {

	/**
	 * Panel positions; they also index titleResIDSet and, minus one, the value array sent by
	 * onclick_reset_info_finish.
	 */
	private final int CHANGE_MAIN = 0;
	private final int CHANGE_NICKNAME = 1;
	private final int CHANGE_FULL_NAME = 2;
	private final int CHANGE_EMAIL = 3;
	private final int CHANGE_PASSWORD = 4;
	private TextView mTitleText;
	private TextView mNickNameText;
	private TextView mEmalText;
	private TextView mFullNameText;
	private TextView mTelText;
	private EditText mInputText;
	private CheckBox mCheckBoxOldP;
	private CheckBox mCheckBoxNewP;
	private UserManage userManage;
	/**
	 * True when the username equals the phone number; then only the email can be rebound,
	 * otherwise only the phone.
	 */
	private boolean isPhoneRegister = true;

	// 修改密码
	private EditText oldText;
	private EditText newText;
	private EditText newAgainText;
	/**
	 * Receives focus after a show-password checkbox is toggled.
	 */
	private EditText mTempFocusText;
	private SimpleChange simpleChange;
	/**
	 * Panel last shown by changeOther, one of the CHANGE_ constants.
	 */
	private int currentLayoutPosition;

	public PersonalActivity() {
		layoutResID = R.layout.activity_personal;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initActivity runs before refreshInfo so that the text views exist when the stored user
		// data is written into them.
		super.initActivity();
		// 设置用户信息
		refreshInfo();
	}

	@Override
	public void initView() {
		mNickNameText = (TextView) findViewById(R.id.personal_nickname);
		mFullNameText = (TextView) findViewById(R.id.personal_fullname);
		mTelText = (TextView) findViewById(R.id.personal_phone);
		mEmalText = (TextView) findViewById(R.id.personal_mail);
		mTitleText = (TextView) findViewById(R.id.title_string);
		mInputText = (EditText) findViewById(R.id.input);
		// simpleChange must exist before changeOther is called. Showing CHANGE_MAIN touches only
		// the panel views, title and input, so the password fields can still be unset at this
		// point.
		initLayoutChange();
		simpleChange.changeOther(CHANGE_MAIN);
		// Requires UserManage.user to be set. When the username equals the phone number, the phone
		// row is greyed and its arrow hidden; otherwise the email row is.
		if (UserManage.user.getUsername().equals(UserManage.user.getTel())) {
			findViewById(R.id.personal_phoneRightArrow).setVisibility(
					View.INVISIBLE);
			((TextView) findViewById(R.id.personal_phone_label))
					.setTextColor(getResources()
							.getColor(R.color.main_disable));
			isPhoneRegister = true;
		} else {
			findViewById(R.id.personal_mailRightArrow).setVisibility(
					View.INVISIBLE);
			((TextView) findViewById(R.id.personal_mail_label))
					.setTextColor(getResources()
							.getColor(R.color.main_disable));
			isPhoneRegister = false;
		}

		// 修改密码
		oldText = (EditText) findViewById(R.id.old_pass);
		newText = (EditText) findViewById(R.id.new_pass);
		newAgainText = (EditText) findViewById(R.id.new_pass_again);
		mTempFocusText = (EditText) findViewById(R.id.temp);
		// All three password fields start hidden; the checkboxes switch them to visible text.
		oldText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		newText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		newAgainText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
	}

	@Override
	public void initButton() {
		final Button btnOk = (Button) findViewById(R.id.btn_ok);
		mInputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The OK button is styled active and clickable only while the input holds text;
				// clearing the input disables it again.
				if (!TextUtils.isEmpty(s)) {
					btnOk.setTextColor(Color.WHITE);
					btnOk.setBackgroundResource(R.drawable.register_btn);
					btnOk.setClickable(true);
				} else {
					btnOk.setTextColor(getResources().getColor(
							R.color.main_disable));
					btnOk.setBackgroundResource(R.mipmap.register_btn_disable);
					btnOk.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 修改密码
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.back) {
					goBack();
				} else if (v.getId() == R.id.btn_ok_change_pw) {
					attemptChangePw();
				}
			}
		};
		findViewById(R.id.back).setOnClickListener(listener);
		findViewById(R.id.btn_ok_change_pw).setOnClickListener(listener);

		// 修改密码控制密码可见不可见
		CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switch (buttonView.getId()) {
				// One checkbox controls both new-password fields together; the other controls only
				// the old password.
				case R.id.show_pw_new:
					if (isChecked) {
						newText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
						newAgainText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
					} else {
						newText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
						newAgainText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
					}
					break;
				case R.id.show_pw_old:
					if (isChecked) {
						oldText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
					} else {
						oldText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
					}
					break;
				}
				// 单选后焦点位置不变
				mTempFocusText.requestFocus();
				// The caret is placed at position 0 of mTempFocusText, which has just taken focus,
				// so the toggle doesn't leave the cursor in a password field.
				Selection.setSelection(mTempFocusText.getText(), 0);
			}
		};
		mCheckBoxOldP = (CheckBox) findViewById(R.id.show_pw_old);
		mCheckBoxNewP = (CheckBox) findViewById(R.id.show_pw_new);
		mCheckBoxOldP.setOnCheckedChangeListener(checkedChangeListener);
		mCheckBoxNewP.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	public void initListView() {
		userManage = UserManage.getInstance();
		// Registers for replies here; onResume, which runs after onCreate, then requests the user
		// info through the same instance.
		userManage.setmCallBack(this);
	}

	/**
	 * 初始化布局切换句柄
	 */
	private void initLayoutChange() {
		final ArrayList<Integer> titleResIDSet = new ArrayList<Integer>();
		// The order must match the CHANGE_ constants, since changeOther looks up the title by
		// position.
		titleResIDSet.add(R.string.title_activity_personal);
		titleResIDSet.add(R.string.personal_name);
		titleResIDSet.add(R.string.personal_real_name);
		titleResIDSet.add(R.string.personal_email);
		titleResIDSet.add(R.string.personal_alter_password);
		simpleChange = new SimpleChange(activity, null, 0, 0) {
			@Override
			public void changeOther(int position) {
				// Each switch hides the keyboard, records the position, sets the title and
				// prefills the input with the current value. Nickname and full name are capped at
				// 16 characters and email at 50, while the main and password positions clear the
				// input.
				ComBase.hideInputMethod(activity);
				currentLayoutPosition = position;
				mTitleText.setText(titleResIDSet.get(position));
				String textSet = "";
				switch (position) {
				case CHANGE_NICKNAME:
					textSet = mNickNameText.getText().toString();
					mInputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							16) });
					break;
				case CHANGE_FULL_NAME:
					textSet = mFullNameText.getText().toString();
					mInputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							16) });
					break;
				case CHANGE_EMAIL:
					textSet = mEmalText.getText().toString();
					mInputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							50) });
					break;
				}
				mInputText.setText(textSet);
				changeLayout(position);
			}
		};
	}

	/**
	 * 修改布局样式
	 * 
	 * @param position
	 */
	private void changeLayout(int position) {
		switch (position) {
		case CHANGE_MAIN:
			findViewById(R.id.main).setVisibility(View.VISIBLE);
			findViewById(R.id.page_2).setVisibility(View.GONE);
			findViewById(R.id.page_3).setVisibility(View.GONE);
			break;
		// 昵称
		case CHANGE_NICKNAME:
			findViewById(R.id.main).setVisibility(View.GONE);
			findViewById(R.id.page_2).setVisibility(View.VISIBLE);
			findViewById(R.id.page_3).setVisibility(View.GONE);
			mInputText.setHint(getString(R.string.pls_input_nickname));
			break;
		// 真实姓名
		case CHANGE_FULL_NAME:
		// Full name and email share one editor layout and hint.
		case CHANGE_EMAIL:
			findViewById(R.id.main).setVisibility(View.GONE);
			findViewById(R.id.page_2).setVisibility(View.VISIBLE);
			findViewById(R.id.page_3).setVisibility(View.GONE);
			mInputText.setHint(getString(R.string.pls_input_real_name));
			break;
		// 修改密码
		case CHANGE_PASSWORD:
			findViewById(R.id.main).setVisibility(View.GONE);
			findViewById(R.id.page_2).setVisibility(View.GONE);
			findViewById(R.id.page_3).setVisibility(View.VISIBLE);
			// Opening the password form clears all three fields and unchecks both boxes;
			// unchecking fires the toggle listener, which restores hidden input if a box was
			// checked.
			oldText.setText(null);
			newText.setText(null);
			newAgainText.setText(null);
			mCheckBoxOldP.setChecked(false);
			mCheckBoxNewP.setChecked(false);
			break;
		}
	}

	// --------------刷新个人信息--------------

	private void refreshInfo() {
		// Only non-empty values overwrite a field, so an empty value leaves the previous text
		// shown.
		if (UserManage.user != null) {
			if (!TextUtils.isEmpty(UserManage.user.getNickname()))
				mNickNameText.setText(UserManage.user.getNickname());
			if (!TextUtils.isEmpty(UserManage.user.getFullname()))
				mFullNameText.setText(UserManage.user.getFullname());
			if (!TextUtils.isEmpty(UserManage.user.getTel()))
				mTelText.setText(UserManage.user.getTel());
			if (!TextUtils.isEmpty(UserManage.user.getMail()))
				mEmalText.setText(UserManage.user.getMail());
		}
	}

	/**
	 * 提交修改的个人信息
	 * 
	 * @param v
	 */
	public void onclick_reset_info_finish(View v) {
		// Slot n-1 holds the value for panel n: editing the full name to "Ann" gives {null, "Ann",
		// null}, and the other slots stay null.
		String[] valuse = new String[3];
		switch (currentLayoutPosition) {
		case CHANGE_MAIN:
			break;
		// 昵称
		case CHANGE_NICKNAME:
			valuse[CHANGE_NICKNAME - 1] = mInputText.getText().toString()
					.trim();
			break;
		// 真实姓名
		case CHANGE_FULL_NAME:
			valuse[CHANGE_FULL_NAME - 1] = mInputText.getText().toString()
					.trim();
			break;
		// 邮件
		case CHANGE_EMAIL:
			valuse[CHANGE_EMAIL - 1] = mInputText.getText().toString().trim();
			break;
		}

		// 合法性检查
		for (String s : valuse) {
			// Each filled slot is checked by TextHelper.checkNameLegal. A non-zero result is a
			// string resource id shown to the user, and nothing is sent.
			if (!TextUtils.isEmpty(s)) {
				int failRes = TextHelper.checkNameLegal(s);
				if (failRes != 0) {
					Tt.show(PersonalActivity.this,
							getString(failRes));
					return;
				}
			}
		}
		showProgressDialog(getString(R.string.t1_operation_sending), true);
		userManage.updateUserInfo(this,valuse);
	}

	/**
	 * 编辑昵称
	 * 
	 * @param v
	 */
	public void onclick_edit_nickname(View v) {
		simpleChange.changeOther(CHANGE_NICKNAME);
	}

	/**
	 * 编辑真实姓名
	 * 
	 * @param v
	 */
	public void onclick_edit_fullname(View v) {
		simpleChange.changeOther(CHANGE_FULL_NAME);
	}

	/**
	 * 编辑电子邮件
	 * 
	 * @param v
	 */
	public void onclick_edit_email(View v) {
		// The email can be changed only on a phone-registered account; for an email-registered one
		// the tap does nothing.
		if (isPhoneRegister) {
			ogEMailBind();
		}
	}

	/**
	 * 编辑头像
	 * 
	 * @param v
	 */
	public void onclick_edit_portrait(View v) {

	}

	/**
	 * 修改密码
	 * 
	 * @param v
	 */
	public void onclick_edit_password(View v) {
		simpleChange.changeOther(CHANGE_PASSWORD);
	}

	/**
	 * 修改手机
	 * 
	 */
	public void onclick_edit_MobileNumber(View view) {
		// Mirrors the email case: the phone can be rebound only when the account was not
		// registered by phone.
		if (!isPhoneRegister) {
			ogPhoneBind();
		}
	}

	// --------------监听返回事件--------------

	@Override
	public void onManageListener(int resultCond, int eventCode, Object obj) {
		dismissProgressDialog();
		// A resultCond of 0 carries the message text itself in obj.
		if (resultCond == 0) {
			Tt.show(PersonalActivity.this, (String) obj);
		} else {
			switch (eventCode) {
			// 修改个人信息
			case 2:
				// A result of 202 means the profile update succeeded and returns to the main
				// panel; any other code comes with obj holding a string resource id.
				if (resultCond == 202) {
					simpleChange.changeOther(CHANGE_MAIN);
					Tt.show(this,
							getString(R.string.t1_operation_success));
				} else {
					showWarningMessage(getString((int) obj));
				}
				break;
			// 获取个人信息
			case 720:
				refreshInfo();
				break;
			// After event 715 the user info is requested again and the main panel is shown.
			case 715:
				userManage.getUserInfo();
				simpleChange.changeOther(CHANGE_MAIN);
				Tt.show(this, getString(R.string.commit_success));
				break;
			}
		}
	}

	/**
	 * 监听返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key is always consumed here, so the system never finishes the activity
		// directly; goBack decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 切换布局的返回按钮
	 */
	private void goBack() {
		ComBase.hideInputMethod(this);
		// On a sub-panel, back returns to the main panel; only on the main panel does it close the
		// activity.
		if (currentLayoutPosition == CHANGE_MAIN)
			finish();
		else {
			simpleChange.changeOther(CHANGE_MAIN);
		}
	}

	/**
	 * 修改密码
	 */
	private void attemptChangePw() {
		String[] temp = new String[2];
		if (checkChangePwInfo(temp)) {
			// The callback is set again before the request because UserManage is a shared
			// singleton.
			userManage.setmCallBack(this);
			userManage.changePassword(temp[0], temp[1]);
		}
	}

	/**
	 * 验证修改密码的信息
	 *
	 */
	private boolean checkChangePwInfo(String[] temp) {
		// temp must hold two slots; the old and new passwords go into temp[0] and temp[1] only
		// when true is returned.
		boolean result = false;
		// Reset errors.
		oldText.setError(null);
		newText.setError(null);
		newAgainText.setError(null);

		// Store values at the time of the change attempt.
		String oldPw = oldText.getText().toString().trim();
		String newPw = newText.getText().toString().trim();
		String newPwAgain = newAgainText.getText().toString().trim();

		// Check for a valid new password
		if (TextUtils.isEmpty(oldPw)) {
			oldText.setError(getString(R.string.error_field_required));
			oldText.requestFocus();
		} else if (TextUtils.isEmpty(newPw)) {
			newText.setError(getString(R.string.error_field_required));
			newText.requestFocus();
		} else if (TextUtils.isEmpty(newPwAgain)) {
			newAgainText.setError(getString(R.string.error_field_required));
			newAgainText.requestFocus();
		} else {
			// Next, the new password must pass checkNameLegal, be at least 6 characters after
			// trimming, and match the confirmation; "abc12" fails on length.
			int failRes = TextHelper.checkNameLegal(newPw);
			if (failRes != 0) {
				Tt.show(this, getString(failRes));
			}
			else if (newPw.length() < 6) {
				showWarningMessage(getString(
						R.string.reg_fail_password_length));
			} else if (!newPw.equals(newPwAgain)) {
				showWarningMessage(getString(
						R.string.reg_input_password_check_fail));
			} else {
				temp[0] = oldPw;
				temp[1] = newPw;
				result = true;
			}
		}
		return result;
	}

	/**
	 * 跳转至邮箱绑定
	 */
	private void ogEMailBind() {
		Intent intent = new Intent(this, Bind_Activity.class);
		// AccountType 2 selects email binding, and secverify is added when an address already
		// exists; the result is handled in onActivityResult.
		intent.putExtra("AccountType", 2);
		if (!TextUtils.isEmpty(UserManage.user.getMail())) {
			intent.putExtra("secverify", true);
		}
		startActivityForResult(intent, 0);
	}

	/**
	 * 跳转至手机号绑定
	 */
	private void ogPhoneBind() {
		Intent intent = new Intent(this, Bind_Activity.class);
		// AccountType 1 selects phone binding, with secverify added when a number already exists.
		intent.putExtra("AccountType", 1);
		if (!TextUtils.isEmpty(UserManage.user.getTel())) {
			intent.putExtra("secverify", true);
		}
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the callback and requests fresh user info each time the screen is shown.
		userManage.setmCallBack(this);
		userManage.getUserInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the singleton's callback so that replies arriving after destruction don't reach
		// this activity.
		UserManage.getInstance().setmCallBack(null);
	}

	/**
	 * 绑定账户成功后确认退出
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful bind closes this screen as well.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
