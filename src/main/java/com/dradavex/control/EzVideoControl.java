/*
 * Drives one camera's live video through a single EZPlayer from EZOpenSDK. It covers preview,
 * sound, two-way talk, video quality, snapshots, local recording and a network-traffic monitor.
 * Initia supplies the context, device and handler that onStartPreview needs to create the player,
 * and the player and surface holder are kept in static fields. Most operations return early when
 * no player exists. Results reach the UI as Handler messages whose what codes (400, 410 to 413 and
 * their negatives) mark success or failure. The integer preview state is shared between callers:
 * setPreviewState writes it, and talk and recording depend on it being 3.
 */
package com.dradavex.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.hik.streamconvert.StreamConvertCB;
import com.dradavex.data.SingleDevice;
import com.dradavex.helper.DateHelper;
import com.dradavex.helper.Lg;
import com.dradavex.widget.MyExecutors;
import com.ralsanix.ComBase;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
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

public class EzVideoControl {
    /**
     * Created lazily by getI and cleared by release. Most of the player-related state lives in
     * static fields, so a new instance still sees the same player and preview state.
     */
    private static EzVideoControl instance = null;
    private static Context mContext = null;
    private static EZPlayer mEZplayer = null;

    public static int  mPortraitModHeight = 200;
    public static int  mPortraitModWidth  = 600;

    private static SurfaceHolder mRealPlayHoler = null;
    private EZCameraInfo mEzCameraInfo = null;
    private EZDeviceInfo mEzDeviceInfo = null;
    private static Handler mHandler = null;
    /**
     * Preview state. This class itself assigns only 1 (start requested) and 2 (stopped); every
     * other value, including the 3 that talk and recording require, must come through
     * setPreviewState.
     */
    private static int mState = 0;
    private static SingleDevice mEzDevInfo;
    private static boolean mOpenSound = false;
    /**
     * Records whether sound was opened, so openSound and closeSound are each called only on a real
     * change.
     */
    private State preSoundState = State.CLOSE;
    public State mTalkState = State.CLOSE;
    private RecordState mRecordState = RecordState.Close;
    private static String TAG = EzVideoControl.class.getSimpleName();

    /**
     * Path of the file for the current recording, set when the first recorded data arrives.
     */
    public static String RECORD_FILE_PATH;

    private EzVideoControl() {

    }

    public enum RecordState {
        Start, Recording, Close
    }

    public enum State {
        START, OPEN, CLOSE
    }

    /**
     * get() returns the number given to each constant, not its position, so Up is 0 even though it
     * is declared third.
     */
    public enum PTZ {
        Left(2), Right(3), Up(0), Down(1);
        private int index;

        public int get() {
            return index;
        }

        PTZ(int index) {
            this.index = index;
        }
    }

    public static EzVideoControl getI() {
        if (instance == null)
            instance = new EzVideoControl();
        return instance;
    }


    /**
     * Must run before onStartPreview: the preview reads the device's camera id and serial from
     * ezDevInfo, and the player is given this context and handler.
     */
    public static void Initia(Context context, SingleDevice ezDevInfo, Handler handler) {
        mContext = context;
        mEzDevInfo = ezDevInfo;
        mHandler = handler;
    }

