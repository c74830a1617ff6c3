/*
 * Shows the live video of a peephole on a SurfaceView and drives snapshot, mute and push-to-talk
 * through BrivaroManager. onResume registers for EventBus and shows a loading animation, and
 * opening the call is scheduled four seconds later by whichever of onResume, surfaceChanged or a
 * DeviceListEvent comes first. A VideoPlayingEvent marks the video as playing and cancels the
 * pending timers, while pause, a matching close event, lost network or a login elsewhere all go
 * through closeVideoCall. The isLoadingVideo and isPlaying flags gate both the scheduling and the
 * buttons.
 */
package com.norrolor.peephole.brivaro.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.control.T1Manage;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.Lg;
import com.norrolor.peephole.brivaro.BrivaroManager;
import com.norrolor.peephole.brivaro.event.DeviceListEvent;
import com.norrolor.peephole.brivaro.event.VideoCloseEvent;
import com.norrolor.peephole.brivaro.event.VideoPlayingEvent;
import com.norrolor.peephole.brivaro.event.garrotia.NetConnectivityChangeEvent;
import com.norrolor.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live view of an Brivaro peephole on a SurfaceView, with snapshot, mute and push-to-talk. State
 * changes come in as EventBus events, and the video is opened and closed through BrivaroManager.
 */
public class BrivaroRealPlayActivity extends Activity implements SurfaceHolder.Callback{
    
