/*
 * Plays back a camera's recorded video segments through the EzPlaybackControl singleton. It lists
 * one day's segments in a TimeAdpter-backed list, and switches between a portrait layout and a
 * fullscreen landscape layout. User actions call into the controller, which reports back by
 * posting Message events to MyHandler; the handler updates the UI and drives a LoopEvent that
 * repeats every 1000 ms while the state is Playing. Each tick refreshes the seek bar and time
 * labels from the controller's OSD time, and stops playback at the end of the current segment.
 * init must register myHandler with the controller before any event can arrive, and onDestroy
 * releases both the player and the singleton.
 */
package com.dradavex.activity.video;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.adapter.TimeAdpter;
import com.dradavex.control.EzPlaybackControl;
import com.dradavex.control.EzVideoControl;
import com.dradavex.data.RecordTimer;
import com.dradavex.data.SingleDevice;
import com.dradavex.dialog.MyDateDialog;
import com.dradavex.helper.DateHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.MyOrientationListener;
import com.dradavex.myClass.MyBaseActivity;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 视频回放
 */
public class PlayBackActivity extends MyBaseActivity implements View.OnClickListener, SurfaceHolder.Callback, AdapterView.OnItemClickListener, MyDateDialog.OnDialogCallbackAction {
    /**
     * Read in init from the "SingleDevice" intent extra and dereferenced right away, so the
     * activity must be started with that extra.
     */
    private SingleDevice mEzDevInfo;         //设备信息
    private static String TAG = PlayBackActivity.class.getSimpleName();
    /**
     * ivPlayBt belongs to the portrait layout and ivPlayFullBt to the fullscreen layout; the
     * play-state methods update only the one matching mOrientation.
     */
    private ImageView ivPlayBt; //播放按钮
    private ImageView ivPlayFullBt; //播放按钮

    private ImageView ivSoundBt; //声音按钮
    private ImageView ivsoundFullBt; //声音按钮

    /**
     * ivZooBt is bound to the fullscreen zoom view and ivZooFullBt to the portrait one. Both go to
     * MyOrientationListener, and ivZooBt is also clicked from code to leave fullscreen.
     */
    private ImageView ivZooBt; //放大按钮
    private ImageView ivZooFullBt; //放大按钮

    private ImageView ivCentrePlayBt; //视频上面播放按钮

    private ImageView ivRecordLog;
    private TextView tvRecordTitle;

    private TextView tvTip;
    private TextView tvStartTime;
    private TextView tvEndTime;

    private SeekBar seekBar;
    private ListView lvTimeList;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    /**
     * Set true only when this activity starts a local recording, and cleared when it posts the
     * saved-file notice, so stopping twice shows the notice once.
     */
    private boolean recording = false;
    /**
     * Flipped on each Recording-state refresh so the record icon alternates between record1 and
     * record2 as Recording events arrive.
     */
    private boolean logSwitch = true;

    private TimeAdpter mTimeAdpter;
    private MyOrientationListener mOrientationListener;
    /**
     * Set either by a list tap or by a SearchOfTimeRecordSuccess event. handlerPlayingEvent
     * dereferences it on every tick, so it must be set before LoopEvent ticks run.
     */
    private RecordTimer mCurrentRecordTimer; //当前播放的录像片段
    /**
     * Nulled in onDestroy; sendDelayedMsg, handlerStopPlayEvent and handlerDisplayEvent check for
     * null, and onResume checks it before scheduling the auto-hide.
     */
    private MyHandler myHandler = new MyHandler(this);
    private Calendar mCurrentTime;
    /**
     * Only ever compared with ORIENTATION_PORTRAIT, so any other value, including the UNDEFINED
     * set by initScreenState, means the fullscreen layout.
     */
    private int mOrientation;
    /**
     * 10 * 1000 = 10000 ms before a DelayedHideEvent hides the fullscreen panel.
     */
    private static int DelayedTime = 10 * 1000; //控制面板显示的时间
    private boolean played = false;

