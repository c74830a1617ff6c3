/*
 * Streams raw PCM bytes to an AudioTrack under a small state field (UNINIT, PREPARE, PLAYING,
 * PAUSE). prepare builds the track from the AudioParam, and play moves to PLAYING and starts it.
 * setDataSource writes only while PLAYING, stop returns to PREPARE, and release frees the track
 * and returns to UNINIT. Calls must go prepare, play, then setDataSource, because data passed
 * before play or after stop is dropped.
 */
package com.evtebex.ipc.ipcam;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.evtebex.ipc.ipcam.Log.LogUtil;

import java.util.Random;

public class AudioPlay {

private boolean mBReady = false;
private AudioParam   mAudioParam;
private AudioTrack mAudioTrack;
/**
 * Largest chunk per write, set to twice the minimum buffer size; stays 0 until prepare.
 */
private int mPrimePlaySize = 0;
private int mPlayState;              //播放状态

public static final int MPS_UNINIT = 0;        //未初始化
public static final int MPS_PREPARE = 1;           //初始化完毕，尚未播放
public static final int MPS_PLAYING = 2;           //正在播放
public static final int MPS_PAUSE = 3;             //暂停
	
public AudioPlay(AudioParam audioParam) {
	mPlayState = MPS_UNINIT;
	setAudioParam( audioParam);
}

public void  setAudioParam(AudioParam  audioParam )
{
	mAudioParam = audioParam;
}

/**
 * Writes in chunks of at most mPrimePlaySize: 10000 bytes with a 7000-byte chunk go out as 7000
 * then 3000. The loop stops when write returns 0 or less, or when the state leaves PLAYING, and
 * any bytes left are discarded.
 */
public void setDataSource(byte[] data ) {
	int playlen = 0;
	int left = data.length;
	int size;
	
	while(mPlayState == MPS_PLAYING && left!=0 ) {
        if ( left < mPrimePlaySize ) {
        	size = mAudioTrack.write(data, playlen, left);
        } else {
        	size = mAudioTrack.write(data, playlen, mPrimePlaySize);
        }
        
        if (size <= 0) {
        	break;
        }
        playlen += size;
        left -= size;
	}
    	
}


public boolean prepare() {
	// After success, repeated calls return true without building a new track; on an exception,
	// mBReady and the state stay unchanged.
	if (mBReady == false) {
		// 如果AudioTrack未就绪(即不处于初始化或UNINIT状态)
        try {
              createAudioTrack();
           } catch (Exception e) {
              e.printStackTrace();
              return false;
           }

         mBReady = true;
         setPlayState(MPS_PREPARE);  //状态切换到PREPARE
         LogUtil.d("MPS_PREPARE");		
    }	
	return true;
}

public boolean release() {
// stop does nothing and returns false when the track is not ready, so release is also safe to call
// before prepare.
stop();
releaseAudioTrack();        //释放AudioTrack

mBReady = false;        //状态为未初始化

setPlayState(MPS_UNINIT);

LogUtil.d("MPS_UNINIT");

return true;
}

public boolean play() {

    if (mBReady == false){
     return false;
    }
    // When already PLAYING, the state stays the same but AudioTrack.play is still called.
    switch (mPlayState) { //如果当前处于MPS_PREPARE, MPS_PAUSE两种状态，则可以播放
    case MPS_PREPARE:
    case MPS_PAUSE:
        setPlayState(MPS_PLAYING);
        break;
    default:
        break;
    }
    mAudioTrack.play();
 Random rand = new Random();
 int savid =  rand.nextInt(10000);
 String  savpath  = "/sdcard/"+ savid +".pcm";
 try {
	setPath(savpath);
 } catch (Exception e) {
	e.printStackTrace();
 }
 LogUtil.d("MPS_PLAYING");
            
 return true;
}

public boolean stop() {

if (mBReady == false) {        //如果未就绪
     return false;
 }
 mAudioTrack.stop();
     
 // Returning to PREPARE lets a later play call move back to PLAYING.
 setPlayState(MPS_PREPARE);
LogUtil.d("MPS_PREPARE");
 return true;

}
private void setPlayState(int state) {
 synchronized (this) {
     mPlayState = state;
 }
 }

private void createAudioTrack() throws Exception {

// The track buffer is the minimum size, while writes use twice that; for example, a minimum of
// 3528 gives chunks of 7056.
int minBufSize = AudioTrack.getMinBufferSize (
                                   mAudioParam.mFrequency, 
                                   mAudioParam.mChannel,
                                   mAudioParam.mSampBit);

	mPrimePlaySize =  minBufSize * 2;
	LogUtil.d("mPrimePlaySize = "+ mPrimePlaySize);
   
	// 创建AudioTrack
     mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                     mAudioParam.mFrequency,
                                     mAudioParam.mChannel,
                                     mAudioParam.mSampBit,
                                     minBufSize,
                                     AudioTrack.MODE_STREAM);

	}

	private void releaseAudioTrack() {
	     if (mAudioTrack != null) {

	            // Stops before releasing, and nulls the field so a second call skips all of this.
	            mAudioTrack.stop();
           
	            mAudioTrack.release();
           
	            mAudioTrack = null;
	        }
	 }

private void setPath(String path) throws Exception {
}
}
