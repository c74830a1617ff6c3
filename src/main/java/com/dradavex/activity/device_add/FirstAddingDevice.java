/*
 * First step of adding a device: it reads a scanned serial from the launching Intent, fills in the
 * current WiFi name and shows the device model, then collects the WiFi password and opens
 * ThirdAddingDevice. For Ezviz serials it registers itself with the EzDeviceHelper singleton and
 * asks it for a token. The reply comes back in onEzDeviceHelperListener, which either saves the
 * token and user id or opens RegisterEzviz. The listener is cleared in onDestroy, so the order is
 * register in init, receive callbacks, unregister on destroy.
 */
package com.dradavex.activity.device_add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.HnActivity;
import com.dradavex.R;
import com.dradavex.activity.register.RegisterEzviz;
import com.dradavex.control.DeviceControl;
import com.dradavex.control.NetControl;
import com.dradavex.data.EnumEvent;
import com.dradavex.helper.EzDeviceHelper;
import com.dradavex.helper.JsonHelper;
import com.dradavex.helper.Lg;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.util.HashMap;

/**
 * 添加过程第一个界面步骤 1、注：WiFi密码的 EditText获取焦点
 */
public class FirstAddingDevice extends Activity implements OnClickListener, EzDeviceHelper.OnEzDeviceHelperListener {
    /**
     * Used only as the log tag.
     */
    private static String TAG = FirstAddingDevice.class.getSimpleName();

    private ImageView ivShowPwBt;
    /**
     * Starts hidden; handlerPasswordShow flips it and keeps the eye icon and input type in step
     * with it.
     */
    private boolean isShowPw = false;
    private EditText etSsId;
    private EditText etPassword;
    private TextView tvDevName;