    /**
     * Clears the context, device, handler and instance but not the player or surface holder, so
     * releaseEzPlayer is still needed to free the player.
     */
    public static void release() {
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
     * Stores the holder even when no player exists yet, so a player created later in
     * onStartPreview picks it up before startRealPlay.
     */
    public void setSurfaceHold(SurfaceHolder holder) {
        if (mEZplayer != null) {
            mEZplayer.setSurfaceHold(holder);
        }
        mRealPlayHoler = holder;
    }

    public void destroySurfaceHold() {
        Lg.i(TAG, "destroySurfaceHold mRealPlayHoler is null");
        if (mEZplayer != null) {

            mEZplayer.setSurfaceHold(null);
        }
        mRealPlayHoler = null;
    }

    /**
     * 预览
     */
    public void onStartPreview() {

        // Skips when a start is already pending (1) or the state is 3. The state is set to 1
        // before the device checks, so if those checks return early the state stays 1 and later
        // calls do nothing until the state is changed.
        if (mState != 1 && mState != 3) {
            mState = 1;
            if (mEzDevInfo == null) {
                return;
            }
            final String cameraId = mEzDevInfo.getIpcCameraId();

            if (cameraId == null || cameraId.isEmpty()) {
                return;
            }


            // The validate code is fetched only to be logged; it is never passed to the player.
            final String verifi = EZOpenSDK.getInstance().getValidateCode(mEzDevInfo.getIpcDeviceSerial());

            Lg.i(TAG,"获取验证码 : "+verifi);
            // Player creation and startRealPlay run on the executor thread, so this method returns
            // before the preview starts; a null player is reported as 400 on the handler.
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Lg.i(TAG,"create Player 实例时，mContext："+mContext.toString());
                        Lg.i(TAG,"create Player 实例时，cameraId："+cameraId);

                        mEZplayer = EZOpenSDK.getInstance().createPlayer(mContext, cameraId);
                        if (mEZplayer == null) {
                            Lg.e(TAG," create Player实例 为空");
                            sendMsg(400, mHandler);
                            return;
                        }
                        if (mEZplayer != null) {

                            // The handler and surface must be attached before startRealPlay so the
                            // SDK has somewhere to render and report.
                            Lg.i(TAG,"设置Handler是否成功 :"+mEZplayer.setHandler(mHandler));
                            Lg.i(TAG,"设置Surface hold是否成功 : "+mEZplayer.setSurfaceHold(mRealPlayHoler));
                            Lg.i(TAG,"mEZplayer :"+mEZplayer.toString());
                            Lg.i(TAG,"是否开启预览:"+mEZplayer.startRealPlay());
                            Lg.i(TAG,"开启中....");
                        }
                    } catch (Exception e) {
                        Lg.e(TAG," EzPlayer exception :"+e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 停止预览
     */
    public void onStopPreview() {
        // Sound is closed before stopping so preSoundState is back to CLOSE for the next preview.
        // A second call while the state is already 2 does nothing.
        if (mEZplayer != null && mState != 2) {
            onStopSound();
            mEZplayer.stopRealPlay();
            mState = 2;
            Lg.i(TAG,"stop preview");
        }
    }


    public State getPreSoundState() {
        return preSoundState;
    }

    /**
     * 停止声音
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
     * 开启声音
     */
    private void onOpenSound() {
        if (mEZplayer != null) {
            if (preSoundState == State.CLOSE)
                mEZplayer.openSound();
            preSoundState = State.OPEN;
        }
    }

    /**
     * Only OPEN and CLOSE act; START is ignored.
     */
    public void onSetPreViewSound(State state) {
        switch (state) {
            case OPEN:
                onOpenSound();
                break;
            case CLOSE:
                onStopSound();
                break;
        }
    }

    /**
     * The surface and handler are detached before the SDK releases the player so that the released
     * player keeps no reference to them. Nulling the field makes every other method treat the
     * player as absent.
     */
    public void releaseEzPlayer() {
        if (mEZplayer != null) {
            mEZplayer.setSurfaceHold(null);
            mEZplayer.setHandler(null);
            // 释放播放对象
            EZOpenSDK.getInstance().releasePlayer(mEZplayer);
            mEZplayer = null;
        }
    }

    /**
     * 设置视频等级
     *
     * @param level 视频等级 0，1，2
     */
    public void selectEzVideoLevel(final int level, final Handler handler) {
        // Levels 0, 1 and 2 map to fluent, balanced and HD. The change runs on the executor;
        // success sends 412 with the level as a string, and failure or a BaseException sends -412.
        if (mEZplayer != null) {
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    EZConstants.EZVideoLevel mode = null;
                    Lg.i(TAG,"select EZVideoLevel :" + level);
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
                        Lg.i(TAG,"视频等级 :"+level);
                        Lg.i(TAG,"select EZVideoLevel :" +mode.toString());
                        boolean setSuccess = mEZplayer.setVideoLevel(mode);
                        Lg.i(TAG,"设置视频模式是否成功 :"+setSuccess);
                        if (setSuccess)
                            sendMsg(412, String.valueOf(level), handler);
                        else {
                            sendMsg(-412, handler);
                        }
                    } catch (BaseException e) {
                        Lg.i(TAG,"set EZVideoLevel Exception");
                        sendMsg(-412, handler);
                    }
                }
            });
        }
    }

