/*
 * Walks a scanned device through Wi-Fi provisioning and, unless it is only resetting Wi-Fi, cloud
 * registration. initDatas resolves the scanned code to a Device and, for the known models, first
 * opens GuideAddActivity; its result either starts attemptAdd or closes the screen. attemptAdd
 * checks the SSID and password and asks T1Manage for a key and host. Replies arrive in
 * onManageListener, which leads to goConfig, where AddDeviceHelper configures the device and
 * reports progress through the listener built in initAddDeviceListener. That listener registers
 * the device, or in reset mode goes straight to success, and maps failures to guide pages.
 * T1Manage holds one callback, so this screen registers itself before each request and clears it
 * when finishing.
 */
package com.norrolor.sub_activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.F1Manage;
import com.norrolor.control.LHT201Manage;
import com.norrolor.control.T1Manage;
import com.norrolor.helper.AddDeviceHelper;
import com.norrolor.http.HttpUtil;
import com.norrolor.myClass.MyBaseActivity;
import com.ulink.UlinkNative;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.OnClickNoDoubleListener;

/**
 * 添加设备
 */
public class AddDeviceActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack {

    private static final String TAG = AddDeviceActivity.class.getName();


    private LinearLayout mAddLayout;
    private LinearLayout mConfirmLayout;
    private TextView mTitleView;
    private TextView mDeviceNameView;


    /**
     * When false, initView switches straight to the Wi-Fi confirm layout; when true, goConfirm
     * instead validates a typed device code through checkInput.
     */
    private boolean isInput = false;
    /**
     * Set only by goSuccess; after that, button 2 closes the screen with result 6 instead of
     * starting another attempt.
     */
    private boolean isSuccess = false;
    /**
     * Taken from the "resetWifi" extra: the device is already provisioned, so stored encryption
     * keys are reused, titles change, and registration is skipped.
     */
    private boolean isResetWifi = false;
    private EditText mInputMAC;
    private ImageView mBackView;
    private Button mButton1;
    private Button mButton2;
    private EditText mWifiNameView;
    private EditText mWifiPassView;
    private EditText mInputDeviceNameView;
    private T1Manage t1Manage;
    /**
     * Device id as 16 uppercase hex digits, passed to configT1 after the device is found on the
     * network.
     */
    private String mDeviceMAC = "";
    private String mWifiName = "";
    private String mWifiPass = "";
    /**
     * Raw scanned code; it is forwarded to the guide as "barcode" and used for registration with
     * addDeviceNew.
     */
    private String mScanResult = "";
    private Device device;
    private String deviceId;
    /**
     * Overwritten by the "type" extra in initDatas.
     */
    private String type = "1";
    private TextView wifiName2;
    private AddDeviceHelper addDeviceHelper;
    private AddDeviceHelper.AddDeviceListener addDeviceListener;

    public AddDeviceActivity() {
        layoutResID = R.layout.activity_add_device;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDatas runs before the base setup so that device, addDeviceHelper and t1Manage are
        // set before initView, initButton or onResume dereference them.
        initDatas();
        super.initActivity();
    }

    private void initDatas() {
        Intent intent = getIntent();
        isResetWifi = intent.getBooleanExtra("resetWifi", false);

        type = intent.getStringExtra("type");
        mScanResult = intent.getStringExtra("result");
        device = Device.getInstance(mScanResult);
        // Runs while device may still be null, so for an unrecognised code mDeviceMAC comes from
        // the raw scan, not from the prefixed retry below.
        setDeviceMac();
        if (device == null) {
            // An unrecognised scan is parsed as hex and reformatted to 12 uppercase digits behind
            // a fixed prefix, then looked up again; for example "1a2b" is 6699, which gives
            // "000000001A2B" after the prefix. The scan must be hex that fits in a long.
            String scanResultTemp = "LH10111" + String.format("%012X", Long.parseLong(mScanResult.toUpperCase(), 16));
            device = Device.getInstance(scanResultTemp);
        }
        addDeviceHelper = new AddDeviceHelper(device);
        // Each known model opens the guide at page 0 before any input is taken; the guide's result
        // comes back in onActivityResult.
        switch (device) {
            case t1_2:
            case t1_3:
                goGuide(0, "T1");
                break;
            case f1:
                goGuide(0, "F1");
                break;
            case lht201:
                goGuide(0, "LHT201");
                break;
        }
        // Every network step below goes through this single T1Manage instance.
        t1Manage = T1Manage.getInstance(this);
        initAddDeviceListener();
    }


