/*
 * Shows a progress screen while an encryption setting is sent to a device through BrivaroManager.
 * The screen then waits on EventBus for a ConfigureEncryptInfoEvent. The setting is sent on every
 * onResume and stopped in onPause, and the EventBus registration is opened and closed around it in
 * the same way. Status 0 opens RegisterBrivaroDeviceActivity. Statuses 1 to 4 stop the animation
 * and show the up button. If no success arrives within 60 seconds, a timer started in onCreate
 * swaps in the failure panel. The back key and the up button both reopen BrivaroScanQrcodeActivity
 * and close this screen.
 */
package com.norrolor.peephole.brivaro.smartlink;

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
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.event.ConfigureEncryptInfoEvent;
import com.ralsanix.OnClickNoDoubleListener;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfigureDeviceEncryptActivity extends MyBaseActivity {
    private static final String TAG = "ConfigureDeviceEncryptActivity";
    private ImageView customizedUpback = null;
    private TextView customizedTitle = null;
    private AnimationDrawable mAddArrowAnim = null;
    private LinearLayout scanLayout = null;
    private LinearLayout scanFailedLayout = null;

    /**
     * Holds the pending 60-second timeout; it is null once the timeout has fired or been
     * cancelled.
     */
    private Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_add);

        initViews();
        // Sets the initial state: the up button is hidden and the progress layout is shown. The up
        // button appears only after a failure status.
        showConfigureEncryptKeyViews();

        // Registers before the login and the first send, so events raised by them can be delivered
        // to this screen.
        EventBus.getDefault().register(this);

        // Logs in only when BrivaroManager is not already logged in.
        if (BrivaroManager.isLogin == false) {
            Lg.e(TAG, "userLogin***************");
            BrivaroManager.getInstance().userLogin();
        }

        // Started once per creation, not on every resume, so the 60 seconds are counted from when
        // the screen opens.
        startToTimeOut();
    }

    private void initViews() {
        customizedUpback = (ImageView) findViewById(R.id.customizedActionbarUpback);
        customizedTitle = (TextView) findViewById(R.id.customizedActionbarTitle);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));

        // 获取scan_layout;
        scanLayout = (LinearLayout) findViewById(R.id.deviceAdd_BasedLayout);
        scanFailedLayout = (LinearLayout) findViewById(R.id.deviceAddFailed_BasedLayout);

        customizedUpback.setOnClickListener(new OnClickNoDoubleListener(){
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.customizedActionbarUpback:
                        goSanQrcode();
                        break;

                    default:
                        break;
                }
            }
        });
    }


    private void showConfigureEncryptKeyViews(){
        customizedUpback.setVisibility(View.GONE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));

        TextView addStatusTV = (TextView) findViewById(R.id.addStatus);
        addStatusTV.setText(getResources().getString(R.string.add_remind_set_key));

        scanLayout.setVisibility(View.VISIBLE);
        scanFailedLayout.setVisibility(View.GONE);
    }

    private void showConfigureEncryptKeyFailedViews(){
        customizedUpback.setVisibility(View.VISIBLE);
        customizedTitle.setText(getResources().getString(R.string.config_wifi));

        // Keeps the progress layout visible and the failure panel hidden; only the up button and
        // the stopped animation change.
        scanLayout.setVisibility(View.VISIBLE);
        scanFailedLayout.setVisibility(View.GONE);
        dismissSmartLinkFlowAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the animation only if it has not been fetched yet or has stopped, so a resume
        // does not restart a running animation.
        if (null == mAddArrowAnim
                || false == mAddArrowAnim.isRunning()) {
            showSmartLinkFlowAnimation();
        }
        // onPause unregisters, so this check registers again on each return without registering
        // twice on the first resume after onCreate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs on every resume, so coming back to this screen sends the encryption setting again.
        configureDeviceEncryp();
    }

    /**
     * 显示添加设备动画
     */
    private void showSmartLinkFlowAnimation() {
        ImageView animView = (ImageView) findViewById(R.id.add_connect_anim);

        // The drawable of add_connect_anim must be an AnimationDrawable, or this cast throws a
        // ClassCastException.
        mAddArrowAnim = (AnimationDrawable) animView.getDrawable();
        mAddArrowAnim.start();
    }

    /**
     * 停止添加设备动画
     */
    private void dismissSmartLinkFlowAnimation() {
        if (null != mAddArrowAnim) {
            mAddArrowAnim.stop();
        }
    }


    /**
     * Finishing after starting the scan screen keeps this screen out of the back stack.
     */
    private void goSanQrcode(){
        Intent intent = new Intent(this, BrivaroScanQrcodeActivity.class);
        startActivity(intent);
        this.finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                goSanQrcode();
                break;
            }

            default:
                break;
        }
        // Returns true for every key code, so all key presses count as handled here, although only
        // back has an action.
        return (true);
    }

    @Override
    protected void onPause() {
        // Stops the send and unregisters while paused; any event raised before the next resume is
        // not delivered to this screen.
        BrivaroManager.getInstance().stopConfigureDeviceEncrypt();
        dismissSmartLinkFlowAnimation();

        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigureEncryptForPlugin(ConfigureEncryptInfoEvent encryptInfoEvent) {
        // 响应事件
        if (encryptInfoEvent != null) {

            // 0 means success, 1 to 4 mean failure, and any other status is ignored.
            switch (encryptInfoEvent.getStatus()) {
                case 0: {
                    goAddDeviceToIotpUI();
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                {
                    // Cases 1 to 4 fall through to default, which only breaks.
                    dismissSmartLinkFlowAnimation();
                    showConfigureEncryptKeyFailedViews();
                }
                default:{
                    break;
                }
            }
        }
    }

    private void goAddDeviceToIotpUI(){
        // Cancels the timer so the failure panel cannot appear later on this screen, which stays
        // open under the registration screen.
        cancelTimeOut();
        Intent intent = new Intent(this,RegisterBrivaroDeviceActivity.class);
        startActivity(intent);
    }

    private void configureDeviceEncryp(){
        String encrypt = BrivaroManager.encryptHost+":"+BrivaroManager.encryptKey;
        BrivaroManager.getInstance().configureDeviceEncrypt(BrivaroManager.unicastIP,encrypt);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }

    /**
     * <p>下发加密失败超时处理</p>
     */
    private void startToTimeOut(){
        // The TimerTask runs on the Timer's own thread and passes its view work to this activity's
        // run method. The delay 60*1000 is 60000 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ConfigureDeviceEncryptActivity.this.run(() -> {
                    String failedReason = getResources().getString(R.string.t1_add_remind_message14);
                    String failedReasonDetail = getResources().getString(R.string.t1_add_remind_message11);
                    String failedReasonDetail_1 = getResources().getString(R.string.t1_add_remind_message12);
                    goBoundDeviceNetDisconnectFailedUI(failedReason, failedReasonDetail,failedReasonDetail_1);
                    // Clearing the field makes a later cancelTimeOut skip a timer that has already
                    // fired.
                    timer = null;
                });
            }
        }, 60*1000);
    }

    private void cancelTimeOut() {
        // The null check makes repeated calls, such as after a success and again in onDestroy, do
        // nothing.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending timeout so it does not fire after the activity is destroyed.
        cancelTimeOut();
        super.onDestroy();
    }

    /**
     * <p>显示连接设备到用户账户失败原因</p>
     *
     * @param failed 失败原因及两条详细说明
     */
    private void goBoundDeviceNetDisconnectFailedUI(String... failed) {
        // Needs at least three strings: the reason, then two details. Passing fewer throws an
        // ArrayIndexOutOfBoundsException.
        scanLayout.setVisibility(View.GONE);
        scanFailedLayout.setVisibility(View.VISIBLE);

        TextView failedReason = (TextView) findViewById(R.id.failedReason);
        failedReason.setText(failed[0]);

        TextView failedDetail = (TextView) findViewById(R.id.failedReasonDetail_1);
        failedDetail.setText(failed[1]);

        TextView failedDetail2 = (TextView) findViewById(R.id.failedReasonDetail_2);
        // The second detail line is made visible here before its text is set.
        failedDetail2.setVisibility(View.VISIBLE);
        failedDetail2.setText(failed[2]);

        Button finish = (Button) findViewById(R.id.failedReason_retry);
        // After a timeout the button only closes this screen.
        finish.setOnClickListener((view)->{
            finish();
        });
    }
}
