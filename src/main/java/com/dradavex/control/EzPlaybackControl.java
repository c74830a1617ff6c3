/*
 * Plays back video recorded on a camera's storage through EZOpenSDK, and exposes one shared
 * instance through I(), which init() supplies with a context, a camera id and a Handler. Record
 * searches run on a background executor and report to that Handler with messages whose what is a
 * PlayBlackEvent code or an SDK error code. A found segment is played by a lazily created
 * EZPlayer, which can also pause, resume, toggle sound, take pictures and save stream data to a
 * local file through RecordCallback. The fields mPlayState, mSoundState, mTempSounState and
 * mRecordState are shared by caller threads, executor tasks and the SDK data callback. In this
 * class mPlayState becomes Playing only through setPlayState, and the sound, OSD, pause and
 * recording paths check for that state. A separate loop polls device traffic counters and calls
 * back once a byte limit is passed.
 */
package com.dradavex.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.hik.streamconvert.StreamConvertCB;
import com.dradavex.data.RecordTimer;
import com.dradavex.helper.DateHelper;
import com.dradavex.helper.Lg;
import com.dradavex.widget.MyExecutors;
import com.ralsanix.ComBase;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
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

/**
 * @Desc : 萤石云视频 回播控制
 */
public class EzPlaybackControl {

    /**
     * Set by RecordCallback when the first recorded chunk arrives, as the record prefix plus the
     * current time plus ".mp4". It is static, so the last file's path stays readable after
     * recording stops.
     */
    public static String PLAYBACK_RECORD_FILE_PATH ;

    private static String TAG = EzPlaybackControl.class.getSimpleName();
    /**
     * Created lazily by I() and cleared by releaseSelf(), so the next I() call builds a fresh
     * instance in its initial states.
     */
    private static EzPlaybackControl instance;
    /**
     * Reset to Init by each record search. Pause, sound, OSD and recording all depend on it being
     * Playing.
     */
    private PlaybackState mPlayState = PlaybackState.Init ;
    private SoundState mSoundState = SoundState.CLOSE ;
    /**
     * Holds the sound choice the user last made. It is changed only by the open and close sound
     * methods, so onResumePlayback can reopen sound after a pause.
     */
    private SoundState mTempSounState = SoundState.CLOSE ;
    private Context context ;
    /**
     * Set when a local recording starts. RecordCallback subtracts it from recordEndTime to build
     * the elapsed-time text it sends with each chunk.
     */
    private long recordStartTime;
    private long recordEndTime ;
    /**
     * Receives every event this class sends and is also handed to the player. onReleaseEzPlay sets
     * it to null, and after that the private sendMsg drops messages.
     */
    private Handler myHandler ;
    /**
     * Kept so that a player created later in onStartPlayBack gets the same surface.
     */
    private SurfaceHolder mSurfaceHolder ;
    /**
     * Created on the first onStartPlayBack, then reused for later segments until onReleaseEzPlay
     * releases it.
     */
    private EZPlayer mEzPlayer;
    /**
     * Opened by RecordCallback on the first accepted chunk and flushed and closed by
     * onStopLocalRecord. It is set back to null there, so each recording writes a new file.
     */
    private OutputStream outputStream =  null ;
    /**
     * Moves to Start in onStartLocalRecord, to Recording after the first successful write, and to
     * Close when recording stops.
     */
    private RecordState mRecordState = RecordState.Close ;

    /**
     * 回播参数参数
     * */
    private String mCameraId ;
    /**
     * The segment that covers the time chosen in searchEzRecordFromeDevice, kept for later
     * playback.
     */
    private EZDeviceRecordFile mADeviceRecordFile;
    //开始搜索回播记录 时间
    private Calendar  mStartTime;
    private Calendar  mEndTime ;
    /**
     * Holds the result of the most recent day search. Both day searches overwrite it, and the
     * finally block of searchAllDayRecord checks it to decide whether to report no records.
     */
    private List<EZDeviceRecordFile> mDeviceRecordFileList ;
    /**
     * The last storage status list fetched by obtainSDStatus, which is also sent as the message
     * object.
     */
    private List<EZStorageStatus> listStatus ;
    private HashMap<String, String> mEzDevInfo ;

