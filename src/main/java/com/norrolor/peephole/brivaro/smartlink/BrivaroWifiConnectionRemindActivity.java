/*
 * Checks that the phone is on Wi-Fi before the device-adding flow continues to
 * BrivaroConfigureWifiActivity. The up arrow and the submit button share one
 * OnClickNoDoubleListener: submit with Wi-Fi inactive shows a toast instead of moving on, while
 * the up arrow always finishes. Each resume shows a toast when no network is available.
 */
package com.norrolor.peephole.brivaro.smartlink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

/**
 * 添加猫眼，检查手机WiFi状态
 * <p/>
 * check手机WiFi是否已经连接
 *
 * 1、已经连接，直接跳入下一步流程
 *
 * 2、未连接，提示连接WiFi
 *
 */
public class BrivaroWifiConnectionRemindActivity extends Activity {
    private static final String TAG = "BrivaroWifiConnectionRemindActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_wificonnection_remind);
        initViews();
    }

    private void initViews() {
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The Wi-Fi check applies only to submit; the up arrow skips it and falls through
                // to the switch.
                if (!NetControl.isWiFiActive(BrivaroWifiConnectionRemindActivity.this)
                        && v.getId() == R.id.brivaroWificonnectionRemindSubmit) {
                    Tt.show(BrivaroWifiConnectionRemindActivity.this, getString(R.string.Brivaro_AddDevice_Error_For_JustWifi));
                } else {
                    switch (v.getId()) {
                        case R.id.customizedActionbarUpback://返回按钮
                            finish();
                            break;
                        case R.id.brivaroWificonnectionRemindSubmit:
                            goSmartlinkUI();
                            break;
                    }
                }
            }
        };
        // action-bar
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(listener);

        TextView mTvCustomizedTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        mTvCustomizedTitle.setText(getResources().getString(R.string.add_title));

        //下一步，连接设备
        findViewById(R.id.brivaroWificonnectionRemindSubmit).setOnClickListener(listener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the warning shows again after coming back from the next screen
        // while offline.
        if (!NetControl.isNetworkAvailable(this)) {// 网络不可用
            Tt.show(this, getString(R.string.netException));
        }
    }

    /**
     * Wi-Fi联网
     */
    private void goSmartlinkUI() {
        // This activity is not finished, so backing out of the Wi-Fi configuration screen returns
        // here.
        Intent smartLinkConnectionIntent = new Intent(this, BrivaroConfigureWifiActivity.class);
        startActivity(smartLinkConnectionIntent);
    }


}
