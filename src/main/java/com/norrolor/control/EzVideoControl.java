/*
 * Drives a single EZOpenSDK live-view player held in static state. Initia stores the context, the
 * device record and the status Handler. onStartPreview builds and starts the player on a worker
 * thread, while onStopPreview and then releaseEzPlayer take it down. The preview state number and
 * the player are static, and they are guarded by the class lock wherever creation and teardown can
 * overlap. Sound, voice talk, snapshots, video level and local recording act only on an existing
 * player and report to a Handler with Message codes such as 400, 410, 411, 412 and 413, negative
 * for failure. Two timers sample network traffic and call back with the speed and an over-limit
 * alert.
 */
package com.norrolor.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.norrolor.data.SingleDevice;
import com.norrolor.helper.DateHelper;
import com.norrolor.helper.Lg;
import com.norrolor.widget.MyExecutors;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// 对Ezviz SDK 视频播放器的控制类
public class EzVideoControl {
    /**
     * These fields are static, so every instance shares the context, device, surface, player,
     * handler and preview state.
     */
    private static Context mContext;
    private static SingleDevice mEzDevInfo;
    private static SurfaceHolder mRealPlayHoler;
    /**
     * Volatile because it is written under the class lock on executor threads and read without the
     * lock by the sound, talk, capture and record methods.
     */
    private static volatile EZPlayer mEZplayer;
    private static Handler mHandler;
    private static EzVideoControl instance;
    public static int mPortraitModHeight = 200; //预览高度
    public static int mPortraitModWidth = 600; //预览宽度
    /**
     * The class's own methods assign only 0, 1 and 2. Because the field is private, 3 and the 4
     * and 5 tested in onEzResume can only arrive through setPreviewState.
     */
    private static int mState = 0; //播放器当前的状态 0:未开启预览 1:开启预览中 2:已经结束预览 3: 已经开启预览
    private static boolean mOpenSound = false; //是否已经打开了声音
    private EZCameraInfo mEzCameraInfo;
    private EZDeviceInfo mEzDeviceInfo;

    //当前声音的状态
    private State preSoundState = State.CLOSE;
    //当前对讲的状态
    public State mTalkState = State.CLOSE;
    //当前录像的状态
    private RecordState mRecordState = RecordState.Close;
    //录像文件的存储路径
    public static String RECORD_FILE_PATH;
    //录像的持续时间
    private long recordStartTime;
    private long recordEndTime;
    

    private static int recordInterval = 120;
    private static String TAG = EzVideoControl.class.getSimpleName();

    //流量统计的Timer
    private Timer timer;
    private Timer timer2;
    private static volatile boolean stopListen = false;

    private EzVideoControl() {
    }


    /**
     * Creates the instance on the first call and returns that same one until release clears it.
     * The player lives in a static field, so a new instance made after release still sees it.
     */
    public static EzVideoControl getI() {
        if (instance == null) {
            instance = new EzVideoControl();
        }
        return instance;
    }

    /**
     * Must run before onStartPreview. The worker reads mContext and mEzDevInfo, and mHandler
     * becomes both the player's handler and the target of the 400 failure message.
     */
    public static void Initia(Context context, SingleDevice mEzDevInfo, Handler mHandler) {
        EzVideoControl.mContext = context;
        EzVideoControl.mEzDevInfo = mEzDevInfo;
        EzVideoControl.mHandler = mHandler;
    }

    //释放资源
    public static void release() {
        // Clears only these references and leaves an existing player alone, so releaseEzPlayer has
        // to be called separately to free it.
        mContext = null;
        mEzDevInfo = null;
        mHandler = null;
        instance = null;
    }


    public void setPreviewState(int state) {
        mState = state;
    }

    public int getPreviewState() {
        return mState;
    }

    /**
     * Passes the surface to an existing player at once and also keeps it, so a player created
     * later by onStartPreview picks it up.
     */
    public void setSurfaceHold(SurfaceHolder realPlayHoler) {
        if (mEZplayer != null) {
            mEZplayer.setSurfaceHold(realPlayHoler);
        }
        this.mRealPlayHoler = realPlayHoler;
    }

