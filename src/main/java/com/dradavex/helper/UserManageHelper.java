/*
 * Keeps one in-memory user record seeded from stored preferences, sends login requests through the
 * shared HttpUtil and handles their asynchronous replies in onSuccess and onError. A successful
 * login reply refreshes the record from the response map, saves account, password, token and
 * remember flag, then requests a platform token and a phone-number sync, each of which again
 * registers this object as the HTTP callback. Login results reach the single registered listener
 * as success or failure codes. The instance is created lazily and can be dropped with reset so the
 * next access reloads everything from storage.
 */
package com.dradavex.helper;

import android.text.TextUtils;

import com.prirodex.commbase.ComBase;
import com.dradavex.data.EnumEvent;
import com.dradavex.data.UserInfo;
import com.dradavex.http.HttpUtil;
import com.dradavex.widget.MySampleDate;

import java.util.HashMap;

/**
 * 描述：用户管理者
 */
public class UserManageHelper implements HttpUtil.OnHttpCallback {
    private static String TAG=UserManageHelper.class.getSimpleName();

    private static UserManageHelper useManageHelper=null;
    /**
     * Builds the instance on first call and returns that same one until reset clears it.
     */
    public static UserManageHelper getI() {
        if (useManageHelper==null){
            useManageHelper=new UserManageHelper();
        }
        return useManageHelper;
    }

    private OnLoginListener loginListener;
    private UserInfo mUserInfo;
    /**
     * Seeds the record from storage only here, so a new instance after reset picks up whatever was
     * saved last.
     */
    private UserManageHelper() {
        mUserInfo=new UserInfo();
        mUserInfo.setUsername(MySampleDate.get().getStringValue("LoginAccount"));
        mUserInfo.setRemember(MySampleDate.get().getBooleanValue("RememberPassword"));
        mUserInfo.setUserPassword(MySampleDate.get().getStringValue("Password"));
        mUserInfo.setBaiduChannelID(MySampleDate.get().getStringValue("BaiduChannelID"));
    }

    /**
     * The next getI builds a fresh instance from storage; the listener set on the old instance is
     * not carried over.
     */
    public static void  reset(){
        useManageHelper=null;
    }
    public boolean isAutoLogin(){
        // Re-reads the stored flag on every call, so a clear made by clearPartLoginInfo is seen
        // even though the in-memory record had it set.
        mUserInfo.setRemember(MySampleDate.get().getBooleanValue("RememberPassword"));
        Lg.i(TAG,"是否自动登录："+mUserInfo.isRemember());
        return mUserInfo.isRemember();
    }

    public boolean hasBiduChannelID(){
        return (mUserInfo.getBaiduChannelID()!=null && !mUserInfo.getBaiduChannelID().isEmpty());
    }

    /**
     * 判断数据是否错误
     * @return
     */
    public boolean isErrorValue(){
        // An empty username notifies the listener with the LoginFail code passed as both
        // arguments; an empty password returns true without notifying anyone.
        boolean back=false;
        if (!back && mUserInfo.getUsername().isEmpty()){
            if (loginListener !=null ){
                loginListener.onLogin(EnumEvent.LoginFail.getEventCode(),EnumEvent.LoginFail.getEventCode());
            }
            back=true;
        }
        if (!back && mUserInfo.getUserPassword().isEmpty()){
            back=true;
        }
        return back;
    }

    /**
     * 登录
     * @param userAccount 用户账号
     * @param password 密码
     * @param isRemember 是否记住密码
     */
    public void ogLogin(String userAccount,String password,boolean isRemember){
        // The account argument is not stored in the record; the username is filled in later from
        // the login reply by updateUserInfo.
        mUserInfo.setRemember(isRemember);
        mUserInfo.setUserPassword(password);
        String event="login";
        HashMap<String,String> map=new HashMap<>();
        map.put("username", userAccount);
        map.put("password",password);
        // This variant sends the stored Baidu channel ID as channelId and omits the language
        // field, unlike the no-argument login.
        map.put("channelId",mUserInfo.getBaiduChannelID());
        map.put("deviceType","3");
        HttpUtil util=HttpUtil.getI();
        util.setEntireCallback(this);
        util.Post(event,map, EnumEvent.UserLoginEvent.getInt());
    }

    /**
     * Logs in again with the stored credentials, stopping early when isErrorValue finds an empty
     * username or password.
     */
    public void ogLogin(){
        if(isErrorValue()){
            return;
        }
        String event="login";
        HashMap<String,String> map=new HashMap<>();
        map.put("username",mUserInfo.getUsername());
        map.put("password",mUserInfo.getUserPassword());
        map.put("channelId",mUserInfo.getJPushID());
        map.put("deviceType","3");
        // Language is sent as "1" when ComBase.isCN is true, otherwise "2".
        map.put("language", ComBase.isCN?"1":"2");
        HttpUtil util=HttpUtil.getI();
        // The callback must be set before Post so the reply is routed to onSuccess or onError of
        // this object.
        util.setEntireCallback(this);
        util.Post(event,map, EnumEvent.UserLoginEvent.getInt());

    }

    private void getPlantEzvivToken(){
        Lg.i(TAG,"获取ing,莹石的token !");
        String account=MySampleDate.get().getStringValue("LoginAccount");
        String token=MySampleDate.get().getToKen();
        // Needs both a saved account and a saved token; if either is empty no request is made.
        if (account.isEmpty() || token.isEmpty()){
            return;
        }
        String event="ysyun/"+account;
        HttpUtil util=HttpUtil.getI();
        util.setEntireCallback(this);
        util.Get(event,null, EnumEvent.GetPlantEzvizTokeyEvent.getInt(),token);
    }