    /**
     * Static, so the last scanned serial outlives this instance until the next init overwrites it,
     * with null if the Intent has no "ScanResult" extra.
     */
    private static String mDeviceSerialNumber;
    private String mWiFiName;
    private String mWiFiPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adding_first);
        init();
    }

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first, so the layout and "already added" clicks, which
        // fall to the default branch, only dismiss the keyboard.
        ComBase.hideInputMethod(this);
        switch (v.getId()) {

            case R.id.firstAddingDevice_iv_BackLeft:
                Intent backIntent = new Intent(this, HnActivity.class);
                // CLEAR_TOP removes the activities stacked above HnActivity, and finish() closes
                // this one too.
                backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(backIntent);
                finish();
                break;
            case R.id.fistAddingDevice_showPwBt:
                handlerPasswordShow();
                break;
            case R.id.firstAddingDevice_FirstAddBt:
                enterNext();
                break;
            default:
                break;
        }

    }


    /* 初始化布局 */
    private void init() {
        /* 获取当前连接的 WiFi 信息 */
        mWiFiName = NetControl.getWifiName(this);

        /* Get Device Serial */
        Intent intent = getIntent();
        if (intent != null) {
            // This value drives the Ezviz check, the model lookup and whether enterNext may
            // proceed.
            mDeviceSerialNumber = intent.getStringExtra("ScanResult");
        }
        Lg.i(TAG, "获取的 Device Serial : " + mDeviceSerialNumber);

        findViewById(R.id.addDeviceActivity_layout).setOnClickListener(this);
        findViewById(R.id.firstAddingDevice_FirstAddBt).setOnClickListener(this);
        findViewById(R.id.firstAddingDevice_alreadyAddBt).setOnClickListener(this);
        findViewById(R.id.firstAddingDevice_iv_BackLeft).setOnClickListener(this);

        ImageView deviceLogo = (ImageView) findViewById(R.id.firsAddingDevice_ivDeviceLogo);
        ivShowPwBt = (ImageView) findViewById(R.id.fistAddingDevice_showPwBt);
        tvDevName = (TextView) findViewById(R.id.firsAddingDevice_tvDeviceName);
        etSsId = (EditText) findViewById(R.id.fistAddingDevice_etWifiName);
        etPassword = (EditText) findViewById(R.id.fistAddingDevice_etPassword);
        ivShowPwBt.setOnClickListener(this);

        /* 判断是否为萤石的设备 */
        boolean isEzvizDev = EzDeviceHelper.isEzDevice(mDeviceSerialNumber);
        // The SSID box is editable, and enterNext sends its current text rather than mWiFiName.
        etSsId.setText(mWiFiName);
        String deviceType = EzDeviceHelper.getEzvizDeviceModel(mDeviceSerialNumber);
        tvDevName.setText(deviceType);
        // Both checks run in turn, so a model containing both substrings ends up with the C2C
        // logo.
        if (deviceType.contains("CS-C6")) deviceLogo.setImageResource(R.mipmap.ipc_c6);
        if (deviceType.contains("CS-C2C")) deviceLogo.setImageResource(R.mipmap.ipc_c2c);
        Lg.i(TAG, "是否为萤石的设备：" + isEzvizDev);
        // Ezviz devices need a token first, which arrives asynchronously in
        // onEzDeviceHelperListener; other serials are parsed locally instead.
        if (isEzvizDev) {
            EzDeviceHelper helper = EzDeviceHelper.getI();
            helper.setEzDeviceHelperListener(this);
            helper.obtainPlantEzvivTokey();
        } else {
            /* 解析序列号 */
            DeviceControl.Maker().parseJDSerial(mDeviceSerialNumber);

            // isShowPw is still false here, so the dimmed icon is set; this branch alone sets the
            // icon at startup.
            if (isShowPw) ivShowPwBt.setImageResource(R.mipmap.add_show_pw);
            else ivShowPwBt.setImageResource(R.mipmap.add_show_pw_dis);
        }
    }

    /* 处理密码显示逻辑 */
    private void handlerPasswordShow() {
        isShowPw = !isShowPw;
        if (isShowPw) {
            ivShowPwBt.setImageResource(R.mipmap.add_show_pw);
            // Changing the input type moves the caret, hence the focus request and the caret reset
            // below.
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            ivShowPwBt.setImageResource(R.mipmap.add_show_pw_dis);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        etPassword.requestFocus();
        // Puts the caret after the last character, e.g. at index 3 for "abc".
        Selection.setSelection(etPassword.getText(), etPassword.getText().toString().length());
    }

    /* 进入下一步 */
    private void enterNext() {
        // Without a serial the tap does nothing and gives no message.
        if ((mDeviceSerialNumber != null) && !mDeviceSerialNumber.isEmpty()) {
            /* 获取输入的 WiFi 密码 */
            mWiFiPassword = etPassword.getText().toString().trim();
            // Goes straight to the third step, with a trimmed password and the SSID as shown in
            // the box.
            Intent intent = new Intent(this, ThirdAddingDevice.class);
            intent.putExtra("DeviceSerialNumber", mDeviceSerialNumber);
            intent.putExtra("WifiID", etSsId.getText().toString());
            intent.putExtra("WifiPassword", mWiFiPassword);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focuses the password box only when a WiFi name was detected.
        if (!mWiFiName.isEmpty()) {
            etPassword.setFocusable(true);
            etPassword.setFocusableInTouchMode(true);
            etPassword.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is a singleton holding this listener; clearing it stops callbacks reaching a
        // destroyed activity.
        EzDeviceHelper.getI().setEzDeviceHelperListener(null);
        super.onDestroy();
    }

    @Override
    public void onEzDeviceHelperListener(int resultCond, int event, String result) {
        // The event is only logged; the branch depends on resultCond alone.
        EnumEvent enEvent = EnumEvent.intMapValue(event);
        Lg.i(TAG, "onEzDeviceHelperListener event :" + enEvent);
        Lg.i(TAG, "resultCond:" + resultCond + " result :" + result);
        switch (resultCond) {
            // For result code 4002 the Ezviz service flag is cleared and RegisterEzviz opens, with
            // its outcome handled in onActivityResult.
            case 4002:
                MySampleDate.get().saveBooleanValue("IsOpenEzvizSer", false);
                Intent intent = new Intent(this, RegisterEzviz.class);
                startActivityForResult(intent, 0);
                break;
            default:
                // Any other code is treated as a JSON reply; a null or empty map shows a
                // parse-failure toast and saves nothing.
                HashMap<String, String> resultMap = JsonHelper.transHashMap(result);
                if (resultMap != null && !resultMap.isEmpty()) {
                    MySampleDate.get().saveStringValue("EzvizTokey", resultMap.get("accessToken"));
                    MySampleDate.get().saveStringValue("EzvizUserId", resultMap.get("userId"));
                    MySampleDate.get().saveBooleanValue("IsOpenEzvizSer", true);
                } else {
                    Tt.show(this, getString(R.string.obtainParsedData));
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result closes this step whatever the request code, so leaving registration
        // ends the adding flow.
        if (resultCode != RESULT_OK) finish();
    }
}