    @Override
    protected void onResume() {

        super.onResume();
        // Registered again on every resume because the manager keeps one callback, which other
        // screens also set.
        t1Manage.setmCallBack(AddDeviceActivity.this);
        // Read again on each resume, so a network chosen through goChangeWifi shows up in the
        // field.
        mWifiName = getSsid();
        mWifiNameView.setText(mWifiName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared while finishing, before the screen below registers itself again on resume.
        if (isFinishing())
            t1Manage.setmCallBack(null);
    }

    @Override
    public void initView() {
        mAddLayout = (LinearLayout) findViewById(R.id.add_input);
        mConfirmLayout = (LinearLayout) findViewById(R.id.add_confirm);
        mTitleView = (TextView) findViewById(R.id.title_string);
        mDeviceNameView = (TextView) findViewById(R.id.add_device_name);
        // goConfirm uses mAddLayout, mConfirmLayout and mTitleView, so it can only run after those
        // lookups.
        if (!isInput) {
            goConfirm();
        }
        mBackView = (ImageView) findViewById(R.id.back);
        mButton1 = (Button) findViewById(R.id.add_button1);
        mButton2 = (Button) findViewById(R.id.add_button2);
        mInputMAC = (EditText) findViewById(R.id.add_edittext);
        mInputDeviceNameView = (EditText) findViewById(R.id.add_input_device_name);
        mWifiNameView = (EditText) findViewById(R.id.add_input_wifi_name);
        mWifiPassView = (EditText) findViewById(R.id.add_input_wifi_pw);
        // Starts as visible text; initButton then switches the field to a hidden password, and the
        // checkbox toggles between the two.
        mWifiPassView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        ImageView deviceView = (ImageView) findViewById(R.id.add_device_pic);
        ImageView deviceView2 = (ImageView) findViewById(R.id.add_device_pic2);
        switch (device) {
            case t1_2:
            case t1_3:
                deviceView.setImageResource(R.mipmap.add_device_pic);
                deviceView2.setImageResource(R.mipmap.add_device_pic);
                break;
            case f1:
                deviceView.setImageResource(R.mipmap.add_device_f1);
                deviceView2.setImageResource(R.mipmap.add_device_f1);
                break;
            case lht201:
                deviceView.setImageResource(R.mipmap.add_device_lht201);
                deviceView2.setImageResource(R.mipmap.add_device_lht201);
                break;
        }
        ImageView connectAnim = (ImageView) findViewById(R.id.add_connect_anim);
        // The view's drawable must be an AnimationDrawable, or this cast fails.
        AnimationDrawable animationDrawable = (AnimationDrawable) connectAnim.getDrawable();
        animationDrawable.start();
    }


    private String getSsid() {
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid;
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            // WifiInfo returns an SSID in double quotes when it can be decoded as UTF-8, so
            // "\"Home\"" becomes "Home".
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        } else {
            // With Wi-Fi off, the warning's button closes the screen, and an empty SSID is
            // returned in the meantime.
            showWarningMessage(R.string.add_wifi_disable, (dialog, which) -> {
                finish();
            });
            ssid = "";
        }
        return ssid;
    }

