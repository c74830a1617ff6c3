/*
 * Final screen of adding a camera once SmartLink has finished. It shows an icon chosen from the
 * device type stored in FoscamDeviceManager, offers a button to the main HnActivity and swallows
 * the back key. When destroyed, it resets the shared SmartLink values so the next setup starts
 * fresh.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.ralsanix.OnClickNoDoubleListener;

/**
 * 已经创建好了一台FoscamIpc设备,然后smartlink也完成了的界面.<br/>
 */
public class FoscamSmartLinkCompletedActivity extends Activity {
    /* 标题栏的标题. */
    private TextView mCustomizedActionbarTitle = null;
    private ImageView mDeviceIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_foscam_smartlinkcompleted);
        initViews();
    }

    /**
     * 初始化视图界面.
     */
    private void initViews() {
        // The up-back arrow is hidden, so the user leaves through the submit button.
        findViewById(R.id.customizedActionbarUpback).setVisibility(View.GONE);
        mCustomizedActionbarTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        mCustomizedActionbarTitle.setText(getResources().getString(R.string.add_title));

        findViewById(R.id.foscamAddingDeviceCompletedSubmit).setOnClickListener(new OnClickNoDoubleListener() {

            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.foscamAddingDeviceCompletedSubmit:
                        goDeviceListActivity();
                        break;
                    default:
                        break;
                }
            }
        });
        // 根据设备类型显示设备图标.
        mDeviceIcon = (ImageView) findViewById(R.id.foscamAddingDevice_DeviceIcon);
        // Types 1103 and 1104 get their own success images; any other type keeps whatever image
        // the layout declares.
        switch (FoscamDeviceManager.getInstance().getmFoscamDevice().getType()) {
            case 1103:
                mDeviceIcon.setImageResource(R.mipmap.foscam_add_ptz_success);
                break;
            case 1104:
                mDeviceIcon.setImageResource(R.mipmap.foscam_add_ptz_2607_success);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void goDeviceListActivity() {
        // This screen is not finished after starting HnActivity, so its onDestroy reset runs only
        // when it is later destroyed.
        Intent intent = new Intent(this, HnActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the remembered Wi-Fi password and marks the next SmartLink as the first one.
        SmartLinkConstant.curWifiPassword = "";
        SmartLinkConstant.firstSmartLink = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canJumpNext = true;
        switch (keyCode) {
            // Back is swallowed: returning true without finishing keeps the user on this screen.
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                canJumpNext = super.onKeyDown(keyCode, event);
                break;
        }
        return canJumpNext;
    }
}
