/*
 * Keeps one shared record of the signed-in user, filled at creation from stored preferences, and
 * drives login over HTTP. A login request posts the credentials. On success the response fills the
 * record, the credentials and token are saved, a token fetch for EzDeviceHelper and an account
 * sync request follow, and the listener is told. The replies to all three requests come back to
 * onSuccess and onError, which branch on the event code sent with each request.
 */
package com.norrolor.helper;

import android.text.TextUtils;

import com.prirodex.commbase.ComBase;
import com.norrolor.data.EnumEvent;
import com.norrolor.data.UserInfo;
import com.norrolor.http.HttpUtil;
import com.norrolor.widget.MySampleDate;

import java.util.HashMap;

/**
 * 用户管理类
 */

public class UserManageHelper implements HttpUtil.OnHttpCallback {
   /**
    * Single shared instance, created lazily by getI and dropped by reset.
    */
   private static UserManageHelper useManageHelper;
    private UserInfo mUserInfo;
    private OnLoginListener loginListener;
    /**
     * Cached user id kept outside the instance; 0 means not loaded yet, and reset does not clear
     * it.
     */
    private static int USER_ID = 0;
    private static String TAG = UserManageHelper.class.getSimpleName();
    /**
     * Reads the keys that saveLoginInfo writes, so a remembered account is available again after a
     * restart.
     */
    private UserManageHelper(){
        mUserInfo = new UserInfo();
        mUserInfo.setUsername(MySampleDate.get().getStringValue("LoginAccount"));
        mUserInfo.setRemember(MySampleDate.get().getBooleanValue("RememberPassword"));
        mUserInfo.setUserPassword(MySampleDate.get().getStringValue("Password"));
        mUserInfo.setBaiduChannelID(MySampleDate.get().getStringValue("BaiduChannelID"));
    }

    public static UserManageHelper getI(){
        if (useManageHelper==null){
            useManageHelper = new UserManageHelper();
        }
        return useManageHelper;
    }
    /**
     * The next getI builds a fresh instance that reloads the stored values.
     */
    public static void reset(){
        useManageHelper = null;
    }
    public boolean isAutoLogin(){
        // The stored flag replaces the in-memory value, so a flag passed to ogLogin only counts
        // here once saveLoginInfo has written it.
        mUserInfo.setRemember(MySampleDate.get().getBooleanValue("RememberPassword"));
        Lg.i(TAG,"是否自动登录："+mUserInfo.isRemember());
        return mUserInfo.isRemember();
    }
    public boolean hasBiduChannelID(){
      return  mUserInfo.getBaiduChannelID()!=null && !mUserInfo.getBaiduChannelID().isEmpty();
    }
    public boolean isErrorValue(){
        boolean error = false;
        // Username is checked first and each check runs only while error is false, so at most one
        // LoginFail callback is sent; with both fields empty there is one callback and the result
        // is true.
        if(!error && mUserInfo.getUsername().isEmpty()){
            error = true;
            if(loginListener!=null){
                loginListener.onLogin(EnumEvent.LoginFail.getEventCode(),EnumEvent.LoginFail.getEventCode());
            }
        }
        if(!error && mUserInfo.getUserPassword().isEmpty()){
            error = true;
            if(loginListener!=null){
                loginListener.onLogin(EnumEvent.LoginFail.getEventCode(),EnumEvent.LoginFail.getEventCode());
            }
        }
       return error;
    }
    /**
     * Credentials are kept in memory before the request so saveLoginInfo can store them on
     * success; channelId comes from the Baidu channel id here, while the no-argument overload
     * sends the push id.
     */
    public void ogLogin(String userAccount,String password,boolean isRemember){
        mUserInfo.setRemember(isRemember);
        mUserInfo.setUsername(userAccount);
        mUserInfo.setUserPassword(password);
        HashMap<String,String> map = new HashMap<>();
        map.put("username",userAccount);
        map.put("password",password);
        map.put("channelId",mUserInfo.getBaiduChannelID());
        map.put("deviceType","3");
        HttpUtil util = HttpUtil.getI();
        util.setEntireCallback(this);
        util.Post("login", map,EnumEvent.UserLoginEvent.getInt());
    }

    /**
     * Resends the in-memory credentials. When isErrorValue finds an empty field, nothing is posted
     * and the listener has already been told.
     */
    public void ogLogin(){
        if(!isErrorValue()){
            HashMap<String,String> map = new HashMap<>();
            map.put("username",mUserInfo.getUsername());
            map.put("password",mUserInfo.getUserPassword());
            map.put("channelId",mUserInfo.getPushID());
            map.put("deviceType","3");
            // The language field is "1" when ComBase.isCN is set and "2" otherwise.
            map.put("language",ComBase.isCN?"1":"2");
            HttpUtil util = HttpUtil.getI();
            util.setEntireCallback(this);
            util.Post("login", map,EnumEvent.UserLoginEvent.getInt());
        }
    }
    private void getPlantEzvivToken(){
        Lg.i(TAG,"获取ing,萤石的token !");
        String account = MySampleDate.get().getStringValue("LoginAccount");
        String tokey = MySampleDate.get().getToKen();
       // Both the stored account and the token must be non-empty, otherwise no request is made and
       // nothing is reported.
       if(!account.isEmpty()&&!tokey.isEmpty()){
           // The account becomes part of the path, e.g. account "demo" gives "ysyun/demo".
           String event = "ysyun/"+account;
           HttpUtil util = HttpUtil.getI();
           util.setEntireCallback(this);
           util.Get(event,null,EnumEvent.GetPlantEzvizTokeyEvent.getInt(),tokey);
       }
    }

