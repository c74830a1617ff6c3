/*
 * Shows the signed-in user's profile, lets the user edit nickname, full name or email on a shared
 * input page, and changes the password on a separate page, all inside one activity.
 * SimpleChange.changeOther(position) is the single page switch: it records currentLayoutPosition,
 * sets the title, prefills the input and calls changeLayout to show main, page_2 or page_3. Edits
 * and password changes go through the UserManage singleton, whose replies come back in
 * onManageListener because this activity registers itself as its callback in initListView,
 * onResume and before each password request. The back key and the back view return to the main
 * page first and finish only from there.
 */
package com.dradavex.sub_activity;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.control.UserManage;
import com.dradavex.helper.TextHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.util.ArrayList;

/**
 * 用户个人信息 Activity
 */
public class PersonalActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {
	
	/**
	 * Page positions; each also indexes titleResIDSet, so their order must match the order titles
	 * are added in initLayoutChange.
	 */
	private final int CHANGE_MAIN = 0;
	private final int CHANGE_NICKNAME = 1;
	private final int CHANGE_FULL_NAME = 2;
	private final int CHANGE_EMAIL = 3;
	private final int CHANGE_PASSWORD=4;
	
	private TextView mNickNameText, mFullNameText, mTelText, mEmalText;
	private TextView mTitleText;
	private EditText mInputText;
	private EditText oldText, newText, newAgainText;
	private EditText mTempFocusText;
	private CheckBox mCheckBoxOldP, mCheckBoxNewP;
	
	/**
	 * Set in initView: true when the username equals the phone number, which makes the phone the
	 * main account and email the bindable one.
	 */
	private boolean  isPhoneRegister = true;
	private UserManage userManage;
	/**
	 * Page last passed to changeOther; it selects which slot of the update array gets the input
	 * and whether back finishes.
	 */
	private int currentLayoutPosition;
	
	private SimpleChange simpleChange;
	
	public PersonalActivity() {
		layoutResID = R.layout.activity_personal;
		onCreateFlag = true;
	}

