/*
 * Alternative second step that shows the detected WiFi name and a password box filled with a
 * stored value, then on Next sends the serial from its Intent, the SSID and the password to
 * ThirdAddingDevice. All three data fields are static, so their values are shared across instances
 * of this activity.
 */
package com.dradavex.activity.device_add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.dradavex.R;
import com.dradavex.control.NetControl;

/**
 * 添加过程第二个界面步骤<br/>
 * 1、注：WiFi密码的 EditText获取焦点
 */
public class SecondAddingDevice extends Activity implements OnClickListener {
    private static String mDeviceSerialNumber = "";
    /**
     * Only the password gets a start value; mWiFiName stays null until init. Because Next writes
     * the typed password back here, a later instance in the same process shows the last entered
     * password.
     */
    private static String mWiFiName, mWiFiPassword = "CSST8090";
    private static final String TAG = SecondAddingDevice.class.getSimpleName();

    private EditText et_WifiName;
    private EditText et_WifiPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adding_second);
        // init does not touch the serial, so reading the Intent after it is harmless.
        init();
        Intent intent = getIntent();
        if (intent != null) {
            mDeviceSerialNumber = intent.getStringExtra("DeviceSerialNumber");
        }
    }

    /* 初始化布局 */
    private void init() {

        /* 获取当前连接的 WiFi 信息 */
        String wifiName = NetControl.getWifiName(this);
        mWiFiName = wifiName;
        et_WifiName = (EditText) findViewById(R.id.secondAddingDevice_et_wifiName);
        et_WifiPassword = (EditText) findViewById(R.id.secondAddingDevice_et_password);
        et_WifiName.setText(wifiName);
        et_WifiPassword.setText(mWiFiPassword);


        findViewById(R.id.secondAddingDevice_bt_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secondAddingDevice_iv_BackLeft:
                Intent backIntent = new Intent(this, FirstAddingDevice.class);
                startActivity(backIntent);
                break;
            case R.id.secondAddingDevice_bt_next:
                // As in the first step, Next does nothing without a serial.
                if ((mDeviceSerialNumber != null) && !mDeviceSerialNumber.isEmpty()) {
                    /* 获取输入的 WiFi 密码 */
                    mWiFiPassword = String.valueOf(et_WifiPassword.getText());
                    Intent intent = new Intent(this, ThirdAddingDevice.class);
                    intent.putExtra("DeviceSerialNumber", mDeviceSerialNumber);
                    // Sends the SSID detected in init, not whatever was typed into the name box.
                    intent.putExtra("WifiID", mWiFiName);
                    intent.putExtra("WifiPassword", mWiFiPassword);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The password box gets focus only when a WiFi name was detected.
        if (!mWiFiName.isEmpty()) {
            et_WifiPassword.setFocusable(true);
            et_WifiPassword.setFocusableInTouchMode(true);
            et_WifiPassword.requestFocus();
        }
    }
}
