/*
 * Shows the shared add layout with a progress animation while BrivaroManager registers the device,
 * then acts on the RegisterBrivaroEvent status. Status 1 opens RegisterCompletedActivity. Status
 * 2001 shows the failed state and a warning whose button opens HnActivity. Any other status shows
 * the failed state. The subscriber is registered in onCreate, registered again on resume if
 * needed, and unregistered in onPause, so results arrive only while the screen is in front. The
 * back key and the back arrow leave for BrivaroScanQrcodeActivity, and a login is requested in
 * onCreate when BrivaroManager.isLogin is false.
 */
package com.norrolor.peephole.brivaro.smartlink;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.event.garrotia.RegisterBrivaroEvent;
import com.ralsanix.OnClickNoDoubleListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sends the device registration through BrivaroManager.addCatEyeToIotp on each resume and waits for
 * a RegisterBrivaroEvent. It shares the add layout with the other smart-link screens.
 */
public class RegisterBrivaroDeviceActivity extends MyBaseActivity {
    private static final String TAG = "RegisterBrivaroDeviceActivity";

    private ImageView customizedUpback;
    private TextView customizedTitle;
    private LinearLayout scanLayout;
    private LinearLayout scanFailedLayout;
    /**
     * Stays null until the first onResume starts the animation; dismissSmartLinkFlowAnimation
     * checks for that.
     */
    private AnimationDrawable mAddArrowAnim = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_add);
        initViews();
        showRegisterDeviceViews();
        EventBus.getDefault().register(this);
        if (!BrivaroManager.isLogin) {
            BrivaroManager.getInstance().userLogin();
        }
    }

    /**
     * Left empty because views are found and wired by initViews, which onCreate calls.
     */
    @Override
    public void initView() {
    }

    @Override
    public void initButton() {
    }

    @Override
    public void initListView() {
    }

    private void initViews() {
        customizedUpback = (ImageView) findViewById(R.id.customizedActionbarUpback);
        customizedTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        scanLayout = (LinearLayout) findViewById(R.id.deviceAdd_BasedLayout);
        scanFailedLayout = (LinearLayout) findViewById(R.id.deviceAddFailed_BasedLayout);
        // One listener serves both the retry button and the back arrow. Only the back arrow's id
        // leads anywhere.
        OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.customizedActionbarUpback:
                        goSanQrcode();
                }
            }
        };
        findViewById(R.id.failedReason_retry).setOnClickListener(listener);
        customizedUpback.setOnClickListener(listener);
    }

    private void showRegisterDeviceViews() {
        customizedUpback.setVisibility(View.GONE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        ((TextView) findViewById(R.id.addStatus)).setText(getResources().getString(R.string.add_remind_register));
        scanLayout.setVisibility(View.VISIBLE);
        scanFailedLayout.setVisibility(View.GONE);
    }

    /**
     * The failed state keeps the progress layout and title. It only shows the back arrow and stops
     * the animation, so leaving is the way on.
     */
    private void showRegisterDeviceFailedViews() {
        customizedUpback.setVisibility(View.VISIBLE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        scanLayout.setVisibility(View.VISIBLE);
        scanFailedLayout.setVisibility(View.GONE);
        dismissSmartLinkFlowAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation restarts only when it is not already running, for example after onPause
        // stopped it.
        if (mAddArrowAnim == null || !mAddArrowAnim.isRunning()) {
            showSmartLinkFlowAnimation();
        }
        // onPause unregisters, so registration has to be restored here. The check avoids a second
        // registration after onCreate, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        BrivaroManager.getInstance().addCatEyeToIotp();
    }

    private void showSmartLinkFlowAnimation() {
        // The image view is looked up on each call. Its drawable must be an AnimationDrawable or
        // the cast throws ClassCastException.
        ImageView mArrowIv = (ImageView) findViewById(R.id.add_connect_anim);
        mAddArrowAnim = (AnimationDrawable) mArrowIv.getDrawable();
        mAddArrowAnim.start();
    }

    private void dismissSmartLinkFlowAnimation() {
        if (mAddArrowAnim != null) {
            mAddArrowAnim.stop();
        }
    }

    private void goSanQrcode() {
        Intent intent = new Intent(RegisterBrivaroDeviceActivity.this, BrivaroScanQrcodeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed because the method returns true. Back opens the QR scan screen and
        // finishes this one.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goSanQrcode();
        }
        return true;
    }

    @Override
    protected void onPause() {
        // After unregistering, results posted while paused are not delivered here.
        dismissSmartLinkFlowAnimation();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the views and dialog can be touched
     * directly. The status is compared with numeric codes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterBrivaroDeviceEvent(RegisterBrivaroEvent registerBrivaroEvent) {
        switch (registerBrivaroEvent.getStatus()) {
            case 1:
                goAddingCompleted();
                break;
            case 2001:
                showRegisterDeviceFailedViews();
                // The warning's button opens HnActivity and finishes this screen.
                showWarningMessageWithoutCancel(R.string.main_add_device_repeat,
                        (dialog, which) -> {
                            Intent intent = new Intent(RegisterBrivaroDeviceActivity.this, HnActivity.class);
                            startActivity(intent);
                            finish();
                        });
            default:
                showRegisterDeviceFailedViews();
                break;
        }
    }

    /**
     * Opens the completion screen. This helper does not call finish() on this activity.
     */
    private void goAddingCompleted(){
        Intent intent = new Intent(RegisterBrivaroDeviceActivity.this, RegisterCompletedActivity.class);
        startActivity(intent);
    }
}
