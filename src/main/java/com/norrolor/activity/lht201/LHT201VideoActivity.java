/*
 * Shows a live stream from the one LHT201 device held in LHT201Manage.lht201, and lets the user
 * play, pause, mute, record, talk, take snapshots, change quality and open history. Clicks go to
 * LHT201Control, which does the work. Results come back as LHT201PlayEventBus messages, and the
 * layoutUpdate* subscribers redraw the buttons from the device's state getters. Play state -1, 0,
 * 1 or 2 gates most actions, and only state 1 counts as playing. Rotation swaps between a portrait
 * layout with a 200dp stream and a full-screen layout with its own control bar. The subscribers
 * receive events only between onResume and onPause.
 */
package com.norrolor.activity.lht201;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrolor.R;
import com.norrolor.control.ClumpRunUnit;
import com.norrolor.control.LHT201Control;
import com.norrolor.control.LHT201Manage;
import com.norrolor.control.T1Manage;
import com.norrolor.helper.Lg;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.helper.MyOrientationListener;
import com.norrolor.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.norrolor.widget.SysApp;
import com.evtebex.ipc.ipcam.StreamView;
import com.ralsanix.ComBase;
import com.ralsanix.LHT201;
import com.ralsanix.Tt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each control exists twice, a portrait view and a full-screen view whose field ends in L, and
 * both are kept in sync from the same device state.
 */
public class LHT201VideoActivity extends MyBaseActivity{
    private static final String TAG = "LHT201VideoActivity";

    private StreamView streamView;
    private View streamClickView;
    private ImageView mPlayButtonView, mVoiceView, mVideoView, mTalkView;
    private TextView mQualityButtonView,mVideoTimeView,mTalkTextView;
    private LHT201 lht201;
    private AnimationDrawable mRealPlayLoadingAnimationDrawable;
    private ImageView mRealPlayLoadingIv;
    private ImageView mVoiceViewL, mPlayButtonViewL, mVideoViewL, mTalkViewL, mAllScreenButtonViewL;
    private TextView mFlowTextViewL,mVideoTimeViewL;

    /**
     * Gets 10000 in onCreate and only runs the task that hides the full-screen control bar again.
     */
    private ClumpRunUnit mControlDisplayTimer;
    /**
     * Gets 1350 in onCreate, and all play, sound, record and talk clicks are run through it
     * instead of being called directly.
     */
    private ClumpRunUnit mControlTimer;
    private MyOrientationListener mOrientationListener;
    private ImageView mAllScreenButtonView;

    private RealPlayNetChangeReceiver mNetworkReceiver = null;
    /**
     * Set only from the configuration's orientation, and decides whether back leaves the screen or
     * leaves full screen.
     */
    private boolean isPortrait = true;
    private LHT201Control lht201Control;
    private PopupWindow popupSelectLevelWindow;

    /**
     * Packs the talk state into bit 1 and the record state into bit 0, written just before a
     * quality change restarts the stream.
     */
    private int talkAndRecord = 0;
    public LHT201VideoActivity() {
        // The base class reads these two fields, so they must be set before its onCreate runs.
        layoutResID = R.layout.activity_lht201_real_play;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device is taken from a static holder, so it must be set before this activity starts;
        // when it is null the timers and view setup are skipped.
        lht201 = LHT201Manage.lht201;
        lht201Control = new LHT201Control();
        if(lht201 != null ){
            mControlDisplayTimer = new ClumpRunUnit(this, 10000);
            mControlTimer = new ClumpRunUnit(this, 1350);
            // Reached only with a device, because initView dereferences lht201 without checking
            // it.
            super.initActivity();
        }
        // Registered even without a device, so onDestroy's unregister always has a receiver to
        // remove.
        registerRealPlayNetworkReceiver();
    }

    @Override
    protected void onResume() {
        // Registered here and unregistered in onPause, so each register has exactly one matching
        // unregister, since EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
        super.onResume();
        // Cleared before the delayed play is queued and set again in onPause, so runs queued by
        // the base class are paired with the visible period.
        setBreakMyRun(false);
        // Auto-play starts 1500 ms after resume, and onclick_play only starts a stream from state
        // 0 or -1.
        if (lht201 != null)
            run(()-> onclick_play(), 1500);
    }

