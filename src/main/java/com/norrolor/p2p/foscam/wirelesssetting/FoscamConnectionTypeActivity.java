/*
 * Lets the user choose a wired or a wifi connection before a device is configured. Tapping either
 * option recolours both labels, shows the matching status layout and records the choice in
 * isWired. Submitting first resets two static fields of SmartLinkConstant, which other screens
 * also use. It then opens the smart-link screen for wired or the wifi setup screen for wifi, and
 * finishes this screen.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.R;
import com.ralsanix.OnClickNoDoubleListener;

public class FoscamConnectionTypeActivity extends Activity{
    public static final String TAG = FoscamConnectionTypeActivity.class.getSimpleName();

    private TextView mTvWired, mTvWifi;
    private LinearLayout mWiredLayout, mWifiLayout;

    /**
     * Starts as true, so submitting without tapping either option follows the wired path.
     */
    private boolean isWired = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foscam_choisenettype);
        initViews();
    }


    private void initViews(){
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.customizedActionbarUpback:
                        finish();
                        break;
                    case R.id.foscamNetConnectionChoseSubmit:
                        goConfigureWifiActivity();
                        break;
                    case R.id.foscam_wired:
                        // The chosen label gets main_color and the other gets foscam_wired.
                        // INVISIBLE, unlike GONE, keeps the hidden layout's space, so switching
                        // options does not shift the screen.
                        mTvWired.setTextColor(getResources().getColor(R.color.main_color));
                        mTvWifi.setTextColor(getResources().getColor(R.color.foscam_wired));
                        mWiredLayout.setVisibility(View.VISIBLE);
                        mWifiLayout.setVisibility(View.INVISIBLE);
                        isWired = true;
                        break;
                    case R.id.foscam_wifi:
                        mTvWired.setTextColor(getResources().getColor(R.color.foscam_wired));
                        mTvWifi.setTextColor(getResources().getColor(R.color.main_color));
                        mWiredLayout.setVisibility(View.INVISIBLE);
                        mWifiLayout.setVisibility(View.VISIBLE);
                        isWired = false;
                        break;
                }
            }
        };


        findViewById(R.id.customizedActionbarUpback).setOnClickListener(onClickNoDoubleListener);
        TextView mTvTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        mTvTitle.setText(getResources().getString(R.string.Foscam_Title_NetConnectionType));

        mTvWired = (TextView) findViewById(R.id.foscam_wired);
        mTvWired.setOnClickListener(onClickNoDoubleListener);
        mTvWifi = (TextView) findViewById(R.id.foscam_wifi);
        mTvWifi.setOnClickListener(onClickNoDoubleListener);
        findViewById(R.id.foscamNetConnectionChoseSubmit).setOnClickListener(onClickNoDoubleListener);

        mWiredLayout = (LinearLayout) findViewById(R.id.FoscamNetConnectionWiredStatusLayout);
        mWifiLayout = (LinearLayout) findViewById(R.id.FoscamNetConnectionWifiStatusLayout);
    }

    private void goConfigureWifiActivity(){
        // These static fields outlive this activity, so they are reset on every submit:
        // firstSmartLink is set true and curWifiPassword is emptied before either setup screen
        // starts.
        SmartLinkConstant.firstSmartLink = true;
        SmartLinkConstant.curWifiPassword = "";
        Intent mIntent;
        if(isWired){
            mIntent = new Intent(FoscamConnectionTypeActivity.this, FoscamSmartLinkIpcActivity.class);
            // The wired path passes "P2P" under the key "devicemodel" and this class's simple name
            // under "classname". The wifi path passes no extras.
            mIntent.putExtra("devicemodel", "P2P");
            mIntent.putExtra("classname", TAG);
        }else {
            mIntent = new Intent(FoscamConnectionTypeActivity.this, FoscamConfigWifiActivity.class);
        }
        startActivity(mIntent);
        finish();
    }
}
