/*
 * Live preview screen for one camera device taken from the launching intent. Portrait and
 * full-screen landscape controls for play, sound, talk, record, capture, definition and
 * swipe-to-PTZ all drive the EzVideoControl singleton, and status codes come back as integer
 * messages handled by PreviewHandler on the UI thread. The preview state integer kept by
 * EzVideoControl is shared by every action. In this file 3 is set only in handlerPlaySuccessEvent,
 * and record, capture, sound, definition and talk all require it. For devices whose getIsVirtual()
 * is true, checkPermission also filters actions by per-operation flags, a weekday mask and a daily
 * time window. A broadcast can rewrite those values while the screen is open. Autoplay is
 * scheduled 3 s after init and again on every resume, preview and recording stop on pause, and the
 * controller is released on destroy.
 */
package com.norrolor.activity.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrolor.R;
import com.norrolor.control.ClumpRunUnit;
import com.norrolor.control.EzVideoControl;
import com.norrolor.data.ShareMeInfo;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.DateHelper;
import com.norrolor.helper.Lg;
import com.norrolor.helper.MyOrientationListener;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.PopupWindowsTalk;
import com.ralsanix.Tt;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class PreviewActivity extends MyBaseActivity implements SurfaceHolder.Callback, View.OnClickListener, PopupWindowsTalk.OnTalkClickListener {
	/**
	 * Message codes for PreviewHandler. MSG_PLAY_FAIL103, the 125 to 127 stages, MSG_START_PLAY,
	 * MSG_START_PLAY120031 and TimeOutEvent are also keys into updatePreviewHint. The handler's
	 * switch additionally accepts bare numeric codes such as 410, 411, 412 and the 3805xx PTZ
	 * codes.
	 */
	private static final int AutoPlayVideo = 202;
	private static final int HideFullToolColumns = 333;
	private static final int MSG_NOSPACELEFTOCAPTURE = 801;
	private static final int MSG_NOSPACELEFTORECORD = 802;
	private static final int MSG_PLAY_FAIL103 = 103;
	private static final int MSG_PLAY_SUCCESS = 102;
	private static final int MSG_START_PLAY = 207;
	private static final int MSG_START_PLAY120031 = 120031;
	private static final int MSG_START_PLAY125 = 125;
	private static final int MSG_START_PLAY126 = 126;
	private static final int MSG_START_PLAY127 = 127;
	private static final int StartPreview = 502;
	private static final int TimeOutEvent = 505;
	public static final String TAG = PreviewActivity.class.getSimpleName();
	// 监控设备
	private static SingleDevice mSingleDevice;
	// 控件
	private TextView tvRecordTitle, tvRecordFullTitle, tvVideoLevelBt, mSpeedTextView;
	private ImageView ivPlayBt, recordFull, ivFullPlayBt, ivFullSoundBt, ivFullTalkBt, ivSoundBt, ivZoomInBt, ivZoomOutBt;
	private PopupWindowsTalk mTalkPopupWindow;
	private SurfaceView surfaceView;
	private PopupWindow popupSelectLevelWindow; // popupWindow pop
	// 视频级别
	private int mCurrentVideoLevel = 1;
	/**
	 * mTempVideoLevel holds the level just requested from the popup. It is copied into
	 * mCurrentVideoLevel only when message 412 arrives, so a -412 reply leaves the committed level
	 * untouched.
	 */
	private int mTempVideoLevel = 1;
	// 方向
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	// 录像控制
	private boolean recording = false;
	// play clump
	private ClumpRunUnit mPlayClump;
	// handler
	private PreviewHandler previewHandler = new PreviewHandler(this);;
	// handler 信息
	public class PreviewHandler extends Handler {

		/**
		 * The reference is checked on every message, and a message is dropped once the referenced
		 * object has been collected. The handler is built in a field initializer, so it binds to
		 * the looper of the thread constructing the activity.
		 */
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

			// Cases read arg1, arg2 or obj only where they need them. An unknown code falls to
			// default and is ignored.
			switch (msg.what) {
			// Hides the centre play overlay before starting, so the surface is not covered while
			// it connects.
			case StartPreview: // 开启预览
				findViewById(R.id.ezVideo_CentrePlayLayout).setVisibility(View.GONE);
				handlerStartPreviewEvent();
				break;
			case TimeOutEvent: // 超时回调
				handlerTimeOutEvent();
				break;
			case AutoPlayVideo: // 自动播放视频
				handlerStartPreviewEvent();
				break;
			case HideFullToolColumns: // 隐藏全屏时变层
				hideFullColumns();
				break;
			case MSG_NOSPACELEFTOCAPTURE // 抓图没存储空间
			:
				Tt.show(getApplication(), "抓图失败,存储空间不足");
				break;
			case MSG_NOSPACELEFTORECORD // 录像中断没空间
			:
				Tt.show(getApplication(), "录像中断,存储空间不足");
				break;
			// A success cancels the 15 s timeout armed at stage 127. If the state is already 2
			// (set by a timeout or by message 133), a late success is ignored and the view stays
			// stopped.
			case MSG_PLAY_SUCCESS: // 成功开启
				removeMessages(TimeOutEvent);
				// 预览状态为2时不处理播放成功事件
				if (EzVideoControl.getI().getPreviewState() != 2) {
					handlerPlaySuccessEvent();
				}
				break;
			// arg1 is both the logged error code and the updatePreviewHint key. For example, arg1
			// 400036 opens the verify-code dialog, arg1 399997 shows Msg399997, and an unlisted
			// code hides the hint.
			case MSG_PLAY_FAIL103:
			case MSG_START_PLAY120031:
				handlerPlayFailEvent(msg.arg1, msg.arg2);
				updatePreviewHint(msg.arg1);
				break;
			case MSG_START_PLAY125: // 开启缓存5
				updatePreviewHint(MSG_START_PLAY125);
				break;
			case MSG_START_PLAY126: // 开启缓存6
				updatePreviewHint(MSG_START_PLAY126);
				break;
			case MSG_START_PLAY127: // 开启缓存7
				updatePreviewHint(MSG_START_PLAY127);
				// Stage 127 is the last loading step. If no success arrives within 15 s,
				// TimeOutEvent marks the preview stopped unless it has reached state 3 by then.
				sendDelayedMsg(TimeOutEvent, 15000, this);
				break;
			// Resets the state to 0 while connecting, reopens sound and shows the 0 percent
			// loading text.
			case MSG_START_PLAY:
				EzVideoControl.getI().setPreviewState(0);
				handlerSetSound(EzVideoControl.State.OPEN);
				updatePreviewHint(MSG_START_PLAY);
				updateForSoundState();
				break;
			case 400:// 网络不通
				Tt.show(getApplication(), getString(ComBase.NET_FAIL_REMIND_RES));
				break;
			case 410:
				updateForTalkState();
				break;
			// 抓图
			case 411:
				// obj carries the saved picture path. A null obj shows VideoDataSmall instead of
				// the saved message.
				if (msg.obj != null) {
					hintTakePicture(msg.obj.toString());
				} else {
					Tt.show(activity, getString(R.string.VideoDataSmall));
				}
				break;
			// 录像
			case 413:
				// obj is converted with toString() without a null check, so senders of 413 must
				// attach the timer text.
				updateForRecord(msg.obj.toString());
				break;
			// 录像
			case 414:
				hintTakeRecord(msg.obj.toString());
				break;
			// 设置清晰度成功
			case 412:
				// Commits the pending level, relabels the button from obj (decoded as an integer),
				// then restarts the preview that PopupWindListener stopped before sending the
				// request.
				mCurrentVideoLevel = mTempVideoLevel;
				updateSelectVideoLevel(msg.obj.toString());
				handlerStartPreviewEvent();
				updatePreviewHint(0);
				break;

			// The level change did not apply, so only the preview is restarted and the committed
			// level is left as it was.
			case -412:
				handlerStartPreviewEvent();
				updatePreviewHint(0);
				break;
			case -413:
				updateForRecord("00:00");
				break;
			// Marks the preview stopped (state 2) and resets the play icons without calling
			// onStopPreview.
			case 133:
				EzVideoControl.getI().setPreviewState(2);
				updateForStopPlayState();
				break;
			// 对讲失败
			case -410:
				handlerTalkFailEvent();
				updateForTalkState();
				break;

			// 云台控制
			case 380204:
				Tt.show(activity, getString(R.string.WaringPTZDisconnent));
				break;
			case 380515:
				Tt.show(activity, getString(R.string.WarningPTZUpLimit));
				break;
			case 380516:
				Tt.show(activity, getString(R.string.WaringPTZDownLimit));
				break;
			case 380517:
				Tt.show(activity, getString(R.string.WarningPTZLeftLimit));
				break;
			case 380518:
				Tt.show(activity, getString(R.string.WarningPTZRightLimit));
				break;
			// 7701 does the same as HideFullToolColumns.
			case 7701:
				hideFullColumns();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets fields read by MyBaseActivity: the layout resource and onCreateFlag.
	 */
	public PreviewActivity() {
		layoutResID = R.layout.ez_video_preview;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this window is shown.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The device must be read before init(), because init() dereferences mSingleDevice for its
		// type and virtual flag.
		initIntent();
		super.initActivity();
		init();
		// Built after init(). Both play buttons route clickPlayButtonEvent through it, with 1000
		// as its second constructor argument, instead of calling it directly.
		mPlayClump = new ClumpRunUnit(this, 1000);
	}

	// 获取传递过来的值
	private void initIntent() {
		Lg.i(TAG, "获取 SingleDevice 信息");
		// mSingleDevice is static, so it is shared across instances and replaced on each create.
		// The intent must carry a SingleDevice under "SingleDevice", because init() uses it
		// without a null check.
		mSingleDevice = (SingleDevice) getIntent().getSerializableExtra("SingleDevice");
	}

	// 初始化
	private void init() {
		Lg.i(TAG, "initial..");
		// 获取手机信息
		DisplayMetrics dm = new DisplayMetrics();
		// The display metrics are only logged and sizes nothing.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Lg.i(TAG, "getDefaultDisplay heightPixels :" + dm.heightPixels);
		Lg.i(TAG, "getDefaultDisplay widthPixels :" + dm.widthPixels);

		// 布局触摸事件
		findViewById(R.id.ezVideo_layout).setOnClickListener(this);
		// 返回按钮
		findViewById(R.id.ezVideo_ivBack).setOnClickListener(this);
		// 设置按钮
		findViewById(R.id.ezVideo_setBt).setOnClickListener(this);
		// 抓图按钮
		findViewById(R.id.ezVideo_layoutCapture).setOnClickListener(this);

		// 对讲
		talkCheck = (CheckBox) findViewById(R.id.ezVideo_LayoutTalkBack);
		// talkCheck mirrors the talk state. updateForTalkPortraitModeState checks and unchecks it,
		// and clickTalkEvent unchecks it when TALK is refused.
		findViewById(R.id.ezVideo_LayoutTalkBack).setOnClickListener(this);
		// 录像
		findViewById(R.id.ezVideo_recordLayout).setOnClickListener(this);
		ivFullSoundBt = (ImageView) findViewById(R.id.video_fullSoundBt);
		ivFullTalkBt = (ImageView) findViewById(R.id.video_fullTalkBt);
		findViewById(R.id.ezVideo_PlaybackBt).setOnClickListener(this);
		tvRecordTitle = (TextView) findViewById(R.id.recordState_tvTitle);
		tvRecordFullTitle = (TextView) findViewById(R.id.foscam_fullrecordState_tvTitle);
		ivFullPlayBt = (ImageView) findViewById(R.id.video_fullPlayBt);
		recordFull = (ImageView) findViewById(R.id.video_fullRecordBt);
		findViewById(R.id.video_fullRecordBt).setOnClickListener(this);
		findViewById(R.id.video_fullCaptureBt).setOnClickListener(this);
		findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
		ivZoomOutBt = (ImageView) findViewById(R.id.video_fullZooBt);
		// The zoom-out button is hidden with its word.
		((View) ivZoomOutBt.getParent()).setVisibility(View.GONE);
		ivZoomInBt = (ImageView) findViewById(R.id.ezVideo_FullBt);

		// 清晰度按钮
		tvVideoLevelBt = (TextView) findViewById(R.id.ezVideoLevel_tvBt);
		ivPlayBt = (ImageView) findViewById(R.id.ezVideo_PlayBt);
		ivSoundBt = (ImageView) findViewById(R.id.ezVideo_SoundBt);
		ivPlayBt.setOnClickListener(this);
		ivFullPlayBt.setOnClickListener(this);
		ivFullTalkBt.setOnClickListener(this);
		ivSoundBt.setOnClickListener(this);
		tvVideoLevelBt.setOnClickListener(this);
		ivFullSoundBt.setOnClickListener(this);

		surfaceView = (SurfaceView) findViewById(R.id.ezVideo_SurfaceView);
		surfaceView.getHolder().addCallback(this);
		surfaceView.setOnClickListener(this);

		// Swipe-to-PTZ is attached only for device type 1001. Other types get taps only.
		if (mSingleDevice.getType() == 1001) {
			surfaceView.setOnTouchListener(new MyTouchListener());
		}

		// 屏幕方向监听
		mOrientationListener = new MyOrientationListener(PreviewActivity.this, ivZoomInBt, ivZoomOutBt);
		// The listener was given both zoom buttons. In landscape, backMainActivity and onKeyDown
		// trigger ivZoomOutBt's click. disableSensorOrientation in onDestroy undoes this call.
		mOrientationListener.enableSensorOrientation();

		// 控制控件初始化
		EzVideoControl.Initia(this, mSingleDevice, previewHandler);
		// 重置状态
		EzVideoControl.getI().setPreviewState(0);
		// 自动开启
		sendMsg(AutoPlayVideo, 3000);
		// 停止录像状态
		handlerStopRecordEvent();
		// With the record state Close, this hides both record layouts. The "00:00" text is written
		// only while recording.
		updateForRecord("00:00");
		// 设置声音状态
		handlerSetSound(EzVideoControl.State.OPEN);
		// Sound icons are refreshed from the controller state set by the call just above.
		updateForSoundState();
		// 屏幕方向状态
		updateForScreenState();
		// 广播接收
		intentFilter = new IntentFilter();
		// TAG is the simple class name, so this literal equals TAG + ".UpdatePermissionAction",
		// which UpdateDeviceInfo compares against.
		intentFilter.addAction("PreviewActivity.UpdatePermissionAction");
		intentFilter.addAction(TAG + ".DelShareDeviceAction");
		// 存储空间不够接收
		intentFilter.addAction("android.intent.action.DEVICE_STORAGE_LOW");
		// 接收网络断开或者重连广播
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered in onResume and unregistered in onPause, so broadcasts reach it only between
		// those two calls.
		mReceiver = new UpdateDeviceInfo();
		// 停止录像
		handlerStopRecordEvent();

		// 全屏返回
		findViewById(R.id.video_fullBack).setOnClickListener(this);
		// 网速
		mSpeedTextView = (TextView) findViewById(R.id.video_speed);

		// Devices whose getIsVirtual() is true cannot open the settings screen.
		if (mSingleDevice.getIsVirtual()) {
			findViewById(R.id.ezVideo_setBt).setVisibility(View.GONE);
		}

		findViewById(R.id.voidTalk_ivCloseBt).setOnClickListener(this);
		findViewById(R.id.voidTalk_ivTalkBt).setOnClickListener(this);

		// Shows the loading text (code 0) until progress or success messages replace it.
		updatePreviewHint(0);
	}

	@Override
	public void onClick(View v) {
		ComBase.hideInputMethod(this);
		// Portrait and full-screen buttons share cases so that both layouts run the same handler.
		switch (v.getId()) {
		case R.id.ezVideo_recordLayout:
		case R.id.video_fullRecordBt:// 录像控制
			handlerRecordEvent();
			break;

		case R.id.voidTalk_ivCloseBt:
		case R.id.voidTalk_ivTalkBt:
		case R.id.ezVideo_LayoutTalkBack:
		case R.id.video_fullTalkBt: // 语音对讲 布局/ 按钮
			clickTalkEvent();
			break;

		case R.id.ezVideo_PlaybackBt:// 回放控制
			// 设备 回放 权限
			if (checkPermission(mSingleDevice, Permission.PLAYBACK) && !checkCode()) {
				// Playback opens only if checkPermission passes and checkCode() finds a stored
				// verify code. When none is stored, checkCode() opens the input dialog and the
				// screen does not change.
				Intent intent = new Intent(this, PlayBackActivity.class);
				// With CLEAR_TOP, an existing PlayBackActivity in the task is brought forward and
				// the activities above it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("SingleDevice", mSingleDevice);
				startActivity(intent);
			}
			break;

		case R.id.ezVideo_SurfaceView: // 控制台
			clickSurfaceViewEvent();
			break;

		case R.id.ezVideo_setBt: // 设置按钮
			ogSetActivity();
			break;

		case R.id.video_fullPlayBt:// 全屏播放
		case R.id.ezVideo_PlayBt: // 播放开关
			// The tap is wrapped in a MyRun and handed to mPlayClump rather than run inline.
			mPlayClump.run(new MyBaseActivity.MyRun() {
				@Override
				public void run() {
					clickPlayButtonEvent();
				}
			});
			break;

		case R.id.video_fullBack:
		case R.id.ezVideo_ivBack: // 返回按钮
			backMainActivity();
			break;

		case R.id.ezVideoLevel_tvBt: // 清晰度
			// 播放中才可以改变清晰度
			if (EzVideoControl.getI().getPreviewState() == 3) {
				selectLevel(tvVideoLevelBt);
			}
			break;

		case R.id.video_fullSoundBt:// 全屏声音
		case R.id.ezVideo_SoundBt: // 声音开关
			// 播放中才可以改变声音
			if (EzVideoControl.getI().getPreviewState() == 3) {
				clickSoundButtonEvent();
				updateForSoundState();
			}
			break;

		case R.id.video_fullCaptureBt: // 抓拍
		case R.id.ezVideo_layoutCapture: // 抓拍

			// The state and free-space checks happen inside the handler, not here.
			clickTakePictureButtonEvent();
			break;

		default:
			break;
		}
	}

	// ==========================================================
	/**
	 * 处理竖屏对讲事件
	 */
	private void handlerPortraitModeTalk() {
		// 开启预览
		if (EzVideoControl.getI().getPreviewState() != 3) {
			Tt.show(this, getString(R.string.NeedStartPreview));
			return;
		}
		Lg.i(TAG, "弹出对讲框");
	}

	/**
	 * 处理横屏对讲事件
	 */
	private void handlerLandScapeModeTalk() {
		// Opens talk with no preview-state check of its own.
		handlerStartVoiceTalk();
	}

	/**
	 * 处理录像事件
	 */
	private void handlerRecordEvent() {
		// Recording needs state 3. Otherwise both record toggles are reset, because the checkbox
		// has already flipped from this click.
		if (EzVideoControl.getI().getPreviewState() != 3) {
			Tt.show(this, getString(R.string.NeedStartPreview));
			((CheckBox) findViewById(R.id.ezVideo_recordLayout)).setChecked(false);
			recordFull.setImageResource(R.mipmap.full_video);
			return;
		}

		// A value below 10, in the unit getSdcardFreeSpace returns, aborts before the record state
		// is read. The no-space text is then shown through the handler.
		int freeSpace = com.prirodex.commbase.ComBase.getSdcardFreeSpace();
		Log.i(TAG, "free storage is " + freeSpace);

		if (freeSpace < 10) {
			// 存储空间不足，录像失败
			sendMsg(MSG_NOSPACELEFTORECORD);
			return;
		}

		Lg.i(TAG, "当前录像状态 :" + EzVideoControl.getI().getRecordState().name());
		// Only Recording and Close act. Any other record state makes the click do nothing.
		switch (EzVideoControl.getI().getRecordState()) {
		case Recording:
			// 停止录像
			handlerStopRecordEvent();
			break;
		case Close:
			// 当前无录像
			handlerStartPreviewRecordEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * 开启录像
	 */
	private void handlerStartPreviewRecordEvent() {
		Lg.i(TAG, "开启录像时，预览状态 :" + EzVideoControl.getI().getPreviewState());
		// The state check is repeated here because this method can be called on its own.
		if (EzVideoControl.getI().getPreviewState() == 3) {
			// 当前在播放中
			String filePath = ComBase.getFilePath(this) + mSingleDevice.getIpcDeviceSerial();
			// The path is ComBase.getFilePath(this) immediately followed by the device serial,
			// with no separator added here. recording marks that this activity started the record,
			// which lets the stop path post its save message.
			EzVideoControl.getI().onStartLocalRecord(filePath);
			// The flag and both toggles are set right after the start call, without waiting for
			// any reply.
			recording = true;
			CheckBox record = (CheckBox) findViewById(R.id.ezVideo_recordLayout);
			record.setChecked(true);
			recordFull.setImageResource(R.mipmap.full_recording);
		}
	}

	/**
	 * 停止录像
	 */
	private void handlerStopRecordEvent() {
		// Every stop is guarded by state 3. onPause and clickPlayButtonEvent therefore call this
		// before stopping preview, while the state still allows it.
		Lg.i(TAG, "关闭录像");
		// 停止录像
		if (EzVideoControl.getI().getPreviewState() == 3) {
			// 当前在播放中
			EzVideoControl.getI().onStopLocalRecord();

			// 414 is posted only if this activity started the record, so the save message appears
			// once per recording and repeated stops do nothing.
			if (recording) {
				String recordFileName = EzVideoControl.RECORD_FILE_PATH;
				Message.obtain(previewHandler, 414, recordFileName).sendToTarget();
				recording = false;
				CheckBox record = (CheckBox) findViewById(R.id.ezVideo_recordLayout);
				record.setChecked(false);
				recordFull.setImageResource(R.mipmap.full_video);
			}
		}
	}

	/**
	 * 超时事件
	 */
	private void handlerTimeOutEvent() {
		Lg.i(TAG, "处理超时事件");
		// 开始播放中，结束连接
		if (EzVideoControl.getI().getPreviewState() != 3) {
			// 状态可能在播放过程中改变，其状态则不改变
			EzVideoControl.getI().setPreviewState(2);
			// If playback reached 3 after the timer was armed, nothing changes. Otherwise state 2
			// makes a late success be ignored, and the timeout text is shown.
			updatePreviewHint(TimeOutEvent);
		}
	}

	/**
	 * 返回按钮的动作
	 */
	public void backMainActivity() {
		// Used by the back button, the unshare broadcast and the flow-limit dialog.
		Lg.i(TAG, "退回到主界面");
		// 不再显示引导视图
		if (mSingleDevice.getType() == 1001) {
			// Clears the guide mark so initView hides the guide from then on.
			MySampleDate.setSingleMark(this, "c6ControlRemind", false);
		}

		// In landscape the first back action clicks ivZoomOutBt instead of finishing the activity.
		if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
			ivZoomOutBt.callOnClick();
		} else {
			this.finish();
		}
	}

	/**
	 * 停止监控
	 */
	private void handlerStopPreviewEvent() {
		Lg.i(TAG, "处理停止预览事件");
		// Talk is closed before the stream stops, then talk, sound, play and record controls are
		// reset. The preview state is not set here.
		handlerCloseVoiceTalk();
		updateForTalkState(); // 更新对讲状态
		// 停止播放
		EzVideoControl.getI().onStopPreview();
		// 声音状态
		updateForSoundState();
		updateForStopPlayState();
		// 录像状态
		((CheckBox) findViewById(R.id.ezVideo_recordLayout)).setChecked(false);
		recordFull.setImageResource(R.mipmap.full_video);
	}

	/**
	 * 开启监控
	 */
	private void handlerStartPreviewEvent() {
		Lg.i(TAG, "开启预览!");
		// 时间段及权限控制
		if (checkPermission(mSingleDevice, Permission.REALPALY, true)) {
			// checkPermission is passed a trailing true, which silences the weekday and time
			// toasts. REALPALY always has its flag, so for a virtual device only the weekday or
			// time window can refuse.
			EzVideoControl.getI().onStartPreview();
		} else {
			// On refusal, the reason is written into the centre hint instead of a toast.
			TextView tv = (TextView) findViewById(R.id.previewCenter_tvTitle);
			tv.setText(R.string.NotTimeRange);
			tv.setVisibility(View.VISIBLE);
			findViewById(R.id.previewCenter_Layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 监控，开关
	 */
	private void handlerVideoSwitch() {
		Lg.i(TAG, "处理开启，或者关闭预览切换事件！");
		Lg.i(TAG, "当前视频状态：" + EzVideoControl.getI().getPreviewState());
		// States 2 and 4 start the preview and 3 stops it. State 0, used while connecting, is
		// ignored, so another tap during loading does nothing.
		switch (EzVideoControl.getI().getPreviewState()) {
		case 2:
		case 4: // 当前无播放,开始播放
			handlerStartPreviewEvent();
			updatePreviewHint(0);
			break;
		case 3: // 当前正在播放，状态为停止播放
			handlerStopPreviewEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * 开启预览失败后事件,播放失败把语音对讲也关闭
	 */
	private void handlerPlayFailEvent(int msg, int errorCode) {
		Lg.i(TAG, "预览播放失败后事件");
		// msg is arg1 of the failure message and is only logged. The screen ends stopped, with
		// talk closed and shown as ended.
		EzVideoControl.getI().onStopPreview();
		// 关闭语音对讲
		handlerCloseVoiceTalk();
		updateForStopPlayState();
		handlerTalkFailEvent();
		Lg.i(TAG, "预览播放时错误代码:" + msg);
	}

	/**
	 * 处理开启预览成功后的事件
	 */
	private void handlerPlaySuccessEvent() {
		Lg.i(TAG, "处理开启预览成功后的事件");
		// 去掉surface的后台颜色
		surfaceView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		// 设置播放状态
		EzVideoControl.getI().setPreviewState(3);
		// update ui state
		updateForPlayingState();
		// 开启声音
		handlerSetSound(EzVideoControl.State.OPEN);
		updateForSoundState();
		// 隐藏提示
		updatePreviewHint(-1);

		// The flow listener starts on the first success. It starts again only when isStopListen()
		// reports true, so repeated successes do not stack listeners.
		if (!played || EzVideoControl.getI().isStopListen()) {
			// 开始监听流量
			played = true;
			startListerFlow();
		}
	}

	private void handlerStartVoiceTalk() {
		Lg.i(TAG, "开启对讲");
		// previewHandler is passed along. The handler's 410 and -410 cases refresh the talk
		// controls.
		EzVideoControl.getI().onStartVoiceTalk(previewHandler);
	}

	private void handlerCloseVoiceTalk() {
		Lg.i(TAG, "关闭对讲");
		EzVideoControl.getI().onStopVoiceTalk(null);
	}

	/**
	 * 设置声音
	 *
	 */
	private void handlerSetSound(EzVideoControl.State state) {
		// All sound changes in this file go through here, including the reopen on every success
		// and on MSG_START_PLAY.
		Lg.i(TAG, "设置声音状态:" + state.name());
		EzVideoControl.getI().onSetPreViewSound(state);
	}

	/**
	 * 语音对讲失败后处理
	 */
	private void handlerTalkFailEvent() {
		Lg.i(TAG, "处理对讲失败后事件");
		// In portrait only the talk popup's title changes, and only if the popup exists. In
		// landscape the full-screen talk icon switches to its off image.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mTalkPopupWindow != null) {
				mTalkPopupWindow.setTitle(getString(R.string.OverTalk));
			}
		} else {
			ivFullTalkBt.setImageResource(R.mipmap.full_notalk);
		}
	}

	/**
	 * 退出
	 */
	private void handlerHandlerExitEvent() {

		// Drops the pending timeout, record-timer (413) and autoplay messages. Nulling the handler
		// afterwards makes onResume's null check skip scheduling. sendMsg has no such check.
		if (previewHandler != null) {
			previewHandler.removeMessages(TimeOutEvent);
			previewHandler.removeMessages(413);
			previewHandler.removeMessages(AutoPlayVideo);
		}
		previewHandler = null;

	}

	/**
	 * ****** start ******广播接收
	 **/
	private IntentFilter intentFilter;
	/**
	 * Set after the first play success, so the flow listener is not started again on later
	 * successes.
	 */
	private boolean played = false;
	private MyOrientationListener mOrientationListener;
	private UpdateDeviceInfo mReceiver;

	/**
	 * 广播更新权限
	 *
	 */
	public class UpdateDeviceInfo extends BroadcastReceiver {

		/**
		 * Handles three actions by string comparison. Any other action reaches no branch and is
		 * ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "接收到的广播 :" + intent.getAction());
			if (intent.getAction().equals(TAG + ".UpdatePermissionAction")) {
				ShareMeInfo info = (ShareMeInfo) intent.getSerializableExtra("shareInfo");
				updateCurrentDeviceInfo(info);
			} else if (intent.getAction().equals(TAG + ".DelShareDeviceAction")) {
				// 取消分享后
				backMainActivity();
			} else if (intent.getAction().equals("android.intent.action.DEVICE_STORAGE_LOW")) {
				// 存储空间已满
				Tt.show(PreviewActivity.this, "存储空间已满");
			}
		}
	}

	private void updateCurrentDeviceInfo(ShareMeInfo info) {

		// Does nothing if either side is null. Otherwise it overwrites the flags, the share
		// window, the weekday masks and the name on the shared device, so the next checkPermission
		// call uses the new values.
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

	/*** **** 界面跳转 **/
	/**
	 * 跳转至修改名称界面
	 */
	private void enterRenameActivity() {
		Intent intent = new Intent(PreviewActivity.this, com.norrolor.sub_activity.video_preview.IPCRenameDevice.class);
		intent.putExtra("SingleDevice", mSingleDevice);
		startActivity(intent);
	}

	/**
	 * 跳转至设置界面
	 */
	private void ogSetActivity() {
		// The device travels as a Serializable extra, as it does for playback and rename.
		Intent av_Intent = new Intent(PreviewActivity.this, com.norrolor.sub_activity.video_preview.IPCSetActivity.class);
		av_Intent.putExtra("SingleDevice", mSingleDevice);
		startActivity(av_Intent);
	}

	/** ***** 界面动作 **/

	/**
	 * 处理声音事件
	 */
	private void clickSoundButtonEvent() {
		// Toggles between OPEN and CLOSE. Any other state is left unchanged.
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

	/**
	 * 抓图提示,全屏/竖屏
	 *
	 *            抓图提示文案
	 */
	private void hintTakePicture(String strTip) {
		// The path text is only logged. The toast shows the fixed saved-message string.
		String tip = getResources().getString(R.string.capturePicturePath);
		tip += strTip;
		Toast.makeText(this, getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
		Lg.i(TAG, tip);
	}

	/**
	 * 录像提示,全屏/竖屏
	 *
	 *            录像提示文案
	 */
	private void hintTakeRecord(String strTip) {
		String tip = getResources().getString(R.string.captureRecordPath);
		tip += strTip;
		Toast.makeText(this, getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
		Lg.i(TAG, tip);
	}

	/**
	 * 更新屏幕状态
	 */
	private void updateForScreenState() {
		// Reads the real configuration, because mOrientation starts as portrait whatever the
		// device is held at.
		Lg.i(TAG, "update For Screen State :" + getResources().getConfiguration().orientation);
		if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
			// 竖屏
			handlerPortraitMode();
		} else {
			// 横屏
			handlerLandScapeMode();
		}
		updatePlayButton();
	}

	/**
	 * 更新对讲状态
	 */
	private void updateForTalkState() {
		Lg.i(TAG, "更新对讲状态");

		// mOrientation changes only in onConfigurationChanged.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏对讲框状态更新
			updateForTalkPortraitModeState();
		} else {
			// 横屏对讲框状态更新
			// 更新全屏对讲按钮状态
			updateForTalkLandScapeModeState();
		}
	}

	/**
	 * 更新横屏对讲状态
	 */
	private void updateForTalkLandScapeModeState() {
		Lg.i(TAG, "Talk LandScape Mode TalkPopupWindow is null :" + (mTalkPopupWindow == null));
		EzVideoControl.State state = EzVideoControl.getI().getVoiceTalkState();
		// 收起popuwindow
		findViewById(R.id.previewTalk_Layout).setVisibility(View.GONE);
		// 如果竖屏对讲框存在，销毁
		if (mTalkPopupWindow != null && mTalkPopupWindow.isShowing()) {
			// Any portrait talk popup is dismissed, since landscape uses the full-screen talk
			// layout instead.
			mTalkPopupWindow.setFocusable(false);
			mTalkPopupWindow.dismiss();
			Lg.i(TAG, "TalkPopup Window dismiss");
		}

		// Only OPEN and CLOSE change the full-screen talk controls. Other states leave them as
		// they are.
		switch (state) {
		case OPEN:
			findViewById(R.id.foscam_talkandreocrdstatus_fulltalklayout).setVisibility(View.VISIBLE);
			ivFullTalkBt.setImageResource(R.mipmap.full_talk);
			break;
		case CLOSE:
			findViewById(R.id.foscam_talkandreocrdstatus_fulltalklayout).setVisibility(View.GONE);
			ivFullTalkBt.setImageResource(R.mipmap.full_notalk);
			break;
		}
	}

	/**
	 * 更新竖屏对讲状态
	 */
	private void updateForTalkPortraitModeState() {
		Lg.i(TAG, "Talk Portrait Mode State");
		EzVideoControl.State state = EzVideoControl.getI().getVoiceTalkState();
		Lg.i(TAG, "get Voice Talk State :" + state.name());

		TextView speakText = (TextView) findViewById(R.id.speak_text);

		// OPEN shows the talk layout with the "off" label, and CLOSE hides it. Other states change
		// nothing.
		switch (state) {
		case OPEN:
			talkCheck.setChecked(true);
			speakText.setText(R.string.talkback_off);
			findViewById(R.id.previewTalk_Layout).setVisibility(View.VISIBLE);

			break;
		case CLOSE:
			talkCheck.setChecked(false);
			speakText.setText(R.string.talkback);
			findViewById(R.id.previewTalk_Layout).setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 更新提示
	 */
	private void updatePreviewHint(int progress) {
		// The centre layout is made visible first, then the code picks the text. Unlisted codes
		// such as -1 fall to default and hide it, which is how a play success clears the hint.
		findViewById(R.id.previewCenter_Layout).setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.previewCenter_tvTitle);
		switch (progress) {
		case 0:
			tv.setText(getString(R.string.PreviewLoading));
			break;

		case 400028:
		case MSG_PLAY_FAIL103:
			tv.setText(getString(R.string.NOT103));
			break;
		case 399997:
			tv.setText(getString(R.string.Msg399997));
			break;

		case MSG_START_PLAY120031:
			tv.setText(getString(R.string.Msg120031));
			break;
		case TimeOutEvent:
			tv.setText(getString(R.string.timeOutHint));
			break;
		case MSG_START_PLAY125:
			// previewLoad is formatted with a percentage. 125 gives "20", 126 gives "40", 127
			// gives "80" and MSG_START_PLAY gives "0".
			tv.setText(getString(R.string.previewLoad, "20"));
			break;
		case MSG_START_PLAY126:
			tv.setText(getString(R.string.previewLoad, "40"));
			break;
		case MSG_START_PLAY127:
			tv.setText(getString(R.string.previewLoad, "80"));
			break;
		case MSG_START_PLAY:
			tv.setText(getString(R.string.previewLoad, "0"));
			break;
		// 400036 leaves the previous text in place and asks for the device verify code.
		case 400036:
			showInputVerifyDialog();
			break;
		default:
			findViewById(R.id.previewCenter_Layout).setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * 更新播放中状态
	 */
	private void updateForPlayingState() {
		ivPlayBt.setImageResource(R.mipmap.preview_stopplay_btn);
		ivFullPlayBt.setImageResource(R.mipmap.bt_full_stop);
	}

	/**
	 * 停止播放状态
	 */
	private void updateForStopPlayState() {
		// After the hint is hidden, a virtual device outside its allowed window gets the
		// NotTimeRange text back. This keeps the reason visible while stopped, and the true
		// argument keeps it silent.
		ivPlayBt.setImageResource(R.mipmap.preview_play_btn);
		ivFullPlayBt.setImageResource(R.mipmap.bt_full_play);
		View view = findViewById(R.id.previewCenter_Layout);
		view.setVisibility(View.GONE);

		if (!checkPermission(mSingleDevice, Permission.REALPALY, true)) {
			TextView tv = (TextView) findViewById(R.id.previewCenter_tvTitle);
			tv.setText(R.string.NotTimeRange);
			tv.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更新声音 图标
	 */
	private void updateForSoundState() {
		Lg.i(TAG, "更新声音图标");
		Lg.i(TAG, "当前声音状态 :" + EzVideoControl.getI().getPreSoundState().name());
		// The icon set follows the controller's state, not the last click.
		switch (EzVideoControl.getI().getPreSoundState()) {
		case OPEN:
			ivSoundBt.setImageResource(R.mipmap.preview_unvoice_btn);
			ivFullSoundBt.setImageResource(R.mipmap.bt_full_sound);
			break;
		case CLOSE:
			ivSoundBt.setImageResource(R.mipmap.preview_voice_btn);
			ivFullSoundBt.setImageResource(R.mipmap.bt_full_mute);
			break;
		}
	}

	/**
	 * 选择清晰度后改变标题清晰度文本
	 *
	 *            清晰度值
	 */
	private void updateSelectVideoLevel(String videoLevel) {
		// Integer.decode also accepts "0x" and "#" hexadecimal forms and leading-zero octal. A
		// non-numeric string throws NumberFormatException.
		int level = Integer.decode(videoLevel);
		Lg.i(TAG, " Select Video Level level : " + videoLevel);
		// 0, 1 and 2 map to Fluent, SDTV and HDTV. Other values leave the label unchanged.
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

	/**
	 * 选择清晰度失败后通知
	 *
	 */
	private void hintForSelectVideoLevelFail() {
		Lg.i(TAG, "Select Video Level Fail !");
		Tt.show(this, getString(R.string.setVoidLevelFail));
	}

	/**
	 * 隐藏全屏控制栏
	 */
	private void hideFullColumns() {
		findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
	}

	/**
	 * 点击对讲
	 */
	private void clickTalkEvent() {
		// A refused TALK permission unchecks the checkbox that this click has just toggled.
		if (!checkPermission(mSingleDevice, Permission.TALK)) {
			talkCheck.setChecked(false);
			return;
		}
		Lg.i(TAG, "点击对讲键");
		Lg.i(TAG, "当前对讲状态：" + EzVideoControl.getI().getVoiceTalkState());
		// Opening needs state 3. On refusal the talk UI is refreshed so the checkbox returns to
		// unchecked.
		switch (EzVideoControl.getI().getVoiceTalkState()) {
		case OPEN:
			handlerCloseVoiceTalk();
			updateForTalkState();
			break;
		case CLOSE:
			// 未在播放时不能对讲
			if (EzVideoControl.getI().getPreviewState() != 3) {
				Tt.show(this, getString(R.string.NeedStartPreview));
				updateForTalkState();
				break;
			}
			handlerStartVoiceTalk();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击画面，横屏时显示全屏控制栏
	 */
	private void clickSurfaceViewEvent() {
		boolean isVisible = findViewById(R.id.video_fullControlLayout).getVisibility() == View.VISIBLE;
		// Only in landscape, and only while the bar is hidden, is the bar shown and a hide
		// scheduled 10 s later.
		if (mOrientation != Configuration.ORIENTATION_PORTRAIT && !isVisible) {
			findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
			sendDelayedMsg(HideFullToolColumns, 10000, previewHandler);
		}
	}

	/**
	 * 点击播放控制键
	 */
	private void clickPlayButtonEvent() {
		Lg.i(TAG, "点击播放控制键时，预览状态 :" + EzVideoControl.getI().getPreviewState());
		// States 2 and 4 start the preview, 3 stops it, and 0 or others are ignored.
		switch (EzVideoControl.getI().getPreviewState()) {
		case 2:
		case 4:
			handlerStartPreviewEvent();
			updatePreviewHint(0);
			break;
		case 3:
			// 录像中先停止录像
			switch (EzVideoControl.getI().getRecordState()) {
			// Any recording is stopped first, while the state is still 3, so the 414 save message
			// is posted before the stream stops.
			case Recording:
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

	/**
	 * 点击抓图
	 */
	private void clickTakePictureButtonEvent() {
		// Capture needs a playing preview and a free-space value of at least 10.
		if (EzVideoControl.getI().getPreviewState() != 3) {
			Tt.show(this, getString(R.string.NeedStartPreview));
			return;
		}

		int freeSpace = com.prirodex.commbase.ComBase.getSdcardFreeSpace();
		Log.i(TAG, "free storage is " + freeSpace);

		if (freeSpace < 10) {
			// 存储空间不足，抓图失败
			sendMsg(MSG_NOSPACELEFTOCAPTURE);
			return;
		}

		if (EzVideoControl.getI().getPreviewState() == 3) {
			// The picture is written under ComBase.getFilePath(this) with the device serial. The
			// handler's case 411 reports the result.
			EzVideoControl.getI().captureEzPicture(ComBase.getFilePath(this), mSingleDevice.getIpcDeviceSerial(), previewHandler);
		}
	}

	/**
	 * 设置竖屏状态
	 */
	private void handlerPortraitMode() {

		WindowManager.LayoutParams lps = this.getWindow().getAttributes();
		// Clearing FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS brings back the status bar and normal
		// window bounds.
		lps.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setAttributes(lps);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		findViewById(R.id.ezVideo_layoutTop).setVisibility(View.VISIBLE);
		findViewById(R.id.ezVideo_layoutControl).setVisibility(View.VISIBLE);
		findViewById(R.id.ezVideo_layoutFunctionColumns).setVisibility(View.VISIBLE);
		findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.VISIBLE);

		// 全屏播放控制布局不可见
		findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);

		int width = RelativeLayout.LayoutParams.MATCH_PARENT;
		// The height is EzVideoControl.mPortraitModHeight in dp, converted to pixels, and the
		// width fills the parent.
		int height = ComBase.dip2px(this, EzVideoControl.mPortraitModHeight);

		RelativeLayout.LayoutParams realPlayPlayRlLp = new RelativeLayout.LayoutParams(width, height);
		surfaceView.setLayoutParams(realPlayPlayRlLp);
		// Portrait uses the talk layout and the talk checkbox rather than the full-screen talk
		// icon.
		updateForTalkPortraitModeState();
	}

	/**
	 * 设置横屏状态
	 */
	private void handlerLandScapeMode() {
		findViewById(R.id.ezVideo_layoutTop).setVisibility(View.GONE);
		findViewById(R.id.ezVideo_layoutControl).setVisibility(View.GONE);
		findViewById(R.id.ezVideo_layoutFunctionColumns).setVisibility(View.GONE);
		findViewById(R.id.ezVideo_PlaybackLayout).setVisibility(View.GONE);
		WindowManager.LayoutParams lpLandScape = this.getWindow().getAttributes();
		// Full screen with no layout limits lets the surface, set to MATCH_PARENT below, cover the
		// whole display.
		lpLandScape.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		this.getWindow().setAttributes(lpLandScape);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// 全屏播放控制布局可见
		findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);

		int width = RelativeLayout.LayoutParams.MATCH_PARENT;
		int height = RelativeLayout.LayoutParams.MATCH_PARENT;

		RelativeLayout.LayoutParams realPlayPlayRlLp = new RelativeLayout.LayoutParams(width, height);
		surfaceView.setLayoutParams(realPlayPlayRlLp);

		// The full controls shown above hide themselves after 15 s through HideFullToolColumns.
		sendDelayedMsg(HideFullToolColumns, 15000, previewHandler);

		updateForTalkLandScapeModeState();
	}

	/**
	 * 更新播放界面状态
	 */
	private void updatePlayButton() {
		// Only state 3 counts as playing. Every other state draws the stopped icons and the
		// possible time-window hint.
		boolean isPlay = EzVideoControl.getI().getPreviewState() == 3 ? true : false;
		if (isPlay) {
			updateForPlayingState();
		} else {
			updateForStopPlayState();
		}
	}

	private boolean logSwitch = true;

	/**
	 * 更新录像控件状态
	 */
	private void updateForRecord(String result) {
		// While recording, the portrait or landscape layout is chosen from the current
		// configuration, and both title views get the same text. Close hides both layouts.
		EzVideoControl.RecordState state = EzVideoControl.getI().getRecordState();
		Lg.i(TAG, "current record state :" + state.name(), false);
		switch (state) {
		case Recording:
			boolean isPortraitMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			findViewById(R.id.recordStateLayout).setVisibility(isPortraitMode ? View.VISIBLE : View.GONE);
			findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(!isPortraitMode ? View.VISIBLE : View.GONE);
			logSwitch = !logSwitch;
			tvRecordTitle.setText(result);
			tvRecordFullTitle.setText(result);

			break;
		case Close:
			findViewById(R.id.recordStateLayout).setVisibility(View.GONE);
			findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout).setVisibility(View.GONE);
			break;
		}
	}

	/** *** 华丽的分割线 ********/
	/**
	 * 计算方向
	 *
	 *            X 移动距离
	 *            Y 移动距离
	 * @return 0 向左，1向右，2向上，3向下
	 */
	private int calculateOrientation(float distanceX, float distanceY) {
		Lg.i(TAG, "distanceX :" + distanceX + " abs :" + Math.abs(distanceX), false);
		Lg.i(TAG, "distanceY :" + distanceY + " abs :" + Math.abs(distanceY), false);

		int orientataion;

		// The larger axis decides, with ties going horizontal. For a down at (100,100) and up at
		// (40,120), distanceX is -60 and distanceY is 20, so the result is 0.
		if (Math.abs(distanceX) >= Math.abs(distanceY)) {
			if (distanceX <= 0) {
				orientataion = 0;
			} else {
				orientataion = 1;
			}

		} else {
			if (distanceY > 0) {
				orientataion = 2;
			} else {
				orientataion = 3;
			}
		}
		Lg.i(TAG, "calculateOrientataion :" + orientataion);
		return orientataion;
	}

	/**
	 * Turns each down/up pair into one PTZ command. It returns false so the surface's click
	 * listener still sees the gesture.
	 */
	private class MyTouchListener implements View.OnTouchListener {

		/** 手指按下X的坐标 **/
		private float currentX;
		/** 手指按下Y的坐标 **/
		private float currentY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Lg.i(TAG, "onTouch !", false);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the down point is stored. Moves in between are ignored, and only the net
				// displacement at the up event counts.
				currentX = event.getX();
				currentY = event.getY();
				Lg.i(TAG, "ACTION_DOWN X :" + String.valueOf(currentX), false);
				Lg.i(TAG, "ACTION_DOWN Y :" + String.valueOf(currentY), false);
				break;
			case MotionEvent.ACTION_UP:
				float distanceX = event.getX() - currentX;
				float distanceY = event.getY() - currentY;
				// Movement smaller than the system touch slop on both axes counts as a tap, and no
				// PTZ command is sent.
				int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
				if (Math.abs(distanceX) < touchSlop && Math.abs(distanceY) < touchSlop) {
					break;
				}
				calculateOrientation(distanceX, distanceY);

				Lg.i(TAG, "after UP distance X :" + String.valueOf(distanceX), false);
				Lg.i(TAG, "after UP distance Y:" + String.valueOf(distanceY), false);

				// 参数2：对应发出的消息，0向左，1向右，2向上，3向下
				int orienttation = calculateOrientation(distanceX, distanceY);
				// orienttation is always 0 to 3 here. A refused PTZ permission returns before any
				// command is sent.
				if (orienttation >= 0) {
					if (!checkPermission(mSingleDevice, Permission.PTZ)) {
						return false;
					}
				}
				// Sends the device serial, camera number, direction and false. previewHandler
				// receives the 3805xx codes shown above.
				EzVideoControl.getI().onEzControlPTZ(mSingleDevice.getIpcDeviceSerial(), mSingleDevice.getIpcCameraNo(), orienttation, false,
						previewHandler);
				break;
			}

			return false;
		}
	}

	/**
	 * Maps each operation to its device flag, with PTZ mapping to isAuthIpcCloud. REALPALY is
	 * always allowed.
	 */
	private boolean isHasControlPermission(SingleDevice device, Permission oper) {
		// 是否有相关控制权限
		boolean isHas = false;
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
		case REALPALY:
			isHas = true;
			break;
		default:
			break;
		}
		Lg.i(TAG, "权限：" + oper + " :" + isHas);
		return isHas;
	}

	private boolean inWeekRange(SingleDevice device) {
		// 是否在周期内
		boolean inRange = true;

		// Calendar counts Sunday as 1 through Saturday as 7. The decrement, with 0 wrapped to 7,
		// renumbers Monday to Sunday as 1 to 7.
		Calendar calendar = Calendar.getInstance();
		int week = calendar.get(Calendar.DAY_OF_WEEK);

		/*** Calendar类的DAY_OF_WEEK周一：2周日：1周二：3周三：4周四：5周五：6周六：7 ***/
		if (--week == 0) {
			week = 7;
		}

		Lg.i(TAG, "getShareStartRepeat :" + device.getShareStartRepeat());
		Lg.i(TAG, "getShareEndRepeat   :" + device.getShareEndRepeat());
		Lg.i(TAG, "今天周期:" + week);
		Lg.i(TAG, "周期：" + DateHelper.getWeekValue(this, device.getShareStartRepeat()));
		// Bit week-1 of getShareStartRepeat must be set. For example, Wednesday gives DAY_OF_WEEK
		// 4, week 3 and bit 2 (value 4). A mask of 5 (Monday and Wednesday) passes, and a mask of
		// 2 (Tuesday only) does not.
		if ((device.getShareStartRepeat() & 1 << (week - 1)) == 0) {
			inRange = false;
		}

		Lg.i(TAG, "is at week range :" + inRange);

		return inRange;
	}

	private boolean inTimeRange(SingleDevice device) {
		boolean inRange = true;

		Calendar calendar = Calendar.getInstance();

		Lg.i(TAG, "开始时间段 " + device.getShareStart() / 3600 + " : " + device.getShareStart() % 3600 / 60);
		Lg.i(TAG, "结束时间段 " + device.getShareEnd() / 3600 + " : " + device.getShareEnd() % 3600 / 60);
		Lg.i(TAG, "当前时间点 " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));

		// Seconds since midnight, truncated to the minute. At 08:30 this gives 8*3600+30*60 =
		// 30600.
		int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;

		// Both ends are inclusive. 30600 passes a window of 28800 to 64800 (08:00 to 18:00). A
		// start of 0 with an end of 86400 is the whole-day window.
		if ((device.getShareStart() == 0 && device.getShareEnd() == 86400) || (device.getShareStart() <= currentTime && currentTime <= device.getShareEnd())) {
			// 在时间段里
			inRange = true;
		} else {
			// 不在时间段里
			inRange = false;
		}

		return inRange;
	}

	/**
	 * REALPALY is spelled this way in every caller, so renaming must cover them all.
	 */
	public enum Permission {
		/** 云台 ***************/
		PTZ,
		/** 对讲 **************/
		TALK,
		/** 回放 **************/
		PLAYBACK,
		/** 预览 **************/
		REALPALY
	}

	/**
	 * 检查是否有权限
	 *
	 * @param oper
	 * @param showDialog
	 * @return
	 */
	private boolean checkPermission(SingleDevice device, Permission oper, boolean... showDialog) {
		boolean is = true;

		// Devices whose getIsVirtual() is false skip every check and are allowed everything.
		if (!device.getIsVirtual()) {
			// 不是虚拟设备
			return is;
		}

		// Passing any showDialog value, true or false, silences the weekday and time toasts. The
		// operation-flag toasts still show.
		boolean isReturn = showDialog.length == 0 ? false : true;

		// Checks run in order: operation flag, weekday, then time. Each later check runs only if
		// the earlier ones passed, so at most one refusal is reported.
		if (!isHasControlPermission(device, oper)) {
			is = false;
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

		if (is && !inWeekRange(device)) {
			// 不在周期范围
			is = false;
			// The day is recomputed the same way as in inWeekRange, so the message names a 1
			// (Monday) to 7 (Sunday) number.
			Calendar c = Calendar.getInstance();
			int week = c.get(Calendar.DAY_OF_WEEK);
			/*** Calendar类的DAY_OF_WEEK周一：2周日：1周二：3周三：4周四：5周五：6周六：7 ***/
			if (--week == 0) {
				week = 7;
			}
			if (!isReturn) {
				Tt.show(this, String.format(getString(R.string.inWeekNOtPression), String.valueOf(week)));
			}
			Lg.i(TAG, String.format(getString(R.string.inWeekNOtPression), String.valueOf(week)));
		}

		if (is && !inTimeRange(device)) {
			// 不在时间范围
			is = false;
			if (!isReturn) {
				Tt.show(this, getString(R.string.NotTimeRange));
			}
			Lg.i(TAG, getString(R.string.NotTimeRange));
		}
		return is;
	}

	/** *** 华丽的分割线 ******************/
	private void sendMsg(int what) {
		// Posts to previewHandler immediately and dereferences it without a null check.
		android.os.Message msg = android.os.Message.obtain();
		msg.what = what;
		previewHandler.sendMessage(msg);
	}

	private void sendMsg(int what, int lay) {
		android.os.Message msg = android.os.Message.obtain();
		msg.what = what;
		// The empty message with code what is delivered after lay milliseconds. For example,
		// sendMsg(AutoPlayVideo, 3000) starts preview 3 s later.
		previewHandler.sendEmptyMessageDelayed(what, lay);
	}

	/**
	 * 发送延时消息，默认隐藏全屏工具栏
	 */
	private void sendDelayedMsg(int what, int lay, Handler handler) {
		// Callers pass previewHandler, or this when called from inside PreviewHandler.
		android.os.Message meg = android.os.Message.obtain();
		meg.what = what;
		handler.sendEmptyMessageDelayed(what, lay);
	}

	@Override
	protected void onResume() {
		Lg.i(TAG, "onResume");
		// Paired with the unregister in onPause, so the receiver is registered once per resume.
		Intent intent = PreviewActivity.this.registerReceiver(mReceiver, intentFilter);
		Lg.i(TAG, "广播注册:" + intent);
		updateForTalkState();

		ComBase.hideInputMethod(PreviewActivity.this);
		super.onResume();
		updateForRecord("00:00");

		// Pending timeout and autoplay messages are removed before a fresh autoplay is queued, so
		// one start happens per resume. On first launch this replaces the autoplay that init()
		// posted.
		if (previewHandler != null) {
			previewHandler.removeMessages(TimeOutEvent);
			previewHandler.removeMessages(AutoPlayVideo);
			// In landscape, a resume brings the full controls back for 10 s.
			if (findViewById(R.id.video_fullControlLayout).getVisibility() != View.VISIBLE && mOrientation != Configuration.ORIENTATION_PORTRAIT) {
				findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
				sendDelayedMsg(HideFullToolColumns, 10000, previewHandler);
			}
			sendMsg(AutoPlayVideo, 3000);
		}
		EzVideoControl.getI().onEzResume();
	}

	@Override
	protected void onPause() {
		Lg.i(TAG, "onPause");

		// Recording is stopped before preview so that the 414 save message is posted while the
		// state is still 3.
		unregisterReceiver(mReceiver);
		super.onPause();
		handlerStopRecordEvent();
		handlerStopPreviewEvent();
	}

	@Override
	protected void onStop() {
		Lg.i(TAG, "onStop");
		super.onStop();
		// Stops the stream again here too.
		EzVideoControl.getI().onStopPreview();
		updateForStopPlayState();
	}

	@Override
	protected void onDestroy() {
		Lg.i(TAG, "onDestroy");
		// Talk is closed and pending messages dropped before the player and controller are
		// released. The surface callback and click listener are detached afterwards.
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

	/**
	 * ************* start******deal Surface life********************
	 **/

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Lg.i(TAG, "surfaceCreated");
		// The controller gets the holder on creation and on every change. destroySurfaceHold drops
		// it when the surface goes.
		EzVideoControl.getI().setSurfaceHold(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Lg.e(TAG, "surfaceChanged  holder = " + holder);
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
		// mOrientation is updated before the layout switch, because the talk-state updates inside
		// it branch on mOrientation.
		mOrientation = newConfig.orientation;
		Lg.i(TAG, "onConfigurationChanged orientation : " + newConfig.orientation);
		if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			// 竖屏
			handlerPortraitMode();
		} else {
			// 横屏
			handlerLandScapeMode();
		}
		updatePlayButton();
		updateForSoundState();
	}

	/** ******* 华丽的分割线 ****** */

	@Override
	public void onStart() {
		super.onStart();
	}

	private CheckBox talkCheck;

	/**
	 * Every choice stops preview first, records the pending level, sends the request and closes
	 * the popup. The handler's 412 case commits the level and restarts preview, and -412 restarts
	 * with the old level.
	 */
	private class PopupWindListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			handlerStopPreviewEvent();
			switch (v.getId()) {
			case R.id.ezVideo_tvFluentBt: // 极速

				mTempVideoLevel = 0;
				EzVideoControl.getI().selectEzVideoLevel(0, previewHandler);
				popupSelectLevelWindow.dismiss();
				break;
			case R.id.ezVideo_tvHDTVBt: // 高清

				EzVideoControl.getI().selectEzVideoLevel(2, previewHandler);
				mTempVideoLevel = 2;
				popupSelectLevelWindow.dismiss();
				break;

			case R.id.ezVideo_tvSDTVBt: // 标清

				mTempVideoLevel = 1;
				EzVideoControl.getI().selectEzVideoLevel(1, previewHandler);
				popupSelectLevelWindow.dismiss();
				break;
			}

		}

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean isDown= true;
		
		// Back in landscape clicks ivZoomOutBt and returns true so the key is consumed. In
		// portrait, backMainActivity runs and false is returned. Other keys go to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
				ivZoomOutBt.callOnClick();
			}else{
				backMainActivity();
				isDown = false;
			}
		}else{
			isDown =  super.onKeyDown(keyCode, event);
		}
		
		return isDown;
	}
	private void selectLevel(View view) {
		int hPopup = view.getHeight();
		int wPopup = view.getWidth();
		// 预览数据
		View selectLevelView = getLayoutInflater().inflate(R.layout.ez_video_preview_popupwinlevel, null);
		TextView tvHBt = (TextView) selectLevelView.findViewById(R.id.ezVideo_tvHDTVBt);
		TextView tvSBt = (TextView) selectLevelView.findViewById(R.id.ezVideo_tvSDTVBt);
		TextView tvFBt = (TextView) selectLevelView.findViewById(R.id.ezVideo_tvFluentBt);
		PopupWindListener windLisener = new PopupWindListener();
		tvHBt.setOnClickListener(windLisener);
		tvSBt.setOnClickListener(windLisener);
		tvFBt.setOnClickListener(windLisener);

		// The popup is as wide as the anchor button, its height wraps the content, and it takes
		// focus.
		popupSelectLevelWindow = new PopupWindow(selectLevelView, wPopup, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupSelectLevelWindow.setBackgroundDrawable(new BitmapDrawable());// 点空白处时，隐藏掉pop窗口
		popupSelectLevelWindow.setFocusable(true);
		popupSelectLevelWindow.setOutsideTouchable(true);

		int xDown = -(selectLevelView.getHeight() / 2);
		popupSelectLevelWindow.showAsDropDown(view, 0, selectLevelView.getHeight());
	}

	@Override
	public void initView() {

		// 是否显示C6会话控制假数据指导界面
		if (!MySampleDate.getSingleMark(PreviewActivity.this, "c6ControlRemind", true) || mSingleDevice.getType() != 1001) {
			// The guide stays visible only for type 1001 while its stored mark is still true, and
			// the mark defaults to true.
			findViewById(R.id.ezVideo_c6_control_remind).setVisibility(View.GONE);
		}

	}

	@Override
	public void initButton() {

		// Tapping the guide stores the mark as false and hides it, as leaving a type-1001 preview
		// also does.
		View.OnClickListener onclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.ezVideo_c6_control_remind: // c6会话控制假数据指导
					MySampleDate.setSingleMark(PreviewActivity.this, "c6ControlRemind", false);
					findViewById(R.id.ezVideo_c6_control_remind).setVisibility(View.GONE);
					break;

				}
			}
		};

		findViewById(R.id.ezVideo_c6_control_remind).setOnClickListener(onclickListener);
	}

	@Override
	public void initListView() {
	}

	/**
	 * Callback from PopupWindowsTalk. OPEN starts talk, and CLOSE stops it and refreshes the talk
	 * controls.
	 */
	@Override
	public void onTalkClickListener(EzVideoControl.State stateType) {
		switch (stateType) {
		case OPEN:
			handlerStartVoiceTalk();
			break;
		case CLOSE:
			handlerCloseVoiceTalk();
			updateForTalkState();
			break;
		}
	}

	private void startListerFlow() {
		// overFlow asks for confirmation, and accepting stops preview and runs the same back
		// action as the back button. update casts o to String for the speed label.
		EzVideoControl.OnOverFlow overFlow = new EzVideoControl.OnOverFlow() {

			@Override
			public void overFlow() {
				showConfirmMessage(R.string.flow_remind, R.string.accept_remind, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						PreviewActivity.this.handlerStopPreviewEvent();
						PreviewActivity.this.backMainActivity();
					}
				}

				);

			}

			@Override
			public void update(final Object o) {

				// The text is applied through the base activity's run helper rather than set
				// directly.
				PreviewActivity.this.run(new MyBaseActivity.MyRun() {

					@Override
					public void run() {
						mSpeedTextView.setText((String) o);

					}

				});

			}
		};

		EzVideoControl.getI().startFlowListen(overFlow);
	}
	
	
	
	// ************************对码***********************************
	
	
	private void showInputVerifyDialog(){
		final EditText input = new EditText(this);
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// The typed text is stored under the device serial, and preview is retried right away with
		// it.
		showCustomDialog(R.string.ez_verify_remind, R.string.Sys_Warning , input, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String inputText = input.getText().toString();
				MySampleDate date = MySampleDate.get();
				date.saveStringValue(mSingleDevice.getIpcDeviceSerial(), inputText);
				
				handlerStartPreviewEvent();
			}
		});

	}
	
	private boolean checkCode(){
		MySampleDate date = MySampleDate.get();
		String verifyCode =date.getStringValue(mSingleDevice.getIpcDeviceSerial());
		
		// True means no code is stored for this serial, and then the input dialog is opened.
		// onClick opens playback only when this returns false.
		boolean result = TextUtils.isEmpty(verifyCode);
		if (result) {

			showInputVerifyDialog();
		}
		
		return result;
	}

}
