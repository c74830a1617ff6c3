/*
 * Validates the entered account and password, then runs FoscamDeviceLoginRunnable on a new thread
 * with a handler. On login success it posts the device details and credentials to the devices/p2p
 * endpoint. HttpUtil callbacks are turned into messages on the same handler. Every outcome except
 * login success clears the busy flag and calls the view. The busy flag makes a repeat submit a
 * no-op until a final result message arrives.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.p2p.foscam.ConfigAccountContract;
import com.norrolor.p2p.foscam.HttpCmdEventCode;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamEvent;
import com.norrolor.p2p.foscam.ipcsetting.FoscamDeviceLoginRunnable;
import com.norrolor.widget.MySampleDate;

import java.util.HashMap;

/**
 * 修改管理员 Presenter
 *
 */
public class FoscamConfigAccountPresenter implements ConfigAccountContract.IConfigAccountPresenter , HttpUtil.OnHttpCallback {
    private final static String TAG = "FoscamConfigAccountPresenter";

    /**
     * Minimum lengths: "admin" (5 characters) fails, "admin1" (6) passes.
     */
    private static final int MIN_LIN_ACCOUNT = 6;
    private static final int MIN_LIN_PASSWORD = 6;

    private ConfigAccountContract.IConfigAccountView mConfigAccountView = null;

    /**
     * Set only after validation passes; sycAccount2IotpYun reads them later to send the
     * credentials.
     */
    private String mAccountName = "";
    private String mAccountPassword = "";

    /**
     * Set only once validation passes. It is cleared by every handler case except login success,
     * because that case goes on to the cloud sync.
     */
    private boolean isConfigAccount = false;

    private HttpUtil util;

    /**
     * 处理各send来的消息
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                /**
                 * 上报给iotpyun
                 */
                case FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS:
                    // The login succeeded, so the flag stays set while the cloud request runs.
                    sycAccount2IotpYun();
                    break;
                /* 修改管理员成功 */
                case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS:
                    isConfigAccount = false;
                    mConfigAccountView.modifyAccountSuccess();
                    break;
                case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL:
                    isConfigAccount = false;

