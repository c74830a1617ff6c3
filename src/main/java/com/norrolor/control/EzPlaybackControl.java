/*
 * Plays back recordings stored on a camera device through EZOpenSDK, held as one shared instance
 * that init fills with the device serial, camera number and a Handler. The search methods query
 * recordings on a MyExecutors worker and report back to that handler as PlayBlackEvent codes or
 * SDK error codes. onStartPlayBack creates one EZPlayer on first use, and the later pause, resume,
 * sound, snapshot, OSD and local-record calls all reuse it. Playback, sound and record states live
 * in enum fields shared by caller threads, worker threads and SDK callbacks. Only a successful
 * resume sets Playing here, so callers set it through setPlayState before the sound, OSD and
 * record-writing paths will act. A separate loop watches traffic counters and fires a callback
 * once a data limit is passed.
 */
package com.norrolor.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.norrolor.data.RecordTimer;
import com.norrolor.helper.DateHelper;
import com.norrolor.helper.Lg;
import com.norrolor.widget.MyExecutors;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZStorageStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EzPlaybackControl {
    /**
     * -1 means no numeric camera number has been set; searchRecordToPlay returns early in that
     * state, and onStartPlayBack also checks it.
     */
    private int mCameraId = -1;
    private String mDeviceSerial;//设备序列号
    private Handler myHandler;
    private EZPlayer mEzPlayer;
    /**
     * Written by the search workers (reset to Init), stop, pause, resume and setPlayState; read to
     * decide whether pause, sound, OSD and record writing may act.
     */
    private PlaybackState mPlayState = PlaybackState.Init;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private SoundState mSoundState = SoundState.CLOSE;
    /**
     * Remembers the sound choice last made through onOpenPlaybackSound or onClosePlaybackSound.
     * Only those two methods change it, so onResumePlayback can reopen sound after a pause even if
     * mSoundState was set some other way.
     */
    private SoundState mTempSounState = SoundState.CLOSE;
    private HashMap<String, String> mEzDevInfo;
    private static EzPlaybackControl instance;
    /**
     * Full path of the latest local recording file; RecordCallback sets it when it opens the
     * stream, and it can be read from outside after recording.
     */
    public static String PLAYBACK_RECORD_FILE_PATH;
    private static String TAG = EzPlaybackControl.class.getSimpleName();
    private SurfaceHolder mSurfaceHolder;
    private Context context;
    /**
     * Opened by the first qualifying flow callback, then closed and nulled by onStopLocalRecord;
     * it is shared between the SDK callback thread and the caller of the stop method.
     */
    private OutputStream outputStream = null;
    private RecordState mRecordState = RecordState.Close;
    /**
     * Overwritten by each day search; it holds whatever the SDK returned last, including null.
     */
    private List<EZDeviceRecordFile> mDeviceRecordFileList;
    /**
     * Set only by searchEzRecordFromeDevice, to the recording whose time span contains the
     * selected moment.
     */
    private EZDeviceRecordFile mADeviceRecordFile;
    /**
     * 当前录像仓储信息集合
     */
    private List<EZStorageStatus> listStatus;
    /**
     * Stamped when a local recording is requested; every flow callback measures elapsed time
     * against it.
     */
    private long recordStartTime;
    private long recordEndTime;

    private EzPlaybackControl() {
    }

    /**
     * Creates the instance on first call. After releaseSelf, the next call builds a fresh one with
     * every field back at its default.
     */
    public static EzPlaybackControl I() {
        if (instance == null) instance = new EzPlaybackControl();
        return instance;
    }


    /**
     * ch is parsed as a decimal camera number, so "1" gives 1. If ch is not numeric, the exception
     * is only printed and mCameraId keeps its previous value, which is -1 on a fresh instance.
     */
    public void init(Context context, String di, String ch, Handler handler) {
        this.context = context;
        this.myHandler = handler;
        try {
            this.mCameraId = Integer.valueOf(ch);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        this.mDeviceSerial = di;
    }


    /**
     * Clears only the static reference and does not touch the player; onReleaseEzPlay is the step
     * that frees an existing EZPlayer.
     */
    public static void releaseSelf() {
        Lg.i(TAG, "releaseSelf");
        instance = null;
    }

    public void setEzDevInfo(HashMap<String, String> ezDevInfo) {
        this.mEzDevInfo = ezDevInfo;
    }

    /**
     * 获取当前设备的所有磁盘录像状态
     *
     * @param di
     */
    public void obtainSDStatus(String di) {
        // Runs the SDK storage query on the calling thread. A non-empty list is kept in listStatus
        // and posted with ObtainSDStateSuccess (4108). An empty list posts nothing. An SDK failure
        // hands its error code to ComBase.sendMsg with the handler.
        try {
            this.listStatus = EZOpenSDK.getInstance().getStorageStatus(di);
            if (!listStatus.isEmpty()) {
                ComBase.sendMsg(PlayBlackEvent.ObtainSDStateSuccess.getEventCode(), listStatus, myHandler);
            }
        } catch (BaseException ex) {
            ex.printStackTrace();
            Lg.e(TAG, "obtain SD Status exception  :" + ex.getMessage());
            ComBase.sendMsg(ex.getErrorCode(), myHandler);
        }
    }

    /**
     * 格式化SD内存
     */
    public void formatEzStorage(String di, int diskNumber) {
        try {
            // The call blocks until the SDK returns. Success is reported as code 0 and failure as
            // the SDK error code, so the receiver tells them apart by the code alone.
            EZOpenSDK.getInstance().formatStorage(di, diskNumber);
            ComBase.sendMsg(0, myHandler);
        } catch (BaseException e) {
            e.printStackTrace();
            ComBase.sendMsg(e.getErrorCode(), myHandler);
        }
    }

    /**
     * 查询当前设备在所选日期当天的录像信息
     *
     * @param deviceSerial
     * @param ch
     * @param seletedTime
     */
    public void searchAllDayRecord(String deviceSerial, String ch, Calendar seletedTime) {
        // The query runs on a MyExecutors worker, so this method returns at once and results reach
        // the caller only through handler messages.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cloning leaves the caller's Calendar untouched. The hours, minutes and
                    // seconds widen the range to the whole selected day, but milliseconds are not
                    // cleared and carry over: a selection of 14:25:10.500 gives 00:00:00.500 to
                    // 23:59:59.500.
                    Calendar startTime = (Calendar) seletedTime.clone();
                    Calendar endTime = (Calendar) seletedTime.clone();
                    startTime.set(Calendar.HOUR_OF_DAY, 0);
                    startTime.set(Calendar.MINUTE, 0);
                    startTime.set(Calendar.SECOND, 0);
                    endTime.set(Calendar.HOUR_OF_DAY, 23);
                    endTime.set(Calendar.MINUTE, 59);
                    endTime.set(Calendar.SECOND, 59);
                    List<RecordTimer> recordTimerList = new ArrayList<>();
                    // Resetting to Init before querying keeps pause, sound and OSD calls inactive
                    // until playback is marked Playing again.
                    mPlayState = PlaybackState.Init;
                    // ch is parsed here on each call. A non-numeric ch raises
                    // NumberFormatException, which is not a BaseException and so is not caught
                    // below.
                    mDeviceRecordFileList = EZOpenSDK.getInstance().searchRecordFileFromDevice(deviceSerial, Integer.parseInt(ch), startTime, endTime);
                    Lg.i(TAG, "searchRecordFileFromDevice :" + mDeviceRecordFileList);
                    if (mDeviceRecordFileList != null && mDeviceRecordFileList.size() > 0) {
                        int recordSize = mDeviceRecordFileList.size();
                        Lg.i(TAG, "录像数量 :" + recordSize);
                        // Every file is converted in SDK order, and the whole list is posted once
                        // with SearchRecordListSuccess (4100).
                        for (EZDeviceRecordFile file : mDeviceRecordFileList) {
                            RecordTimer recordTimer = tranRecordTimer(file);
                            recordTimerList.add(recordTimer);
                        }
                        ComBase.sendMsg(PlayBlackEvent.SearchRecordListSuccess.getEventCode(), recordTimerList, myHandler);
                        Lg.i(TAG, "查询成功！");
                    } else {
                        Lg.i(TAG, "没有任何录像记录！");
                        // A null or empty result posts NotSearchRecord (4105) carrying the
                        // caller's Calendar, not the widened range.
                        ComBase.sendMsg(PlayBlackEvent.NotSearchRecord.getEventCode(), seletedTime, myHandler);
                    }
                } catch (BaseException ex) {
                    Lg.e(TAG, " 查询录像异常 :" + ex.getErrorCode());
                    ComBase.sendMsg(ex.getErrorCode(), myHandler);
                }
            }
        });
    }


    /**
     * 查询设备当天录像记录，找出包含所选时刻的录像
     */
    public void searchEzRecordFromeDevice(Calendar selectedTime) {
        // Unlike searchAllDayRecord, this method uses mDeviceSerial and mCameraId stored by init.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar startTime = (Calendar) selectedTime.clone();
                    Calendar endTime = (Calendar) selectedTime.clone();
                    startTime.set(Calendar.HOUR_OF_DAY, 0);
                    startTime.set(Calendar.MINUTE, 0);
                    startTime.set(Calendar.SECOND, 0);
                    endTime.set(Calendar.HOUR_OF_DAY, 23);
                    endTime.set(Calendar.MINUTE, 59);
                    endTime.set(Calendar.SECOND, 59);
                    mPlayState = PlaybackState.Init;
                    mDeviceRecordFileList = EZOpenSDK.getInstance().searchRecordFileFromDevice(mDeviceSerial, mCameraId, startTime, endTime);
                    Lg.i(TAG, "searchRecordFileFromDevice :" + mDeviceRecordFileList);
                    if (mDeviceRecordFileList != null && mDeviceRecordFileList.size() > 0) {
                        int recordSize = mDeviceRecordFileList.size();
                        Lg.i(TAG, "searchEzRecordFromeDevice list size:" + recordSize);
                        for (EZDeviceRecordFile file : mDeviceRecordFileList) {
                            Calendar tStartTime = file.getStartTime();
                            Calendar tEndTime = file.getStopTime();
                            Lg.i(TAG, "searchEzRecordFromeDevice \n temp StartTime: " + tStartTime.getTime() + " \n temp StartTime :" + tEndTime.getTime());
                            // A file matches when its start is at or before the selected moment
                            // and its stop is at or after it, with both ends inclusive. A file
                            // from 10:00:00 to 10:30:00 matches 10:30:00 but not 10:30:01.
                            if (selectedTime.compareTo(tStartTime) < 0 || (selectedTime.compareTo(tEndTime) > 0)) {
                                continue;
                            }
                            Lg.i(TAG, "search Record success !");
                            Lg.i(TAG, "search Record start time :" + DateHelper.calanderToStr(tStartTime));
                            Lg.i(TAG, "search Record end time :" + DateHelper.calanderToStr(tEndTime));
                            // The first match in list order wins. The message carries 0 rather
                            // than the file; the match itself is kept only in mADeviceRecordFile.
                            mADeviceRecordFile = file;
                            ComBase.sendMsg(PlayBlackEvent.SearchRecordListSuccess.getEventCode(), 0, myHandler);
                            return;
                        }
                        // Reached when files were found but none covers the moment. A null or
                        // empty search result posts no message at all.
                        ComBase.sendMsg(PlayBlackEvent.NotSearchRecord.getEventCode(), selectedTime, myHandler);
                    }
                } catch (BaseException ex) {
                    Lg.e(TAG, "searchRecordFileFromDevice error :" + ex.getErrorCode());
                    ComBase.sendMsg(ex.getErrorCode(), myHandler);
                }
            }
        });
    }

    public void searchRecordToPlay(Calendar startTime, Calendar endTime) {
        // Does nothing until init has stored a numeric camera number.
        if (mCameraId == -1) return;
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The SDK is queried with exactly the given range, without widening it to a
                    // day.
                    mPlayState = PlaybackState.Init;
                    List<EZDeviceRecordFile> rfList = EZOpenSDK.getInstance().searchRecordFileFromDevice(mDeviceSerial, mCameraId, startTime, endTime);
                    // When files are found, only the first one is used. It is announced through
                    // the class's own sendMsg with SearchOfTimeRecordSuccess (4101) carrying its
                    // RecordTimer, then started directly on this worker thread. Later files are
                    // ignored.
                    if (rfList != null && rfList.size() > 0) {
                        // 只取第一条录像进行回放
                        sendMsg(PlayBlackEvent.SearchOfTimeRecordSuccess.getEventCode(), tranRecordTimer(rfList.get(0)), myHandler);
                        onStartPlayBack(rfList.get(0));
                    } else {
                        // An empty or null result posts NotSearchRecord (4105) carrying the
                        // requested start time.
                        ComBase.sendMsg(PlayBlackEvent.NotSearchRecord.getEventCode(), startTime, myHandler);
                    }
                } catch (BaseException ex) {
                    Lg.e(TAG, "searchRecordFileFromDevice error :" + ex.getErrorCode());
                    ComBase.sendMsg(ex.getErrorCode(), myHandler);
                }
            }
        });

    }

    /**
     * 开始回放
     */

    public void onStartPlayBack(EZDeviceRecordFile recordFile) {
        // Returns when recordFile is null, or when both the context and the camera number are
        // unset; either one set alone lets playback go on.
        if ((context == null && mCameraId == -1) || recordFile == null) return;
        Lg.i(TAG, "回放播放状态 : " + mPlayState.name());
        Lg.i(TAG, "回放句柄:" + mEzPlayer);
        // The player is created once and reused. Its verify code, handler and surface are set only
        // at creation, so a surface that changes later must go through setPlayHolder.
        if (mEzPlayer == null) {
            mEzPlayer = EZOpenSDK.getInstance().createPlayer(mDeviceSerial, mCameraId);
            Lg.i(TAG, "回放句柄 :" + mEzPlayer);
            MySampleDate sampleDate = MySampleDate.get();
            // The verify code is looked up in MySampleDate under the device serial; a missing or
            // empty value falls back to a fixed code.
            String vc = sampleDate.getStringValue(mDeviceSerial);
            mEzPlayer.setPlayVerifyCode(TextUtils.isEmpty(vc) ? "AAAAAA" : vc);
            if (mEzPlayer == null) return;
            // The player reports to the same handler that receives this class's search messages.
            mEzPlayer.setHandler(myHandler);
            mEzPlayer.setSurfaceHold(mSurfaceHolder);
        }
        // The result is only logged and play state is left unchanged, so after a search it stays
        // Init until a caller sets it.
        boolean isSuccess = mEzPlayer.startPlayback(recordFile);
        Lg.e(TAG, "is play back success :" + isSuccess);
    }

    /**
     * 停止回放
     */
    public void onStopPlayBack() {
        // Stop is recorded even when no player exists. It still lets onPausePlayBack try to pause.
        mPlayState = PlaybackState.Stop;
        if (mEzPlayer != null) {
            mEzPlayer.stopPlayback();
            Lg.e(TAG, "停止回放");
        }
    }


    /**
     * 暂停回放
     */
    public void onPausePlayBack() {
        Lg.i(TAG, "暂停回放 !");
        // Pausing is allowed from Playing or Stop. State becomes Pause only when the SDK reports
        // success, so a failed pause leaves the state as it was.
        if ((mPlayState == PlaybackState.Playing || mPlayState == PlaybackState.Stop) && mEzPlayer != null) {
            boolean isPause = mEzPlayer.pausePlayback();
            if (isPause) {
                mPlayState = PlaybackState.Pause;
            }
        }
    }

    /**
     * 恢复回放
     */
    public void onResumePlayback() {
        Lg.i(TAG, "当前状态 :" + mPlayState.name());
        // Acts only from Pause. Playing is set only when resume succeeds, but sound is reopened
        // whenever the last explicit choice was OPEN, whatever the resume result.
        if (mPlayState == PlaybackState.Pause && mEzPlayer != null) {
            boolean isSuccess = mEzPlayer.resumePlayback();
            Lg.i(TAG, " 重新开启回放成功:" + isSuccess);
            if (isSuccess) {
                EzPlaybackControl.I().setPlayState(PlaybackState.Playing);
            }
            if (mTempSounState == SoundState.OPEN) {
                mEzPlayer.openSound();
                setSoundState(SoundState.OPEN);
                Lg.i(TAG, "开启声音监听");
            }
        }
    }

    public RecordState getRecordState() {
        return mRecordState;
    }

    public void setRecordState(RecordState state) {
        mRecordState = state;
    }

    /**
     * 开启本地录像
     */
    public void onStartLocalRecord(String fileName, Handler handler) {
        // A player must exist. An active Recording is stopped first, which closes its file, so the
        // new callback opens a new one. The state then stays Start until the first chunk is
        // written.
        if (mEzPlayer == null) return;
        if (mEzPlayer != null && mRecordState == RecordState.Recording) {
            onStopLocalRecord();
        }
        recordStartTime = System.currentTimeMillis();
        mRecordState = RecordState.Start;
        // Each call binds a new RecordCallback to the given name prefix and handler; that handler
        // can differ from myHandler.
        mEzPlayer.startLocalRecord(new RecordCallback(fileName, handler));
    }

    /**
     * 关闭本地录像
     */
    public void onStopLocalRecord() {
        // Stops from either Start or Recording. Close is set before the stream is closed, so the
        // callback's state check stops further writes. The stream is nulled in finally, so the
        // next recording opens a new file even if close fails.
        if (mEzPlayer != null && (mRecordState == RecordState.Recording || mRecordState == RecordState.Start)) {
            Lg.i(TAG, "停止录像！");
            mEzPlayer.stopLocalRecord();
            mRecordState = RecordState.Close;
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    outputStream = null;
                }
            }
        }
    }

    public void onClosePlaybackSound() {
        // Acts only while Playing with sound open. Both sound fields are updated, so a later
        // resume will not reopen sound.
        if (mEzPlayer != null
                && mPlayState == PlaybackState.Playing
                && mSoundState == SoundState.OPEN) {
            mEzPlayer.closeSound();
            mSoundState = SoundState.CLOSE;
            mTempSounState = SoundState.CLOSE;
        }
    }

    public void onOpenPlaybackSound() {
        // Mirrors the close method: acts only while Playing with sound closed, and records OPEN in
        // both fields so a resume after a pause restores it.
        if (mEzPlayer != null
                && mPlayState == PlaybackState.Playing
                && mSoundState == SoundState.CLOSE) {
            mEzPlayer.openSound();
            mSoundState = SoundState.OPEN;
            mTempSounState = SoundState.OPEN;
        }
    }

    /**
     * Sets only mSoundState; the choice that onResumePlayback restores is left unchanged.
     */
    public void setSoundState(SoundState mSoundState) {
        this.mSoundState = mSoundState;
    }

    public SoundState getSoundState() {
        return this.mSoundState;
    }


    /**
     * 获取必要的OSD对应的时间
     */
    public Calendar getOSD() {
        // Returns null when there is no player or play state is not Playing, so callers must
        // handle null.
        if (mEzPlayer != null && getPlayState() == PlaybackState.Playing) {
            return mEzPlayer.getOSDTime();
        }
        return null;
    }

    public void setPlayHolder(SurfaceHolder holder) {
        // The holder is stored even without a player, so onStartPlayBack can attach it when the
        // player is created; passing null detaches the surface.
        if (mEzPlayer != null) {
            mEzPlayer.setSurfaceHold(holder);
        }
        this.mSurfaceHolder = holder;
    }


    public void onReleaseEzPlay() {

        // Pending LoopEvent (4107) messages are removed before the handler reference is dropped.
        // The class's own sendMsg then skips silently until init supplies a handler again. The
        // surface is detached before the player is released. Without a player, nothing here runs
        // and the handler is kept.
        if (mEzPlayer != null) {
            Lg.i(TAG, "释放回放资源");
            myHandler.removeMessages(PlayBlackEvent.LoopEvent.getEventCode());
            myHandler = null;
            mEzPlayer.setSurfaceHold(null);
            EZOpenSDK.getInstance().releasePlayer(mEzPlayer);
            mEzPlayer = null;
        }
    }

    public void setPlayState(PlaybackState playState) {
        this.mPlayState = playState;
    }

    public PlaybackState getPlayState() {
        return mPlayState;
    }

    /**
     * Takes a Message from Android's pool and posts it; a null handler makes the call a no-op.
     */
    private static void sendMsg(int what, Handler cHandler) {
        if (cHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            cHandler.sendMessage(msg);
        }
    }

    private static void sendMsg(int what, Object object, Handler cHandler) {
        Lg.i(TAG, "sendMsg");
        if (cHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = object;
            cHandler.sendMessage(msg);
        }
    }

    /**
     * Without a player, nothing happens and no message is sent. Otherwise the capture, file
     * creation and JPEG write all run on a MyExecutors worker.
     */
    public void onTakePicature(final String filePath, final String fileName) {
        String state = Environment.getExternalStorageState();
        state.equals(Environment.MEDIA_MOUNTED);
        if (mEzPlayer != null) {
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    // The name is fileName, then month, day, hour, minute and second as two-digit
                    // fields, then "playback.jpg"; Locale.US keeps the digits ASCII.
                    SimpleDateFormat formatter = new SimpleDateFormat("MMdd_HHmmss", Locale.US);
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String curTimeStr = formatter.format(curDate);
                    String fName = fileName + curTimeStr + "playback.jpg";
                    Lg.i(TAG, "capture Picture file path : " + fName);
                    File file = new File(filePath, fName);
                    try {
                        // If the file already exists, the capture is abandoned with no message. An
                        // IOException is only printed, and the write is still attempted.
                        if (!file.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A null bitmap ends the task with no message.
                    Bitmap bitmap = mEzPlayer.capturePicture();
                    if (bitmap != null) {
                        FileOutputStream fs = null;
                        try {
                            fs = new FileOutputStream(file);
                            // Quality 100 is the JPEG maximum. The bitmap is recycled and nulled
                            // right after compressing, so the finally block does not recycle it
                            // again. Success posts the absolute path.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fs);
                            bitmap.recycle();
                            bitmap = null;
                            sendMsg(PlayBlackEvent.PlaybackTakePictureSuccess.getEventCode(), file.getAbsolutePath(), myHandler);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            sendMsg(PlayBlackEvent.PlaybackTakePictureFail.getEventCode(), "", myHandler);
                        } finally {
                            if (fs != null) {
                                try {
                                    fs.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    sendMsg(PlayBlackEvent.PlaybackTakePictureFail.getEventCode(), e.getMessage(), myHandler);
                                }
                            }
                            // Recycles the bitmap when compress threw before the recycle above
                            // ran.
                            if (bitmap != null)
                                bitmap.recycle();
                        }
                    }
                }
            });
        }
    }

    /**
     * RecordFile转换timer
     */
    private RecordTimer tranRecordTimer(EZDeviceRecordFile recordFile) {
        // Keeps the start and stop both as DateHelper strings and as Calendar objects, plus the
        // SDK file itself, which searchRecordToPlay later passes to onStartPlayBack.
        Calendar tStartTime = recordFile.getStartTime();
        Calendar tEndTime = recordFile.getStopTime();
        RecordTimer recordTimer = new RecordTimer();
        recordTimer.setStartTime(DateHelper.calanderToStr(tStartTime));
        recordTimer.setEndTime(DateHelper.calanderToStr(tEndTime));
        recordTimer.setStartTimer(tStartTime);
        recordTimer.setEndTimer(tEndTime);
        recordTimer.setRecordFile(recordFile);
        Lg.i(TAG, "search Record start time :" + DateHelper.calanderToStr(tStartTime));
        Lg.i(TAG, "search Record end time :" + DateHelper.calanderToStr(tEndTime));
        return recordTimer;
    }

    public enum PlaybackState {
        Init,
        Start, Playing, Stop, Pause
    }

    public enum SoundState {
        OPEN, CLOSE;
    }


    /**
     * Start is set when recording is requested, Recording after a chunk is written, and Close
     * after a stop or a failure.
     */
    public enum RecordState {
        Start, Recording, Close
    }

    /**
     * The codes are used as Message.what. They share the handler with the SDK error codes that the
     * catch blocks pass on and with codes 0 and below from formatEzStorage.
     */
    public enum PlayBlackEvent {
        NoEvent(4000),
        SearchRecordListSuccess(4100),//查询播放录像成功
        SearchOfTimeRecordSuccess(4101),//根据时间播放录像
        PlaybackTakePictureSuccess(4102),//截屏成功
        PlaybackTakePictureFail(4103),//截屏失败
        SearchRecordFail(4104),//根据时间查询失败
        NotSearchRecord(4105),//没有找到相应录像文件
        SearchSuccessPlay(4106),//获得录像时间，回放视频
        LoopEvent(4107),//延时循环事件
        ObtainSDStateSuccess(4108), //获取当前设备下所有的emmc状态信息
        ObtainSDStateException(4109),//获取sd卡状态失败
        CaptureRecordSuccess(4110),//抓取到本地录像帧时通知
        PlaybackVideoSuccess(4111),
        PlaybackVideoFail(4112),
        PlayBacking(205),
        PlayBackEnd(201),
        ResumePlayBack(221),
        GetRecordException(4120),
        RecordException(4121),
        Recording(4022),
        DelayedHideEvent(4023), ErrorCode380209(380209), ErrorCode380213(380213), ErrorCode379999(379999);
        private int mInt;

        private PlayBlackEvent(int value) {
            this.mInt = value;
        }

        public int getInt() {
            return this.mInt;
        }

        /**
         * Returns the same value as getInt.
         */
        public int getEventCode() {
            return this.mInt;
        }

        /**
         * Scans values() in declaration order and returns the first match; any unknown value gives
         * NoEvent. For example, 4105 maps to NotSearchRecord and 12345 maps to NoEvent.
         */
        public static PlayBlackEvent intMapValue(int value) {
            PlayBlackEvent[] events = values();
            int length = events.length;

            for (int index = 0; index < length; ++index) {
                PlayBlackEvent mStage = events[index];
                if (value == mStage.getInt()) {
                    return mStage;
                }
            }

            return getDefaultValue();
        }

        public static PlayBlackEvent getDefaultValue() {
            return NoEvent;
        }
    }

    /**
     * Carries the file-name prefix and the handler given to onStartLocalRecord. It writes into the
     * outer class's shared outputStream.
     */
    private class RecordCallback implements EZOpenSDKListener.EZStandardFlowCallback {
        private Handler nHandler;
        String fileName;

        public RecordCallback(String fileName, Handler handler) {
            this.fileName = fileName;
            this.nHandler = handler;
        }

        @Override
        public void onStandardFlowCallback(int i, byte[] bytes, int i1) {
            // Chunks are written only while recording is not closed and play state is Playing;
            // others are dropped. Time spent paused is therefore missing from the file, while the
            // elapsed-time text still counts wall-clock time.
            if (mRecordState != RecordState.Close && mPlayState == PlaybackState.Playing) {
                if (outputStream == null) {
                    // The first qualifying chunk opens a file named prefix plus
                    // DateHelper.getCurrentTime() plus ".mp4". Later chunks append to the same
                    // stream until it is nulled.
                    PLAYBACK_RECORD_FILE_PATH = fileName + DateHelper.getCurrentTime() + ".mp4";
                    File ezPlayBackFile = new File(PLAYBACK_RECORD_FILE_PATH);
                    try {
                        outputStream = new FileOutputStream(ezPlayBackFile);
                    } catch (FileNotFoundException e) {
                        Lg.e(TAG, "创建文件输出流失败 :" + e.getMessage());
                        onStopLocalRecord();
                        mRecordState = RecordState.Close;
                        sendMsg(PlayBlackEvent.RecordException.getEventCode(), nHandler);
                        return;
                    }
                }
                try {
                    Lg.i(TAG, "录像中.... ");
                    // Elapsed time runs from recordStartTime to now, formatted by DateHelper, and
                    // is posted as Recording (4022) with every chunk, so the handler receives one
                    // message per chunk.
                    recordEndTime = System.currentTimeMillis();
                    String t = DateHelper.getTimeDiffe(recordStartTime, recordEndTime);
                    Lg.i(TAG, "Recording time : " + t);
                    // The whole array is written, and the two int arguments are not used. A
                    // successful write moves the state from Start to Recording.
                    outputStream.write(bytes, 0, bytes.length);
                    mRecordState = RecordState.Recording;
                    sendMsg(PlayBlackEvent.Recording.getEventCode(), t, nHandler);
                } catch (IOException e) {
                    Lg.e(TAG, "录像出现异常:" + e.getMessage());
                    // On a write failure, onStopLocalRecord closes and nulls the stream before the
                    // error text is posted.
                    onStopLocalRecord();
                    sendMsg(PlayBlackEvent.RecordException.getEventCode(), e.getMessage(), nHandler);
                }
            }
        }
    }

    /**
     * Volatile because the polling thread reads it while other threads write it. It starts true,
     * meaning no listener is running.
     */
    private volatile boolean stopListen = true;

    /**
     * Clears the stop flag and calls stopFlowListen on EzVideoControl.getI(). Mode 0 counts all
     * device traffic; any other mode counts mobile traffic only. Each branch snapshots its
     * counters once as the baseline.
     */
    public void startFlowListen(final EzVideoControl.OnOverFlow flow) {
        stopListen = false;
        EzVideoControl.getI().stopFlowListen();
        final int limit = ComBase.flowRemindLimit;
        if (ComBase.mode == 0) {
            final long init = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            ComBase.runInThead(new Runnable() {
                @Override
                public void run() {
                    // This branch reads the limit again when its thread starts, while the mobile
                    // branch uses the value read when startFlowListen was called.
                    int limit = ComBase.flowRemindLimit;
                    // Polls every 2 seconds and checks the stop flag after each sleep, so a stop
                    // takes effect up to 2 seconds later.
                    while (true) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (stopListen) {
                            return;
                        }
                        long s = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                        // Growth must exceed limit MiB. A limit of 50 means more than 52,428,800
                        // bytes since the baseline. The callback runs on this polling thread, and
                        // the flag is then set so isStopListen reports stopped.
                        if (s - init > limit * 1024L * 1024L) {
                            flow.overFlow();
                            stopListen = true;
                            break;

                        } else {
                            Log.d("Ban", (s - init) / 1024f / 1024f + "Byte");
                        }
                    }
                }
            });
        } else {
            // Same loop as above, with the mobile-only counters as baseline and samples.
            final long init = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
            ComBase.runInThead(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (stopListen) {
                            return;
                        }
                        long s = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
                        if (s - init > limit * 1024L * 1024L) {
                            flow.overFlow();
                            stopListen = true;
                            break;

                        } else {
                            Log.d("Ban", (s - init) / 1024f / 1024f + "Byte");
                        }
                    }
                }
            });
        }
    }

    /**
     * The running loop sees the flag only when it next wakes, within 2 seconds.
     */
    public void stopFlowListen() {
        stopListen = true;
    }

    /**
     * True before any start, after stopFlowListen, and after the limit has been reached.
     */
    public boolean isStopListen() {
        return stopListen;
    }
}
