/*
 * Shows a live camera preview on a SurfaceView and lets the user play or stop it, toggle sound,
 * talk back, capture, record, pick a video quality and, for device type 1001, swipe to move the
 * camera. Nearly all device work goes to the EzVideoControl singleton. init creates it with this
 * activity's PreviewHandler, and results and progress come back as Message codes that the handler
 * turns into UI updates. The controller keeps an integer preview state, and 3 is the value that
 * capture, record, talk and the play button test for a running stream. Portrait and landscape
 * layouts are switched by hand, and mOrientation decides which set of buttons each update touches.
 * Actions on virtual devices first pass checkPermission, which tests share flags, a weekday mask
 * and a time window.
 */
package com.dradavex.activity.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.control.EzVideoControl;
import com.dradavex.data.ShareMeInfo;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.DateHelper;
import com.dradavex.helper.Lg;
import com.dradavex.helper.MyOrientationListener;
import com.dradavex.myClass.MyBaseActivity;
import com.dradavex.myClass.SimpleChange;
import com.dradavex.sub_activity.video_preview.IPCRenameDevice;
import com.dradavex.sub_activity.video_preview.IPCSetActivity;
import com.dradavex.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.PopupWindowsTalk;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PreviewActivity extends MyBaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener, PopupWindowsTalk.OnTalkClickListener {

	/**
	 * Also prefixes the two custom broadcast actions. The receiver matches TAG plus a suffix,
	 * while init adds the literal names, so the class name and those literals must stay equal.
	 */
	public static final String TAG = PreviewActivity.class.getSimpleName();;

	/**
	 * Delayed start of the preview. It is posted 3 s after init and again on each onResume, after
	 * any pending copy is removed.
	 */
	private static final int AutoPlayVideo = 202;
	private static final int StartPreview = 502;
	private static final int TimeOutEvent = 505;
	/**
	 * Hides the landscape control bar. It is scheduled 10 s after a tap on the surface or a
	 * resume, and 15 s after switching to landscape.
	 */
	private static final int HideFullToolColumns = 333;

	/**
	 * Posted instead of capturing or recording when getSdcardFreeSpace reports less than 10.
	 */
	private static final int MSG_NOSPACELEFTOCAPTURE = 801;
	private static final int MSG_NOSPACELEFTORECORD = 802;

	/**
	 * The 12x codes, MSG_START_PLAY, MSG_PLAY_FAIL103 and MSG_START_PLAY120031 also serve as keys
	 * for updatePreviewHint, so they must stay distinct from its other keys -1, 0, 400028 and
	 * 399997.
	 */
	private static final int MSG_PLAY_FAIL103 = 103;
	private static final int MSG_PLAY_SUCCESS = 102;
	private static final int MSG_START_PLAY = 207;
	private static final int MSG_START_PLAY120031 = 120031;
	private static final int MSG_START_PLAY125 = 125;
	private static final int MSG_START_PLAY126 = 126;
	private static final int MSG_START_PLAY127 = 127;

	/**
	 * Static, so it is shared by every instance and replaced by each onCreate through initIntent.
	 * init and checkPermission dereference it without a null check.
	 */
	private static SingleDevice mSingleDevice; // 当前设备

	private SurfaceView surfaceView; // 视频显示载体

	private ImageView ivPlayBt; // 播放控制键

	private ImageView ivSoundBt; // 声音控制键

	private TextView tvVideoLevelBt; // 视频高清等级

	private PopupWindow popupSelectLevelWindow; // 主播放界面选择视频质量层

	private MyOrientationListener mOrientationListener; // 重力感应器监听

	private PopupWindowsTalk mTalkPopupWindow; // 对讲弹窗

	private UpdateDeviceInfo mReceiver;

	private ImageView ivFullPlayBt;

	private ImageView ivFullTalkBt;

	private ImageView ivFullSoundBt;

	private ImageView ivZoomOutBt;

	private ImageView ivZoomInBt;

	private ImageView ivRecordLog;

	private TextView tvRecordTitle;

	private TextView mSpeedTextView;

	/**
	 * Created at the end of init; its changeOther override shows only page_1 for index 0 or only
	 * page_2 for index 1.
	 */
	private SimpleChange change;

	/**
	 * Built once in init, registered in onResume and released in onPause.
	 */
	private IntentFilter intentFilter;

	/**
	 * Level currently shown: 0 fluent, 1 SD, 2 HD, matching the popup buttons and
	 * updateSelectVideoLevel.
	 */
	private int mCurrentVideoLevel = 1;

	// 临时登记选择播放的视频质量
	private int mTempVideoLevel = 1;

	/**
	 * Updated only in onConfigurationChanged and read by every portrait/landscape branch. It
	 * starts as portrait whatever the real orientation at launch.
	 */
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	/**
	 * Set when this activity starts a local recording. handlerStopRecordEvent posts the saved-path
	 * hint (414) only while it is true, then clears it.
	 */
	private boolean recording = false;

	/**
	 * Passed to EzVideoControl.Initia and to several controller calls. onDestroy sets it to null
	 * after removing some of its pending messages.
	 */
	private PreviewHandler previewHandler = new PreviewHandler(this);
	
	/**
	 * Flipped on each updateForRecord call while recording, so successive calls alternate record1
	 * and record2 and the indicator blinks.
	 */
	private boolean logSwitch = true;
	
	/**
	 * Becomes true on the first successful play, so startListerFlow runs once, or again whenever
	 * the controller reports isStopListen.
	 */
	private boolean played = false;

	public PreviewActivity() {
		layoutResID = R.layout.ez_video_preview;
		onCreateFlag = true;
	}
	
	/**
	 * Receives codes posted by this activity and by EzVideoControl, which gets this handler in
	 * init. It keeps only a weak reference to the object passed in and drops every message once
	 * that object has been collected.
	 */
	public class PreviewHandler extends Handler {
		WeakReference<Object> reference = null;

		public PreviewHandler(Object o) {
			reference = new WeakReference<Object>(o);
		}

		@Override
		public void handleMessage(Message msg) {
			Object object = reference.get();
			if (object == null) {
				return;
			}
			Lg.i(TAG, "handleMessage msg :" + msg);
			super.handleMessage(msg);
			switch (msg.what) {
			// Refreshes the record indicator with the default time-format string instead of text
			// carried in obj.
			case -413:
				updateForRecord(getString(R.string.timeFormat));
				break;
			case -412: // 短时间内点击视频质量键事件
				hintForSelectVideoLevelFail();
				break;
			case -410: // 对讲失败
				handlerTalkFailEvent();
				updateForTalkState();
				break;
			case MSG_PLAY_SUCCESS: // 播放实时视频成功
				// Cancels the 15 s timeout armed by MSG_START_PLAY127, so a late timeout cannot
				// mark a running preview as failed.
				removeMessages(TimeOutEvent);
				handlerPlaySuccessEvent();
				break;
			case MSG_PLAY_FAIL103: // 播放实时视频失败103
			case MSG_START_PLAY120031:
				// arg1 carries the error code, which also picks the hint text. For example, 400028
				// shows the same NOT103 text as 103, and 399997 shows its own message.
				handlerPlayFailEvent(msg.arg1, msg.arg2);
				updatePreviewHint(msg.arg1);
				break;
			case MSG_START_PLAY125: // playVideo string
				updatePreviewHint(MSG_START_PLAY125);
				break;
			case MSG_START_PLAY126: // playVideo string
				updatePreviewHint(MSG_START_PLAY126);
				break;
			case MSG_START_PLAY127: // playVideo string
				updatePreviewHint(MSG_START_PLAY127);
				// The timeout is armed only at the last progress step (80). If MSG_PLAY_SUCCESS
				// does not arrive within 15 s, handlerTimeOutEvent sets state 2.
				sendDelayedMsg(TimeOutEvent, 15 * 1000, this);
				break;
			case AutoPlayVideo: // 初始播放视频事件
				handlerStartPreviewEvent();
				break;
			case MSG_START_PLAY: // 开启预览提示
				// Resets the preview state to 0 and reopens sound at the start of each play
				// attempt, before the hint shows 0.
				EzVideoControl.getI().setPreviewState(0);
				handlerSetSound(EzVideoControl.State.OPEN);
				updatePreviewHint(MSG_START_PLAY);
				updateForSoundState();
				break;
			case HideFullToolColumns: // 隐藏底层控制栏事件
				hideFullColumns();
				break;
			case 400:
				Tt.show(getApplication(),
						getString(ComBase.NET_FAIL_REMIND_RES));
				break;
			case 410: // 改变对讲状态
				updateForTalkState();
				break;
			case 411: // 抓图结果
				// obj carries the saved picture path. A null obj is reported with the
				// VideoDataSmall text.
				if (msg.obj != null) {
					hintTakePicture(msg.obj.toString());
				} else {
					Tt.show(activity, getString(R.string.VideoDataSmall));
				}
				break;
			case 412: // 选定视频质量成功
				// Commits the level chosen in the popup only once this message arrives. obj holds
				// the level as a string that Integer.decode can read.
				mCurrentVideoLevel = mTempVideoLevel;
				updateSelectVideoLevel(msg.obj.toString());
				handlerVideoSwitch();
				handlerVideoSwitch();
				break;
			case 413: // 更新录像界面状态
				// Unlike -413, this code supplies its own text in obj.
				updateForRecord(msg.obj.toString());
				break;
			case 414: // 录像保存路径提示
				hintTakeRecord(msg.obj.toString());
				break;
			case StartPreview: // 自动开启预览事件
				// Hides the centre play overlay before starting, which AutoPlayVideo does not do.
				findViewById(R.id.ezVideo_CentrePlayLayout).setVisibility(
						View.GONE);
				handlerStartPreviewEvent();
				break;
			case TimeOutEvent: // 预览超时事件
				handlerTimeOutEvent();
				break;
			case MSG_NOSPACELEFTOCAPTURE:
				Tt.show(getApplication(), "抓图失败,存储空间不足");
				break;
			case MSG_NOSPACELEFTORECORD:
				Tt.show(getApplication(), "录像中断,存储空间不足");
				break;
			// Has the same effect as HideFullToolColumns.
			case 7701:
				hideFullColumns();
				break;
			// The 3805xx codes each show one PTZ warning string: 380204 disconnect, 380515 up
			// limit, 380516 down, 380517 left, 380518 right.
			case 380204:
				Tt.show(activity,
						getString(R.string.WaringPTZDisconnent));
				break;
			case 380515:
				Tt.show(activity, getString(R.string.WarningPTZUpLimit));
				break;
			case 380516:
				Tt.show(activity,
						getString(R.string.WaringPTZDownLimit));
				break;
			case 380517:
				Tt.show(activity,
						getString(R.string.WarningPTZLeftLimit));
				break;
			case 380518:
				Tt.show(activity,
						getString(R.string.WarningPTZRightLimit));
				break;
			default:
				break;
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen from turning off while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
		// initIntent must run before init, which reads mSingleDevice's type and virtual flag.
		initIntent();
		super.initActivity();
		init();
	}

	// 接受外部数据
	private void initIntent() {
		Lg.i(TAG, "获取 SingleDevice 信息");
		// getSerializableExtra returns null when the extra is missing, and init then fails on
		// getType.
		mSingleDevice = (SingleDevice) getIntent().getSerializableExtra(
				"SingleDevice");
	}
	
	private void init() {
		Lg.i(TAG, "initial..");
		DisplayMetrics metric = new DisplayMetrics(); //
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Lg.i(TAG, "getDefaultDisplay heightPixels :" + metric.heightPixels);
		Lg.i(TAG, "getDefaultDisplay widthPixels :" + metric.widthPixels);
		/* 对顶栏按钮布局中的控件赋予监听 */
		findViewById(R.id.ezVideo_layout).setOnClickListener(this);
		findViewById(R.id.ezVideo_ivBack).setOnClickListener(this);
		findViewById(R.id.ezVideo_setBt).setOnClickListener(this);
		/* 对控制键布局中的按钮控件赋予监听 */
		findViewById(R.id.ezVideo_layoutCapture).setOnClickListener(this);
		findViewById(R.id.ezVideo_LayoutTalkBack).setOnClickListener(this);
		findViewById(R.id.ezVideo_recordLayout).setOnClickListener(this);
		ivFullSoundBt = (ImageView) findViewById(R.id.video_fullSoundBt);
		ivFullTalkBt = (ImageView) findViewById(R.id.video_fullTalkBt);
		/* 功能列表布局中的点击事件 */
		findViewById(R.id.ezVideo_PlaybackBt).setOnClickListener(this);
		ivRecordLog = (ImageView) findViewById(R.id.recordState_ivLog);
		tvRecordTitle = (TextView) findViewById(R.id.recordState_tvTitle);
		ivFullPlayBt = (ImageView) findViewById(R.id.video_fullPlayBt);
		findViewById(R.id.video_fullRecordBt).setOnClickListener(this);
		findViewById(R.id.video_fullCaptureBt).setOnClickListener(this);
		findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
		ivZoomOutBt = (ImageView) findViewById(R.id.video_fullZooBt);
		ivZoomOutBt.setVisibility(View.GONE);
		ivZoomInBt = (ImageView) findViewById(R.id.ezVideo_FullBt);
		/* 视频质量选择键 */
		tvVideoLevelBt = (TextView) findViewById(R.id.ezVideoLevel_tvBt);
		/* 视频播放与声音控制键 */
		ivPlayBt = (ImageView) findViewById(R.id.ezVideo_PlayBt);
		ivSoundBt = (ImageView) findViewById(R.id.ezVideo_SoundBt);
		ivPlayBt.setOnClickListener(this);
		ivFullPlayBt.setOnClickListener(this);
		ivFullTalkBt.setOnClickListener(this);
		ivSoundBt.setOnClickListener(this);
		tvVideoLevelBt.setOnClickListener(this);
		ivFullSoundBt.setOnClickListener(this);
		/* 设置视频显示区域 */
		surfaceView = (SurfaceView) findViewById(R.id.ezVideo_SurfaceView);
		surfaceView.getHolder().addCallback(this);
		surfaceView.setOnClickListener(this);
		// Only type 1001 gets swipe-to-move; other devices handle the surface as a plain click
		// target.
		if (mSingleDevice.getType() == 1001) {
			surfaceView.setOnTouchListener(new MyTouchListener());
		}
		/* 重力感应器使用 */
		mOrientationListener = new MyOrientationListener(this, ivZoomInBt,
				ivZoomOutBt);
		mOrientationListener.enableSensorOrientation();
		/* ----------------------初始化控制器 */
		EzVideoControl.Initia(this, mSingleDevice, previewHandler);
		EzVideoControl.getI().setPreviewState(0);
		/* 初始化界面 */
		sendMsg(AutoPlayVideo, 3 * 1000); // 自动播放视频
		handlerStopRecordEvent(); // 停止录像
		updateForRecord(getString(R.string.timeFormat)); // 更新录像状态
		handlerSetSound(EzVideoControl.State.OPEN); // 设置播放估声音状态
		updateForSoundState(); // 更新声音状态
		// Lays out for the orientation the resources report at launch; later changes go through
		// onConfigurationChanged.
		updateForScreenState();
		/* 切换网络广播监听注册 */
		intentFilter = new IntentFilter();
		intentFilter.addAction("PreviewActivity.UpdatePermissionAction");
		intentFilter.addAction("PreviewActivity.DelShareDeviceAction");
		intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new UpdateDeviceInfo();
		handlerStopRecordEvent();
		/* 初始化全屏控制栏 */
		findViewById(R.id.video_fullBack).setOnClickListener(this);
		mSpeedTextView = (TextView)findViewById(R.id.video_speed);
		// Virtual devices hide the settings button; they are also the only devices checkPermission
		// restricts.
		if (mSingleDevice.getIsVirtual()) {
			findViewById(R.id.ezVideo_setBt).setVisibility(View.GONE);
		}
		
		List<View> viewList = new ArrayList<View>();
		viewList.add(findViewById(R.id.page_1));
		viewList.add(findViewById(R.id.page_2));
		change = new SimpleChange(this, null, 0, 0){

			@Override
			public void changeOther(int position) {
				// Hides every page except the requested one, then shows that one. Index 1 hides
				// page_1 and shows page_2.
				for(int i = 0; i < viewList.size(); i++){
					if(i == position) continue;
					viewList.get(i).setVisibility(View.GONE);
				}
				viewList.get(position).setVisibility(View.VISIBLE);
			}
			
		};
		findViewById(R.id.voidTalk_ivCloseBt).setOnClickListener(this);
		findViewById(R.id.voidTalk_ivTalkBt).setOnClickListener(this);
	}

	// 按钮单击事件
	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before any button action.
		ComBase.hideInputMethod(this);
		switch (v.getId()) {
		case R.id.ezVideo_ivBack: // 退出键
		case R.id.video_fullBack: // 全屏控制栏界面退出键
			backMainActivity();
			break;
		case R.id.ezVideo_setBt: // 设备设置键
			ogSetActivity();
			break;
		case R.id.ezVideo_SurfaceView: // 视频显示区域单击事件
			clickSurfaceViewEvent();
			break;
		case R.id.ezVideo_layoutCapture: // 抓图
		case R.id.video_fullCaptureBt: // 全屏控制界面抓图
			clickTakePictureButtonEvent();
			break;
		case R.id.ezVideo_recordLayout: // 录像
		case R.id.video_fullRecordBt: // 全屏控制界面录像
			handlerRecordEvent();
			break;
		case R.id.ezVideo_LayoutTalkBack: // 对讲键
		case R.id.video_fullTalkBt: // 全屏控制界面对讲键
			clickTalkEvent();
			break;
		case R.id.ezVideo_PlaybackBt: // 进入回放键
			// Playback opens with CLEAR_TOP and carries the same SingleDevice extra this activity
			// received.
			if (checkPermission(mSingleDevice, Permission.PLAYBACK)) {
				Intent intent = new Intent(this, PlayBackActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("SingleDevice", mSingleDevice);
				startActivity(intent);
			}
			break;
		case R.id.voidTalk_ivTalkBt:
		case R.id.voidTalk_ivCloseBt:
			clickTalkEvent();
			break;
		case R.id.ezVideo_PlayBt: // 播放控制键
		case R.id.video_fullPlayBt: // 全屏播放控制键
			clickPlayButtonEvent();
			break;
		case R.id.ezVideo_SoundBt: // 声音控制键
		case R.id.video_fullSoundBt: // 全屏声音控制键
			clickSoundButtonEvent();
			// The icon is refreshed here because clickSoundButtonEvent only changes the
			// controller's state.
			updateForSoundState();
			break;
		case R.id.ezVideoLevel_tvBt: // 视频质量选择键
			selectLevel(tvVideoLevelBt);
			break;
		}
	}

	// 处理小屏幕下对讲事件
	private void handlerPortraitModeTalk() {

		// Only warns when the preview is not in state 3; clickTalkEvent does the actual start.
		if (EzVideoControl.getI().getPreviewState() != 3) {
			Tt.show(this, getString(R.string.NeedStartPreview));
		} else {
			Lg.i(TAG, "弹出对讲框");
		}
	}

	// 大屏幕下处理对讲事件
	private void handlerLandScapeModeTalk() {
		handlerStartVoiceTalk();
	}

	// 录像事件
	private void handlerRecordEvent() {
		
		// Free space below 10, in whatever unit getSdcardFreeSpace returns, blocks recording and
		// posts MSG_NOSPACELEFTORECORD. Otherwise the controller's record state is toggled.
		int freeStorage = com.prirodex.commbase.ComBase.getSdcardFreeSpace();
		Log.i(TAG, "free storage is " + freeStorage);
		if (freeStorage < 10) {
			sendMsg(MSG_NOSPACELEFTORECORD);
		} else {
			Lg.i(
					TAG,
					"当前录像状态 :"
							+ EzVideoControl.getI().getRecordState().name());
			// Record states other than Recording and Close do nothing.
			switch (EzVideoControl.getI().getRecordState()) {
			case Recording: // 录像中，选择关闭录像
				handlerStopRecordEvent();
				break;
			case Close: // 关闭录像，选择开启录像
				handlerStartPreviewRecordEvent();
				break;
			default:
				break;
			}
		}
	}

	// 开启录像事件
	private void handlerStartPreviewRecordEvent() {
		Lg.i(
				TAG,
				"开启录像时，预览状态 :" + EzVideoControl.getI().getPreviewState());
		// Recording only starts while previewing (state 3). The target is the app file path
		// followed directly by the camera serial.
		if (EzVideoControl.getI().getPreviewState() == 3) {
			String recordPath = ComBase.getFilePath(this)+mSingleDevice.getIpcDeviceSerial();
			EzVideoControl.getI().onStartLocalRecord(recordPath);
			recording = true;
			// ezVideo_recordLayout is a CheckBox, so its checked state mirrors recording.
			CheckBox ivRecord = (CheckBox) findViewById(R.id.ezVideo_recordLayout);
			ivRecord.setChecked(true);
		}
	}

	// 停止录像事件
	private void handlerStopRecordEvent() {
		Lg.i(TAG, "关闭录像");
		// Outside state 3 nothing is stopped and the recording flag keeps its value.
		if (EzVideoControl.getI().getPreviewState() == 3) {
			EzVideoControl.getI().onStopLocalRecord();
			if (recording) {
				String path = EzVideoControl.RECORD_FILE_PATH;
				// Posts 414 with the controller's RECORD_FILE_PATH, so the path toast is shown
				// from the handler.
				Message.obtain(previewHandler,
						414, path).sendToTarget();
				recording = false;
			}
		}
	}

	// 返回事件
	public void backMainActivity() {
		Lg.i(TAG, "退回到主界面");
		// Leaving clears the c6ControlRemind mark for type 1001 devices, so initView hides the
		// reminder on later visits.
		if (mSingleDevice.getType() == 1001) {
			MySampleDate.setSingleMark(this, "c6ControlRemind", false);
		}
		// In landscape, back first returns to portrait through the zoom-out button instead of
		// finishing.
		if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
			ivZoomOutBt.callOnClick();
		} else {
			finish();
		}
	}

	/* 停止预览事件 */
	private void handlerStopPreviewEvent() {
		Lg.i(TAG, "处理停止预览事件");
		// Talk is closed before the stream stops. Afterwards the record CheckBox is unchecked,
		// which is a UI change only.
		handlerCloseVoiceTalk(); // 关闭对讲
		updateForTalkState(); // 更新对讲状态
		EzVideoControl.getI().onStopPreview(); // 停止预览
		updateForSoundState(); // 更新声音图标
		updateForStopPlayState(); // 停止播放状态
		CheckBox ivRecord = (CheckBox) findViewById(R.id.ezVideo_recordLayout);
		ivRecord.setChecked(false);
	}

	/* 开启预览事件 */
	private void handlerStartPreviewEvent() {
		Lg.i(TAG, "开启预览!");
		EzVideoControl.getI().onStartPreview();// 开启预览
	}

	// 处理开启或者关闭预览切换界面的事件
	private void handlerVideoSwitch() {
		Lg.i(TAG, "处理开启，或者关闭预览切换事件！");
		Lg.i(TAG,
				"当前视频状态：" + EzVideoControl.getI().getPreviewState());
		// Same state switch as clickPlayButtonEvent, but without stopping a recording first.
		// States 2 and 4 start and show the loading hint, 3 stops, and other states are ignored.
		switch (EzVideoControl.getI().getPreviewState()) {
		case 2:
		case 4:
			handlerStartPreviewEvent();
			updatePreviewHint(0);
			break;
		case 3: // 正在预览中
			handlerStopPreviewEvent();
			break;
		default:
			break;
		}
	}

	/* 预览播放失败后事件 */
	private void handlerPlayFailEvent(int what, int cond) {
		Lg.i(TAG, "预览播放失败后事件");
		// Stops the stream and talk, resets the play icon and marks talk as failed. The what code
		// is only logged.
		EzVideoControl.getI().onStopPreview(); // 停止预览
		handlerCloseVoiceTalk();
		updateForStopPlayState(); // 更新播放状态
		handlerTalkFailEvent(); // 更新对讲失败状态
		Lg.i(TAG, "预览播放时错误代码:" + what);
	}

	/* 预览播放成功后事件 */
	private void handlerPlaySuccessEvent() {
		Lg.i(TAG, "处理开启预览成功后的事件");
		// Clears the surface background so decoded frames show through.
		surfaceView.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		// Sets state 3 here, so from this message on the play, capture, record and talk checks
		// treat the preview as running.
		EzVideoControl.getI().setPreviewState(3);
		updateForPlayingState(); // 更新播放状态
		handlerSetSound(EzVideoControl.State.OPEN);
		updateForSoundState(); // 更新声音图标
		// -1 hides the loading overlay.
		updatePreviewHint(-1);
		if (!played || EzVideoControl.getI().isStopListen()) {
			played = true;
			startListerFlow();
		}
	}

	/* 开启对讲事件 */
	private void handlerStartVoiceTalk() {
		Lg.i(TAG, "开启对讲");
		EzVideoControl.getI().onStartVoiceTalk(previewHandler);
	}

	/* 关闭对讲事件 */
	private void handlerCloseVoiceTalk() {
		Lg.i(TAG, "关闭对讲");
		// Stops talk with a null handler, whereas starting passes previewHandler. Index 0 then
		// restores page_1.
		EzVideoControl.getI().onStopVoiceTalk(null);
		change.executeChange(0);
	}

	/* 当前声音状态设置 */
	private void handlerSetSound(EzVideoControl.State state) {
		Lg.i(TAG, "设置声音状态:" + state.name());
		EzVideoControl.getI().onSetPreViewSound(state);
	}

	// 对讲失败后事件
	private void handlerTalkFailEvent() {
		Lg.i(TAG, "处理对讲失败后事件");
		// In portrait the popup title changes to OverTalk if a popup exists; in landscape the
		// full-screen talk icon switches to no-talk.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mTalkPopupWindow != null)
				mTalkPopupWindow.setTitle(getString(R.string.OverTalk));
		} else {
			ivFullTalkBt.setImageResource(R.mipmap.full_notalk);
		}
	}

	/* 超时事件处理 */
	private void handlerTimeOutEvent() {
		Lg.i(TAG, "处理超时事件");
		// A timeout arriving after success is ignored. Otherwise state 2 lets the play button
		// start a new attempt, and the timeout hint is shown.
		if (EzVideoControl.getI().getPreviewState() != 3) {
			EzVideoControl.getI().setPreviewState(2);
			updatePreviewHint(TimeOutEvent);
		}
	}

	/* 释放Handler消息 */
	private void handlerHandlerExitEvent() {
		if (previewHandler != null) {
			// Only these three codes are removed; other queued codes such as HideFullToolColumns
			// stay in the queue.
			previewHandler.removeMessages(TimeOutEvent);
			previewHandler.removeMessages(413);
			previewHandler.removeMessages(AutoPlayVideo);
		}
		previewHandler = null;
	}

	/* 广播接收器 */
	public class UpdateDeviceInfo extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "接收到的广播 :" + intent.getAction());
			// The actions are built from TAG, which equals the literal names added to the filter
			// in init.
			if (intent.getAction().equals(TAG + ".UpdatePermissionAction")) {
				ShareMeInfo shareInfo = (ShareMeInfo) intent
						.getSerializableExtra("shareInfo");
				updateCurrentDeviceInfo(shareInfo);
			} else if (intent.getAction().equals(TAG + ".DelShareDeviceAction")) {
				backMainActivity();
			} else if (intent.getAction().equals(
					Intent.ACTION_DEVICE_STORAGE_LOW)) {
				Tt.show(PreviewActivity.this, "存储空间已满");
			}
		}

	}

	/* 接收更新设备信息广播改变当前设备的分享权限 */
	private void updateCurrentDeviceInfo(ShareMeInfo info) {
		// Ignores the update when either side is null. Otherwise it copies the share flags, time
		// window, weekday masks and name, which later checkPermission calls read.
		if (mSingleDevice == null || info == null) {
			return;
		}
		mSingleDevice.setAuthIpcCloud(info.isAuthIpcCloud());
		mSingleDevice.setAuthAlarmPush(info.isAuthAlarmPush());
		mSingleDevice.setAuthIpcPlayback(info.isAuthIpcPlayback());
		mSingleDevice.setAuthIpcTalk(info.isAuthIpcTalk());
		mSingleDevice.setShareStart(info.getShareStart());
		mSingleDevice.setShareEnd(info.getShareEnd());
		mSingleDevice.setShareStartRepeat(info.getShareStartRepeat());
		mSingleDevice.setShareEndRepeat(info.getShareEndRepeat());
		mSingleDevice.setName(info.getName());
		Lg.i(TAG, "singleDevice:" + mSingleDevice.toString());

	}

	// 进入修改名称事件
	private void enterRenameActivity() {
		Intent intent = new Intent(this, IPCRenameDevice.class);
		intent.putExtra("SingleDevice", mSingleDevice);
		startActivity(intent);
	}

	// 进入设置事件
	private void ogSetActivity() {
		Intent intent = new Intent(PreviewActivity.this, IPCSetActivity.class);
		intent.putExtra("SingleDevice", mSingleDevice);
		startActivity(intent);
	}

	// 处理点击声音按钮事件
	private void clickSoundButtonEvent() {
		// Toggles between OPEN and CLOSE; the caller updates the icons.
		switch (EzVideoControl.getI().getPreSoundState()) {
		case OPEN:
			handlerSetSound(EzVideoControl.State.CLOSE);
			break;
		case CLOSE:
			handlerSetSound(EzVideoControl.State.OPEN);
			break;
		default:
			break;
		}
	}

	// 抓图提示
	private void hintTakePicture(String strTip) {
		// The toast shows the capturePicturePath string followed by the path from message 411.
		String tip = getResources().getString(R.string.capturePicturePath);
		tip += strTip;
		Tt.show(this, tip);
		Lg.i(TAG, tip);
	}

	// 录像路径提示
	private void hintTakeRecord(String strTip) {
		String tip = getResources().getString(R.string.captureRecordPath);
		tip += strTip;
		Tt.show(this, tip);
		Lg.i(TAG, tip);
	}

	// 只在第一次加载界面时使用
	private void updateForScreenState() {
		Lg.i(TAG,
				"update For Screen State :"
						+ getResources().getConfiguration().orientation);
		// Reads the live configuration rather than mOrientation, which is still portrait at this
		// point.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			handlerPortraitMode();
		} else {
			handlerLandScapeMode();
		}
		updatePlayButton();
	}

	 // 更新对讲状态
	private void updateForTalkState() {
		Lg.i(TAG, "更新对讲状态");
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			updateForTalkPortraitModeState();
		} else {
			updateForTalkLandScapeModeState();
		}
	}

	// 更新大屏幕下对讲状态
	private void updateForTalkLandScapeModeState() {

		Lg.i(TAG,
				"Talk LandScape Mode TalkPopupWindow is null :"
						+ (mTalkPopupWindow == null));
		EzVideoControl.State state = EzVideoControl.getI()
				.getVoiceTalkState();
		// Any showing talk popup is dismissed in landscape, where talk is shown through
		// previewTalk_Layout and the full-screen talk icon.
		if (mTalkPopupWindow != null && mTalkPopupWindow.isShowing()) {
			mTalkPopupWindow.setFocusable(false);
			mTalkPopupWindow.dismiss();
			Lg.i(TAG, "TalkPopup Window dismiss");
		}
		switch (state) {
		case CLOSE:
			ivFullTalkBt.setImageResource(R.mipmap.full_notalk); // 更新控制栏上对讲状态
			findViewById(R.id.previewTalk_Layout).setVisibility(View.GONE);
			break;
		case OPEN:
			findViewById(R.id.previewTalk_Layout).setVisibility(View.VISIBLE);
			ivFullTalkBt.setImageResource(R.mipmap.full_talk);
			break;
		default:
			break;
		}
	}

	// 更新小屏幕下对讲状态
	private void updateForTalkPortraitModeState() {
		Lg.i(TAG, "Talk Portrait Mode State");
		EzVideoControl.State state = EzVideoControl.getI().getVoiceTalkState();
		Lg.i(TAG, "get Voice Talk State :" + state.name());
		switch (state) {
		case CLOSE: // 对讲关闭
			// change is still null when this runs from init's first layout pass, before
			// SimpleChange is created.
			if (change != null) {
				change.executeChange(0);
			}
			findViewById(R.id.previewTalk_Layout).setVisibility(View.GONE);
			break;
		case OPEN: // 对讲开启
			if (change != null) {
				change.executeChange(1);
			}
			findViewById(R.id.previewTalk_Layout).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/* 更新预览提示栏 */
	private void updatePreviewHint(int hint) {
		// The overlay is shown first and hidden again for -1 and for any unlisted key, so an
		// unknown code leaves no stale text.
		findViewById(R.id.previewCenter_Layout).setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.previewCenter_tvTitle);
		switch (hint) {
		case -1: // 隐藏
			findViewById(R.id.previewCenter_Layout).setVisibility(View.GONE);
			break;
		case 0:
			tv.setText(getString(R.string.PreviewLoading));
			break;
		case MSG_START_PLAY125: // playVideo string
			// Progress steps in the previewLoad format: 125 shows 20, 126 shows 40, 127 shows 80
			// and MSG_START_PLAY shows 0.
			tv.setText(getString(R.string.previewLoad, "20"));
			break;
		case MSG_START_PLAY126: // playVideo string
			tv.setText(getString(R.string.previewLoad, "40"));
			break;
		case MSG_START_PLAY127: // playVideo string
			tv.setText(getString(R.string.previewLoad, "80"));
			break;
		case MSG_START_PLAY: // 开启预览提示
			tv.setText(getString(R.string.previewLoad, "0"));
			break;
		case MSG_PLAY_FAIL103:
		case 400028:
			tv.setText(getString(R.string.NOT103));
			break;
		case TimeOutEvent:
			tv.setText(getString(R.string.timeOutHint));
			break;
		case MSG_START_PLAY120031:
			tv.setText(getString(R.string.Msg120031));
			break;
		case 399997: //播放出错
			tv.setText(getString(R.string.Msg399997));
			break;
		default:
			findViewById(R.id.previewCenter_Layout).setVisibility(View.GONE);
			break;
		}

	}

	// 更新播放状态
	private void updateForPlayingState() {
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			ivPlayBt.setImageResource(R.mipmap.preview_stopplay_btn); // 拨动播放控制键
		} else {
			ivFullPlayBt.setImageResource(R.mipmap.bt_full_stop);
		}
	}

	// 停止播放状态
	private void updateForStopPlayState() {
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			ivPlayBt.setImageResource(R.mipmap.preview_play_btn); // 拨动播放控制键
		} else {
			ivFullPlayBt.setImageResource(R.mipmap.bt_full_play);
		}
		// Also hides the centre overlay, so a stop clears any loading or error hint.
		findViewById(R.id.previewCenter_Layout).setVisibility(View.GONE);
	}

	// 更新声音图标
	private void updateForSoundState() {
		Lg.i(TAG, "更新声音图标");
		Lg.i(
				TAG,
				"当前声音状态 :"
						+ EzVideoControl.getI().getPreSoundState().name());
		// The portrait and full-screen icons are set together, so both layouts are right after a
		// rotation.
		switch (EzVideoControl.getI().getPreSoundState()) {
		case OPEN:
			ivSoundBt.setImageResource(R.mipmap.preview_unvoice_btn);
			ivFullSoundBt.setImageResource(R.mipmap.bt_full_sound);
			break;
		case CLOSE:
			ivSoundBt.setImageResource(R.mipmap.preview_voice_btn);
			ivFullSoundBt.setImageResource(R.mipmap.bt_full_mute);
			break;
		default:
			break;
		}
	}

	// 更新选定的视频质量
	private void updateSelectVideoLevel(String decode) {
		// Integer.decode accepts decimal, 0x or # hex and leading-0 octal; a non-numeric string
		// throws NumberFormatException. Values outside 0 to 2 leave the label unchanged.
		int level = Integer.decode(decode);
		Lg.i(TAG, " Select Video Level level : " + decode);
		switch (level) {
		case 0:
			tvVideoLevelBt.setText(getResources().getString(R.string.Fluent));
			break;
		case 1:
			tvVideoLevelBt.setText(getResources().getString(R.string.SDTV));
			break;
		case 2:
			tvVideoLevelBt.setText(getResources().getString(R.string.HDTV));
			break;
		default:
			break;
		}
	}

	// 提示选定失败原因
	private void hintForSelectVideoLevelFail() {
		Lg.i(TAG, "Select Video Level Fail !");
		Tt.show(this, getString(R.string.setVoidLevelFail));
	}

	// 隐藏全屏控制栏
	private void hideFullColumns() {
		findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
	}

	/* 单击对讲键事件 */
	private void clickTalkEvent() {
		// Talk first passes checkPermission, which shows its own toast on denial.
		if (checkPermission(mSingleDevice, Permission.TALK)) {
			Lg.i(TAG, "点击对讲键");
			Lg.i(TAG,
					"当前对讲状态：" + EzVideoControl.getI().getVoiceTalkState());
			switch (EzVideoControl.getI().getVoiceTalkState()) {
			case CLOSE:
				// In portrait, talk starts only in state 3, through the popup if one exists. In
				// landscape it starts without the state check.
				if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
					handlerPortraitModeTalk();
					if (EzVideoControl.getI().getPreviewState() == 3) {
						if (mTalkPopupWindow != null) {
							mTalkPopupWindow.doClick();
						} else {
							handlerStartVoiceTalk();
						}
					}
				} else {
					handlerLandScapeModeTalk();
				}
				break;
			case OPEN:
				handlerCloseVoiceTalk();
				updateForTalkState();
				break;
			default:
				break;
			}
		}
	}

	/* 单击视频预览界面事件处理 */
	private void clickSurfaceViewEvent() {
		// In landscape, a tap shows the hidden control bar and schedules HideFullToolColumns after
		// 10 s. A tap while the bar is visible, or in portrait, does nothing here.
		boolean isVisiablility = findViewById(R.id.video_fullControlLayout).getVisibility() == View.VISIBLE;
		if (mOrientation != Configuration.ORIENTATION_PORTRAIT && !isVisiablility) {
			findViewById(R.id.video_fullControlLayout).setVisibility(
					View.VISIBLE);
			sendDelayedMsg(HideFullToolColumns, 10000, previewHandler);
		}
	}

	/* 播放控制键处理事件 */
	private void clickPlayButtonEvent() {
		Lg.i(
				TAG,
				"点击播放控制键时，预览状态 :"
						+ EzVideoControl.getI().getPreviewState());
		// In state 3 an active recording is stopped before the preview, so the saved-path hint is
		// posted while the stream still runs.
		switch (EzVideoControl.getI().getPreviewState()) {
		case 2:
		case 4:
			handlerStartPreviewEvent();
			updatePreviewHint(0);
			break;
		case 3: // 正在预览中
			switch (EzVideoControl.getI()
					.getRecordState()) {
			case Recording: // 录像中
				handlerStopRecordEvent();
				break;
			default:
				break;
			}
			handlerStopPreviewEvent();
			break;
		default:
			break;
		}
	}

	/* 抓图键处理事件 */
	private void clickTakePictureButtonEvent() {
		// Same free-space guard as recording. Capture also needs state 3, and its result comes
		// back as message 411.
		int freeStorage = com.prirodex.commbase.ComBase.getSdcardFreeSpace();
		Log.i(TAG, "free storage is " + freeStorage);
		if (freeStorage < 10) {
			sendMsg(MSG_NOSPACELEFTOCAPTURE);
		} else {
			if (EzVideoControl.getI().getPreviewState() == 3) {
				String capturePath = ComBase.getFilePath(this);
				EzVideoControl.getI().captureEzPicture(
				capturePath, mSingleDevice.getIpcDeviceSerial(), previewHandler);
			}
		}
	}

	// 选择视频质量
	private void selectLevel(View view) {
		// The popup takes the level button's width and wraps its height.
		int popHeight = view.getHeight(); // 选择高清等级栏高度
		int popWidth = view.getWidth();
		View outerView = getLayoutInflater().inflate(
				R.layout.ez_video_preview_popupwinlevel, null);
		TextView hbBt = (TextView) outerView
				.findViewById(R.id.ezVideo_tvHDTVBt);
		TextView SbBt = (TextView) outerView
				.findViewById(R.id.ezVideo_tvSDTVBt);
		TextView fbBt = (TextView) outerView
				.findViewById(R.id.ezVideo_tvFluentBt);
		PopupWindListener listener = new PopupWindListener();
		hbBt.setOnClickListener(listener);
		SbBt.setOnClickListener(listener);
		fbBt.setOnClickListener(listener);
		popupSelectLevelWindow = new PopupWindow(outerView, popWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupSelectLevelWindow.setBackgroundDrawable(new BitmapDrawable());
		popupSelectLevelWindow.setFocusable(true);
		popupSelectLevelWindow.setOutsideTouchable(true);
		int xoff = -(outerView.getHeight() / 2);
		popupSelectLevelWindow.showAsDropDown(view, 0, outerView.getHeight());
	}

	/* 视频质量选择栏时间处理事件 */
	private class PopupWindListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each choice sends its level to the controller and records it in mTempVideoLevel.
			// Message 412 later commits it to mCurrentVideoLevel, and -412 shows the failure
			// toast.
			case R.id.ezVideo_tvHDTVBt:
				EzVideoControl.getI().selectEzVideoLevel(2,
						previewHandler);
				mTempVideoLevel = 2;
				popupSelectLevelWindow.dismiss();
				break;
			case R.id.ezVideo_tvSDTVBt:
				mTempVideoLevel = 1;
				EzVideoControl.getI().selectEzVideoLevel(
						1, previewHandler);
				popupSelectLevelWindow.dismiss();
				break;
			case R.id.ezVideo_tvFluentBt:
				mTempVideoLevel = 0;
				EzVideoControl.getI().selectEzVideoLevel(
						0, previewHandler);
				popupSelectLevelWindow.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/* 对讲监听事件 */
	@Override
	public void onTalkClickListener(final EzVideoControl.State state) {
		// Callback from the talk popup. CLOSE stops talk and refreshes the talk views; OPEN only
		// starts talk and does not refresh them here.
		switch (state) {
		case CLOSE: // 关闭对讲
			handlerCloseVoiceTalk();
			updateForTalkState();
			break;
		case OPEN: // 开启对讲
			handlerStartVoiceTalk();
			break;
		default:
			break;
		}
	}

	/* 手势切换视角事件监听 */
	private class MyTouchListener implements View.OnTouchListener {

		/**
		 * Touch-down position, kept until ACTION_UP to measure the swipe.
		 */
		private float currentX;
		private float currentY;

		/* 检测屏幕触屏事件 */
		@Override
		public boolean onTouch(View v, MotionEvent even) {
			Lg.i(TAG, "onTouch !", false);
			switch (even.getAction()) {
			case MotionEvent.ACTION_DOWN: // 记住触屏XY起始位置
				currentX = even.getX();
				currentY = even.getY();
				Lg.i(TAG, "ACTION_DOWN X :" + String.valueOf(currentX),
						false);
				Lg.i(TAG, "ACTION_DOWN Y :" + String.valueOf(currentY),
						false);
				break;
			case MotionEvent.ACTION_UP: // 检测XY最终移动位置，以此判断出要进行云台切换哪个方向
				float distanceX = even.getX() - currentX;
				float distanceY = even.getY() - currentY;
				// Moves shorter than the system touch slop on both axes count as taps and send
				// nothing. For example, with a slop of 16 px a move of (10, -12) is ignored.
				int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
				if (Math.abs(distanceX) < touchSlop && Math.abs(distanceY) < touchSlop) {
					break;
				}
				calculateOrientation(distanceX, distanceY);
				Lg.i(TAG,
						"after UP distance X :" + String.valueOf(distanceX),
						false);
				Lg.i(TAG,
						"after UP distance Y:" + String.valueOf(distanceY),
						false);
				// orientataion is always 0 to 3, so the PTZ permission is checked for every
				// swipe on the surface.
				int orientataion = calculateOrientation(distanceX, distanceY);
				if (orientataion >= 0
						&& !checkPermission(mSingleDevice, Permission.PTZ)) {
					break;
				}
				// Sends one PTZ command in the computed direction, with false as the third
				// argument and previewHandler for replies.
				EzVideoControl.getI().onEzControlPTZ(
						mSingleDevice.getIpcCameraId(), orientataion, false,
						previewHandler);
				break;
			default:
				break;
			}
			// Returns false so the view still handles the event itself, and the surface's click
			// listener keeps working.
			return false;
		}

	}

	// 根据滑动距离计算云台方向：0左，1右，2下，3上
	private int calculateOrientation(float distanceX, float distanceY) {
		Lg.i(
				TAG,
				"distanceX :" + distanceX + " abs :" + Math.abs(distanceX),
				false);
		Lg.i(
				TAG,
				"distanceY :" + distanceY + " abs :" + Math.abs(distanceY),
				false);
		// Horizontal movement wins ties. For example, dx -120, dy 40 gives 0; dx 30, dy -90 gives
		// 3, since upward swipes have negative y.
		int calculateOrientation;
		if (Math.abs(distanceX) >= Math.abs(distanceY)) {
			if (distanceX <= 0) {
				calculateOrientation = 0;
			} else {
				calculateOrientation = 1;
			}
		} else {
			if (distanceY > 0) {
				calculateOrientation = 2;
			} else {
				calculateOrientation = 3;
			}
		}
		Lg.i(TAG, "calculateOrientataion :" + calculateOrientation);
		return calculateOrientation;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Posts the code immediately on previewHandler.
	 */
	private void sendMsg(int what) {
		Message msg = Message.obtain();
		msg.what = what;
		previewHandler.sendMessage(msg);
	}
	/**
	 * The delayed variants post an empty message, so only the code is delivered.
	 */
	private void sendMsg(int what, int delay) {
		Message msg = Message.obtain();
		msg.what = what;
		previewHandler.sendEmptyMessageDelayed(what, delay);
	}
	private void sendDelayedMsg(int what, int delayTime, Handler handler) {
		Message meg = Message.obtain();
		meg.what = what;
		handler.sendEmptyMessageDelayed(what, delayTime);
	}

	@Override
	protected void onResume() {
		Lg.i(TAG, "onResume");
		Intent intent;
		// From API 33 a context-registered receiver must state its export status.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app and the system.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			intent = this.registerReceiver(mReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			intent = this.registerReceiver(mReceiver, intentFilter);
		}
		Lg.i(TAG, "广播注册:" + intent);
		// Talk and record views are refreshed from the controller's current state on every resume.
		updateForTalkState();
		ComBase.hideInputMethod(this);
		super.onResume();
		updateForRecord(getString(R.string.timeFormat));
		if (previewHandler != null) {
			// Pending timeout and auto-play messages are removed first, so each resume leaves one
			// AutoPlayVideo queued for 3 s.
			previewHandler.removeMessages(TimeOutEvent);
			previewHandler.removeMessages(AutoPlayVideo);
			if (findViewById(R.id.video_fullControlLayout).getVisibility() != View.VISIBLE
					&& mOrientation != Configuration.ORIENTATION_PORTRAIT) {
				findViewById(R.id.video_fullControlLayout).setVisibility(
						View.VISIBLE);
				sendDelayedMsg(HideFullToolColumns, 10 * 1000, previewHandler);
			}
			sendMsg(AutoPlayVideo, 3 * 1000);
		}
		EzVideoControl.getI().onEzResume();
	}

	@Override
	protected void onPause() {
		Lg.i(TAG, "onPause");
		// Unregisters the receiver registered in onResume; the two must stay paired or
		// unregisterReceiver throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
		super.onPause();
        // Recording is stopped before the preview, so the saved-path message is posted while the
        // state is still 3.
        handlerStopRecordEvent();
        handlerStopPreviewEvent();
	}

	// 活动结束时
	@Override
	protected void onStop() {
		Lg.i(TAG, "onStop");
		super.onStop();
		EzVideoControl.getI().onStopPreview();
		updateForStopPlayState();
	}

	// 活动关闭时
	@Override
	protected void onDestroy() {
		Lg.i(TAG, "onDestroy");
		// Closes talk and clears handler messages before the player and controller are released,
		// then detaches the orientation sensor and the surface callbacks.
		handlerCloseVoiceTalk();
		handlerHandlerExitEvent();
		EzVideoControl.getI().releaseEzPlayer();
		EzVideoControl.release();
		mOrientationListener.disableSensorOrientation();
		surfaceView.getHolder().removeCallback(this);
		surfaceView.setOnClickListener(null);
		EzVideoControl.getI().stopFlowListen();
		super.onDestroy();

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Lg.i(TAG, "surfaceCreated");
		// The controller receives the holder here and again in surfaceChanged; surfaceDestroyed
		// asks it to drop the holder.
		EzVideoControl.getI().setSurfaceHold(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Lg.i(TAG, "surfaceChanged");
		EzVideoControl.getI().setSurfaceHold(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Lg.i(TAG, "surfaceDestroyed");
		EzVideoControl.getI().destroySurfaceHold();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refreshed before the layout switch, because the talk, play and back-handling branches
		// all read it.
		mOrientation = newConfig.orientation;
		Lg.i(TAG,
				"onConfigurationChanged orientation : "
						+ newConfig.orientation);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			handlerPortraitMode();
		} else {
			handlerLandScapeMode();
		}
		updatePlayButton();
		updateForSoundState();
	}

	// 处理小屏幕下的界面加载
	private void handlerPortraitMode() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Portrait drops the fullscreen and no-limits flags, restores the top, control and
		// function bars, and gives the surface a fixed height of EzVideoControl.mPortraitModHeight
		// dp converted to pixels.
		lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(lp);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		findViewById(R.id.ezVideo_layoutTop).setVisibility(View.VISIBLE);
		findViewById(R.id.ezVideo_layoutControl).setVisibility(View.VISIBLE);
		findViewById(R.id.ezVideo_layoutFunctionColumns).setVisibility(
				View.VISIBLE);
		findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
		RelativeLayout.LayoutParams realPlayPlayRlLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				ComBase.dip2px(this,
						EzVideoControl.mPortraitModHeight));
		surfaceView.setLayoutParams(realPlayPlayRlLp);
		updateForTalkPortraitModeState();
	}

	// 处理大屏幕下的界面加载
	private void handlerLandScapeMode() {
		findViewById(R.id.ezVideo_layoutTop).setVisibility(View.GONE);
		findViewById(R.id.ezVideo_layoutControl).setVisibility(View.GONE);
		findViewById(R.id.ezVideo_layoutFunctionColumns).setVisibility(
				View.GONE);
		findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.GONE);
		WindowManager.LayoutParams lpLandScape = getWindow().getAttributes();
		// Landscape goes fullscreen, shows the control bar and stretches the surface to the whole
		// window; the bar hides after 15 s.
		lpLandScape.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(lpLandScape);
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams realPlayPlayRlLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		surfaceView.setLayoutParams(realPlayPlayRlLp);
		sendDelayedMsg(HideFullToolColumns, 15 * 1000, previewHandler);
		updateForTalkLandScapeModeState();
	}

	private void updatePlayButton() {
		// Play icon follows the controller: state 3 shows the stop image, any other state the play
		// image.
		boolean isPlay = 3 == EzVideoControl
				.getI().getPreviewState();
		if (isPlay) {
			updateForPlayingState();
		} else {
			updateForStopPlayState();
		}
	}

	// 更新录像状态
	private void updateForRecord(String str) {
		EzVideoControl.RecordState state = EzVideoControl.getI().getRecordState();
		Lg.i(TAG, "current record state :" + state.name(), false);
		switch (state) {
		case Recording:
			findViewById(R.id.recordStateLayout).setVisibility(View.VISIBLE);
			if(logSwitch) {
			    ivRecordLog.setImageResource(R.mipmap.record1);
			}else {
				ivRecordLog.setImageResource(R.mipmap.record2);
			}
			// Each call flips the flag, so successive 413 or -413 messages alternate the two
			// images.
			logSwitch = logSwitch ? false : true;
			tvRecordTitle.setText(str);
			break;
		case Close:
			findViewById(R.id.recordStateLayout).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/* 权限类型 */
	public enum Permission {
		PTZ, TALK, PLAYBACK
	}

	/* 判断是否拥有权限 */
	private boolean isHasControlPermission(SingleDevice device, Permission oper) {
		boolean isHas = false;
		// PTZ maps to the cloud authorization flag; TALK and PLAYBACK map to their own flags.
		switch (oper) {
		case PTZ:
			isHas = device.isAuthIpcCloud();
			break;
		case TALK:
			isHas = device.isAuthIpcTalk();
			break;
		case PLAYBACK:
			isHas = device.isAuthIpcPlayback();
			break;
		default:
			break;
		}
		Lg.i(TAG, "权限：" + oper + " :" + isHas);
		return isHas;
	}

	/* 判断是否在周期范围内 */
	private boolean inWeekRange(SingleDevice device) {
		boolean inWeekRange = true;
		Calendar calendar = Calendar.getInstance(); // 获取当前系统时间对象
		// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday; after this shift Monday is 1 and
		// Sunday is 7.
		int currWeek = calendar.get(Calendar.DAY_OF_WEEK); // 获取当日星期值
		currWeek--;
		if (currWeek == 0) {
			currWeek = 7;
		}
		Lg.i(TAG, "getShareStartRepeat :" + device.getShareStartRepeat());
		Lg.i(TAG, "getShareEndRepeat   :" + device.getShareEndRepeat());
		Lg.i(TAG, "今天周期:" + currWeek);
		Lg.i(
				TAG,
				"周期：" + DateHelper.getWeekValue(this, device.getShareStartRepeat()));
		// The pre-decrement maps Monday to bit 0 and Sunday to bit 6 of the shareStartRepeat mask.
		// For example, mask 0x1F (Monday to Friday) on a Saturday tests bit 5 and returns false.
		inWeekRange = (device.getShareStartRepeat() & (1 << --currWeek)) != 0;
		Lg.i(TAG, "is at week range :" + inWeekRange);
		return inWeekRange;
	}

	/* 判断是否在时间段操作内 */
	private boolean inTimeRange(SingleDevice device) {
		boolean inTimeRange = true;
		Calendar calendar = Calendar.getInstance(); // 获取当前系统时间对象
		Lg.i(
				TAG,
				"开始时间段 " + (device.getShareStart() / 3600) + " : "
						+ ((device.getShareStart() % 3600) / 60));
		Lg.i(
				TAG,
				"结束时间段 " + (device.getShareEnd() / 3600) + " : "
						+ ((device.getShareEnd() % 3600) / 60));
		Lg.i(
				TAG,
				"当前时间点 " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
						+ calendar.get(Calendar.MINUTE));
		// Seconds since midnight at minute precision, so 12:30 gives 45000. A 0 to 86400 window
		// always passes; otherwise both ends are inclusive, so 28800 to 64800 (08:00 to 18:00)
		// accepts 45000.
		int currSecond = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;
		inTimeRange = (device.getShareStart() == 0 && device.getShareEnd() == 86400)
				|| (device.getShareStart() <= currSecond && currSecond <= device
				.getShareEnd());
		return inTimeRange;
	}

	/* 检测权限 */
	private boolean checkPermission(SingleDevice device, Permission oper) {
		boolean checkPermission = true;
		// Non-virtual devices are always allowed; only virtual devices go through the checks
		// below.
		if (!device.getIsVirtual()) { // 不是虚拟设备
			return checkPermission;
		}
		// The checks run in order: flag, then weekday, then time window. Only the first failure
		// shows a toast, because each later check requires checkPermission to still be true.
		if (!isHasControlPermission(device, oper)) {
			checkPermission = false;
			switch (oper) {
			case PTZ:
				Lg.i(TAG, getString(R.string.NotPtzPression));
				Tt.show(this, getString(R.string.NotPtzPression));
				break;
			case TALK:
				Lg.i(TAG, getString(R.string.NotTalkPression));
				Tt.show(this, getString(R.string.NotTalkPression));
				break;
			case PLAYBACK:
				Lg.i(TAG, getString(R.string.NotPlaybackPression));
				Tt.show(this, getString(R.string.NotPlaybackPression));
				break;
			default:
				break;
			}
		}
		if (checkPermission && !inWeekRange(device)) {
			checkPermission = false;
			Calendar calendar = Calendar.getInstance(); // 获取当前系统时间对象
			int currWeek = calendar.get(Calendar.DAY_OF_WEEK); // 获取当日星期值
			currWeek--;
			if (currWeek == 0) {
				currWeek = 7;
			}
			// The toast inserts the weekday number, 1 for Monday to 7 for Sunday.
			Tt.show(this, String.format(
					getString(R.string.inWeekNOtPression), String.valueOf(
							currWeek)));
			Lg.i(TAG, String.format(getString(R.string.inWeekNOtPression),
					String.valueOf(currWeek)));
		}
		if (checkPermission && !inTimeRange(device)) {
			checkPermission = false;
			Tt.show(this, getString(R.string.NotTimeRange));
			Lg.i(TAG, getString(R.string.NotTimeRange));
		}
		return checkPermission;
	}
	@Override
	public void initView() {
		// The reminder stays visible only for type 1001 while the c6ControlRemind mark reads true.
		if (!MySampleDate.getSingleMark(this, "c6ControlRemind", true) || mSingleDevice.getType() != 1001) {
			findViewById(R.id.ezVideo_c6_control_remind).setVisibility(View.GONE);
		}
	}

	@Override
	public void initButton() {
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing the reminder clears the mark, so initView hides it on later visits.
				if (v.getId() == R.id.ezVideo_c6_control_remind) {
					MySampleDate.setSingleMark(PreviewActivity.this, "c6ControlRemind", false);
					findViewById(R.id.ezVideo_c6_control_remind).setVisibility(View.GONE);
				}
			}
		};
		findViewById(R.id.ezVideo_c6_control_remind).setOnClickListener(listener);
	}

	@Override
	public void initListView() {
		
	}

	private void startListerFlow() {
		EzVideoControl.OnOverFlow onOverFlow = new EzVideoControl.OnOverFlow() {
			
			@Override
			public void overFlow() {
				// On overflow, a confirm dialog's button stops the preview and leaves through
				// backMainActivity.
				showConfirmMessage(R.string.flow_remind, R.string.accept_remind,
						-1, new DialogInterface.OnClickListener[] {
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									handlerStopPreviewEvent();
									backMainActivity();
								}
							},
					});
			}

			@Override
			public void update(Object obj) {
				// Speed text arrives in obj as a String and is set through the base activity's run
				// helper.
				run(new MyBaseActivity.MyRun() {
					@Override
					public void run() {
						mSpeedTextView.setText((String) obj);
					}
				});
			}
		};
		// Registers the callbacks with the controller; handlerPlaySuccessEvent calls this on the
		// first play or when listening has stopped.
		EzVideoControl.getI().startFlowListen(onOverFlow);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In landscape, back is consumed and returns to portrait. In portrait,
			// backMainActivity runs and false is returned.
			if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
				ivZoomOutBt.callOnClick();
			} else {
				backMainActivity();
				result = false;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
