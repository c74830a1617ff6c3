/*
 * Drives live viewing of one LHT201 camera. It logs in through DeviceLogin, starts and stops a
 * RealStreamPreview that renders into a StreamView, and toggles mute, talk and recording. State
 * lives on the LHT201 object: play state -1 means a login is needed, 0 idle, 1 playing and 2 play
 * requested, while talk and video are 1 or 0. Changes are announced by posting an
 * LHT201PlayEventBus whose action names what changed. init must run before the other methods,
 * since it creates the preview and wires its listeners.
 */
package com.norrolor.control;

import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norrolor.R;
import com.norrolor.activity.lht201.LHT201PlayEventBus;
import com.norrolor.helper.DateHelper;
import com.norrolor.helper.Lg;
import com.norrolor.myClass.MyBaseActivity;
import com.norrolor.widget.SysApp;
import com.evtebex.ipc.ipcam.DeviceLogin;
import com.evtebex.ipc.ipcam.Log.LogUtil;
import com.evtebex.ipc.ipcam.RealStreamPreview;
import com.evtebex.ipc.ipcam.StreamView;
import com.ralsanix.ComBase;
import com.ralsanix.LHT201;
import com.ralsanix.Tt;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class LHT201Control {

    private static final String TAG = "LHT201Control";

    /**
     * Drives the "flowInfo" rate report started by startFlowListen; a new Timer replaces the old
     * one on each start.
     */
    private Timer globalTimer;
    /**
     * Ticks the "videoInfo" elapsed-record-time event; exists only while recording and is
     * cancelled when recording stops.
     */
    private Timer recordTimer;
    /**
     * Watches mobile data used since playback began against ComBase.flowRemindLimit.
     */
    private Timer flowTimer;
    private StreamView streamView;
    private RealStreamPreview realStreamPreview;
    private DeviceLogin mDeviceLogin;
    private LHT201 lht201;
    private MyBaseActivity context;
    /**
     * Set before a snapshot; the snapshot listener shows its toast only while this is non-empty
     * and then clears it, so each path set yields one toast.
     */
    private String picturePath;
    /**
     * Passed to RecordStart and cleared once recording stops and its toast has been shown.
     */
    private String videoPath;
    /**
     * Device UID used by play() when it must log in again; init overwrites it with the device's
     * own serial.
     */
    private String tutkId = "YOUR_TUTK_UID";
    /**
     * Shared with both traffic timer threads, hence volatile; once true, each of those timers
     * cancels itself on its next tick, and startFlowListen sets it back to false.
     */
    private volatile boolean stopListen = false;

    /**
     * The device is stored before initDate runs because initDate's listeners read lht201.
     */
    public void init(MyBaseActivity context, StreamView streamView, LHT201 lht201) {
        this.context = context;
        this.streamView = streamView;
        this.lht201 = lht201;
        this.tutkId = lht201.getTutkSn();
        initDate();
    }

    /**
     * Registers every callback; login results, play starts and preview errors each update lht201's
     * play state.
     */
    public void initDate() {
        streamView.init();

        streamView.setOnSnapShotCompletionListener((snapshotCode, snapshotExtra) -> {
            if (!TextUtils.isEmpty(picturePath)) {
                String message = context.getString(R.string.capturePicturePath);
                message += picturePath;
                Toast.makeText(context, context.getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
                picturePath = "";
            }
        });

        // The view stays hidden until the decoder reports a frame size.
        streamView.setOnVideoSizeChangedListener((width, height) -> streamView.setVisibility(View.VISIBLE));

        mDeviceLogin = DeviceLogin.getInstance();
        mDeviceLogin.setmOnLoginListener(new DeviceLogin.OnLoginListener() {

            @Override
            public void onResult(int Result) {
                if (Result != 0) {
                    Tt.show(SysApp.context, SysApp.context.getString(R.string.lht201_server_fail));
                    lht201.setPlayState(-1);
                    updatePlayView();
                } else {
                    Lg.i(TAG, "服务器连接成功！");
                    // State 2 means play() was called while a login was needed; a successful login
                    // resumes it through context.run, so play() goes on to start the stream.
                    // Otherwise the device is just marked idle.
                    if (lht201.getPlayState() == 2) {
                        if (LHT201Control.this.context != null) {
                            LHT201Control.this.context.run(() -> {
                                play();
                            });
                        }
                    } else {
                        lht201.setPlayState(0);
                    }
                }
            }
        });

        realStreamPreview = new RealStreamPreview();
        // A dropped connection tears down the stream and logs out; setting -1 after stop(), which
        // sets 0, makes the next play() log in first.
        realStreamPreview.setOnPreviewErrorListener(() -> {
            Lg.i(TAG, "设备连接异常，已断开！");
            Tt.show(SysApp.context, SysApp.context.getString(R.string.t1_connect_fail));
            stop();
            mDeviceLogin.Logout();
            lht201.setPlayState(-1);
        });

        // Zero means the stream started: mark playing, unmute and begin traffic monitoring; any
        // other result falls back to idle. The play-state event is posted either way.
        realStreamPreview.setOnPlayStartListener(Result -> {
            if (Result != 0) {
                Tt.show(SysApp.context, SysApp.context.getString(R.string.lht201_video_fail));
                lht201.setPlayState(0);
            } else {
                lht201.setPlayState(1);
                mute(false);
                startFlowListen();
            }
            updatePlayView();
        });

        realStreamPreview.setOnRecordErrorListener(() -> {
            Tt.show(SysApp.context, LHT201Control.this.context.getString(R.string.Foscam_RecordingFailure));
        });
    }

    /**
     * stopListen is set first so both traffic timers end, then talk and recording are closed, each
     * followed by a 750 ms wait, before the stream stops. Runs on the caller's thread, so it can
     * block for about 1.5 s plus stop().
     */
    public void onPause() {
        stopListen = true;
        if (lht201.getTalk() == 1) {
            talk(false);
            try {
                Thread.sleep(750);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (lht201.getVideo() == 1) {
            video(false);
            try {
                Thread.sleep(750);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stop();
    }

    /**
     * After this the controller cannot be reused: streamView is null, and callbacks that check
     * context skip posting.
     */
    public void onDestroy() {
        streamView.release();
        mDeviceLogin.Logout();
        streamView = null;
        context = null;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void login(String tutkSN) {
        mDeviceLogin.Login(tutkSN);
    }

    /**
     * Two-phase start. From state -1 it only logs in and returns, and the finally block still sets
     * state 2 on that path. The login listener then sees 2 and calls play() again, which stops any
     * running preview, rebuilds the video view and starts the stream. Trace: state -1, login,
     * state 2, login succeeds, play(), PlayStart.
     */
    public void play() {
        // the play state is marked as pending before the stream is (re)started
        try {
            if (lht201.getPlayState() == -1) {
                new Thread(() -> {
                    login(tutkId);
                }).run();
                return;
            }
        } finally {
            lht201.setPlayState(2);
        }
        // Clears any previous stream before a new one starts; the 100 ms pause follows the stop.
        stopVideo();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long m = System.currentTimeMillis();
        streamView.initVideoView(true);
        Lg.d("Vell", "initVideoView:" + (System.currentTimeMillis() - m));
        // PlayStart is handed to ComBase.runInThead, and its outcome arrives through the
        // play-start listener set in initDate.
        ComBase.runInThead(new TimerTask() {
            @Override
            public void run() {
                long m = System.currentTimeMillis();
                // Quality is read from the device object at each start, so a changed quality needs
                // a new play() to take effect.
                realStreamPreview.PlayStart("Admin", "000000", 0, lht201.getQuality());
                Lg.d("Vell", "realStreamPreview.PlayStart:" + (System.currentTimeMillis() - m));
            }
        });
    }

    private void stopVideo() {
        realStreamPreview.PlayStop();
        streamView.stop();
    }

    /**
     * Unlike updatePlayView, this posts the event directly on the calling thread.
     */
    public void stop() {
        stopVideo();
        lht201.setPlayState(0);
        LHT201PlayEventBus playEventBus = new LHT201PlayEventBus();
        playEventBus.setAction("playState");
        EventBus.getDefault().post(playEventBus);
    }

    /**
     * Posts through context.run because it is reached from SDK callbacks; nothing is posted once
     * onDestroy has cleared context.
     */
    private void updatePlayView() {
        LHT201PlayEventBus playEventBus = new LHT201PlayEventBus();
        playEventBus.setAction("playState");
        if (context != null) {
            context.run(() -> {
                EventBus.getDefault().post(playEventBus);
            });
        }
    }


    /**
     * The voice flag is the inverse of mute, so mute(false) sets voice to true.
     */
    public void mute(boolean mute) {
        streamView.Mute(mute);
        lht201.setVoice(!mute);
        LHT201PlayEventBus playEventBus = new LHT201PlayEventBus();
        playEventBus.setAction("voiceState");
        EventBus.getDefault().post(playEventBus);
    }

    /**
     * On a nonzero SDK result the talk flag stays unchanged, a toast is shown and no "talkState"
     * event is posted; context must be non-null here.
     */
    public void talk(boolean talk) {
        if (talk) {
            int ret = realStreamPreview.VoiceStart();
            if (ret != 0) {
                LogUtil.e("VoiceStart Error ret = " + ret);
                Tt.show(context, context.getString(R.string.t1_operation_failed));
                return;
            }
            lht201.setTalk(1);
        } else {
            int ret = realStreamPreview.VoiceStop();
            if (ret != 0) {
                LogUtil.e("VoiceStop Error ret = " + ret);
                Tt.show(context, context.getString(R.string.t1_operation_failed));
                return;
            }
            lht201.setTalk(0);
        }
        LHT201PlayEventBus playEventBus = new LHT201PlayEventBus();
        playEventBus.setAction("talkState");
        EventBus.getDefault().post(playEventBus);
    }

    /**
     * Same contract as talk. Starting also starts the once-a-second record-time event; stopping
     * cancels it, shows the saved toast if videoPath was set, then clears videoPath.
     */
    public void video(boolean video) {
        if (video) {
            int ret = realStreamPreview.RecordStart(videoPath, 0);
            if (ret != 0) {
                LogUtil.e("VoiceStart Error ret = " + ret);
                Tt.show(context, context.getString(R.string.t1_operation_failed));
                return;
            }
            lht201.setVideo(1);
            startVideoTime();
        } else {
            int ret = realStreamPreview.RecordStop();
            if (ret != 0) {
                LogUtil.e("VoiceStop Error ret = " + ret);
                Tt.show(context, context.getString(R.string.t1_operation_failed));
                return;
            }
            lht201.setVideo(0);

            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;
            }

            if (!TextUtils.isEmpty(videoPath)) {
                String message = context.getString(R.string.captureRecordPath);
                message += videoPath;
                Toast.makeText(context, context.getString(R.string.Foscam_Savedmyphotoalbum), Toast.LENGTH_SHORT).show();
                videoPath = "";
                Lg.i(TAG, message);
            }
        }
        LHT201PlayEventBus playEventBus = new LHT201PlayEventBus();
        playEventBus.setAction("videoState");
        EventBus.getDefault().post(playEventBus);
    }

    /**
     * Reposts one event whose single data slot is rewritten each tick with DateHelper.getTimeDiffe
     * of the start and now. The first tick comes after 100 ms, then one every 1000 ms, and any
     * earlier timer is cancelled first.
     */
    private void startVideoTime() {

        LHT201PlayEventBus playEventBus = new LHT201PlayEventBus();
        playEventBus.setAction("videoInfo");
        Object[] data = new Object[1];
        playEventBus.setData(data);

        long recordStartTime = System.currentTimeMillis();
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        recordTimer = new Timer();
        recordTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long recordEndTime = System.currentTimeMillis();
                data[0] = DateHelper.getTimeDiffe(recordStartTime, recordEndTime);
                if (context != null) {
                    context.run(() -> {
                        EventBus.getDefault().post(playEventBus);
                    });
                }
            }
        }, 100, 1000);
    }

    /**
     * Starts two 2 s timers that share one "flowInfo" event and its single data slot. One reports
     * the device-wide transfer rate; the other posts "overflow" once mobile data used since this
     * call passes the cap.
     */
    private void startFlowListen() {
        stopListen = false;
        LHT201PlayEventBus playEventBus = new LHT201PlayEventBus();
        playEventBus.setAction("flowInfo");
        Object[] data = new Object[1];
        playEventBus.setData(data);

        // Captured once, in megabytes; the check below also reads the live ComBase.flowRemindLimit
        // and ComBase.flowRemind, so a cap reset to zero or reminders turned off suppress the
        // warning.
        final int limit = ComBase.flowRemindLimit;
        if (globalTimer != null) {
            globalTimer.cancel();
            globalTimer = null;
        }
        globalTimer = new Timer();
        globalTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!stopListen) {
                    // The rate is bytes moved on all interfaces during a one-second sleep, in KiB,
                    // divided by whole elapsed seconds (the millisecond difference is
                    // integer-divided by 1000). Example: 204800 bytes over 1003 ms gives 200 / 1,
                    // so "200kB/s".
                    long total = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                    long time = System.currentTimeMillis();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long totalTemp = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                    long timeTemp = System.currentTimeMillis();
                    float speed = (totalTemp - total) / (float) 1024 / ((timeTemp - time) / 1000);
                    data[0] = (int) speed + "kB/s";
                    if (context != null) {
                        context.run(() -> {
                            EventBus.getDefault().post(playEventBus);
                        });
                    }
                } else {
                    cancel();
                }
            }
        }, 100, 2000);

        // Baseline for mobile traffic, taken when playback starts.
        final long finalStartRx = TrafficStats.getMobileRxBytes();
        final long finalStartTx = TrafficStats.getMobileTxBytes();
        if (flowTimer != null) {
            flowTimer.cancel();
            flowTimer = null;
        }
        flowTimer = new Timer();
        flowTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!stopListen) {
                    long flow = (TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes()) - (finalStartRx + finalStartTx);
                    // Example: a limit of 50 is 50·1024·1024 = 52,428,800 bytes. Passing it sets
                    // stopListen, so after the warning is posted both traffic timers cancel
                    // themselves on their next tick.
                    if (flow > limit * 1024L * 1024L) {
                        if (ComBase.flowRemindLimit != 0) {
                            if (ComBase.flowRemind) {
                                stopListen = true;
                                data[0] = "overflow";
                                if (context != null) {
                                    context.run(() -> {
                                        EventBus.getDefault().post(playEventBus);
                                    });
                                }
                            }
                        }
                    } else {
                        Log.d("Vell", (flow / (float) 1024) / (float) 1024 + "Byte");
                    }
                } else {
                    cancel();
                }
            }
        }, 100, 2000);
    }

}
