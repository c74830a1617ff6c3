package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import static com.videogo.openapi.EZConstants.EZRealPlayConstants.*;

// Stand-in for the Ezviz open SDK's EZPlayer: plays one camera live or one record file as a paced run of
// plain frames (drawn on the surface, handed to a local recording), and reports to the app's Handler with
// the SDK's message codes. A camera added with a verify code only plays for that code (else error 400036).
public class EZPlayer {
    private static final int FRAME_MS = 200, ERR_VERIFY_CODE = 400036;
    private static final int[][] SIZES = {{640, 360}, {960, 540}, {1280, 720}};
    private final EZOpenSDK.Camera camera;
    private Handler handler;
    private SurfaceHolder holder;
    private String verifyCode;
    private Thread stream;
    private EZOpenSDKListener.EZStandardFlowCallback recorder;
    private Calendar playbackStop;
    private long osdBase, resumedAt;
    private boolean paused;

    EZPlayer(EZOpenSDK.Camera camera) {
        this.camera = camera;
    }

    public synchronized boolean setHandler(Handler handler) {
        this.handler = handler;
        return true;
    }

    public synchronized boolean setSurfaceHold(SurfaceHolder holder) {
        this.holder = holder;
        return true;
    }

    public synchronized void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public boolean startRealPlay() {
        return start(null);
    }

    public void stopRealPlay() {
        stop();
    }

    public boolean startPlayback(EZDeviceRecordFile file) {
        return file != null && start(file);
    }

    public void stopPlayback() {
        stop();
    }

    public synchronized boolean pausePlayback() {
        if (stream == null || playbackStop == null || paused) return false;
        osdBase = osd();
        paused = true;
        return true;
    }

    public synchronized boolean resumePlayback() {
        if (stream == null || !paused) return false;
        resumedAt = System.currentTimeMillis();
        paused = false;
        return true;
    }

    public synchronized Calendar getOSDTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(osd());
        return c;
    }

    /**
     * Only reports whether a stream is running and turns on no audio, unlike the SDK's player,
     * which plays the camera's sound.
     */
    public synchronized boolean openSound() {
        return stream != null;
    }

    public void closeSound() {
    }

    public synchronized boolean startVoiceTalk() {
        return stream != null && playbackStop == null;
    }

    public void stopVoiceTalk() {
    }

    public synchronized Bitmap capturePicture() {
        if (stream == null) return null;
        int[] size = SIZES[camera.videoLevel];
        // A plain dark grey frame at the quality level's size, not a snapshot of the video as the
        // SDK returns.
        Bitmap frame = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        return frame;
    }

    public synchronized boolean startLocalRecord(EZOpenSDKListener.EZStandardFlowCallback callback) {
        if (stream == null || callback == null) return false;
        recorder = callback;
        return true;
    }

    public synchronized void stopLocalRecord() {
        recorder = null;
    }

    synchronized void release() {
        stop();
        handler = null;
        holder = null;
    }

    private synchronized boolean start(EZDeviceRecordFile file) {
        stop();
        if (camera.verifyCode != null && !camera.verifyCode.equals(verifyCode)) {
            post(file == null ? MSG_REALPLAY_PLAY_FAIL : MSG_REMOTEPLAYBACK_PLAY_FAIL, ERR_VERIFY_CODE);
            return false;
        }
        resumedAt = System.currentTimeMillis();
        osdBase = file == null ? resumedAt : file.getStartTime().getTimeInMillis();
        playbackStop = file == null ? null : file.getStopTime();
        final Thread t = new Thread("EZPlayer-" + camera.serial) {
            @Override
            public void run() {
                while (frame(this)) {
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        stream = t;
        t.start();
        post(file == null ? MSG_REALPLAY_PLAY_SUCCESS : MSG_REMOTEPLAYBACK_PLAY_SUCCESS, 0);
        return true;
    }

    private synchronized void stop() {
        stream = null;
        recorder = null;
        playbackStop = null;
        paused = false;
    }

    private long osd() {
        return paused ? osdBase : osdBase + System.currentTimeMillis() - resumedAt;
    }

    // One frame of the running stream; false once the stream is stopped or the record file is played out.
    private boolean frame(Thread t) {
        EZOpenSDKListener.EZStandardFlowCallback r;
        byte[] data;
        synchronized (this) {
            if (stream != t) return false;
            if (paused) return true;
            long now = osd();
            if (playbackStop != null && now >= playbackStop.getTimeInMillis()) {
                stop();
                post(MSG_REMOTEPLAYBACK_PLAY_FINISH, 0);
                return false;
            }
            if (holder != null) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    // Flat dark grey, where the SDK's player draws decoded video.
                    canvas.drawColor(Color.DKGRAY);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            r = recorder;
            data = (camera.serial + " " + now + "\n").getBytes(StandardCharsets.US_ASCII);
        }
        // The recorder gets one ASCII line of serial and time per frame, not the camera's stream
        // data the SDK delivers.
        if (r != null) r.onStandardFlowCallback(1, data, data.length);
        return true;
    }

    private void post(int what, int errorCode) {
        if (handler != null) handler.obtainMessage(what, errorCode, 0).sendToTarget();
    }
}
