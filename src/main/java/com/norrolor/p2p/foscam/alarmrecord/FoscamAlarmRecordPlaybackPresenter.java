/*
 * Runs alarm-record playback for one device: it loads one day's record list in pages and opens or
 * closes playback of a chosen record. Each SDK call (FosSdkJNI) runs on its own worker thread.
 * Results come back to the main thread either as messages to InnerHandler, which forwards them to
 * the attached view, or as EventBus events (PbPlayResultEvent, PbCloseEvent). The play status is
 * guarded by mPlayStatusLock and mirrored into FoscamDeviceManager, and mLoadingRecordsLock keeps
 * a list query from running during a close. When the device is not logged in, a login is started,
 * and loadRecords decides which action resumes once the login result arrives.
 */
package com.norrolor.p2p.foscam.alarmrecord;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.RecordList;
import com.fos.sdk.SearchRecordPara;
import com.norrolor.R;
import com.norrolor.helper.Lg;
import com.norrolor.p2p.foscam.event.PbCloseEvent;
import com.norrolor.p2p.foscam.event.PbPlayResultEvent;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamEvent;
import com.norrolor.p2p.foscam.function.FoscamPlayStatus;
import com.norrolor.widget.SysApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FoscamAlarmRecordPlaybackPresenter implements FoscamPlaybackContract.IFoscamPlaybackPresenter{
    private static final String TAG = "FoscamAlarmRecordPlaybackPresenter";

    /**
     * 播放状态为未播放（默认状态）
     */
    public static boolean CLOSE_VIDEO = true ;

    /**
     * Weak reference that isViewAttached checks; detachView clears it.
     */
    private WeakReference<FoscamPlaybackContract.IFoscamPlaybackView> mViewWeakRef;

    /**
     * Strong copy taken in attachView; every view call in InnerHandler goes through this field,
     * not through mViewWeakRef.
     */
    private FoscamPlaybackContract.IFoscamPlaybackView mFoscamAlarmRecordPlaybackView = null;

    /**
     * Guards mRecordPlayStatus, which the UI thread and the open and close worker threads all read
     * and write.
     */
    private final Object mPlayStatusLock = new Object();

    // 2 = 未播放
    private int mRecordPlayStatus = FoscamPlayStatus.STATUS_STOP;

    /**
     * @Fields 当前播放的报警记录名
     */
    private String mCurrentRecordName;

    /**
     * @Fields 判断是否需要播放别的报警记录，默认为空
     */
    private String mPlaningRecordName;

    /**
     * Frame count taken from PbPlayResultEvent; a value of zero or less makes onOpenPBVideoEvent
     * close the stream at once.
     */
    private int videoTotalFrame;

    /**
     * Passed together with the frame count to both the video thread and the audio thread.
     */
    private int videoTotalTime;

    /**
     * Non-null while playback audio runs; created by onOpenPBVideoEvent or
     * openPlaybackAudioChannel, and stopped and nulled by the close thread,
     * closePlaybackAudioChannel or detachView.
     */
    private FoscamGetPBAudioDataThread mPlaybackAudioThread = null;

    /**
     * Created at most once per opened stream in onOpenPBVideoEvent; stopped and nulled by the
     * close thread or detachView.
     */
    private FoscamAlarmRecordPlaybackThread mPlaybackThread = null; // 具体开启码流线程

    /**
     * @Fields SurfaceView 播放控件
     */
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * @Fields 回放音频是否打开，true-打开，false-关闭
     */
    private boolean mIsPlaybackAudioOpenOrNot = false;

    /**
     * @Fields 设备报警记录请求起始编号
     */
    private int recordStartNo = 0;

    /**
     * Tells the login-result handler which action to resume: true resumes a list load, false
     * resumes playback.
     */
    private boolean loadRecords = false;

    /**
     * Blocks overlapping list requests; set in the public loadAlarmRecords and cleared when the
     * SDK query returns or the login fails. If it is still true when a close completes, the load
     * is retried.
     */
    private boolean isLoadingRecords = false;

    /**
     * Serialises GetRecordList2 with ClosePBVideo and with the isReconnect check, so a list query
     * never overlaps a close.
     */
    private final Object mLoadingRecordsLock = new Object();

    /**
     * Day of the latest list request, reused when a load resumes after login or after a close.
     */
    private Calendar mCalendar;

    /**
     * @Fields 关闭回放后置为true，收到关闭结果前不再获取报警记录
     */
    private boolean isReconnect = false;

    /**
     * Set by detachView; a StartAlarmRecordRunnable still in its delay checks it and then skips
     * opening the stream.
     */
    private boolean release = false;

    /**
     * The argument is not stored; the view is supplied through attachView.
     */
    public FoscamAlarmRecordPlaybackPresenter(FoscamPlaybackContract.IFoscamPlaybackView iFosscamPlaybackFragment) {

    }

    /**
     * Must be paired with detachView, because EventBus throws if the same subscriber is registered
     * twice.
     */
    @Override
    public void attachView(FoscamPlaybackContract.IFoscamPlaybackView view) {
        release = false;
        mViewWeakRef = new WeakReference<>(view);
        mFoscamAlarmRecordPlaybackView = mViewWeakRef.get();
        EventBus.getDefault().register(this);
    }

    /**
     * Order matters: release is set first so that a delayed open aborts, then queued messages are
     * dropped, then the threads are stopped. Messages they post while stopping are dropped again
     * at the end, before unregistering from EventBus.
     */
    @Override
    public void detachView() {
        release = true;
        if (isViewAttached()) {
            mViewWeakRef.clear();
            mViewWeakRef = null;
        }
        myHandler.removeCallbacksAndMessages(null);
        if (mPlaybackThread != null) {
            mPlaybackThread.stopRealPlay();
            mPlaybackThread = null;
        }
        if (mPlaybackAudioThread != null) {
            mPlaybackAudioThread.stopRun();
            mPlaybackAudioThread = null;
        }
        myHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isViewAttached() {
        return mViewWeakRef != null && mViewWeakRef.get() != null;
    }


    /**
     * Page 1 resets the cursor to 0; any other page continues from recordStartNo, which was
     * advanced by the previous result. A call made while a load is in flight is only logged. When
     * logged out, loadRecords=true makes a successful login resume this load through mCalendar.
     */
    @Override
    public void loadAlarmRecords(final Calendar calendar, int page) {
        if (!isLoadingRecords) {
            myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_LOADING_SHOW);
            Lg.e(TAG, "loadAlarmRecords.");
            isLoadingRecords = true;
            mCalendar = calendar;
            if (page == 1) {
                recordStartNo = 0;
            }
            if (!FoscamDeviceManager.getInstance().isLogin()) {
                FoscamDeviceManager.getInstance().overallLogin(myHandler);
                loadRecords = true;
            } else {
                loadAlarmRecords(calendar);
            }
        } else {
            Lg.e(TAG, "正在获取历史记录");
        }
    }


    /**
     * 获取指定日期的报警记录
     */
    private void loadAlarmRecords(final Calendar calendar) {
        // The worker thread queries from the calendar's own time to 23:59:59 of the same day, in
        // epoch seconds, so a caller wanting the whole day passes midnight. Both bounds are
        // shifted by the zone's raw offset, which excludes daylight saving; at UTC+8, 28800000 ms
        // adds 28800 s to each bound.
        new Thread("LoadFoscamAlarmRecordThread") {
            public void run() {
                Lg.e(TAG, "loadAlarmRecords :" + calendar.get(Calendar.YEAR)
                        + ":" + (calendar.get(Calendar.MONTH) + 1)
                        + ":" + calendar.get(Calendar.DAY_OF_MONTH));
                Calendar startTimeCalendar = (Calendar) calendar.clone();
                long sLong = startTimeCalendar.getTimeInMillis() / 1000;
                int startTime = Long.valueOf(sLong).intValue();
                Calendar endTimeCalendar = (Calendar) calendar.clone();
                endTimeCalendar.set(Calendar.HOUR_OF_DAY, 23);
                endTimeCalendar.set(Calendar.MINUTE, 59);
                endTimeCalendar.set(Calendar.SECOND, 59);
                long eLong = endTimeCalendar.getTimeInMillis() / 1000;
                int endTime = Long.valueOf(eLong).intValue();
                SearchRecordPara searchRecordPara = new SearchRecordPara();
                searchRecordPara.recordPath = "";
                RecordList recordList = new RecordList();
                searchRecordPara.recordType = 2;
                searchRecordPara.startTime = startTime + (startTimeCalendar.getTimeZone().getRawOffset() / 1000);
                searchRecordPara.endTime = endTime + (startTimeCalendar.getTimeZone().getRawOffset() / 1000);
                // The paging cursor that processAlarmRecords advances after each successful page.
                searchRecordPara.startNo = recordStartNo;
                int fosResult;
                // If a close has set isReconnect, the thread returns without querying and leaves
                // isLoadingRecords true. onClosePBVideoEvent then retries the load once the close
                // reports result 0.
                synchronized (mLoadingRecordsLock) {
                    if (isReconnect) {
                        return;
                    }
                    fosResult = FosSdkJNI.GetRecordList2(FoscamDeviceManager.getInstance().getFoscamHandler(),
                            searchRecordPara, 1500, recordList);
                }
                // Cleared only after the SDK call returns, whatever its result, so a second
                // request cannot start while this one waits.
                isLoadingRecords = false;
                myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_LOADING_DISMISS);
                Lg.e(TAG, "获取历史记录：" + fosResult);
                // Result 0 is success; any other code logs the handle check and reports a load
                // error to the view.
                switch (fosResult) {
                    case 0:
                        processAlarmRecords(recordList);
                        break;
                    default:
                        Lg.e(TAG, "CheckHandle = " + FoscamDeviceManager.getInstance().checkHandle());
                        myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_FAILED);
                        break;
                }
            }
        }.start();
    }

    @Override
    public void snapShot() {

    }

    @Override
    public void startRecording() {

    }

    @Override
    public void stopRecording() {

    }

    @Override
    public void enableMute(boolean mute) {
        Lg.e(TAG, "enableMute  " + mute);
        if (mute) {
            openPlaybackAudioChannel();
        } else {
            closePlaybackAudioChannel();
        }
    }

    /**
     * Empty names are ignored. If a record is already current, the new name is queued. Example: A
     * is playing and B is picked, so B is queued and the status is PLAY, which triggers a stop.
     * The close posts PbCloseEvent with result 0, which calls startPlayRecord again. That call,
     * now from STOP, promotes B and opens it.
     */
    @Override
    public void startPlayRecord(String recordName) {
        if (!TextUtils.isEmpty(recordName)) {
            if (mCurrentRecordName != null) {
                mPlaningRecordName = recordName;
            } else {
                mCurrentRecordName = recordName;
            }
            startPlayRecord();
        }
    }

    /**
     * A step in the play-status machine: from STOP it moves to PREPARE and either logs in or opens
     * the stream; from PLAY it stops. PREPARE and STOPING are ignored, so repeated taps during a
     * transition do nothing.
     */
    private void startPlayRecord() {
        Lg.e(TAG, " startPlayRecord status = " + getRecordPlayStatus());
        switch (getRecordPlayStatus()) {
            case FoscamPlayStatus.STATUS_STOP://开始播放
                // Static flag cleared while a stream is being opened; the close thread sets it
                // back to true.
                CLOSE_VIDEO = false;
                setRecordPlayStatus(FoscamPlayStatus.STATUS_PREPARE);
                if (!FoscamDeviceManager.getInstance().isLogin()) {
                    FoscamDeviceManager.getInstance().overallLogin(myHandler);
                    // Makes a successful login resume playback rather than a list load.
                    loadRecords = false;
                } else {
                    // Promotes the queued name so the newest selection is the one opened.
                    if (mPlaningRecordName != null) {
                        mCurrentRecordName = mPlaningRecordName;
                        mPlaningRecordName = null;
                    }
                    // On success the runnable does nothing more; the status moves to PLAY only
                    // when a PbPlayResultEvent arrives.
                    new Thread(new StartAlarmRecordRunnable(mCurrentRecordName)).start();
                }
                break;

            case FoscamPlayStatus.STATUS_PLAY://停止播放
                stopCurrentPlayRecord();
                break;
            default:
                break;
        }
    }

    /**
     * Clearing both names first means nothing restarts after the close, and the close message
     * shows a finish rather than a success.
     */
    @Override
    public void stopPlayRecord() {
        mPlaningRecordName = null;
        mCurrentRecordName = null;
        stopCurrentPlayRecord();
    }


    /**
     * Acts only from PLAY. Setting STOPING at once makes further stop or start calls no-ops until
     * the close is confirmed. The video and audio threads are stopped before ClosePBVideo is
     * called.
     */
    private void stopCurrentPlayRecord() {
        if (getRecordPlayStatus() != FoscamPlayStatus.STATUS_PLAY) {
            return;
        }
        setRecordPlayStatus(FoscamPlayStatus.STATUS_STOPING);
        Lg.e(TAG, "stopCurrentPlayRecord()");
        new Thread("CloseAlarmRecordVideoThread") {
            @Override
            public void run() {
                if (mPlaybackThread != null) {
                    mPlaybackThread.stopRealPlay();
                    mPlaybackThread = null;
                }

                if (mPlaybackAudioThread != null) {
                    mPlaybackAudioThread.stopRun();
                    mPlaybackAudioThread = null;
                }

                int fosResult;
                // isReconnect=true here blocks list queries until onClosePBVideoEvent receives
                // result 0 and clears it.
                synchronized (mLoadingRecordsLock) {
                    fosResult = FosSdkJNI.ClosePBVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 1500);
                    // Status becomes STOP here only for return code 10; otherwise it stays STOPING
                    // until onClosePBVideoEvent sets STOP.
                    if (fosResult == 10) {
                        setRecordPlayStatus(FoscamPlayStatus.STATUS_STOP);
                    }
                    isReconnect = true;
                    CLOSE_VIDEO = true;
                }
                // Posted whatever ClosePBVideo returned; the handler picks the view callback by
                // whether a record is queued.
                myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_CLOSECHANNEL_SUCCESS);
                Lg.e(TAG, "CloseAlarmRecordVideoThread ClosePBVideo " + fosResult);
            }
        }.start();
    }

    @Override
    public int getRecordPlayStatus() {
        synchronized (mPlayStatusLock) {
            return mRecordPlayStatus;
        }
    }

    /**
     * The local status and the manager's copy are updated under the same lock, so a reader of
     * either sees matching values.
     */
    @Override
    public void setRecordPlayStatus(int playStatus) {
        synchronized (mPlayStatusLock) {
            mRecordPlayStatus = playStatus;
            FoscamDeviceManager.getInstance().setRecordPlayStatus(playStatus);
        }
    }

    /**
     * Captures the record name when it is created, so later changes to mCurrentRecordName do not
     * affect this open attempt.
     */
    private class StartAlarmRecordRunnable implements Runnable {
        private String recordName;

        public StartAlarmRecordRunnable(String recordName) {
            this.recordName = recordName;
        }

        @Override
        public void run() {
            Lg.e(TAG, " StartAlarmRecordRunnable");
            try {
                // detachView may set release during this one-second wait, and release is checked
                // next.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // When released, the status returns from PREPARE to STOP without opening, so a later
            // start is not blocked.
            if (release) {
                setRecordPlayStatus(FoscamPlayStatus.STATUS_STOP);
            } else {
                int fosResult = FosSdkJNI.OpenPBVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 0, recordName, 1500);
                Lg.e(TAG, " FosSdkJNI.OpenPBVideo " + recordName + " Result = " + fosResult);
                // On a nonzero open result, the stream is closed. If the close returns 10, the
                // handle is checked, and any code other than 1 or 2 starts a re-login. The status
                // is then reset to STOP, and the SDK code is posted in arg1.
                if (fosResult != 0) {
                    if (FosSdkJNI.ClosePBVideo(FoscamDeviceManager.getInstance().getFoscamHandler(), 1500) == 10) {
                        Integer userRight = new Integer(-1);
                        int checkHandle = FosSdkJNI.CheckHandle(FoscamDeviceManager.getInstance().getFoscamHandler(), userRight);
                        Lg.e(TAG, "checkHandle = " + checkHandle);
                        if (checkHandle != 2 && checkHandle != 1) {
                            FoscamDeviceManager.getInstance().overallLogin(myHandler);
                        }
                    }
                    setRecordPlayStatus(FoscamPlayStatus.STATUS_STOP);
                    Lg.e(TAG, "OpenPBVideo = " + fosResult);
                    Message msg = myHandler.obtainMessage();
                    msg.what = FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_OPENCHANNEL_FAIL;
                    msg.arg1 = fosResult;
                    myHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * @Fields 更新获取到的报警列表
     */
    private void processAlarmRecords(final RecordList recordList) {
        // Paging example with totalCnt 50: from cursor 0, curCnt 20 gives 20 and then 40. Next
        // curCnt 10 makes 40+10 equal 50, so the cursor becomes 50. A further request returns
        // curCnt 0 with total 50 and reports the last records. A total of 0 reports no records.
        Lg.e(TAG, "record total = " + recordList.totalCnt + " curcnt = " + recordList.curCnt + " startNo = " + recordStartNo);
        if (recordList != null) {
            if (recordList.curCnt != 0) {
                if (recordList.totalCnt == recordStartNo + recordList.curCnt) {
                    recordStartNo = recordList.totalCnt;
                } else {
                    recordStartNo += recordList.curCnt;
                }
                Message msg = myHandler.obtainMessage();
                msg.what = FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putStringArray("recordinfo", recordList.recordInfo);
                msg.setData(bundle);
                msg.sendToTarget();
            } else {
                if (recordList.totalCnt != 0) {
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_LASTRECORDS);
                } else {
                    myHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_NORECORDS);
                }
            }
        }
    }

    /**
     * @Description: 打开回放音频
     */
    public void openPlaybackAudioChannel() {
        // Does nothing if audio is already flagged open. If a thread exists while the flag is off,
        // it only posts a message and leaves that thread alone.
        if (!mIsPlaybackAudioOpenOrNot) {
            if (mPlaybackAudioThread == null) {
                mPlaybackAudioThread = new FoscamGetPBAudioDataThread();
                mPlaybackAudioThread.init();
                mPlaybackAudioThread.start();
                mIsPlaybackAudioOpenOrNot = true;
                myHandler.sendEmptyMessage(2097153);
            } else {
                myHandler.sendEmptyMessage(2097154);
            }
        }
    }

    /**
     * @Description: 关闭回放音频
     */
    public void closePlaybackAudioChannel() {
        // Mirrors openPlaybackAudioChannel: it acts only while the flag is on, and stops and nulls
        // the thread only if one exists.
        if (mIsPlaybackAudioOpenOrNot) {
            if (mPlaybackAudioThread != null) {
                mPlaybackAudioThread.stopRun();
                mPlaybackAudioThread = null;
                mIsPlaybackAudioOpenOrNot = false;
                myHandler.sendEmptyMessage(2097155);
            } else {
                myHandler.sendEmptyMessage(2097156);
            }
        }
    }

    /**
     * Forwards the holder to a running video thread; within this class, the stored holder is
     * otherwise read only by getSurfaceHolder.
     */
    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mPlaybackThread != null) {
            mPlaybackThread.setSurfaceHolder(mSurfaceHolder);
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    /**
     * @Fields 开启码流后并开始收取视频数据回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenPBVideoEvent(PbPlayResultEvent openEvent) {
        // Delivered on the main thread. The status is set to PLAY first, because
        // stopCurrentPlayRecord acts only from PLAY. If a record was queued meanwhile, or the
        // stream has no frames, it closes at once; otherwise it creates the video and audio
        // threads unless they already exist.
        videoTotalFrame = openEvent.getTotalFrame();
        videoTotalTime = openEvent.getTotalTime();
        Lg.e(TAG, "totalFrame = " + videoTotalFrame + "\n" + "totalTime = " + videoTotalTime);
        setRecordPlayStatus(FoscamPlayStatus.STATUS_PLAY);
        if (mPlaningRecordName == null) {
            if (videoTotalFrame <= 0) {
                stopCurrentPlayRecord();
            } else {
                if (mPlaybackThread == null) {
                    mPlaybackThread = new FoscamAlarmRecordPlaybackThread(videoTotalFrame, videoTotalTime);
                    mPlaybackThread.setUiHandler(myHandler);
                    mPlaybackThread.initRealPlay();
                    mPlaybackThread.start();
                }
                if (mPlaybackAudioThread == null) {
                    mPlaybackAudioThread = new FoscamGetPBAudioDataThread(videoTotalFrame, videoTotalTime);
                    mPlaybackAudioThread.init();
                    mPlaybackAudioThread.start();
                    mIsPlaybackAudioOpenOrNot = true;
                }
            }
        } else {
            stopCurrentPlayRecord();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClosePBVideoEvent(PbCloseEvent closeEvent) {
        // The status is always reset to STOP. Only result 0 clears isReconnect, starts the queued
        // record and retries a list load that was skipped during the close.
        setRecordPlayStatus(FoscamPlayStatus.STATUS_STOP);
        switch (closeEvent.getResult()) {
            case 0:
                isReconnect = false;
                if (mPlaningRecordName != null) {
                    startPlayRecord();
                }
                if (isLoadingRecords) {
                    loadAlarmRecords(mCalendar);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Handler() binds to the constructing thread's Looper, so the presenter must be built on a
     * thread that has one, normally the main thread.
     */
    private final InnerHandler myHandler = new InnerHandler(this);


    /**
     * Static, with a weak reference, so that queued messages do not keep the presenter alive; once
     * the presenter is collected, messages are dropped.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<FoscamAlarmRecordPlaybackPresenter> weakReference;

        public InnerHandler(FoscamAlarmRecordPlaybackPresenter outerObject) {
            weakReference = new WeakReference<>(outerObject);
        }

        @Override
        public void handleMessage(Message msg) {
            FoscamAlarmRecordPlaybackPresenter outerObject = weakReference.get();
            if (outerObject != null) {
                Bundle bundle;
                switch (msg.what) {
                    // Copies the record strings into a list; a missing array yields an empty list.
                    case FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_SUCCESS:
                        bundle = msg.getData();
                        String[] recordInfos = bundle.getStringArray("recordinfo");
                        List<String> recordList = new ArrayList<>();
                        if (recordInfos != null) {
                            recordList.addAll(Arrays.asList(recordInfos));
                        }
                        outerObject.mFoscamAlarmRecordPlaybackView.showAlarmRecords(recordList);
                        break;
                    case FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_NORECORDS:
                        outerObject.mFoscamAlarmRecordPlaybackView.showNoAlarmRecords();
                        break;
                    case FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_FAILED:
                        outerObject.mFoscamAlarmRecordPlaybackView.showLoadingAlarmRecordsError();
                        break;
                    case FoscamEvent.EVENT_FOSCAM_LOADING_SHOW:
                        outerObject.mFoscamAlarmRecordPlaybackView.setObtainAlarmRecordLoadingIndicator(true);
                        break;
                    case FoscamEvent.EVENT_FOSCAM_LOADING_DISMISS:
                        outerObject.mFoscamAlarmRecordPlaybackView.setObtainAlarmRecordLoadingIndicator(false);
                        break;
                    // After a successful login, a pending list load resumes. Otherwise, a start
                    // still in PREPARE is reset to STOP so that startPlayRecord accepts it, and is
                    // retried if any name is set. Without PREPARE, only a queued name restarts
                    // playback.
                    case FoscamEvent.EVENT_OVERRALL_CALLING: {
                        // 登录结果，arg1 为 EVENT_OVERRALL_LOGIN_SUCCESS 时继续之前的操作
                        switch (msg.arg1) {
                            case FoscamEvent.EVENT_OVERRALL_LOGIN_SUCCESS:
                                if (outerObject.loadRecords) {
                                    outerObject.loadAlarmRecords(outerObject.mCalendar);
                                } else {
                                    if (outerObject.getRecordPlayStatus() == FoscamPlayStatus.STATUS_PREPARE) {
                                        outerObject.setRecordPlayStatus(FoscamPlayStatus.STATUS_STOP);
                                        if (outerObject.mPlaningRecordName != null || outerObject.mCurrentRecordName != null) {
                                            outerObject.startPlayRecord();
                                        }
                                    } else if (outerObject.mPlaningRecordName != null) {
                                        outerObject.startPlayRecord();
                                    }
                                }
                                break;
                            default:
                                // A failed login clears isLoadingRecords so the user can request
                                // the list again, or returns a pending start from PREPARE to STOP
                                // before showing the playback error.
                                if (outerObject.loadRecords) {
                                    outerObject.isLoadingRecords = false;
                                    outerObject.mFoscamAlarmRecordPlaybackView.showLoadingAlarmRecordsError();
                                } else {
                                    if (outerObject.getRecordPlayStatus() == FoscamPlayStatus.STATUS_PREPARE) {
                                        outerObject.setRecordPlayStatus(FoscamPlayStatus.STATUS_STOP);
                                    }
                                    String failResult = SysApp.context.getResources().getString(R.string.Foscam_Common_Playback_Error);
                                    outerObject.mFoscamAlarmRecordPlaybackView.showLoadingPlayRecordError(failResult);
                                }
                                break;
                        }
                    }
                    break;
                    // When playback finishes, the stream is closed; the call has no effect unless
                    // the status is PLAY.
                    case FoscamEvent.EVENT_PALYBACK_VIDEO_FINISHED:
                        outerObject.stopCurrentPlayRecord();
                        break;
                    case FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_NOTDATA: {
                        Lg.e(TAG, "PALYBACK_VIDEO_NOT_DATA");
                        String failResult = SysApp.context.getResources().getString(R.string.Foscam_Common_Playback_Error);
                        outerObject.mFoscamAlarmRecordPlaybackView.showLoadingPlayRecordError(failResult);
                        outerObject.stopCurrentPlayRecord();
                    }
                    break;
                    case FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_CACHEING:
                        outerObject.mFoscamAlarmRecordPlaybackView.setPlaybackLoadingIndicator(true);
                        break;
                    case FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_RESUMEPLAING:
                        outerObject.mFoscamAlarmRecordPlaybackView.setPlaybackLoadingIndicator(false);
                        break;
                    // Re-posted by the first-frame case below; it hides the buffering indicator
                    // and reports that playback started.
                    case 1048577:
                        outerObject.mFoscamAlarmRecordPlaybackView.setPlaybackLoadingIndicator(false);
                        outerObject.mFoscamAlarmRecordPlaybackView.showPlaybackLoadingSuccess();
                        break;
                    // The error is shown only when no other record is waiting, so switching
                    // records does not flash a failure.
                    case FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_OPENCHANNEL_FAIL:
                        if (outerObject.mPlaningRecordName == null) {
                            String failResult = SysApp.context.getResources().getString(R.string.Foscam_Common_Playback_Error);
                            outerObject.mFoscamAlarmRecordPlaybackView.showLoadingPlayRecordError(failResult);
                        }
                        outerObject.stopCurrentPlayRecord();
                        break;
                    // With a queued record the view is told loading succeeded; otherwise playback
                    // is shown as finished.
                    case FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_CLOSECHANNEL_SUCCESS:
                        if (outerObject.mPlaningRecordName != null) {
                            outerObject.mFoscamAlarmRecordPlaybackView.showPlaybackLoadingSuccess();
                        } else {
                            outerObject.mFoscamAlarmRecordPlaybackView.showPlaybackFinish();
                        }
                        break;
                    // Turns the first-frame event into the 1048577 message, which is handled in a
                    // later message-loop turn.
                    case FoscamEvent.EVENT_PALYBACK_VIDEO_FIRSTFRAMEDATA_GOT:
                        sendEmptyMessage(1048577);
                        break;
                    case FoscamEvent.EVENT_FOSCAM_GETALARMRECORD_LASTRECORDS:
                        outerObject.mFoscamAlarmRecordPlaybackView.showLastRecord();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