    private static final String TAG = "BrivaroRealPlayActivity";
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    private AudioManager audioManager;
    private AnimationDrawable mRealPlayLoadingAnimationDrawable;
    private ImageView mRealPlayLoadingIv;
    /**
     * currVolume is the music-stream volume saved before each speakerphone switch, so the same
     * level can be applied again afterwards.
     */
    private int currVolume;
    private int current;
    private Timer mOpenCallTimer;
    private Timer mCloseLoadingTimer;
    boolean isMute = false;
    private ImageView mRealPlayMute, mRealPlayTalk;
    private TextView mRealPlayMuteTv, mRealPlayTalkTv;
    /**
     * A single popup is reused for every talk press, and releasing the button dismisses it.
     */
    private PopupWindow popupWindow = new PopupWindow();
    /**
     * Set while an open is scheduled, so repeated triggers schedule only one open; closeVideoCall
     * and VideoPlayingEvent reset it.
     */
    private boolean isLoadingVideo = false;
    private boolean isPlaying = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brivaro_realplay);
        initViews();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current music volume is read and written straight back with no UI flags.
        current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
        currVolume = current;
        if (!BrivaroManager.isLogin) {
            BrivaroManager.getInstance().userLogin();
        }
        
    }
    
    private void initViews () {
        OnClickNoDoubleListener onClickListener =new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The back button always works; any other button first needs a network and then a
                // playing video, each showing its own message otherwise.
                if (v.getId() == R.id.customizedActionbarUpback) {
                    finish();
                } else if (!NetControl.isNetworkAvailable(BrivaroRealPlayActivity.this) && v.getId() != R.id.customizedActionbarUpback) {
                    Tt.show(BrivaroRealPlayActivity.this, getString(R.string.netException));
                } else if(!isPlaying) {
                    Tt.show(BrivaroRealPlayActivity.this, getString(R.string.NeedStartPreview));
                } else {
                    switch (v.getId()) {
                        case R.id.snapShot_layout:
                        case R.id.brivaro_realPlay_snapShot:
                            snapshot();
                            break;
                        case R.id.mute_layout:
                        case R.id.brivaro_realPlay_mute:
                            isMute = !isMute;
                            audioMute(isMute);
                            break;
                    }
                }
            }
        };
        
        findViewById(R.id.customizedActionbarUpback).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.customizedActionbarTitle)).setText(getResources().getString(R.string.brivaro_peephole));
        mSurfaceView = (SurfaceView) findViewById(R.id.brivaroVideo_surfaceview);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        getVerticalPixel();
        mRealPlayLoadingIv = (ImageView) findViewById(R.id.realPlayLoadingIv);
        findViewById(R.id.brivaro_realPlay_snapShot).setOnClickListener(onClickListener);
        findViewById(R.id.snapShot_layout).setOnClickListener(onClickListener);
        mRealPlayMute = (ImageView) findViewById(R.id.brivaro_realPlay_mute);
        mRealPlayMute.setOnClickListener(onClickListener);
        mRealPlayMuteTv = (TextView) findViewById(R.id.brivaro_realPlay_muteTv);
        findViewById(R.id.mute_layout).setOnClickListener(onClickListener);
        mRealPlayTalk = (ImageView) findViewById(R.id.brivaro_realPlay_talk);
        // Talk uses touch listeners instead of clicks, because pressing starts talking and
        // releasing stops it.
        mRealPlayTalk.setOnTouchListener(new TalkOnTouchListener());
        mRealPlayTalkTv = (TextView) findViewById(R.id.brivaro_realPlay_talkTv);
        findViewById(R.id.speak_layout).setOnTouchListener(new TalkOnTouchListener());
        
    }
    
    @Override
    protected void onResume() {
        Lg.e(TAG, "onResume().");
        super.onResume();
        EventBus.getDefault().register(this);
        if (!NetControl.isNetworkAvailable(BrivaroRealPlayActivity.this)) {
            Tt.show(BrivaroRealPlayActivity.this, getResources().getString(R.string.netException));
        } else {
            showRealPlayLoadingAnimation(mRealPlayLoadingIv);
            mSurfaceView.setVisibility(View.VISIBLE);
            // When the surface already exists no surfaceChanged callback may follow, so the open
            // is scheduled here; otherwise surfaceChanged schedules it.
            if (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
                delayOpenVideoCall();
            }
        }
    }
    
    @Override
    protected void onPause() {
        Lg.e(TAG, "onPause().");
        // The call is closed while the activity is still registered, so events posted during
        // closing can still arrive.
        closeVideoCall();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        Lg.e(TAG, "onStop().");
        super.onStop();
        // Hiding the SurfaceView releases its surface; onResume makes it visible again, and the
        // new surface then triggers surfaceChanged.
        mSurfaceView.setVisibility(View.INVISIBLE);
    }
    
    // 快照
    private void snapshot (){
        Toast.makeText(BrivaroRealPlayActivity.this, getResources().getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
        BrivaroManager.getInstance().snapCapture();
    }
    
    private void audioMute(boolean mute) {
        mRealPlayMute.setImageResource(mute ? R.mipmap.brivaro_realplay_mute_close : R.mipmap.brivaro_realplay_mute_open);
        mRealPlayMuteTv.setText(getResources().getString(mute ? R.string.brivaro_Realplay_mute : R.string.brivaro_Realplay_muteOn));
        BrivaroManager.getInstance().audioMute(mute);
        if (!mute) {
            openSpeaker();
        }
    }
    
    /**
     * Two Timers run on their own threads: one opens the call after 4000 ms, the other hides the
     * loading animation after 60 s if no VideoPlayingEvent has cancelled it first.
     */
    private void delayOpenVideoCall() {
        if (!isLoadingVideo) {
            isLoadingVideo = true;
            mOpenCallTimer = new Timer();
            mCloseLoadingTimer = new Timer();
            mOpenCallTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Lg.e(TAG, "delayOpenVideoCall");
                    // Runs on the Timer thread and hands the surface present at that moment to the
                    // manager.
                    BrivaroManager.getInstance().openVideoCall(mSurfaceHolder.getSurface());
                }
            }, 4000);
            mCloseLoadingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The animation and the view belong to the UI thread, so the dismissal is
                    // posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Lg.e(TAG, " stop loading.");
                            dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
                        }
                    });
                }
            }, 60 * 1000);
        }
    }
    
    private void closeVideoCall() {
        // Resets isPlaying and isLoadingVideo so a later trigger can schedule a fresh open, and
        // mutes the audio and the mute icon.
        dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
        isPlaying = false;
        isLoadingVideo = false;
        isMute = true;
        audioMute(true);
        BrivaroManager.getInstance().closeVideoCall();
        // Cancelling the timers keeps an open that is still pending from starting a call after the
        // close.
        if (mOpenCallTimer != null) {
            Lg.e(TAG, "surfaceDestroyed  Timer.cancel()");
            mOpenCallTimer.cancel();
            mOpenCallTimer.purge();
            mOpenCallTimer = null;
        }
        if (mCloseLoadingTimer != null) {
            Lg.e(TAG, "surfaceDestroyed  LoadingTimer.cancel()");
            mCloseLoadingTimer.cancel();
            mCloseLoadingTimer.purge();
            mCloseLoadingTimer = null;
        }
    }
    
    private void showRealPlayLoadingAnimation(ImageView realPlayLoadingIv) {
        // Any running animation is stopped first, so each call restarts it; the image must hold an
        // AnimationDrawable or the cast fails.
        if (mRealPlayLoadingAnimationDrawable != null && mRealPlayLoadingAnimationDrawable.isRunning())
            mRealPlayLoadingAnimationDrawable.stop();
        
        realPlayLoadingIv.setVisibility(View.VISIBLE);
        mRealPlayLoadingAnimationDrawable = (AnimationDrawable)realPlayLoadingIv.getDrawable();
        mRealPlayLoadingAnimationDrawable.start();
    }
    
    private void dismissRealPlayLoadingAnimation(ImageView realPlayLoadingIv) {
        Lg.e(TAG, "dismissRealPlayLoadingAnimation");
        // The view is hidden only while the animation runs, so calling this twice does nothing the
        // second time.
        if (mRealPlayLoadingAnimationDrawable != null && mRealPlayLoadingAnimationDrawable.isRunning()) {
            mRealPlayLoadingAnimationDrawable.stop();
            realPlayLoadingIv.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Lg.e(TAG, "surfaceChanged");
        delayOpenVideoCall();
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Lg.e(TAG, "surfaceDestroyed");
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayingEvent(VideoPlayingEvent videoPlayingEvent) {
        if (videoPlayingEvent != null) {
            // The call starts unmuted, and callSpeakerSetting(false) with isMute false switches
            // the device to listening and turns the speakerphone on.
            isMute = false;
            isPlaying = true;
            isLoadingVideo = false;
            mSurfaceView.setVisibility(View.VISIBLE);
            mRealPlayMute.setImageResource(R.mipmap.brivaro_realplay_mute_open);
            mRealPlayMuteTv.setText(getResources().getString(R.string.brivaro_Realplay_muteOn));
            dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
            callSpeakerSetting(false);
            if (mOpenCallTimer != null) {
                mOpenCallTimer.cancel();
                mOpenCallTimer.purge();
                mOpenCallTimer = null;
            }
            if (mCloseLoadingTimer != null) {
                mCloseLoadingTimer.cancel();
                mCloseLoadingTimer.purge();
                mCloseLoadingTimer = null;
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCloseEvent(VideoCloseEvent videoCloseEvent) {
        // Only a close notice for the current session id with state "close" ends the call; notices
        // for other sessions are ignored.
        if (videoCloseEvent != null
                && videoCloseEvent.getSid().equals(BrivaroManager.mVideoSessionId)
                && videoCloseEvent.getState().equals("close")) {
            mSurfaceView.setVisibility(View.INVISIBLE);
            Tt.show(this,getString(R.string.Brivaro_Main_Video_Close));
            closeVideoCall();
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObtainDeviceListEvent(DeviceListEvent deviceListEvent) {
        // Receiving the device list also schedules an open; the isLoadingVideo guard keeps this
        // from stacking on an open already pending.
        delayOpenVideoCall();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnectionChangeEvent(NetConnectivityChangeEvent hasNetEvent) {
        if (hasNetEvent != null) {
            // When the network returns, the loading animation restarts and the user logs in again;
            // when it drops, the call is closed.
            if (hasNetEvent.isHasNet()) {
                mSurfaceView.setVisibility(View.VISIBLE);
                showRealPlayLoadingAnimation(mRealPlayLoadingIv);
                BrivaroManager.getInstance().userLogin();
            } else {
                closeVideoCall();
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserElsewhereLoginEvent(UserElsewhereLoginEvent logoutEvent) {
        Lg.e(TAG, "UserElsewhereLogin");
        closeVideoCall();
    }
    
    /**
     * true switches the device to talking and turns the speakerphone off; false switches back to
     * listening and turns the speakerphone on only when not muted, otherwise it applies the mute
     * again.
     */
    private void callSpeakerSetting(boolean isSpeak) {
        if (isSpeak) {
            mRealPlayTalk.setImageResource(R.mipmap.talkbackdown);
            BrivaroManager.getInstance().talkSpeakerSetting(true);
            closeSpeaker();
        } else {
            mRealPlayTalk.setImageResource(R.mipmap.talkback);
            if (!isMute) {
                BrivaroManager.getInstance().talkSpeakerSetting(false);
                openSpeaker();
            } else {
                audioMute(true);
            }
        }
    }
    
    public void closeSpeaker() {
        try {
            // Acts only while the speakerphone is on; the volume is saved before the switch and
            // applied again after it.
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void openSpeaker() {
        try {
            // The AudioManager is fetched again here, so this works even if the field was never
            // set.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void getVerticalPixel() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sWidth = dm.widthPixels;
        // A width of 1812 is treated as 1920 before the height is derived.
        if (sWidth == 1812) {
            sWidth = 1920;
        }
        // The surface buffer is fixed at 4:3 of the width: 1920 gives 1440 and 1080 gives 810.
        int sHeight = sWidth * 3 / 4;
        Lg.e(TAG, "sWidth = " + sWidth + " sHeight = " + sHeight);
        mSurfaceView.getHolder().setFixedSize(sWidth, sHeight);
    }
    
    private class TalkOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Order of checks on press: talk permission for shared devices, then network,
                    // then a playing video; only when all pass do talking and the popup start.
                    if (!juggTalkShare()) {
                        Tt.show(BrivaroRealPlayActivity.this, getString(R.string.t1_fail_competence));
                        break;
                    }
                    if (!NetControl.isNetworkAvailable(BrivaroRealPlayActivity.this)
                            && v.getId() != R.id.customizedActionbarUpback) {
                        Tt.show(BrivaroRealPlayActivity.this, getString(R.string.netException));
                    } else if(!isPlaying && v.getId() != R.id.customizedActionbarUpback) {
                        Tt.show(BrivaroRealPlayActivity.this, getString(R.string.NeedStartPreview));
                    } else {
                        mRealPlayTalkTv.setText(getResources().getString(R.string.Talking));
                        callSpeakerSetting(true);
                        showTalkLongPressedPopupWindow();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release or cancel always switches back to listening and resets the label,
                    // even when the press was refused.
                    callSpeakerSetting(false);
                    mRealPlayTalkTv.setText(getResources().getString(R.string.talkback));
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
            }
            // Returning true consumes the press, so the later ACTION_UP or ACTION_CANCEL reaches
            // this listener.
            return true;
        }
    }

    private boolean juggTalkShare() {
        SingleDevice brivaroDevice = BrivaroManager.getInstance().getBrivaroDevice();
        // Talk is allowed when there is no device, when the device is not virtual, or when a
        // virtual device has talk permission and its share window is open now.
        return null == brivaroDevice
                || (!brivaroDevice.getIsVirtual()
                || (brivaroDevice.isAuthIpcTalk() && shareEffective(brivaroDevice)));
    }

    private boolean shareEffective(SingleDevice device) {
        boolean opening = true;
        Date nowDate = new Date();
        // getDay gives 0 for Sunday, which is moved to 7, so bit 0 of the repeat mask is Monday
        // and bit 6 is Sunday; on a Wednesday getDay is 3, pos is 2 and mask bit 2 decides.
        int week = nowDate.getDay();
        if (week == 0) {
            week = 7;
        }
        int pos = week - 1;
        opening = ((device.getShareStartRepeat() >> pos) & 1) != 0;
        if (opening) {
            // A start of 0 with an end of 86400 means the whole day, so the time-of-day check is
            // skipped; any other pair is compared as minutes of the day.
            if (0 != device.getShareStart() || 86400 != device.getShareEnd()) {
                Date dateStart = T1Manage.getLocalTime(device.getShareStart());
                Date dateEnd = T1Manage.getLocalTime(device.getShareEnd());
                int nowMinute = nowDate.getHours() * 60 + nowDate.getMinutes();
                int startMinute = dateStart.getHours() * 60 + dateStart.getMinutes();
                int endMinute = dateEnd.getHours() * 60 + dateEnd.getMinutes();
                // Both ends are exclusive, and an end before the start wraps past midnight: with
                // 22:00 to 06:00 (1320 to 360), 23:30 (1410) and 05:00 (300) are open but 12:00 is
                // not. Equal start and end minutes match neither case, so the share is closed.
                if (!((endMinute > startMinute && (nowMinute > startMinute && nowMinute < endMinute))
                        || (endMinute < startMinute && (nowMinute > startMinute || nowMinute < endMinute)))) {
                    opening = false;
                }
            }
        }
        return opening;
    }
    
    
    private void showTalkLongPressedPopupWindow() {
        View windowView = LayoutInflater.from(this).inflate(R.layout.foscam_releasetosendlayout, null);
        View parent = findViewById(R.id.brivaroVideo_surfaceview);
        Drawable background = getResources().getDrawable(R.mipmap.releasepopupwindowbg);
        popupWindow.setContentView(windowView);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setFocusable(true);
        // The popup takes the minimum size of the background image, although no background is set
        // on it.
        popupWindow.setWidth(background.getMinimumWidth());
        popupWindow.setHeight(background.getMinimumHeight());
        // The popup is centred under the video view and 10 px below it: with a view 1080 px wide
        // and a popup 300 px wide the x offset is 390.
        popupWindow.showAsDropDown(parent, parent.getWidth() / 2 - popupWindow.getWidth() / 2, 10);
    }
    
}