    /**
     * Private, so instances are obtained only through I().
     */
    private EzPlaybackControl(){}

    /**
     * Returns the shared instance, creating it on the first call or after releaseSelf() has
     * cleared it.
     */
    public static EzPlaybackControl I(){
        if(instance == null){
            instance = new EzPlaybackControl();
        }
        return instance ;
    }

    /**
     * Only stores references and does not create a player. It must run before searches or
     * playback, because searchRecordToPlay returns early without a camera id and createPlayer
     * needs the context.
     */
    public void init(Context context,String cameraId, Handler aHandler){
        this.context = context ;
        this.myHandler = aHandler ;
        this.mCameraId = cameraId;
    }



    /**
     * Clears only the static reference and leaves any player alone. onReleaseEzPlay is the method
     * that frees the player.
     */
    public static void releaseSelf(){
        Lg.i(TAG, "releaseSelf");
        instance = null ;
    }

    public void setEzDevInfo(HashMap<String, String> infoMap){
        mEzDevInfo = infoMap ;
    }


    public static enum SoundState{
        OPEN,
        CLOSE
    }

    /**
     * 回放状态
     * */
    public static enum PlaybackState{
        Init ,
        Start,
        Playing,
        Stop ,
        Pause
    }

    public static enum RecordState{
        Start,
        Recording ,
        Close
    }

    /**
     * Event codes sent as Message.what. Most are in the 4000s, a few use small values, and three
     * are named after numeric error codes. SDK error codes are sent through the same field.
     */
    public enum PlayBlackEvent {
        NoEvent(4000),
        SearchRecordListSuccess(4100) ,//查询回播记录
        SearchOfTimeRecordSuccess(4101) ,  // 查询成功
        PlaybackTakePictureSuccess(4102),//回放 截图成功
        PlaybackTakePictureFail(4103),//   回放截图失败
        SearchRecordFail(4104),
        NotSearchRecord(4105),
        SearchSuccessPlay(4106) ,
        LoopEvent(4107),
        ObtainSDStateSuccess(4108) ,
        ObtainSDStateException(4109) ,
        CaptureRecordSuccess(4110),
        PlaybackVideoSuccess(4111),
        PlaybackVideoFail( 4112),
        PlayBacking(207) ,
        PlayBackEnd(208),
        ResumePlayBack(205),
        //查询回播 异常
        GetRecordException(4120),
        //录像异常
        RecordException(4121),

        Recording(4022) ,
        //延迟
        DelayedHideEvent(4023) ,

        ErrorCode380209(380209) ,
        ErrorCode380213(380213),
        ErrorCode379999(379999);

        private int mInt;
        /**
         * Stores the code that both getInt and getEventCode return.
         */
        private PlayBlackEvent(int value){
            mInt = value ;
        }
        public int getInt(){
            return mInt;
        }
        public int getEventCode(){
            return mInt;
        }

        /**
         * Scans values() in declaration order. All codes are distinct, so at most one matches. For
         * example, 4102 maps to PlaybackTakePictureSuccess, and an unknown code such as 12345
         * falls back to NoEvent.
         */
        public static PlayBlackEvent intMapValue(int code) {
            for (PlayBlackEvent value : values()) {
                if (code == value.getInt())
                    return value;
            }
            return getDefaultValue();
        }
        public static PlayBlackEvent getDefaultValue() {
            return PlayBlackEvent.NoEvent;
        }
    }

    /**
     * 查询 SD 卡 sd Status
     * devSerial 设备序列号
     * */
    public void obtainSDStatus(String devSerial){
        // Calls the SDK directly on the caller's thread, unlike the search methods, which use the
        // executor. An empty status list sends no message.
        try {
            listStatus =  EZOpenSDK.getInstance().getStorageStatus(devSerial);
            if(!listStatus.isEmpty()){
                ComBase.sendMsg(PlayBlackEvent.ObtainSDStateSuccess.getEventCode(),listStatus,myHandler);
            }
        } catch (BaseException e) {
            e.printStackTrace();
            Lg.e(TAG,"obtain SD Status exception  :"+e.getMessage());
            // On failure the message's what is the SDK error code, not a PlayBlackEvent code.
            ComBase.sendMsg(e.getErrorCode(),myHandler);
        }
    }

