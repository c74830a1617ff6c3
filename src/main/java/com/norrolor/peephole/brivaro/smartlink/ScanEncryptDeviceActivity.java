/*
 * Drives the scan step with the shared add layout. A progress animation runs while the scan is
 * active, and a SmartLinkEvent arriving on EventBus either moves on or switches to the failed
 * state, in which the back arrow appears. Registration and scanning are tied to the foreground:
 * onResume registers and starts the scan, and onPause stops the animation, unregisters and stops
 * the scan. The back key and the back arrow leave for BrivaroScanQrcodeActivity, and a login is
 * requested in onCreate when BrivaroManager.isLogin is false.
 */
package com.norrolor.peephole.brivaro.smartlink;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.event.SmartLinkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * First smart-link screen. It scans for the device through BrivaroManager.scanPlugin and, on a
 * matching reply, opens ObtainHostInfoActivity.
 */
public class ScanEncryptDeviceActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ScanEncryptDeviceActivity";

    private ImageView customizedUpback;
    private TextView customizedTitle;
    private LinearLayout scanLayout;
    private LinearLayout scanFailedLayout;

    /**
     * Found once in initViews. Its drawable is cast to AnimationDrawable each time the animation
     * starts.
     */
    private ImageView mArrowIv = null;
    private AnimationDrawable mAddArrowAnim = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_add);
        initViews();
        showScanViews();
        if (!BrivaroManager.isLogin) {
            BrivaroManager.getInstance().userLogin();
        }
    }

    private void initViews() {
        customizedUpback = (ImageView) findViewById(R.id.customizedActionbarUpback);
        customizedTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        scanLayout = (LinearLayout) findViewById(R.id.deviceAdd_BasedLayout);
        scanFailedLayout = (LinearLayout) findViewById(R.id.deviceAddFailed_BasedLayout);
        // The retry button shares this listener, but onClick has no case for its id, so a click
        // does nothing.
        findViewById(R.id.failedReason_retry).setOnClickListener(this);
        customizedUpback.setOnClickListener(this);
        mArrowIv = (ImageView) findViewById(R.id.add_connect_anim);
    }

    private void showScanViews() {
        customizedUpback.setVisibility(View.GONE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        ((TextView) findViewById(R.id.addStatus)).setText(getResources().getString(R.string.add_remind_scan));
        scanLayout.setVisibility(View.VISIBLE);
        scanFailedLayout.setVisibility(View.GONE);
    }

    /**
     * The failed state keeps the progress layout and title. It shows the back arrow and stops the
     * animation, and the user leaves through the back arrow or the back key.
     */
    private void showScanFailedViews() {
        customizedUpback.setVisibility(View.VISIBLE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        scanLayout.setVisibility(View.VISIBLE);
        scanFailedLayout.setVisibility(View.GONE);
        dismissSmartLinkFlowAnimation();
    }

    /**
     * getBrivaroDevice() must return a device here or this throws. The scan restarts on every resume
     * and is stopped in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAddArrowAnim == null || !mAddArrowAnim.isRunning()) {
            showSmartLinkFlowAnimation();
        }
        // This call has no isRegistered check. It pairs with the unconditional unregister in
        // onPause, since EventBus throws on a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        BrivaroManager.getInstance().scanPlugin(BrivaroManager.getInstance().getBrivaroDevice().getDeviceUuid());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.customizedActionbarUpback:
                goSanQrcode();
        }
    }

    private void showSmartLinkFlowAnimation() {
        mAddArrowAnim = (AnimationDrawable) mArrowIv.getDrawable();
        mAddArrowAnim.start();
    }

    private void dismissSmartLinkFlowAnimation() {
        if (mAddArrowAnim != null) {
            mAddArrowAnim.stop();
        }
    }

    private void goSanQrcode() {
        Intent intent = new Intent(ScanEncryptDeviceActivity.this, BrivaroScanQrcodeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed because the method returns true. Back leaves for the QR scan
        // screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goSanQrcode();
        }
        return true;
    }

    @Override
    protected void onPause() {
        // All three stop steps run before super.onPause, so no scan keeps running and no result
        // reaches this screen while it is paused.
        dismissSmartLinkFlowAnimation();
        EventBus.getDefault().unregister(this);
        BrivaroManager.getInstance().stopScanPlugin();
        super.onPause();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread. A null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanPluginEvent(SmartLinkEvent smartLinkEvent) {
        if (smartLinkEvent != null) {
            switch(smartLinkEvent.getStatus()){
                case SmartLinkEvent.SMARTLINK_OK:
                    // The replying device's address is kept in the static BrivaroManager.unicastIP,
                    // since this activity finishes right after.
                    BrivaroManager.unicastIP = smartLinkEvent.getUnicastIp();
                    goObtainEncryptUI();
                    break;
                // These are the failure statuses UdpBroadcast posts: ERRORUID for an empty device
                // id, FAILED on a receive error, and TIMEOUT when its time limit runs out.
                case SmartLinkEvent.SMARTLINK_FAILED:
                case SmartLinkEvent.SMARTLINK_TIMEOUT:
                case SmartLinkEvent.SMARTLINK_ERRORUID:
                    showScanFailedViews();
                    break;
                // Any other status is ignored, and the scan view stays as it is.
                default:
                    break;
            }
        }
    }

    private void goObtainEncryptUI(){
        Intent intent = new Intent(ScanEncryptDeviceActivity.this, ObtainHostInfoActivity.class);
        startActivity(intent);
        // finish() keeps this screen off the back stack behind the next step.
        finish();
    }
}