    private void syncAccount(){
        // The phone number is set by updateUserInfo, so a sync request is only sent after a login
        // whose response carried a phone.
        if(mUserInfo.getTel()!=null&&!mUserInfo.getTel().isEmpty())
        {
            Lg.i(TAG,"与平台，进行ing同步！");
            HashMap<String,String> map = new HashMap<>();
            map.put("tel",mUserInfo.getTel());
            HttpUtil util =HttpUtil.getI();
            util.setEntireCallback(this);
            util.Post("ysyun/sync",map,EnumEvent.SyncAccountEvent.getInt(),MySampleDate.get().getToKen());
        }else {
            Lg.i(TAG,"1用户无绑定或者手机号，不需要同步！");
        }
    }

    /**
     * 登录成功后，保存用户的信息
     */
    private void saveLoginInfo(){
        // The phone number is preferred as the saved login account, e.g. with an empty tel the
        // username is stored instead, and the constructor reads it back on the next start.
        String mUserAccount = mUserInfo.getTel();
        if(TextUtils.isEmpty(mUserAccount)){
            mUserAccount = mUserInfo.getUsername();
        }
        MySampleDate.get().saveStringValue("LoginAccount", mUserAccount);
        MySampleDate.get().saveStringValue("Password", mUserInfo.getUserPassword());

        MySampleDate.get().saveStringValue("ToKen", mUserInfo.getToken());
        MySampleDate.get().saveBooleanValue("RememberPassword",mUserInfo.isRemember());
    }
    public void clearPartLoginInfo(){
        MySampleDate.get().clearPasswrdValue();//清除密码
        MySampleDate.get().clearIsRememberPassword();//清除密码勾选框
        MySampleDate.get().clearTokenValue();//清除token
    }

    /**
     * 注销账号，清除缓存
     */
    public void logoff(){
        clearPartLoginInfo();
    }
    public void updateUserInfo(HashMap<String,String> param){
        Lg.i(TAG,"刷新用户信息！");
        mUserInfo.setToken(param.get("token"));
        // companyCode and type are parsed with no guard, so a missing or non-numeric value throws
        // and stops the update part way.
        mUserInfo.setCompanyCode(Integer.parseInt(param.get("companyCode")));
        mUserInfo.setUsername(param.get("username"));
        mUserInfo.setFullname(param.get("fullname"));
        mUserInfo.setNickname(param.get("nickname"));
        mUserInfo.setType(Integer.parseInt(param.get("type")));
        mUserInfo.setTel(param.get("tel"));
        mUserInfo.setMail(param.get("mail"));
        mUserInfo.setRole(param.get("role"));
        // A bad userId is only printed; USER_ID keeps its previous value and nothing is saved.
        try {
            USER_ID = Integer.parseInt(param.get("userId"));
            MySampleDate.get().saveInfo("UserId",USER_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserName(){
        return mUserInfo.getUsername();
    }
    public String getPhone(){
        return mUserInfo.getTel();
    }

    public String getFullName(){
        return mUserInfo.getFullname();
    }
    public String getNickName(){
        return mUserInfo.getNickname();
    }
    public String getEmail(){
        return mUserInfo.getMail();
    }
    public static int getUserId(){
        // Zero counts as not loaded, so the stored value is read on the first call and on every
        // call while it stays 0.
        if(USER_ID==0){
            USER_ID = MySampleDate.get().getIntValue("UserId");
        }
        return USER_ID;
    }
    public String getJPushId(){
       return mUserInfo.getPushID();
    }
    public void setJPushId(String jPushId){
         mUserInfo.setPushID(jPushId);
    }
    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        // The codes are the event codes passed to Post and Get in this class.
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.i(TAG,"onSuccess :"+event);
        switch (event) {
            case UserLoginEvent:
                HashMap<String,String> mapVar = com.ralsanix.ComBase.transHashMap(result);
                // Order matters: updateUserInfo fills the token and tel that saveLoginInfo and
                // syncAccount read, and saveLoginInfo writes the LoginAccount that
                // getPlantEzvivToken reads.
                updateUserInfo(mapVar);
                saveLoginInfo();
                getPlantEzvivToken();
                syncAccount();
                if(loginListener!=null){
                    loginListener.onLogin(EnumEvent.LoginSuccess.getEventCode(),eventCode);
                }
                break;
            case GetPlantEzvizTokeyEvent:
                HashMap<String,String> map = com.ralsanix.ComBase.transHashMap(result);
                String ezToken = map.get("accessToken");
                EzDeviceHelper.setEzSdkToken(ezToken);
                break;
            case SyncAccountEvent://同步账号
                Lg.i(TAG," result:"+result);
                // The flag is recorded only after the sync request succeeds.
                MySampleDate.get().saveBooleanValue("IsSyncAccount",true);
                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        EnumEvent event = EnumEvent.intMapValue(eventCode);
        Lg.e(TAG,"onError :"+event);
        // Only login failures reach the listener; failed token or sync requests are only logged.
        switch (event) {
            case UserLoginEvent:
                if(loginListener!=null){
                    loginListener.onLogin(EnumEvent.LoginFail.getEventCode(),eventCode);
                }
                break;
        }
    }

    /**
     * Holds one listener, and a later call replaces it; null is accepted because every call site
     * checks for it.
     */
    public void setOnLoginListener(OnLoginListener loginListener){
        this.loginListener = loginListener;
    }
    public int getCompanyCode(){
        return mUserInfo.getCompanyCode();
    }
    /**
     * state is the LoginSuccess or LoginFail code and eventCode is the request's code, except in
     * isErrorValue, which passes the LoginFail code for both.
     */
    public interface OnLoginListener{
        public void onLogin(int state,int eventCode);
    }
}
