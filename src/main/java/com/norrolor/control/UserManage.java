/*
 * Sends account requests: it fetches and updates the user's profile, reads the app version, logs
 * out and changes the password. Each request method reads the token from MySampleDate at call
 * time, makes this object the HttpUtil callback and sends the request with an event code.
 * onSuccess stores a fetched profile in the static user field and clears the token after a logout,
 * whether or not a listener is set. onError turns error codes into a message for the listener. The
 * event codes 720 and 715 are written as literals next to the named constants.
 */
package com.norrolor.control;

import android.content.Context;
import android.text.TextUtils;

import com.norrolor.R;
import com.norrolor.helper.JsonHelper;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;
import com.norrolor.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.User;

import java.util.HashMap;

public class UserManage implements HttpUtil.OnHttpCallback {
    public static final int GET_VERSION = 0;
    public static final int LOGOUT = 1;
    public static final int CHANGE_PASSWORD = 2;
    private HttpUtil util;
    private HttpUtil.OnManageCallBack mCallBack;
    private String TAG = UserManage.class.getSimpleName();
    private static UserManage mUserManage;
    /**
     * Replaced by a new User on each successful users/info fetch; a failed fetch leaves it as it
     * was.
     */
    public static User user;
    public static String CHANNEL_ID="000000000000";

    private UserManage() {
        util = HttpUtil.getI();
    }

    public static UserManage getInstance() {
        if (null == mUserManage) {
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
        // 720 is this fetch's event code; onSuccess parses the reply into UserManage.user even
        // when no listener is set.
        util.Get("users/info", null, 720, tokey);
    }

    public void updateUserInfo(Context context, String[] datas) {
        String tokey = MySampleDate.get().getStringValue("ToKen");
        HashMap<String, String> values = new HashMap<>();
        // datas needs at least three entries, read as nickname, full name and mail. Null or empty
        // entries are left out, so only filled-in fields are sent.
        if (!TextUtils.isEmpty(datas[0])) {
            values.put("nickname", datas[0]);
        }
        if (!TextUtils.isEmpty(datas[1])) {
            values.put("fullname", datas[1]);
        }
        if (!TextUtils.isEmpty(datas[2])) {
            values.put("mail", datas[2]);
        }
        util.setEntireCallback(this);
        // 715 is this update's event code.
        util.Put("users/info", values, 715, tokey);
    }

    private void getUserFromResult(HashMap<String, String> result) {
        User user = new User();
        // Integer.parseInt throws NumberFormatException if userId is missing or not a number, and
        // then user is not replaced.
        user.setUserId(Integer.parseInt(result.get("userId")));
        user.setUsername(result.get("username"));
        user.setFullname(result.get("fullname"));
        user.setNickname(result.get("nickname"));
        user.setTel(result.get("tel"));
        user.setMail(result.get("mail"));
        UserManage.user = user;
    }

    public void getAppVersion(int type) {
        util.setEntireCallback(this);
        // This request carries no token.
        util.Get("appversion/" + type, null, GET_VERSION);
    }

    public void logOut() {
        String tokey = MySampleDate.get().getStringValue("ToKen");
        // With no token stored nothing is sent, so no callback follows.
        if (!TextUtils.isEmpty(tokey)) {
            util.setEntireCallback(this);
            util.Post("logout", new HashMap<String, String>(), LOGOUT, tokey);
        }
    }

    public void changePassword(String oldPw, String newPw) {
        String tokey = MySampleDate.get().getStringValue("ToKen");
        HashMap<String, String> valuse = new HashMap<>();
        valuse.put("oldPwd", oldPw);
        valuse.put("newPwd", newPw);
        util.setEntireCallback(this);
        util.Put("changepwd", valuse, CHANGE_PASSWORD, tokey);
    }
    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        Lg.i(TAG, "onSuccess result:" + result);
        // With no listener set, only LOGOUT and 720 run: a logout still clears the token and the
        // user is still stored.
        if (null != mCallBack || eventCode == LOGOUT || eventCode == 720) {
            switch (eventCode) {
                case 720:
                    HashMap<String, String> resultMap = ComBase.transHashMap(result);
                    getUserFromResult(resultMap);
                    if (null != mCallBack) {
                        mCallBack.onManageListener(successCode, 720, result);
                    }
                    break;
                case 715:
                    mCallBack.onManageListener(successCode, 715, result);
                    break;
                case GET_VERSION:
                    // The map built here is not kept; the listener receives the raw body.
                    JsonHelper.transHashMap(result);
                    mCallBack.onManageListener(successCode, GET_VERSION, result);
                    break;
                case LOGOUT:
                    Lg.e(TAG,"帐号退出成功");
                    // Runs even with no listener set, so a successful logout always clears the
                    // stored token.
                    MySampleDate.get().clearTokenValue();
                    break;
                case CHANGE_PASSWORD:
                    mCallBack.onManageListener(successCode, CHANGE_PASSWORD, result);
                    break;
            }
        }
    }


    @Override
    public void onError(int errorCode, String result, int eventCode) {
        Lg.e(TAG, "onError \n code :" + errorCode + "  result:" + result);
        // A logout error never reaches the listener, and the token is kept.
        if (null != mCallBack&&eventCode!=LOGOUT) {
            switch (errorCode) {
                case -4://连接超时
                    if (null != mCallBack) {
                        mCallBack.onManageListener(errorCode, eventCode, R.string.sys_timeout);
                    }
                    break;
                case 3014://旧密码错误
                    if (null != mCallBack) {
                        mCallBack.onManageListener(errorCode, eventCode, R.string.personal_alter_password_old_fail);
                    }
                    break;
                case 4002:
                    if (null != mCallBack) {
                        mCallBack.onManageListener(errorCode, eventCode, result);
                    }
                    break;
                default:
                    if (null != mCallBack) {
                        // All other errors are reported with code 0 and a message already turned
                        // into text, while -4 and 3014 pass a string resource id.
                        mCallBack.onManageListener(0, eventCode, SysApp.context.getString(R.string.t1_operation_failed));
                    }
                    break;
            }
        }
    }


}
