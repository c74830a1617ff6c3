/*
 * Runs a small screen state machine that finds a user by phone number or mail, shows the match and
 * sends a friend request. When opened with the "ShareAction" intent action, it instead shows a
 * given friend and passes them on to SharingActivity. mCurrentState decides what the main button
 * and the back button do, and updateActivity swaps the visible layouts to match. Searches and
 * requests go through the HttpUtil singleton with this activity as callback, and isHttpRequst
 * blocks a second call until onSuccess or onError clears it. A contact chosen from the phone book
 * fills the search box, and its number replaces the typed text at search time.
 */
package com.norrolor.sub_activity.friend;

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

import com.norrolor.R;
import com.norrolor.control.UserManage;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.FriendData;
import com.norrolor.data.ShareInfo;
import com.norrolor.data.UserData;
import com.norrolor.helper.ErrorHelper;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.TextHelper;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.sub_activity.myshare.SharingActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * [实现功能]:
 * 1.添加好友
 * 2.从好友列表，转到这里来“分享界面”
 */
public class AddFriendActivity extends Activity implements HttpUtil.OnHttpCallback {

	public static String TAG = AddFriendActivity.class.getSimpleName();

	/**
	 * Screen states. The back button steps Request to AddFriend to Search, and Search or Share
	 * leaves the screen.
	 */
	public enum AddFriendState {
		Search,     //搜索状态
		AddFriend,  //添加好友
		Request,    //发送请求
		Share,      //从“好友”界面，转到“分享”界面
	}

	private TextView tvFullName;   //昵称
	private TextView tvAccount;    //帐号
	private TextView mButton;
	private EditText etContent;
	private TextView tvTopTitle;   //标题

	/**
	 * Set before each search or request call and cleared in the callbacks, so repeated taps while
	 * a call is pending send nothing.
	 */
	private boolean isHttpRequst = false;  //是否发起Http请求

	/**
	 * Search results. Index 0 is the user shown and asked, so AddFriend and Request assume a
	 * non-empty list.
	 */
	private List<UserData> mFriends;   //朋友列表
	/**
	 * Last number read from the phone book, kept so a search can use it instead of the joined
	 * number-and-name text.
	 */
	private String mContactPhone = "";
	private String mContactName = "";

