/*
 * Drives a multi-stage add-friend screen. In the normal path the user searches for a user by phone
 * or email, sees the first match, edits a request message and sends it. When the screen is opened
 * with the "ShareAction" action and a FriendData extra, it instead shows that friend and passes
 * them on to SharingActivity. mCurrentState decides which layout is visible and what the single
 * bottom button does: updateActivity redraws the layouts and handlerButtonEvent dispatches on the
 * state. Server calls go through the shared HttpUtil instance with this activity as callback, and
 * onSuccess and onError advance or reset the stage.
 */
package com.dradavex.sub_activity.friend;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.control.UserManage;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.FriendData;
import com.dradavex.data.ShareInfo;
import com.dradavex.data.UserData;
import com.dradavex.helper.ErrorHelper;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.UserManageHelper;
import com.dradavex.http.HttpUtil;
import com.dradavex.sub_activity.myshare.SharingActivity;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 针对于这个页面的命名：
 * 可以把这个页面当做两个页面看一共四个阶段，
 * 阶段1：搜索页面，搜索好友
 * 阶段2：添加页面， 搜索到好友了，进行发送请求
 * 阶段3：发送验证页面，发送好友请求之后的，验证信息；
 * 阶段4：发送分享页面，从好友列表那，直接转换到了分享页面。其实是把好友列表当做是好友搜索， 好友请求页面，把分享页面，当做了发送好友请求
 * */
public class AddFriendActivity extends Activity implements View.OnClickListener, HttpUtil.OnHttpCallback {
	/**
	 * Also used as the intent action when starting SharingActivity, so the receiver can tell where
	 * it was opened from.
	 */
	public static String TAG = AddFriendActivity.class.getSimpleName();
	/**
	 * Starts as Search unless obtainIntent switches it to Share; it must be set before
	 * initActivity, because initActivity draws this state.
	 */
	private AddFriendState mCurrentState = AddFriendState.Search;
	private TextView tvTopTitle;
	private EditText etContent;
	private TextView mButton;
	/**
	 * Filled by a successful search; only element 0 is ever used, and both the AddFriend display
	 * and sendRequest read it, so those stages depend on a prior search result.
	 */
	private List<UserData> mFriends;
	private String mContactPhone = "";// 通过通讯录选出好友的电话
	private String mContactName = "";// 通过通讯录选出好友的名字
	/**
	 * Set just before a search or send request and cleared in both onSuccess and onError, so a
	 * second tap while one request is pending does nothing.
	 */
	private boolean isHttpRequst = false;// 标识是否在请求中（防止多次点击）

	public enum AddFriendState {
		Search, AddFriend, Request, Share
	}

