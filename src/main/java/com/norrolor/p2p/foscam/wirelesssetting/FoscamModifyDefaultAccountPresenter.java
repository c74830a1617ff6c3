/*
 * Changes a Foscam camera's default account to a user-chosen name and password, then registers the
 * new credentials with the cloud. startConfigAccountTask validates the input. A worker thread then
 * opens an SDK handle to the device held by FoscamDeviceManager, logs in as the default admin with
 * an empty password, changes the credentials, logs out and posts the SDK result to myHandler. A
 * result of 0 triggers sycAccount2IotpYun, whose HTTP callbacks post a success or failure event
 * back to the same handler, which reports to the view. The isConfigAccount flag, read by the
 * caller and cleared by the handler, blocks a second run until an outcome arrives.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fos.sdk.FosSdkJNI;
import com.norrolor.http.HttpUtil;
import com.norrolor.p2p.foscam.ConfigAccountContract;
import com.norrolor.p2p.foscam.HttpCmdEventCode;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamEvent;
import com.norrolor.widget.MySampleDate;

import java.util.HashMap;

public class FoscamModifyDefaultAccountPresenter implements ConfigAccountContract.IConfigAccountPresenter, HttpUtil.OnHttpCallback {
    private static final String TAG = "FoscamModifyDefaultAccountPresenter";

    /* 账号的最小字符数. */
    private static final int MIN_LIN_ACCOUNT = 6;

    /**
     * Minimum length, applied both to the password and to its confirmation.
     */
    private static final int MIN_LIN_PASSWORD = 6;

    /* 视图接口. */
    private ConfigAccountContract.IConfigAccountView mConfigAccountView = null;
    /* 绑定的账号. */
    private String mAccountName = "";
    /* 绑定的密码. */
    private String mAccountPassword = "";

    /**
     * True while a modify-and-sync run is in flight. startConfigAccountTask ignores calls while it
     * is set, and every handler branch except the one that starts the cloud sync clears it.
     */
    private boolean isConfigAccount = false;

    /**
     * Shared HTTP helper; sycAccount2IotpYun registers this presenter as its callback before each
     * post.
     */
    private HttpUtil util = null;

    /**
     * 构造. <br/>
     *
     * @param configAccountView 配置账号的视图
     */
    public FoscamModifyDefaultAccountPresenter(ConfigAccountContract.IConfigAccountView configAccountView) {
        util = new HttpUtil();
        mConfigAccountView = configAccountView;
    }

    /**
     * 配置设备账号. <br/>
     * <p>
     * 1.初始化视图参数并验证账号合法性.<br/>
     * 2.连接设备修改默认账号密码.<br/>
     * 3.成功后同步到服务端.<br/>
     */

    @Override
    public void startConfigAccountTask(String account, String password, String againPassword) {
        // Repeated taps while a run is active do nothing, not even showing the loading animation.
        if (!isConfigAccount) {
            // 发起配置账号任务在主页面.(显示请稍候...).
            mConfigAccountView.showConfigAccountLoadingAnim();

            // The flag is raised only after validation passes, so a rejected input leaves the
            // presenter ready for another attempt.
            if (isValidAccount(account, password, againPassword)) {
                isConfigAccount = true;
                mAccountName = account;
                mAccountPassword = password;
                // 执行绑定设备的任务的线程.(修改设备密码).
                new Thread("FoscamModifyDefaultThread") {
                    public void run() {
                        // Connects with the factory account admin and an empty password. A handle
                        // of 0 or below is reported as result 1, which the handler's default
                        // branch turns into modifyAccountFail.
                        int handleNo = FosSdkJNI.Create(FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp(),
                                FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(), "admin", "",
                                FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(), FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(),
                                0, 0);
                        // 登入.
                        if (handleNo > 0) {
                            // Login returns 0 on success; any other value is replaced by result 1,
                            // so the view sees a generic failure.
                            int loginFlag = FosSdkJNI.Login(handleNo, -1, 6000);
                            if (loginFlag == 0) {
                                // 更改设备账号密码.
                                int fosResult = FosSdkJNI.ChangeUserNameAndPwdTogether(handleNo, 1000, "admin",
                                        mAccountName,
                                        "", mAccountPassword);

                                // Logout is called before the result is posted, whichever way the
                                // change went. A fosResult of 0 leads the handler into the cloud
                                // sync.
                                FosSdkJNI.Logout(handleNo, 300);
                                myHandler.sendEmptyMessage(fosResult);
                            } else {
                                int fosResult = 1;
                                FosSdkJNI.Logout(handleNo, 300);
                                myHandler.sendEmptyMessage(fosResult);
                            }
                        } else {
                            myHandler.sendEmptyMessage(1);
                        }
                    }
                }.start();
            } else {
                mConfigAccountView.dismissConfigAccountLoadingAnim();
            }
        }
    }

    @Override
    public void startConfigAccountTask(String oldAccount, String oldPwd, String account, String password, String againPwd) {

    }

    @Override
    public boolean isValidAccount(String account, String password) {
        return false;
    }

    /**
     * 检验账号合法.<br/>
     *
     * @param account       绑定的账号.
     * @param password      绑定的密码.
     * @param againPassword 确认密码.
     * @return 账号密码是否合法.
     */
    @Override
    public boolean isValidAccount(String account, String password, String againPassword) {
        // Checks run in a fixed order and only the first failure is shown. For example, account
        // "abc123" meets the six-character minimum, then password "12345" stops at
        // showPasswordTooShort, and the later checks, including the equality test, are not
        // reached.
        boolean isValidAccount = false;
        if (TextUtils.isEmpty(account)) {
            mConfigAccountView.showAccountNotNull();
        } else if (account.length() < MIN_LIN_ACCOUNT) {
            mConfigAccountView.showAccountTooShort();
        } else if (TextUtils.isEmpty(password)) {
            mConfigAccountView.showPasswordNotNull();
        } else if (password.length() < MIN_LIN_PASSWORD) {
            mConfigAccountView.showPasswordTooShort();
        } else if (TextUtils.isEmpty(againPassword)) {
            mConfigAccountView.showAgainPasswordNotNull();
        } else if (againPassword.length() < MIN_LIN_PASSWORD) {
            mConfigAccountView.showAgainPasswordTooShort();
        } else if (!password.equals(againPassword)) {
            // Lengths alone are not enough: "abcdef" and "abcdeg" both pass the length checks and
            // are rejected here.
            mConfigAccountView.showPasswordNotEqual();
        } else {
            isValidAccount = true;
        }
        return isValidAccount;
    }

    @Override
    public boolean isConfigAccount() {
        return false;
    }

    /**
     * 将APP内的数据同步到iotp云上去. <br/>
     * <p>
     * 1.创建参数信息.<br/>
     */
    private void sycAccount2IotpYun() {
        // Registering the callback here routes this post's result to onSuccess or onError below.
        util.setEntireCallback(this);
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("p2pSerialNum", FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum());
        values.put("p2pUsername", mAccountName);
        values.put("p2pPassword", mAccountPassword);
        values.put("macAddress", FoscamDeviceManager.getInstance().getmFoscamDevice().getMacAddress());
        values.put("innerIp", FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp());
        // Numeric fields are turned into strings with + "" because the request map holds only
        // strings.
        values.put("port", FoscamDeviceManager.getInstance().getmFoscamDevice().getPort() + "");
        values.put("mediaPort", FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort() + "");
        values.put("dns", FoscamDeviceManager.getInstance().getmFoscamDevice().getDns());
        values.put("type", FoscamDeviceManager.getInstance().getmFoscamDevice().getType() + "");
        // DEVICE_ADDING_P2P is the event code that onSuccess and onError match to recognise this request.
        util.Post("devices/p2p", values, HttpCmdEventCode.DEVICE_ADDING_P2P, MySampleDate.get().getStringValue("ToKen"));
    }

    @Override
    public void onSuccess(int successCode, String result, int eventCode) {
        // Only the device-registration request is handled; results for any other event code are
        // ignored.
        switch (eventCode) {
            case HttpCmdEventCode.DEVICE_ADDING_P2P:
                myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int errorCode, String result, int eventCode) {
        switch (eventCode) {
            case HttpCmdEventCode.DEVICE_ADDING_P2P: {
                // The error code travels in arg1 and the response body in obj; the handler reads
                // only arg1.
                Message msg = myHandler.obtainMessage();
                msg.what = FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL;
                msg.obj = result;
                msg.arg1 = errorCode;
                myHandler.sendMessage(msg);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs on the thread whose Looper was current when this presenter was built, so results from
     * the worker thread and the HTTP callbacks reach the view through here. Codes 0, 1 and 2 come
     * from the SDK step; the named FoscamEvent codes come from the cloud sync.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // SDK success: the flag stays set until the cloud sync reports back.
                case 0:
                    sycAccount2IotpYun();
                    break;
                // Like the default branch, this case clears isConfigAccount.
                case 2:
                    isConfigAccount = false;
                    mConfigAccountView.modifyAccountFail();
                    break;
                case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_SUCCESS: {
                    isConfigAccount = false;
                    mConfigAccountView.modifyAccountSuccess();
                    break;
                }
                case FoscamEvent.EVENT_FOSCAM_SYCACCOUNT_2_IOTPYUN_FAIL: {
                    isConfigAccount = false;
                    // Only this branch dismisses the loading animation itself before passing the
                    // error code as text, so an arg1 of 500 reaches the view as "500".
                    mConfigAccountView.dismissConfigAccountLoadingAnim();
                    mConfigAccountView.syncAccount2IotpYunFail(Integer.toString(msg.arg1));
                    break;
                }
                // Catches login or handle failures (result 1) and any other nonzero SDK result.
                default: {
                    isConfigAccount = false;
                    mConfigAccountView.modifyAccountFail();
                }
                break;
            }
        }
    };

}