	/**
	 * refreshInfo writes into the text views that initView looks up, so those views must be
	 * assigned before it runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.initActivity();
		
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
		// simpleChange is created in initLayoutChange, so that call must come before changeOther;
		// position 0 shows the main page and empties the input.
		initLayoutChange();
		simpleChange.changeOther(0);
		
		
		TextView  mainAccountTypeLabel;
		
		// The main account row (phone or mail) gets its arrow hidden and its label grayed, and the
		// matching onclick_edit_* method ignores taps on it.
		if(UserManage.user.getUsername().equals(UserManage.user.getTel())){
			findViewById(R.id.personal_phoneRightArrow).setVisibility(View.INVISIBLE);
			mainAccountTypeLabel=(TextView) findViewById(R.id.personal_phone_label);
			isPhoneRegister=true;
		}else{
			findViewById(R.id.personal_mailRightArrow).setVisibility(View.INVISIBLE);
			mainAccountTypeLabel=(TextView) findViewById(R.id.personal_mail_label);
			isPhoneRegister=false;
		}
		mainAccountTypeLabel.setTextColor(getResources().getColor(R.color.main_disable));
		//change password layout
		oldText = (EditText) findViewById(R.id.old_pass);
		newText = (EditText) findViewById(R.id.new_pass);
		newAgainText = (EditText) findViewById(R.id.new_pass_again);
		mTempFocusText = (EditText) findViewById(R.id.temp);
		// Password class plus variation masks the typed characters until a show checkbox is
		// ticked.
		oldText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		newText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		newAgainText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
	}
	
	@Override
	public void initButton() {
		final Button btnOk = (Button) findViewById(R.id.btn_ok);
		// The OK button is enabled only while the input is non-empty; changeOther's setText also
		// fires this watcher, so an empty prefilled value leaves the button disabled.
		mInputText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					btnOk.setTextColor(Color.WHITE);
					btnOk.setBackgroundResource(R.drawable.register_btn);
					btnOk.setClickable(true);
				} else {
					btnOk.setTextColor(getResources().getColor(R.color.main_disable));
					btnOk.setBackgroundResource(R.mipmap.register_btn_disable);
					btnOk.setClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//1.share onclick listener;
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back view behaves like the hardware back key.
				if (v.getId() == R.id.back) {
					goBack();
				} else if (v.getId() == R.id.btn_ok_change_pw) {
					attemptChangePw();
				}
			}
		};
		findViewById(R.id.back).setOnClickListener(listener);
		findViewById(R.id.btn_ok_change_pw).setOnClickListener(listener);
		
		//2.check box changed listener
		OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The old-password checkbox toggles only oldText; the new-password checkbox
				// toggles both new fields together.
				int id = buttonView.getId();
				if (id == R.id.show_pw_old) {
					if (isChecked) {
						oldText.setInputType(InputType.TYPE_CLASS_TEXT
							|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						oldText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							|InputType.TYPE_CLASS_TEXT);
					}
				} else if (id == R.id.show_pw_new) {
					if (isChecked) {
						newText.setInputType(InputType.TYPE_CLASS_TEXT
							|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						newAgainText.setInputType(InputType.TYPE_CLASS_TEXT
							|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						newText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							|InputType.TYPE_CLASS_TEXT);
						newAgainText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							|InputType.TYPE_CLASS_TEXT);
					}
				}
				// After the input type changes, focus and the caret move to mTempFocusText at
				// position 0 instead of staying in a password field.
				mTempFocusText.requestFocus();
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
		// Registers this activity so UserManage replies reach onManageListener.
		userManage = UserManage.getInstance();
		userManage.setmCallBack(this);
	}
	
	private void initLayoutChange() {
		// Entry i is the title for page i; changeOther(position) with a position outside 0 to 4
		// throws IndexOutOfBoundsException.
		final ArrayList<Integer> titleResIDSet = new ArrayList<Integer>();
		titleResIDSet.add(R.string.title_activity_personal);
		titleResIDSet.add(R.string.personal_name);
		titleResIDSet.add(R.string.personal_real_name);
		titleResIDSet.add(R.string.personal_email);
		titleResIDSet.add(R.string.personal_alter_password);
       
		simpleChange = new SimpleChange(activity, null, 0, 0) {
			
			@Override
			public void changeOther(int position) {
				// Each switch hides the soft keyboard and prefills the input with the value
				// currently shown on the main page, with a length limit of 16 for names and 50 for
				// email.
				ComBase.hideInputMethod(activity);
				currentLayoutPosition = position;
				mTitleText.setText(titleResIDSet.get(position));
				// Main and password pages keep this empty string, which clears the shared input.
				String textSet = "";
				switch (position) {
				case CHANGE_NICKNAME:
					textSet = mNickNameText.getText().toString();
					mInputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
					break;
				case CHANGE_FULL_NAME:
					textSet = mFullNameText.getText().toString();
					mInputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
					break;
				case CHANGE_EMAIL:
					textSet = mEmalText.getText().toString();
					mInputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
					break;
				
				}
				mInputText.setText(textSet);
				changeLayout(position);
			}
		};
	}
	
	private void changeLayout(int position) {
		switch (position) {
		// Page_2 is the single-field editor used by nickname, full name and email; page_3 holds
		// the three password fields.
		case CHANGE_MAIN:
			findViewById(R.id.main).setVisibility(View.VISIBLE);
			findViewById(R.id.page_2).setVisibility(View.GONE);
			findViewById(R.id.page_3).setVisibility(View.GONE);
			break;
		
		case CHANGE_NICKNAME:
			findViewById(R.id.main).setVisibility(View.GONE);
			findViewById(R.id.page_2).setVisibility(View.VISIBLE);
			findViewById(R.id.page_3).setVisibility(View.GONE);
			mInputText.setHint(getString(R.string.pls_input_nickname));
			break;
		case CHANGE_FULL_NAME:
		case CHANGE_EMAIL:
			findViewById(R.id.main).setVisibility(View.GONE);
			findViewById(R.id.page_2).setVisibility(View.VISIBLE);
			findViewById(R.id.page_3).setVisibility(View.GONE);
			mInputText.setHint(getString(R.string.pls_input_real_name));
			break;
		
		// Opening the password page clears any earlier entries and unchecks both boxes, which
		// fires the checkbox listener and masks the fields again if they were shown.
		case CHANGE_PASSWORD:
		    findViewById(R.id.main).setVisibility(View.GONE);
		    findViewById(R.id.page_2).setVisibility(View.GONE);
		    findViewById(R.id.page_3).setVisibility(View.VISIBLE);
		    oldText.setText(null);
		    newText.setText(null);
		    newAgainText.setText(null);
		    mCheckBoxOldP.setChecked(false);
		    mCheckBoxNewP.setChecked(false);
			break;
		}
	}
	
	/**
	 * Only non-empty values overwrite the views, so a field the server returns empty keeps its
	 * previous text.
	 */
	private void refreshInfo() {
		if (UserManage.user != null) {
			if (!TextUtils.isEmpty(UserManage.user.getNickname())) {
				mNickNameText.setText(UserManage.user.getNickname());
			}
			if (!TextUtils.isEmpty(UserManage.user.getFullname())) {
				mFullNameText.setText(UserManage.user.getFullname());
			}
			if (!TextUtils.isEmpty(UserManage.user.getTel())) {
				mTelText.setText(UserManage.user.getTel());
			}
			if (!TextUtils.isEmpty(UserManage.user.getMail())) {
				mEmalText.setText(UserManage.user.getMail());
			}
		}
	}
	
	public void onclick_reset_info_finish(View v) {
		// Slots 0 to 2 hold nickname, full name and email; only the slot for the current page is
		// filled, e.g. position 2 puts the trimmed input in valuse[1] and leaves the others null.
		String[] valuse = new String[3];
		for (int i = CHANGE_NICKNAME; i < 4; i++) {
			if (currentLayoutPosition == i) {
				valuse[i - 1] = mInputText.getText().toString().trim();
			}
		}
		//检测输入的字符串，
		for (String s:valuse) {
			if (!TextUtils.isEmpty(s)) {
				int failRes = TextHelper.checkNameLegal(s);
				if (failRes != 0) {
					Tt.show(this, getString(failRes));
					return;
				}
			}
		}
		// The progress dialog is closed in onManageListener when UserManage replies.
		showProgressDialog(getString(R.string.t1_operation_sending), true);
		userManage.updateUserInfo(this, valuse);
	}
	
