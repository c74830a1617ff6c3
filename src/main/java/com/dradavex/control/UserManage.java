/*
 * Wraps the account requests (profile fetch and update, version check, logout and password change)
 * in one instance created on the first getInstance call. Request methods register this object on
 * the HttpUtil and tag each request with a type number, and most also send the stored "ToKen"
 * value. onSuccess and onError switch on that number to parse the reply, clear the token or pass
 * the result to the one OnManageCallBack given to setmCallBack. A fetched profile lands in the
 * static user field, which every caller shares.
 */
package com.dradavex.control;

import android.content.Context;
import android.text.TextUtils;

import com.dradavex.R;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.User;

import java.util.HashMap;

public class UserManage implements HttpUtil.OnHttpCallback {

	private String TAG = UserManage.class.getSimpleName();
	/**
	 * Starts null; each successful 720 reply replaces it with a new User.
	 */
	public static User user;
	public static final int GET_VERSION = 0;
	public static final int LOGOUT = 1;
	public static final int CHANGE_PASSWORD = 2;
	public static String CHANNEL_ID="000000000000";
	private HttpUtil.OnManageCallBack mCallBack;
	private HttpUtil util;
	private static UserManage mUserManage = null;

	private UserManage() {
		util = HttpUtil.getI();
	}

	public static UserManage getInstance() {
		if (mUserManage == null) {
			mUserManage = new UserManage();
		}
		return mUserManage;
	}

	public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public void getUserInfo() {
		String tokey = MySampleDate.get().getStringValue("ToKen");
		util.setEntireCallback(this);
		// 720 tags a profile fetch, which onSuccess parses even when no listener is set.
		util.Get("users/info", null, 720, tokey);
	}

	/**
	 * Needs at least three entries: nickname, fullname, mail. Null or empty ones are left out, so
	 * {"", "Ann", null} sends only fullname.
	 */
	public void updateUserInfo(Context context, String userInfo[]) {
		String tokey = MySampleDate.get().getStringValue("ToKen");
		HashMap<String, String> value = new HashMap<>();
		if (!TextUtils.isEmpty(userInfo[0])) {
			value.put("nickname", userInfo[0]);
		}
		if (!TextUtils.isEmpty(userInfo[1])) {
			value.put("fullname", userInfo[1]);
		}
		if (!TextUtils.isEmpty(userInfo[2])) {
			value.put("mail", userInfo[2]);
		}
		util.setEntireCallback(this);
		util.Put("users/info", value, 715, tokey);
	}

	private void getUserFromResult(HashMap<String, String> hash) {
		User user = new User();
		// Throws NumberFormatException if userId is missing or not numeric; other missing keys
		// just become null fields.
		user.setUserId(Integer.parseInt(hash.get("userId")));
		user.setUsername(hash.get("username"));
		user.setFullname(hash.get("fullname"));
		user.setNickname(hash.get("nickname"));
		user.setTel(hash.get("tel"));
		user.setMail(hash.get("mail"));
		this.user = user;
	}

	public void getAppVersion(int appId) {
		util.setEntireCallback(this);
		// Sends no token; appId 3, for example, requests appversion/3 tagged GET_VERSION.
		util.Get("appversion/" + appId, null, 0);
	}

	public void logOut() {
		String tokey = MySampleDate.get().getStringValue("ToKen");
		util.setEntireCallback(this);
		// Sends an empty body. Success only clears the token, and errors are not reported to the
		// listener.
		util.Post("logout", new HashMap<String, String>(), 1, tokey);
	}

	public void changePassword(String oldPw, String newPw) {
		String tokey = MySampleDate.get().getStringValue("ToKen");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oldPwd", oldPw);
		params.put("newPwd", newPw);
		util.setEntireCallback(this);
		util.Put("changepwd", params, CHANGE_PASSWORD, tokey);
	}

	@Override
	public void onSuccess(int code, String result, int type) {
		Lg.i(TAG, "onSuccess result:" + result);
		// With no listener registered, replies are dropped here, except LOGOUT and 720, which
		// still clear the token and parse the user.
		if (mCallBack==null && type!=LOGOUT && type!=720){
			return ;
		}
		switch (type) {
			case GET_VERSION: {
				JsonHelper.transHashMap(result);
				mCallBack.onManageListener(code, type, result);
				break;
			}
			case LOGOUT: {
				Lg.e(TAG, "帐号退出成功");
				MySampleDate.get().clearTokenValue();
				break;
			}
			case CHANGE_PASSWORD: {
				mCallBack.onManageListener(code, type, result);
				break;
			}
			case 715:// 更新用户资料
				mCallBack.onManageListener(code, 715, result);
				break;
			case 720:// 获取用户资料
			{
				HashMap<String, String> hash = ComBase.transHashMap(result);
				getUserFromResult(hash);
				if (mCallBack != null) {
					mCallBack.onManageListener(code, 720, result);
				}
				break;
			}

		}
	}

	@Override
	public void onError(int code, String result, int type) {
		Lg.e(TAG, "onError \n code :" + code + "  result:" + result);
		if (mCallBack==null||type==LOGOUT){//退出状态不需要返回
			return ;
		}
		// Switches on the server code. -4 and 3014 send a string resource id, 4002 sends the raw
		// reply, and any other code is reported as 0.
		switch (code) {
			case -4:
				if (mCallBack != null) {
					mCallBack.onManageListener(code, type, R.string.sys_timeout);
				}
				break;
			case 3014:
				if (mCallBack != null) {
					mCallBack.onManageListener(code, type, R.string.personal_alter_password_old_fail);
				}
				break;
			case 4002:
				if (mCallBack != null) {
					mCallBack.onManageListener(code, type, result);
				}
				break;
			default:
				if (mCallBack != null) {
					mCallBack.onManageListener(0, type, result);

				}
				break;
		}
	}
}
