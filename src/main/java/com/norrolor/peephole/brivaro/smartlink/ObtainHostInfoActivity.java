/*
 * Runs the host-and-key step of the smart-link add flow. It shows a progress animation and sends
 * BrivaroManager.getHostAndKey on every resume, then waits for an ObtainEncryptKeyEvent on
 * EventBus. The OK status opens ConfigureDeviceEncryptActivity; any other status switches to the
 * failed layout, whose retry button asks again. The subscriber is registered in onCreate,
 * registered again in onResume if needed, and unregistered in onPause, so results reach this
 * screen only while it is in front. The back key and the back arrow both leave for
 * BrivaroScanQrcodeActivity and finish this screen.
 */
package com.norrolor.peephole.brivaro.smartlink;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.helper.Lg;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.event.garrotia.ObtainEncryptKeyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 获取HostAndKey
 */
public class ObtainHostInfoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ObtainHostInfoActivity";

    private ImageView customizedUpback;
    private TextView customizedTitle;
    private LinearLayout scanLayout;
    private LinearLayout scanFailedLayout;

    /**
     * mArrowIv's drawable must be an AnimationDrawable. mAddArrowAnim stays null until the first
     * onResume, which is why dismissSmartLinkFlowAnimation checks it for null.
     */
    private ImageView mArrowIv = null;
    private AnimationDrawable mAddArrowAnim = null;

    /**
     * Login is requested only when BrivaroManager.isLogin is false. The host and key request itself
     * is sent from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_add);
        // initViews must run first, because showObtainEncryptKeyViews uses the fields it fills.
        initViews();
        showObtainEncryptKeyViews();
        EventBus.getDefault().register(this);
        if (!BrivaroManager.isLogin) {
            Lg.e(TAG, "userLogin***************");
            BrivaroManager.getInstance().userLogin();
        }
    }

    private void initViews() {
        customizedUpback = (ImageView) findViewById(R.id.customizedActionbarUpback);
        customizedUpback.setOnClickListener(this);
        customizedTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        scanLayout = (LinearLayout) findViewById(R.id.deviceAdd_BasedLayout);
        scanFailedLayout = (LinearLayout) findViewById(R.id.deviceAddFailed_BasedLayout);
        // The retry button starts out on this listener, whose onClick has no case for it.
        // showObtainEncryptKeyFailedViews later replaces it with a listener that retries.
        findViewById(R.id.failedReason_retry).setOnClickListener(this);
        mArrowIv = (ImageView) findViewById(R.id.add_connect_anim);
    }

    private void showObtainEncryptKeyViews() {
        customizedUpback.setVisibility(View.GONE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));
        ((TextView) findViewById(R.id.addStatus)).setText(getResources().getString(R.string.add_remind_get_key));
        scanLayout.setVisibility(View.VISIBLE);
        scanFailedLayout.setVisibility(View.GONE);
    }

    /**
     * failedMessage needs at least four entries: indexes 0 to 3 fill the reason line and three
     * detail lines, and fewer entries throw ArrayIndexOutOfBoundsException. The back arrow is
     * shown and the animation is stopped so the user has a way out.
     */
    private void showObtainEncryptKeyFailedViews(String... failedMessage) {
        customizedUpback.setVisibility(View.VISIBLE);
        customizedTitle.setText(getResources().getString(R.string.add_title_fail));
        scanLayout.setVisibility(View.GONE);
        scanFailedLayout.setVisibility(View.VISIBLE);
        dismissSmartLinkFlowAnimation();
        ((TextView) findViewById(R.id.failedReason)).setText(failedMessage[0]);
        ((TextView) findViewById(R.id.failedReasonDetail_1)).setText(failedMessage[1]);
        TextView textView2 = (TextView) findViewById(R.id.failedReasonDetail_2);
        textView2.setVisibility(View.VISIBLE);
        textView2.setText(failedMessage[2]);
        TextView textView3 = (TextView) findViewById(R.id.failedReasonDetail_3);
        textView3.setVisibility(View.VISIBLE);
        textView3.setText(failedMessage[3]);
        Button finish = (Button) findViewById(R.id.failedReason_retry);
        finish.setText(getResources().getString(R.string.retry));
        // Retry switches back to the progress layout and asks for the host and key again. The
        // answer comes back through onObtainEncryptKeyEventBus.
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showObtainEncryptKeyViews();
                BrivaroManager.getInstance().getHostAndKey();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation restarts only when it is not already running, for example after onPause
        // stopped it.
        if (mAddArrowAnim == null || !mAddArrowAnim.isRunning()) {
            showSmartLinkFlowAnimation();
        }
        // onPause unregisters, so registration has to be restored here. The isRegistered check
        // avoids registering twice after onCreate, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The request goes out on every resume, so coming back to this screen asks again.
        BrivaroManager.getInstance().getHostAndKey();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the back arrow's id is handled.
        switch (id) {
            case R.id.customizedActionbarUpback:
                goSanQrcode();
        }
    }

    private void showSmartLinkFlowAnimation() {
        // A drawable that is not an AnimationDrawable makes this cast throw ClassCastException.
        mAddArrowAnim = (AnimationDrawable) mArrowIv.getDrawable();
        mAddArrowAnim.start();
    }

    private void dismissSmartLinkFlowAnimation() {
        if (mAddArrowAnim != null) {
            mAddArrowAnim.stop();
        }
    }

    private void goSanQrcode() {
        Intent intent = new Intent(ObtainHostInfoActivity.this, BrivaroScanQrcodeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed because the method always returns true. Back opens the QR scan
        // screen instead of returning to the previous activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goSanQrcode();
        }
        return true;
    }

    @Override
    protected void onPause() {
        // After unregistering, events posted while the screen is paused are not delivered to it.
        dismissSmartLinkFlowAnimation();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void goConfigureEncryptKeyUI() {
        Intent intent = new Intent(ObtainHostInfoActivity.this, ConfigureDeviceEncryptActivity.class);
        startActivity(intent);
        // finish() removes this screen, so back from the next screen does not return here.
        finish();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so views can be changed directly. A
     * null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainEncryptKeyEventBus(ObtainEncryptKeyEvent encryptEvent) {
        if (encryptEvent != null) {
            switch (encryptEvent.getStatus()) {
                case ObtainEncryptKeyEvent.OBTAINENCRYPTKEY_OK:
                    goConfigureEncryptKeyUI();
                    break;
                default:
                    String failedReason = getResources().getString(R.string.t1_add_remind_message10);
                    String failedDetail_1 = getResources().getString(R.string.t1_add_remind_message11);
                    String failedDetail_2 = getResources().getString(R.string.t1_add_remind_message12);
                    // Unlike the other three lines, the fourth detail line is a literal string
                    // rather than a resource.
                    String failedDetail_3 = "\u65e0\u6548\u8d44\u6e90";
                    showObtainEncryptKeyFailedViews(failedReason, failedDetail_1, failedDetail_2, failedDetail_3);
                    break;
            }
        }
    }
}
