/*
 * Runs the live-view screen for a P2P camera held by FoscamDeviceManager. It builds portrait and
 * full-screen control sets, forwards taps and gestures to a FoscamRealPlayContract presenter, and
 * redraws icons when the presenter calls back through the RealPlayView methods. Playback starts in
 * onResume through createRealPlay. It stops when the surface is destroyed, through closeVideo,
 * through the share-expiry timer or when the network drops, and onPause also ends recording and
 * flow watching. For shared (virtual) devices, checkPermission gates each action on the device's
 * grants, weekday mask and daily time window. Orientation changes swap layouts in place and
 * re-sync icons from the presenter's state; in landscape, worker threads report traffic speed and
 * mobile-data use.
 */
package com.norrolor.p2p.foscam.function;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fos.sdk.FosSdkJNI;
import com.norrolor.R;
import com.norrolor.control.NetControl;
import com.norrolor.data.SingleDevice;
import com.norrolor.helper.Lg;
import com.norrolor.helper.MyOrientationListener;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.p2p.foscam.alarmrecord.FoscamAlarmRecordPlaybackActivity;
import com.norrolor.p2p.foscam.event.StreamTypeEvent;
import com.norrolor.p2p.foscam.event.VideoSpeedEvent;
import com.norrolor.p2p.foscam.ipcsetting.FoscamIpcSettingActivity;
import com.norrolor.p2p.foscam.ipcsetting.FoscamModifyAdminAccountActivity;
import com.norrolor.peephole.brivaro.event.garrotia.push.UserElsewhereLoginEvent;
import com.norrolor.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Foscam P2P 设备预览界面
 *
 */
