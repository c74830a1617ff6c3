/*
 * Captures microphone audio and streams it to the camera for two-way talk. initRun builds an 8000
 * Hz 16-bit AudioRecord and, where available, attaches an acoustic echo canceler. startTalk begins
 * recording, and run then reads 960-byte chunks and passes each non-empty chunk to
 * FosSdkJNI.SendTalkData. initRun must precede start, since it sets isRunning and run uses
 * mAudioRecord without a null check. stopTalk only clears the volatile flag; run sees it after its
 * current read returns, then stops and releases the recorder itself.
 */
package com.norrolor.p2p.foscam.function;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.util.Log;

import com.fos.sdk.FosSdkJNI;
import com.norrolor.helper.Lg;

/**
 * 描述：对讲线程 <br>
 */
public class RealPlayTalkThread extends Thread {
    private static final String TAG = "RealPlayTalkThread";
    final int sampleRateInHz = 8000;

    private AudioRecord mAudioRecord = null;

    public AcousticEchoCanceler canceler;

    /**
     * 960 bytes holds 480 16-bit samples per read.
     */
    int length = 960;

    byte[] buffer = new byte[length];

    private volatile boolean isRunning = false;

    public RealPlayTalkThread() {
        super("RealPlayTalkThread");
    }

    public void initRun() {
        isRunning = true;

        int minsize =
                AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
        // On API 16 and above, the VOICE_COMMUNICATION source is used, and older versions use MIC.
        // Either way, the buffer is 15 times the reported minimum.
        if (Build.VERSION.SDK_INT >= 16) {
            mAudioRecord =
                    new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRateInHz, AudioFormat.CHANNEL_IN_DEFAULT,
                            AudioFormat.ENCODING_PCM_16BIT, 15 * minsize);
        } else {
            mAudioRecord =
                    new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT,
                            15 * minsize);
        }

        if (Build.VERSION.SDK_INT >= 16) {
            boolean isa = AcousticEchoCanceler.isAvailable();
            if (isa) {
                int audioSessionId = mAudioRecord.getAudioSessionId();
                // The canceler is bound to this recorder's session id. create may return null,
                // hence the check before enabling it.
                canceler = AcousticEchoCanceler.create(audioSessionId);
                Lg.e(TAG, "canceler = " + canceler);
                if (canceler != null) {
                    canceler.setEnabled(true);
                }

            }
        }
    }

    public void startTalk() {

        if (null != mAudioRecord && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.startRecording();
        }
    }

    public void stopTalk() {
        Lg.e(TAG, "stopTalk()");
        isRunning = false;
    }

    @Override
    public void run() {
        while (isRunning) {
            int bufferSize = mAudioRecord.read(buffer, 0, length);
            // read returns 0 or a negative error code when nothing was captured. Those results are
            // skipped and the loop reads again.
            if (bufferSize > 0) {
                FosSdkJNI.SendTalkData(FoscamDeviceManager.getInstance().getFoscamHandler(), buffer, bufferSize);
            }
        }
        if (null != mAudioRecord && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.stop();
            mAudioRecord.release();
        }
        Log.e(TAG, "Talk thread is break.");
    }

}