    public void onEzResume() {
        if (mEZplayer != null) {
            Lg.i(TAG,"EzResume State :" + mState);
            // Restarts the preview only from states 0, 4 or 5 and only when a player already
            // exists. onStartPreview then creates a fresh player.
            if (mState == 0 || mState == 4 || mState == 5) {
                onStartPreview();
            }
            Lg.i(TAG,"onEzResume");
        }
    }

    /**
     * 保存图片
     *
     * @param filePath 存储文件路径
     * @param fileName 存储文件名
     */
    public void captureEzPicture(final String filePath, final String fileName, final Handler handler) {
        // The file name is the given prefix plus the time as MMdd_HHmmss and .jpg. For example,
        // prefix "cam" at 14:07:09 on 5 March gives cam0305_140709.jpg in filePath.
        if (mEZplayer != null) {
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    // 1. 获取截图图片
                    String curTimeStr = "";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd_HHmmss",
                            Locale.US);
                    Date field = new Date(System.currentTimeMillis());
                    curTimeStr = simpleDateFormat.format(field);
                    final String fName = fileName + curTimeStr + ".jpg";

                    Lg.i(TAG,"capture Picture file name : " + fName);
                    Lg.i(TAG,"capture Picture file path : " + filePath);

                    Bitmap mCaptureBitmap = null;
                    FileOutputStream fos = null;
                    final File file = new File(filePath, fName);
                    try {
                        // If the file already exists, for example from a second capture within the
                        // same second, createNewFile returns false and nothing is captured. An
                        // IOException is only printed, and the capture goes on.
                        if (!file.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mCaptureBitmap = mEZplayer.capturePicture();
                    if (mCaptureBitmap != null) {
                        try {
                            fos = new FileOutputStream(file);
                            // Written as JPEG at quality 100, then recycled at once. On success
                            // 411 is sent with the file's absolute path; the finally block
                            // recycles the bitmap only if writing failed before that.
                            mCaptureBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                    fos);
                            mCaptureBitmap.recycle();
                            mCaptureBitmap = null;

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
                            if (mCaptureBitmap != null) {
                                mCaptureBitmap.recycle();
                                mCaptureBitmap = null;
                            }
                        }
                    }
                }
            });
        }
    }

    public State getVoiceTalkState() {
        return mTalkState;
    }


    /**
     * 开启对讲
     */
    public void onStartVoiceTalk(Handler handler) {
        // Talk is allowed only with a player and preview state 3. On failure the talk is stopped
        // so mTalkState stays CLOSE, and -410 is sent; on success 410 is sent.
        if (mEZplayer == null || mState != 3) {
            return;
        }
        if (mState == 3) {
            boolean isVoiceTalk = mEZplayer.startVoiceTalk();
            if (isVoiceTalk) {
                Lg.i(TAG,"start talk success !");
                sendMsg(410, handler);
                mTalkState = State.OPEN;
            } else {
                Lg.e(TAG,"start take fail !");
                onStopVoiceTalk(handler);
                sendMsg(-410, handler);
            }
        }
    }

    public void onStopVoiceTalk(Handler handler) {
        if (mEZplayer != null) {
            mEZplayer.stopVoiceTalk();
            mTalkState = State.CLOSE;
            Lg.i(TAG," stop talk !");
        }
    }

    /**
     * Returns null and clears mEzCameraInfo when the SDK throws BaseException. The SDK is queried
     * once for the log line and again for the returned value.
     */
    private EZCameraInfo obtainEzCameraInfo(String deviceSerial) {
        Lg.i(TAG,"获取摄像头信息的参数:"+deviceSerial);
        try {
            Lg.e(TAG,"获取摄像头信息: " + EZOpenSDK.getInstance().getCameraInfo(deviceSerial));
            mEzCameraInfo = EZOpenSDK.getInstance().getCameraInfo(deviceSerial);
            return mEzCameraInfo;
        } catch (BaseException e) {
            mEzCameraInfo = null;
            Lg.e(TAG,"获取 Camera Info Exception: " + e.getMessage());

        }
        return null;
    }


    /**
     * Returns -1 when the camera info cannot be obtained; otherwise it returns the SDK's level for
     * that serial.
     */
    public int getVideoLevel(String serial) {
        EZCameraInfo info = obtainEzCameraInfo(serial);
        if (info == null)
            return -1;
        int level = info.getVideoLevel();
        Lg.i(TAG,"get 预览模式 ："+level);
        return level;
    }



    /**
     * Forwards the PTZ request unchanged to the EzvizPTZ singleton.
     */
    public void onEzControlPTZ(String ezCameraId, int command, boolean onOff, Handler handler) {
        EzvizPTZ.I().onPTZControl(ezCameraId, command, onOff, handler);
    }

    /**
     * Runs the lookup off the calling thread; its only lasting effect is that mEzCameraInfo is
     * updated.
     */
    public void isEzDevSupportPTZ(final String devSerial) {
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                EZCameraInfo cameraInfo = obtainEzCameraInfo(devSerial);
            }
        });
    }


    public RecordState getRecordState() {
        return mRecordState;
    }

    private OutputStream outputStream = null;


    public void onStopLocalRecord() {
        // Acts in both Start and Recording. It stops the SDK recording and sets the state to Close
        // before flushing and closing the file, so any further callback data is ignored. The
        // stream is nulled so the next recording opens a new file.
        if (mEZplayer != null && (mRecordState == RecordState.Recording || mRecordState == RecordState.Start)) {
            Lg.i(TAG, "Stop Local Record");
            mEZplayer.stopLocalRecord();
            mRecordState = RecordState.Close;
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        }
    }

    /**
     * Only a running recording in the Recording state is stopped first; one still in Start is
     * simply replaced by the new callback. The start time set here is the base for the elapsed
     * time reported in 413 messages.
     */
    public void onStartLocalRecord(String fileName) {
        if (mEZplayer != null && mRecordState == RecordState.Recording)
            onStopLocalRecord();

        if (mEZplayer == null)
            return;

        recordStartTime = System.currentTimeMillis();
        mRecordState = RecordState.Start;
        mEZplayer.startLocalRecord(new RecordCallback(fileName));
    }

    /**
     * Receives converted stream data from the SDK. It lazily opens the output file on the first
     * chunk and appends every chunk after that.
     */
    private class RecordCallback implements StreamConvertCB.OutputDataCB {
        String recordFileName;
        String fileName;
        public RecordCallback(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onOutputData(byte[] data, int frametype, int framesize, byte[] head_info) {
            // Data is written only while recording is not Close and the preview state is 3; at any
            // other time chunks are dropped.
            if (mRecordState != RecordState.Close && mState == 3) {
                Lg.i(TAG, "on Output Data !");
                if (outputStream == null) {

                    // The file name is the given prefix, plus DateHelper's current time, plus
                    // .mp4. It is created only when no stream is open, so one recording goes into
                    // one file.
                    RECORD_FILE_PATH = fileName + DateHelper.getCurrentTime() + ".mp4";

                    File file = new File(RECORD_FILE_PATH);
                    try {
                        outputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        Lg.e(TAG,"build output stream fail :"+e.getMessage());
                        // If the file cannot be opened, recording stops and -413 goes to the
                        // handler that Initia registered, not to any per-call handler.
                        onStopLocalRecord();
                        mRecordState = RecordState.Close;
                        sendMsg(-413, mHandler);
                        return;
                    }
                }
                try {
                    Lg.i(TAG,"Recording.... ");
                    recordEndTime = System.currentTimeMillis();
                    String recordTime = DateHelper.getTimeDiffe(recordStartTime, recordEndTime);
                    Lg.i(TAG,"Recording time : " + recordTime);

                    outputStream.write(data, 0, data.length);
                    // The first successful write moves Start to Recording. Each chunk then sends
                    // 413 with the elapsed time between the start and this chunk.
                    mRecordState = RecordState.Recording;
                    sendMsg(413, recordTime, mHandler);
                } catch (IOException e) {
                    Lg.e(TAG,"record exception :\n" + e.getMessage());
                    onStopLocalRecord();
                    sendMsg(-413, e.getMessage(), mHandler);
                }
            }
        }
    }

    private long recordStartTime,recordEndTime;
    private static int recordInterval = 120;

    private void packLocalRecord() {

        if (outputStream != null) {
            try {
                Lg.i(TAG,"pack Local Record");
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }
    }


    /**
     * All sendMsg overloads take a pooled Message from Message.obtain and need a non-null handler.
     * The int overload boxes its value into an Integer in obj.
     */
    private void sendMsg(int what, String obj, Handler handler) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    private void sendMsg(int what, Object obj, Handler handler) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    private void sendMsg(int what, String obj, int arg1, Handler handler) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        handler.sendMessage(message);
    }

    private void sendMsg(int what, int obj, Handler handler) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    private void sendMsg(int what, Handler handler) {
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Callback for startFlowListen. update receives a speed string such as "500kB/s" about once a
     * second; overFlow is called when mobile traffic since the start passes the limit.
     */
    public interface OnOverFlow {
        void update(Object object);

        void overFlow();
    }

    /**
     * Shared stop flag for both monitor threads; volatile so the loops see writes from other
     * threads.
     */
    private static volatile boolean stopListen = false;

    /**
     * Each startFlowListen increments this value, and loops from earlier calls exit once it no
     * longer matches their own copy. That matters because a restart resets stopListen to false.
     */
    private static volatile int listenGeneration = 0;

    /**
     * 流量监听
     *
     * @param flow
     */
    public void startFlowListen(final OnOverFlow flow) {
        // Two background loops are started. One reports total network speed every second; the
        // other checks mobile data every two seconds against ComBase.flowRemindLimit, which is in
        // megabytes.
        stopListen = false;
        final int generation = ++listenGeneration;
        final int limit = ComBase.flowRemindLimit;
        ComBase.runInThead(new Runnable() {
            @Override
            public void run() {
                while (!stopListen && generation == listenGeneration){
                    long init = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                    long startTime =  System.currentTimeMillis();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long nowFlow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                    long currentTime =System.currentTimeMillis();
                    // The divisor is the elapsed time in whole seconds, because the long division
                    // truncates. After the one-second sleep, 1500 ms counts as 1 s, so 512000
                    // bytes moved gives 500 kB/s.
                    float speed = (nowFlow-init)/1024.0f/((currentTime-startTime)/1000);
                    String showSpeed = (int)speed+"kB/s";
                    flow.update(showSpeed);
                }
            }
        });


        // The baseline is taken once, so the mobile total measures all traffic since this listen
        // started.
        final long init = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        ComBase.runInThead(new Runnable() {
            @Override
            public void run() {
                while (!stopListen && generation == listenGeneration){
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long nowFlow = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
                    // The limit captured at start is converted to bytes; for example, 50 becomes
                    // 52428800. The remind flag and a non-zero current limit are read live, and
                    // overFlow fires at most once because the loop then breaks.
                    if (nowFlow - init > limit * 1024L * 1024L) {
                        if (ComBase.flowRemindLimit != 0 && ComBase.flowRemind) {
                            flow.overFlow();
                            break;
                        }
                    } else {
                        Log.d("Ban",((nowFlow - init)/1024.0f/1024.0f)+"Byte");
                    }
                }
            }
        });

    }


    /**
     * Ends both loops at their next check, after up to one or two seconds of sleep.
     */
    public void stopFlowListen() {
        stopListen = true;
    }

    public boolean isStopListen() {
        return stopListen;
    }

}