    private void syncAccount(){
        // Sync only runs when the login reply carried a non-empty phone number.
        if (mUserInfo.getTel()==null || mUserInfo.getTel().isEmpty()){
            Lg.i(TAG,"1用户无绑定或者手机号，不需要同步！");
            return;
        }
        Lg.i(TAG,"与平台，进行ing同步！");
        String event="ysyun/sync";
        HashMap<String,String> map=new HashMap<>();
        map.put("tel",mUserInfo.getTel());
        HttpUtil util=HttpUtil.getI();
        util.setEntireCallback(this);
        util.Post(event,map, EnumEvent.SyncAccountEvent.getInt(),MySampleDate.get().getToKen());
    }

    private void saveLoginInfo(){
        // Prefers the phone number as the saved account and falls back to the username, e.g. tel
        // "" and username "abc" saves "abc".
        String userAccount=mUserInfo.getTel();
        if (TextUtils.isEmpty(userAccount)){
            userAccount=mUserInfo.getUsername();
        }
        // Runs before getPlantEzvivToken in the login reply, which reads this same LoginAccount
        // key to build its request path.
        MySampleDate.get().saveStringValue("LoginAccount", userAccount);// 保存登录账号
        MySampleDate.get().saveStringValue("Password", mUserInfo.getUserPassword());// 保存密码
        MySampleDate.get().saveStringValue("ToKen", mUserInfo.getToken());// 保存Token
        MySampleDate.get().saveBooleanValue("RememberPassword", mUserInfo.isRemember()); // 保存是否记住密码
    }

    /**
     * Clears only the password and the remember flag; the saved account stays, so isAutoLogin then
     * returns false.
     */
    public void clearPartLoginInfo(){
        MySampleDate.get().clearPasswrdValue();
        MySampleDate.get().clearIsRememberPassword();
    }

    public void logoff(){
        clearPartLoginInfo();
    }


    /**
     * 刷新用户信息
     */
    public void updateUserInfo(HashMap<String, String> param) {
        Lg.i(TAG,"刷新用户信息！");
        mUserInfo.setToken(param.get("token"));
        // Integer.parseInt throws NumberFormatException if companyCode or type is missing or not
        // numeric, which aborts the rest of the refresh.
        mUserInfo.setCompanyCode(Integer.parseInt(param.get("companyCode")));
        mUserInfo.setUsername(param.get("username"));
        mUserInfo.setFullname(param.get("fullname"));
        mUserInfo.setNickname(param.get("nickname"));
        mUserInfo.setType(Integer.parseInt(param.get("type")));
        mUserInfo.setTel(param.get("tel"));
        mUserInfo.setMail(param.get("mail"));
        mUserInfo.setRole(param.get("role"));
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

    public String getJPushId(){
        return mUserInfo.getJPushID();
    }
    public void setJPushId(String registrationID){
         mUserInfo.setJPushID(registrationID);
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        EnumEvent event=EnumEvent.intMapValue(eventCode);
        Lg.i(TAG, "onSuccess :" + event);
        HashMap<String,String> mapVar=null;
        switch (event){
            case UserLoginEvent:
                Lg.i(TAG," result:"+ result);
                mapVar= com.ralsanix.ComBase.transHashMap(result);
                // Order matters: the record is refreshed, then saved, then the token and sync
                // requests use the saved account and the new phone number, and only after that is
                // the listener told of success.
                updateUserInfo(mapVar);
                saveLoginInfo();
                getPlantEzvivToken();
                syncAccount();
                if (loginListener !=null){
                    loginListener.onLogin(EnumEvent.LoginSuccess.getEventCode(),eventCode);
                }
                break;
            case GetPlantEzvizTokeyEvent:
                Lg.i(TAG," result:"+ result);
                HashMap<String,String> reesultMap=com.ralsanix.ComBase.transHashMap(result);
                // The token is only handed on when the reply parses to a map; otherwise nothing
                // changes.
                if (reesultMap!=null){
                    String ezToken= reesultMap.get("accessToken");
                    Lg.i(TAG,"莹石 token :"+ezToken);
                    EzDeviceHelper.setEzSdkToken(ezToken);
                }
                break;
            case SyncAccountEvent:
                Lg.i(TAG," result:"+ result);
                // Records that the phone-number sync has completed.
                MySampleDate.get().saveBooleanValue("IsSyncAccount",true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        EnumEvent event=EnumEvent.intMapValue(eventCode);
        Lg.e(TAG, "onError :" + event);
        switch (event){
            // Only login failures reach the listener; failed token or sync requests are just
            // logged.
            case UserLoginEvent:
                if (loginListener !=null){
                    loginListener.onLogin(EnumEvent.LoginFail.getEventCode(),eventCode);
                }
                break;
            default:
                break;
        }

    }

    public void setOnLoginListener(OnLoginListener loginListener){
        this.loginListener=loginListener;
    }

    /**
     * status is the LoginSuccess or LoginFail code; status_code is the originating event code, or
     * the LoginFail code again when isErrorValue rejects the input.
     */
    public interface OnLoginListener {
        public void onLogin(int status,int status_code);
    }


}
