/*
 * Drives live viewing of a network camera through FosSdkJNI. realPlayControl(PLAY) logs in through
 * FoscamDeviceManager when needed and then calls resumeRealPlay, which opens the video channel on
 * a worker thread and starts a RealPlayThread that draws into the SurfaceHolder. Audio, two-way
 * talk, recording, snapshots, stream quality and PTZ each run their SDK calls on their own threads
 * or on a shared executor. Each worker reports its outcome by posting an event code to MyHandler,
 * which updates the attached view. mRealPlayStatus gates snapshot, recording, quality and audio,
 * which act only while it is STATUS_PLAY, and attachView must run before anything that reaches
 * mRealPlayView.
 */
package com.norrolor.p2p.foscam.function;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.fos.sdk.FosSdkJNI;
import com.norrolor.R;
import com.norrolor.helper.Lg;
import com.norrolor.p2p.foscam.alarmrecord.FoscamAlarmRecordPlaybackPresenter;
import com.norrolor.widget.MyExecutors;
import com.norrolor.widget.SysApp;
import com.ralsanix.ComBase;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FoscomRealPlayPresenter implements FoscamRealPlayContract.RealPlayPresenter {
    // 实时视频播放线程
    private RealPlayThread mRealPlayThread = null;
    // 实时音频播放线程
    private RealPlayAudioThread mRealPlayAudioThread = null;
    // 实时音频对讲播放线程
    private RealPlayTalkThread mRealPlayTalkThread = null;
    /**
     * Set by setSurfaceHolder; resumeRealPlay hands it to each new RealPlayThread, and
     * setSurfaceHolder also forwards it to a thread already running.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private static String TAG = "FoscomRealPlayPresenter";

    /**
     * Weak reference used only by isViewAttached and detachView; view calls go through
     * mRealPlayView instead.
     */
    protected WeakReference<FoscamRealPlayContract.RealPlayView> mViewRef;
    /**
     * Strong copy taken from mViewRef in attachView. detachView clears mViewRef but leaves this
     * field, so isViewAttached turns false while this still points to the old view.
     */
    private FoscamRealPlayContract.RealPlayView mRealPlayView;

    // 1 opening video, 2 stopped, 3 playing, 5 logging in
    private int mRealPlayStatus = FoscamPlayStatus.STATUS_STOP;

    /**
     * Audio state saved when talk opens: startTalk copies mIsRealPlayAudioOpenOrNot here, and a
     * successful stopTalk passes it back to enableMute so live audio is reopened only if it was
     * open before.
     */
    private boolean mVideoMuteStatus = false;

    /**
     * Set to true by the open-audio worker only after OpenAudio returns 0 and a new
     * RealPlayAudioThread is started; cleared by the close-audio worker when it stops that thread.
     */
    private boolean mIsRealPlayAudioOpenOrNot = false;
    /**
     * Set by the StartRecord worker after a 0 result. stopRecording clears it on the calling
     * thread.
     */
    private boolean mIsRealPlayVideoRecording = false;
    /**
     * Held by both the open-talk and close-talk workers for their whole run, so OpenTalk and
     * CloseTalk sequences never interleave; a stop requested during an open waits for the open to
     * finish.
     */
    private final Object mTalkStateLock = new Object();
    private boolean isTalking = false;
    /**
     * Reported by isRealPlayTalking; it becomes true after OpenTalk succeeds and false only after
     * CloseTalk returns 0.
     */
    private boolean mIsRealPlayTalkingOpen = false;
    private boolean mIsRealPlayTalkingOpened = false;
    /**
     * Set on the caller thread by stopTalk so repeated calls are ignored while a close is pending.
     * The open worker also reads it after OpenTalk returns, to undo an open that a stop overtook.
     */
    private boolean mPlanCloseTalking = false;
    /**
     * Set on the caller thread by startTalk so repeated calls are ignored until the open worker
     * clears it, on success, failure or undo.
     */
    private boolean mPlanOpenTalking = false;

    private Timer mRecordingTimeUpdateTimer = null;
    private TimerTask mRecordingTimerUpdateTask = null;
    /**
     * Seconds elapsed since the timer started: incremented by each timer tick and reset to 0 by
     * stopRecordingTimeUpdateTimer.
     */
    private int mRecordingTime = 0;

    /**
     * Last stream type the SDK confirmed, starting at 1. It changes only on a 0 result from
     * SetMainVideoStreamType or GetMainVideoStreamType, and the handler passes it to the view.
     */
    private int mVideoQuality = 1;

    // 消息处理器声明
    private static class MyHandler extends Handler {
        private final WeakReference<FoscomRealPlayPresenter> mPresenter;

        public MyHandler(FoscomRealPlayPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            // The presenter may have been collected while the message waited; such messages are
            // dropped.
            FoscomRealPlayPresenter presenter = mPresenter.get();
            if (presenter == null) {
                return;
            }
            String error = "";
            // Dispatches on msg.what. Most cases only forward to one view method; the video-open
            // failure and EVENT_OVERRALL_CALLING cases also change mRealPlayStatus or start
            // playback.
            switch (msg.what) {
                case 2:
                    presenter.mRealPlayView.goModifyAdminNameAndPassword();
                    break;
                // Both 20 and the audio-open failure code show the same mute-open failure UI.
                case 20:
                case FoscamEvent.EVENT_REALPLAY_AUDIO_OPENCHANNEL_FAIL: {
                    presenter.mRealPlayView.setRealPlayOpenMuteFailUI();
                    break;
                }
                // video channel opened
                case FoscamEvent.EVENT_REALPLAY_VIDEO_OPENCHANNEL_SUCCESS: {
                    presenter.mRealPlayView.setRealPlayLoadingSuccessUI();
                    break;
                }
                // video channel failed to open
                case FoscamEvent.EVENT_REALPLAY_VIDEO_OPENCHANNEL_FAIL: {
                    // Resetting to STATUS_STOP lets a later resumeRealPlay try again, since it refuses
                    // STATUS_START and STATUS_PLAY.
                    presenter.mRealPlayStatus = FoscamPlayStatus.STATUS_STOP;
                    // arg1 is the OpenVideo result, or -1 when initRealPlay failed. For example,
                    // -1 matches neither 3 nor 267386880 in parseFoscamFailedResult, so it yields
                    // the generic failure string.
                    error = presenter.parseFoscamFailedResult(msg.arg1);
                    presenter.mRealPlayView.setRealPlayLoadingFailUI(error);
                    break;
                }
                // video stopped
                case FoscamEvent.EVENT_REALPLAY_VIDEO_CLOSECHANNEL_SUCCESS: {
                    presenter.mRealPlayView.setRealPlayStopSuccessUI();
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_AUDIO_OPENCHANNEL_SUCCESS: {
                    presenter.mRealPlayView.setRealPlayOpenMuteSuccessUI();
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_AUDIO_CLOSECHANNEL_SUCCESS: {
                    presenter.mRealPlayView.setRealPlayCloseMuteSuccessUI();
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_AUDIO_CLOSECHANNEL_FAIL: {
                    presenter.mRealPlayView.setRealPlayCloseMuteFailUI();
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_RECORDING_START_SUCCESS: {
                    // Success is reported with null detail info, because the recording worker
                    // posts an empty message with no file path.
                    presenter.mRealPlayView.setRealPlayStartRecordingSuccessWithDetailInfoUI(null);
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_RECORDING_START_FAIL: {
                    presenter.mRealPlayView.setRealPlayStartRecordingFailUI();
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_RECORDING_STOP_SUCCESS: {
                    presenter.mRealPlayView.setRealPlayStopRecordingSuccessUI();
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_RECORDING_STOP_FAIL: {
                    presenter.mRealPlayView.setRealPlayStopRecordingFailUI();
                    break;
                }
                // recording time tick
                case FoscamEvent.EVENT_REALPLAY_RECORDING_UPDATE_TIME: {
                    // Reads the counter when the message is handled, not when it was posted. For
                    // example, 75 seconds gives minute 1 and second 15, formatted as "01:15".
                    int minute = presenter.mRecordingTime / 60;
                    int second = presenter.mRecordingTime % 60;
                    String recordTime = String.format("%02d:%02d", minute, second);
                    presenter.mRealPlayView.setUpdateRecordingTime(recordTime);
                    break;
                }

                case FoscamEvent.EVENT_REALPLAY_TALK_START_SUCCESS: {
                    presenter.mRealPlayView.setRealPlayStartTalkSuccessUI();
                    break;
                }

                case FoscamEvent.EVENT_REALPLAY_TALK_START_FAIL: {
                    // The worker puts the OpenTalk result in arg1, but this case ignores it and
                    // shows one fixed string.
                    error = SysApp.context.getResources().getString(R.string.Foscam_TalkFailure);
                    presenter.mRealPlayView.setRealPlayStartTalkFailUI(error);
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_TALK_STOP_SUCCESS: {
                    presenter.mRealPlayView.setRealPlayStopTalkSuccessUI();
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_TALK_STOP_FAIL: {
                    presenter.mRealPlayView.setRealPlayStopTalkFailUI();
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_SET_VIDEOQUALITY_SUCCESS: {
                    // Passes the value stored before the post, by either setVideoQuality or
                    // getVideoQuality, since both use this event on success.
                    presenter.mRealPlayView.setRealPlayVideoQualitySuccessUI(presenter.mVideoQuality);
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_SET_VIDEOQUALITY_FAIL: {
                    presenter.mRealPlayView.setRealPlayVideoQualityFailUI();
                    break;
                }
                case FoscamEvent.EVENT_REALPLAY_SNAPSOOT_SUCCESS: {
                    presenter.mRealPlayView.setRealPlaySnapShotSuccessWithDetailInfoUI(null);
                    break;
                }
                // login result, arg1 holds the SDK result code
                case FoscamEvent.EVENT_OVERRALL_CALLING: {
                    // arg1 holds the result code that overallLogin delivers for the login attempt.
                    int handlerNo = msg.arg1;
                    switch (handlerNo) {
                        case 2:
                        case 3:
                        case FoscamEvent.EVENT_OVERRALL_LOGIN_FAILED:
                        case 267386880:
                            // Codes 2, 3, EVENT_OVERRALL_LOGIN_FAILED and 267386880 reset the status to 2 only when
                            // not already playing, so a login error during live play leaves status
                            // 3 in place.
                            if (presenter.getRealPlayStatus() != FoscamPlayStatus.STATUS_PLAY) {
                                presenter.mRealPlayStatus = FoscamPlayStatus.STATUS_STOP;
                            }
                            // Maps the code to a message: 3 gives the EXCEEDMAXUSR string,
                            // 267386880 the TIMEOUT string, and 2 or EVENT_OVERRALL_LOGIN_FAILED
                            // the generic failure string.
                            error = presenter.parseFoscamFailedResult(msg.arg1);
                            presenter.mRealPlayView.setRealPlayLoadingFailUI(error);
                            break;
                        case FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS:
                            // Goes straight to resumeRealPlay; createRealPlay left the status at
                            // STATUS_PREPARE, which resumeRealPlay accepts.
                            presenter.resumeRealPlay();
                            break;
                        default:
                            // Any other code is shown as a loading failure and logged;
                            // mRealPlayStatus stays as it was, so a later resumeRealPlay may still
                            // proceed.
                            error = presenter.parseFoscamFailedResult(msg.arg1);
                            presenter.mRealPlayView.setRealPlayLoadingFailUI(error);
                            Lg.e(TAG, "登录失败 handlerNo = " + msg.arg1);
                            break;
                    }
                    break;
                }
                case FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS:
                    // Posted directly as msg.what, this restarts through realPlayControl, which
                    // reads the device parameters again and re-checks login in createRealPlay.
                    presenter.realPlayControl(FoscamPlayControlType.PLAY);
                    break;

                default:
                    break;
            }
        }
    }

    private final MyHandler myHandler = new MyHandler(this);

    /**
     * The argument is not stored; mRealPlayView is set only by attachView, which must be called
     * before any method that reaches the view.
     */
    public FoscomRealPlayPresenter(FoscamRealPlayContract.RealPlayView realPlayView) {

    }

    @Override
    public void attachView(FoscamRealPlayContract.RealPlayView view) {
        // Both fields point to the same view; later view calls go through the strong
        // mRealPlayView.
        mViewRef = new WeakReference<FoscamRealPlayContract.RealPlayView>(view);
        mRealPlayView = mViewRef.get();
    }

    @Override
    public void detachView() {
        if (isViewAttached()) {
            mViewRef.clear();
            mViewRef = null;
        }

        // Removes every queued message and callback, so events already posted are not delivered to
        // the view after detach.
        myHandler.removeCallbacksAndMessages(null);

        // Stops the render, audio and talk threads and drops them; mRealPlayStatus and the SDK
        // channels are not changed here.
        if (null != mRealPlayThread) {
            mRealPlayThread.stopRealPlay();
            mRealPlayThread = null;
        }

        if (null != mRealPlayAudioThread) {
            mRealPlayAudioThread.stopRun();
            mRealPlayAudioThread = null;
        }

        if (null != mRealPlayTalkThread) {
            mRealPlayTalkThread.stopTalk();
            mRealPlayTalkThread = null;
        }

        // Cancels the seconds timer and resets the counter to 0; StopRecord is not called from
        // here.
        stopRecordingTimeUpdateTimer();

    }

    @Override
    public boolean isViewAttached() {
        // True only while a reference exists and its view has not been collected.
        return mViewRef != null && mViewRef.get() != null;
    }

    @Override
    public void snapShot() {
        // Only STATUS_PLAY (playing) allows capture; otherwise the view shows an error.
        if (mRealPlayStatus == FoscamPlayStatus.STATUS_PLAY) {
            // Runs on the shared executor. The file path is ComBase.getFilePath, then the device
            // id, then a timestamp from the pattern MMdd_HHmmss (11 characters, with Locale.US
            // keeping ASCII digits), then ".jpeg".
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    String sdcardPath = "";
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd_HHmmss", Locale.US);
                    Date curDate = new Date(System.currentTimeMillis());
                    String curTimeStr = dateFormat.format(curDate);
                    sdcardPath = ComBase.getFilePath(SysApp.context) + FoscamDeviceManager.getInstance().getmFoscamDevice().getDeviceId() + curTimeStr + ".jpeg";
                    Log.e(TAG, "sdcardPath = " + sdcardPath);

                    // The handle comes from FoscamDeviceManager and 3000 is passed as the timeout
                    // argument. Only a 0 result posts an event; any other result posts nothing, so
                    // the view gets no message for it.
                    int snapStatus = FosSdkJNI.NetSnapPicture(FoscamDeviceManager.getInstance().getFoscamHandler(), 3000, sdcardPath);
                    if (snapStatus == 0) {
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_SNAPSOOT_SUCCESS);
                    }
                }
            });
        } else {
            mRealPlayView.showSnapShotWithoutVideoPreviewError();
        }
    }

    @Override
    public void startRecording() {
        Log.e(TAG, "startRecording().");
        // Recording needs STATUS_PLAY. While already recording, the call does nothing and the view
        // gets no message.
        if (mRealPlayStatus == FoscamPlayStatus.STATUS_PLAY) {
            if (!mIsRealPlayVideoRecording) {
                new Thread(new Runnable() {
                    public void run() {

                        String sdcardPath = "";
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd_HHmmss", Locale.US);
                        Date curDate = new Date(System.currentTimeMillis());
                        String curTimeStr = dateFormat.format(curDate);
                        // The file name is built like the snapshot name (device id plus
                        // MMdd_HHmmss timestamp), with the extension ".mp4".
                        sdcardPath = ComBase.getFilePath(SysApp.context) + FoscamDeviceManager.getInstance().getmFoscamDevice().getDeviceId() + curTimeStr + ".mp4";

                        Log.e(TAG, "sdcardPath = " + sdcardPath);

                        // On a 0 result the success event is posted, the one-second timer starts
                        // and the flag is set, in that order, from this worker thread.
                        int recordRet = FosSdkJNI.StartRecord(FoscamDeviceManager.getInstance().getFoscamHandler(), 0x01, sdcardPath);

                        if (recordRet == 0) {
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_RECORDING_START_SUCCESS);
                            startRecordingTimeUpdateTimer();
                            mIsRealPlayVideoRecording = true;
                        } else {
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_RECORDING_START_FAIL);
                        }

                    }
                }).start();
            }

        } else {
            mRealPlayView.showRecordingWithoutVideoPreviewError();

        }
    }

    @Override
    public void stopRecording() {
        Log.e(TAG, "stopRecording().");

        // StopRecord runs only when the flag says a recording is active; the timer is cancelled
        // only when StopRecord returns 0.
        if (mIsRealPlayVideoRecording) {
            new Thread(new Runnable() {
                public void run() {
                    int stopRecordRet = FosSdkJNI.StopRecord(FoscamDeviceManager.getInstance().getFoscamHandler());

                    if (stopRecordRet == 0) {
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_RECORDING_STOP_SUCCESS);
                        stopRecordingTimeUpdateTimer();

                        Log.e(TAG, "录像停止成功");
                    } else {

                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_RECORDING_STOP_FAIL);
                        Log.e(TAG, "录像停止失败");
                    }
                }
            }).start();
        }

        // Cleared on the calling thread right away, before StopRecord returns.
        mIsRealPlayVideoRecording = false;
    }

    private void startRecordingTimeUpdateTimer() {
        // Cancelling first means a restart never leaves two timers running, and the counter starts
        // again from 0.
        stopRecordingTimeUpdateTimer();

        mRecordingTimeUpdateTimer = new Timer();
        mRecordingTimerUpdateTask = new TimerTask() {
            @Override
            public void run() {
                mRecordingTime++;
                myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_RECORDING_UPDATE_TIME);
            }
        };

        // Delay 0 and period 1000 ms: the first tick runs at once, raising the counter from 0 to
        // 1, so the view shows "00:01" right after recording starts.
        mRecordingTimeUpdateTimer.schedule(mRecordingTimerUpdateTask, 0, 1000);
    }

    private void stopRecordingTimeUpdateTimer() {
        mRecordingTime = 0;

        if (null != mRecordingTimeUpdateTimer) {
            mRecordingTimeUpdateTimer.cancel();
            mRecordingTimeUpdateTimer = null;
        }
        if (null != mRecordingTimerUpdateTask) {
            mRecordingTimerUpdateTask.cancel();
            mRecordingTimerUpdateTask = null;
        }
    }

    @Override
    public void startTalk() {
        // Rejects a second startTalk until the worker below clears mPlanOpenTalking.
        if (!mPlanOpenTalking) {
            mPlanOpenTalking = true;
            new Thread("OpenTalkThread") {
                @Override
                public void run() {
                    synchronized (mTalkStateLock) {
                        // The lock is held across OpenTalk, with 500 as the timeout argument, so a
                        // close worker cannot run CloseTalk in the middle of this sequence.
                        int fosResult = FosSdkJNI.OpenTalk(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);

                        // A stop requested while OpenTalk was running wins: the channel is closed
                        // again, both plan flags are cleared, and nothing is posted to the view.
                        if (mPlanCloseTalking) {
                            FosSdkJNI.CloseTalk(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);
                            mPlanOpenTalking = false;
                            mPlanCloseTalking = false;
                            return;
                        }

                        Lg.e(TAG, "FosSdkJNI.OpenTalk = " + fosResult);
                        if (fosResult == 0) {
                            // A talk thread is created, initialised with initRun and started only
                            // if none exists; an existing one is reused and just told to
                            // startTalk.
                            if (mRealPlayTalkThread == null) {
                                mRealPlayTalkThread = new RealPlayTalkThread();
                                mRealPlayTalkThread.initRun();
                                mRealPlayTalkThread.start();
                            }

                            mRealPlayTalkThread.startTalk();
                            mPlanOpenTalking = false;
                            mIsRealPlayTalkingOpen = true;
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_TALK_START_SUCCESS);

                            // Saves whether live audio was open, then closes it via
                            // enableMute(false) for the length of the talk; stopTalk restores it
                            // from mVideoMuteStatus.
                            mVideoMuteStatus = mIsRealPlayAudioOpenOrNot;
                            enableMute(false);

                        } else {
                            // On failure only the plan flag is cleared; mIsRealPlayTalkingOpen and
                            // the audio channel are left untouched.
                            mPlanOpenTalking = false;
                            Message msg = myHandler.obtainMessage();
                            msg.what = FoscamEvent.EVENT_REALPLAY_TALK_START_FAIL;
                            msg.arg1 = fosResult;
                            myHandler.sendMessage(msg);
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void stopTalk() {
        // Rejects a second stopTalk until this worker clears mPlanCloseTalking.
        if (!mPlanCloseTalking) {
            mPlanCloseTalking = true;
            new Thread("CloseTalkThread") {
                @Override
                public void run() {

                    synchronized (mTalkStateLock) {
                        // The talk thread is stopped and dropped before CloseTalk, so it is gone
                        // even if CloseTalk then fails.
                        if (mRealPlayTalkThread != null) {
                            mRealPlayTalkThread.stopTalk();
                            mRealPlayTalkThread = null;
                        }

                        int stopTalkStatus = FosSdkJNI.CloseTalk(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);

                        Lg.e(TAG, "FosSdkJNI.CloseTalk = " + stopTalkStatus);

                        // Cleared before the result is checked, so a later stopTalk is accepted
                        // even after a failed close.
                        mPlanCloseTalking = false;

                        if (stopTalkStatus != 0) {
                            Log.e(TAG, "关闭对讲通道错误，错误码 = " + stopTalkStatus);
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_TALK_STOP_FAIL);

                        } else {
                            mIsRealPlayTalkingOpen = false;
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_TALK_STOP_SUCCESS);

                            // Reopens live audio only if it was open when talk started;
                            // openRealPlayAudioChannel also requires STATUS_PLAY and a closed
                            // channel.
                            enableMute(mVideoMuteStatus);
                        }
                    }
                }
            }.start();
        }
    }


    @Override
    public void setVideoQuality(final int type) {
        // Outside STATUS_PLAY, the request is dropped without any view message.
        if (mRealPlayStatus == FoscamPlayStatus.STATUS_PLAY) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {

                            // 2000 is passed as the timeout argument; mVideoQuality is updated
                            // only when the SDK returns 0.
                            int result = FosSdkJNI.SetMainVideoStreamType(FoscamDeviceManager.getInstance().getFoscamHandler(), type, 2000);

                            if (result == 0) {
                                mVideoQuality = type;
                                myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_SET_VIDEOQUALITY_SUCCESS);
                            } else {
                                myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_SET_VIDEOQUALITY_FAIL);
                            }
                        }
                    }, "ConfigVideoQualityThread").start();
        }
    }

    @Override
    public void getVideoQuality(int streamType) {

        // Gated on login, not on play status, so it can run before video is open; nothing happens
        // when not logged in.
        if (FoscamDeviceManager.getInstance().isLogin()) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Integer streamType = new Integer(1);

                            int result = FosSdkJNI.GetMainVideoStreamType(FoscamDeviceManager.getInstance().getFoscamHandler(), streamType, 2000);

                            // On success it posts the same event as setVideoQuality, so the view
                            // receives the value read back; a failure posts nothing.
                            if (result == 0) {
                                mVideoQuality = streamType;
                                myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_SET_VIDEOQUALITY_SUCCESS);
                            }
                        }
                    }, "ObtainVideoQualityThread").start();
        }
    }

    @Override
    public void enableMute(boolean Mute) {
        Log.e(TAG, "enableMute  " + Mute);
        if (Mute) {
            openRealPlayAudioChannel();
        } else {
            closeRealPlayAudioChannel();
        }
    }

    public void openRealPlayAudioChannel() {
        Log.e(TAG, "openRealPlayAudioChannel RealPlayStatus = " + getRealPlayStatus());

        // Checked on the caller thread; the open flag is set only later by the worker, after
        // OpenAudio succeeds.
        if (getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY && !mIsRealPlayAudioOpenOrNot) {

            new Thread() {
                @Override
                public void run() {
                    try {
                        // Channel 0 and 1000 are passed to OpenAudio as in the call; a non-zero
                        // result posts the open-failure event.
                        int openAudio = FosSdkJNI.OpenAudio(FoscamDeviceManager.getInstance().getFoscamHandler(), 0, 1000);

                        if (openAudio == 0) {

                            // A new audio thread is made only when none exists. If one already
                            // exists, the failure event is posted even though OpenAudio returned
                            // 0.
                            if (mRealPlayAudioThread == null) {
                                mRealPlayAudioThread = new RealPlayAudioThread();
                                mRealPlayAudioThread.init();
                                mRealPlayAudioThread.start();
                                mIsRealPlayAudioOpenOrNot = true;
                                myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_AUDIO_OPENCHANNEL_SUCCESS);
                            } else {
                                myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_AUDIO_OPENCHANNEL_FAIL);
                            }
                        } else {
                            myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_AUDIO_OPENCHANNEL_FAIL);
                        }
                    } catch (Exception e) {
                        // An exception is only printed; no event reaches the view.
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public void closeRealPlayAudioChannel() {
        Log.e(TAG, "closeRealPlayAudioChannel()");

        // Closing needs STATUS_PLAY and an open channel, so a close after the status has left
        // STATUS_PLAY is skipped.
        if (getRealPlayStatus() == FoscamPlayStatus.STATUS_PLAY && mIsRealPlayAudioOpenOrNot) {
            new Thread() {
                @Override
                public void run() {

                    // The audio thread is stopped before CloseAudio, and the open flag is cleared
                    // only if a thread was present.
                    if (mRealPlayAudioThread != null) {
                        mRealPlayAudioThread.stopRun();
                        mRealPlayAudioThread = null;
                        mIsRealPlayAudioOpenOrNot = false;
                    }


                    int closeAudio = FosSdkJNI.CloseAudio(FoscamDeviceManager.getInstance().getFoscamHandler(), 1000);
                    Log.e(TAG, "FosSdkJNI.CloseAudio = " + closeAudio);

                    // Success is posted whatever CloseAudio returns; its result is only logged.
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_AUDIO_CLOSECHANNEL_SUCCESS);
                }
            }.start();

        }
    }

    @Override
    public void realPlayControl(final FoscamPlayControlType playControlType) {

        // PLAY takes every connection parameter from the current device, with type and connectType
        // both 0. STOP releases playback, and any other value does nothing.
        if (playControlType == FoscamPlayControlType.PLAY) {
            createRealPlay(
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getInnerIp(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pSerialNum(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pUsername(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getP2pPassword(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getPort(),
                    FoscamDeviceManager.getInstance().getmFoscamDevice().getMediaPort(),
                    0, 0);
        } else if (playControlType == FoscamPlayControlType.STOP) {
            releaseRealPlay();
        }
    }

    @Override
    public void createRealPlay(String ip, String uid, String uName, String uPwd, int webPort, int mediaPort, int type, int connectType) {
        // STATUS_PREPARE during login. resumeRealPlay refuses only STATUS_START and STATUS_PLAY, so it still accepts STATUS_PREPARE once
        // login succeeds.
        mRealPlayStatus = FoscamPlayStatus.STATUS_PREPARE;

        // Not logged in: login starts and playback continues only when MyHandler receives
        // EVENT_OVERRALL_CALLING with the success code. Already logged in: resumeRealPlay runs at
        // once.
        if (!FoscamDeviceManager.getInstance().isLogin()) {
            // Login results come back to myHandler as EVENT_OVERRALL_CALLING, with the SDK result in arg1.
            FoscamDeviceManager.getInstance().overallLogin(myHandler);
        } else {
            resumeRealPlay();
        }
    }

    private void releaseRealPlay() {
        new Thread("ReleaseRealPlayThread") {
            @Override
            public void run() {
                Lg.e(TAG, "releaseRealPlay().");
                // Runs first while the status may still be STATUS_PLAY, which
                // closeRealPlayAudioChannel needs in order to close audio.
                enableMute(false);
                int fosResult = 0;
                if (null != mRealPlayThread) {
                    mRealPlayThread.stopRealPlay();
                    mRealPlayThread = null;
                }
                // CloseVideo is called whether or not a render thread existed, with 500 as the
                // timeout argument; its result is only logged.
                fosResult = FosSdkJNI.CloseVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);
                Lg.e(TAG, "CloseVideo " + fosResult);

                // Status becomes STATUS_STOP only after CloseVideo returns. Until then it is still STATUS_PLAY, so
                // resumeRealPlay refuses.
                mRealPlayStatus = FoscamPlayStatus.STATUS_STOP;
                myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_VIDEO_CLOSECHANNEL_SUCCESS);
            }
        }.start();
    }

    private String parseFoscamFailedResult(int fosResult) {
        // 0 maps to an empty string and any non-zero value to the generic failure string, except 3
        // (EXCEEDMAXUSR string) and 267386880 (TIMEOUT string).
        String strResult = "";
        if (fosResult == 0) {
            strResult = "";
        } else {
            strResult = SysApp.context.getResources().getString(R.string.Foscam_Common_FailedResult_FAILD);
            switch (fosResult) {
                case 3: {
                    strResult = SysApp.context.getResources().getString(R.string.Foscam_Common_FailedResult_EXCEEDMAXUSR);
                    break;
                }
                case 267386880: {
                    strResult = SysApp.context.getResources().getString(R.string.Foscam_Common_FailedResult_TIMEOUT);
                    break;
                }
                default:
                    break;
            }
        }
        return strResult;
    }

    @Override
    public void resumeRealPlay() {
        Log.e(TAG, "resumeRealPlay().");
        // Refuses while opening (STATUS_START) or playing (STATUS_PLAY). STATUS_START is set on the calling thread before
        // the worker starts, so a second call made meanwhile is rejected.
        if (mRealPlayStatus != FoscamPlayStatus.STATUS_START && mRealPlayStatus != FoscamPlayStatus.STATUS_PLAY) {
            setRealPlayStatus(FoscamPlayStatus.STATUS_START);
            new Thread("OpenVideoThread") {
                @Override
                public void run() {
                    Log.e(TAG, "开启视频通道0");
                    // CLOSE_VIDEO is a static flag on FoscamAlarmRecordPlaybackPresenter. While it
                    // is false, this thread waits 4 s, calls ClosePBVideo, sets the flag true and
                    // waits 1 s more, so OpenVideo starts at least 5 s later.
                    if (!FoscamAlarmRecordPlaybackPresenter.CLOSE_VIDEO) {
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        int fosResult = FosSdkJNI.ClosePBVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 1500);
                        Lg.e(TAG, "openRealPlayAudioChannel ClosePBVideo " + fosResult);
                        FoscamAlarmRecordPlaybackPresenter.CLOSE_VIDEO = true;

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                    Log.e(TAG, "开启视频通道");
                    // Channel 0 with 3000 as the timeout argument.
                    int fosResult = FosSdkJNI.OpenVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 0, 3000);

                    if (fosResult == 0) {
                        Log.e(TAG, "打开视频通道成功");
                        // A render thread left from an earlier open is stopped before being
                        // replaced, so two threads never draw at once.
                        if (mRealPlayThread != null) {
                            Log.e(TAG, "上一次没有关闭播放线程");
                            mRealPlayThread.stopRealPlay();
                        }

                        mRealPlayThread = new RealPlayThread();
                        mRealPlayThread.setUiHandler(myHandler);
                        // The holder may still be null here; a later setSurfaceHolder forwards it
                        // to this thread.
                        mRealPlayThread.setSurfaceHolder(getSurfaceHolder());
                        // If initRealPlay fails, the thread is stopped, the channel closed, and
                        // the failure posted with arg1 -1; the handler then resets the status to
                        // STATUS_STOP.
                        if (mRealPlayThread.initRealPlay()) {
                            // start is called only if the thread is not already alive.
                            if (!mRealPlayThread.isAlive()) {
                                mRealPlayThread.start();
                            }
                        } else {
                            //play failed
                            mRealPlayThread.stopRealPlay();
                            FosSdkJNI.CloseVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);
                            myHandler.obtainMessage(FoscamEvent.EVENT_REALPLAY_VIDEO_OPENCHANNEL_FAIL, -1, 0).sendToTarget();
                            return;
                        }

                        // STATUS_PLAY is set before enableMute(true), because
                        // openRealPlayAudioChannel refuses any other status; audio opens
                        // automatically with video.
                        mRealPlayStatus = FoscamPlayStatus.STATUS_PLAY;
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_REALPLAY_VIDEO_OPENCHANNEL_SUCCESS);
                        enableMute(true);
                    } else {
                        Log.e(TAG, " 打开视频通道失败 :" + fosResult);
                        // The status is not reset here; it stays 1 until the handler processes
                        // EVENT_REALPLAY_VIDEO_OPENCHANNEL_FAIL and sets it to 2.
                        FosSdkJNI.CloseVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 500);
                        Message msg = myHandler.obtainMessage();
                        msg.what = FoscamEvent.EVENT_REALPLAY_VIDEO_OPENCHANNEL_FAIL;
                        msg.arg1 = fosResult;
                        myHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            Log.e(TAG, " realplaystatus = " + mRealPlayStatus);
        }
    }

    @Override
    public void switchFullScreenPlay() {

    }

    @Override
    public void goUpbackActivityUI() {
        // Forwards directly to the view; goP2pSettingUI and goRecordingListUI below do the same.
        mRealPlayView.goUpbackActivityUI();
    }

    @Override
    public void goP2pSettingUI() {
        mRealPlayView.goP2pSettingUI();
    }

    @Override
    public void goRecordingListUI() {
        mRealPlayView.goRecordingListUI();
    }


    @Override
    public void setRealPlayStatus(int realPlayStatus) {
        mRealPlayStatus = realPlayStatus;
    }

    @Override
    public int getRealPlayStatus() {
        return mRealPlayStatus;
    }

    @Override
    public boolean isRealPlayAudioOpen() {
        return mIsRealPlayAudioOpenOrNot;
    }

    @Override
    public boolean isRealPlayRecording() {
        return mIsRealPlayVideoRecording;
    }

    @Override
    public boolean isRealPlayTalking() {
        return mIsRealPlayTalkingOpen;
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        mSurfaceHolder = holder;

        if (mRealPlayThread != null) {
            mRealPlayThread.setSurfaceHolder(mSurfaceHolder);
        }
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    @Override
    public void setHandler(Handler handler) {

    }

    @Override
    public void controlPTZ(final int ptzCmd) {
        // Sent on the shared executor with 500 as the timeout argument; the result is ignored and
        // the command is sent in any play status.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                FosSdkJNI.PtzCmd(FoscamDeviceManager.getInstance().getFoscamHandler(), ptzCmd, 500);
            }
        });
    }


}
