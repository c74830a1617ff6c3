/*
 * Tells the user to reset the camera, with one button that moves on to choosing a connection type.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norrolor.R;
import com.ralsanix.OnClickNoDoubleListener;

/**
 * 提醒用户去复位设备.
 */
public class FoscamResetDeviceRemindActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_foscam_deviceresetremind);
        initViews();

    }

    /**
     * 初始化视图.
     */
    private void initViews() {
        // The up-back arrow is hidden, so the only ways out are the submit button and the back
        // key.
        findViewById(R.id.customizedActionbarUpback).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.customizedActionbarTitle)).setText(getResources().getString(R.string.reset_device));
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.foscamAddingDeviceCompleteResetSubmit:
                        goDevicesListUI();
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.foscamAddingDeviceCompleteResetSubmit).setOnClickListener(listener);
    }


    /**
     * 跳转连接方式选择界面.
     */
    private void goDevicesListUI() {
        // Finishing after starting the next screen keeps this reminder out of the back stack.
        Intent intent = new Intent(this, FoscamConnectionTypeActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canJumpNext = true;
        switch (keyCode) {
            // 返回键.
            case KeyEvent.KEYCODE_BACK:
                // Back closes the screen without opening another one, and true is returned so the
                // key counts as handled.
                finish();
                break;
            default:
                canJumpNext = super.onKeyDown(keyCode, event);
                break;
        }
        return canJumpNext;
    }
}