	/**
	 * Only obtainIntent moves the start state away from Search, and only to Share.
	 */
	private AddFriendState mCurrentState = AddFriendState.Search;
	private FriendData mFriendInfo;  //好友信息

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);

		// Must run before initActivity, since initActivity draws the starting state and the Share
		// layout reads mFriendInfo.
		obtainIntent();
		initActivity();
	}

	/**
	 * [引子]:初始化Activity.
	 */
	private void initActivity() {

		// The root layout shares this listener with no case of its own, so tapping it only hides
		// the keyboard.
		OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
			@Override
			public void onNoDoubleClick(View v) {

				ComBase.hideInputMethod(AddFriendActivity.this);
				switch (v.getId()) {

					case R.id.addFriend_backBt:
						goBack();
						break;

					case R.id.addFriend_button:
						handlerButtonEvent();
						break;

					case R.id.addFriend_contactBt:
						goContact();
						break;

					default:
						break;
				}
			}
		};

		findViewById(R.id.addFriend_backBt).setOnClickListener(listener);
		findViewById(R.id.addFriend_Layout).setOnClickListener(listener);
		findViewById(R.id.addFriend_contactBt).setOnClickListener(listener);
		findViewById(R.id.addFriend_button).setOnClickListener(listener);
		tvFullName = (TextView) findViewById(R.id.addFriend_nameText);
		tvAccount = (TextView) findViewById(R.id.addFriend_accountText);
		mButton = (TextView) findViewById(R.id.addFriend_button);
		etContent = (EditText) findViewById(R.id.addFriend_etContent);
		tvTopTitle = (TextView) findViewById(R.id.addFriend_topTitleText);
		updateActivity(mCurrentState);
	}

	/**
	 * [引子]:获得从自已Activity传来的Intent.
	 */
	private void obtainIntent() {

		Intent intent = getIntent();
		String action = intent.getAction();
		// Only an exact "ShareAction" action switches to Share; any other action, or none, keeps
		// Search.
		if (action != null && !action.isEmpty() && "ShareAction".equals(action)) {
			mCurrentState = AddFriendState.Share;
			mFriendInfo = (FriendData) intent.getSerializableExtra("FriendInfo");
		}
	}

	/**
	 * [引子]:返回选中的手机联系人
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			mContactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));//获取选取的联系人姓名
			Lg.i(TAG, "Contact name :" + mContactName);
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			//取得电话号码
			Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
					null,
					null);

			if (phone != null) {
				// Each phone row overwrites the box, so with several numbers the last one stays.
				// An empty number or name stops the loop and leaves the text as the previous row
				// set it.
				while (phone.moveToNext()) {
					mContactPhone = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if (mContactPhone.isEmpty() || mContactName.isEmpty()) {
						break;
					}
					Lg.i(TAG, "Contact Phone number :" + mContactPhone);
					// The two spaces are the marker handlerSearchEvent looks for to swap this text
					// back to the bare number.
					String content = mContactPhone + "  " + mContactName;
					etContent.setText(content);
					etContent.requestFocus();
				}

				phone.close();
			}
		}
	}

	/**
	 * [引子]:回退.
	 */
	private void goBack() {

		switch (mCurrentState) {
			case Search:
			case Share:
				ogActivity();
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


	/**
	 * [引子]:联系人列表
	 */
	private void goContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	/**
	 * [引子]:事件控制
	 */
	private void handlerButtonEvent() {

		switch (mCurrentState) {
			case Search: {
				handlerSearchEvent();
				break;
			}
			case AddFriend: {
				// The request layout is shown before its text is filled; mCurrentState is only set
				// to Request at the end of this case.
				updateActivity(AddFriendState.Request);

				String name;
				// Name for the greeting: the logged-in user's full name, else a fallback from
				// UserManageHelper (full name, or user name when that is empty).
				if (UserManage.user == null || TextUtils.isEmpty(UserManage.user.getFullname())) {
					if (UserManageHelper.getI().getFullName().isEmpty()) {
						name = UserManageHelper.getI().getUserName();
					} else {
						name = UserManageHelper.getI().getFullName();
					}
				} else if (UserManage.user.getFullname().isEmpty()) {
					name = UserManage.user.getUsername();
				} else {
					name = UserManage.user.getFullname();
				}
				String content = String.format(getString(R.string.Iis_addFriend), name);
				EditText tvContent = (EditText) findViewById(R.id.addFriend_requestContentText);
				//申请加好友，请求内容要求100个以内
				if (content.length() >= 100) {
					content = content.substring(0, 100);
				}
				tvContent.setText(content);
				tvContent.setSelection(content.length());
				tvContent.requestFocus();
				mCurrentState = AddFriendState.Request;
				break;
			}
			case Request: {
				sendRequest();
				break;
			}

			//从“好友”界面过来的
			case Share: {
				// The friend goes in as a one-entry list of maps with userId and username keys; a
				// non-empty full name replaces the user name under the same key.
				List<Map> friendList = new ArrayList<Map>();    //指定一个统一的friendList
				HashMap<String, String> friend = new HashMap<String, String>();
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
				Intent intent = new Intent(this, SharingActivity.class);
				// The action carries this class's simple name, and finish removes this screen once
				// SharingActivity is started.
				intent.setAction(TAG);
				intent.putExtra("ShareInfo", shareInfo);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			}

			default:
				break;

		}
	}

	/**
	 * [引子]:搜索事件处理
	 */
	private void handlerSearchEvent() {

		// A blank or spaces-only box shows a prompt and sends nothing.
		if (etContent.getText().toString().trim().isEmpty()) {
			Tt.show(this, getString(R.string.plsSearchContent));
			etContent.requestFocus();
		} else {
			Lg.i(TAG, "开始搜索好友..");
			if (!isHttpRequst) {
				isHttpRequst = true;

				String content = etContent.getText().toString().trim();
				// Text with two spaces together with a remembered picker number is taken as the
				// picker's text, e.g. "138 0013 8000  Name" searches by the stored number. Any
				// other text clears the stored number so it cannot carry into later searches.
				if (content.contains("  ") && !TextUtils.isEmpty(mContactPhone)) {
					content = mContactPhone;
				} else {
					mContactPhone = "";
				}

				// Spaces are stripped so a spaced number still parses, and dashes and parentheses
				// are also dropped for a number. For example, "138 0013
				// 8000" becomes "13800138000" and is sent as tel. Anything that is not a long,
				// including digit strings too long for one, is sent as mail.
				content = content.replaceAll(" ", "");
				HashMap<String, String> param = new HashMap<String, String>();
				try {
					String tel = content.replaceAll("[()\\-]", "");
					// Only tests that the cleaned text is digits that fit in a long; the parsed
					// value is dropped.
					Long.parseLong(tel);
					param.put("tel", tel);
				} catch (Exception e) {
					//非数字时按邮箱搜索
					param.put("mail", content);
				}

				HttpUtil httpUtil = HttpUtil.getI();
				httpUtil.setEntireCallback(this);

				// The result comes back through onSuccess or onError with the SearchFriendEvent
				// code.
				httpUtil.Get("users", param, EnumEvent.SearchFriendEvent.getEventCode(), MySampleDate.get().getToKen());
			}
		}
	}

	/**
	 * [引子]:发送好友请求
	 */
	private void sendRequest() {
		String content = ((EditText) findViewById(R.id.addFriend_requestContentText)).getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			// checkNameLegal returns 0 when the text passes, or a string resource id naming the
			// problem. Empty text skips the check and is sent as is.
			int failRes = TextHelper.checkNameLegal(content);
			if (failRes != 0) {
				Tt.show(this, getString(failRes));
				return;
			}
		}

		if (!isHttpRequst) {
			isHttpRequst = true;
			mButton.setText(getString(R.string.SendRequesting));

			// The request goes to the first search result, the same user shown in AddFriend.
			UserData userData = mFriends.get(0);

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("toUserId", String.valueOf(userData.getUserId()));
			param.put("content", content);
			HttpUtil httpUtil = HttpUtil.getI();
			httpUtil.setEntireCallback(this);
			httpUtil.Post("friends/request", param, EnumEvent.SendRequestEvent.getEventCode(),
					MySampleDate.get().getToKen());
		}
	}

	/**
	 * [引子]:刷新界面
	 *
	 * @param updateState 要显示的界面状态
	 */
	private void updateActivity(AddFriendState updateState) {

		switch (updateState) {
			case Search:
				mButton.setText(R.string.Search);
				tvTopTitle.setText(R.string.addFriend);
				findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.INVISIBLE);
				findViewById(R.id.addFriend_requestLayout).setVisibility(View.INVISIBLE);
				break;

			case Share: {
				mButton.setText(R.string.ShareDevice);
				tvTopTitle.setText(R.string.DetailInfo);
				findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.INVISIBLE);
				findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.addFriend_requestLayout).setVisibility(View.INVISIBLE);

				// In Share the name row is hidden when the full name is empty but never set
				// visible again; the AddFriend case sets it both ways.
				tvFullName.setText(mFriendInfo.getToFullname());
				if (mFriendInfo.getToFullname().isEmpty()) {
					tvFullName.setVisibility(View.GONE);
				}
				String account = String.format(getString(R.string.Account_), mFriendInfo.getToUsername());
				tvAccount.setText(account);
				break;
			}
			case AddFriend: {
				mButton.setText(R.string.addFriend);
				tvTopTitle.setText(R.string.DetailInfo);
				findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.INVISIBLE);
				findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.addFriend_requestLayout).setVisibility(View.INVISIBLE);

				// Assumes a successful search filled mFriends; onSuccess only switches here when
				// the list is non-empty.
				UserData userData = mFriends.get(0);

				tvFullName.setText(userData.getFullname());
				if (userData.getFullname().isEmpty()) {
					tvFullName.setVisibility(View.GONE);
				} else {
					tvFullName.setVisibility(View.VISIBLE);
				}
				String account = userData.getUsername();
				account = String.format(getString(R.string.Account_), account);
				tvAccount.setText(account);
				break;
			}
			// Request keeps the title left by the previous state.
			case Request:

				mButton.setText(R.string.SendRequest);
				findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.INVISIBLE);
				findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.INVISIBLE);
				findViewById(R.id.addFriend_requestLayout).setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * [引子]:返回好友界面
	 */
	private void ogActivity() {

		Intent intent = new Intent(AddFriendActivity.this, FriendActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onSuccess(int successCode, String result, int eventCode) {

		EnumEvent event = EnumEvent.intMapValue(eventCode);
		Lg.i(TAG, "onSuccess event :" + event);

		switch (event) {
			case SearchFriendEvent: {
				isHttpRequst = false;
				Lg.i(TAG, "result :" + result);
				// Only the first parsed user is used; a null or empty list leaves the screen in
				// Search with a notice.
				mFriends = JsonHelper.parseList(result, UserData.class);
				if (mFriends == null || mFriends.isEmpty()) {
					Tt.show(this, getString(R.string.NoResultForSearch));
				} else {
					UserData userData = mFriends.get(0);
					// Writes the found user name into the search box, so going back to Search
					// shows it.
					etContent.setText(userData.getUsername());
					updateActivity(AddFriendState.AddFriend);
					mCurrentState = AddFriendState.AddFriend;
				}
				break;
			}
			case SendRequestEvent:
				isHttpRequst = false;
				Tt.show(this, getString(R.string.RequestAddFriendSuccess));
				// After a sent request the screen returns to the friend list.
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
		ErrorHelper.getE(this).showError(errorCode, result, eventCode);
		// Every failed call clears the busy flag. Only a failed friend request also resets the
		// screen to Search, while a failed search stays where it is.
		isHttpRequst = false;

		switch (event) {
			case SendRequestEvent:
				mCurrentState = AddFriendState.Search;
				updateActivity(mCurrentState);
				break;
			default:
				break;
		}
	}
}
