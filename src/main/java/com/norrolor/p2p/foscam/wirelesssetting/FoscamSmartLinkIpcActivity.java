/*
 * Shown while a camera joins Wi-Fi. It displays the target network, optionally a QR code carrying
 * the network name, password and type, and looping animations while FoscamSmartLinkPresenter does
 * the pairing. onCreate builds the views, reads the launch extras, then creates and attaches the
 * presenter. onResume starts the task and onPause stops it, with the animations restarted and
 * stopped in step. The presenter reports back through the three view methods, each of which opens
 * the next screen and finishes this one.
 */
package com.norrolor.p2p.foscam.wirelesssetting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.helper.Lg;
import com.ralsanix.ComBase;

/**
 * 配置FoscamIpc的Wifi <br/>
 */
public class FoscamSmartLinkIpcActivity extends Activity implements FoscamSmartLinkContract.IFoscamSmartLinkView {
    private static final String TAG = "FoscamSmartLinkIpcActivity";
    /**
     * Shows the network name in the wifi_name view; mTVWifiName below is a different view,
     * wifi_name2, holding the formatted progress text.
     */
    private TextView mTvWifiName = null;
    private TextView mTvDeviceName = null;

    /* SmartLink的动画. */
    private AnimationDrawable mSmartLinkArrowAnim = null;

    /* SmartLink的配置WiFi名称. */
    private TextView mTVWifiName = null;
    /* Smartlink的配置Wifi进度动画. */
    private AnimationDrawable mSmartLinkProgressAnim = null;

    /* 用户绑定的WiFi名称. */
    private String mWifiName = "";
    private String mWifiPassword = "";

    /* 二维码配置WiFi. */
    private int mWifiType = 0;
    private View mQRCodeLayout;

    /* SmartLink配置Wifi的Presenter. */
    private FoscamSmartLinkContract.IFoscamSmartLinkPresenter mFoscamSmartLinkPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_foscam_smartlink);
        // initViews must run first, because getRemoteData writes into the text views and the QR
        // layout that it looks up.
        initViews();
        getRemoteData();

        // The presenter is created after the extras are read, but the task itself only starts in
        // onResume.
        mFoscamSmartLinkPresenter = new FoscamSmartLinkPresenter(this);
        mFoscamSmartLinkPresenter.attachView(this);
    }

    /**
     * 初始化视图<br/>
     */
    private void initViews() {
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FoscamSmartLinkIpcActivity.this.onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.customizedActionbarTitle)).setText(getResources().getString(R.string.Foscam_hard_loading));
        mTvWifiName = (TextView) findViewById(R.id.wifi_name);
        mTvDeviceName = (TextView) findViewById(R.id.device_id);
        showSmartLinkFlowAnimation();
        mTVWifiName = (TextView) findViewById(R.id.wifi_name2);
        showSmartLinkProgress();
        mQRCodeLayout = findViewById(R.id.qrcode_layout);
    }

    /**
     * 读取传入的数据<br/>
     */
    private void getRemoteData() {
        Intent intent = getIntent();
        String className = intent.getStringExtra("classname");
        // Coming from FoscamConnectionTypeActivity, the network is the one the phone is on and the
        // password stays empty. Any other launcher must supply wifi_name and wifi_password.
        if (className != null && className.equalsIgnoreCase(FoscamConnectionTypeActivity.TAG)) {
            mWifiName = NetControl.getWifiName(this);
            mTvWifiName.setText(mWifiName.trim());
        } else {
            mWifiName = intent.getStringExtra("wifi_name");
            mWifiPassword = intent.getStringExtra("wifi_password");
            mWifiType = intent.getIntExtra("scan_code", 0);
            mTvWifiName.setText(mWifiName.trim());

            // 生成二维码.
            String showScan = "<S>" + mWifiName + "</S><P>" + mWifiPassword + "</P><T>" + mWifiType + "</T>";
            ImageView imageView = (ImageView) findViewById(R.id.image);
            imageView.setImageBitmap(ComBase.createQRCode(showScan, 250, 250));
            // While the QR code is shown the pairing animation is hidden; confirm swaps them back.
            findViewById(R.id.add_anim).setVisibility(View.GONE);
            mQRCodeLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.confirm).setOnClickListener(v -> {
                findViewById(R.id.add_anim).setVisibility(View.VISIBLE);
                mQRCodeLayout.setVisibility(View.GONE);
            });
        }
        mTvDeviceName.setText(intent.getStringExtra("devicemodel"));

        mTVWifiName.setText(getString(R.string.add_ing, mWifiName));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause nulls both animations, so on return they are looked up and started again. On the
        // first resume after onCreate they are still running and are left alone.
        if (mSmartLinkArrowAnim == null || !mSmartLinkArrowAnim.isRunning()) {
            showSmartLinkFlowAnimation();
        }
        if (mSmartLinkProgressAnim == null || !mSmartLinkProgressAnim.isRunning()) {
            showSmartLinkProgress();
        }
        // Starts the task on every resume with the untrimmed name, matching the stop in onPause.
        mFoscamSmartLinkPresenter.startSmartLinkTask(mWifiName, mWifiPassword);
    }

    /**
     * 展示SmartLink的箭头流程动画. <br/>
     * <p>
     * 加载圆点箭头从左往右等距传送的动画.
     */
    private void showSmartLinkFlowAnimation() {
        ImageView arrowView = (ImageView) findViewById(R.id.add_connect_anim);
        // The image in the layout must be an AnimationDrawable, otherwise this cast throws.
        mSmartLinkArrowAnim = (AnimationDrawable) arrowView.getDrawable();
        mSmartLinkArrowAnim.start();
    }

    /**
     * 隐藏SmartLink的箭头流程动画. <br/>
     */
    private void dismissSmartLinkFlowAnimation() {
        if (mSmartLinkArrowAnim != null) {
            mSmartLinkArrowAnim.stop();
            mSmartLinkArrowAnim = null;
        }
    }

    private void showSmartLinkProgress() {
        ImageView progressView = (ImageView) findViewById(R.id.temp);
        mSmartLinkProgressAnim = (AnimationDrawable) progressView.getDrawable();
        mSmartLinkProgressAnim.start();
    }

    private void dismissSmartLinkProgress() {
        if (mSmartLinkProgressAnim != null) {
            mSmartLinkProgressAnim.stop();
            mSmartLinkProgressAnim = null;
        }
    }

    @Override
    public void goAccountVerifyUI() {
        Intent intent = new Intent(this, FoscamConfigAccountActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so back does not return to a stopped pairing.
        finish();
    }

    @Override
    public void goModifyDefaultAccountUI() {
        Intent intent = new Intent(this, FoscamModifyDefaultAccountActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showSmartlinkFail() {
        // 关闭动画.
        dismissSmartLinkFlowAnimation();
        dismissSmartLinkProgress();
        // 跳转到软件smartlink配网失败的界面..
        Intent intent = new Intent(this, FoscamConfigWifiFailedActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        Lg.e(TAG, "onPause() 停止入网操作");
        // Stops pairing whenever the screen leaves the foreground, including when one of the
        // navigation methods above finishes it.
        mFoscamSmartLinkPresenter.stopSmartLinkTask();
        dismissSmartLinkFlowAnimation();
        dismissSmartLinkProgress();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Lg.e(TAG, "onDestroy().");
        // Releases the view attached in onCreate.
        mFoscamSmartLinkPresenter.detachView();
        super.onDestroy();
    }
}