    @Override
    protected void onPause() {
        setBreakMyRun(true);
        if (lht201 != null && lht201Control != null) {
            lht201Control.onPause();
        }
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // When the "living.close" broadcast has arrived, the play state and control are left as
        // they are instead of being reset to -1 and destroyed.
        if (lht201 != null && lht201Control != null && !denyToDestroy) {
            lht201.setPlayState(-1);
            lht201Control.onDestroy();
        }
        unRegisterRealPlayNetworkReceiver();
        super.onDestroy();
    }

    // 注册直播关闭广播
    private void registerRealPlayNetworkReceiver(){
        Lg.e(TAG, "registerRealPlayNetworkReceiver.");
        // The null check keeps one receiver at most, and it is registered on the application
        // context, so it must be removed there as well.
        if(mNetworkReceiver == null){
            mNetworkReceiver = new RealPlayNetChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("living.close");
            getApplicationContext().registerReceiver(mNetworkReceiver, filter);
        }
    }

    private void unRegisterRealPlayNetworkReceiver(){
        Lg.e(TAG, "unRegisterRealPlayNetworkReceiver.");
        if(mNetworkReceiver != null){
            // Clearing the field lets a later register create a fresh receiver.
            getApplicationContext().unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    @Override
    public void initView() {
        streamView = (StreamView) findViewById(R.id.ezVideo_SurfaceView);
        streamClickView = findViewById(R.id.ezVideo_SurfaceView_click);
        // The control is bound to the stream view and device before any button can call into it.
        lht201Control.init(this,streamView, lht201);
        mPlayButtonView = (ImageView) findViewById(R.id.ezVideo_PlayBt);
        mVoiceView = (ImageView) findViewById(R.id.ezVideo_SoundBt);
        mQualityButtonView = (TextView) findViewById(R.id.ezVideoLevel_tvBt);
        mAllScreenButtonView = (ImageView) findViewById(R.id.ezVideo_FullBt);
        mVideoView = (ImageView) findViewById(R.id.foscam_realPlay_recording);
        mVideoTimeView = (TextView) findViewById(R.id.recordState_tvTitle);
        mTalkView = (ImageView) findViewById(R.id.speak);
        mTalkTextView = (TextView) findViewById(R.id.speak_text);

        mPlayButtonViewL = (ImageView) findViewById(R.id.video_fullPlayBt);
        mVoiceViewL = (ImageView) findViewById(R.id.video_fullSoundBt);
        mAllScreenButtonViewL = (ImageView) findViewById(R.id.video_fullZooBt);
        mVideoViewL = (ImageView) findViewById(R.id.video_fullRecordBt);
        mVideoTimeViewL = (TextView) findViewById(R.id.foscam_fullrecordState_tvTitle);
        mTalkViewL = (ImageView) findViewById(R.id.video_fullTalkBt);
        mFlowTextViewL = (TextView) findViewById(R.id.video_speed);

        // Given both full-screen toggle buttons so it can update them as the device turns, and its
        // sensor listening starts here.
        mOrientationListener =
                new MyOrientationListener(this, mAllScreenButtonView, mAllScreenButtonViewL);
        mOrientationListener.enableSensorOrientation();

        // Playback stays visible for real devices, while virtual ones need playback authorization
        // and the current time inside the share window from shareEffective.
        mRealPlayLoadingIv = (ImageView) findViewById(R.id.foscamRealplayLoadingIv);
        // 虚拟门口机 没有分享权限
        if (!lht201.isVirtual() || (lht201.isAuthIpcPlayback() && shareEffective()))
            findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.GONE);
    }

    @Override
    public void initButton() {
        // One listener serves every control, and it tells them apart by view reference for the
        // paired buttons and by id for the rest.
        View.OnClickListener widgetOnClick = view -> {
            int id = view.getId();
            // While not playing (state other than 1), sound, quality, talk, record and snapshot
            // clicks only show a toast, but the surface, play, back and history clicks still pass.
            if(lht201.getPlayState() != 1 && (
                    view == mVoiceView || view == mVoiceViewL ||
                    view == mQualityButtonView ||
                    view == mTalkView || view == mTalkViewL ||
                    view == mVideoView || view == mVideoViewL ||
                    id == R.id.foscam_realPlay_snapShot || id == R.id.video_fullCaptureBt ||
                    id == R.id.foscam_realPlay_snapShot_layout ||
                    id == R.id.foscam_realPlay_recording_layout ||
                    id == R.id.speak_layout
            )){
                Tt.show(activity, getString(R.string.NeedStartPreview));
            }else {
                // This chain and the id chain below are separate ifs, so a click is checked
                // against both, and each control matches at most one branch.
                if(view == streamClickView){
                    onclick_surface();
                }else if(view == mPlayButtonView || view == mPlayButtonViewL){
                    mControlTimer.run(()->{onclick_play();});
                }else  if(view == mVoiceView || view == mVoiceViewL){
                    mControlTimer.run(()->{onclick_sound();});
                }else  if(view == mQualityButtonView){
                    onclick_quality(view);
                }else  if(view == mVideoView || view == mVideoViewL){
                    // Passes true to start recording when the current record state is not 1, and
                    // false to stop it.
                    mControlTimer.run(()->{onclick_video(lht201.getVideo() != 1);});
                }else  if(view == mTalkView || view == mTalkViewL){
                    mControlTimer.run(()->{onclick_talk(lht201.getTalk() != 1);});
                }
                if(id == R.id.video_fullBack){
                    onBackPressed();
                }else if(id == R.id.foscam_realPlay_snapShot || id == R.id.video_fullCaptureBt){
                    onclick_take_picture();
                }else if(id == R.id.foscam_realPlay_visitPlayBackList){
                    onclick_history();
                }else if(id == R.id.foscam_realPlay_snapShot_layout){
                    // The wrapper layouts forward to their inner buttons through callOnClick,
                    // which enters this listener again and passes the play-state gate a second
                    // time.
                    findViewById(R.id.foscam_realPlay_snapShot).callOnClick();
                }else if(id == R.id.foscam_realPlay_recording_layout){
                    mVideoView.callOnClick();
                }else if(id == R.id.speak_layout){
                    mTalkView.callOnClick();
                }
            }
        };
        streamClickView.setOnClickListener(widgetOnClick);
        mPlayButtonView.setOnClickListener(widgetOnClick);
        mPlayButtonViewL.setOnClickListener(widgetOnClick);
        mVoiceView.setOnClickListener(widgetOnClick);
        mVoiceViewL.setOnClickListener(widgetOnClick);
        mQualityButtonView.setOnClickListener(widgetOnClick);

        mTalkView.setOnClickListener(widgetOnClick);
        mTalkViewL.setOnClickListener(widgetOnClick);
        mVideoView.setOnClickListener(widgetOnClick);
        mVideoViewL.setOnClickListener(widgetOnClick);

        findViewById(R.id.video_fullBack).setOnClickListener(widgetOnClick);
        findViewById(R.id.foscam_realPlay_snapShot).setOnClickListener(widgetOnClick);
        findViewById(R.id.video_fullCaptureBt).setOnClickListener(widgetOnClick);
        findViewById(R.id.foscam_realPlay_visitPlayBackList).setOnClickListener(widgetOnClick);

        findViewById(R.id.foscam_realPlay_snapShot_layout).setOnClickListener(widgetOnClick);
        findViewById(R.id.foscam_realPlay_recording_layout).setOnClickListener(widgetOnClick);
        findViewById(R.id.speak_layout).setOnClickListener(widgetOnClick);
    }

    @Override
    public void initListView() {

    }

    /**
     * Any running animation is stopped first, so only one loading animation runs at a time.
     */
    private void showRealPlayLoadingAnimation(ImageView imageView){
        if (mRealPlayLoadingAnimationDrawable != null
                && mRealPlayLoadingAnimationDrawable.isRunning()) {
            mRealPlayLoadingAnimationDrawable.stop();
        }

        imageView.setVisibility(View.VISIBLE);
        // The ImageView's drawable must be an AnimationDrawable, or the cast throws
        // ClassCastException.
        mRealPlayLoadingAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        mRealPlayLoadingAnimationDrawable.start();
    }

    /**
     * Hides the view even when no animation was ever started, so it can be called from every
     * play-state update.
     */
    private void dismissRealPlayLoadingAnimation(ImageView imageView)
    {
        if (mRealPlayLoadingAnimationDrawable != null
                && mRealPlayLoadingAnimationDrawable.isRunning())
        {
            mRealPlayLoadingAnimationDrawable.stop();
        }

        imageView.setVisibility(View.GONE);
    }

    /**
     * Set only by the receiver below, and checked once in onDestroy.
     */
    private boolean denyToDestroy = false;
    private class RealPlayNetChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Lg.i("RealPlayNetChangeReceiver", action);
            // Only this action sets the flag, and the filter registers no other action.
            if(action.equals("living.close")){
                denyToDestroy = true;
            }
        }
    };


    /**
     * Returns true only when today is enabled in the share repeat mask and, unless the share spans
     * the whole day, the current time falls inside the start and end times.
     */
    private boolean shareEffective(){
        boolean ret = true;
        Date nowDate = new Date();
        // getDay gives Sunday as 0, and it is moved to 7 so Monday through Sunday map to mask bits
        // 0 to 6; for example Wednesday is 3, which tests bit 2, and Sunday tests bit 6.
        int week = nowDate.getDay();
        if(0 == week ) week = 7;
        if( (lht201.getShareStartRepeat() >> (week - 1) & 0x1) == 0)
            ret = false;
        else if( !(lht201.getShareStart() == 0 && lht201.getShareEnd() == 24 * 3600) ){
            Date dateStart = T1Manage.getLocalTime(lht201.getShareStart());
            Date dateEnd = T1Manage.getLocalTime(lht201.getShareEnd());
            // All three times become minutes since midnight, for example 12:30 becomes 750.
            int now = nowDate.getHours() * 60 + nowDate.getMinutes();
            int start = dateStart.getHours() * 60 + dateStart.getMinutes();
            int end = dateEnd.getHours() * 60 + dateEnd.getMinutes();
            // For a same-day window of 08:00 (480) to 18:00 (1080), 750 is inside; for an
            // overnight window of 22:00 (1320) to 06:00 (360), 23:00 (1380) is inside because it
            // is after the start. The bounds are strict, so the exact start or end minute is
            // outside, and a window whose start equals its end never passes.
            if(!( (end > start && now > start && now < end) || (end < start && (now > start || now < end)) ))
                ret = false;
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            isPortrait = true;
        }else{
            isPortrait = false;
        }
        Log.e(TAG, " screen.orientation = " + newConfig.orientation);

        // Any orientation that is not portrait is laid out as landscape.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            configPortrait();
        }else{
            configLandscape();
            // configLandscape has just made the full-screen control bar visible, so this call
            // hides it again when the requested orientation is sensor landscape.
            onclick_surface();
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, back clicks the full-screen toggle instead of closing the activity.
        if(!isPortrait)
            mAllScreenButtonViewL.callOnClick();
        else
            super.onBackPressed();
    }

    private void configLandscape(){

        // Hides every portrait section, including playback, whatever its visibility was set to in
        // initView.
        findViewById(R.id.foscam_realPlay_layoutTop).setVisibility(View.GONE);
        findViewById(R.id.ezVideo_layoutControl).setVisibility(View.GONE);
        findViewById(R.id.ezVideo_layoutFunctionColumns).setVisibility(View.GONE);
        findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.GONE);

        WindowManager.LayoutParams lpLandScape = getWindow().getAttributes();
        lpLandScape.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lpLandScape);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);

        // 全屏
        int H = RelativeLayout.LayoutParams.MATCH_PARENT;
        int W = RelativeLayout.LayoutParams.MATCH_PARENT;
        Lg.e(TAG, "Landscape H = " + H + " W = " + W);
        RelativeLayout.LayoutParams realPlayPlayRlLp = new RelativeLayout.LayoutParams(W, H);
        streamView.setLayoutParams(realPlayPlayRlLp);
        streamClickView.setLayoutParams(realPlayPlayRlLp);

        // A null message makes each subscriber redraw without checking the action, so the newly
        // shown controls match the current device state.
        layoutUpdatePlayState(null);
        layoutUpdateVoiceState(null);
        layoutUpdateTalkState(null);
        layoutUpdateVideoState(null);
    }

    private void configPortrait(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Undoes the full-screen flags that configLandscape set.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        findViewById(R.id.foscam_realPlay_layoutTop).setVisibility(View.VISIBLE);
        findViewById(R.id.ezVideo_layoutControl).setVisibility(View.VISIBLE);
        findViewById(R.id.ezVideo_layoutFunctionColumns).setVisibility(View.VISIBLE);
        // Playback is shown here without the virtual-device check made in initView.
        findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.VISIBLE);

        findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);

        int H;
        int W = RelativeLayout.LayoutParams.MATCH_PARENT;
        // In portrait the stream is fixed at 200dp high and fills the width, and the click overlay
        // gets the same layout params so taps land on it.
        H = ComBase.dip2px(this,200);
        Lg.e(TAG, "Portrait H = " + H + " W = " + W);
        RelativeLayout.LayoutParams realPlayPlayRlLp = new RelativeLayout.LayoutParams(W, H);
        streamView.setLayoutParams(realPlayPlayRlLp);
        streamClickView.setLayoutParams(realPlayPlayRlLp);

        layoutUpdatePlayState(null);
        layoutUpdateVoiceState(null);
        layoutUpdateTalkState(null);
        layoutUpdateVideoState(null);
    }

    /**
     * Works only when the requested orientation is sensor landscape, where it toggles the
     * full-screen bar; when it shows the bar, it queues a task on the 10-second timer to hide the
     * bar again.
     */
    private void onclick_surface(){
        boolean isVisible = findViewById(R.id.video_fullControlLayout).getVisibility() == View.VISIBLE;
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            if(!isVisible){
                findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
                mControlDisplayTimer.run(()-> findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE));
            }
            else findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
        }
    }

    private void onclick_play(){
        // States 0 and -1 start the stream with the loading animation, state 1 becomes 2 and
        // pauses, and state 2 or any other value does nothing.
        switch (lht201.getPlayState()){
            case 0:
            case -1:
                showRealPlayLoadingAnimation(mRealPlayLoadingIv);
                lht201Control.play();
                break;
            case 1:
                lht201.setPlayState(2);
                lht201Control.onPause();
                break;
        }
    }

    private void onclick_sound(){
        // The current voice flag is passed to mute, and layoutUpdateVoiceState redraws the icon
        // when the voiceState event arrives.
        if(lht201.getPlayState() == 1)
            lht201Control.mute(lht201.isVoice());
    }

    private  void onclick_quality(View view){
        // The quality menu is only offered in play states 0 and 1. It is as wide as the quality
        // button, and its height is WRAP_CONTENT.
        if(lht201.getPlayState() == 0 || lht201.getPlayState() == 1) {
            // Its width is taken from the button that opened it.
            int w = + view.getWidth();
            View popView = getLayoutInflater().inflate(R.layout.ez_video_preview_popupwinlevel, null);
            TextView mHDTVBt = (TextView) popView.findViewById(R.id.ezVideo_tvHDTVBt);
            TextView mSDTVBt = (TextView) popView.findViewById(R.id.ezVideo_tvSDTVBt);
            TextView mFluentBt = (TextView) popView.findViewById(R.id.ezVideo_tvFluentBt);
            // All three quality entries share one listener that tells them apart by id.
            PopupWindListener listener = new PopupWindListener();
            mHDTVBt.setOnClickListener(listener);
            mSDTVBt.setOnClickListener(listener);
            mFluentBt.setOnClickListener(listener);

            popupSelectLevelWindow = new PopupWindow(popView, w, RelativeLayout.LayoutParams.WRAP_CONTENT, true);

            // 点击空白处时，隐藏掉pop窗口
            popupSelectLevelWindow.setBackgroundDrawable(new BitmapDrawable());
            popupSelectLevelWindow.setFocusable(true);
            popupSelectLevelWindow.setOutsideTouchable(true);
            // popView has not been laid out at this point, so getHeight returns 0 and the menu
            // drops directly below the button.
            popupSelectLevelWindow.showAsDropDown(view, 0, popView.getHeight());
        }
    }

    private  void onclick_take_picture(){
        // File names follow the month-day_hour-minute-second pattern with US digits, so two
        // captures in the same second get the same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd_HHmmss", Locale.US);
        Date curDate = new Date(System.currentTimeMillis());
        String curTimeStr = dateFormat.format(curDate);
        String path = ComBase.getFilePath(this) + curTimeStr + ".jpg";
        // The path is handed to the control before the snapshot starts.
        lht201Control.setPicturePath(path);
        streamView.snapshot(path,1123);
    }

    private  void onclick_video(boolean focus){
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd_HHmmss", Locale.US);
        Date curDate = new Date(System.currentTimeMillis());
        String curTimeStr = dateFormat.format(curDate);
        // A new path is made even when focus is false and recording is being stopped.
        String path = ComBase.getFilePath(this) + curTimeStr + ".mp4";
        lht201Control.setVideoPath(path);
        lht201Control.video(focus);
    }

    private  void onclick_talk(boolean focus){
        // Virtual devices need talk authorization and the current time inside the share window,
        // and real devices are never checked.
        if(lht201.isVirtual() && (!lht201.isAuthIpcTalk() || !shareEffective()))
            Tt.show(this,getString(R.string.t1_fail_competence));
        else
            lht201Control.talk(focus);
    }

    private void onclick_history(){
        if(lht201.isVirtual() && (!lht201.isAuthIpcPlayback() || !shareEffective()))
            Tt.show(this,getString(R.string.t1_fail_competence));
        else if(lht201.getPlayState() != -1){
            Intent intent = new Intent(this, LHT201HistoryActivity.class);
            startActivity(intent);
        }else
            Tt.show(SysApp.context,getString(R.string.t1_connect_fail));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdatePlayState(LHT201PlayEventBus message) {
        // A null message forces a redraw, and other messages are handled only when their action
        // matches.
        if(message == null || "playState".equals(message.getAction())){
            // INVISIBLE rather than GONE keeps the stream view's space in the layout while
            // stopped.
            streamView.setVisibility(lht201.getPlayState() == 1 ? View.VISIBLE : View.INVISIBLE);
            mPlayButtonView.setImageResource(lht201.getPlayState() == 1 ? R.mipmap.preview_stopplay_btn : R.mipmap.preview_play_btn);
            mPlayButtonViewL.setImageResource(lht201.getPlayState() == 1 ? R.mipmap.bt_full_pause : R.mipmap.bt_full_play );
            // 码流按钮状态的变化也放在改变播放状态中
            if(lht201.getPlayState() == 1) {
                onclick_surface();
                // Quality codes 1, 4 and 6 map to the HD, SD and fluent labels, and any other code
                // leaves the label unchanged.
                switch (lht201.getQuality()) {
                    case 1:
                        mQualityButtonView.setText(R.string.HDTV);
                        break; // 高清
                    case 4:
                        mQualityButtonView.setText(R.string.SDTV);
                        break; // 标清
                    case 6:
                        mQualityButtonView.setText(R.string.Fluent);
                        break; // 流畅
                }
            }

            // Every play-state event ends the loading animation, whether the stream started or
            // failed.
            dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdateVoiceState(LHT201PlayEventBus message) {
        if(message == null || "voiceState".equals(message.getAction())) {
            // The portrait and full-screen icons are chosen from the same voice flag, so the two
            // stay in sync.
            mVoiceView.setImageResource(lht201.isVoice() ? R.mipmap.preview_unvoice_btn : R.mipmap.preview_voice_btn);
            mVoiceViewL.setImageResource(lht201.isVoice() ? R.mipmap.bt_full_sound : R.mipmap.bt_full_mute);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdateVideoState(LHT201PlayEventBus message) {
        if(message == null || "videoState".equals(message.getAction())) {
            boolean isRecordStart = lht201.getVideo() == 1;
            mVideoView.setImageResource(isRecordStart ? R.mipmap.videosdown : R.mipmap.videos);
            mVideoViewL.setImageResource(isRecordStart ? R.mipmap.full_recording : R.mipmap.full_video);
            // When the requested orientation is sensor landscape, the recording indicator goes in
            // the full-screen layout, and otherwise in the portrait one.
            boolean isLayoutVisible = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            findViewById(R.id.recordStateLayout).setVisibility(isRecordStart && !isLayoutVisible ? View.VISIBLE: View.GONE);
            findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(isRecordStart && isLayoutVisible ? View.VISIBLE: View.GONE);
            // Each record-state change resets both timers to 00:00, and videoInfo events then fill
            // in the running time.
            mVideoTimeView.setText("00:00");
            mVideoTimeViewL.setText("00:00");
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdateTalkState(LHT201PlayEventBus message) {
        if(message == null || "talkState".equals(message.getAction())) {
            boolean isTalkStart = lht201.getTalk() == 1;
            mTalkView.setImageResource(isTalkStart ? R.mipmap.talkbackdown : R.mipmap.talkback);
            mTalkViewL.setImageResource(isTalkStart ? R.mipmap.full_talk : R.mipmap.full_notalk);
            mTalkTextView.setText(isTalkStart ? R.string.talkback_off : R.string.talkback);

            // Chooses between the portrait and full-screen talk banners, in the same way as the
            // recording indicator.
            boolean isLayoutVisible = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            findViewById(R.id.previewTalk_Layout).setVisibility(isTalkStart && !isLayoutVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.foscam_talkandreocrdstatus_fulltalklayout).setVisibility(isTalkStart && isLayoutVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdateFlow(LHT201PlayEventBus message) {
        if(message == null || "flowInfo".equals(message.getAction())){
            // The first data item is read as a String, either the word "overflow" or the text
            // shown as the full-screen speed.
            String text = (String) message.getData()[0];
            if("overflow".equals(text))
                showConfirmMessage(R.string.flow_remind, R.string.accept_remind, -1, new DialogInterface.OnClickListener[]{
                        (dialog, which) -> {
                            lht201.setPlayState(2);
                            lht201Control.stop();
                        }
                });
            else
                mFlowTextViewL.setText(text);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void layoutUpdateVideo(LHT201PlayEventBus message) {
        if(message == null || "videoInfo".equals(message.getAction())){
            // The first data item is the recording time, and it is written to both timer labels.
            String time = (String) message.getData()[0];
            mVideoTimeView.setText(time);
            mVideoTimeViewL.setText(time);
        }
    }



    private class PopupWindListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            popupSelectLevelWindow.dismiss();
            dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
            // For example, talking (1) while not recording (0) gives 2, and doing both gives 3.
            talkAndRecord =  lht201.getTalk() << 1 | lht201.getVideo();
            // The stream is paused before the quality changes and then played again, so the new
            // quality takes effect on restart.
            lht201Control.onPause();
            switch (v.getId()) {
                case R.id.ezVideo_tvHDTVBt: // 高清
                    lht201.setQuality(1);
                    break;
                case R.id.ezVideo_tvSDTVBt: // 标清
                    lht201.setQuality(4);
                    break;
                case R.id.ezVideo_tvFluentBt: // 流畅
                    lht201.setQuality(6);
                    break;
                // Other ids leave the quality unchanged, but the stream is still paused and played
                // again.
                default:
                    break;
            }
            lht201Control.play();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userElsewhereLoginEvent(UserElsewhereLoginEvent message) {
        // Only a playing stream is paused and marked state 2, and any other state is left as it
        // is.
        if(lht201.getPlayState() == 1){
            lht201.setPlayState(2);
            lht201Control.onPause();
        }
    }


}