                    mConfigAccountView.dismissConfigAccountLoadingAnim();
                    // The HTTP error code travels in arg1 and reaches the view as a decimal
                    // string.
                    mConfigAccountView.syncAccount2IotpYunFail( Integer.toString(msg.arg1) );
                    break;
                /* 修改管理员失败 */
                case 2:
                    isConfigAccount = false;
                    /* 原密码错误 */
                    mConfigAccountView.showOldAccountNameAndPasswordError();
                    break;
                // Any other message code is handled as a general failure and logged with its
                // value.
                default:
                    Lg.e( TAG , " msg.what = " + msg.what );
                    isConfigAccount = false;
                    mConfigAccountView.modifyAccountFail();
            }
        }
    };

    public FoscamConfigAccountPresenter( ConfigAccountContract.IConfigAccountView configAccountView ) {
        mConfigAccountView = configAccountView;
        util = new HttpUtil();
    }

    /**
     * 修改管理员， 纯文字验证
     */
    @Override
    public void startConfigAccountTask(String account, String password, String againPassword) {
        // While a task is running, a tap does nothing and gives no feedback. Otherwise the
        // progress dialog is shown first and hidden again only if validation fails.
        if( !isConfigAccount ) {
            // 设置正在修改的标志，确保多次的修改事件只处理一次。
            /* 开始时显示进度条 */
            mConfigAccountView.showConfigAccountLoadingAnim();
            /* 在没有修改过程中 */
            if (isValidAccount(account, password, againPassword)) {
                /* 已经开始修改管理员密码 */
                isConfigAccount = true;
                // Kept for the cloud sync that follows a successful login.
                mAccountName = account;
                mAccountPassword = password;

                // The runnable receives myHandler, so its result comes back as one of the message
                // codes handled above.
                FoscamDeviceLoginRunnable FoscamDeviceLoginRunnable = new FoscamDeviceLoginRunnable( myHandler, mAccountName, mAccountPassword);
                Thread configAccountThread = new Thread( FoscamDeviceLoginRunnable,"ConfigAccountThread");
                configAccountThread.start();
            }
            else{
                /* 验证不通过，隐藏进度条 */
                mConfigAccountView.dismissConfigAccountLoadingAnim();
            }
        }
    }

    @Override
    public void startConfigAccountTask(String oldAccount, String oldPwd, String account, String password, String againPwd) {

    }

    @Override
    public boolean isValidAccount(String account, String password) {
        // The two-argument form passes null, which skips all confirm-password checks.
        return isValidAccount( account, password, null );
    }

    /**
     * 登录验证
     */
    @Override
    public boolean isValidAccount(String account, String password, String againPassword) {
        // Checks run in order and only the first failure is reported. Account "admin" with an
        // empty password reports showAccountTooShort and never reaches the password checks.
        boolean valid = false;
        if (TextUtils.isEmpty(account)) {
            mConfigAccountView.showAccountNotNull();
        }
        else if (account.length() < MIN_LIN_ACCOUNT) {
            mConfigAccountView.showAccountTooShort();
        }
        else if (TextUtils.isEmpty(password)) {
            mConfigAccountView.showPasswordNotNull();
        }
        else if (password.length() < MIN_LIN_PASSWORD) {
            mConfigAccountView.showPasswordTooShort();
        }
        else if ((againPassword != null) && TextUtils.isEmpty(againPassword)) {
            mConfigAccountView.showAgainPasswordNotNull();
        }
        else if ((againPassword != null) && (againPassword.length() < MIN_LIN_PASSWORD)) {
            mConfigAccountView.showAgainPasswordTooShort();
        }
        else if ((againPassword != null) && !password.equals(againPassword)) {
            mConfigAccountView.showPasswordNotEqual();
        }
        else {
            valid = true;
        }
        return valid;
    }

    @Override
    public boolean isConfigAccount() {
        return isConfigAccount;
    }

    /**
     * 将设备账号及网络信息同步到云端
     */
    private void sycAccount2IotpYun(){
        Lg.e( TAG , "sycAccount2IotpYun. " );
        // Registers this presenter for the result before posting, so onSuccess or onError receive
        // it.
        util.setEntireCallback( this );
        HashMap<String, String> values = new HashMap<String, String>();
        // Device fields come from the FoscamDeviceManager singleton; the numeric port, media port
        // and type are turned into strings by concatenating with "".
        values.put("p2pSerialNum", FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum());
        values.put("p2pUsername",  mAccountName);
        values.put("p2pPassword",  mAccountPassword);
        values.put("macAddress",   FoscamDeviceManager.getInstance().getmFoscamDevice().getMacAddress());
        values.put("innerIp",      FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp());
        values.put("port",         FoscamDeviceManager.getInstance().getmFoscamDevice().getPort()+"");
        values.put("mediaPort",    FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort()+"");
        values.put("dns",          FoscamDeviceManager.getInstance().getmFoscamDevice().getDns());
        values.put("type",         FoscamDeviceManager.getInstance().getmFoscamDevice().getType()+"");

        // The event code DEVICE_ADDING_P2P passed here is the one onSuccess and onError match. A call made
        // with any other code would be ignored by both.
        util.Post( "devices/p2p" , values , HttpCmdEventCode.DEVICE_ADDING_P2P , MySampleDate.get().getStringValue("ToKen") ) ;
    }

    @Override
    public void onSuccess( int successCode, String result, int eventCode ) {
        Lg.e( TAG , "sycAccount2IotpYun success" );
        switch (eventCode) {
            // 通过P2P 的方式注册 -- 登录成功
            case HttpCmdEventCode.DEVICE_ADDING_P2P:
                myHandler.sendEmptyMessage( FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS );
                break;
            default:
                break;
        }
    }

    @Override
    public void onError( int errorCode , String result , int eventCode ) {
        Lg.e( TAG , "sycAccount2IotpYun failed  : " + result );
        switch (eventCode) {
            case HttpCmdEventCode.DEVICE_ADDING_P2P:
                // obtainMessage takes a pooled Message already targeted at myHandler. errorCode
                // goes in arg1, which the FAIL case forwards to the view.
                Message msg = myHandler.obtainMessage();
                msg.what = FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL;
                msg.obj = result;
                msg.arg1 = errorCode;
                myHandler.sendMessage( msg );
                break;
            default:
                break;
        }
    }
}