	//好友列表，到这个页面的，对于本页面显示的信息
	private FriendData mFriendInfo;
	private TextView tvFullName;
	private TextView tvAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);
		
		// Must run before initActivity, since drawing the Share stage reads mFriendInfo set here.
		obtainIntent();//进入本页面，是否通过好友列表
		initActivity();
	}

	private void initActivity() {
		findViewById(R.id.addFriend_backBt).setOnClickListener(this);
		findViewById(R.id.addFriend_Layout).setOnClickListener(this);
		findViewById(R.id.addFriend_contactBt).setOnClickListener(this);
		findViewById(R.id.addFriend_button).setOnClickListener(this);

		tvFullName = (TextView)findViewById(R.id.addFriend_nameText);
		tvAccount = (TextView)findViewById(R.id.addFriend_accountText);
		mButton = (TextView) findViewById(R.id.addFriend_button);
		etContent = (EditText) findViewById(R.id.addFriend_etContent);
		tvTopTitle = (TextView) findViewById(R.id.addFriend_topTitleText);

		updateActivity(mCurrentState);
	}


	private void obtainIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// Only the exact action "ShareAction" switches to the Share stage; any other action or
		// none leaves the Search stage.
		if (action != null && !action.isEmpty()) {
			if ("ShareAction".equals(action)) {
				mCurrentState = AddFriendState.Share;
				mFriendInfo =  (FriendData) intent.getSerializableExtra("FriendInfo");
			}
		}
	}	

	// 从访问通讯录，过来的
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; a cancelled pick leaves the previous contact fields
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			// Cursor from managedQuery is tied to the activity lifecycle, unlike the phone cursor
			// below, which is closed by hand.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			// 取得联系人名字
			mContactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			Lg.i(TAG, "Contact name :" + mContactName);
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// 取得电话信息
			Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			if (phone != null) {
				// Each phone number of the contact overwrites the field and the text box, so with
				// numbers A then B the box ends up as "B  Name"; an empty number or name stops the
				// loop, leaving mContactPhone empty but the box holding the last good entry.
				while (phone.moveToNext()) {
					mContactPhone = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if (mContactPhone.isEmpty() || mContactName.isEmpty()) {
						break;
					}
					Lg.i(TAG, "Contact Phone number :" + mContactPhone);
					// The double space is the marker handlerSearchEvent uses to recognise
					// contact-filled text.
					String str = mContactPhone + "  " + mContactName;
					etContent.setText(str);
					etContent.requestFocus();
				}
				phone.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Runs for every click, including taps on the background layout, which falls to the
		// default case.
		ComBase.hideInputMethod(this);
		switch (v.getId()) {
		case R.id.addFriend_backBt:
			goBack();
			break;
		case R.id.addFriend_contactBt:
			goContact();
			break;
		case R.id.addFriend_button:// 标识单击的发送按钮
			handlerButtonEvent();
			break;
		default:
			break;
		}
	}


	/**
	 * Search and Share leave for FriendActivity; AddFriend and Request step back one stage in
	 * place.
	 */
	private void goBack() {
		switch (mCurrentState) {
		case Search:
		case Share:
			Intent intent = new Intent(this, FriendActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case AddFriend:
			mCurrentState = AddFriendState.Search;
			updateActivity(mCurrentState);
			break;
		case Request:
			mCurrentState = AddFriendState.AddFriend;
			updateActivity(mCurrentState);
			break;
		default:
			break;
		}
	}

	private void goContact() {
		// Result comes back in onActivityResult.
		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
	}

	private void handlerButtonEvent() {
		switch (mCurrentState) {
		case Search:
			handlerSearchEvent();
			break;
		case Share:
			List<Map> friendList = new ArrayList<>();
			HashMap<String, String> friend = new HashMap<>();
			// The "username" key ends up holding the full name when one exists, otherwise the
			// account name.
			friend.put("userId", String.valueOf(mFriendInfo.getToUserId()));
			friend.put("username", mFriendInfo.getToUsername());
			if (!TextUtils.isEmpty(mFriendInfo.getToFullname())) {
				friend.put("username", mFriendInfo.getToFullname());
			}
			Lg.i(TAG, "从好友列表，到分享界面");
			Lg.i(TAG, "userId :" + String.valueOf(mFriendInfo.getToUserId()));
			Lg.i(TAG, "username :" + mFriendInfo.getToUsername());
			friendList.add(friend);
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setFriendsList(friendList);
			//转入分享界面，并且把好友信息传递过去
			Intent intent = new Intent(this, SharingActivity.class);
			intent.setAction(TAG);
			intent.putExtra("ShareInfo", shareInfo);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case AddFriend:
			// Only redraws; the state itself is switched to Request at the end of this case.
			updateActivity(AddFriendState.Request);
			//显示自己的名字
			String myAccount = "";
			// The sender name comes from UserManage.user when it has a full name, otherwise from
			// UserManageHelper, preferring its full name over its user name.
			if (UserManage.user != null && !TextUtils.isEmpty(UserManage.user.getFullname())) {
				if (UserManage.user.getFullname().isEmpty()) {
					myAccount = UserManage.user.getUsername();
				}else{
					myAccount = UserManage.user.getFullname();
				}
			}else{
				if (UserManageHelper.getI().getFullName().isEmpty()) {
					myAccount = UserManageHelper.getI().getUserName();
				}else{
					myAccount = UserManageHelper.getI().getFullName();
				}
			}
			
			String content =  String.format(getString(R.string.Iis_addFriend), myAccount);
			EditText tvContent = (EditText) findViewById(R.id.addFriend_requestContentText);
			// Message is cut to its first 100 characters, so a 120-character greeting keeps
			// characters 0 to 99.
			if (content.length() >= 100) {
				content = content.substring(0, 100);
			}
			tvContent.setText(content);
			// Puts the cursor after the text so the user can append to it.
			tvContent.setSelection(content.length());
			tvContent.requestFocus();
			mCurrentState = AddFriendState.Request;
			break;
		case Request:
			sendRequest();
			break;
		default:
			break;
		}
	}

	private void handlerSearchEvent() {
		if (etContent.getText().toString().trim().isEmpty()) {
			Tt.show(AddFriendActivity.this, getString(R.string.plsSearchContent));
			etContent.requestFocus();
		} else {
			// 开始请求服务器，进行好友的搜索操作；
			Lg.i(TAG, "开始搜索好友..");
			// A repeated tap during a search returns without touching the text.
			if (isHttpRequst) {
				// 如果在请求状态中，那么就防止多次点击
				return;
			}
			isHttpRequst = true;
			// If the text still has the double-space marker and a contact phone is stored, the
			// stored phone is searched instead; otherwise the stored phone is cleared so it cannot
			// leak into a later typed search.
			String content = etContent.getText().toString().trim();
			// 判断请求的格式（手机号，邮箱）
			if (content.contains("  ") && !TextUtils.isEmpty(mContactPhone)) {
				// 通过通讯录添加
				content = mContactPhone;
			} else {
				// 通过直接输入的方式
				mContactPhone = "";
			}
			content = content.replaceAll(" ", "");// 去除所有的空格
			HashMap<String, String> param = new HashMap<String, String>();
			try {
				String tel = content.replaceAll("[()\\-]", "");
				Long.parseLong(tel);
				param.put("tel", tel);
			} catch (Exception e) {
				param.put("mail", content);
			}
			HttpUtil httpUtil = HttpUtil.getI();
			// The singleton's callback is replaced on every request, so results route back to
			// whichever screen called last.
			httpUtil.setEntireCallback(this);
			// The event code is echoed back to onSuccess or onError to tell the search reply from
			// the send reply.
			httpUtil.Get("users", param, EnumEvent.SearchFriendEvent.getEventCode(), MySampleDate.get().getToKen());
		}
	}

	private void sendRequest() {
		if (isHttpRequst) {
			return;
		}
		isHttpRequst = true;
		// The label is restored only by the Search redraw in onError; on success the activity
		// closes.
		mButton.setText(getString(R.string.SendRequesting));
		// Requires a successful search to have filled mFriends.
		UserData userData = mFriends.get(0);
		String content = ((EditText) findViewById(R.id.addFriend_requestContentText)).getText().toString().trim();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("toUserId", String.valueOf(userData.getUserId()));
		param.put("content", content);
		HttpUtil httpUtil = HttpUtil.getI();
		httpUtil.setEntireCallback(this);
		httpUtil.Post("friends/request", param, EnumEvent.SendRequestEvent.getEventCode(), MySampleDate.get().getToKen());
	}

	/**
	 * Sets labels and visibility only; callers update mCurrentState themselves.
	 */
	private void updateActivity(AddFriendState state) {
		switch (state) {
		case Search:
			mButton.setText(R.string.Search);
			tvTopTitle.setText(R.string.addFriend);
			findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.addFriend_requestLayout).setVisibility(View.INVISIBLE);
			break;
		case AddFriend:
			mButton.setText(R.string.addFriend);
			tvTopTitle.setText(R.string.DetailInfo);
			findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.addFriend_requestLayout).setVisibility(View.INVISIBLE);
			// The full-name line is hidden when the match has no full name.
			UserData userData = mFriends.get(0);
			tvFullName.setText(userData.getFullname());
			if (userData.getFullname().isEmpty()) {
				tvFullName.setVisibility(View.GONE);
			}else{
				tvFullName.setVisibility(View.VISIBLE);
			}
			String account_addFriend = userData.getUsername();
			account_addFriend = String.format(getString(R.string.Account_), account_addFriend);
			tvAccount.setText(account_addFriend);
			break;
		case Request:
			mButton.setText(R.string.SendRequest);
			findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.addFriend_requestLayout).setVisibility(View.VISIBLE);
			break;
		case Share:
			mButton.setText(R.string.ShareDevice);
			tvTopTitle.setText(R.string.DetailInfo);
			findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.addFriend_requestLayout).setVisibility(View.INVISIBLE);
			tvFullName.setText(mFriendInfo.getToFullname());
			if (mFriendInfo.getToFullname().isEmpty()) {
				tvFullName.setVisibility(View.GONE);
			}
			String account = String.format(getString(R.string.Account_), mFriendInfo.getToUsername());
			tvAccount.setText(account);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns to FriendActivity, clearing screens above it, and closes this one.
	 */
	private void ogActivity() {
		Intent intent = new Intent(this, FriendActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}	

	@Override
	public void onSuccess(int successCode, String result, int eventCode) {
		// Maps the echoed event code back to the enum for routing.
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		Lg.i(TAG, "onSuccess event :" + event);
		switch (event) {
		case SearchFriendEvent:
			isHttpRequst = false;
			Lg.i(TAG, "result :" + result);
			mFriends = JsonHelper.parseList(result, UserData.class);
			// A null or empty result only shows a toast; the stage stays Search.
			if (mFriends == null || mFriends.isEmpty()) {
				Tt.show(AddFriendActivity.this, getString(R.string.NoResultForSearch));
			} else {
				UserData userData = mFriends.get(0);
				// Replaces the search text with the found user name, which is what reappears if
				// the user goes back to Search.
				etContent.setText(userData.getUsername());
				updateActivity(AddFriendState.AddFriend);
				mCurrentState = AddFriendState.AddFriend;
			}
			break;
		case SendRequestEvent:
			isHttpRequst = false;
			// 添加好友请求已发送
			Tt.show(this, getString(R.string.RequestAddFriendSuccess));
			// After a sent request the screen closes back to the friend list.
			ogActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int errorCode, String result, int eventCode) {
		EnumEvent event = EnumEvent.intMapValue(eventCode);
		Lg.e(TAG, "onError event :" + event);
		Lg.e(TAG, "errorCode :" + errorCode);
		Lg.e(TAG, "result :" + result);
		// The error is shown for every event before the state is touched.
		ErrorHelper.getE(this).showError(errorCode, result, eventCode);
		isHttpRequst = false;
		switch (event) {
		case SendRequestEvent:
			// A failed send drops back to the Search stage, not to the message stage; a failed
			// search leaves the stage as it was.
			mCurrentState = AddFriendState.Search;
			updateActivity(mCurrentState);
			break;
		default:
			break;
		}
	}
}