    /**
     * Detaches the surface from the player; no stop call is made here, and a later setSurfaceHold
     * attaches a new one.
     */
    public void destroySurfaceHold() {
        Lg.i(TAG, "destroySurfaceHold mRealPlayHoler is null");
        if (mEZplayer != null) {
            mEZplayer.setSurfaceHold(null);
        }
        this.mRealPlayHoler = null;
    }


    //开始预览
    public void onStartPreview() {
        // Returns while a start is pending or preview is running, so repeated calls cannot create
        // a second player. States 0 and 2 both allow a new start.
        if (mState == 1||mState==3) {
            return;
        }
        if (mEzDevInfo != null) {
            final String cameraId = mEzDevInfo.getIpcCameraNo();
            if (cameraId != null && !cameraId.isEmpty()) {
                // The state becomes 1 before the task is submitted. This blocks repeated starts
                // and lets onStopPreview or releaseEzPlayer cancel the pending start by changing
                // it.
                mState = 1;
                MyExecutors.getInstace().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // mContext comes from Initia, which must run first. Any exception
                            // here, including a non-numeric camera number, is logged and sent as 400.
                            Lg.i(TAG, "create Player 实例时，mContext：" + mContext.toString());
                            Lg.i(TAG, "create Player 实例时，cameraId：" + cameraId);
                            EZPlayer player = EZOpenSDK.getInstance().createPlayer(mEzDevInfo.getIpcDeviceSerial(), Integer.valueOf(cameraId));
                            MySampleDate mDate = MySampleDate.get();
                            // The verify code is looked up by device serial, and a fixed fallback
                            // string is used when nothing is stored.
                            String result = mDate.getStringValue(mEzDevInfo.getIpcDeviceSerial());

                            if(TextUtils.isEmpty(result)){
                                result = "AAAAAA";
                            }

                            // Under the class lock, any state other than 1 means a stop or release
                            // came in while the player was being built. In that case the new
                            // player is released and not stored.
                            synchronized (EzVideoControl.class) {
                                if (mState != 1) {
                                    if (player != null) {
                                        EZOpenSDK.getInstance().releasePlayer(player);
                                    }
                                    return;
                                }
                                mEZplayer = player;
                                if (mEZplayer == null) {
                                    Lg.e(TAG, " create Player实例 为空");
                                    mState = 0;
                                    sendMsg(400, mHandler);
                                } else if(mEZplayer!=null){
                                    // Setup runs in this order: verify code, handler, surface,
                                    // then startRealPlay. The return values are only logged, and
                                    // later play events reach the app through mHandler.
                                    mEZplayer.setPlayVerifyCode(result);
                                    Lg.i(TAG,"设置Handler是否成功 :"+mEZplayer.setHandler(mHandler));
                                    Lg.i(TAG,"设置Surface hold是否成功 : "+ mEZplayer.setSurfaceHold(mRealPlayHoler));
                                    Lg.i(TAG,"mEZplayer :" +mEZplayer.toString());
                                    Lg.i(TAG,"是否开启预览:" +mEZplayer.startRealPlay());
                                    Lg.i(TAG,"开启中....");
                                }
                            }
                        } catch (Exception e) {
                            Lg.e(TAG, " EzPlayer exception :" + e.getMessage());
                            mState = 0;
                            sendMsg(400, mHandler);
                        }

                    }
                });
            }
        }
    }

    //停止预览
    public void onStopPreview() {
        synchronized (EzVideoControl.class) {
            // A player that exists and is not already stopped gets its sound closed and its stream
            // stopped. The player object itself stays until releaseEzPlayer.
            if (mEZplayer != null && mState != 2) {
                onStopSound();
                mEZplayer.stopRealPlay();
                mState = 2;
                Lg.i(TAG, "stop preview");
            } else if (mEZplayer == null && mState == 1) {
                mState = 2;
            }
        }
    }

    public State getPreSoundState() {
        return preSoundState;
    }

    /**
     * The SDK is called only when the recorded state is OPEN, so repeated closes skip it. With no
     * player, preSoundState keeps its value.
     */
    private void onStopSound() {
        if (mEZplayer != null) {
            if (preSoundState == State.OPEN) {
                mEZplayer.closeSound();
            }
            preSoundState = State.CLOSE;
        }
    }

    /**
     * Mirrors onStopSound: openSound is called only from CLOSE, and the state changes only when a
     * player exists.
     */
    private void onOpenSound() {
        if (mEZplayer != null) {
            if (preSoundState == State.CLOSE) {
                mEZplayer.openSound();
            }
            preSoundState = State.OPEN;
        }
    }

    //设置预览声音的开关
    public void onSetPreViewSound(State state) {
        // START is accepted and ignored; only OPEN and CLOSE change the sound.
        switch (state) {
            case OPEN:
                onOpenSound();
                break;
            case CLOSE:
                onStopSound();
                break;
            case START:
                break;
        }
    }

    //释放EzPlayer资源
    public void releaseEzPlayer() {
        // Surface and handler are cleared on the player before it is released. The field is set to
        // null so later calls see that there is no player.
        // A player still being created is released by the worker once it sees the state change.
        synchronized (EzVideoControl.class) {
            // When a player existed, mState keeps its value; it is onStopPreview that sets 2.
            if (mEZplayer != null) {
                mEZplayer.setSurfaceHold(null);
                mEZplayer.setHandler(null);
                EZOpenSDK.getInstance().releasePlayer(mEZplayer);
                mEZplayer = null;
            } else if (mState == 1) {
                mState = 0;
            }
        }
    }

    //  *******************视频模式 START **********************
    public void selectEzVideoLevel(final int level, final Handler handler) {
        // Does nothing without a player. The SDK call runs on the executor, and the result goes to
        // the given handler.
        if (mEZplayer != null) {
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    EZConstants.EZVideoLevel mode = null;
                    Lg.i(TAG, "select EZVideoLevel :" + level);
                    // Level 0, 1 and 2 map to fluent, balanced and HD. The same number returns as
                    // a string with 412, so level 2 gives obj "2".
                    switch (level) {
                        case 0:
                            mode = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
                            break;
                        case 1:
                            mode = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
                            break;
                        case 2:
                            mode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
                            break;
                    }
                    try {
                        Lg.i(TAG, "视频等级 :" + level);
                        Lg.i(TAG, "select EZVideoLevel :" + mode.toString());
                        boolean setSuccess = EZOpenSDK.getInstance().setVideoLevel(mEzDevInfo.getIpcDeviceSerial(), Integer.valueOf(mEzDevInfo.getIpcCameraNo()), mode.getVideoLevel());
                        Lg.i(TAG, "设置视频模式是否成功 :" + setSuccess);
                        // Success and failure replies are both delayed by 400 ms, while an SDK
                        // exception replies -412 at once.
                        if (setSuccess) {

                            sendMsgWithDelay(412, String.valueOf(level), handler, 400L);
                        } else {

                            sendMsgWithDelay(-412, handler, 400L);
                        }
                    } catch (BaseException e) {
                        Lg.i(TAG, "set EZVideoLevel Exception");
                        sendMsg(-412, handler);
                    }
                }
            });

        }
    }

    //  *******************视频模式  END **********************

    //恢复时若未在预览则重新开启预览
    public void onEzResume() {
        if (mEZplayer != null) {
            Lg.i(TAG, "EzResume State :" + mState);
            // Restarts only when a player object still exists and the state is 0, 4 or 5. With no
            // player, nothing happens even if preview is off.
            if (mState == 0 || mState == 4 || mState == 5) {
                onStartPreview();
            }
            Lg.i(TAG, "onEzResume");
        }
    }

    //截图保存Bitmap
    public void captureEzPicture(final String filePath, final String fileName, final Handler handler) {
        if (mEZplayer != null) {
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    // The name is the prefix plus month, day and time: prefix "snap_" at 14:05:07
                    // on 9 March gives snap_0309_140507.jpg. Because the time is to the second, a
                    // second capture within the same second finds the file already there.
                    SimpleDateFormat format = new SimpleDateFormat("MMdd_HHmmss", Locale.US);
                    Date curDate = new Date(System.currentTimeMillis());
                    String curTimeStr = format.format(curDate);
                    String fName = fileName + curTimeStr + ".jpg";
                    Lg.i(TAG, "capture Picture file name : " + fName);
                    Lg.i(TAG, "capture Picture file path : " + filePath);
                    File file = new File(filePath, fName);
                    try {
                        // createNewFile returns false when the file exists, and the capture is
                        // then skipped. An IOException is only printed, and the capture goes on.
                        if (!file.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bitmap bitmap = mEZplayer.capturePicture();
                    if (bitmap != null) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            // Quality is 100. The bitmap is recycled and set to null right after
                            // writing, so the finally block recycles it only when opening the file
                            // failed.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            bitmap.recycle();
                            bitmap = null;
                            // 411 carries the absolute path of the saved JPEG.
                            sendMsg(411, file.getAbsolutePath(), handler);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
            });
        }

    }

    //获取对讲状态
    public State getVoiceTalkState() {
        return mTalkState;
    }

    //开启对讲
    public void onStartVoiceTalk(Handler handler) {
        // Talk needs a player and state 3; otherwise the method returns without sending a message.
        if (mEZplayer == null||mState!=3) {
            return;
        }
        if (mState == 3) {
            // On failure, onStopVoiceTalk also resets mTalkState to CLOSE before -410 is sent.
            boolean isVoiceTalk = mEZplayer.startVoiceTalk();
            if (isVoiceTalk) {
                Lg.i(TAG, "start talk success !");
                sendMsg(410, handler);
                mTalkState = State.OPEN;
            } else {
                Lg.e(TAG, "start take fail !");
                onStopVoiceTalk(handler);
                sendMsg(-410, handler);
            }
        }
    }

    //停止对讲
    public void onStopVoiceTalk(Handler handler) {
        if (mEZplayer != null) {
            mEZplayer.stopVoiceTalk();
            mTalkState = State.CLOSE;
            Lg.i(TAG, " stop talk !");
        }
    }

    /**
     * Fetches the device details and keeps the first camera in the list as mEzCameraInfo. A
     * BaseException clears the cached value and returns null. The device lookup is also made once
     * for the log line.
     */
    private EZCameraInfo obtainEzCameraInfo(String deviceSerial) {
        Lg.i(TAG, "获取摄像头信息的参数:" + deviceSerial);

        EZCameraInfo info = null;
        try {
            Lg.e(TAG, "获取摄像头信息: " + EZOpenSDK.getInstance().getDeviceInfo(deviceSerial));

            info = EZOpenSDK.getInstance().getDeviceInfo(deviceSerial).getCameraInfoList().get(0);
            mEzCameraInfo = info;

        } catch (BaseException e) {
            mEzCameraInfo = null;
            Lg.e(TAG, "获取 Camera Info Exception: " + e.getMessage());
            return null;
        }

        return info;
    }

    //控制云台的转动方向
    public void onEzControlPTZ(String deviceSerial, String ezCameraId, int command, boolean isStart, Handler mHandler) {
        // Forwards every argument unchanged to EzvizPTZ, with no player or state check here.
        EzvizPTZ.I().onPTZControl(deviceSerial, ezCameraId, command, isStart, mHandler);
    }

    //在后台获取摄像头信息
    public void isEzDevSupportPTZ(final String devSerial) {
        // Fetches and caches the camera info on the executor; nothing is returned or sent to a
        // handler.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                obtainEzCameraInfo(devSerial);
            }
        });
    }

    //获取本地录像的状态
    public RecordState getRecordState() {
        return mRecordState;
    }

    //停止录像
    public void onStopLocalRecord() {
        // Stops only when recording has started. The stream is flushed, closed and its reference
        // dropped so the next recording opens a new file.
        if (mEZplayer != null && (mRecordState == RecordState.Recording || mRecordState == RecordState.Start)) {
            Lg.i(TAG, "Stop Local Record");
            mEZplayer.stopLocalRecord();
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

    //录像文件输出流
    private OutputStream outputStream = null;
    /**
     * Receives the SDK stream data for one recording. fileName is a path prefix, and the output
     * file is opened on the first chunk, not when recording starts.
     */
    private class RecordCallback implements EZOpenSDKListener.EZStandardFlowCallback {
        String recordFileName;
        String fileName;

        public RecordCallback(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onStandardFlowCallback(int i, byte[] bytes, int i1) {
            // Chunks are dropped while recording is closed or while preview is not in state 3.
            if (mRecordState == RecordState.Close||mState!=3) {
                return;
            }
            Lg.i(TAG, "on Output Data !");
            if (outputStream == null) {
                // The full path, made of prefix, DateHelper's current time and .mp4, is published
                // in the static RECORD_FILE_PATH.
                RECORD_FILE_PATH = fileName + DateHelper.getCurrentTime() + ".mp4";
                File OutputFile = new File(RECORD_FILE_PATH);
                try {
                    outputStream = new FileOutputStream(OutputFile);
                } catch (FileNotFoundException e) {
                    Lg.e(TAG, "build output stream fail :" + e.getMessage());
                    // If the file cannot be opened, the SDK recording is stopped and -413 is sent
                    // with no text.
                    onStopLocalRecord();
                    mRecordState = RecordState.Close;
                    sendMsg(-413, mHandler);
                    return;
                }
            }
            try {
                Lg.i(TAG, "Recording.... ");
                // Elapsed time runs from recordStartTime, which onStartLocalRecord sets. Every
                // chunk sends 413 with that time string, so the handler gets one update per chunk.
                recordEndTime = System.currentTimeMillis();
                String recordTime = DateHelper.getTimeDiffe(recordStartTime, recordEndTime);
                Lg.i(TAG, "Recording time : " + recordTime);
                outputStream.write(bytes, 0, bytes.length);
                // The whole array is written each time, and the first successful write moves the
                // state from Start to Recording.
                mRecordState = RecordState.Recording;
                sendMsg(413, recordTime, mHandler);
            } catch (IOException e) {
                Lg.e(TAG, "record exception :\n" + e.getMessage());
                onStopLocalRecord();
                sendMsg(-413, e.getMessage(), mHandler);
            }

        }
    }

    //开始录像
    public void onStartLocalRecord(String fileName) {
        // Only a recording already in the Recording state is stopped first.
        if (mEZplayer != null && mRecordState == RecordState.Recording) {
            onStopLocalRecord();
        }
        if (mEZplayer == null) {
            return;
        }
        // The start time and the Start state are set before the callback is registered, so the
        // first chunk sees both.
        recordStartTime = System.currentTimeMillis();
        mRecordState = RecordState.Start;
        mEZplayer.startLocalRecord(new RecordCallback(fileName));
    }

    //录像完毕后关闭输出流
    private void packLocalRecord() {
        // Closes and clears the stream like the second half of onStopLocalRecord, without telling
        // the player to stop.
        if (outputStream != null) {
            try {
                Lg.i(TAG, "pack Local Record");
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }

        }
    }

    public static enum State {START, OPEN, CLOSE}

    /**
     * Each direction carries a fixed command number returned by get: Up 0, Down 1, Left 2, Right
     * 3.
     */
    public static enum PTZ {
        Left(2), Right(3), Up(0), Down(1);
        private int index;

        PTZ(int index) {
            this.index = index;
        }

        public int get() {
            return index;
        }
    }

    /**
     * Start lasts from onStartLocalRecord until the first chunk is written, Recording follows, and
     * Close follows a stop or a failure.
     */
    public static enum RecordState {Start, Recording, Close}


    /**********************发送播放状态消息 START **************************/

    //发送消息
    private void sendMsg(int type, String msg, Handler mHandler) {
        // Every sender needs a non-null handler and takes a pooled Message from Message.obtain.
        // The code goes in what and any payload in obj.
        Message mMsg = Message.obtain();
        mMsg.what = type;
        mMsg.obj = msg;
        mHandler.sendMessage(mMsg);
    }

    /**
     * Same as sendMsg, but the message is delivered after dealy milliseconds.
     */
    private void sendMsgWithDelay(int what, Object obj, Handler mHandler, long dealy) {
        Message mMsg = Message.obtain();
        mMsg.what = what;
        mMsg.obj = obj;
        mHandler.sendMessageDelayed(mMsg, dealy);
    }

    //发送消息
    private void sendMsg(int type, String msg, int date, Handler mHandler) {
        // The extra int goes in arg1, next to the string in obj.
        Message mMsg = Message.obtain();
        mMsg.what = type;
        mMsg.obj = msg;
        mMsg.arg1 = date;
        mHandler.sendMessage(mMsg);
    }

    //发送消息
    private void sendMsg(int type, int msg, Handler mHandler) {
        // The int payload is boxed into obj as an Integer, not placed in arg1.
        Message mMsg = Message.obtain();
        mMsg.what = type;
        mMsg.obj = msg;
        mHandler.sendMessage(mMsg);
    }

    //发送消息
    private void sendMsg(int type, Handler mHandler) {
        Message mMsg = Message.obtain();
        mMsg.what = type;
        mHandler.sendMessage(mMsg);
    }

    //发送消息
    private void sendMsgWithDelay(int type, Handler mHandler, long dealy) {
        Message mMsg = Message.obtain();
        mMsg.what = type;
        mHandler.sendMessageDelayed(mMsg, dealy);
    }

    /**********************发送消息 END **************************/

    /**
     * 统计当前设备的流量使用情况
     */
    public void startFlowListen(final OnOverFlow flow) {
        // Clearing the flag lets the new tasks run. Any previous pair of timers is cancelled, so
        // only one pair samples at a time.
        stopListen = false;
        // The limit, in megabytes, is read once here. Later changes to ComBase.flowRemindLimit
        // affect only the zero check below.
        final int limit = ComBase.flowRemindLimit;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Starts after 100 ms and repeats every 2000 ms on the Timer thread. Each run blocks that
        // thread for about a second while it samples.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!stopListen) {
                    //每1s测量一次速度
                    long init = TrafficStats.getTotalRxBytes()
                            + TrafficStats.getTotalTxBytes();
                    //上传下载的流量之和
                    long startTime = System.currentTimeMillis();//开始检测的时间

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long nowFlow = TrafficStats.getTotalRxBytes()
                            + TrafficStats.getTotalTxBytes();

                    long currentTime = System.currentTimeMillis();//计算结束时间
                    // Elapsed time is divided in whole seconds: 51,200 bytes over 1,003 ms gives
                    // 50 divided by 1, shown as "50kB/s".
                    float speed = ((nowFlow - init) / 1024f) / ((currentTime - startTime) / 1000);
                    String showSpeed = (int) speed + "kB/s";
                    flow.update(showSpeed);
                } else {
                    this.cancel();
                }
            }
        }, 100, 2000);


        // Mobile traffic is counted from this one baseline for the whole session, so the limit
        // applies to the total since startFlowListen, not per interval.
        final long init2 = TrafficStats.getMobileRxBytes()

                + TrafficStats.getMobileTxBytes();


        if (timer2 != null) {

            timer2.cancel();

            timer2 = null;

        }

        timer2 = new Timer();

        timer2.scheduleAtFixedRate(new TimerTask() {


            @Override

            public void run() {

                if (!stopListen) {


                    //移动网络上传下载的流量之和

                    long nowFlow = TrafficStats.getMobileRxBytes()

                            + TrafficStats.getMobileTxBytes();


                    // limit is in megabytes, so 50 means more than 52,428,800 bytes since the
                    // baseline. A limit of 0 is passed by any traffic, but the check below then
                    // blocks the alert.
                    if (nowFlow - init2 > (limit * 1024L * 1024L)) {

                        // An alert needs a non-zero current limit and reminders turned on. Setting
                        // stopListen afterwards makes both tasks cancel themselves on their next
                        // run, so overFlow fires once per session.
                        if (ComBase.flowRemindLimit != 0) {

                            if (ComBase.flowRemind) {

                                flow.overFlow();

                                stopListen = true;

                            }

                        }

                    } else {

                        // Below the limit, the usage so far is logged after conversion to
                        // megabytes.
                        Log.d("Ban", (nowFlow - init2) / 1024f / 1024f + "Byte");

                    }


                } else {

                    this.cancel();

                }

            }

        }, 100, 2000);

    }

    /**
     * Only sets the flag; each task cancels itself at its next tick, up to two seconds later.
     */
    public void stopFlowListen() {
        stopListen = true;
    }

    public boolean isStopListen() {
        return stopListen;
    }

    /**
     * Both callbacks run on Timer threads, not on the main thread.
     */
    public interface OnOverFlow {
        void update(Object flow);

        void overFlow();

    }
}