    private TextView mSpeedTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_playback);
        init();
    }

    private void init() {
        Lg.i(TAG, "initial...");
        // getSerializableExtra returns null when the extra is absent, and the next line would then
        // throw.
        mEzDevInfo = (SingleDevice) getIntent().getSerializableExtra("SingleDevice");
        Lg.i(TAG, "Camera Id:" + mEzDevInfo.getIpcCameraId());

        findViewById(R.id.playBack_captureIv).setOnClickListener(this);
        findViewById(R.id.playBack_recordIv).setOnClickListener(this);
        findViewById(R.id.playBack_ivBack).setOnClickListener(this);

        findViewById(R.id.video_fullCaptureBt).setOnClickListener(this);

        // Playback has no talk function, so the fullscreen talk button is hidden.
        findViewById(R.id.video_fullTalkBt).setVisibility(View.GONE);

        findViewById(R.id.video_fullRecordBt).setOnClickListener(this);

        tvTip = (TextView) findViewById(R.id.playBack_tvTip);

        tvRecordTitle = (TextView) findViewById(R.id.recordState_tvTitle);
        ivRecordLog = (ImageView) findViewById(R.id.recordState_ivLog);

        ivPlayBt = (ImageView) findViewById(R.id.playBack_ivPlayBt);
        ivCentrePlayBt = (ImageView) findViewById(R.id.playBack_ivCenterPlayBt);

        ivSoundBt = (ImageView) findViewById(R.id.playBack_ivSoundBt);

        ivZooFullBt = (ImageView) findViewById(R.id.playBack_ivZooBt);
        ivZooBt = (ImageView) findViewById(R.id.video_fullZooBt);
        // The fullscreen zoom button starts hidden; it is still clicked from code by
        // ogPreviewActivity and onKeyDown.
        ivZooBt.setVisibility(View.GONE);

        seekBar = (SeekBar) findViewById(R.id.playBack_seekBar);
        surfaceView = (SurfaceView) findViewById(R.id.playBack_surfaceView);
        lvTimeList = (ListView) findViewById(R.id.playBack_lvTimeList);

        tvStartTime = (TextView) findViewById(R.id.playBack_tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.playBack_tvEndTime);

        ivPlayFullBt = (ImageView) findViewById(R.id.video_fullPlayBt);
        ivsoundFullBt = (ImageView) findViewById(R.id.video_fullSoundBt);

        // Starts empty; the SearchRecordListSuccess event fills it and NotSearchRecord clears it.
        mTimeAdpter = new TimeAdpter(this, new ArrayList<RecordTimer>());
        lvTimeList.setAdapter(mTimeAdpter);

        lvTimeList.setOnItemClickListener(this);
        ivSoundBt.setOnClickListener(this);

        findViewById(R.id.playBack_tvClick).setOnClickListener(this);

        ivsoundFullBt.setOnClickListener(this);

        surfaceView.setOnClickListener(this);
        surfaceHolder = surfaceView.getHolder();
        // The callbacks below hand the surface holder to the controller, so video has somewhere to
        // draw.
        surfaceHolder.addCallback(this);

        ivPlayBt.setOnClickListener(this);
        ivPlayFullBt.setOnClickListener(this);

        mOrientationListener = new MyOrientationListener(this, ivZooFullBt, ivZooBt);
        mOrientationListener.enableSensorOrientation();

        // Must run before updateSoundState and updateRecordState, which read the controller's
        // state; every later controller event comes back as a Message on myHandler.
        EzPlaybackControl.I().init(this, mEzDevInfo.getIpcCameraId(), myHandler);
        updateSoundState();
        // On a fresh controller in the Close state, this hides the record-state layout.
        updateRecordState(getString(R.string.timeFormat));

        initScreenState();

        initTopTip();

        findViewById(R.id.video_fullBack).setOnClickListener(this);
        mSpeedTextView = (TextView) findViewById(R.id.video_speed);
    }

    //初始化top tip
    private void initTopTip() {
        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps the formatted date in ASCII digits whatever the device locale is.
        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.year_month_day), Locale.US);
        tvTip.setText(formatter.format(calendar.getTime()));
    }


    //初始化屏幕状态
    private void initScreenState() {
        Lg.i(TAG, "update For Screen State :" + getResources().getConfiguration().orientation);
        // Anything other than portrait is stored as UNDEFINED, which the rest of the code treats
        // as fullscreen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            mOrientation = Configuration.ORIENTATION_UNDEFINED;
        }
    }


    @Override
    public void onClick(View v) {
        // Each portrait control and its fullscreen twin share one case, so both layouts behave the
        // same.
        switch (v.getId()) {
            case R.id.playBack_ivBack:       //返回
            case R.id.video_fullBack:
                ogPreviewActivity();
                break;
            case R.id.playBack_tvClick:             //打开日期选择对话框
                ogDateDialog();
                break;
            case R.id.playBack_surfaceView: //点击surfaceview显示控制面板
                handlerDisplayEvent();
                break;
            case R.id.playBack_ivPlayBt:    //播放与暂停
            case R.id.video_fullPlayBt:
                clickPlayButtEvent();
                break;
            case R.id.playBack_ivSoundBt: //播放声音
            case R.id.video_fullSoundBt:
                handlerSoundEvent();
                // The icons are refreshed after the toggle so they show the new sound state.
                updateSoundState();
                break;
            case R.id.playBack_captureIv: //抓拍图片
            case R.id.video_fullCaptureBt:
                handlerTakePictureEvent();
                break;
            case R.id.playBack_recordIv:  //录像
            case R.id.video_fullRecordBt:
                handlerRecordEvent();
                break;
            default:
                break;
        }
    }

    //日期选择对话框
    private void ogDateDialog() {
        MyDateDialog dateDialog = new MyDateDialog(this);
        dateDialog.setTitle(getString(R.string.DateSetDialog));
        // The chosen date comes back through onDialogConfirm.
        dateDialog.setDialogCallback(this);
        dateDialog.show();
    }

    //录像
    private void handlerRecordEvent() {
        Lg.i(TAG, "录像状态 ：" + EzPlaybackControl.I().getRecordState());
        // Record states other than Recording and Close are ignored, so clicks in those states do
        // nothing.
        switch (EzPlaybackControl.I().getRecordState()) {
            case Recording: //录像中，关闭录像
                handlerStopRecordEvent();
                break;
            case Close: //开启录像
                handlerStartRecordEvent();
                break;
            default:
                break;
        }
    }

    //关闭手机录像
    private void handlerStopRecordEvent() {
        Lg.i(TAG, "回放状态：" + EzPlaybackControl.I().getPlayState());
        // Recording stops only while playback is Playing or Pause; in Init or Stop this method
        // does nothing.
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Playing || //回放中关闭录像
                EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Pause) { //暂停时关闭录像
            Lg.i(TAG, "关闭录像");
            EzPlaybackControl.I().onStopLocalRecord();

            // The path toast goes through the handler as a PlaybackVideoSuccess event with the
            // controller's fixed record path, and only once per recording started here.
            if (recording) {
                String recordFileName = EzPlaybackControl.PLAYBACK_RECORD_FILE_PATH;
                Message.obtain(myHandler, EzPlaybackControl.PlayBlackEvent.PlaybackVideoSuccess.getEventCode(),
                        recordFileName).sendToTarget();
                recording = false;
            }
        }
    }

    //启动手机录像
    private void handlerStartRecordEvent() {
        Lg.i(TAG, "当前回放状态 :" + EzPlaybackControl.I().getPlayState());
        // A recording can start only while playback is Playing; otherwise the user gets a toast
        // asking them to start playback.
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Playing) {
            // The output name is the app file directory from ComBase.getFilePath followed directly
            // by the device serial.
            String fileName = ComBase.getFilePath(this) + mEzDevInfo.getIpcDeviceSerial();
            EzPlaybackControl.I().onStartLocalRecord(fileName, myHandler);
            recording = true;
        } else {
            Tt.show(this, getString(R.string.NeedStartPlayblack_recode));
        }
    }

    //更新录像状态
    private void updateRecordState(String result) {
        // result is the elapsed-time text for the record banner: Recording events pass msg.obj,
        // and the other callers pass the timeFormat placeholder.
        EzPlaybackControl.RecordState state = EzPlaybackControl.I().getRecordState();
        Lg.i(TAG, "录像状态 :" + state);
        switch (state) {
            case Recording:
                findViewById(R.id.recordStateLayout).setVisibility(View.VISIBLE);
                if (logSwitch) {
                    ivRecordLog.setImageResource(R.mipmap.record1);
                } else {
                    ivRecordLog.setImageResource(R.mipmap.record2);
                }
                logSwitch = !logSwitch;
                tvRecordTitle.setText(result);
                break;
            case Close:
                findViewById(R.id.recordStateLayout).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    //更新录像状态
    private void updateRecordState() {
        // Same as the overload above, but the banner text is always the timeFormat resource;
        // onDialogConfirm uses this one.
        EzPlaybackControl.RecordState state = EzPlaybackControl.I().getRecordState();
        Lg.i(TAG, "录制状态 :" + state);
        switch (state) {
            case Recording:
                findViewById(R.id.recordStateLayout).setVisibility(View.VISIBLE);
                if (logSwitch) {
                    ivRecordLog.setImageResource(R.mipmap.record1);
                } else {
                    ivRecordLog.setImageResource(R.mipmap.record2);
                }
                logSwitch = !logSwitch;
                tvRecordTitle.setText(R.string.timeFormat);
                break;
            case Close:
                findViewById(R.id.recordStateLayout).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    //返回操作
    private void ogPreviewActivity() {
        // In fullscreen, back leaves fullscreen by clicking the zoom button; only in portrait does
        // it finish the activity.
        if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            ivZooBt.callOnClick();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        // handlerStopRecordEvent acts only while the play state is Playing or Pause, so it runs
        // before playback is stopped.
        handlerStopRecordEvent(); //停止录像
        handlerStopPlayEvent(); //停止视频回放

        updateRecordState(getString(R.string.timeFormat));
        updatePlaytButtonState();
        updateLayoutAction();
        super.onStop();
    }

    @Override
    protected void onResume() {
        Lg.i(TAG, "onResume");
        // Resumes the controller, then searches the current day again, so the list returns to
        // today after every resume.
        EzPlaybackControl.I().onResumePlayback();
        updatePlaytButtonState();
        updateLayoutAction();

        super.onResume();

        mCurrentTime = Calendar.getInstance();
        EzPlaybackControl.I().searchAllDayRecord(mEzDevInfo.getIpcCameraId(), mCurrentTime);

        // When resuming in fullscreen with the panel hidden, the panel is shown and its auto-hide
        // is scheduled 10000 ms later.
        if (findViewById(R.id.video_fullControlLayout).getVisibility() != View.VISIBLE &&
                myHandler != null && mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
            sendDelayedMsg(EzPlaybackControl.PlayBlackEvent.DelayedHideEvent.getEventCode(), DelayedTime, myHandler);
        }
    }

    @Override
    protected void onDestroy() {
        Lg.i(TAG, "onDestroy");
        // The player is released first; the surface callback is removed so no surface events reach
        // a destroyed activity.
        EzPlaybackControl.I().onReleaseEzPlay();
        mOrientationListener.disableSensorOrientation();
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceView.destroyDrawingCache();
            surfaceView = null;
        }

        if (myHandler != null) {
            Lg.i(TAG, "移除 messages");
            // Pending PlayBacking, LoopEvent and Recording messages are dropped before myHandler
            // is nulled, so none runs after teardown.
            myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.PlayBacking.getEventCode());
            myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.LoopEvent.getEventCode());
            myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.Recording.getEventCode());
            myHandler = null;
        }

        // The singleton is dropped only after its player has been released above; network flow
        // listening is stopped next.
        EzPlaybackControl.releaseSelf();
        EzVideoControl.getI().stopFlowListen();
        super.onDestroy();
    }

    //按钮点击事件
    private void clickPlayButtEvent() {
        Lg.i(TAG, "movie Playback :" + EzPlaybackControl.I().getPlayState().name());
        // Playing pauses, Init or Stop starts the first listed segment, and Pause resumes. With an
        // empty list, Init or Stop does nothing.
        switch (EzPlaybackControl.I().getPlayState()) { //根据播放状态进行处理
            case Playing: //播放状态
                EzPlaybackControl.I().onPausePlayBack();
                // Cancelling LoopEvent freezes the seek bar and time labels while paused;
                // handlerResumePlayback reschedules it when a ResumePlayBack event arrives.
                myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.LoopEvent.getEventCode());
                break;
            case Stop:  //停止状态,由于停止状态包含了播放初始化状态，所以此处对两个状态就一起了
            case Init:  //初始化状态
                //从列表第一个片段开始回放
                if (mTimeAdpter.getCount() > 0) {
                    // This path plays by time range and does not set mCurrentRecordTimer itself;
                    // that comes from a SearchOfTimeRecordSuccess event.
                    RecordTimer recordTimer = mTimeAdpter.getItem(0);
                    EzPlaybackControl.I().searchRecordToPlay(recordTimer.getStartTimer(),
                            recordTimer.getEndTimer());
                }
                break;
            case Pause: //暂停状态
                EzPlaybackControl.I().onResumePlayback();
                break;
            default:
                break;
        }

        updatePlaytButtonState();
        updateLayoutAction();
        updateSoundState();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        EzPlaybackControl.I().setPlayHolder(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        EzPlaybackControl.I().setPlayHolder(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the holder so the controller stops holding a surface that no longer exists.
        EzPlaybackControl.I().setPlayHolder(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored before the layout handlers and button updates run, because they choose portrait
        // or fullscreen views from mOrientation.
        mOrientation = newConfig.orientation;
        Lg.i(TAG, "Configuration Changed :" + mOrientation);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) { //竖直方向
            handlerPortraitEvent();
        } else { //横屏
            handlerLandscapeEvent();
        }

        // After a rotation, the button of the newly visible layout is updated to match the current
        // play state.
        updatePlaytButtonState();
        updateLayoutAction();
        updateSoundState();
    }

    //切换到竖直
    private void handlerPortraitEvent() {
        Lg.i(TAG, "handler Portrait model");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Removes the fullscreen flag that handlerLandscapeEvent added, bringing the status bar
        // back.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        findViewById(R.id.playBack_controlLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.playBack_topLayout).setVisibility(View.VISIBLE);

        findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);

        // The portrait video area is a fixed 600 x 200 dp, converted to pixels by ComBase.dip2px.
        int height = ComBase.dip2px(this, 200);
        int width = ComBase.dip2px(this, 600);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

        surfaceView.setLayoutParams(layoutParams);

        LinearLayout ll = (LinearLayout) findViewById(R.id.playBack_timerSeekBarLayout);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ll.getLayoutParams();
        // Resets to zero the margins that handlerLandscapeEvent sets to 10 px.
        marginLayoutParams.setMargins(0, 0, 0, 0);
        ll.setLayoutParams(marginLayoutParams);


        // These sizes are logged before the new layout pass, so they show the previous dimensions.
        Lg.i(TAG, " Portrait model surface height :" + surfaceView.getHeight());
        Lg.i(TAG, " Portrait model surface width  :" + surfaceView.getWidth());
    }

    //切换到横屏
    private void handlerLandscapeEvent() {
        Lg.i(TAG, "handler Landscape model");
        WindowManager.LayoutParams lpLandScape = getWindow().getAttributes();
        lpLandScape.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lpLandScape);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        findViewById(R.id.playBack_controlLayout).setVisibility(View.GONE);

        findViewById(R.id.playBack_topLayout).setVisibility(View.GONE);

        findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);

        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so in landscape the surface fills its parent
        // both ways.
        int height = -1;
        int width = -1;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

        LinearLayout ll = (LinearLayout) findViewById(R.id.playBack_timerSeekBarLayout);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ll.getLayoutParams();
        // setMargins takes pixels: 10 px above and below the seek bar row in fullscreen.
        marginLayoutParams.setMargins(0, 10, 0, 10);
        ll.setLayoutParams(marginLayoutParams);

        surfaceView.setLayoutParams(layoutParams);

        Lg.i(TAG, " surface height :" + surfaceView.getHeight());
        Lg.i(TAG, " surface width  :" + surfaceView.getWidth());

        // Shows the fullscreen panel and starts its 10000 ms auto-hide countdown.
        handlerDisplayEvent();
    }

    //设置进度条的值，包括初始值和最大值
    private void setSeekBarValue(int start, int end) {
        seekBar.setProgress(start);
        seekBar.setMax(end);
    }

    //更新进度条的值
    private void updateSeekBarValue() {
        Calendar osdCalendar = EzPlaybackControl.I().getOSD();
        // Progress is the DateHelper.getSecondsDiffer distance from the segment start to the
        // controller's OSD time.
        int progress = DateHelper.getSecondsDiffer(mCurrentRecordTimer.getStartTimer(), osdCalendar);
        Lg.i(TAG, "updateSeekBarValue :" + progress);
        seekBar.setProgress(progress);
    }

    //更新时差
    private void updateTimeDisplayState() {
        Calendar osdCalendar = EzPlaybackControl.I().getOSD();
        tvStartTime.setText(DateHelper.getTimeDiffe(mCurrentRecordTimer.getStartTimer(), osdCalendar));
    }

    //抓拍图片事件处理
    private void handlerTakePictureEvent() {
        Lg.i(TAG, "当前回放状态:" + EzPlaybackControl.I().getPlayState().name());
        // Capture is allowed only while Playing; the result arrives later as a
        // PlaybackTakePictureSuccess or PlaybackTakePictureFail event.
        if (EzPlaybackControl.I().getPlayState() != EzPlaybackControl.PlaybackState.Playing) {
            Tt.show(this, getString(R.string.NeedStartPlayblack));
        } else {
            EzPlaybackControl.I().onTakePicature(ComBase.getFilePath(this), mEzDevInfo.getIpcDeviceSerial());
        }
    }

    private void hintTakePicture(String strTip) {
        // The toast text is the capturePicturePath string followed by the saved path taken from
        // the event.
        String tip = getResources().getString(R.string.capturePicturePath);
        tip += strTip;
        Tt.show(this, tip);
        Lg.i(TAG, "hint save file " + tip);
    }

    private void hintTakePictureFail() {
        String tip = getResources().getString(R.string.TakePictureFail);
        Tt.show(this, tip);
    }

    private void hintTakeRecord(String strTip) {
        String tip = getResources().getString(R.string.captureRecordPath);
        tip += strTip;
        Tt.show(this, tip);
        Lg.i(TAG, tip);
    }

    //处理播放之间循环事件
    private void handlerPlayingEvent() {
        // Runs on each 1000 ms LoopEvent tick and does nothing unless the state is Playing.
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Playing) {
            Lg.i(TAG, "在回放时，处理相关事件！");
            Calendar osdCalendar = EzPlaybackControl.I().getOSD();
            // If the controller has no OSD time yet, this tick does nothing and the loop keeps
            // running.
            if (osdCalendar != null) {

                int progress = DateHelper.getSecondsDiffer(mCurrentRecordTimer.getStartTimer(), osdCalendar);
                Lg.i(TAG, "updateSeekBarValue :" + progress);
                // Max and progress both come from getSecondsDiffer, so their ratio matches. For a
                // segment from 10:00:00 to 10:05:00 at OSD 10:02:30, the bar sits half way
                // whatever unit the helper returns.
                seekBar.setMax(DateHelper.getSecondsDiffer(mCurrentRecordTimer.getStartTimer(), mCurrentRecordTimer.getEndTimer()));
                seekBar.setProgress(progress);                                          //进度条
                tvStartTime.setText(DateHelper.getTimeDiffe(mCurrentRecordTimer.getStartTimer(), osdCalendar));         //开始时间

                String timeDiff = DateHelper.getTimeDiffe(mCurrentRecordTimer.getStartTimer(), mCurrentRecordTimer.getEndTimer());
                tvEndTime.setText(timeDiff);
                Lg.i(TAG, "end time :" + timeDiff);

                // Once the OSD time reaches the segment end, recording is stopped before playback,
                // because handlerStopRecordEvent acts only while Playing or Pause.
                if (osdCalendar.getTimeInMillis() >= mCurrentRecordTimer.getEndTimer().getTimeInMillis()) {                  //计算结束时间
                    Lg.i(TAG, "停止视频回放！ ");
                    handlerStopRecordEvent();
                    updateRecordState(getString(R.string.timeFormat));
                    handlerStopPlayEvent();
                }

                // Flow listening starts on the first playing tick, and starts again on any later
                // tick where the controller reports it stopped.
                if (EzPlaybackControl.I().isStopListen()) {
                    startListerFlow();
                }
            }
        }
    }

    //停止视频回放
    private void handlerStopPlayEvent() {
        if (myHandler != null) {
            // LoopEvent is cancelled first so no tick runs after the stop; the null check covers
            // calls after onDestroy has cleared the handler.
            myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.LoopEvent.getEventCode());
        }
        EzPlaybackControl.I().onStopPlayBack();
        // Only the play button of the current layout is reset to the play icon.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ivPlayBt.setImageResource(R.mipmap.preview_play_btn);
        } else {
            ivPlayFullBt.setImageResource(R.mipmap.bt_play);
        }
    }

    //根据播放状态进行按钮更新
    private void updatePlaytButtonState() {
        // Only the button of the current layout changes. Init leaves it as it is, and Pause falls
        // through into the empty default after updateForPlayState.
        switch (EzPlaybackControl.I().getPlayState()) {
            case Playing: //播放状态，按钮转变为暂停
                updateForPauseState();
                break;
            case Stop: //停止状态，按钮转变为播放键
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    ivPlayBt.setImageResource(R.mipmap.preview_play_btn);
                } else {
                    ivPlayFullBt.setImageResource(R.mipmap.bt_play);
                }
                break;
            case Pause: //视频暂停时，按钮
                updateForPlayState();
            default:
                break;
        }
    }

    //更新布局操作
    private void updateLayoutAction() {
        switch (EzPlaybackControl.I().getPlayState()) {
            case Init:   //初化状态
                break;
            case Playing:  //播放状态
                break;
            case Pause:   //暂停状态
                break;
            case Stop:    //停止状态
                break;
            default:
                break;
        }
    }

    //更新播放images为播放键
    private void updateForPlayState() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ivPlayBt.setImageResource(R.mipmap.preview_play_btn);
        } else {
            ivPlayFullBt.setImageResource(R.mipmap.bt_full_play);
        }
    }

    //更新播放images为暂停键
    private void updateForPauseState() {
        Lg.i(TAG, "button 转变为暂停键");
        Lg.i(TAG, "update For Pause State screen :" + mOrientation);
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ivPlayBt.setImageResource(R.mipmap.preview_stopplay_btn);
        } else {
            ivPlayFullBt.setImageResource(R.mipmap.bt_full_pause);
        }
    }

    //更新音频
    private void updateSoundState() {
        // Unlike the play buttons, both the portrait and fullscreen sound icons are set whatever
        // the orientation.
        switch (EzPlaybackControl.I().getSoundState()) {
            case OPEN:
                ivSoundBt.setImageResource(R.mipmap.preview_unvoice_btn);
                ivsoundFullBt.setImageResource(R.mipmap.bt_full_sound);
                break;
            case CLOSE:
                ivSoundBt.setImageResource(R.mipmap.preview_voice_btn);
                ivsoundFullBt.setImageResource(R.mipmap.bt_full_mute);
                break;
            default:
                break;
        }
    }

    //处理声音按钮事件
    private void handlerSoundEvent() {
        // Toggles sound: OPEN closes it and CLOSE opens it; any other state is left as it is.
        switch (EzPlaybackControl.I().getSoundState()) {
            case OPEN:      //开启，则停止聆听
                handlerStopSoundAction();
                break;
            case CLOSE:    //关闭，则开始聆听
                handlerStartSoundAction();
                break;
            default:
                break;
        }
        Lg.i(TAG, "声音监听状态 :" + EzPlaybackControl.I().getSoundState().name());
    }

    //停止声音聆听
    private void handlerStopSoundAction() {
        // The state is checked again here, so callers such as onItemClick and onDialogConfirm can
        // call this without checking first.
        if (EzPlaybackControl.I().getSoundState() == EzPlaybackControl.SoundState.OPEN) {
            EzPlaybackControl.I().onClosePlaybackSound();
        }
    }

    //开启声音聆听
    private void handlerStartSoundAction() {
        if (EzPlaybackControl.I().getSoundState() == EzPlaybackControl.SoundState.CLOSE) {
            EzPlaybackControl.I().onOpenPlaybackSound();
        }
    }

    //处理继续播放视频事件
    private void handlerResumePlayback() {
        // Only Pause and Stop are moved to Playing; the first LoopEvent tick follows 1000 ms
        // later.
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Pause ||
                EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Stop) {
            EzPlaybackControl.I().setPlayState(EzPlaybackControl.PlaybackState.Playing);
            sendDelayedMsg(EzPlaybackControl.PlayBlackEvent.LoopEvent.getEventCode(), 1000, myHandler);
        }
    }

    //控制面板显示
    private void handlerDisplayEvent() {
        // Only fullscreen has an auto-hiding panel. Each call replaces any pending DelayedHideEvent.
        if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
            if (myHandler != null) {
                myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.DelayedHideEvent.getEventCode());
            }
            // If myHandler is null, sendDelayedMsg schedules nothing and the panel stays visible.
            sendDelayedMsg(EzPlaybackControl.PlayBlackEvent.DelayedHideEvent.getEventCode(), DelayedTime, myHandler);
        }
    }

    //隐藏控制面板
    private void handlerHideEvent() {
        // A hide event that arrives after rotating to portrait is ignored; the portrait switch has
        // already hidden this panel.
        if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Lg.i(TAG, "onItemClick");
        // Sound, recording and playback are all stopped, and their UI refreshed, before the new
        // segment starts, so nothing carries over from the old one.
        handlerStopSoundAction();
        handlerStopRecordEvent();
        updateRecordState(getString(R.string.timeFormat));
        updateSoundState();

        handlerStopPlayEvent();
        // The surface view is hidden and shown again in the same call, before the new segment
        // starts.
        surfaceView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);

        mCurrentRecordTimer = mTimeAdpter.getItem(position);
        // The tapped segment's start and end times are copied into an EZDeviceRecordFile for the
        // controller. The PlayBacking event that follows starts the tick loop.
        EZDeviceRecordFile deviceRecordFile = new EZDeviceRecordFile();
        deviceRecordFile.setStartTime(mCurrentRecordTimer.getStartTimer());
        deviceRecordFile.setStopTime(mCurrentRecordTimer.getEndTimer());

        EzPlaybackControl.I().onStartPlayBack(deviceRecordFile);

        // Both time labels show the placeholder until the first tick fills them.
        tvStartTime.setText(getString(R.string.timeFormat));
        tvEndTime.setText(getString(R.string.timeFormat));

        // Marks the tapped row as the one playing.
        mTimeAdpter.setPlayingTag(position);
    }

    @Override
    public void onDialogConfirm(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The month goes straight into Calendar.set, so the dialog must give a zero-based month
        // (Calendar.JANUARY is 0). The time-of-day fields keep the current time.
        calendar.set(year, month, day);

        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.year_month_day), Locale.US);
        tvTip.setText(formatter.format(calendar.getTime()));

        handlerStopSoundAction();
        handlerStopRecordEvent();
        // Everything is stopped before searching, because the search results replace the segment
        // list through handler events.
        handlerStopPlayEvent();
        updateRecordState();
        updateLayoutAction();
        updateSoundState();
        updatePlaytButtonState();
        Lg.i(TAG, "开始查询录像...");
        EzPlaybackControl.I().searchAllDayRecord(mEzDevInfo.getIpcCameraId(), calendar);
    }


    @Override
    public void initView() {

    }

    /**
     * Static, holding the activity through a WeakReference, so delayed messages do not keep the
     * activity alive. Messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<PlayBackActivity> reference;

        public MyHandler(PlayBackActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayBackActivity activity = reference.get();
            if (activity != null) {
                Lg.i(TAG, "handle Message: " + msg.what);
                // The integer what code is mapped back to a PlayBlackEvent so the switch can go by
                // event name.
                EzPlaybackControl.PlayBlackEvent event = EzPlaybackControl.PlayBlackEvent.intMapValue(msg.what);
                Lg.i(TAG, "handle Message: " + event);
                switch (event) {
                    case SearchRecordListSuccess:  //查询完成
                        Lg.i(TAG, "查询录像成功！");
                        ArrayList data = (ArrayList) msg.obj;
                        if (data != null) {
                            activity.mTimeAdpter.updateList(data);
                        }
                        break;
                    case SearchOfTimeRecordSuccess: //查询成功
                        activity.mCurrentRecordTimer = (RecordTimer) msg.obj;//获取指定时间的录像片段成功
                        break;
                    case NotSearchRecord: //没有查询到文件
                        activity.mTimeAdpter.clear();
                        break;
                    case PlayBacking:         //开始播放
                        // Playback has started: the state is marked Playing, the 1000 ms tick loop
                        // begins, and sound is opened automatically.
                        EzPlaybackControl.I().setPlayState(EzPlaybackControl.PlaybackState.Playing);
                        activity.sendDelayedMsg(EzPlaybackControl.PlayBlackEvent.LoopEvent.getEventCode(), 1000, this);
                        activity.updatePlaytButtonState();
                        activity.updateLayoutAction();

                        activity.handlerStartSoundAction();
                        activity.updateSoundState();
                        break;
                    case LoopEvent:           //处理循环事件

                        activity.handlerPlayingEvent();
                        // The loop reschedules itself only while Playing. Otherwise any queued
                        // tick is removed, which ends the loop after a segment end or a pause.
                        if (EzPlaybackControl.I().getPlayState() != EzPlaybackControl.PlaybackState.Playing) {
                            removeMessages(EzPlaybackControl.PlayBlackEvent.LoopEvent.getEventCode());
                            Lg.i(TAG, " 移除 LoopEvent");
                        } else {
                            activity.sendDelayedMsg(EzPlaybackControl.PlayBlackEvent.LoopEvent.getEventCode(), 1000, this);
                        }
                        break;
                    case PlayBackEnd:         //播放结束、或停止
                        activity.handlerStopRecordEvent();
                        activity.handlerStopSoundAction();
                        activity.updateRecordState(activity.getString(R.string.timeFormat));
                        activity.handlerStopPlayEvent();
                        activity.updateSoundState();
                        break;
                    case ResumePlayBack:      //继续播放
                        activity.handlerResumePlayback();
                        activity.updatePlaytButtonState();
                        activity.updateLayoutAction();
                        break;
                    case PlaybackTakePictureSuccess:
                        if (msg.obj != null) {
                            activity.hintTakePicture(msg.obj.toString());
                        } else {
                            Tt.show(activity, activity.getString(R.string.VideoDataSmall));
                        }
                        break;
                    case PlaybackVideoSuccess:
                        if (msg.obj != null) {
                            activity.hintTakeRecord(msg.obj.toString());
                        } else {
                            Tt.show(activity, activity.getString(R.string.VideoDataSmall));
                        }
                        break;
                    case PlaybackTakePictureFail:
                        activity.hintTakePictureFail();
                        break;
                    case DelayedHideEvent:
                        activity.handlerHideEvent();
                        break;
                    case GetRecordException:        //查询到了错误的结果
                        Tt.show(activity, activity.getString(R.string.PlaybackException));
                        break;
                    case Recording:
                        // A Recording event carries the elapsed-time text in msg.obj, which
                        // becomes the banner title.
                        activity.updateRecordState(msg.obj.toString());
                        break;
                    case RecordException:
                        activity.updateRecordState(activity.getString(R.string.timeFormat));
                        break;
                    // Each of these controller error events becomes a connection or timeout toast.
                    case ErrorCode380209:
                        Tt.show(activity, activity.getString(R.string.ConnectServiceFail));
                        break;
                    case ErrorCode380213:
                    case ErrorCode379999:
                        Tt.show(activity, activity.getString(R.string.SignalTimeoutNotResposes));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Schedules an empty message with code what, interval ms later. A null handler, as after
     * onDestroy, schedules nothing.
     */
    private void sendDelayedMsg(int what, int interval, Handler handler) {
        Message meg = Message.obtain();
        meg.what = what;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, interval);
        }
    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }


    /**
     * Registers a listener with EzVideoControl. overFlow shows a confirm dialog whose button stops
     * recording and then playback; update passes the speed text to mSpeedTextView through run.
     */
    private void startListerFlow() {
        EzVideoControl.OnOverFlow onOverFlow = new EzVideoControl.OnOverFlow() {
            @Override
            public void overFlow() {
                showConfirmMessage(R.string.flow_remind, R.string.accept_remind, -1, new DialogInterface.OnClickListener[]{
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handlerStopRecordEvent();
                                handlerStopPlayEvent();
                            }
                        }
                });
            }

            @Override
            public void update(final Object o) {
                run(new MyRun() {
                    @Override
                    public void run() {
                        mSpeedTextView.setText((String) o);
                    }
                });
            }
        };
        EzVideoControl.getI().startFlowListen(onOverFlow);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always stops recording and then playback. In fullscreen it leaves fullscreen and
        // consumes the key; in portrait the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handlerStopRecordEvent();
            handlerStopPlayEvent();
            updateRecordState(getString(R.string.timeFormat));
            if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                ivZooBt.callOnClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