    @Override
    public void initButton() {
        CheckBox showBox = (CheckBox) findViewById(R.id.show_pw);
        showBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mWifiPassView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    mWifiPassView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                mWifiPassView.requestFocus();
                // Changing the input type changes how the field draws its text, so focus is
                // requested and the caret is placed after the last character.
                Selection.setSelection(mWifiPassView.getText(), mWifiPassView.getText().toString().length());
            }
        });
        mWifiPassView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // One listener handles all four clickable views and dispatches on the view id.
        OnClickNoDoubleListener clickListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.add_button1) {
                    goConfirm();
                } else if (id == R.id.add_button2) {
                    if (isSuccess) {
                        // Result code 6 tells the caller that the add finished successfully.
                        setResult(6);
                        finish();
                    } else {
                        attemptAdd();
                    }
                } else if (id == R.id.back) {
                    onBackPressed();
                } else if (id == R.id.change_wifi) {
                    goChangeWifi();
                }
            }
        };
        mButton1.setOnClickListener(clickListener);
        mButton2.setOnClickListener(clickListener);
        mBackView.setOnClickListener(clickListener);
        findViewById(R.id.change_wifi).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.change_wifi)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onBackPressed() {
        // While configuration runs, the confirm layout is hidden, so going back only shows a
        // reminder. Once the button reads "finish", or while the form is still showing, back
        // leaves the screen.
        boolean showRemind = mConfirmLayout.getVisibility() == View.GONE;
        showRemind = showRemind && !mButton2.getText().toString().equals(getString(R.string.add_input_btn_finish));
        if (showRemind) {
            showWarningMessage(R.string.add_remind_back);
        } else {
            UlinkNative.readPidListFinish();
            finish();
        }
    }

    @Override
    public void initListView() {

    }

    private void goConfirm() {
        // In input mode the typed code is validated first; otherwise the input layout is swapped
        // for the confirm layout and the title reflects the reset mode.
        if (isInput) {
            checkInput();
        } else {
            mAddLayout.setVisibility(View.GONE);
            mConfirmLayout.setVisibility(View.VISIBLE);
            mTitleView.setText(R.string.connect_wifi);
            if (isResetWifi) {
                mTitleView.setText(R.string.t1_set_wifi_reset);
            }
        }
    }

    private void goSuccess() {
        findViewById(R.id.add_success).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setVisibility(View.GONE);
        // Together with isSuccess, this makes button 2 close the screen rather than retry.
        mButton2.setText(R.string.add_input_btn_finish);
        if (isResetWifi) {
            mTitleView.setText(R.string.t1_set_wifi_reset);
            mDeviceNameView.setText(R.string.t1_set_wifi_reset_success);
        } else {
            mTitleView.setText(R.string.add_title);
            mDeviceNameView.setText(R.string.add_success);
        }
        mWifiPassView.setEnabled(false);
        mInputDeviceNameView.setEnabled(false);
        isSuccess = true;
        findViewById(R.id.ico).setVisibility(View.VISIBLE);
        findViewById(R.id.wifi).setVisibility(View.GONE);
        findViewById(R.id.change_wifi).setVisibility(View.GONE);
        TextView remind = (TextView) findViewById(R.id.remind_success);
        remind.setVisibility(View.VISIBLE);
        // lht201 has no case here, so no hint text is set for it.
        switch (device) {
            case t1_2:
            case t1_3:
                remind.setText(R.string.t1_add_remind_message19);
                break;
            case f1:
                remind.setText(R.string.f1_add_remind_message2);
                break;
        }
    }

    private void checkInput() {
        mInputMAC.setError(null);
        mDeviceMAC = mInputMAC.getText().toString();
        if (!TextUtils.isEmpty(mDeviceMAC)) {
            // The typed code is parsed as hex and padded to 16 uppercase digits, for example
            // "ab12" becomes "000000000000AB12".
            mDeviceMAC = String.format("%016X", Long.parseLong(mDeviceMAC, 16));
            mButton1.setClickable(false);
            mConfirmLayout.setVisibility(View.VISIBLE);
            mTitleView.setText(R.string.connect_wifi);
            mDeviceNameView.setText(mDeviceMAC);
        } else {
            mInputMAC.setError(getString(R.string.error_field_required));
        }
    }

    public void attemptAdd() {
        ComBase.hideInputMethod(this);
        // Reset errors.
        mWifiNameView.setError(null);
        mWifiPassView.setError(null);
        mInputDeviceNameView.setError(null);
        // Store values at the time of the add attempt.
        mWifiName = mWifiNameView.getText().toString();
        mWifiPass = mWifiPassView.getText().toString();
        if (TextUtils.isEmpty(mWifiPass)) {
            // An empty password is replaced by a fixed default before validation, so only an empty
            // SSID can cancel the attempt.
            mWifiPass = "88888888";
        }
        boolean cancel = false;
        View focusView = null;
        // Check for a valid SSID.
        if (TextUtils.isEmpty(mWifiName)) {
            mWifiNameView.setError(getString(R.string.error_field_required));
            focusView = mWifiNameView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Swaps the form for the progress animation; the success, failure and confirm-layout
            // paths later restore mConfirmLayout.
            mTitleView.setText(R.string.config_wifi);
            findViewById(R.id.add_anim).setVisibility(View.VISIBLE);
            mConfirmLayout.setVisibility(View.GONE);
            TextView wifiName = (TextView) findViewById(R.id.wifi_name);
            wifiName.setText(mWifiName);
            TextView deviceMAC = (TextView) findViewById(R.id.device_id);
            switch (device) {
                case t1_2:
                case t1_3:
                    deviceMAC.setText(R.string.t1_info_type_t1);
                    break;
                case f1:
                    deviceMAC.setText(R.string.f1_name);
                    break;
                case lht201:
                    deviceMAC.setText(R.string.lht201_info_type);
                    break;
            }
            wifiName2 = (TextView) findViewById(R.id.wifi_name2);
            // wifiName2 is assigned only here, and the listener's progress texts write into it, so
            // attemptAdd must run before any configuration callback.
            wifiName2.setText(getString(R.string.add_remind_scan));

            // Starts the asynchronous chain; each reply comes back through onManageListener.
            getHostAndKey();

        }
    }

    private void setDeviceMac() {
        if (device == null) {
            // Same 16-digit uppercase hex padding as checkInput, applied to the raw scan when no
            // Device matched.
            mDeviceMAC = String.format("%016X", Long.parseLong(mScanResult, 16));
        } else {
            mDeviceMAC = String.format("%016X", Long.parseLong(device.getId(), 16));
        }
    }


    @Override
    public void onManageListener(int resultCond, int eventCode, Object obj) {
        // Event codes from the manager callbacks: 0 with -4 means network failure and closes the
        // screen, any other 0 is the LAN scan for the device; 1 is the key and host reply; 2 is the
        // registration result; 14 and 17 start Wi-Fi configuration; 25 carries the LHT201 TUTK id.
        if (eventCode == 0 && resultCond == -4) {
            showWarningMessageWithoutCancel(ComBase.NET_FAIL_REMIND_RES, (dialog, which) -> {
                finish();
            });
        } else if (eventCode == 0) {
            // A non-null result means the device was found; it is then configured with the default
            // key, or with the stored key when resetting Wi-Fi.
            if (obj != null) {
                t1Manage.setmCallBack(AddDeviceActivity.this);
                if (!isResetWifi) {
                    t1Manage.configT1(mDeviceMAC, T1Manage.KEY);
                } else {
                    t1Manage.configT1(mDeviceMAC, T1Manage.t1.getEncryptKey());
                }
            } else {
                showWarningMessage(getString(R.string.add_no_exist));
                showConfirmLayout();
            }
        } else if (eventCode == 1) {
            // obj holds an Integer here; the value 4 is reported with the not-reset message, and
            // the form comes back.
            if (((Integer) obj) == 4) {
                showWarningMessage(getString(R.string.t1_add_fail_not_reset));
                showConfirmLayout();
            } else if (!isResetWifi) {
                t1Manage.setmCallBack(AddDeviceActivity.this);
                t1Manage.addDeviceNew(mScanResult);
            } else {
                // In reset mode no registration is needed, so success is shown as soon as this
                // reply arrives.
                run(() -> {
                    findViewById(R.id.add_anim).setVisibility(View.GONE);
                    mConfirmLayout.setVisibility(View.VISIBLE);
                    goSuccess();
                });
            }
        } else if (eventCode == 2) {
            findViewById(R.id.add_anim).setVisibility(View.GONE);
            mConfirmLayout.setVisibility(View.VISIBLE);
            // 201 means success. Otherwise obj holds a string resource id, and only add_fail_added
            // is passed to guide page 6 as a warning.
            if (resultCond == 201) {
                goSuccess();
            } else {
                int resultInt = (Integer) obj;
                switch (resultInt) {
                    case R.string.add_fail_added:
                        goGuide(6, "T1", R.string.add_fail_added);
                        break;
                    default:
                        goGuide(6, "T1");
                        break;
                }
            }
        } else if (eventCode == 17 || eventCode == 14) {
            // A null result reports an init failure through the listener, which opens guide page
            // 4; any other result starts Wi-Fi configuration.
            if (obj == null && addDeviceListener != null) {
                addDeviceListener.onFail(R.string.init_ulink_fail);
            } else {
                goConfig();
            }
        } else if (eventCode == 25) {
            // The LHT201 manager's callback is cleared before handling, so this screen takes no
            // further replies from it.
            LHT201Manage.getInstance(this).setmCallBack(null);
            if (obj == null && addDeviceListener != null) {
                addDeviceListener.onFail(R.string.init_ulink_fail);
            } else {
                String tutkId = (String) obj;
                addDeviceListener.onSetKey();
                try {
                    // Blocks the calling thread for four seconds between onSetKey and
                    // configAttrLHT201.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Configures the LHT201 with the TUTK id from the reply, together with the other
                // host and the other key.
                addDeviceHelper.configAttrLHT201(this, mScanResult, T1Manage.HOST_OTHER, "Admin", "000000", T1Manage.KEY_OTHER, tutkId);
            }
        }
    }

    private void showConfirmLayout() {
        // Restores the form after a failure, so the user can edit the SSID or password and try
        // again.
        run(() -> {
            findViewById(R.id.add_anim).setVisibility(View.GONE);
            mConfirmLayout.setVisibility(View.VISIBLE);
            if (isResetWifi) {
                mTitleView.setText(R.string.t1_set_wifi_reset);
            } else {
                mTitleView.setText(R.string.connect_wifi);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps a numeric result to a warning or to goSuccess; since doInBackground returns 0,
     * onPostExecute takes the success branch.
     */
    class AddDeviceTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            findViewById(R.id.add_anim).setVisibility(View.GONE);
            mConfirmLayout.setVisibility(View.VISIBLE);
            UlinkNative.readPidListFinish();
            switch (result) {
                case -100:
                    showWarningMessage(getString(R.string.add_no_exist));
                    break;
                case -2:
                    showWarningMessage(getString(R.string.add_repeat));
                    break;
                case -102:
                    showWarningMessage(getString(R.string.add_encrypted));
                    break;
                case -101:
                    showWarningMessage(getString(R.string.add_fail_config));
                    break;
                case -103:
                    showWarningMessage(getString(R.string.add_unknowed_encrypted));
                    break;
                case 0:
                    goSuccess();
                    break;
                default:
                    showWarningMessage(getString(R.string.add_fail));
                    break;
            }
        }
    }


    private void goChangeWifi() {
        Intent intent = new Intent();
        // Opens the system Wi-Fi picker; when the user returns, onResume reads the new SSID.
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        startActivity(intent);
    }


    /**
     * res is an optional warning string resource, and only its first element is sent to the guide.
     */
    private void goGuide(int position, String type, int... res) {
        Intent intent = new Intent(this, GuideAddActivity.class);
        intent.putExtra("barcode", mScanResult.toUpperCase());
        intent.putExtra("position", position);
        intent.putExtra("reset", isResetWifi);
        intent.putExtra("type", type);
        if (res.length != 0) {
            intent.putExtra("warnStringRes", res[0]);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        startActivityForResult(intent, 0);
    }

    /**
     * requestCode is not checked. A result of 1 starts attemptAdd, RESULT_OK keeps the screen as
     * it is, and any other code, including RESULT_CANCELED, closes it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            attemptAdd();
        } else if (resultCode != RESULT_OK) {
            finish();
        }
    }

    /**
     * 配网过程回调
     */
    private void initAddDeviceListener() {
        // Callbacks from AddDeviceHelper.configDevice, passed to it by goConfig, and also invoked
        // directly from onManageListener and goConfig.
        addDeviceListener = new AddDeviceHelper.AddDeviceListener() {
            @Override
            public void onConfigFinish() {
                switch (device) {
                    case lht201:
                        run(() -> {
                            addDeviceHelper.stopConfigLHT201();
                        });
                        break;
                }
                // Reset mode feeds a success (201 on event 2) into onManageListener, which shows
                // the success state without registering.
                if (isResetWifi) {
                    run(() -> {
                        onManageListener(201, 2, 0);
                    });
                } else {
                    run(() -> {
                        wifiName2.setText(R.string.add_remind_register);
                    });
                    t1Manage.setmCallBack(AddDeviceActivity.this);
                    switch (device) {
                        case t1_2:
                            // Only t1_2 registers by device id through addDevice; every other
                            // model registers by the scanned code.
                            t1Manage.addDevice(device.getId());
                            break;
                        case lht201:
                            t1Manage.addDeviceNew(mScanResult);
                            break;
                        default:
                            t1Manage.addDeviceNew(mScanResult);
                            break;
                    }
                }
            }

            @Override
            public void onFail(int infoResId) {
                // Maps the failure to a guide page: 3 for timeout or device not found, 4 for init
                // failure, 5 for not reset. f1 handles only timeout and init failure, and any
                // other id opens no guide, but the form is always restored.
                switch (device) {
                    case t1_2:
                    case t1_3:
                        switch (infoResId) {
                            case R.string.sys_timeout:
                                goGuide(3, "T1");
                                break;
                            case R.string.init_ulink_fail:
                                goGuide(4, "T1");
                                break;
                            case R.string.add_no_exist:
                                goGuide(3, "T1");
                                break;
                            case R.string.t1_add_fail_not_reset:
                                goGuide(5, "T1");
                                break;
                        }
                        break;
                    case f1:
                        switch (infoResId) {
                            case R.string.sys_timeout:
                                goGuide(3, "F1");
                                break;
                            case R.string.init_ulink_fail:
                                goGuide(4, "F1");
                                break;
                        }
                        break;
                    case lht201:
                        run(() -> {
                            addDeviceHelper.stopConfigLHT201();
                        });
                        switch (infoResId) {
                            case R.string.sys_timeout:
                                goGuide(3, "LHT201");
                                break;
                            case R.string.init_ulink_fail:
                                goGuide(4, "LHT201");
                                break;
                            case R.string.add_no_exist:
                                goGuide(3, "LHT201");
                                break;
                            case R.string.t1_add_fail_not_reset:
                                goGuide(5, "LHT201");
                                break;
                        }
                        break;
                }
                showConfirmLayout();
            }

            @Override
            public void onGetKey() {
                run(() -> {
                    wifiName2.setText(R.string.add_remind_get_key);
                });
                if (isResetWifi) {//已配网设备仅需重置密钥和host
                    switch (device) {
                        case lht201:
                            try {
                                Thread.sleep(4000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            onSetKey();
                            addDeviceHelper.configAttrLHT201(AddDeviceActivity.this, mScanResult, T1Manage.HOST_OTHER, "Admin", "000000", LHT201Manage.lht201.getEncryptKey(), LHT201Manage.lht201.getTutkSn());
                            break;
                    }
                } else {//未配网设备需获取TUTK id
                    switch (device) {
                        case lht201:
                            run(() -> {
                                LHT201Manage manage = LHT201Manage.getInstance(AddDeviceActivity.this);
                                manage.setmCallBack(AddDeviceActivity.this);
                                manage.getTUTKid(device.getId().toLowerCase());
                            });
                            break;
                    }
                }
            }

            @Override
            public void onSetKey() {
                run(() -> {
                    wifiName2.setText(R.string.add_remind_set_key);
                });
                switch (device) {
                    case t1_2:
                    case t1_3:
                        break;
                    case f1:
                        break;
                    case lht201:
                        break;
                }
            }
        };
    }

    /**
     * 获取密钥
     */
    private void getHostAndKey() {
        // Set before the request, so that the key and host reply reaches this screen.
        t1Manage.setmCallBack(AddDeviceActivity.this);
        // When getZ() is not 1, its value is passed to getKeyAndHostNew; otherwise the older
        // getKeyAndHost is used. goConfig branches on the same value when choosing the key.
        if (device.getZ() != 1) {
            t1Manage.getKeyAndHostNew(device.getZ());
        } else {
            t1Manage.getKeyAndHost();
        }
    }

    private void goConfig() {
        // For t1_2, ulinkInit must succeed first; if it fails, onFail opens guide page 4 and
        // restores the form.
        if (device == Device.t1_2 && !AddDeviceHelper.ulinkInit(this)) {
            addDeviceListener.onFail(R.string.init_ulink_fail);
        } else if (isResetWifi) {
            // Placeholder that stays when the model has no case below; if it is still the key
            // after the switch, the attempt stops with a warning and the form is restored.
            String key = "0000000000000000";
            switch (device) {
                case t1_2:
                case t1_3:
                    key = T1Manage.t1.getEncryptKey();
                    break;
                case f1:
                    key = F1Manage.f1.getEncryptKey();
                    break;
                case lht201:
                    key = LHT201Manage.lht201.getEncryptKey();
                    break;
            }
            if (key.equals("0000000000000000")) {
                showWarningMessage("无法取到密钥，请退出到主界面后再重试");
                showConfirmLayout();
            } else {
                addDeviceHelper.configDevice(this, mWifiName, mWifiPass, key, addDeviceListener);
            }
        } else {
            // A new device gets KEY when getZ() is 1 and KEY_OTHER otherwise, matching the branch
            // taken in getHostAndKey.
            addDeviceHelper.configDevice(this, mWifiName, mWifiPass, device.getZ() == 1 ? T1Manage.KEY : T1Manage.KEY_OTHER, addDeviceListener);
        }
    }
}
