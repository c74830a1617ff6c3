/*
 * Streams playback audio from the native SDK into an 8 kHz mono 16-bit AudioTrack. init must run
 * before start: it builds and starts the track and sets the running flag, which run polls on each
 * pass. stopRun clears that volatile flag; run then stops, flushes and releases the track and
 * exits.
 */
package com.norrolor.p2p.foscam.alarmrecord;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.FrameData;
import com.norrolor.helper.Lg;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;

public class FoscamGetPBAudioDataThread  extends Thread{
	private final static String TAG = "FoscamPBAudioThread";
	
	private AudioTrack mAudioTrack;
	private int mTotalFrame = 0;
	private int mTotalTime = 0;
	private int mPlayDelay = 0;
	/**
	 * 音频采样率
	 */
	final int sampleRateInHz = 8000;
	/**
	 * 默认缓冲大小
	 */
	final int defaultBufSize = 960;

	private volatile boolean isRunning = false;
	private int cacheCountDown = 20;
	private boolean isReceivedFirstFrameData = false;

	public FoscamGetPBAudioDataThread(){
		super(TAG);
	}
	
	public FoscamGetPBAudioDataThread(int totalFrame,int totalTime) {
		super(TAG);
		mTotalFrame = totalFrame;
		mTotalTime = totalTime;
		// Per-frame interval in milliseconds used when waiting for data, e.g. 10000 over 250
		// frames gives 40; totalFrame must be non-zero or the integer division throws.
		this.mPlayDelay = mTotalTime / mTotalFrame;
	}
	
	public void init(){
		isRunning = true;
		int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize reports ERROR when it cannot compute a size, so a fixed 960 bytes is
		// used instead.
		if(bufSize == AudioTrack.ERROR || bufSize == 0){
			bufSize = defaultBufSize;
		}
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
										AudioFormat.CHANNEL_OUT_MONO, 
										AudioFormat.ENCODING_PCM_16BIT, 
										4*bufSize,
										AudioTrack.MODE_STREAM);
		if(mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED){
			mAudioTrack.release();
			Lg.e(TAG, "AudioTrack init failed.");
		}else{
			mAudioTrack.play();
		}
	}
	
	@Override
	public void run() {
		Lg.e(TAG, "RUN audio thread.");
		int ret = -1;
		FrameData mFrameData = new FrameData();
		Integer rateSpeed = new Integer(-1);

		while (true) {
			try{
				if(isRunning){
					ret = FosSdkJNI.GetAudioPBData(FoscamDeviceManager.getInstance().getFoscamHandler(), mFrameData, rateSpeed);
					if(ret!=0)
						continue;
					// A negative length means no data yet; the loop sleeps only after the first
					// frame, so before it the loop polls without pausing.
					if (mFrameData.len < 0){
						if(isReceivedFirstFrameData){
							cacheCountDown--;
							SystemClock.sleep(mPlayDelay);
						}
						continue;
					}

					cacheCountDown = 20;
					if(!isReceivedFirstFrameData){
						isReceivedFirstFrameData = true;
					}

					if (isRunning) {
						// Frames arriving while the track is paused are dropped rather than
						// queued.
						if (mFrameData.data != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
							mAudioTrack.write(mFrameData.data, 0, mFrameData.len);
						}
					} else {
						break;
					}
				}else{
					if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
						mAudioTrack.stop();
						mAudioTrack.flush();
						mAudioTrack.release();
					}
					mFrameData.data = null;
					Lg.e(TAG, "Break PB audio Thread.");
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}		
		}
	}
	
	public void stopRun(){
		isRunning = false;
	}
}
