/*
 * Plays the camera's live audio on the phone. init prepares a reusable FrameData and an 8000 Hz
 * mono 16-bit streaming AudioTrack. run repeatedly pulls frames from FosSdkJNI.GetAudioData and
 * writes them to the track, and stopRun ends the loop and releases the track. init must be called
 * before start, because isRunning starts false and the buffer and track are created only there.
 * run and stopRun share mAudioPlayLock, so the track is never stopped in the middle of a
 * fetch-and-write step.
 */
package com.norrolor.p2p.foscam.function;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.FrameData;
import com.norrolor.helper.Lg;

/**
 * 描述：音频线程 <br>
 */
public class RealPlayAudioThread extends Thread {
    private static final String TAG = "RealPlayAudioThread";
    final int sampleRateInHz = 8000;

    /**
     * Fallback size in bytes when getMinBufferSize reports an error or 0. With it, the track gets
     * 1486 * 4 = 5944 bytes.
     */
    final int defaultBufSize = 1486;

    private AudioTrack mAudioTrack;
    private FrameData mFramedata;

    private Object mAudioPlayLock = new Object();
    private boolean isRunning = false;

    public RealPlayAudioThread() {
        super("RealPlayAudioThread");
    }

    public void init() {
        Lg.e(TAG, "create preview audio thread.");
        isRunning = true;
        mFramedata = new FrameData();
        mFramedata.data = new byte[0x300000];

        int bufsize =
                AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        if (bufsize == AudioTrack.ERROR || bufsize == 0) {
            bufsize = defaultBufSize;
        }

        mAudioTrack =
                new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufsize * 4,
                        AudioTrack.MODE_STREAM);

        // A second identical construction is tried once. If that also fails, the track is released
        // and never played.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)     //首次初始化AudioTrack失败，进行二次重试
        {
            mAudioTrack.release();
            mAudioTrack =
                    new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufsize * 4,
                            AudioTrack.MODE_STREAM);
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.play();
            } else {
                mAudioTrack.release();
            }
        } else {
            mAudioTrack.play();
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            synchronized (mAudioPlayLock) {
                // stopRun clears the flag before taking the lock, and it may release the track
                // while holding it. This recheck makes the loop leave without touching a released
                // track.
                if (!isRunning)
                    return;
                FosSdkJNI.GetAudioData(FoscamDeviceManager.getInstance().getFoscamHandler(), mFramedata);

                // While the track is paused, frames are still pulled from the SDK and dropped
                // rather than queued.
                if (mFramedata != null && mFramedata.len > 0 && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
                    mAudioTrack.write(mFramedata.data, 0, mFramedata.len);
                }
                try {
                    // The sleep happens while the lock is held, so stopRun waits for at most one
                    // fetch, write and sleep.
                    sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Lg.e(TAG, " break real play audio thread.");
    }

    public void stopRun() {
        isRunning = false;
        Log.e(TAG, "enter  StopRun().");
        synchronized (mAudioPlayLock) {
            Log.e(TAG, "StopRun().");
            // Stopping and releasing happen under the lock, after any write in progress in run has
            // finished.
            if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.stop();
                mAudioTrack.release();
            }
        }
    }
}