	public void onclick_edit_nickname(View v) {
		simpleChange.changeOther(CHANGE_NICKNAME);
	}
	
	public void onclick_edit_fullname(View v) {
		simpleChange.changeOther(CHANGE_FULL_NAME);
	}
	
	public void onclick_edit_email(View v) {
		// Email can be bound or changed here only when the phone is the main account.
		if(isPhoneRegister)
		{ogEMailBind();}}
	public void onclick_edit_portrait(View v) {
		
	}
	public void onclick_edit_password(View v){
		
		
		simpleChange.changeOther(CHANGE_PASSWORD);
	}
	
	/**
	 * Phone can be bound or changed here only when email is the main account.
	 */
	public void onclick_edit_MobileNumber(View view){
		if(!isPhoneRegister)
		{
			ogPhoneBind();
		}
	
	}
	@Override
	public void onManageListener(int resultCond, int eventCode, Object obj) {
		dismissProgressDialog();
		// A zero resultCond carries a message string in obj, shown as is, before any event code is
		// checked.
		if (resultCond == 0) {
			Tt.show(this, (String) obj);
			return;
		}
		switch (eventCode) {
		
		case 2:
			// For event 2, resultCond 202 returns to the main page with a success toast; any other
			// code carries a string resource ID in obj.
			if (resultCond == 202) {
				simpleChange.changeOther(CHANGE_MAIN);
				Tt.show(this, getString(R.string.t1_operation_success));
			} else {
				showWarningMessage(getString((Integer) obj));
			}
			break;
		
		case 715:
			// Event 715 refetches user info and returns to the main page.
			userManage.getUserInfo();
			simpleChange.changeOther(CHANGE_MAIN);
			Tt.show(this, getString(R.string.commit_success));
			break;
		case 720:
			
			refreshInfo();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so a sub page goes back to the main page instead of closing the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack() {
		ComBase.hideInputMethod(this);
		if (currentLayoutPosition == CHANGE_MAIN) {
			finish();
		} else {
			simpleChange.changeOther(CHANGE_MAIN);
		}
	}
	
	/**
	 * 校验输入后请求修改密码
	 */
	private void attemptChangePw() {
		// Filled by checkChangePwInfo with old password in slot 0 and new password in slot 1.
		String[] temp = new String[2];
		if (checkChangePwInfo(temp)) {
			// The callback is set again so the reply to this request reaches this activity.
			userManage.setmCallBack(this);
			userManage.changePassword(temp[0], temp[1]);
		}
	}
	
	private boolean checkChangePwInfo(String[] temp) {
		boolean result = false;

		// Earlier error marks are cleared so only the first failing field below shows one.
		oldText.setError(null);
		newText.setError(null);
		newAgainText.setError(null);
		
		String oldPw = oldText.getText().toString().trim();
		String newPw = newText.getText().toString().trim();
		String newPwAgain = newAgainText.getText().toString().trim();
		
		// Empty checks run in field order; the first empty field gets the error and focus, and
		// later checks are skipped.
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
			// The new password must pass checkNameLegal, be at least 6 characters after trimming
			// and match the repeat, e.g. "abc12" fails on length and shows a warning.
			int failRes = TextHelper.checkNameLegal(newPw);
			if(failRes != 0){
				Tt.show(this, getString(failRes));
			} else if (newPw.length() < 6) {
				showWarningMessage(getString(R.string.reg_fail_password_length));
			} else if (!newPw.equals(newPwAgain)) {
				showWarningMessage(getString(R.string.reg_input_password_check_fail));
			} else {
				temp[0] = oldPw;
				temp[1] = newPw;
				result = true;
			}
		}
		return result;
	}

	private void ogEMailBind() {
		////// bind account
		Intent intent = new Intent(this, Bind_Activity.class);
		// AccountType 2 opens Bind_Activity for email; secverify is added only when an email is
		// already stored.
		intent.putExtra("AccountType", 2);
		if (!TextUtils.isEmpty(UserManage.user.getMail())) {
			intent.putExtra("secverify", true);
		}
		startActivity(intent);
	}
	private void ogPhoneBind(){ ////// bind account
		
		Intent intent = new Intent(this, Bind_Activity.class);
		// AccountType 1 opens Bind_Activity for phone; secverify is added only when a phone number
		// is already stored.
		intent.putExtra("AccountType", 1);
		if (!TextUtils.isEmpty(UserManage.user.getTel())) {
			intent.putExtra("secverify", true);
		         }
		startActivity(intent);
		
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registers again on each resume and requests fresh user info, whose reply arrives in
		// onManageListener.
		userManage.setmCallBack(this);
		userManage.getUserInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the callback so the singleton stops calling into this destroyed activity and no
		// longer holds it.
		UserManage.getInstance().setmCallBack(null);
	}
	

}
