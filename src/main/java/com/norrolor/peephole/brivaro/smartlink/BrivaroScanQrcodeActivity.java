/*
 * Shows a Wi-Fi QR code built from the SSID and password passed in the intent, then drives the
 * device-adding flow through EventBus events while switching among four layouts: the QR page, its
 * picture guide, a loading page and a failure page. Pressing submit shows the loading page and
 * starts a two-minute timer that switches to the failure page unless a success path cancels it
 * first. An add request is first checked for repeats, and the follow-up event tagged
 * "netWorkReturn" either shows a repeat dialog or acknowledges the request. Add results either
 * move on to ScanEncryptDeviceActivity, stop the animation, or fetch the device list to resolve a
 * device this user has already bound. Subscribers only receive events between onResume and
 * onPause, and losing the network while resumed shows the failure page.
 */
package com.norrolor.peephole.brivaro.smartlink;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirodex.commbase.ComBase;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.Lg;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.event.AddDeviceResultEvent;
import com.norrolor.peephole.brivaro.event.AddRequestEvent;
import com.norrolor.peephole.brivaro.event.DeleteBrivaroCatEyeEvent;
import com.norrolor.peephole.brivaro.event.DeviceListEvent;
import com.norrolor.peephole.brivaro.event.garrotia.NetConnectivityChangeEvent;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.Tt;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫二维码智能联网页面
 * <p/>
 * Case1：客具通过Wi-Fi二维码，广播Wi-Fi配置信息给猫眼。
 *
 */
public class BrivaroScanQrcodeActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "BrivaroScanQrcodeActivity";

    /**
     * True while the picture guide replaces the QR page; the up arrow and the back key read it to
     * choose between returning to the QR page and finishing.
     */
    private boolean isGuidePage = false;

    private TextView mTvCustomizedTitle;
    private LinearLayout mScanQrcodeLayout, mScanQrcodeGuideLayout;
    private TextView mTvScanQrcodeStep, mTvScanQrcodeGuideStep;
    private TextView mTvEnterScanWifiQrcodeGuide;
    private ImageView mIvWifiQrcode, mEquesscanguideIv;

    /**
     * Taken from the add_connect_anim ImageView on first show and kept so dismiss can stop it and
     * show can skip restarting one that is still running.
     */
    private AnimationDrawable mSmartLinkArrowAnim = null;


    private LinearLayout mBoundDeviceFailedLayout;
    private LinearLayout mBoundDeviceLoadingLayout;

    /**
     * Holds the first add request until its "netWorkReturn" follow-up arrives; the follow-up
     * handler reads it, so the first event must come before the second, and it is cleared once
     * used.
     */
    private AddRequestEvent tempAddRequestEvent;

    /**
     * getStringExtra returns null for a missing extra, and getRemoteData always runs in onCreate,
     * so these empty defaults are always overwritten.
     */
    private String mWifiName = "";
    private String mWifiPwd = "";

    //绑定时间
    private Timer timer;

    /**
     * Device name saved from a 4407 result; onObtainDeviceListEvent matches list entries against
     * it, so it must be set before the list arrives.
     */
    private String bdyname;

    /**
     * Server id of the matching entry, written while scanning the device list.
     */
    private String bid;

    /**
     * Sets the inherited layout id and flag in the constructor so they are already in place when
     * onCreate runs.
     */
    public BrivaroScanQrcodeActivity() {
        layoutResID = R.layout.activity_brivaro_scanqrcode;
        onCreateFlag = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActivity();
        // getRemoteData must run before initViews, because initViews builds the QR code from the
        // Wi-Fi name and password that getRemoteData reads.
        getRemoteData();
        initViews();
    }

    /**
     * Base-class hooks left empty; all view setup is done by initViews, called from onCreate.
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


    /**
     * Binds the action bar and the four page layouts, starting with only the QR page visible; the
     * QR bitmap is generated here, so the Wi-Fi values must already be loaded.
     */
    private void initViews() {
        // action-bar
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(this);
        mTvCustomizedTitle = findViewById(R.id.customizedActionbarTitle);
        mTvCustomizedTitle.setText(getResources().getString(R.string.add_title));

        //主页
        mScanQrcodeLayout = (LinearLayout) findViewById(R.id.brivaroScanQrcodeLayout);
        mScanQrcodeLayout.setVisibility(View.VISIBLE);
        mTvScanQrcodeStep = (TextView) findViewById(R.id.BrivaroScanQrcode_Step1);

        //扫描二维码图片指引
        mTvEnterScanWifiQrcodeGuide = (TextView) findViewById(R.id.Brivaro_ScanWifiQrcode_Remind);
        mTvEnterScanWifiQrcodeGuide.setOnClickListener(this);
        // Styles the guide link as red underlined text; the tap itself is handled by the
        // OnClickListener set above, not by the span.
        setTextViewUnderLine(mTvEnterScanWifiQrcodeGuide);

        //WIFI二维码
        mIvWifiQrcode = (ImageView) findViewById(R.id.brivaroWifiQrcode);
        createWiFiQrcode();

        //图片指引
        mScanQrcodeGuideLayout = (LinearLayout) findViewById(R.id.brivaroScanQrcodeGuideLayout);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mTvScanQrcodeGuideStep = (TextView) findViewById(R.id.brivaroScanQrcodeGuideStep1);
        mEquesscanguideIv = (ImageView) findViewById(R.id.brivaroScanGuideIv);

        //下一步连接设备
        findViewById(R.id.brivaroSmartLinkSubmit).setOnClickListener(this);


        //连接设备过程页面
        mBoundDeviceLoadingLayout = (LinearLayout) findViewById(R.id.brivaro_add_page1);

        //绑定失败页面
        mBoundDeviceFailedLayout = (LinearLayout) findViewById(R.id.deviceAddFailed_BasedLayout);


    }

    private void getRemoteData() {
        Intent intent = this.getIntent();
        mWifiName = intent.getStringExtra("WIFI_NAME");
        mWifiPwd = intent.getStringExtra("WIFI_PWD");

    }

    @Override
    public void onClick(View v) {
        // The guide link swaps to the picture guide, the up arrow leaves the guide or finishes,
        // and submit starts the add step.
        switch (v.getId()) {
            case R.id.Brivaro_ScanWifiQrcode_Remind:
                isGuidePage = true;
                mScanQrcodeLayout.setVisibility(View.GONE);
                mScanQrcodeGuideLayout.setVisibility(View.VISIBLE);
                // Uses the English guide image unless ComBase.isCN is set.
                if (!ComBase.isCN) {
                    mEquesscanguideIv.setImageResource(R.mipmap.equesscanguide_en);
                } else {
                    mEquesscanguideIv.setImageResource(R.mipmap.equesscanguide);
                }

                break;
            case R.id.customizedActionbarUpback:
                if (isGuidePage) {
                    isGuidePage = false;
                    mScanQrcodeLayout.setVisibility(View.VISIBLE);
                    mScanQrcodeGuideLayout.setVisibility(View.GONE);
                } else {
                    goWifiConfigureUI();
                }
                break;
            case R.id.brivaroSmartLinkSubmit:
                // Shows the loading page first, then arms the two-minute timeout, which
                // goScanEncryptDeviceUI or onDestroy cancels.
                goClientAckAddDevicePage();
                startToTimeOut();

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so the activity is registered once per resume, and
        // events posted while it is paused are not delivered to these subscribers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        Lg.e(TAG, "onPause().");
        // Stops the loading animation so it does not keep running while the activity is in the
        // background.
        dismissSmartLinkFlowAnimation();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Rounds dip times the logical density to the nearest pixel: density 2.625 and 230 dip give
     * 603.75 + 0.5 = 604.25, which the int cast turns into 604.
     */
    public static int dip2px(Context c, int dip) {
        float density = c.getResources().getDisplayMetrics().density;
        return (int) ((dip * density) + 0.5);
    }

    //dp转换成像素
    public int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the physical horizontal dpi over the 160 baseline, not by the logical density
        // used in dip2px: xdpi 320 and 10 dp give round(10 × 2.0) = 20, so the two helpers can
        // give different results on the same screen.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false for the back key, which is handled here without calling super; any other key
        // goes to the base class and its result is returned.
        boolean isProcessKeyDown = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                // The back key acts like the action-bar up arrow: it leaves the guide if that is
                // open, otherwise it finishes.
                if (isGuidePage) {
                    isGuidePage = false;
                    mScanQrcodeLayout.setVisibility(View.VISIBLE);
                    mScanQrcodeGuideLayout.setVisibility(View.GONE);
                } else {
                    goWifiConfigureUI();
                }
                break;
            default:
                isProcessKeyDown = super.onKeyDown(keyCode, event);
                break;
        }
        return isProcessKeyDown;
    }


    /**
     * Starts a login if BrivaroManager reports none, then asks it for a QR bitmap built from the
     * Wi-Fi name, password, app key and stored login account, sized at 230 dip in pixels (460 px
     * at density 2.0).
     */
    private void createWiFiQrcode() {
        //生成二维码图片
        if (!BrivaroManager.isLogin) {
            BrivaroManager.getInstance().userLogin();
        }

        Bitmap qrcodeBitmap = BrivaroManager.getInstance().createQrcode(mWifiName, mWifiPwd, "YOUR_BRIVARO_APP_KEY", MySampleDate.get().getStringValue("LoginAccount"), 5, dip2px(this, 230));

        mIvWifiQrcode.setImageBitmap(qrcodeBitmap);
    }


    /**
     * Leaving this step just finishes the activity.
     */
    private void goWifiConfigureUI() {
        finish();
    }

    /**
     * Wraps the view's text in one red, underlined ClickableSpan that covers all of it; a null
     * view is ignored. The span's onClick is empty, LinkMovementMethod lets the span take taps,
     * and the transparent highlight hides the tap flash.
     */
    private void setTextViewUnderLine(TextView textView) {
        if (null == textView) {
            return;
        }
        // trim drops leading and trailing whitespace from the shown text, so the span covers
        // exactly what is displayed.
        String str = textView.getText().toString().trim();
        SpannableString spStr = new SpannableString(str);
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {

            }
        }, 0, str.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(spStr);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void textViewAppendDrawable(int head, int tail, int picId, TextView tv) {
        String sText1 = (head > 0 ? getResources().getString(head) : "")
                + (picId > 0 ? "<img src=\"" + picId + "\" />" : "")
                + (tail > 0 ? getResources().getString(tail) : "");
        tv.setText(Html.fromHtml(sText1, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int rId = Integer.parseInt(source);
                Drawable drawable = getResources().getDrawable((rId));
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                return drawable;
            }
        }, null));
    }

    @Override
    protected void onStop() {


        Lg.e(TAG, " onStop() ");
        super.onStop();
    }


    //网络断开，显示绑定失败页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnectivityActionEvent(NetConnectivityChangeEvent netActionEvent) {
        if (netActionEvent != null) {
            // Only a lost network reacts, and a regained connection is ignored; the failure page
            // gets the net-error title and two detail lines.
            if (!netActionEvent.isHasNet()) {
                String failedReason = getResources().getString(R.string.Brivaro_Device_NetError);
                String failedReasonDetail = getResources().getString(R.string.Sys_net_disable);
                String failedReasonDetail_1 = getResources().getString(R.string.Sys_net_nowifi);
                goBoundDeviceNetDisconnectFailedUI(failedReason, failedReasonDetail, failedReasonDetail_1);
            }
        }
    }


    private void goCreateQrcodePage() {
        dismissSmartLinkFlowAnimation();
        mTvCustomizedTitle.setText(getResources().getString(R.string.config_wifi));
        mScanQrcodeLayout.setVisibility(View.VISIBLE);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mBoundDeviceFailedLayout.setVisibility(View.GONE);
        mBoundDeviceLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Shows only the loading page and starts its arrow animation; submit and the acknowledge path
     * of the add request both use it.
     */
    private void goClientAckAddDevicePage() {
        showSmartLinkFlowAnimation();
        mTvCustomizedTitle.setText(getResources().getString(R.string.config_wifi));
        mBoundDeviceLoadingLayout.setVisibility(View.VISIBLE);
        mScanQrcodeLayout.setVisibility(View.GONE);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mBoundDeviceFailedLayout.setVisibility(View.GONE);
    }


    /**
     * 设备重复绑定失败
     */
    @Deprecated
    private void goBoundDeviceRepeatAddFailedUI(final String... failed) {
        mScanQrcodeLayout.setVisibility(View.GONE);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mBoundDeviceLoadingLayout.setVisibility(View.GONE);

        mBoundDeviceFailedLayout.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.failedReason)).setText(failed[0]);
        ((TextView) findViewById(R.id.failedReasonDetail_1)).setText(failed[1]);
        Button finish = (Button) findViewById(R.id.failedReason_retry);
        finish.setText(getResources().getString(R.string.Finish));
        finish.setOnClickListener(v -> {
            Intent intent = new Intent(BrivaroScanQrcodeActivity.this, HnActivity.class);
            startActivity(intent);
        });
    }


    /**
     * 设备绑定失败，设备已被其它用户绑定
     */
    @Deprecated
    private void goBoundDeviceBoundedFailedUI(final String reqId, final String... failed) {
        mScanQrcodeLayout.setVisibility(View.GONE);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mBoundDeviceLoadingLayout.setVisibility(View.GONE);

        mBoundDeviceFailedLayout.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.failedReason)).setText(failed[0]);
        ((TextView) findViewById(R.id.failedReasonDetail_1)).setText(failed[1]);
        Button finish = (Button) findViewById(R.id.failedReason_retry);
        finish.setText(getResources().getString(R.string.Brivaro_DeviceBoundedByDomainUser_Unbound));
        finish.setOnClickListener(v -> {
            goClientAckAddDevicePage();
            BrivaroManager.getInstance().ackAddResponse(reqId, 1);
        });
    }

    /**
     * 设备绑定失败，网络断开重连
     */
    private void goBoundDeviceNetDisconnectFailedUI(final String... failed) {
        // Expects at least three strings: index 0 is the reason and 1 and 2 are detail lines, the
        // second of which is made visible here. Retry finishes the activity.
        mScanQrcodeLayout.setVisibility(View.GONE);
        mScanQrcodeGuideLayout.setVisibility(View.GONE);
        mBoundDeviceLoadingLayout.setVisibility(View.GONE);

        mBoundDeviceFailedLayout.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.failedReason)).setText(failed[0]);
        ((TextView) findViewById(R.id.failedReasonDetail_1)).setText(failed[1]);
        TextView tv = (TextView) findViewById(R.id.failedReasonDetail_2);
        tv.setVisibility(View.VISIBLE);
        tv.setText(failed[2]);

        Button finish = (Button) findViewById(R.id.failedReason_retry);
        finish.setOnClickListener(v -> goWifiConfigureUI());
    }


    /**
     * 二维码连接设备，服务器绑定设备成功之后，进入扫二维码页面
     */
    private void goScanEncryptDeviceUI() {
        // Stops the animation and the timeout before leaving, so the two-minute failure page does
        // not appear after a successful add.
        dismissSmartLinkFlowAnimation();
        cancelTimeOut();
        Intent intent = new Intent(BrivaroScanQrcodeActivity.this, ScanEncryptDeviceActivity.class);
        startActivity(intent);
    }


    /**
     * 显示流程动画
     */
    private void showSmartLinkFlowAnimation() {
        // Fetches and starts the animation only when none is held or the held one has stopped; the
        // ImageView's drawable must be an AnimationDrawable or the cast fails.
        if (mSmartLinkArrowAnim == null || (!mSmartLinkArrowAnim.isRunning())) {
            ImageView i = (ImageView) findViewById(R.id.add_connect_anim);
            mSmartLinkArrowAnim = (AnimationDrawable) i.getDrawable();
            mSmartLinkArrowAnim.start();
        }
    }

    /**
     * 消除流程动画
     */
    private void dismissSmartLinkFlowAnimation() {
        // The null check lets onPause call this before any animation was ever shown.
        if (mSmartLinkArrowAnim != null) {
            mSmartLinkArrowAnim.stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddRequestEventBus(AddRequestEvent addRequestEvent) {
        Lg.e(TAG, "method = " + addRequestEvent.getMethod());
        // A bdyname other than "netWorkReturn" marks a new request: it is stored and checkRepeat
        // is asked about that name. The "netWorkReturn" event is the answer and supplies only the
        // old holder.
        if (!"netWorkReturn".equals(addRequestEvent.getBdyname())) {
            BrivaroManager.getInstance().checkRepeat(addRequestEvent.getBdyname());
            tempAddRequestEvent = addRequestEvent;
        } else {
            tempAddRequestEvent.setOldHolder(addRequestEvent.getOldHolder());
            // Copied into a local before the field is cleared, so the rest works on the stored
            // request and the next request starts from an empty field.
            AddRequestEvent tempAddRequestEvent = BrivaroScanQrcodeActivity.this.tempAddRequestEvent;
            BrivaroScanQrcodeActivity.this.tempAddRequestEvent = null;
            AddRequestEvent.OldHolder oldHolder = tempAddRequestEvent.getOldHolder();
            // A non-null old holder means the device already belongs to this user, and the dialog
            // leads to HnActivity and finishes. Otherwise the stored reqid is acknowledged with 1
            // while the loading page shows.
            if (oldHolder != null) {
                //设备已经被添加到该用户中，无需重复添加
                showWarningMessageWithoutCancel(R.string.main_add_device_repeat, (dialog, which) -> {
                    Intent intent = new Intent(BrivaroScanQrcodeActivity.this, HnActivity.class);
                    startActivity(intent);
                    finish();
                });
            } else {
                String reqId = tempAddRequestEvent.getReqid();
                goClientAckAddDevicePage();
                BrivaroManager.getInstance().ackAddResponse(reqId, 1);
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddDeviceResultEventBus(AddDeviceResultEvent addDeviceResultEvent) {
        Lg.e(TAG, "method = " + addDeviceResultEvent.getMethod());
        if (addDeviceResultEvent != null) {
            // Only these four codes act; any other code is ignored and leaves the timeout running.
            switch (addDeviceResultEvent.getCode()) {
                // On success the added device's bid becomes the device UUID, then the flow moves
                // on to ScanEncryptDeviceActivity.
                case 4000://操作成功完成*
                    //已经将设备添加到服务器上，开始进行设备扫二维码操作
                    String bid = addDeviceResultEvent.getAdded_bdy().getBid();
                    BrivaroManager.getInstance().getBrivaroDevice().setDeviceUuid(bid);
                    goScanEncryptDeviceUI();
                    break;

                case 4002://该设备此帐户下已经添加
                    // 4002 and 4412 only stop the animation; the loading page and the timer stay
                    // as they were.
                    dismissSmartLinkFlowAnimation();

                    break;
                case 4407://设备被当前用户已Wi-fi连接方式绑定
                    // The name is kept and the device list is requested, and
                    // onObtainDeviceListEvent finishes this case.
                    bdyname = addDeviceResultEvent.getBdyname();

                    BrivaroManager.getInstance().obtainDeviceList();
                    break;
                case 4412://UserId是全局用户，无需重复添加
                    dismissSmartLinkFlowAnimation();

                    break;
            }
        }
    }


    /**
     * 当设备被其它用户绑定时，删除该用户、设备。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteDeviceFromBrivaroEvent(DeleteBrivaroCatEyeEvent deleteEvent) {
        if (deleteEvent != null) {
            switch (deleteEvent.getCode()) {
                // 4000: removed from the Brivaro server, so the device is then removed from IOTP as
                // well. Every other code only shows a toast.
                case 4000:
                    Lg.e(TAG, "删除猫眼设备：从Eques服务器");
                    BrivaroManager.getInstance().deleteDeviceFromIOTP();
                    break;
                case 4005:
                    Tt.show(this, "设备删除失败");
                    break;
                default:
                    Tt.show(this, "设备删除失败");
                    break;

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceListEvent(DeviceListEvent deviceListEvent) {
        // Scans the server's list for entries whose name equals the bdyname stored from a 4407
        // result, then looks each one's bid up among the devices stored locally by
        // PreDeviceHelper.
        List<DeviceListEvent.DeviceInfo> deviceInfoList = deviceListEvent.getBdylist();
        for (DeviceListEvent.DeviceInfo deviceInfo : deviceInfoList) {
            if (bdyname.equals(deviceInfo.getName())) {
                bid = deviceInfo.getBid();
                // 添加设备，服务器不存在设备，但用户已经绑定该设备
                List<SingleDevice> singleDeviceList = PreDeviceHelper.getI().getDeviceList();
                // Set when a locally stored device has the same UUID as the listed bid.
                boolean isExit = false;
                for (SingleDevice singleDevice : singleDeviceList) {
                    if (bid.equals(singleDevice.getDeviceUuid())) {
                        isExit = true;
                        break;
                    }
                }
                // If the device is known locally, the repeat dialog leads to HnActivity and the
                // loop stops. If not, the bid becomes the device UUID and the flow goes on as
                // after a successful add.
                if (isExit) {
                    showWarningMessageWithoutCancel(R.string.main_add_device_repeat, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(BrivaroScanQrcodeActivity.this, HnActivity.class);
                            startActivity(intent);
                            BrivaroScanQrcodeActivity.this.finish();

                        }
                    });
                    break;
                } else {
                    //绑定，服务器内不存在此设备(上次添加绑定成功，后续失败)
                    Lg.e(TAG, "绑定，服务器内不存在此设备(上次添加绑定成功，后续失败) bid = " + bid);
                    BrivaroManager.getInstance().getBrivaroDevice().setDeviceUuid(bid);
                    goScanEncryptDeviceUI();
                }
            }
        }


    }

    /**
     * 2分钟超时
     */
    private void startToTimeOut() {
        // Fires once after 2 × 60 × 1000 = 120000 ms. TimerTask.run executes on the Timer's own
        // thread, so the view changes are handed to the base activity's run helper.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BrivaroScanQrcodeActivity.this.run(() -> {
                    String failedReason = getResources().getString(R.string.t1_add_remind_message4);
                    String failedReasonDetail = getResources().getString(R.string.Brivaro_Device_NetError);
                    String failedReasonDetail_1 = getResources().getString(R.string.t1_add_remind_message6);
                    goBoundDeviceNetDisconnectFailedUI(failedReason, failedReasonDetail, failedReasonDetail_1);

                    // Cleared after firing so a later cancelTimeOut finds nothing to cancel.
                    timer = null;

                });
            }
        }, 2 * 60 * 1000L);


    }

    /**
     * Does nothing when no timer is pending, so both goScanEncryptDeviceUI and onDestroy can call
     * it.
     */
    private void cancelTimeOut() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so its task cannot switch pages after the activity is destroyed.
        cancelTimeOut();
        super.onDestroy();
    }

}