    /**
     * 格式化萤石云SD 卡
     * */
    public void formatEzStorage(String devSerial, int partitionId){
        // Runs synchronously. It sends what 0 on success and the SDK error code on failure.
        try {
            EZOpenSDK.getInstance().formatStorage(devSerial,partitionId);
            ComBase.sendMsg(0,myHandler);
        } catch (BaseException e) {
            e.printStackTrace();
            ComBase.sendMsg(e.getErrorCode(),myHandler);
        }
    }

    /**
     * 查询一天内的录像
     * @param  seletedTime 选择的日期
     * */
    public void searchAllDayRecord(final String cameraId, final Calendar seletedTime){
        // Runs on the executor and searches the cameraId passed in rather than mCameraId. It
        // reports either a list of RecordTimer objects or NotSearchRecord.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
            try {
                // Clones the Calendar so the caller's object is not changed, then widens it to the
                // whole day. For example, a selection of 14:30:12.500 gives 00:00:00.500 to
                // 23:59:59.500, because milliseconds are left as they were.
                Calendar startTime   = (Calendar)seletedTime.clone() ;
                Calendar endTime = (Calendar)seletedTime.clone() ;
                startTime.set(Calendar.HOUR_OF_DAY,00 );
                startTime.set(Calendar.MINUTE,00 );
                startTime.set(Calendar.SECOND,00);

                endTime.set(Calendar.HOUR_OF_DAY,23 );
                endTime.set(Calendar.MINUTE,59 );
                endTime.set(Calendar.SECOND,59);
                List<RecordTimer> recordTimerList = new ArrayList<RecordTimer>();
                //录像段 列表
                mPlayState = PlaybackState.Init ;
                // Stored in the shared field rather than a local, so the finally block and other
                // code read this result.
                mDeviceRecordFileList = EZOpenSDK.getInstance().searchRecordFileFromDevice(cameraId, startTime,endTime);
                Lg.i(TAG,"searchRecordFileFromDevice :"+mDeviceRecordFileList);
                if(mDeviceRecordFileList != null && mDeviceRecordFileList.size() > 0){
                        final int recordSize = mDeviceRecordFileList.size() ;
                        Lg.i(TAG,"录像数量 :"+recordSize);
                        for(EZDeviceRecordFile fileTemp:mDeviceRecordFileList){
                            recordTimerList.add(tranRecordTimer(fileTemp));
                        }

                        // The message object is a List of RecordTimer, one for each segment, in
                        // the order the SDK returned them.
                        ComBase.sendMsg(PlayBlackEvent.SearchRecordListSuccess.getEventCode(),recordTimerList, myHandler);
                        Lg.i(TAG,"查询成功！");
                    }else{
                     Lg.i(TAG,"没有任何录像记录！");
                }
            } catch (BaseException e) {
                Lg.e(TAG," 查询录像异常 :"+e.getErrorCode());
                ComBase.sendMsg(e.getErrorCode(),myHandler);

            }finally {
                // Runs after success, an empty result and an exception alike. After an exception
                // the handler therefore gets the error code first and then NotSearchRecord with
                // the selected Calendar.
                if(mDeviceRecordFileList == null || mDeviceRecordFileList.size() == 0){
                    ComBase.sendMsg(PlayBlackEvent.NotSearchRecord.getEventCode(),seletedTime,myHandler);
                }
            }
            }
        });
    }

    /**
     * 查询 EzCloud 中有没有录像 Record File List
     * seletedTime 选择的时间查询
     * */
    public void searchEzRecordFromeDevice(final Calendar seletedTime){
        // Searches the selected day on mCameraId and picks the first segment whose start and stop
        // bound the selected time, both ends inclusive. With segments 10:00–10:30 and 10:30–11:00,
        // a selection of 10:30:00 matches the first one. A null or empty result sends no message.
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar startTime   = (Calendar)seletedTime.clone() ;
                    Calendar endTime = (Calendar)seletedTime.clone() ;
                    startTime.set(Calendar.HOUR_OF_DAY,00 );
                    startTime.set(Calendar.MINUTE,00 );
                    startTime.set(Calendar.SECOND,00);
                    endTime.set(Calendar.HOUR_OF_DAY,23 );
                    endTime.set(Calendar.MINUTE,59 );
                    endTime.set(Calendar.SECOND,59);
                    //录像段 列表
                    mPlayState = PlaybackState.Init ;
                    mDeviceRecordFileList = EZOpenSDK.getInstance().searchRecordFileFromDevice(mCameraId, startTime,endTime);
                    Lg.i(TAG,"searchRecordFileFromDevice :"+mDeviceRecordFileList);
                    if(mDeviceRecordFileList != null && mDeviceRecordFileList.size() > 0){
                        final int recordSize = mDeviceRecordFileList.size() ;
                        Lg.i(TAG,"searchEzRecordFromeDevice list size:"+recordSize);
                        for(EZDeviceRecordFile fileTemp:mDeviceRecordFileList){
                            Calendar   tStartTime = fileTemp.getStartTime();
                            Calendar   tEndTime = fileTemp.getStopTime();
                            Lg.i(TAG,"searchEzRecordFromeDevice \n temp StartTime: "+tStartTime.getTime()+ " \n temp StartTime :"+tEndTime.getTime());
                            if(seletedTime.compareTo(tStartTime) >= 0 && seletedTime.compareTo(tEndTime) <= 0 ){
                             Lg.i(TAG,"search Record success !");
                             Lg.i(TAG,"search Record start time :"+DateHelper.calanderToStr(tStartTime));
                             Lg.i(TAG,"search Record end time :"+DateHelper.calanderToStr(tEndTime));
                             mADeviceRecordFile = fileTemp ;
                             // Unlike searchAllDayRecord, this sends SearchRecordListSuccess with
                             // the Integer 0 as object, and the chosen segment stays in
                             // mADeviceRecordFile. The handler must check the object's type.
                             ComBase.sendMsg(PlayBlackEvent.SearchRecordListSuccess.getEventCode(),0 ,myHandler);
                             // Returning here stops at the first covering segment, so the
                             // NotSearchRecord below is sent only when none covers the time.
                             return;
                            }
                        }
                        ComBase.sendMsg(PlayBlackEvent.NotSearchRecord.getEventCode(),seletedTime,myHandler);
                    }
                } catch (BaseException e) {
                    Lg.e(TAG,"searchRecordFileFromDevice error :"+e.getErrorCode());
                    ComBase.sendMsg(e.getErrorCode(),myHandler);
                }
            }
        });
    }


    /**
     * 查询 回播源
     * */
    public void searchRecordToPlay(final Calendar startTime , final Calendar endTime){
        // Without a camera id it returns without queuing work or sending any message.
        if(mCameraId == null || mCameraId.isEmpty()) return;
        MyExecutors.getInstace().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    //录像段 列表
                    mPlayState = PlaybackState.Init ;
                    // Uses a local list, so mDeviceRecordFileList and mADeviceRecordFile keep
                    // their earlier values.
                    List<EZDeviceRecordFile> list = EZOpenSDK.getInstance().searchRecordFileFromDevice(mCameraId, startTime,endTime);
                    if(list != null && list.size() > 0){
                        // Reports the first returned segment, then starts playing it on this
                        // executor thread.
                        sendMsg(PlayBlackEvent.SearchOfTimeRecordSuccess.getEventCode(),tranRecordTimer(list.get(0)), myHandler);
                        onStartPlayBack(list.get(0));
                    }else{
                        ComBase.sendMsg(PlayBlackEvent.NotSearchRecord.getEventCode(),startTime, myHandler);
                    }
                } catch (BaseException e) {
                    Lg.e(TAG,"searchRecordFileFromDevice error :"+e.getErrorCode());
                    ComBase.sendMsg(e.getErrorCode(),myHandler);
                }
            }
        });
    }

    /**
     * 开始回播
     * */
    public void onStartPlayBack( EZDeviceRecordFile   recordFile){
        // Returns early for a null record file or an empty camera id.
        if(context == null && mCameraId == null || mCameraId.isEmpty()|| recordFile == null) return;
        Lg.i(TAG,"回播播放状态 : "+mPlayState.name());
        Lg.i(TAG,"回放句柄:"+mEzPlayer);
        // The player is created once, and the handler and surface are attached at that point.
        // Later calls reuse it, so a holder set afterwards reaches it only through setPlayHolder.
        if(mEzPlayer == null){
            mEzPlayer =  EZOpenSDK.getInstance().createPlayer(context,mCameraId);
            Lg.i(TAG,"回放句柄 :"+mEzPlayer);
            if(mEzPlayer == null) return ;
            mEzPlayer.setHandler(myHandler);
            mEzPlayer.setSurfaceHold(mSurfaceHolder);
        }
        // The start result is only logged. mPlayState is not changed here and waits for
        // setPlayState.
        boolean suc = mEzPlayer.startPlayback(recordFile);
        Lg.e(TAG,"is play back success :"+suc);
    }

    /**
     * 停止播放
     * */
    public void onStopPlayBack(){
        // Sets Stop even when no player exists. The player is kept, so a later onStartPlayBack
        // reuses it.
        mPlayState = PlaybackState.Stop ;
        if(mEzPlayer!= null){
            mEzPlayer.stopPlayback();
            Lg.e(TAG,"停止回放");
        }

    }

    /**
     * 暂停回放
     * */
    public void onPausePlayBack(){
        Lg.i(TAG,"暂停回放 !");
        // The state is set to Pause before the player call, so a later onResumePlayback will try
        // to resume even if no player exists yet.
        if(mPlayState == PlaybackState.Playing || mPlayState == PlaybackState.Stop){
            mPlayState = PlaybackState.Pause ;
            if(mEzPlayer != null){
                mEzPlayer.pausePlayback();
            }
        }
    }

    /**
     * 重新开启回放
     * */
    public void onResumePlayback(){
        Lg.i(TAG,"当前状态 :"+mPlayState.name());
        // Resumes only from Pause. mPlayState is left as Pause until setPlayState changes it.
        if(mPlayState == PlaybackState.Pause){
            if(mEzPlayer != null){
                Lg.i(TAG," 重新开启回放成功:"+mEzPlayer.resumePlayback());
                // Pausing does not change mTempSounState, so sound the user had on is reopened
                // here and mSoundState is set to match.
                if(mTempSounState  == SoundState.OPEN){
                    mEzPlayer.openSound();
                    setSoundState(SoundState.OPEN);
                    Lg.i(TAG,"开启声音监听");
                }
            }
        }
    }

    /**
     * 获取 当前录制状态
     * */
    public RecordState getRecordState(){
        return mRecordState ;
    }

    /**
     * 设置录制状态
     * */
    public void setRecordState(RecordState aState){
         this.mRecordState = aState ;
    }


    /**
     * 开始录像
     * */
    public void onStartLocalRecord(String recordPath,Handler aHandler){
        if(mEzPlayer == null) return;
        // Stops a running recording first so its stream is flushed and closed. Each call then
        // starts a new file.
        if(mEzPlayer != null && mRecordState == RecordState.Recording){
        //停止本地录像 release 流
           onStopLocalRecord();
        }
        this.recordStartTime = System.currentTimeMillis();
        mRecordState = RecordState.Start ;
        // RecordCallback receives the converted stream data and opens the file lazily. The
        // recordPath is used as a prefix for the file name.
        mEzPlayer.startLocalRecord( new RecordCallback(recordPath,aHandler));
    }

    /**
     * 停止录制 并释放 流
     * */
    public void onStopLocalRecord(){
        // Acts only in Start or Recording. The stream is closed even if flush throws, then set to
        // null so the next recording opens a new file.
        if(mEzPlayer != null && (mRecordState == RecordState.Recording || mRecordState == RecordState.Start)){
            Lg.i(TAG,"停止录像！");
            mEzPlayer.stopLocalRecord();
            mRecordState = RecordState.Close ;
            if(outputStream != null){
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
                    outputStream = null ;
                }
            }
        }
    }



    /**
     * 关闭声音
     * */
    public void onClosePlaybackSound(){
        if(mEzPlayer != null){
            // Sound changes only while Playing and only from the opposite state. Both the live and
            // the remembered state are updated so resume follows the user's choice.
            if(mPlayState == PlaybackState.Playing && mSoundState == SoundState.OPEN){
               mEzPlayer.closeSound();
                mSoundState  = SoundState.CLOSE;
                mTempSounState = SoundState.CLOSE;
            }
        }
    }

    /**
     * 开启声音
     * */
    public void onOpenPlaybackSound(){
        if(mEzPlayer != null ){
            // Mirrors onClosePlaybackSound: it works only while Playing with sound closed and
            // records OPEN for use by onResumePlayback.
            if(mPlayState == PlaybackState.Playing && mSoundState == SoundState.CLOSE){
                mEzPlayer.openSound();
                mSoundState = SoundState.OPEN ;
                mTempSounState = SoundState.OPEN;
            }
        }
    }



    /**
     * 设置声音状态
     * */
    public void setSoundState(SoundState  aSoundState){
        // Changes only the stored flag and never calls the player.
        this.mSoundState = aSoundState ;
    }

    /**
     * 获取声音状态
     * */
    public SoundState getSoundState(){
        return mSoundState;
    }


    /**
     * 获取当前播放 OSD 时间
     * */
    public Calendar getOSD(){
        // Returns null unless a player exists and the state is Playing.
        if(mEzPlayer != null && getPlayState() == PlaybackState.Playing){
         return    mEzPlayer.getOSDTime() ;
        }
        return null;
    }

    /**
     * 设置 播放界面句柄
     * */
    public void setPlayHolder(SurfaceHolder hody){
        // Applies the holder to an existing player and also stores it for a player created later.
        if(mEzPlayer != null){
            mEzPlayer.setSurfaceHold(hody);
        }
        this.mSurfaceHolder = hody ;
    }

    /**
     * 释放 资源
     * */
    public void onReleaseEzPlay() {
        // Does nothing when no player exists. Otherwise it removes pending LoopEvent messages
        // before dropping the handler, detaches the surface and releases the player. init must run
        // again before events can be delivered.
        if(mEzPlayer != null){
            Lg.i(TAG,"释放回放资源");
            myHandler.removeMessages(PlayBlackEvent.LoopEvent.getEventCode());
            myHandler = null ;
            mEzPlayer.setSurfaceHold(null);
            EZOpenSDK.getInstance().releasePlayer(mEzPlayer);
            mEzPlayer = null ;
        }
    }

    /**
     * 设置播放状态
     * mPlayState
     * */
    public void setPlayState(PlaybackState  aPlayState){
        // In this class, this is the only way mPlayState becomes Playing. Whoever handles the
        // player's messages is expected to drive it.
        this.mPlayState = aPlayState ;
    }

    /**
     * 获取播放状态
     * */
    public PlaybackState getPlayState(){
        return mPlayState ;
    }

    /**
     * Messages sent to a null handler are dropped. Message.obtain takes a message from the pool.
     */
    private static void sendMsg(int aWhat,final Handler aHandler) {
        if (aHandler != null) {
            Message msg = Message.obtain();
            msg.what = aWhat;
            aHandler.sendMessage(msg);
        }
    }
    private static void sendMsg(int aWhat, Object aMsgObj,final Handler aHandler) {
        Lg.i(TAG,"sendMsg");
        if (aHandler != null) {
            Message msg = Message.obtain();
            msg.what = aWhat;
            msg.obj = aMsgObj;
            aHandler.sendMessage(msg);
        }
    }

    /**
     *  抓拍当前回播 视屏画面
     * pictureDir 要保存的路径
     * imageName 图片名字
     * */
    public void onTakePicature(final String pictureDir, final String imageName){
        Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(mEzPlayer != null) {
            // Runs on the executor. The file name is imageName, then the MMdd_HHmmss time, then
            // "playback.jpg". For example, "cam1" at 14:05:09 on 3 March gives
            // "cam10303_140509playback.jpg". Locale.US keeps the digits ASCII.
            MyExecutors.getInstace().submit(new Runnable() {
                @Override
                public void run() {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd_HHmmss", Locale.US);
                    Date curDate = new Date(System.currentTimeMillis());
                    String str = dateFormat.format(curDate);
                    final  String fileName = imageName + str + "playback.jpg";
                    Lg.i(TAG, "capture Picture file path : " + fileName);
                    final File file = new File(pictureDir,fileName);
                    try {
                        // If the file already exists, createNewFile returns false and the method
                        // returns without sending a message.
                        if (!file.createNewFile()) {
                           return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the capture returns null, no message is sent.
                    Bitmap mCurrentBitmap = mEzPlayer.capturePicture();
                    if (mCurrentBitmap != null) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            // Writes a JPEG at quality 100 and recycles the bitmap before the
                            // success message is sent. The stream is closed afterwards in finally.
                            mCurrentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            mCurrentBitmap.recycle();
                            mCurrentBitmap = null ;
                            sendMsg(PlayBlackEvent.PlaybackTakePictureSuccess.getEventCode(), file.getAbsolutePath(), myHandler);
                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                            sendMsg(PlayBlackEvent.PlaybackTakePictureFail.getEventCode(), "", myHandler);
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A close failure sends a Fail message after the Success
                                    // message was already sent.
                                    sendMsg(PlayBlackEvent.PlaybackTakePictureFail.getEventCode(), e.getMessage(), myHandler);
                                }
                            }
                            // Recycles the bitmap only when the normal path did not reach its own
                            // recycle.
                            if (mCurrentBitmap != null) {
                                mCurrentBitmap.recycle();
                                mCurrentBitmap = null ;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 设备查询 视屏录制  预览界面
     * */
    private RecordTimer tranRecordTimer(EZDeviceRecordFile  recordFile){
        // Builds a RecordTimer holding both the text and the Calendar forms of the segment times,
        // together with the source file that onStartPlayBack can play.
        Calendar   tStartTime = recordFile.getStartTime();
        Calendar   tEndTime = recordFile.getStopTime();
        RecordTimer recordTimer = new RecordTimer();
        recordTimer.setStartTime(DateHelper.calanderToStr(tStartTime));
        recordTimer.setEndTime(DateHelper.calanderToStr(tEndTime));
        recordTimer.setStartTimer(tStartTime);
        recordTimer.setEndTimer(tEndTime);
        recordTimer.setRecordFile(recordFile);
        Lg.i(TAG,"search Record start time :"+DateHelper.calanderToStr(tStartTime));
        Lg.i(TAG,"search Record end time :"+DateHelper.calanderToStr(tEndTime));
        return recordTimer ;
    }
    /**
     * Called by the SDK with converted stream data while a local recording runs. It shares
     * outputStream, mRecordState and mPlayState with the outer class.
     */
    private class RecordCallback  implements StreamConvertCB.OutputDataCB {

        String fileName;

        public RecordCallback(String fileName,Handler aHandler){
            this.fileName = fileName ;
            this.nHandler = aHandler ;
        }
        private Handler nHandler ;
        @Override
        public void onOutputData(byte[] bytes, int i, int i1, byte[] bytes1) {
            // Ignores data after recording is closed and whenever playback is not Playing, so a
            // paused playback writes nothing.
            if(mRecordState == RecordState.Close) return;
            if(mPlayState != PlaybackState.Playing) return ;
                // The file is created only when the first accepted chunk arrives. Its path is the
                // prefix, then the current time, then ".mp4".
                if(outputStream == null){
                    PLAYBACK_RECORD_FILE_PATH =  fileName+ DateHelper.getCurrentTime()+".mp4";
                    final File file = new File(PLAYBACK_RECORD_FILE_PATH);
                    try {
                        outputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        Lg.e(TAG,"创建文件输出流失败 :"+e.getMessage());
                        // Stops the recording and reports RecordException without an object, so
                        // the handler sees only the code.
                        onStopLocalRecord();
                        mRecordState = RecordState.Close ;
                        sendMsg(PlayBlackEvent.RecordException.getEventCode(),nHandler);
                        return;
                    }
                }
                    try {
                        Lg.i(TAG,"录像中.... ");
                        recordEndTime = System.currentTimeMillis();
                        String time = DateHelper.getTimeDiffe(recordStartTime,recordEndTime);
                        Lg.i(TAG,"Recording time : "+time);
                        // Writes the whole bytes array. The first successful write moves the state
                        // from Start to Recording.
                        outputStream.write(bytes,0,bytes.length);
                        mRecordState = RecordState.Recording ;
                        // Sends one Recording message for each chunk, carrying the elapsed-time
                        // text.
                        sendMsg(PlayBlackEvent.Recording.getEventCode(),time,nHandler);
                    } catch (IOException e) {
                        //  捕获录像异常
                        Lg.e(TAG,"录像出现异常:"+e.getMessage());
                        // Stops the recording, which closes the stream, and reports
                        // RecordException with the exception message.
                        onStopLocalRecord();
                        sendMsg(PlayBlackEvent.RecordException.getEventCode(),e.getMessage(),nHandler);
                    }
        }
    }

    /**
     * 开启上网流量的监听
     * */
    public void startFlowListen(final EzVideoControl.OnOverFlow flow){
        // Clears the stop flag and stops the video controller's listener before starting a new
        // polling thread. ComBase.mode 0 counts total device traffic, and other modes count only
        // mobile traffic, each measured from a baseline read now.
        stopListen=false;
        EzVideoControl.getI().stopFlowListen();
        final int limit = ComBase.flowRemindLimit;
        if (ComBase.mode == 0) {
            final long init = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            // The mode-0 loop reads the limit again when its thread starts.
            ComBase.runInThead(new Runnable() {
                @Override
                public void run() {
                    int limit = ComBase.flowRemindLimit;
                    while (true) {
                        try {
                            // Sleeps before each check, so the first comparison comes after about
                            // two seconds. An interrupt is logged and the loop goes on.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked after each sleep, so stopFlowListen takes effect within about
                        // two seconds.
                        if(stopListen){
                            break;
                        }
                        long now = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                        // The (long) cast makes the product a long. With a limit of 50 the
                        // threshold is 52,428,800 bytes, and a limit of 2048 does not wrap past
                        // the int range.
                        if (now - init > 1024 * 1024 * (long) limit) {
                            flow.overFlow();
                            // The callback runs on the polling thread once. The flag is then set
                            // so isStopListen reports true and the loop ends.
                            stopListen=true;
                            break;
                        }
                        Log.d("Ban",(now - init)/1024.0f/1024.0f+"Byte");
                    }
                }
            });
        } else {
            // Mobile-only counters, used for every mode other than 0.
            final long  init =  TrafficStats.getMobileRxBytes()+TrafficStats.getMobileTxBytes();
            ComBase.runInThead(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(stopListen){
                            break;
                        }
                        long now = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
                        if (now - init > (1024 * 1024) * (long) limit) {
                            flow.overFlow();
                            stopListen=true;
                            break;
                        }
                        Log.d("Ban",(now - init)/1024.0f/1024.0f+"Byte");
                    }
                }
            });
        }
    }
    /**
     * Volatile so the polling thread sees writes made from other threads. It starts true, so
     * isStopListen reports true before any listening.
     */
    private volatile boolean stopListen=true;
    public void stopFlowListen(){
        stopListen=true;
    }

    public boolean isStopListen() {
        return stopListen;
    }
}
