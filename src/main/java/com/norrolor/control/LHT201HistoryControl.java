/*
 * Browses and plays back one day of recordings. query() runs a background thread that pages
 * through HistoryStreamPreview results and posts each HistoryStreamQueryResult on the EventBus,
 * and play() plays a chosen result into a StreamView. Broadcast events "queryNone", "play" and
 * "stop" report outcomes to listeners. query() and play() both call stop() first, so starting one
 * ends any running query and playback. A 2 s timer ends playback once the recording's duration is
 * reached or the picture stops advancing.
 */
package com.norrolor.control;

import android.widget.Toast;

import com.norrolor.activity.lht201.LHT201BroadcastEventBus;
import com.norrolor.helper.Lg;
import com.norrolor.widget.SysApp;
import com.evtebex.ipc.ipcam.HistoryStreamPara;
import com.evtebex.ipc.ipcam.HistoryStreamPreview;
import com.evtebex.ipc.ipcam.HistoryStreamQueryFactor;
import com.evtebex.ipc.ipcam.HistoryStreamQueryResult;
import com.evtebex.ipc.ipcam.Log.LogUtil;
import com.evtebex.ipc.ipcam.StreamView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class LHT201HistoryControl {

    private static final String TAG = "LHT201HistoryControl";

    /**
     * Created in init, so init must run before query or play.
     */
    private HistoryStreamPreview historyStreamPreview;
    private StreamView streamView;
    private Timer checkEndTimer;

    private Thread searchThread;
    /**
     * Loop flag for the search thread; stop() and onDestroy() clear it so the loop exits at its
     * next check.
     */
    private boolean continueQuery = true;
    /**
     * True until the current query yields its first result; decides whether a failure is reported
     * as "queryNone".
     */
    private boolean queryNone = true;
    /**
     * -1 before any playback, 0 after stop(), 1 while a recording plays; only 1 makes stop() call
     * PlayStop.
     */
    private int playState = -1;

    /**
     * Counts consecutive 2 s checks in which the playback position did not change; reaching two
     * ends playback.
     */
    private int badDateTime = 0;
    private int lastFrame = 0;

    public void init(StreamView streamView) {
        this.historyStreamPreview = new HistoryStreamPreview();
        this.historyStreamPreview.setOnStreamviewErrorListener(() -> {
            Toast.makeText(SysApp.context, "设备连接异常，已断开！", Toast.LENGTH_SHORT).show();
            stop();
        });
        this.streamView = streamView;
        this.streamView.init();
    }

    /**
     * stop() runs first so a running query or playback ends before the new search begins.
     */
    public void query(String queryTime) {
        stop();
        startSearchThread(queryTime);
    }

    private void startSearchThread(String queryTime) {
        if (searchThread != null) {
            searchThread.interrupt();
            searchThread = null;
        }
        queryNone = true;
        searchThread = new Thread(() -> {
            continueQuery = true;
            HistoryStreamQueryFactor QuryFactor = new HistoryStreamQueryFactor();
            QuryFactor.dwChannel = 0;
            QuryFactor.dwDiskGroup = 1;
            QuryFactor.eStreamType = 15;
            // The range covers the whole day given by queryTime, with 000001 and 235959 appended
            // as hhmmss.
            QuryFactor.cBeginTime = queryTime + "000001";
            QuryFactor.cEndTime = queryTime + "235959";
            int ret = historyStreamPreview.QueryStart("Admin", "000000", QuryFactor);
            if (ret != 0) {
                LogUtil.e("historyStreamPreview.QueryStart Error ret = " + ret);
                if (queryNone) {
                    EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("queryNone"));
                }
                return;
            }
            try {
                while (continueQuery) {
                    HistoryStreamQueryResult QuryResult = new HistoryStreamQueryResult();
                    ret = historyStreamPreview.QueryNext(QuryResult);
                    // 2: the query is still being processed, poll again shortly
                    if (ret == 2) {
                        Thread.sleep(50);
                        continue;
                    }
                    // Any other nonzero result ends the query; "queryNone" is posted only if
                    // nothing was found.
                    if (ret != 0) {
                        historyStreamPreview.QueryStop();
                        if (queryNone) {
                            EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("queryNone"));
                        }
                        return;
                    }
                    LogUtil.i("eStreamType = " + QuryResult.eStreamType + "(begin:" + QuryResult.cBeginTime + " end:" + QuryResult.cEndTime + ")size:" + QuryResult.dwStreamSize);
                    EventBus.getDefault().post(QuryResult);

                    queryNone = false;
                    // An interrupt during either sleep ends the loop through the catch below.
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        searchThread.start();
    }

    /**
     * Synchronized with play() and onDestroy(), and also called from the end-check timer and the
     * preview error listener. If PlayStop fails it returns early: no "stop" event is posted,
     * playState stays 1 and the view is not stopped.
     */
    public synchronized void stop() {
        int ret;
        continueQuery = false;
        if (searchThread != null && searchThread.isAlive()) {
            historyStreamPreview.QueryStop();
            // The search thread gets 500 ms to exit on its own after QueryStop before it is
            // interrupted.
            try {
                Thread.sleep(500);
                searchThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchThread = null;
        }

        if (playState == 1) {
            if (checkEndTimer != null) {
                checkEndTimer.cancel();
                checkEndTimer = null;
            }

            ret = historyStreamPreview.PlayStop();
            if (ret != 0) {
                LogUtil.e("PlayStop Error ret = " + ret);
                return;
            } else {
                LogUtil.e("PlayStop success");
            }
        }
        streamView.stop();

        EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("stop"));
        playState = 0;
    }

    /**
     * Waits 800 ms, stops whatever is running, then starts the chosen recording in playback mode.
     * The "play" event carries [succeeded, cBeginTime]. The lock is held through the wait, so
     * concurrent stop() calls block until play() returns.
     */
    public synchronized void play(HistoryStreamQueryResult bean) {
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        stop();
        streamView.initVideoView(false);
        streamView.setplayback(true);
        HistoryStreamPara historyStreamPara = new HistoryStreamPara();

        historyStreamPara.dwChannel = bean.dwChannel;
        historyStreamPara.dwDiskGroup = 1;
        historyStreamPara.dwEnableEndTime = 1;
        historyStreamPara.cBeginTime = bean.cBeginTime;
        historyStreamPara.cEndTime = bean.cEndTime;
        historyStreamPara.eStreamType = bean.eStreamType;
        int ret = historyStreamPreview.PlayStart("Admin", "000000", historyStreamPara);
        if (ret != 0) {
            LogUtil.e("PlayStart Error ret = " + ret);
            EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("play").setData(new Object[]{false, bean.cBeginTime}));
        } else {
            playState = 1;
            EventBus.getDefault().post(new LHT201BroadcastEventBus().setAction("play").setData(new Object[]{true, bean.cBeginTime}));
            // Duration in seconds from the hour (index 8–9), minute (10–11) and second (12–13)
            // digits. Example: begin ..001500, end ..002030 gives 20*60+30 - 15*60 - 0 =
            // 330.
            final int duration = Integer.parseInt(historyStreamPara.cEndTime.substring(8, 10)) * 3600 + Integer.parseInt(historyStreamPara.cEndTime.substring(10, 12)) * 60 + Integer.parseInt(historyStreamPara.cEndTime.substring(12, 14))
                    - Integer.parseInt(historyStreamPara.cBeginTime.substring(8, 10)) * 3600 - Integer.parseInt(historyStreamPara.cBeginTime.substring(10, 12)) * 60 - Integer.parseInt(historyStreamPara.cBeginTime.substring(12, 14));

            if (checkEndTimer != null) {
                checkEndTimer.cancel();
                checkEndTimer = null;
            }
            badDateTime = 0;
            lastFrame = 0;
            checkEndTimer = new Timer();
            // Runs at 0 ms and then every 2000 ms, comparing getCurrentPosition with the duration
            // in seconds. Example: duration 330 and position 329 give end = 330 - 329 - 1 = 0, so
            // playback stops. Because lastFrame starts at 0, a position still 0 at the 0 s and 2 s
            // ticks also ends playback.
            checkEndTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int thisFrame = streamView.getCurrentPosition();
                    if (thisFrame != lastFrame) {
                        lastFrame = thisFrame;
                        badDateTime = 0;
                    } else {
                        badDateTime++;
                    }
                    int end = duration - lastFrame - 1;
                    Lg.e(TAG, "play end left:" + end);
                    if (end <= 0 || badDateTime == 2) {
                        stop();
                    }
                }
            }, 0, 2000);
        }
    }

    /**
     * Ends the search thread and timer without posting events, then calls PlayStopAll; streamView
     * is left alone.
     */
    public synchronized void onDestroy() {
        continueQuery = false;
        if (searchThread != null) {
            searchThread.interrupt();
            searchThread = null;
        }
        if (checkEndTimer != null) {
            checkEndTimer.cancel();
            checkEndTimer = null;
        }
        historyStreamPreview.PlayStopAll();
    }
}
