/*
 * Plays back one camera's recorded segments for a chosen day. It asks EzPlaybackControl to search
 * the day's recordings, lists the returned RecordTimer segments, and starts the chosen segment
 * into the SurfaceView whose holder it passes to the control. Results come back as Messages to
 * MyHandler, which maps each code to a PlayBlackEvent and updates the list, seek bar, time labels,
 * and record and sound icons. A 1 s LoopEvent is re-posted while the play state is Playing; it
 * moves progress along using the control's OSD time and stops playback once that time reaches the
 * segment end. Turning the device switches between a portrait layout with a fixed-size surface and
 * a full-screen landscape layout whose controls hide after 10 s.
 */
package com.norrolor.activity.video;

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
import android.widget.Toast;

import com.norrolor.R;
import com.norrolor.adapter.TimeAdpter;
import com.norrolor.control.EzPlaybackControl;
import com.norrolor.control.EzVideoControl;
import com.norrolor.data.RecordTimer;
import com.norrolor.data.SingleDevice;
import com.norrolor.dialog.MyDateDialog;
import com.norrolor.helper.DateHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.MyOrientationListener;
import com.norrolor.myClass.MyBaseActivity;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PlayBackActivity extends MyBaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        AdapterView.OnItemClickListener, MyDateDialog.OnDialogCallbackAction {
    /**
     * Class simple name, passed as the first argument of every Lg call in this activity and in
     * MyHandler.
     */
    private static String TAG = PlayBackActivity.class.getSimpleName();
    //界面元素
    private ListView lvTimeList;
    /**
     * Holds the RecordTimer segments from the last successful search; onItemClick and
     * clickPlayButtEvent read segments from it by position.
     */
    private TimeAdpter mTimeAdpter;
    private TextView tvTip, tvStartTime, tvEndTime, mSpeedTextView;
    private ImageView ivRecordLog,
            ivPlayBt, ivSoundBt, ivZooBt, ivZooFullBt,
            recordFull, ivPlayFullBt, ivsoundFullBt, ivCentrePlayBt;
    private SeekBar seekBar;
    private SurfaceView surfaceView;//视频显示窗口
    //数据
    private SurfaceHolder surfaceHolder;
    private SingleDevice mEzDevInfo;
    /**
     * Segment being played, set by a list click, by the first-item fallback in clickPlayButtEvent,
     * or by SearchOfTimeRecordSuccess. PlayBacking and each loop tick read its start and end, so
     * it must be set before playback events arrive.
     */
    private RecordTimer mCurrentRecordTimer;
    private Calendar mCurrentTime, mPlayTimePoint;
    /**
     * Built at field initialisation so it already exists when init hands it to EzPlaybackControl.
     * It is nulled in onDestroy, and after that postLoop and sendDelayedMsg post nothing.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * True only between a started local record in handlerStartRecordEvent and the matching stop.
     * handlerStopRecordEvent uses it to decide whether to report the saved file and reset the
     * full-screen record icon.
     */
    private boolean recording = false;
    /**
     * Every check compares this only against ORIENTATION_PORTRAIT, so any other value, including
     * UNDEFINED from initScreenState, is treated as landscape.
     */
    private int mOrientation;//屏幕的方向
    /**
     * 10 000 ms that the full-screen controls stay visible before a DelayedHideEvent hides them.
     */
    private static int DelayedTime = 1000 * 10;
    private MyOrientationListener mOrientationListener;//屏幕方向改变监听器
    private boolean played = false;
    private TextView tvRecordTitle, tvRecordFullTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_playback);
        // All wiring happens in init, which looks views up by id and so must run after
        // setContentView.
        init();
    }

    //初始化
    private void init() {
        Lg.i(TAG, "initial...");
        // The device comes from the "SingleDevice" serializable extra and is dereferenced on the
        // next line, so the launching intent must supply it.
        mEzDevInfo = (SingleDevice) this.getIntent().getSerializableExtra(
                "SingleDevice");
        Lg.i(TAG, "Camera Id:" + mEzDevInfo.getIpcCameraId());
        findViewById(R.id.playBack_captureIv).setOnClickListener(this);
        findViewById(R.id.playBack_recordIv).setOnClickListener(this);
        findViewById(R.id.playBack_ivBack).setOnClickListener(this);
        findViewById(R.id.video_fullCaptureBt).setOnClickListener(this);
        // The talk button is hidden with its word.
        ((View) findViewById(R.id.video_fullTalkBt).getParent()).setVisibility(View.GONE);
        findViewById(R.id.video_fullRecordBt).setOnClickListener(this);
        this.tvTip = ((TextView) findViewById(R.id.playBack_tvTip));
        //实况录制时间图标【00：00】
        this.tvRecordTitle = ((TextView) findViewById(R.id.recordState_tvTitle));
        //实况录制时间图标【00：00】
        this.tvRecordFullTitle = ((TextView) findViewById(R.id.foscam_fullrecordState_tvTitle));
        // 录屏按钮
        this.ivRecordLog = ((ImageView) findViewById(R.id.recordState_ivLog));//
        //播放按钮
        this.ivPlayBt = ((ImageView) findViewById(R.id.playBack_ivPlayBt));
        this.ivCentrePlayBt = ((ImageView) findViewById(R.id.playBack_ivCenterPlayBt));
        //声音按钮
        this.ivSoundBt = ((ImageView) findViewById(R.id.playBack_ivSoundBt));
        //缩小按钮
        this.ivZooFullBt = ((ImageView) findViewById(R.id.playBack_ivZooBt));
        //缩小按钮
        this.ivZooBt = ((ImageView) findViewById(R.id.video_fullZooBt));
        // Hidden, but still clicked from code in ogPreviewActivity and onKeyDown to go back to
        // portrait.
        // The zoom-out button is hidden with its word.
        ((View) this.ivZooBt.getParent()).setVisibility(View.GONE);
        //进度条
        this.seekBar = ((SeekBar) findViewById(R.id.playBack_seekBar));
        //显示窗口
        this.surfaceView = ((SurfaceView) findViewById(R.id.playBack_surfaceView));
        //时间列表
        this.lvTimeList = ((ListView) findViewById(R.id.playBack_lvTimeList));
        //开始时间
        this.tvStartTime = ((TextView) findViewById(R.id.playBack_tvStartTime));
        //结束时间
        this.tvEndTime = ((TextView) findViewById(R.id.playBack_tvEndTime));
        //播放按钮
        this.ivPlayFullBt = ((ImageView) findViewById(R.id.video_fullPlayBt));
        //声音按钮
        this.ivsoundFullBt = ((ImageView) findViewById(R.id.video_fullSoundBt));
        //实况录制按钮
        this.recordFull = ((ImageView) findViewById(R.id.video_fullRecordBt));
        // The adapter starts empty; it is filled only when a SearchRecordListSuccess message
        // arrives.
        this.mTimeAdpter = new TimeAdpter(this, new ArrayList<>());

        this.lvTimeList.setAdapter(this.mTimeAdpter);
        this.lvTimeList.setOnItemClickListener(this);
        this.ivSoundBt.setOnClickListener(this);
        findViewById(R.id.playBack_tvClick).setOnClickListener(this);
        this.ivsoundFullBt.setOnClickListener(this);
        this.surfaceView.setOnClickListener(this);
        this.surfaceHolder = this.surfaceView.getHolder();
        // With the callback registered, surfaceCreated passes the holder to the control before any
        // playback can draw.
        this.surfaceHolder.addCallback(this);
        this.ivPlayBt.setOnClickListener(this);
        this.ivPlayFullBt.setOnClickListener(this);
        // The listener receives both zoom buttons; the hidden ivZooBt is also what back handling
        // clicks to return to portrait.
        this.mOrientationListener = new MyOrientationListener(this, this.ivZooFullBt, this.ivZooBt);
        this.mOrientationListener.enableSensorOrientation();
        //设置EzPlayBack播控器各种参数
        EzPlaybackControl.I().init(this, mEzDevInfo.getIpcDeviceSerial(), mEzDevInfo.getIpcCameraNo(), myHandler);
        updateSoundState();
        // If the control already reports Recording, this shows the record layout for the current
        // orientation with the timeFormat string; otherwise both record layouts are hidden.
        updateRecordState(getString(R.string.timeFormat));
        initScreenState();
        initTopTip();
        // Runs last so the search starts only after the views, the adapter and the control are
        // ready.
        initDate();
        //横屏添加的返回操作
        findViewById(R.id.video_fullBack).setOnClickListener(this);
        this.mSpeedTextView = (TextView) findViewById(R.id.video_speed);
    }

    /**
     * 初始化日期
     */
    private void initDate() {
        // Today's date, so the first search covers the current day.
        this.mCurrentTime = Calendar.getInstance();
        //启动查询
        //搜索所有录像
        EzPlaybackControl.I().searchAllDayRecord(
                mEzDevInfo.getIpcDeviceSerial(),
                mEzDevInfo.getIpcCameraNo(),
                this.mCurrentTime);
        // Only when the activity starts outside portrait with the full-screen controls hidden: it
        // shows them and schedules their hide. In portrait nothing changes.
        if (findViewById(R.id.video_fullControlLayout).getVisibility() != View.VISIBLE && myHandler != null && mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
            sendDelayedMsg(EzPlaybackControl.PlayBlackEvent.DelayedHideEvent.getEventCode(), DelayedTime, myHandler);
        }
    }

    //初始化顶部提示
    private void initTopTip() {
        Calendar cal = Calendar.getInstance();
        // The pattern comes from resources, and Locale.US keeps the digits the same whatever the
        // device language; onDialogConfirm formats the chosen date the same way.
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.year_month_day), Locale.US);
        this.tvTip.setText(format.format(cal.getTime()));
    }

    //初始化屏幕方向
    private void initScreenState() {
        Lg.i(TAG, "update For Screen State :" + getResources().getConfiguration().orientation);
        // Any orientation other than portrait is stored as UNDEFINED, which the rest of the class
        // treats the same as landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.mOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            this.mOrientation = Configuration.ORIENTATION_UNDEFINED;
        }
    }

    @Override
    public void onClick(View view) {
        // Portrait and full-screen buttons fall through to shared handlers, so both layouts behave
        // the same.
        switch (view.getId()) {
            case R.id.playBack_captureIv://拍照
            case R.id.video_fullCaptureBt:
                handlerTakePictureEvent();
                break;
            case R.id.playBack_ivBack://返回或退出
            case R.id.video_fullBack:
                ogPreviewActivity();
                break;

            case R.id.playBack_ivPlayBt://播控按钮
            case R.id.video_fullPlayBt:
                clickPlayButtEvent();
                break;

            case R.id.playBack_ivSoundBt://声音监听按钮
            case R.id.video_fullSoundBt:
                handlerSoundEvent();
                // The icon refresh runs after the toggle so it shows the state the control now
                // reports.
                updateSoundState();
                break;

            case R.id.playBack_recordIv://录像按钮
            case R.id.video_fullRecordBt:
                handlerRecordEvent();
                break;

            case R.id.playBack_surfaceView:
                handlerDisplayEvent();
                break;

            case R.id.playBack_tvClick:
                ogDateDialog();
                break;
        }
    }

    /**
     * The chosen date comes back through onDialogConfirm, which runs a new search.
     */
    private void ogDateDialog() {
        MyDateDialog dialog = new MyDateDialog(this);
        dialog.setTitle(getString(R.string.DateSetDialog));
        dialog.setDialogCallback(this);
        dialog.show();
    }

    //处理录像按钮点击事件
    private void handlerRecordEvent() {
        Lg.i(TAG, "录像状态 ：" + EzPlaybackControl.I().getRecordState());
        //如果正在录制，就停止录像
        switch (EzPlaybackControl.I().getRecordState()) {
            case Recording:
                handlerStopRecordEvent();
                break;
            case Close:
                handlerStartRecordEvent();
                break;
        }

    }

    //停止录像
    private void handlerStopRecordEvent() {
        Lg.i(TAG, "回放状态：" + EzPlaybackControl.I().getPlayState());
        // Recording is stopped only while playback is Playing or Pause. In any other play state
        // nothing is stopped and the recording flag keeps its value.
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Playing ||
                EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Pause) {
            Lg.i(TAG, "关闭录像");
            EzPlaybackControl.I().onStopLocalRecord();
            if (this.recording) {
                String recordFileName = EzPlaybackControl.PLAYBACK_RECORD_FILE_PATH;
                // Posting PlaybackVideoSuccess with the record path sends the saved-file notice
                // through the same handler path the control uses.
                Message.obtain(this.myHandler, EzPlaybackControl.PlayBlackEvent.PlaybackVideoSuccess.getEventCode(), recordFileName).sendToTarget();
                recording = false;
                recordFull.setImageResource(R.mipmap.full_video);
            }
        }
    }

    private void handlerStartRecordEvent() {
        Lg.i(TAG, "当前回放状态 :" + EzPlaybackControl.I().getPlayState());
        // A local record starts only during active playback; the file name is the app file path
        // followed by the device serial.
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Playing) {
            String fileName = ComBase.getFilePath(PlayBackActivity.this) + mEzDevInfo.getIpcDeviceSerial();
            //播放中才能启动录像！
            EzPlaybackControl.I().onStartLocalRecord(fileName, myHandler);
            recording = true;
            recordFull.setImageResource(R.mipmap.full_recording);
        }
    }


    /**
     * 回放实况录制状态更新
     *
     * @param result
     */
    private void updateRecordState(String result) {
        // The String argument is the label shown while Recording; callers pass "00:00", the
        // timeFormat string or the elapsed text from a Recording message.
        EzPlaybackControl.RecordState state = EzPlaybackControl.I().getRecordState();
        Lg.i(TAG, "录像状态 :" + state);
        switch (state) {
            case Recording:
                // True in portrait: portrait shows recordStateLayout, while landscape shows the
                // full-screen record layout.
                boolean orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                findViewById(R.id.recordStateLayout).setVisibility(orientation ? View.VISIBLE : View.GONE);
                findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(!orientation ? View.VISIBLE : View.GONE);
                this.tvRecordTitle.setText(result);
                this.tvRecordFullTitle.setText(result);
                break;
            case Close:
                findViewById(R.id.recordStateLayout).setVisibility(View.GONE);
                findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 回放文件录像状态更新
     */
    private void updateRecordState() {
        // Same layout switching as the String overload but always writes "00:00"; onDialogConfirm
        // uses it after stopping everything for a new date.
        Lg.i(TAG, "录制状态 :" + EzPlaybackControl.I().getRecordState());
        switch (EzPlaybackControl.I().getRecordState()) {
            case Recording:
                boolean orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                findViewById(R.id.recordStateLayout).setVisibility(orientation ? View.VISIBLE : View.GONE);
                findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(!orientation ? View.VISIBLE : View.GONE);
                this.tvRecordTitle.setText("00:00");
                this.tvRecordFullTitle.setText("00:00");
                break;
            case Close:
                findViewById(R.id.recordStateLayout).setVisibility(View.GONE);
                findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(View.GONE);
                break;
        }
    }

    private void ogPreviewActivity() {
        // Outside portrait, back turns the screen to portrait through the zoom button's listener
        // instead of closing; only in portrait does the activity finish.
        if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            this.ivZooBt.callOnClick();//竖屏
        } else {
            finish();
        }
    }

    //处理销毁事件
    @Override
    protected void onDestroy() {
        Lg.i(TAG, "onDestroy");
        // Teardown order: release playback, stop the orientation sensor, detach the surface
        // callback, clear handler messages, then release the control itself and stop flow
        // listening.
        EzPlaybackControl.I().onReleaseEzPlay();
        mOrientationListener.disableSensorOrientation();
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceView.destroyDrawingCache();
            surfaceView = null;
        }
        if (myHandler != null) {
            Lg.i(TAG, "移除 messages");
            // Pending PlayBacking and Recording messages are dropped before the handler field is
            // nulled.
            myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.PlayBacking.getEventCode());
            myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.Recording.getEventCode());
            myHandler = null;
        }
        EzPlaybackControl.releaseSelf();
        EzVideoControl.getI().stopFlowListen();
        super.onDestroy();
    }

    //处理播放事件
    private void clickPlayButtEvent() {

        // Stop or Init starts the current segment, Pause resumes and restarts the progress loop,
        // and Playing pauses; every path except the early returns ends by refreshing the buttons
        // and sound icon.
        EzPlaybackControl.PlaybackState state = EzPlaybackControl.I().getPlayState();
        Lg.i(TAG, "movie Playback :" + state.name());
        // 开始播放  init | resume |Stop
        switch (state) {
            case Stop:
            case Init:
                if (mCurrentRecordTimer == null) {
                    // With no segment chosen, the first list item is used; an empty list returns
                    // at once without refreshing anything.
                    if (mTimeAdpter.getCount() <= 0) {
                        return;
                    }
                    mCurrentRecordTimer = mTimeAdpter.getItem(0);
                }
                //停止监听声音
                handlerStopSoundAction();
                handlerStopRecordEvent();
                updateRecordState("00:00");
                updateSoundState();
                handlerStopPlayEvent();
                //开始播放
                EZDeviceRecordFile deviceRecordFile = new EZDeviceRecordFile();
                deviceRecordFile.setStartTime(mCurrentRecordTimer.getStartTimer());
                deviceRecordFile.setStopTime(mCurrentRecordTimer.getEndTimer());
                EzPlaybackControl.I().onStartPlayBack(deviceRecordFile);
                break;
            case Pause:
                EzPlaybackControl.I().onResumePlayback();
                // The loop stops re-posting itself when the state leaves Playing, so a resume has
                // to start it again.
                postLoop();
                break;
            case Playing:
                EzPlaybackControl.I().onPausePlayBack();
                // This checks the record state of EzPlaybackControl. When it
                // reports Recording, the recording is stopped and the icons are refreshed here
                // before returning early.
                switch (EzPlaybackControl.I().getRecordState()) {
                    case Recording:
                        handlerStopRecordEvent();
                        updateRecordState("00:00");
                        updatePlaytButtonState();
                        updateLayoutAction();
                        updateSoundState();
                        return;
                }
                break;
        }
        // Shared refresh for the Stop, Init, Pause and Playing-without-record paths.
        updatePlaytButtonState();
        updateLayoutAction();
        updateSoundState();
    }

    //当surfaceview创建的时候回调
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is handed over on creation and on every change, so the control always draws
        // into the current surface.
        EzPlaybackControl.I().setPlayHolder(holder);
    }

    //当surfaceview改变的时候回调
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        EzPlaybackControl.I().setPlayHolder(holder);
    }

    //当surfaceview销毁的时候回调
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder stops the control from drawing into a destroyed surface.
        EzPlaybackControl.I().setPlayHolder(null);
    }

    //屏幕方向改变
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the raw orientation, unlike initScreenState, which maps non-portrait values to
        // UNDEFINED.
        this.mOrientation = newConfig.orientation;
        Lg.i(TAG, "Configuration Changed :" + this.mOrientation);
        if (mOrientation == Configuration
                .ORIENTATION_PORTRAIT) {
            handlerPortraitEvent();
        } else {
            handlerLandscapeEvent();
        }

        updatePlaytButtonState();
        updateLayoutAction();
        updateSoundState();
    }

    /**
     * 处理竖屏方向事件
     */
    private void handlerPortraitEvent() {
        Lg.i(TAG, "handler Portrait model");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Clears only the FLAG_FULLSCREEN bit and keeps the other window flags.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        findViewById(R.id.playBack_controlLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.playBack_topLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
        //设置 surfaceview 大小
        int height = ComBase.dip2px(this, 200);
        int width = ComBase.dip2px(this, 600);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        surfaceView.setLayoutParams(layoutParams);
        LinearLayout ll = ((LinearLayout) findViewById(R.id.playBack_timerSeekBarLayout));
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ll.getLayoutParams();
        // Zero margins in portrait; landscape gives the timer and seek bar row 10 px above and
        // below.
        marginLayoutParams.setMargins(0, 0, 0, 0);
        ll.setLayoutParams(marginLayoutParams);
        Lg.i(TAG, " Portrait model surface height :" + surfaceView.getHeight());
        Lg.i(TAG, " Portrait model surface width  :" + surfaceView.getWidth());
    }

    // 处理横屏方向事件
    private void handlerLandscapeEvent() {
        Lg.i(TAG, "handler Landscape model");
        //设置全屏
        WindowManager.LayoutParams lpLandScape = getWindow().getAttributes();
        lpLandScape.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lpLandScape);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        findViewById(R.id.playBack_controlLayout).setVisibility(View.GONE);
        findViewById(R.id.playBack_topLayout).setVisibility(View.GONE);
        findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
        LinearLayout ll = ((LinearLayout) findViewById(R.id.playBack_timerSeekBarLayout));
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ll.getLayoutParams();
        marginLayoutParams.setMargins(0, 10, 0, 10);
        ll.setLayoutParams(marginLayoutParams);
        //设置 surfaceview 大小
        int height = RelativeLayout.LayoutParams.MATCH_PARENT;
        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        surfaceView.setLayoutParams(layoutParams);
        Lg.i(TAG, " surface height :" + surfaceView.getHeight());
        Lg.i(TAG, " surface width  :" + surfaceView.getWidth());
        // mOrientation is already non-portrait here, so this shows the full-screen controls and
        // schedules their hide.
        handlerDisplayEvent();
    }

    //设置进度条当前值和最大值
    private void setSeekBarValue(int min, int max) {
        //SeekBar 进度从0 开始！
        seekBar.setProgress(min);
        // Only called from PlayBacking with min 0, so progress 0 is always within range; max is
        // the segment length from DateHelper.getSecondsDiffer.
        seekBar.setMax(max);
    }

    //更新 进度以及时间刻度
    private void updateSeekBarValue() {
        Calendar osdCalendar = EzPlaybackControl.I().getOSD();
        int progress = DateHelper.getSecondsDiffer(mCurrentRecordTimer.getStartTimer(), osdCalendar);
        Lg.i(TAG, "updateSeekBarValue :" + progress);
        seekBar.setProgress(progress);
    }

    //开始时间 显示
    private void updateTimeDisplayState() {
        Calendar osdCalendar = EzPlaybackControl.I().getOSD();
        tvStartTime.setText(DateHelper.getTimeDiffe(mCurrentRecordTimer.getStartTimer(), osdCalendar));
    }

    //处理截图事件
    private void handlerTakePictureEvent() {
        Lg.i(TAG, "当前回放状态:" + EzPlaybackControl.I().getPlayState().name());
        // Pictures are taken only during active playback; the outcome arrives as
        // PlaybackTakePictureSuccess or PlaybackTakePictureFail.
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Playing) {
            EzPlaybackControl.I().onTakePicature(ComBase.getFilePath(PlayBackActivity.this), mEzDevInfo.getIpcDeviceSerial());
        }
    }

    //保存截图信息
    private void hintTakePicture(String strTip) {
        // The path text only goes to Lg; the user sees the fixed saved message.
        String tip = this.getResources().getString(R.string.capturePicturePath);
        tip = tip + strTip;
        Toast.makeText(this, this.getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
        Lg.i(TAG, "hint save file " + tip);
    }

    private void hintTakePictureFail() {
        String tip = this.getResources().getString(R.string.TakePictureFail);
        Tt.show(PlayBackActivity.this, tip);
    }

    //保存录像信息
    private void hintTakeRecord(String strTip) {
        String tip = this.getResources().getString(R.string.captureRecordPath);
        tip = tip + strTip;
        Toast.makeText(this, this.getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
        Lg.i(TAG, tip);
    }

    //在回放时？处理相关事件
    private void handlerPlayingEvent() {
        // Runs on every loop tick. Progress is DateHelper.getSecondsDiffer from segment start to
        // the OSD time, the same measure PlayBacking used for the seek bar maximum, so the bar
        // fills as the OSD time nears the end.
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Playing) {
            Lg.i(TAG, "在回放时，处理相关事件！");
            Calendar osdCalendar = EzPlaybackControl.I().getOSD();
            // A null OSD skips this tick's updates, but the loop still re-posts while Playing.
            if (osdCalendar != null) {
                int progress = DateHelper.getSecondsDiffer(this.mCurrentRecordTimer.getStartTimer(), osdCalendar);
                Lg.i(TAG, "updateSeekBarValue :" + progress);
                seekBar.setProgress(progress);
                tvStartTime.setText(DateHelper.getTimeDiffe(this.mCurrentRecordTimer.getStartTimer(), osdCalendar));
                String timeDiff = DateHelper.getTimeDiffe(this.mCurrentRecordTimer.getStartTimer(), this.mCurrentRecordTimer.getEndTimer());
                tvEndTime.setText(timeDiff);
                Lg.i(TAG, "end time :" + timeDiff);
                // Playback ends once the OSD time in milliseconds reaches the segment end. For
                // example, an OSD of 10:05:00 against an end of 10:05:00 is equal and stops it.
                if (osdCalendar.getTimeInMillis() >= mCurrentRecordTimer.getEndTimer().getTimeInMillis()) {
                    Lg.i(TAG, "停止视频回放！");
                    handlerStopRecordEvent();
                    updateRecordState(getString(R.string.timeFormat));
                    handlerStopPlayEvent();
                }
                // The flow listener is started again whenever the control reports that it is not
                // listening.
                if (EzPlaybackControl.I().isStopListen()) {
                    startListerFlow();
                }
            }
        }
    }

    //停止回放
    private void handlerStopPlayEvent() {
        // Both play icons are reset here, whatever the play state was before.
        EzPlaybackControl.I().onStopPlayBack();
        ivPlayBt.setImageResource(R.mipmap.preview_play_btn);
        ivPlayFullBt.setImageResource(R.mipmap.bt_play);
    }

    //播放状态 图标更新
    private void updatePlaytButtonState() {
        // Playing shows pause icons and Pause shows play icons; Stop sets play icons directly, and
        // Init leaves them as they are.
        switch (EzPlaybackControl.I().getPlayState()) {
            case Playing:// 播放
                updateForPauseState();
                break;
            case Stop:
                ivPlayBt.setImageResource(R.mipmap.preview_play_btn);
                ivPlayFullBt.setImageResource(R.mipmap.bt_play);
                break;
            case Pause:
                updateForPlayState();
                break;
        }
    }

    private void updateLayoutAction() {
        switch (EzPlaybackControl.I().getPlayState()) {
            default:
                return;
        }
    }

    /**
     * Differs from the Stop case only in the full-screen icon, which is bt_full_play here and
     * bt_play there.
     */
    private void updateForPlayState() {
        ivPlayBt.setImageResource(R.mipmap.preview_play_btn);
        ivPlayFullBt.setImageResource(R.mipmap.bt_full_play);
    }

    private void updateForPauseState() {
        Lg.i(TAG, "button 转变为暂停键");
        Lg.i(TAG, "update For Pause State screen :" + this.mOrientation);
        ivPlayBt.setImageResource(R.mipmap.preview_stopplay_btn);
        ivPlayFullBt.setImageResource(R.mipmap.bt_full_pause);
    }

    //声音图标状态 更新
    private void updateSoundState() {
        // OPEN shows the mute-style icons and CLOSE shows the sound-style icons.
        EzPlaybackControl.SoundState state = EzPlaybackControl.I().getSoundState();
        switch (state) {
            case OPEN: //开启|监听
                ivSoundBt.setImageResource(R.mipmap.preview_unvoice_btn);
                ivsoundFullBt.setImageResource(R.mipmap.bt_full_sound);
                break;
            case CLOSE:
                ivSoundBt.setImageResource(R.mipmap.preview_voice_btn);
                ivsoundFullBt.setImageResource(R.mipmap.bt_full_mute);
                break;
        }

    }

    //启动|停止监听
    private void handlerSoundEvent() {
        // Toggles: an open sound is closed and a closed one is opened.
        EzPlaybackControl.SoundState state = EzPlaybackControl.I().getSoundState();
        switch (state) {
            case OPEN:
                handlerStopSoundAction();
                break;
            case CLOSE:
                handlerStartSoundAction();
                break;
        }
        Lg.i(TAG, "声音监听状态 :" + EzPlaybackControl.I().getSoundState().name());
    }

    //停止声音 监控
    private void handlerStopSoundAction() {
        // The state guard makes repeated calls harmless, so stop sequences can call this without
        // checking first.
        if (EzPlaybackControl.I().getSoundState() == EzPlaybackControl.SoundState.OPEN) {
            EzPlaybackControl.I().onClosePlaybackSound();
        }
    }

    //开始声音 监控
    private void handlerStartSoundAction() {
        // Opens sound only from CLOSE, so a second call does nothing.
        if (EzPlaybackControl.I().getSoundState() == EzPlaybackControl.SoundState.CLOSE) {
            EzPlaybackControl.I().onOpenPlaybackSound();
        }
    }

    //暂停或停止时 置为播放状态
    private void handlerResumePlayback() {
        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Pause ||
                EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Stop) {
            EzPlaybackControl.I().setPlayState(EzPlaybackControl.PlaybackState.Playing);
        }

    }

    //界面元素显示
    private void handlerDisplayEvent() {
        // Each tap in landscape shows the controls and replaces any pending delayed hide.
        if (this.mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
            if (myHandler != null) {
                myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.DelayedHideEvent.getEventCode());
            }
            sendDelayedMsg(EzPlaybackControl.PlayBlackEvent.DelayedHideEvent.getEventCode(), DelayedTime, myHandler);
        }
    }

    /**
     * 非竖屏时 隐藏全屏操作区域
     */
    private void handlerHideEvent() {
        // Only outside portrait; in portrait handlerPortraitEvent has already set this layout to
        // GONE.
        if (this.mOrientation != Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Uses the same stop sequence as clickPlayButtEvent, then plays the tapped segment and
        // marks its row as playing in the adapter.
        Lg.i(TAG, "onItemClick");
        handlerStopSoundAction();
        handlerStopRecordEvent();
        updateRecordState("00:00");
        updateSoundState();
        handlerStopPlayEvent();
        surfaceView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        //开始播放
        mCurrentRecordTimer = mTimeAdpter.getItem(position);
        EZDeviceRecordFile deviceRecordFile = new EZDeviceRecordFile();
        deviceRecordFile.setStartTime(mCurrentRecordTimer.getStartTimer());
        deviceRecordFile.setStopTime(mCurrentRecordTimer.getEndTimer());
        EzPlaybackControl.I().onStartPlayBack(deviceRecordFile);
        // Both labels show the timeFormat string until the first loop tick fills them from the OSD
        // time.
        tvStartTime.setText(getString(R.string.timeFormat));
        tvEndTime.setText(getString(R.string.timeFormat));
        mTimeAdpter.setPlayingTag(position);
    }

    /**
     * 日期选择对话框
     */
    @Override
    public void onDialogConfirm(int year, int month, int day) {
        // Only year, month and day are replaced, so cal keeps the current time of day. Calendar
        // months count from 0, and the dialog value is passed to it unchanged.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.year_month_day), Locale.US);
        this.tvTip.setText(format.format(cal.getTime()));

        //停止所有回放|录制事件
        handlerStopSoundAction();
        handlerStopRecordEvent();
        handlerStopPlayEvent();
        updateRecordState();
        updateLayoutAction();
        updateSoundState();
        updatePlaytButtonState();

        //开始查询录像...
        Lg.i(TAG, "开始查询录像...");
        // Results arrive as SearchRecordListSuccess, which fills the list, or NotSearchRecord,
        // which clears it.
        EzPlaybackControl.I().searchAllDayRecord(mEzDevInfo.getIpcDeviceSerial(),
                mEzDevInfo.getIpcCameraNo(),
                cal);
    }

    // One LoopEvent in 1 s, replacing a pending one, so a new segment or a resume never runs two loops.
    private void postLoop() {
        if (myHandler != null) {
            // Removing any queued LoopEvent first keeps a single loop running.
            myHandler.removeMessages(EzPlaybackControl.PlayBlackEvent.LoopEvent.getEventCode());
        }
        sendDelayedMsg(EzPlaybackControl.PlayBlackEvent.LoopEvent.getEventCode(), 1000, myHandler);
    }

    /**
     * Posts an empty message with the given code after the delay. A null handler, as after
     * onDestroy, means nothing is posted.
     */
    private void sendDelayedMsg(int msgCode, int delayMillis, Handler handler) {
        Message message = Message.obtain();
        message.what = msgCode;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(msgCode, delayMillis);
        }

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
     * 开始监听流量
     */
    private void startListerFlow() {
        // overFlow asks for confirmation and, on accept, stops recording and playback. update
        // casts its argument to String, so the flow listener must pass a String.
        EzVideoControl.OnOverFlow listener = new EzVideoControl.OnOverFlow() {
            @Override
            public void overFlow() {
                showConfirmMessage(R.string.flow_remind, R.string.accept_remind, -1, new DialogInterface
                        .OnClickListener[]{new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handlerStopRecordEvent();
                        handlerStopPlayEvent();
                    }
                }});
            }

            @Override
            public void update(Object speed) {
                run(new MyRun() {
                    @Override
                    public void run() {
                        mSpeedTextView.setText((String) speed);
                    }
                });
            }
        };
        EzVideoControl.getI().startFlowListen(listener);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always stops recording and playback first. Outside portrait the key is consumed and
        // the screen returns to portrait; in portrait it goes to the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handlerStopRecordEvent();
                handlerStopPlayEvent();
                updateRecordState(getString(R.string.timeFormat));
                if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    this.ivZooBt.callOnClick();//竖屏
                    return result;
                }
                result = super.onKeyDown(keyCode, event);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only active playback is stopped on pause; a paused or stopped session is left as it is.
        switch (EzPlaybackControl.I().getPlayState()) {
            case Playing:
                stopPlayBack();
                break;
        }
    }

    /**
     * 停止一切
     */
    private void stopPlayBack() {
        // Sound and recording are stopped and their icons refreshed before playback stops.
        handlerStopSoundAction();
        handlerStopRecordEvent();
        updateRecordState("00:00");
        updateSoundState();
        handlerStopPlayEvent();
    }

    private class MyHandler extends Handler {
        /**
         * A weak reference, so a message that arrives after the activity has been collected is
         * ignored.
         */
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
                // Each incoming code is turned into a PlayBlackEvent; codes without a case below
                // do nothing.
                EzPlaybackControl.PlayBlackEvent event = EzPlaybackControl.PlayBlackEvent.intMapValue(msg.what);
                Lg.i(TAG, "handle Message: " + event);
                switch (event) {
                    case SearchRecordListSuccess://查询所有录像，并列表表示！
                        Lg.i(TAG, "查询录像成功！");
                        // A null list leaves the old entries and the empty-list view unchanged.
                        ArrayList<RecordTimer> list = (ArrayList<RecordTimer>) msg.obj;
                        if (list != null) {
                            activity.mTimeAdpter.updateList(list);
                            findViewById(R.id.list_null).setVisibility(View.GONE);
                        }
                        break;
                    case SearchOfTimeRecordSuccess://初始化播放事件
                        // Only records which segment to play; playback waits for a play click.
                        activity.mCurrentRecordTimer = (RecordTimer) msg.obj;
                        break;
                    case NotSearchRecord://没有搜索到录像
                        activity.mTimeAdpter.clear();
                        findViewById(R.id.list_null).setVisibility(View.VISIBLE);
                        break;
                    // Marks the control as Playing, sets the seek bar from 0 to the segment's length
                    // in seconds, starts the 1 s progress loop and refreshes the buttons. After one
                    // second it closes and reopens sound, so the sound icon reflects the stream that
                    // just started, and then starts the flow listener.
                    case PlayBacking:
                        EzPlaybackControl.I().setPlayState(EzPlaybackControl.PlaybackState.Playing);
                        // The bar runs from 0 to the segment length; mCurrentRecordTimer must
                        // already be set.
                        activity.setSeekBarValue(0, DateHelper.getSecondsDiffer(activity.mCurrentRecordTimer.getStartTimer(), activity.mCurrentRecordTimer.getEndTimer()));
                        activity.postLoop();
                        activity.updatePlaytButtonState();
                        activity.updateLayoutAction();
                        run(new MyRun() {
                            @Override
                            public void run() {
                                handlerStopSoundAction();
                                handlerStartSoundAction();
                                updateSoundState();
                                startListerFlow();
                            }
                        }, 1000L);
                        break;
                    // Updates the labels and seek bar, and posts itself again while still Playing.
                    case LoopEvent:
                        activity.handlerPlayingEvent();
                        if (EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Playing) {
                            activity.postLoop();
                        }
                        break;
                    // Stops recording and sound and shows play icons, but leaves the control's
                    // play state unchanged.
                    case PlayBackEnd:
                        activity.handlerStopRecordEvent();
                        activity.handlerStopSoundAction();
                        activity.updateRecordState(activity.getString(R.string.timeFormat));
                        activity.updateSoundState();
                        updateForPlayState();
                        break;
                    case ResumePlayBack://重开播放
                        handlerStopSoundAction();
                        handlerStopRecordEvent();
                        updateRecordState("00:00");
                        updateSoundState();
                        updateForPlayState();
                        // Setting Stop makes the next play click take the Stop branch and restart
                        // the current segment.
                        EzPlaybackControl.I().setPlayState(EzPlaybackControl.PlaybackState.Stop);
                        break;
                    case PlaybackTakePictureSuccess://截图成功
                        // A null result shows the VideoDataSmall message instead of the saved
                        // notice.
                        if (msg.obj != null)
                            activity.hintTakePicture(msg.obj.toString());
                        else
                            Tt.show(activity, activity.getString(R.string.VideoDataSmall));
                        break;
                    case PlaybackVideoSuccess://录像成功
                        if (msg.obj != null)
                            activity.hintTakeRecord(msg.obj.toString());
                        else
                            Tt.show(activity, activity.getString(R.string.VideoDataSmall));
                        break;
                    case PlaybackTakePictureFail://截图失败
                        activity.hintTakePictureFail();
                        break;
                    case DelayedHideEvent://消失 事件
                        activity.handlerHideEvent();
                        break;
                    case GetRecordException://查询录像出现异常
                        Tt.show(activity, activity.getString(R.string.PlaybackException));
                        break;
                    case Recording:
                        // msg.obj carries the elapsed record label and must not be null.
                        activity.updateRecordState(msg.obj.toString());
                        break;
                    case RecordException:
                        // A record error resets the label to the timeFormat string; the layouts
                        // follow the record state the control reports.
                        activity.updateRecordState(activity.getString(R.string.timeFormat));
                        break;
                    // Each remaining error code maps to a fixed string resource passed to Tt.show.
                    case ErrorCode380209:
                        Tt.show(activity, activity.getString(R.string.ConnectServiceFail));
                        break;

                    case ErrorCode380213:
                    case ErrorCode379999:
                        Tt.show(activity, activity.getString(R.string.SignalTimeoutNotResposes));
                        break;
                }
            }
        }
    }

}