public class FoscamRealPlayActivity extends MyBaseActivity
		implements FoscamRealPlayContract.RealPlayView, SurfaceHolder.Callback
{
	private static final String TAG = "FoscamRealPlayActivity";

	// 枚举权限类型
	public enum Permission {PTZ, TALK, PLAYBACK, PREVIEW}

	/**
	 * Created in onCreate and detached in onDestroy; most handlers below call it without a null
	 * check, so they rely on onCreate having run.
	 */
	private FoscamRealPlayContract.RealPlayPresenter mRealPlayPresenter;// 预览界面P层
	/**
	 * One listener instance serves every tappable control; its onNoDoubleClick first applies the
	 * network and preview gates, then dispatches on the view id.
	 */
	private OnClickNoDoubleListener listener;// 不可双击按钮

	// View
	private SurfaceView mSurfaceView;// 渲染View
	private SurfaceHolder mSurfaceHolder;// SurfaceView SurfaceHolder
	private TextView mVideoRemind;// 预览提示
	private ImageView mCenterRealPlay;// SurfaceView中间播放/停止按钮
	private Button mSnapShot;// 图片抓拍按钮
	private ImageView mIvRecording;// 本地录像按钮
	private Button mTalk;// 对讲按钮
	private ImageView mRealPlay;// 实时播放/暂停按钮
	private ImageView mAudioMute;// 音频静音/开启按钮
	private TextView mVideoQuality;// 码流切换按钮
	private ImageView mRealPlayFullScreen;// 全屏或退出全屏按钮
	private ImageView ivZoomOutBt;// 退出全屏按钮
	// 全屏控制
	private Button mFullUpBack;// 全屏返回按钮
	/**
	 * Written both by the speed worker started in startListerFlow and by onVideoSpeedEvent while
	 * in landscape; whichever writes last is what shows.
	 */
	private TextView mFullScreenFlowSpeed;// 全屏下的流量数据展示TextView
	private ImageView mFullScreenPlayControl;// 全屏模式下的播放/暂停按钮
	private ImageView mFullSnapShotIv;// 全屏抓取图片
	private ImageView mFullScreenRecord;// 全屏录制视频
	private ImageView mFullScreenMute;// 全屏静音/不静音按钮
	private ImageView mFullScreenTalk;// 全屏对讲按钮
	// 参数调整
	private LinearLayout mFullPlayControlLayout;
	private LinearLayout mLayoutIpcFunction;// IPC图片抓拍、录像和对讲布局
	// 提示语
	private LinearLayout mLayoutTalkingStatusRemind;// 对讲时状态指示布局
	private LinearLayout mLayoutFullTalkingStatusRemind;// 横屏对讲时状态指示布局
	private LinearLayout mLayoutRecordingRemind;// 录制视频状态指示布局
	private LinearLayout mLayoutFullRecordingRemind;//全屏录制视频状态指示布局
	private TextView mTvRecordingShowTime;// 录制时间显示
	private TextView mTvFullRecordingShowTime;// 全屏的录制时间显示
	// ImageView
	private ImageView mRealPlayLoadingIv;// 开启、停止预览等待动画

	// 数据
	private PopupWindow mPopupVideoQuality;// 码流切换popupWindow
	/**
	 * Local mirror of recording state, flipped by the record buttons and cleared wherever this
	 * class stops recording; configLandscape and configPortrait read the presenter's
	 * isRealPlayRecording instead.
	 */
	private boolean isRecording;// 录像状态
	/**
	 * Set by ACTION_CANCEL on the talk buttons and cleared by ACTION_DOWN; a long click that
	 * arrives while it is true does not start talk.
	 */
	private boolean isTalkCancel = false;// 是否取消对讲
	/**
	 * True while a hold-to-talk started by TalkOnLongClickLIstener is active; ACTION_UP and
	 * setRealPlayStartTalkSuccessUI branch on it.
	 */
	private boolean isLongPressTalk;// 是否长按对讲
	private AnimationDrawable mRealPlayLoadingAnimationDrawable;// 等待动画
	/**
	 * Changed only in configPortrait and configLandscape; every orientation-dependent UI method
	 * uses it to pick the portrait or the full-screen views.
	 */
	private boolean isPortrait = true;// 是否竖屏
	/**
	 * Label of the quality button, captured when the popup opens; PopupWindListener compares
	 * choices against it, and the failure callback writes it back.
	 */
	private String mVideoQualityValue;// 码流
	private MyOrientationListener mOrientationListener;// 方向监听Listener
	private RealPlayNetChangeReceiver mNetworkReceiver;// 网络监听BroadCast
	private Timer mShareOverDueTimer;// 分享过期定时器
	/**
	 * Created on the thread that constructs the activity, so its posted runnables run there; a
	 * short press removes all its pending callbacks in ACTION_UP.
	 */
	private Handler mHandler = new Handler();// 长按对讲Handler
	/**
	 * Raised by the living.close broadcast, which has already logged out and cleared the SDK
	 * handle, so onDestroy then skips FoscamDeviceManager.overallRelease.
	 */
	private boolean denyToDestory = false;// 收到living.close广播后不再在onDestroy中释放资源

	/**
	 * Only fills the layout and flag fields inherited from MyBaseActivity; views are looked up
	 * later, in onCreate.
	 */
	public FoscamRealPlayActivity()
	{
		layoutResID = R.layout.activity_foscam_real_play;
		onCreateFlag = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Views are wired before the presenter exists; the click listener reads mRealPlayPresenter
		// only when a click arrives, so assigning it a few lines later is enough.
		super.initActivity();
		// 初始化界面UI
		initViews();
		// Only warns; the play attempt in onResume has its own ComBase.HAS_NET check.
		if(!NetControl.isNetworkAvailable(this))
			Tt.show(this, getString(R.string.netException));
		// 绑定Presenter
		mRealPlayPresenter = new FoscomRealPlayPresenter(this);
		// attachView hands this RealPlayView to the presenter, whose results come back through the
		// set...UI methods below; onDestroy undoes it with detachView.
		mRealPlayPresenter.attachView(this);
		// 注册网络改变监听
		registerRealPlayNetworkReceiver();

	}

	/**
	 * [初始化视图]
	 */
	private void initViews()
	{
		listener = new OnClickNoDoubleListener()
		{
			@Override
			public void onNoDoubleClick(View v)
			{
				Lg.e(TAG, "onClick().");
				// Gates run in order. With no network, only the back, settings, playback-list and
				// speak-layout ids get through. Next, audio, quality, snapshot and record ids in
				// either orientation need STATUS_PLAY. Everything else reaches the switch. For
				// example, a snapshot tap while loading shows NeedStartPreview and never reaches
				// the presenter.
				if(!ComBase.HAS_NET && v.getId() != R.id.foscam_realPlay_upBack &&
						v.getId() != R.id.video_fullBack && v.getId() != R.id.foscam_realPlay_setBt &&
						v.getId() != R.id.foscam_realPlay_visitPlayBackList &&
						v.getId() != R.id.speak_layout)
				{
					Tt.show(FoscamRealPlayActivity.this, getString(R.string.netException));
				}
				// 状态3为正在预览
				else if(mRealPlayPresenter.getRealPlayStatus() != FoscamPlayStatus.STATUS_PLAY &&
						(v.getId() == R.id.ezVideo_SoundBt || v.getId() == R.id.ezVideoLevel_tvBt ||
								v.getId() == R.id.foscam_realPlay_snapShot || v.getId() == R.id.foscam_realPlay_recording))
				{
					Tt.show(FoscamRealPlayActivity.this, getString(R.string.NeedStartPreview));
				}
				else if(mRealPlayPresenter.getRealPlayStatus() != FoscamPlayStatus.STATUS_PLAY &&
						(v.getId() == R.id.video_fullCaptureBt || v.getId() == R.id.video_fullRecordBt ||
								v.getId() == R.id.video_fullSoundBt || v.getId() == R.id.video_fullTalkBt))
				{
					Tt.show(FoscamRealPlayActivity.this, getString(R.string.NeedStartPreview));
				}
				else
				{
					// Ids with no case here, such as the full-screen toggle ezVideo_FullBt, do
					// nothing in this listener.
					switch(v.getId())
					{
						case R.id.foscam_realPlay_upBack: // 上方返回按钮
						case R.id.video_fullBack: // 全屏模式下的返回按钮
							// P2P预览界面返回
							goUpbackActivityUI();
							break;

						case R.id.video_fullPlayBt: // 全屏模式下的播放/暂停按钮
						case R.id.ezVideo_PlayBt: // 竖屏模式下播放/暂停按钮
						case R.id.center_playControl: // SurfaceView中间播放/暂停按钮
							// 判断播放控制
							if(checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.PREVIEW))
							{
								// 隐藏权限提示
								mVideoRemind.setVisibility(View.GONE);
								Log.e(TAG, "播放控制点击 status = " + mRealPlayPresenter.getRealPlayStatus());
								// STATUS_PLAY is previewing, so this tap stops playback and also ends
								// recording and hold-to-talk.
								if(mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY)
								{
									closeVideo();
								}
								else//没有播放则播放
								{
									// isPlaying also counts STATUS_START and STATUS_PREPARE, so a
									// tap while connecting sends no second PLAY request.
									if(!isPlaying())
									{
										((View) mCenterRealPlay.getParent()).setVisibility(View.GONE);
										// 显示并初始化SurfaceView
										mSurfaceView.setVisibility(View.VISIBLE);
										// 显示预览加载动画
										showRealPlayLoadingAnimation(mRealPlayLoadingIv);
										// P2P预览控制
										mRealPlayPresenter.realPlayControl(
												FoscamPlayControlType.PLAY);
									}
								}
							}
							break;
						case R.id.ezVideo_SoundBt: // 竖屏模式下静音/不静音
						case R.id.video_fullSoundBt: // 全屏模式下静音/不静音
							Log.e(TAG, "click audio mute");
							// P2P音频控制点击
							mRealPlayPresenter.enableMute(mRealPlayPresenter.isRealPlayAudioOpen() ? false : true);
							break;

						case R.id.ezVideoLevel_tvBt: // 竖屏模式下切换码流
							// P2P码流切换点击
							mVideoQualityValue = mVideoQuality.getText().toString().trim();
							selectLevel(mVideoQuality);
							break;

						case R.id.foscam_realPlay_snapShot_layout: // 竖屏模式下抓图布局
							// Re-enters this listener with the button's own id, so a tap on the
							// layout passes the same preview gate as a tap on the button.
							findViewById(R.id.foscam_realPlay_snapShot).callOnClick();
							break;

						case R.id.foscam_realPlay_snapShot: // 竖屏模式下快照按钮
						case R.id.video_fullCaptureBt: // 全屏模式下的快照按钮
							// P2P快照点击
							mRealPlayPresenter.snapShot();
							break;
						case R.id.foscam_realPlay_recording: // 竖屏模式下录影开关
						case R.id.video_fullRecordBt: // 全屏模式下录像开关
							// This toggles on each tap. onPause, closeVideo and the expiry timer
							// reset it to false when they stop recording.
							isRecording = isRecording ? false : true;
							// The flag flips before the presenter answers; the icons change only
							// in setRealPlayStartRecordingSuccessUI or
							// setRealPlayStopRecordingSuccessUI.
							if(isRecording)
							{
								// P2P开启录像点击
								mRealPlayPresenter.startRecording();
							}
							else
							{
								// P2P停止录像点击
								mRealPlayPresenter.stopRecording();
							}
							break;
						case R.id.foscam_realPlay_recording_layout: // 竖屏模式下录像布局
							findViewById(R.id.foscam_realPlay_recording).callOnClick();
							break;
						case R.id.video_fullTalkBt: // 全屏模式下对讲布局
							// P2P对讲按钮点击，开始对讲/停止对讲
							if(checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.TALK))
							{
								// Chooses between start and stop by the presenter's talking state,
								// not by isLongPressTalk.
								if(mRealPlayPresenter.isRealPlayTalking())
								{
									mRealPlayPresenter.stopTalk();
								}
								else
								{
									mRealPlayPresenter.startTalk();
								}
							}
							break;
						case R.id.speak_layout: // 竖屏模式下报警录像布局
							// Forwards to the playback-list button, so the PLAYBACK check runs
							// only once, in that case.
							findViewById(R.id.foscam_realPlay_visitPlayBackList).callOnClick();
							break;
						case R.id.foscam_realPlay_visitPlayBackList: // 竖屏模式下进入报警录像按钮
							Lg.e(TAG, "onclick record.");
							// P2P进入报警录像点击
							if(checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.PLAYBACK))
							{
								goRecordingListUI();
							}
							break;
						case R.id.foscam_realPlay_setBt:// 竖屏模式下点击P2P设置界面
							goP2pSettingUI();
							break;
					}
				}
			}
		};
		// initPortraitPlayControl creates mOrientationListener, which onResume uses, and
		// initLandscapeFunction sets mFullScreenTalk, which the shared talk touch listener resets
		// on release; both must run before any resume or touch.
		initTitle();
		initSurfaceView();
		initPortraitFunction();
		initPortraitPlayControl();
		initLandscapeFunction();
		mRealPlayLoadingIv = (ImageView) findViewById(R.id.foscamRealplayLoadingIv);
	}

	/**
	 * [标题栏初始化]
	 */
	private void initTitle()
	{
		findViewById(R.id.foscam_realPlay_upBack).setOnClickListener(listener);
		// 系统设置
		ImageView mP2PSetting = (ImageView) findViewById(R.id.foscam_realPlay_setBt);
		mP2PSetting.setOnClickListener(listener);
		// Shared (virtual) devices get no settings entry.
		if(FoscamDeviceManager.getInstance().getmFoscamDevice().getIsVirtual())
		{
			mP2PSetting.setVisibility(View.GONE);
		}
	}

	/**
	 * [初始化SurfaceView]
	 */
	private void initSurfaceView()
	{
		mSurfaceView = (SurfaceView) findViewById(R.id.ezVideo_SurfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Registers this activity's surfaceCreated, surfaceChanged and surfaceDestroyed; the
		// presenter receives the holder only in surfaceChanged.
		mSurfaceHolder.addCallback(this);
		// 添加Touch监听
		mSurfaceView.setOnTouchListener(new PTZTouchListener());
		mVideoRemind = (TextView) findViewById(R.id.foscamRealPlayRemind);
		// The centre play button shows and hides with its word.
		mCenterRealPlay = (ImageView) findViewById(R.id.center_playControl);
		mCenterRealPlay.setOnClickListener(listener);
	}

	/**
	 * [初始化竖屏IPC控制按钮]
	 */
	private void initPortraitFunction()
	{
		// IPC Function
		mLayoutIpcFunction = (LinearLayout) findViewById(R.id.layoutIpcFunction);
		// 快照
		mSnapShot = (Button) findViewById(R.id.foscam_realPlay_snapShot);
		mSnapShot.setOnClickListener(listener);
		// Returning false leaves the long press unconsumed, so the release still delivers the
		// normal click and a snapshot follows FosSdkJNI.Init().
		mSnapShot.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				FosSdkJNI.Init();
				return false;
			}
		});
		// 录像
		mIvRecording = (ImageView) findViewById(R.id.foscam_realPlay_recording);
		mIvRecording.setOnClickListener(listener);
		// 对讲
		mTalk = (Button) findViewById(R.id.foscam_realPlay_talk);
		// The touch listener sees each event first and returns false on ACTION_DOWN, so the view's
		// own long-press detection can still fire TalkOnLongClickLIstener.
		mTalk.setOnTouchListener(new TalkOnLongTouchListener());
		mTalk.setOnLongClickListener(new TalkOnLongClickLIstener());
		// 播放历史
		findViewById(R.id.foscam_realPlay_visitPlayBackList).setOnClickListener(listener);
	}

	/**
	 * [初始化竖屏播放控制]
	 */
	private void initPortraitPlayControl()
	{
		// 展示播放动画控制
		findViewById(R.id.ezVideo_layoutControl).setVisibility(View.VISIBLE);
		mRealPlay = (ImageView) findViewById(R.id.ezVideo_PlayBt);
		mRealPlay.setOnClickListener(listener);
		mAudioMute = (ImageView) findViewById(R.id.ezVideo_SoundBt);
		mAudioMute.setOnClickListener(listener);
		// 码流、全屏切换控制
		mVideoQuality = (TextView) findViewById(R.id.ezVideoLevel_tvBt);
		mVideoQuality.setOnClickListener(listener);
		// Starts as Fluent, which setRealPlayVideoQualitySuccessUI maps to quality code 2.
		mVideoQuality.setText(getResources().getString(R.string.Fluent));
		mRealPlayFullScreen = (ImageView) findViewById(R.id.ezVideo_FullBt);
		mRealPlayFullScreen.setOnClickListener(listener);
		// 全屏收回按键
		ivZoomOutBt = (ImageView) findViewById(R.id.video_fullZooBt);
		// 初始化方向监听
		mOrientationListener = new MyOrientationListener(this, mRealPlayFullScreen, ivZoomOutBt);
		// Enabled here and again in every onResume, and disabled in onPause. Both full-screen
		// buttons are handed to this listener, and back handling leaves landscape through
		// ivZoomOutBt.callOnClick().
		mOrientationListener.enableSensorOrientation();
		// 状态布局
		mLayoutTalkingStatusRemind = (LinearLayout) findViewById(R.id.foscam_talkandreocrdstatus_talklayout);
		mLayoutRecordingRemind = (LinearLayout) findViewById(R.id.foscam_talkandreocrdstatus_recordlayout);
		// 录像时间显示
		mTvRecordingShowTime = (TextView) findViewById(R.id.foscam_recordState_tvTitle);
		// These surrounding layouts forward to their buttons through callOnClick in the shared
		// listener.
		findViewById(R.id.foscam_realPlay_snapShot_layout).setOnClickListener(listener);
		findViewById(R.id.foscam_realPlay_recording_layout).setOnClickListener(listener);
		findViewById(R.id.speak_layout).setOnClickListener(listener);
	}

	/**
	 * [横屏控制初始化]
	 */
	private void initLandscapeFunction()
	{
		// 全屏按钮布局
		mFullUpBack = (Button) findViewById(R.id.video_fullBack);
		mFullUpBack.setOnClickListener(listener);
		// 全屏流量显示
		mFullScreenFlowSpeed = (TextView) findViewById(R.id.video_speed);
		// 全屏播放布局
		mFullPlayControlLayout = (LinearLayout) findViewById(R.id.fullPlayControlLayout);
		// Visible from the start, but switchPlayIconWithLandscape hides it whenever a stop is
		// drawn in landscape.
		mFullPlayControlLayout.setVisibility(View.VISIBLE);
		// 全屏播放控制
		mFullScreenPlayControl = (ImageView) findViewById(R.id.video_fullPlayBt);
		mFullScreenPlayControl.setOnClickListener(listener);
		// 全屏模式下抓图
		mFullSnapShotIv = (ImageView) findViewById(R.id.video_fullCaptureBt);
		mFullSnapShotIv.setOnClickListener(listener);
		// 全屏模式下录影
		mFullScreenRecord = (ImageView) findViewById(R.id.video_fullRecordBt);
		mFullScreenRecord.setOnClickListener(listener);
		// 全屏模式下静音
		mFullScreenMute = (ImageView) findViewById(R.id.video_fullSoundBt);
		mFullScreenMute.setOnClickListener(listener);
		// 全屏模式下对讲
		mFullScreenTalk = (ImageView) findViewById(R.id.video_fullTalkBt);
		// 全屏模式对讲添加事件监听
		mFullScreenTalk.setOnTouchListener(new TalkOnLongTouchListener());
		// Same talk listeners as the portrait button; their ACTION_UP branch resets both the
		// portrait and the full-screen talk visuals, whichever button was held.
		mFullScreenTalk.setOnLongClickListener(new TalkOnLongClickLIstener());
		// 添加横屏状态提示
		mLayoutFullTalkingStatusRemind = (LinearLayout) findViewById(R.id.foscam_talkandreocrdstatus_fulltalklayout);
		mLayoutFullRecordingRemind = (LinearLayout) findViewById(R.id.foscam_talkandreocrdstatus_fullrecordlayout);
		mTvFullRecordingShowTime = (TextView) findViewById(R.id.foscam_fullrecordState_tvTitle);
	}

	/**
	 * [判断是否在播放中]
	 *
	 * @return [播放状态]
	 */
	public boolean isPlaying()
	{
		// Only STATUS_PLAY is treated as previewing elsewhere. STATUS_START and STATUS_PREPARE just block a new play
		// request.
		switch(mRealPlayPresenter.getRealPlayStatus())
		{
			case FoscamPlayStatus.STATUS_START:
			case FoscamPlayStatus.STATUS_PLAY:
			case FoscamPlayStatus.STATUS_PREPARE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * [显示长按说话弹出窗口]
	 */
	private PopupWindow popupWindow = new PopupWindow();

	/**
	 * Relabels the portrait talk button and shows the shared popupWindow below the control area.
	 * The popup takes the release image's minimum size and is centred on the area: with a 1080 px
	 * area and a 400 px image, the x offset is 540 - 200 = 340 and the y offset is 10.
	 */
	private void showTalkLongPressedPopupWindow()
	{
		mTalk.setText(getResources().getString(R.string.Foscam_Talk_ReleaseToSend));
		mTalk.setTextColor(getResources().getColor(R.color.main_background));
		View contentView = LayoutInflater.from(this).inflate(R.layout.foscam_releasetosendlayout, null);
		View view = findViewById(R.id.realPlayControlArea);
		Drawable releasePopupWindow = getResources().getDrawable(R.mipmap.releasepopupwindowbg);
		popupWindow.setContentView(contentView);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(releasePopupWindow.getMinimumWidth());
		popupWindow.setHeight(releasePopupWindow.getMinimumHeight());
		popupWindow.showAsDropDown(view, (view.getWidth() / 2) - (popupWindow.getWidth() / 2), 10);
	}

	/**
	 * [显示全屏幕长按说话弹出窗口]
	 */
	private void showFullScreenTalkLongPressedPopupWindow()
	{
		// Same popup content, but centred on the whole window because the portrait control area is
		// hidden in landscape; it also swaps in the full-screen talking icon.
		View contentView = LayoutInflater.from(this).inflate(R.layout.foscam_releasetosendlayout, null);
		Drawable releasePopupWindow = getResources().getDrawable(R.mipmap.releasepopupwindowbg);
		popupWindow.setContentView(contentView);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(releasePopupWindow.getMinimumWidth());
		popupWindow.setHeight(releasePopupWindow.getMinimumHeight());
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		mFullScreenTalk.setImageResource(R.mipmap.full_talking);
	}

	@Override
	protected void onResume()
	{
		Log.e(TAG, "enter onResume." + hashCode());
		super.onResume();
		mOrientationListener.enableSensorOrientation();
		// Registered on every resume and unregistered in onPause, keeping the pair balanced;
		// EventBus rejects a second registration of the same subscriber.
		EventBus.getDefault().register(this);

		// Each resume schedules the share-expiry timer and, if PREVIEW passes, requests a new
		// session using the current device's stored connection values. A shared device outside its
		// weekday or time window shows the NotTimeRange notice instead, with no toast, because
		// checkPermission suppresses toasts for PREVIEW.
		if(ComBase.HAS_NET)

		{
			// 开启分享到期定时器
			startShareOverDueTimer();
			// 判断播放状态
			if(checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(),
					FoscamRealPlayActivity.Permission.PREVIEW))
			{
				// 隐藏权限提示
				mVideoRemind.setVisibility(View.GONE);
				// Recording does not survive a pause, so the local flag is reset before the new
				// session starts.
				isRecording = false;
				// 显示并初始化SurfaceView
				mSurfaceView.setVisibility(View.VISIBLE);
				// 显示预览加载动画
				showRealPlayLoadingAnimation(mRealPlayLoadingIv);
				// P2P预览播放控制
				((View) mCenterRealPlay.getParent()).setVisibility(View.GONE);
				mRealPlayPresenter.createRealPlay(FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp(),
						FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(),
						FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername(),
						FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pPassword(),
						FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(),
						FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(), 0, 0);
				// 改变按钮状态在播放成功回调时
			}
			else
			{
				// 显示权限提示
				mVideoRemind.setVisibility(View.VISIBLE);
				mVideoRemind.setText(getResources().getString(R.string.NotTimeRange));
			}
		}else

		{
			// 网络未连接
			Tt.show(this, getString(R.string.netException));
		}

	}

	@Override
	protected void onPause()
	{
		Log.e(TAG, "activity onPause()");
		// Mirrors the register call in onResume, so no stream-type, speed or login events arrive
		// while paused.
		EventBus.getDefault().unregister(this);

		// 取消分享过期Timer
		dismissShareOverDueTimer();
		// 隐藏SurfaceView
		mSurfaceView.setVisibility(View.INVISIBLE);
		if(mRealPlayPresenter != null)
		{
			// P2P录像
			if(isRecording)
			{
				// 最小化时，停止录像后切换图标
				mRealPlayPresenter.stopRecording();
				// The portrait icon and strip are reset here directly instead of waiting for
				// setRealPlayStopRecordingSuccessUI; isRecording itself is reset in the next
				// onResume.
				mLayoutRecordingRemind.setVisibility(View.GONE);
				mIvRecording.setBackgroundResource(R.mipmap.videos);
			}

		}
		// Makes both flow-watching loops exit at their next check; a later startListerFlow begins
		// a new session.
		stopFlowListen();
		mOrientationListener.disableSensorOrientation();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		Lg.e(TAG, "onStop()" + hashCode());

		// The shared talk popup is dismissed so it is not left showing while the activity is
		// stopped.
		if(popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Lg.e(TAG, "onDestroy()" + hashCode());
		// 取消网络监听
		unRegisterRealPlayNetworkReceiver();
		// detachView pairs with attachView in onCreate; the SDK session is then released, unless
		// living.close has already done it.
		mRealPlayPresenter.detachView();
		// 释放资源
		if(!denyToDestory)
			FoscamDeviceManager.getInstance().overallRelease();
		super.onDestroy();
	}

	@Override
	public void initView()
	{
	}

	@Override
	public void initButton()
	{
	}

	@Override
	public void initListView()
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// 横屏时先退出全屏
				if(!isPortrait)
				{
					// In landscape the back key is consumed and only leaves full screen.
					ivZoomOutBt.callOnClick();
					return true;
				}
			// In portrait the back case falls through to here, and the key reaches the default
			// handling, which can finish the activity.
			default:
				break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * [进入P2P系统设置属性界面]
	 */
	@Override
	public void goP2pSettingUI()
	{
		Intent intent = new Intent(this, FoscamIpcSettingActivity.class);
		startActivity(intent);

	}

	/**
	 * [进入P2P报警录像界面]
	 */
	@Override
	public void goRecordingListUI()
	{
		Intent intent = new Intent(this, FoscamAlarmRecordPlaybackActivity.class);
		startActivity(intent);
	}

	/**
	 * [回到APP主界面]
	 */
	public void backMainActivity()
	{
	}

	/**
	 * [返回父类界面UI]
	 */
	@Override
	public void goUpbackActivityUI()
	{
		// Mirrors the back key: in landscape the back buttons only leave full screen, and only
		// portrait finishes.
		if(!isPortrait)
		{
			ivZoomOutBt.callOnClick();
		}
		else
		{
			finish();
		}
	}

	/**
	 * [开始播放P2P回调]
	 */
	@Override
	public void startRealPlay()
	{
	}

	/**
	 * [暂停播放P2P回调]
	 */
	@Override
	public void pauseRealPlay()
	{
	}

	/**
	 * [停止播放P2P回调]
	 */
	@Override
	public void stopRealPlay()
	{
	}

	/**
	 * [开启静音P2P回调]
	 */
	@Override
	public void openMute()
	{
	}

	/**
	 * [关闭静音P2P回调]
	 */
	@Override
	public void closeMute()
	{
	}

	/**
	 * [设置预览显示清晰度P2P回调]
	 */
	@Override
	public void setResulotion()
	{
	}

	/**
	 * [切换全屏模式P2P回调]
	 */
	@Override
	public void switchFullScreenPlay()
	{
	}

	/**
	 * [快照抓拍P2P回调]
	 */
	@Override
	public void snapShot()
	{
		// Forwards to the presenter, the same call the snapshot buttons make.
		mRealPlayPresenter.snapShot();
	}

	/**
	 * [开启录像P2P回调]
	 */
	@Override
	public void startRecording()
	{
	}

	/**
	 * [停止录像P2P回调]
	 */
	@Override
	public void stopRecording()
	{
	}

	/**
	 * [开启对讲P2P回调]
	 */
	@Override
	public void startTalk()
	{
	}

	/**
	 * [关闭对讲P2P回调]
	 */
	@Override
	public void stopTalk()
	{
	}

	/**
	 * [显示加载动画]
	 */
	@Override
	public void setRealPlayLoadingUI()
	{
		showRealPlayLoadingAnimation(mRealPlayLoadingIv);
	}

	@Override
	public void setRealPlayLoadingSuccessUI()
	{
		// Draws the stop icon for the current orientation, since with playback running the next
		// tap stops it.
		switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.PLAY);
		dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
		// 开始监听流量
		if(!isPortrait)
		{
			// Traffic readouts run only in landscape; configLandscape starts them later if
			// playback began in portrait.
			startListerFlow();
		}
	}

	@Override
	public void setRealPlayLoadingFailUI(String failedDescription)
	{
		Lg.e(TAG, "setRealPlayLoadingFailUI()");
		// Shows the failure when the activity is the top task's top activity or, failing that,
		// when PREVIEW passes, which is always the case for a non-virtual device.
		if(isForeground(this, getComponentName().getClassName()) ||
				checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.PREVIEW))
		{

			dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
			Tt.show(this, failedDescription);
			((View) mCenterRealPlay.getParent()).setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void setRealPlayStopSuccessUI()
	{
		// 隐藏SurfaceView
		mSurfaceView.setVisibility(View.INVISIBLE);
		// 关闭加载界面
		dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
		// The STOP branch also brings back the centre play button, in either orientation.
		switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.STOP);
	}

	@Override
	public void setRealPlayStopFailaUI()
	{

	}

	@Override
	public void setRealPlayOpenMuteSuccessUI()
	{
		switchAudioMuteIconWithScreenOrientation(isPortrait, true);
	}

	@Override
	public void setRealPlayOpenMuteFailUI()
	{

	}

	@Override
	public void setRealPlayCloseMuteSuccessUI()
	{
		switchAudioMuteIconWithScreenOrientation(isPortrait, false);
	}

	@Override
	public void setRealPlayCloseMuteFailUI()
	{

	}

	@Override
	public void setRealPlayVideoQualitySuccessUI(int videoQuality)
	{
		// 码流修改成功
		switch(videoQuality)
		{
			// Codes: 0 is HDTV, 1 is SDTV and 2 is Fluent, matching PopupWindListener and the
			// StreamTypeEvent path; any other value leaves the label unchanged.
			case 0:
				mVideoQuality.setText(getResources().getString(R.string.HDTV));
				break;
			case 1:
				mVideoQuality.setText(getResources().getString(R.string.SDTV));
				break;
			case 2:
				mVideoQuality.setText(getResources().getString(R.string.Fluent));
				break;
		}
	}

	@Override
	public void setRealPlayVideoQualityFailUI()
	{
		// 码流修改失败，恢复原码流显示
		mVideoQuality.setText(mVideoQualityValue);
	}

	@Override
	public void setRealPlayStartTalkLoadingUI()
	{

	}

	/**
	 * [开始对讲回调UI]
	 */
	@Override
	public void setRealPlayStartTalkSuccessUI()
	{
		// Only hold-to-talk gets the status strip and popup; a talk started any other way changes
		// nothing here. configLandscape and configPortrait call this again to move the strip to
		// the new orientation.
		if(isLongPressTalk)
		{
			if(isPortrait)
			{
				mLayoutTalkingStatusRemind.setVisibility(View.VISIBLE);
				mLayoutFullTalkingStatusRemind.setVisibility(View.GONE);
				showTalkLongPressedPopupWindow();
			}
			else
			{
				mLayoutFullTalkingStatusRemind.setVisibility(View.VISIBLE);
				mLayoutTalkingStatusRemind.setVisibility(View.GONE);
				showFullScreenTalkLongPressedPopupWindow();
			}
		}
	}

	@Override
	public void setRealPlayStartTalkFailUI(String failedDescription)
	{
		Tt.show(this, failedDescription);

	}

	/**
	 * [停止对讲回调UI]
	 */
	@Override
	public void setRealPlayStopTalkSuccessUI()
	{
		Lg.e(TAG, "StopTalkSuccess");
		mLayoutTalkingStatusRemind.setVisibility(View.GONE);
		mLayoutFullTalkingStatusRemind.setVisibility(View.GONE);
		// Resets the full-screen icon that showFullScreenTalkLongPressedPopupWindow changed.
		mFullScreenTalk.setImageResource(R.mipmap.full_notalk);
		if(popupWindow.isShowing())
			popupWindow.dismiss();
	}

	@Override
	public void setRealPlayStopTalkFailUI()
	{
		Lg.e(TAG, "StopTalkFail");
	}

	@Override
	public void setRealPlaySnapShotSuccessUI()
	{
		Toast.makeText(SysApp.context, getResources().getString(R.string.Foscam_Savedmyphotoalbum),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setRealPlaySnapShotSuccessWithDetailInfoUI(String detailInfo)
	{
		// A non-empty detail string shows nothing; only an empty or null one falls back to the
		// plain success toast.
		if(TextUtils.isEmpty(detailInfo))
		{
			setRealPlaySnapShotSuccessUI();
		}
	}

	@Override
	public void setRealPlaySnapShotFailUI()
	{

	}

	/**
	 * [快照时判断是否开始视频播放显示错误信息]
	 */
	@Override
	public void showSnapShotWithoutVideoPreviewError()
	{
		Tt.show(this, getResources().getString(R.string.NeedStartPreview));
	}

	/**
	 * [录像时判断是否开始视频播放显示错误信息]
	 */
	@Override
	public void showRecordingWithoutVideoPreviewError()
	{
		Tt.show(this, getResources().getString(R.string.NeedStartPreview));
	}

	/**
	 * [开始录像回调UI]
	 */
	@Override
	public void setRealPlayStartRecordingSuccessUI()
	{
		// Resets the elapsed label to 00:00 for the orientation in use; setUpdateRecordingTime
		// then writes later values to the same label.
		if(isPortrait)
		{
			mLayoutFullRecordingRemind.setVisibility(View.GONE);
			mLayoutRecordingRemind.setVisibility(View.VISIBLE);
			mTvRecordingShowTime.setText("00:00");
			mIvRecording.setBackgroundResource(R.mipmap.videosdown);
		}
		else
		{
			mLayoutRecordingRemind.setVisibility(View.GONE);
			mLayoutFullRecordingRemind.setVisibility(View.VISIBLE);
			mFullScreenRecord.setImageResource(R.mipmap.full_recording);
			mTvFullRecordingShowTime.setText("00:00");
		}

	}

	@Override
	public void setRealPlayStartRecordingSuccessWithDetailInfoUI(String detailInfo)
	{
		// Same rule as the snapshot variant: only an empty or null detail string shows the
		// recording UI.
		if(TextUtils.isEmpty(detailInfo))
		{
			setRealPlayStartRecordingSuccessUI();
		}
	}

	@Override
	public void setRealPlayStartRecordingFailUI()
	{

	}

	/**
	 * [停止录像回调UI]
	 */
	@Override
	public void setRealPlayStopRecordingSuccessUI()
	{
		// P2P回调录像停止成功，通知UI变化
		mLayoutRecordingRemind.setVisibility(View.GONE);
		// Both orientations are reset, because recording may have started in the other one; the
		// same saved-to-album toast used for snapshots follows.
		mIvRecording.setBackgroundResource(R.mipmap.videos);
		mLayoutFullRecordingRemind.setVisibility(View.GONE);
		mFullScreenRecord.setImageResource(R.mipmap.full_video);
		Toast.makeText(SysApp.context, getResources().getString(R.string.Foscam_Savedmyphotoalbum),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setRealPlayStopRecordingFailUI()
	{

	}

	/**
	 * [录像上端时间计时器]
	 */
	@Override
	public void setUpdateRecordingTime(String time)
	{
		// Empty or null times are ignored. After an orientation change mid-recording, only the
		// label of the new orientation keeps updating.
		if(!TextUtils.isEmpty(time))
		{
			if(isPortrait)
			{
				mTvRecordingShowTime.setText(time);
			}
			else
			{
				mTvFullRecordingShowTime.setText(time);
			}
		}
	}

	/**
	 * [弹出提示跳转管理员账号密码修改界面]
	 */
	@Override
	public void goModifyAdminNameAndPassword()
	{
		// A single-button dialog whose handler opens the admin account screen on top of this one,
		// without finishing this activity.
		showConfirmMessage(R.string.Foscam_Admin_Conflict,
				new DialogInterface.OnClickListener[] {new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int which)
					{
						Intent intent = new Intent(FoscamRealPlayActivity.this,
								FoscamModifyAdminAccountActivity.class);
						startActivity(intent);
					}
				}});
	}

	/**
	 * [Presenter接口实现 无需实现]
	 */
	@Override
	public void setPresenter(FoscamRealPlayContract.RealPlayPresenter realPlayPresenter)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.e(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The presenter receives the holder only here, on each size or format change, never in
		// surfaceCreated.
		if(mRealPlayPresenter != null)
		{
			mRealPlayPresenter.setSurfaceHolder(holder);
			mSurfaceHolder = holder;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// 释放流资源
		Log.e(TAG, "surfaceDestroyed");
		// Losing the surface always stops playback. A SurfaceView loses its surface when hidden,
		// so the INVISIBLE set in onPause also leads here.
		if(mRealPlayPresenter != null)
		{
			mRealPlayPresenter.realPlayControl(FoscamPlayControlType.STOP);
		}
		// Cleared so the field never keeps a destroyed holder.
		mSurfaceHolder = null;

	}

	/**
	 * [根据屏幕方向切换播放图标]
	 * 
	 * @param isPortrait [true为竖屏,false为横屏]
	 * @param playControlType [播放控制类型]
	 */
	private void switchPlayIconWithScreenOrientation(boolean isPortrait, FoscamPlayControlType playControlType)
	{
		if(isPortrait)
		{
			switchPlayIconWithPortrait(playControlType);
		}
		else
		{
			switchPlayIconWithLandscape(playControlType);
		}
	}

	/**
	 * [根据屏幕方向切换静音图标]
	 * 
	 * @param isPortrait [true为竖屏,false为横屏]
	 * @param isOpen [音频是否开启]
	 */
	private void switchAudioMuteIconWithScreenOrientation(boolean isPortrait, boolean isOpen)
	{
		if(isPortrait)
		{
			switchAudioMuteIconWithProtrait(isOpen);
		}
		else
		{
			switchAudioMuteIconWithLandscape(isOpen);
		}
	}

	private void switchAudioMuteIconWithProtrait(boolean isOpen)
	{
		if(isOpen)
		{
			mAudioMute.setImageResource(R.mipmap.preview_unvoice_btn);
		}
		else
		{
			mAudioMute.setImageResource(R.mipmap.preview_voice_btn);
		}
	}

	private void switchAudioMuteIconWithLandscape(boolean isOpen)
	{
		if(isOpen)
		{
			mFullScreenMute.setImageResource(R.mipmap.bt_full_sound);
		}
		else
		{
			mFullScreenMute.setImageResource(R.mipmap.bt_full_mute);
		}
	}

	private void switchPlayIconWithPortrait(FoscamPlayControlType playType)
	{
		// Only the STOP branch touches the centre play button; the PLAY paths hide it themselves
		// in the click handler and in onResume.
		if(playType == FoscamPlayControlType.PLAY)
		{
			mRealPlay.setImageResource(R.mipmap.preview_stopplay_btn);
		}
		else if(playType == FoscamPlayControlType.STOP)
		{
			mRealPlay.setImageResource(R.mipmap.preview_play_btn);
			((View) mCenterRealPlay.getParent()).setVisibility(View.VISIBLE);
		}
	}

	private void switchPlayIconWithLandscape(FoscamPlayControlType fullScreenPlayType)
	{
		if(fullScreenPlayType == FoscamPlayControlType.PLAY)
		{
			mFullPlayControlLayout.setVisibility(View.VISIBLE);
			mFullScreenFlowSpeed.setVisibility(View.VISIBLE);
			mFullScreenPlayControl.setImageResource(R.mipmap.bt_full_stop);
		}
		else if(fullScreenPlayType == FoscamPlayControlType.STOP)
		{
			mFullPlayControlLayout.setVisibility(View.GONE);
			((View) mCenterRealPlay.getParent()).setVisibility(View.VISIBLE);
			mFullScreenFlowSpeed.setVisibility(View.GONE);
			mFullScreenPlayControl.setImageResource(R.mipmap.bt_full_play);
		}
	}

	/**
	 * [码流Popup显示位置及事件监听]
	 * 
	 * @param view [被显示的View]
	 */
	private void selectLevel(View view)
	{
		// The popup is exactly as wide as the quality button, and all three choices share one
		// PopupWindListener.
		int h = view.getHeight();
		int w = view.getWidth();
		View viewLevel = getLayoutInflater().inflate(R.layout.ez_video_preview_popupwinlevel, null);
		TextView tvHBt = (TextView) viewLevel.findViewById(R.id.ezVideo_tvHDTVBt);
		TextView tvSBt = (TextView) viewLevel.findViewById(R.id.ezVideo_tvSDTVBt);
		TextView tvFBt = (TextView) viewLevel.findViewById(R.id.ezVideo_tvFluentBt);

		PopupWindListener listener = new PopupWindListener();
		tvHBt.setOnClickListener(listener);
		tvSBt.setOnClickListener(listener);
		tvFBt.setOnClickListener(listener);
		mPopupVideoQuality = new PopupWindow(viewLevel, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		mPopupVideoQuality.setBackgroundDrawable(new BitmapDrawable());
		mPopupVideoQuality.setFocusable(true);
		mPopupVideoQuality.setOutsideTouchable(true);
		int a = -viewLevel.getHeight() / 2;
		// 参数anchor，表示参照该视图来显示自己,xoff/yoff表示弹出窗口偏移当前视图的值
		mPopupVideoQuality.showAsDropDown(view, 0, viewLevel.getHeight());
	}

	/**
	 * [弹出码流列表点击事件监听器]
	 */
	private class PopupWindListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Any choice, even the current quality, first stops recording and clears the flag, so
			// no recording spans a quality change.
			mRealPlayPresenter.stopRecording();
			isRecording = false;

			switch(v.getId())
			{
				case R.id.ezVideo_tvHDTVBt:// 高清
					// Compared with the label captured when the popup opened; picking the quality
					// already shown only dismisses the popup.
					if(!mVideoQualityValue.equals(getResources().getString(R.string.HDTV)))
					{
						mRealPlayPresenter.setVideoQuality(0);
					}
					mPopupVideoQuality.dismiss();
					break;
				case R.id.ezVideo_tvSDTVBt:// 标清
					if(!mVideoQualityValue.equals(getResources().getString(R.string.SDTV)))
					{
						mRealPlayPresenter.setVideoQuality(1);
					}
					mPopupVideoQuality.dismiss();
					break;
				case R.id.ezVideo_tvFluentBt:// 流畅
					if(!mVideoQualityValue.equals(getResources().getString(R.string.Fluent)))
					{
						mRealPlayPresenter.setVideoQuality(2);
					}
					mPopupVideoQuality.dismiss();
					break;
			}
			// 被选中的值都会在回调后修改
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.e(TAG, " screen.orientation = " + newConfig.orientation);
		// Any orientation other than portrait, including an undefined one, takes the landscape
		// branch.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			configPortrait();
		}
		else
		{
			configLandscape();
		}
	}

	/**
	 * [切换到横屏布局]
	 */
	private void configLandscape()
	{
		// Set first, because the talk and recording helpers called below read this field to choose
		// their views.
		isPortrait = false;
		findViewById(R.id.foscam_realPlay_layoutTop).setVisibility(View.GONE);
		findViewById(R.id.ezVideo_layoutControl).setVisibility(View.GONE);
		mLayoutIpcFunction.setVisibility(View.GONE);
		// 全屏
		WindowManager.LayoutParams lpLandScape = getWindow().getAttributes();
		// FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window extend
		// past the screen decorations; configPortrait clears both.
		lpLandScape.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(lpLandScape);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		findViewById(R.id.video_fullControlLayout).setVisibility(View.VISIBLE);
		int height = RelativeLayout.LayoutParams.MATCH_PARENT;
		int width = RelativeLayout.LayoutParams.MATCH_PARENT;
		Lg.e(TAG, "Landscape H = " + height + " W = " + width);
		// The surface fills its parent in landscape, while configPortrait gives it a fixed height
		// of 200 dp.
		RelativeLayout.LayoutParams realPlayPlayRlLp = new RelativeLayout.LayoutParams(width, height);
		mSurfaceView.setLayoutParams(realPlayPlayRlLp);
		if(mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY)
		{
			switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.PLAY);
		}
		else
		{
			switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.STOP);
			// While a login is still in progress, the centre play button stays hidden even though
			// a stop icon is drawn.
			if(FoscamDeviceManager.getInstance().isLogining())
			{
				((View) mCenterRealPlay.getParent()).setVisibility(View.GONE);
			}
		}
		if(mRealPlayPresenter.isRealPlayAudioOpen())
		{
			switchAudioMuteIconWithScreenOrientation(isPortrait, true);
		}
		else
		{
			switchAudioMuteIconWithScreenOrientation(isPortrait, false);
		}
		// Talk and recording indicators are redrawn for the new orientation from the presenter's
		// state, not from the local flags.
		if(mRealPlayPresenter.isRealPlayTalking())
		{
			setRealPlayStartTalkSuccessUI();
		}
		if(mRealPlayPresenter.isRealPlayRecording())
		{
			setRealPlayStartRecordingSuccessUI();
		}
		// Speed watching starts only while playing, and configPortrait ends it.
		if(mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY)
		{
			startListerFlow();
		}
	}

	/**
	 * [切换到竖屏布局]
	 */
	private void configPortrait()
	{
		isPortrait = true;
		// 退出全屏
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(lp);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		findViewById(R.id.foscam_realPlay_layoutTop).setVisibility(View.VISIBLE);
		findViewById(R.id.ezVideo_layoutControl).setVisibility(View.VISIBLE);
		mLayoutIpcFunction.setVisibility(View.VISIBLE);
		findViewById(R.id.video_fullControlLayout).setVisibility(View.GONE);
		int width = RelativeLayout.LayoutParams.MATCH_PARENT;
		// With density 2.75 this is 200 * 2.75 + 0.5 = 550.5, truncated to 550 px.
		int height = dip2px(this, 200);
		Lg.e(TAG, "Portrait H = " + height + " W = " + width);
		RelativeLayout.LayoutParams realPlayPlayRlLp = new RelativeLayout.LayoutParams(width, height);
		mSurfaceView.setLayoutParams(realPlayPlayRlLp);
		if(mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY)
		{
			switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.PLAY);
		}
		else
		{
			switchPlayIconWithScreenOrientation(isPortrait, FoscamPlayControlType.STOP);
			if(FoscamDeviceManager.getInstance().isLogining())
			{
				((View) mCenterRealPlay.getParent()).setVisibility(View.GONE);
			}
		}
		if(mRealPlayPresenter.isRealPlayAudioOpen())
		{
			switchAudioMuteIconWithScreenOrientation(isPortrait, true);
		}
		else
		{
			switchAudioMuteIconWithScreenOrientation(isPortrait, false);
		}
		if(mRealPlayPresenter.isRealPlayTalking())
		{
			setRealPlayStartTalkSuccessUI();
		}
		if(mRealPlayPresenter.isRealPlayRecording())
		{
			setRealPlayStartRecordingSuccessUI();
		}
		stopFlowListen();
	}

	/**
	 * [dip转换为px]
	 */
	public static int dip2px(Context c, int dip)
	{
		float density = c.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to nearest: 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5.0, so 5 rather than 4.
		return (int) (dip * density + 0.5);
	}

	private void startListerFlow()
	{
		Lg.e(TAG, "startListerFlow: ");
		// overFlow shows a reminder dialog whose button calls backMainActivity; update wraps its
		// setText in run(...) because it is called from a worker thread.
		OnOverFlow onOverFlow = new OnOverFlow()
		{
			@Override
			public void overFlow()
			{
				showConfirmMessage(R.string.flow_remind, R.string.accept_remind, -1,
						new DialogInterface.OnClickListener[] {(dialog, which) -> backMainActivity()});
			}

			@Override
			public void update(Object value)
			{
				run(() -> FoscamRealPlayActivity.this.mFullScreenFlowSpeed.setText((String) value));

			}
		};
		startFlowListen(onOverFlow);
	}

	// 开启监测流量的线程是否在运行
	private volatile boolean mFlowListenFlag = true;
	// 当前流量监测会话编号
	private volatile int mFlowListenSession = 0;

	/**
	 * Clearing the flag makes both loops exit at their next check, which comes after the current
	 * sleep, so one more speed update can still arrive.
	 */
	private void stopFlowListen()
	{
		Lg.e(TAG, "stopFlowListen()");
		mFlowListenFlag = false;
	}

	/**
	 * 开启流量监测，每2s检测一次，检测到的流量超过设定的上限时，回调OnOverFlow接口
	 *
	 * @param flow OnOverFlow接口的实现对象
	 */
	public void startFlowListen(OnOverFlow flow)
	{
		// The flag is raised again for the new session, so threads from an earlier session exit
		// through the session number, not the flag. For example, after two starts, session 1's
		// threads see mFlowListenSession == 2 and stop.
		mFlowListenFlag = true;
		final int session = ++mFlowListenSession;
		// The limit is read once here, in megabytes; the overflow check also re-reads
		// ComBase.flowRemindLimit and ComBase.flowRemind on every pass.
		int limit = ComBase.flowRemindLimit;
		// 监测流量速率
		ComBase.runInThead(() ->
		{
			while(mFlowListenFlag && session == mFlowListenSession)
			{
				// TrafficStats totals are device-wide, received plus sent, so traffic from other
				// apps is counted as well.
				long init = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
				long startTime = System.currentTimeMillis();
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				long nowFlow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
				long currentTime = System.currentTimeMillis();
				// 速率，单位:kb/s
				float speed = (nowFlow - init) / (float) 1024 / ((currentTime - startTime) / 1000);
				String showSpeed = (int) speed + "kB/s";
				flow.update(showSpeed);
			}

		});
		// Mobile-only baseline taken once on the calling thread, so usage counts from the moment
		// watching starts.
		long init2 = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		// 监测流量总量
		ComBase.runInThead(() ->
		{
			while(mFlowListenFlag && session == mFlowListenSession)
			{
				try
				{
					Thread.sleep(2000);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				long nowFlow = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
				// The limit is in megabytes: 100 becomes 104,857,600 bytes of mobile traffic since
				// init2.
				if(nowFlow - init2 > limit * 1024L * 1024L)
				{
					// A zero limit or a disabled reminder keeps the loop running without firing;
					// once it fires, this thread stops while the speed thread continues.
					if(ComBase.flowRemindLimit != 0 && ComBase.flowRemind)
					{
						flow.overFlow();
						break;
					}
				}
				else
				{
					Log.d("Ban", ((float) (nowFlow - init2) / 1024 / 1024) + "Byte");
				}
			}
		});
	}

	/**
	 * 计算用户滑动的屏幕方向
	 */
	private int calculateOrientation(float distanceX, float distanceY)
	{
		// Ties between |distanceX| and |distanceY| count as horizontal, and a distanceX of zero
		// counts as left. For example, dx = -30 and dy = 10 give 2. Each branch assigns a value,
		// so -1 is never returned.
		int result = -1; // 手指移动的方向
		if(Math.abs(distanceX) >= Math.abs(distanceY))
		{
			if(distanceX <= 0)
			{
				result = 2; //左移
			}
			else
			{
				result = 3; //右移
			}
		}
		else if(distanceY > 0)
		{
			result = 1; //下移
		}
		else
		{
			result = 0; //上移
		}
		Lg.e(TAG, "calculateOrientation :" + result);
		return result;
	}

	// -------------------- 自定义监听 --------------------------

	/**
	 * [语音对讲界面TouchListener]
	 */
	private class TalkOnLongTouchListener implements View.OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Without TALK permission every event is consumed, and checkPermission shows its toast
			// each time, so no long click and no talk can start.
			if(checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.TALK))
			{
				Lg.e(TAG, "event.getAction() = " + event.getAction());
				switch(event.getAction())
				{
					case MotionEvent.ACTION_CANCEL:
						isTalkCancel = true;
						return true;
					// 按住说话
					case MotionEvent.ACTION_DOWN:// 按住
						isTalkCancel = false;
						break;
					case MotionEvent.ACTION_UP:// 释放
						Lg.e(TAG, "ACTION_UP");
						// Resets the portrait button's background on every release, whichever talk
						// button was held.
						mTalk.setBackgroundResource(R.drawable.talk_button_write);
						if(isLongPressTalk)
						{
							isLongPressTalk = false;
							mTalk.setText(getResources().getString(R.string.Foscam_Talk_HoldToTalk));
							mTalk.setTextColor(getResources().getColor(R.color.text_disable));
							mFullScreenTalk.setImageResource(R.mipmap.full_notalk);
							mLayoutTalkingStatusRemind.setVisibility(View.GONE);
							mLayoutFullTalkingStatusRemind.setVisibility(View.GONE);
							if(popupWindow.isShowing())
								popupWindow.dismiss();
							// Consuming the up event here keeps the view from also treating the
							// release as a click.
							openTalk(false);
							return true;
						}
						else
						{
							Lg.e(TAG, "removeCallbacksAndMessages");
							// A short press: any pending long-click runnable is dropped, so talk
							// does not start after the release.
							mHandler.removeCallbacksAndMessages(null);
							mTalk.setBackgroundResource(R.drawable.talk_button_write);
						}
						break;
					default:
						break;
				}
				// 交给View继续处理，以便触发长按
				return false;
			}

			return true;
		}
	}

	/**
	 * [根据滑动方向控制云台]
	 */
	private class PTZTouchListener implements View.OnTouchListener
	{

		/**
		 * Position at ACTION_DOWN. Move distances are measured from it and it is not updated, so a
		 * drag sends a command on every move event.
		 */
		private float currentX, currentY;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Only these two device type codes get PTZ; other devices ignore the gesture, but the
			// touch is still consumed by the final return.
			if(FoscamDeviceManager.getInstance().getmFoscamDevice().getType() == 1103 ||
					FoscamDeviceManager.getInstance().getmFoscamDevice().getType() == 1104)
			{
				// 控制
				if(checkPermission(FoscamDeviceManager.getInstance().getmFoscamDevice(), Permission.PTZ))
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							currentX = event.getX();
							currentY = event.getY();
							break;
						case MotionEvent.ACTION_MOVE:
							float distanceX = event.getX() - currentX;
							float distanceY = event.getY() - currentY;
							calculateOrientation(distanceX, distanceY);
							int orientation = calculateOrientation(distanceX, distanceY);
							if(orientation >= 0)
							{
								mRealPlayPresenter.controlPTZ(orientation);
							}
							break;
						case MotionEvent.ACTION_UP:
							// 手指释放时停止移动
							mRealPlayPresenter.controlPTZ(9);
							break;
						default:
							break;
					}
				}
			}

			return true;
		}
	}

	/**
	 * [长按对讲按钮事件监听]
	 */
	private class TalkOnLongClickLIstener implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			Lg.e(TAG, "onLongClick0");
			// A gesture cancelled since the last ACTION_DOWN does not start talk.
			if(!isTalkCancel)
			{
				// Posted through mHandler so that the ACTION_UP path can remove it with
				// removeCallbacksAndMessages.
				mHandler.postDelayed(() ->
				{
					Lg.e(TAG, "onLongClick");
					// Both talk buttons need STATUS_PLAY; otherwise only the NeedStartPreview
					// toast shows and isLongPressTalk stays false.
					if(!(mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY) &&
							(v.getId() == R.id.foscam_realPlay_talk || v.getId() == R.id.video_fullTalkBt))
					{
						Tt.show(FoscamRealPlayActivity.this, getString(R.string.NeedStartPreview));
					}
					else
					{
						mTalk.setBackgroundResource(R.drawable.talk_button_orange);
						isLongPressTalk = true;
						openTalk(true);
					}
				}, 0);
			}
			// Returning true consumes the long press, so the release does not also count as a
			// click.
			return true;
		}
	}

	/**
	 * 线程回调接口
	 */
	public interface OnOverFlow
	{

		/**
		 * Called from the usage worker thread once mobile traffic since the start crosses the
		 * limit.
		 */
		void overFlow();

		/**
		 * Called from the speed worker thread about once per second with a String such as
		 * 2000kB/s.
		 */
		void update(Object value);
	}

	/**
	 * [网络监听广播]
	 */
	private class RealPlayNetChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Lg.i("RealPlayNetChangeReceiver", action);
			// On losing the network, a visible stream is stopped and the manager is marked logged
			// out; when the network returns, only the SurfaceView is shown again.
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				SysApp.checkNet();// 检查Net
				if(!ComBase.HAS_NET)
				{
					if(mSurfaceView.getVisibility() == View.VISIBLE && mRealPlayPresenter != null)
					{
						mSurfaceView.setVisibility(View.INVISIBLE);
						mRealPlayPresenter.realPlayControl(FoscamPlayControlType.STOP);
						FoscamDeviceManager.getInstance().setLogin(false);
					}
				}
				else
				{
					mSurfaceView.setVisibility(View.VISIBLE);
				}
			}
			// 退出
			else if(action.equals("living.close"))
			{
				// Raised before the release, so onDestroy skips overallRelease for this instance.
				denyToDestory = true;
				// 释放资源
				FoscamDeviceManager.getInstance().stopEventThread();
				// Pending SDK commands are cancelled before Logout; then the stored handle is
				// zeroed and both login flags are cleared.
				FosSdkJNI.CancelAllNetCmd(FoscamDeviceManager.getInstance().getFoscamHandler());
				FosSdkJNI.Logout(FoscamDeviceManager.getInstance().getFoscamHandler(), 1000);
				FoscamDeviceManager.getInstance().setFoscamHandler(0);
				FoscamDeviceManager.getInstance().setLogin(false);
				FoscamDeviceManager.getInstance().setLogining(false);
			}
		}
	}

	/**
	 * 打开或关闭对讲
	 */
	private void openTalk(boolean talk)
	{

		if(talk)
		{
			Log.e(TAG, "点击启动对讲");
			mRealPlayPresenter.startTalk();
		}
		else
		{
			Log.e(TAG, "点击结束对讲");
			mRealPlayPresenter.stopTalk();
		}
	}

	/**
	 * [码流切换EventBus]
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSyncVideoStreamTypeEvent(StreamTypeEvent event)
	{
		// Null events are ignored; the type uses the same 0, 1 and 2 codes as
		// setRealPlayVideoQualitySuccessUI.
		if(event != null)
			setRealPlayVideoQualitySuccessUI(event.getType());
	}

	/**
	 * Per-second accumulators for onVideoSpeedEvent, touched only on the main thread through
	 * EventBus.
	 */
	private long startTime = 0;
	private long totalVideoSpeed = 0;
	private int frameCount = 0;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVideoSpeedEvent(VideoSpeedEvent videoSpeed)
	{

		// Portrait drops events without resetting the accumulators, so a window partly filled in
		// landscape carries on after the next switch back.
		if(isPortrait || videoSpeed == null)
		{
			return;
		}

		if(startTime == 0)
		{
			startTime = System.currentTimeMillis();
		}
		totalVideoSpeed += videoSpeed.getVideoSpeed();
		frameCount++;
		if(System.currentTimeMillis() - startTime >= 1000)
		{
			String speed;
			// Averages per event in long arithmetic: 100 events totalling 5,120,000 give 51,200,
			// which is above 1024, so 5,120,000 / 1024 / 100 = 50 is shown as 50kb/s.
			if((totalVideoSpeed / frameCount) > 1024)
			{
				speed = (totalVideoSpeed / 1024 / frameCount) + "kb/s";
				Lg.e(TAG, speed);
			}
			else
			{
				speed = (totalVideoSpeed / frameCount) + "b/s";
				Lg.e(TAG, speed);
			}
			mFullScreenFlowSpeed.setText(speed);
			startTime = 0;
			totalVideoSpeed = 0;
			frameCount = 0;
		}
	}

	/**
	 * [显示实时播放加载动画]
	 */
	private void showRealPlayLoadingAnimation(ImageView imageView)
	{
		// Stops a running animation before restarting, so repeated calls do not stack; the
		// ImageView's drawable must be an AnimationDrawable, or the cast below throws.
		if(mRealPlayLoadingAnimationDrawable != null && mRealPlayLoadingAnimationDrawable.isRunning())
		{
			mRealPlayLoadingAnimationDrawable.stop();
		}
		imageView.setVisibility(View.VISIBLE);
		mRealPlayLoadingAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
		mRealPlayLoadingAnimationDrawable.start();
	}

	/**
	 * [关闭实时播放加载动画]
	 */
	private void dismissRealPlayLoadingAnimation(ImageView imageView)
	{
		// Leaves the animation alone if none has started yet, but always hides the view.
		if(mRealPlayLoadingAnimationDrawable != null && mRealPlayLoadingAnimationDrawable.isRunning())
		{
			mRealPlayLoadingAnimationDrawable.stop();
		}
		imageView.setVisibility(View.GONE);
	}

	/**
	 * [判断所属设备是否具有P2P命令权限]
	 */
	private boolean isHasControlPermission(SingleDevice device, FoscamRealPlayActivity.Permission oper)
	{
		// PREVIEW is granted here unconditionally; the weekday and time checks in checkPermission
		// still apply to it.
		boolean isHas = false;
		switch(oper)
		{
			case PTZ:
				isHas = device.isAuthIpcCloud();
				break;
			case TALK:
				isHas = device.isAuthIpcTalk();
				break;
			case PLAYBACK:
				isHas = device.isAuthIpcPlayback();
				break;
			case PREVIEW:
				isHas = true;
				break;
		}
		return isHas;
	}

	/**
	 * [检查权限: 分享限制， 权限， 云台控制 1. 分享设备判断权限 2. 分享权限一致判断权限 3.播放页面判断提示]
	 */
	private boolean checkPermission(SingleDevice device, FoscamRealPlayActivity.Permission permission)
	{
		// Non-virtual devices always pass. Shared ones run three checks in order and stop at the
		// first failure: the per-action grant, today's weekday bit, then the time window. Schedule
		// failures show a toast only for actions other than PREVIEW, whose callers show the
		// NotTimeRange notice instead.
		boolean isHas = true;
		if(device.getIsVirtual())
		{
			if(isHas && !isHasControlPermission(device, permission))
			{
				isHas = false;
				switch(permission)
				{
					case PTZ:
						Tt.show(this, getString(R.string.NotPtzPression));
						break;
					case TALK:
						Tt.show(this, getString(R.string.NotTalkPression));
						break;
					case PLAYBACK:
						Tt.show(this, getString(R.string.NotPlaybackPression));
						break;
				}// switch
			}
			if(isHas && !inWeekRange(device))
			{
				isHas = false;
				// Same Monday-first numbering as inWeekRange, so the toast shows 7 for Sunday.
				int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				if(--week == 0)
				{
					week = 7;
				}
				if(permission != Permission.PREVIEW)
				{
					Tt.show(this, String.format(getString(R.string.inWeekNOtPression), String.valueOf(week)));
				}

			}
			if(isHas && !inTimeRange(device))
			{
				isHas = false;
				if(permission != Permission.PREVIEW)
				{
					Tt.show(this, getString(R.string.NotTimeRange));
				}
			}
		}
		return isHas;
	}

	/**
	 * [判断是否在星期范围内]
	 * 
	 * @param device 分享设备
	 * @return 是否在当前天范围内
	 */
	private boolean inWeekRange(SingleDevice device)
	{
		// 判断当前week
		Calendar calendar = Calendar.getInstance();
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		// 星期转化，日一二三四五六 1 2 3 4 5 6 7 -> 一二三四五六日 0 1 2 3 4 5 6
		if(--week == 0)
		{
			week = 7;
		}
		// shareStartRepeat is a bit mask with bit 0 for Monday through bit 6 for Sunday. On
		// Wednesday, DAY_OF_WEEK 4 becomes 3 and bit 0x04 is tested; on Sunday, 1 becomes 0 and
		// then 7, and bit 0x40 is tested.
		int shareStartRepeat = device.getShareStartRepeat();
		return (shareStartRepeat & (0x01 << (week - 1))) != 0x00;
	}

	/**
	 * [判断是否在时间范围内]
	 * 
	 * @param device 分享设备
	 * @return 是否在当前时间范围内
	 */
	private boolean inTimeRange(SingleDevice device)
	{
		Calendar calendar = Calendar.getInstance();
		// Seconds since local midnight: 14:30:05 gives 52,205.
		int currentTime =
				(calendar.get(Calendar.HOUR_OF_DAY) * 3600) + (calendar.get(Calendar.MINUTE) * 60) + calendar.get
						(Calendar.SECOND);
		// 永远在时间段
		if(device.getShareStart() == 0 && device.getShareEnd() == 86400)
		{
			return true;
		}
		// 时间段正常在使用
		else if(device.getShareEnd() > device.getShareStart() &&
				(currentTime > device.getShareStart()) &&
				(currentTime < device.getShareEnd()))
		{
			return true;
		}
		// 时间段结束晚于开始时间
		else if(device.getShareEnd() < device.getShareStart() &&
				(currentTime < device.getShareEnd() ||
						currentTime > device.getShareStart()))
		{
			return true;
		}
		// Both ends are exclusive, and start == end (other than the whole-day case) never matches.
		// A window from 79,200 to 21,600, that is 22:00 to 06:00, accepts 03:00 (10,800 < 21,600)
		// and 23:00 (82,800 > 79,200) but rejects 12:00.
		return false;
	}

	/**
	 * [判断是前台Activity]
	 * 
	 * @param context context
	 * @param className 活动类的完全限定类名
	 */
	private boolean isForeground(Context context, String className)
	{
		if(context == null || TextUtils.isEmpty(className))
		{
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		// Only the top task is examined; the result is true when its top activity has the given
		// class name.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if(list != null && list.size() > 0)
		{
			ComponentName cpn = list.get(0).topActivity;
			if(className.equals(cpn.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * [开启分享过期定时器]
	 */
	private void startShareOverDueTimer()
	{
		Calendar calendar = Calendar.getInstance();
		int currentTime =
				(calendar.get(Calendar.HOUR_OF_DAY) * 3600) + (calendar.get(Calendar.MINUTE) * 60) + calendar.get
						(Calendar.SECOND);
		// Scheduled only for a shared device whose share start and end enclose the current time,
		// inclusive, and whose end is not 86,400, the end of the day.
		if(FoscamDeviceManager.getInstance().getmFoscamDevice().getIsVirtual() &&
				FoscamDeviceManager.getInstance().getmFoscamDevice().getShareStart() <= currentTime &&
				currentTime <= FoscamDeviceManager.getInstance().getmFoscamDevice().getShareEnd()
				&& FoscamDeviceManager.getInstance().getmFoscamDevice().getShareEnd() != 86400)
		{
			// Any previous timer is cancelled, so at most one expiry task is pending.
			dismissShareOverDueTimer();
			// The delay is the seconds left until share end, times 1000: with the end at 64,800
			// (18:00) and now at 61,200, it fires after 3,600,000 ms.
			mShareOverDueTimer = new Timer();
			mShareOverDueTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the Timer's own thread, which is why every view change below goes
					// through runOnUiThread.
					Log.e(TAG, "播放控制点击 status = " + mRealPlayPresenter.getRealPlayStatus());
					// STATUS_PLAY is previewing, the only state where there is a stream, recording or
					// talk to stop. Otherwise only the loading animation is cleared and the
					// schedule notice is shown.
					if(mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY)
					{
						// 断开播放
						mRealPlayPresenter.realPlayControl(FoscamPlayControlType.STOP);
						// 停止录像
						if(isRecording)
						{
							isRecording = false;
							mRealPlayPresenter.stopRecording();
						}
						// 断开对讲
						if(isLongPressTalk)
						{
							openTalk(false);
						}
						runOnUiThread(() ->
						{
							mTalk.setText(getResources().getString(R.string.Foscam_Talk_HoldToTalk));
							mTalk.setTextColor(getResources().getColor(R.color.text_disable));
							mFullScreenTalk.setImageResource(R.mipmap.full_notalk);
							mLayoutTalkingStatusRemind.setVisibility(View.GONE);
							mLayoutFullTalkingStatusRemind.setVisibility(View.GONE);
							if(popupWindow.isShowing())
								popupWindow.dismiss();
							// 显示权限提示
							mVideoRemind.setVisibility(View.VISIBLE);
							mVideoRemind.setText(
									getResources().getString(R.string.NotTimeRange));
						});

					}
					else
					{
						runOnUiThread(() ->
						{
							dismissRealPlayLoadingAnimation(mRealPlayLoadingIv);
							// 显示权限提示
							mVideoRemind.setVisibility(View.VISIBLE);
							mVideoRemind.setText(
									getResources().getString(R.string.NotTimeRange));
						});
					}
				}
			}, (FoscamDeviceManager.getInstance().getmFoscamDevice().getShareEnd() - currentTime) * 1000);
		}
	}

	/**
	 * [取消分享过期定时器]
	 */
	private void dismissShareOverDueTimer()
	{
		if(mShareOverDueTimer != null)
		{
			// cancel ends the timer thread and purge drops cancelled tasks; nulling the field lets
			// onPause and startShareOverDueTimer call this repeatedly.
			mShareOverDueTimer.cancel();
			mShareOverDueTimer.purge();
			mShareOverDueTimer = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void userElsewhereLoginEvent(UserElsewhereLoginEvent bus)
	{
		// Only an active preview is closed; a loading or stopped session is left as it is.
		if(mRealPlayPresenter.getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY)
		{
			closeVideo();
		}
	}

	/**
	 * [关闭视频]
	 */
	private void closeVideo()
	{
		// 断开播放
		mRealPlayPresenter.realPlayControl(FoscamPlayControlType.STOP);
		// 停止录像
		if(isRecording)
		{
			// Playback stop is requested first, then recording and hold-to-talk are ended. Unlike
			// the expiry timer, this runs on the main thread and resets the talk views directly.
			isRecording = false;
			mRealPlayPresenter.stopRecording();
		}
		// 断开对讲
		if(isLongPressTalk)
		{
			mTalk.setText(getResources().getString(R.string.Foscam_Talk_HoldToTalk));
			mTalk.setTextColor(getResources().getColor(R.color.text_disable));
			mFullScreenTalk.setImageResource(R.mipmap.full_notalk);
			mLayoutTalkingStatusRemind.setVisibility(View.GONE);
			mLayoutFullTalkingStatusRemind.setVisibility(View.GONE);
			if(popupWindow.isShowing())
				popupWindow.dismiss();
			openTalk(false);
		}
	}

	/**
	 * 注册广播
	 */
	private void registerRealPlayNetworkReceiver()
	{
		Lg.e(TAG, "registerRealPlayNetworkReceiver.");
		// Guarded so the receiver is registered once. It lives on the application context from
		// onCreate until onDestroy, so broadcasts also arrive while the activity is paused.
		if(mNetworkReceiver == null)
		{
			mNetworkReceiver = new RealPlayNetChangeReceiver();

			final IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction("living.close");
			getApplicationContext().registerReceiver(mNetworkReceiver, filter);
		}
	}

	/**
	 * 解注册广播
	 */
	private void unRegisterRealPlayNetworkReceiver()
	{
		Lg.e(TAG, "unRegisterRealPlayNetworkReceiver.");
		if(mNetworkReceiver != null)
		{
			// Nulling the field makes a second call do nothing.
			getApplicationContext().unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
	}
}
