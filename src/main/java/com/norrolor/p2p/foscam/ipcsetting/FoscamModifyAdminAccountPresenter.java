/*
 * Changes the camera's P2P admin name and password, then records the change on the server.
 * startConfigAccountTask validates the old entries and checks them against the device's cached
 * credentials. It then validates the new ones and calls the Foscam SDK on a worker thread. An SDK
 * result of 0 triggers an HTTP PUT of the new credentials. Every step reports back through one
 * Handler whose message codes mix internal codes with raw SDK result codes. If the server rejects
 * the change, the camera is switched back to the old credentials.
 */
package com.norrolor.p2p.foscam.ipcsetting;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fos.sdk.FosSdkJNI;
import com.norrolor.helper.Lg;
import com.norrolor.http.HttpUtil;
import com.norrolor.p2p.foscam.ConfigAccountContract;
import com.norrolor.p2p.foscam.HttpCmdEventCode;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamEvent;
import com.norrolor.widget.MySampleDate;

import java.util.HashMap;

public class FoscamModifyAdminAccountPresenter implements
                ConfigAccountContract.IConfigAccountPresenter, HttpUtil.OnHttpCallback
{
	/**
	 * Receives all feedback; the credential fields below hold the last accepted entries and are
	 * read later by worker threads and the handler.
	 */
	private ConfigAccountContract.IConfigAccountView mConfigAccountView = null;
	/**
	 * Old values are kept so recoveryDeviceAccount can swap the camera back if the server update
	 * fails.
	 */
	private String mOldAccountName = "";
	private String mOldAccountPassword = "";
	private String mNewAccountName = "";
	private String mNewAccountPassword = "";
	private String mNewAccountAgainPassword = "";
	
	public FoscamModifyAdminAccountPresenter(ConfigAccountContract.IConfigAccountView configAccountView)
	{
		mConfigAccountView = configAccountView;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the presenter, so the
	 * view calls below run there even when posted from worker threads.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// An SDK result of 0 from the change thread means the camera accepted the new
				// credentials; only then is the server updated.
				case 0:
				{
					sycDeviceAccount2IotpYun();
					break;
				}
				// Posted when the old entries differ from the cached credentials; an SDK result of
				// 2 also lands here.
				case 2:
				{
					mConfigAccountView.dismissConfigAccountLoadingAnim();
					mConfigAccountView.showOldAccountNameAndPasswordError();
					break;
				}
				// The new credentials are validated only after the old ones matched; a failure has
				// already shown its specific error inside isValidAccount.
				case 7340038:
				{
					if (isValidAccount(mNewAccountName, mNewAccountPassword, mNewAccountAgainPassword)) {
						sycDeviceAccount2FosYun();
					} else {
						mConfigAccountView.dismissConfigAccountLoadingAnim();
					}
					break;
				}
				// The cached credentials are updated only after the server accepted them, so the
				// local copy matches both camera and server.
				case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS:
				{
					mConfigAccountView.dismissConfigAccountLoadingAnim();

					FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pUsername(mNewAccountName);
					FoscamDeviceManager.getInstance().getmFoscamDevice().setP2pPassword(mNewAccountPassword);
					mConfigAccountView.modifyAccountSuccess();
					break;
				}
				// The camera already holds the new credentials, so they are reverted there;
				// msg.obj is the HTTP error code as a string.
				case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL:
				{
					mConfigAccountView.dismissConfigAccountLoadingAnim();
					recoveryDeviceAccount();

					String result = (String)msg.obj;
					mConfigAccountView.syncAccount2IotpYunFail(result);
					break;
				}
				// Any other SDK result code only stops the animation, with no message to the user.
				default:
					mConfigAccountView.dismissConfigAccountLoadingAnim();
					break;
			}
		}

	};

	@Override
	public void startConfigAccountTask(String account, String password, String againPassword) {

	}

	@Override
	public void startConfigAccountTask(String oldAccount, String oldPwd, String account, String password, String againPwd) {
		// Every exit path dismisses this again, either below or in the handler.
		mConfigAccountView.showConfigAccountLoadingAnim();
		
		if(isValidAccount(oldAccount, oldPwd)){
			mOldAccountName = oldAccount;
			mOldAccountPassword = oldPwd;
			
			mNewAccountName = account;
			mNewAccountPassword = password;
			mNewAccountAgainPassword = againPwd;
			
			// Exact, case-sensitive comparison with the cached device credentials, not a query to
			// the camera.
			if(mOldAccountName.equals(FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername())
                            && mOldAccountPassword.equals(FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pPassword())){
                            myHandler.sendEmptyMessage(7340038);
            }else{
                myHandler.sendEmptyMessage(2);
            }
		}else{
			mConfigAccountView.dismissConfigAccountLoadingAnim();
		}
	}

	@Override
	public boolean isConfigAccount() {
		return false;
	}

	/**
	 * Applied to account names and every password: a 5-character entry such as "abcde" gets a
	 * too-short error.
	 */
	private static final int MIN_LIN_ACCOUNT = 6;
	private static final int MIN_LIN_PASSWORD = 6;
	
	/**
	 * Checks run in order and stop at the first failure, so only one error is shown; a null or
	 * empty value counts as missing.
	 */
	@Override
    public boolean isValidAccount(String oldAccount, String oldPassword) {
        boolean isValidOldAccount = false;
        if (TextUtils.isEmpty(oldAccount)) {
            mConfigAccountView.showOldAccountNotNull();
        }else {
            if(oldAccount.length() < MIN_LIN_ACCOUNT){
                mConfigAccountView.showOldAccountTooShort();
            }else{
                    if (TextUtils.isEmpty(oldPassword)) {
                            mConfigAccountView.showOldPasswordNotNull();
                    } else {
                            if(oldPassword.length() < MIN_LIN_PASSWORD){
                                    mConfigAccountView.showOldPasswordTooShort();
                            }else{
                                    isValidOldAccount = true;
                            }
                    }
        	}
        }
        return isValidOldAccount;
    }

    /**
     * Same order as the old-account check, plus exact equality of the password and its
     * confirmation; "secret1" vs "Secret1" shows showPasswordNotEqual.
     */
    @Override
    public boolean isValidAccount(String newAccount, String newPassword, String againPassword){
    	boolean isValidAccount = false;
    	
    	if(TextUtils.isEmpty(newAccount)){
    		mConfigAccountView.showAccountNotNull();
    	}else{
    		if(newAccount.length() < MIN_LIN_ACCOUNT){
    			mConfigAccountView.showAccountTooShort();
    		}else{
    			if(TextUtils.isEmpty(newPassword)){
    				mConfigAccountView.showPasswordNotNull();
    			}else{
    				if(newPassword.length() < MIN_LIN_PASSWORD){
    					mConfigAccountView.showPasswordTooShort();
    				}else{
    					if(TextUtils.isEmpty(againPassword)){
    						mConfigAccountView.showAgainPasswordNotNull();
    					}else{
    						if(againPassword.length() < MIN_LIN_PASSWORD){
    							mConfigAccountView.showAgainPasswordTooShort();
    						}else{
    							if(!newPassword.equals(againPassword)){
    								mConfigAccountView.showPasswordNotEqual();
    							}else{
    								isValidAccount = true;
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    	
    	return isValidAccount;
    }
    
    /**
     * Runs the blocking SDK call off the handler thread and posts its result code directly as
     * msg.what.
     */
    private void sycDeviceAccount2FosYun(){
    	new Thread("FoscamModifyDefaultThread"){

			@Override
			public void run() {
				int fosResult = FosSdkJNI.ChangeUserNameAndPwdTogether(
						FoscamDeviceManager.getInstance().getFoscamHandler(), 1000, 
						mOldAccountName, mNewAccountName, 
						mOldAccountPassword, mNewAccountPassword);
				myHandler.sendEmptyMessage(fosResult);
			}
			
		}.start();
    }
    /**
     * Same SDK call with old and new values swapped; the result is only logged, and the user gets
     * no feedback on it.
     */
    private void recoveryDeviceAccount(){
    	new Thread("FoscamRecoveryAccountThread"){

			@Override
			public void run() {
				int fosResult = FosSdkJNI.ChangeUserNameAndPwdTogether(
						FoscamDeviceManager.getInstance().getFoscamHandler(), 1000, 
						mNewAccountName, mOldAccountName, 
						mNewAccountPassword, mOldAccountPassword);
				Lg.e(Thread.currentThread().getName(), "JNI RESULT = " + fosResult );
			}
			
		}.start();
    }
    
    /**
     * 将修改的设备账户信息同步到服务器
     */
    private void sycDeviceAccount2IotpYun(){
    	// The body carries the new P2P name and password for a PUT to devices/<deviceId>, sent
    	// with the stored token.
    	HashMap<String, String> values = new HashMap<String, String>();
		values.put("p2pUsername", mNewAccountName);
		values.put("p2pPassword", mNewAccountPassword);

		HttpUtil util = HttpUtil.getI();
		// The callback is set on the shared HttpUtil instance, so replies are matched by event
		// code CONFIGDEVICE_P2P_ACCOUNT.
		util.setEntireCallback(this);
		util.Put("devices/" + FoscamDeviceManager.getInstance().getmFoscamDevice().getDeviceId(), values, HttpCmdEventCode.CONFIGDEVICE_P2P_ACCOUNT,
				MySampleDate.get().getStringValue("ToKen"));
    }

	/**
	 * The reply is forwarded through the handler so that the view and cache updates run on the
	 * handler's thread.
	 */
	@Override
	public void onSuccess(int successCode, String result, int eventCode) {
		switch (eventCode){
			case HttpCmdEventCode.CONFIGDEVICE_P2P_ACCOUNT:
				myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS);
				break;
			default:
				break;
		}
	}

	@Override
	public void onError(int errorCode, String result, int eventCode) {
		switch (eventCode){
			case HttpCmdEventCode.CONFIGDEVICE_P2P_ACCOUNT:
				Message msg = myHandler.obtainMessage();
				msg.what = FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL;
				// The view receives the numeric code as text, e.g. 401 becomes "401".
				msg.obj = Integer.toString(errorCode);
				myHandler.sendMessage(msg);
				break;
			default:
				break;
		}
	}
}
