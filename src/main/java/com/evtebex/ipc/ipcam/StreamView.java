/*
 * Hosts one video renderer, either a StreamSurfaceView or a StreamGLView, inside a LinearLayout,
 * and owns the StreamPlayer that feeds it. Callers run init() first, which loads the native
 * libraries, picks a renderer and adds it as a child; initVideoView() then builds a new player and
 * wires its callbacks into this view. The callbacks relay player events to the outer listeners and
 * pass video sizes and frames on to the renderer. mbUseSurface decides which renderer type every
 * callback casts mSurfaceView to. Playback, snapshot and volume calls are passed to the player or
 * to AudioManager.
 */
package com.evtebex.ipc.ipcam;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtebex.ipc.ipcam.Log.LogUtil;

public class StreamView extends LinearLayout {
    /**
     * Holds a StreamSurfaceView when mbUseSurface is true and a StreamGLView otherwise; every
     * callback casts it by that flag, so the two must always be set together in InitView.
     */
    SurfaceView mSurfaceView;
    private boolean mbUseSurface = false;
    /**
     * True after pause() reaches the player, so pause and resume each reach the player only once
     * in turn; openVideo and stop set it back to false.
     */
    private boolean mPlayPause = false;
    private StreamPlayer mStreamPlayer = null;
    private OnSnapShotCompletionListener mOnSnapShotCompletionListener;
    /**
     * Passes the player's snapshot result and playing time straight to the outer listener, if one
     * is set.
     */
    private StreamPlayer.OnSnapShotCompletionListener mSnapShotCompletionListener = new StreamPlayer.OnSnapShotCompletionListener() {
        @Override
        public void onSnapShotCompletion(int result, int iNowPlayingTime) {
            if (mOnSnapShotCompletionListener!=null)
                mOnSnapShotCompletionListener.onSnapShotCompletion(result,iNowPlayingTime);
        }
    };
    private OnDataBufferingListener mOnDataBufferingListener;
    /**
     * Once the player is prepared, playback starts and the stream's dimensions are stored and
     * handed to the active renderer.
     */
    private StreamPlayer.OnPreparedListener mPreparedListener = new StreamPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(StreamPlayer mp) {
            LogUtil.i("onPrepared ");
            // The field is null after release() or after a failed openVideo, so start is skipped
            // then.
            if (mStreamPlayer != null)
                mStreamPlayer.start();

            // The size is read from the callback's player argument, not from the field.
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            LogUtil.i("onPrepared mVideoWidth = " + mVideoWidth+"mVideoWidth"+mVideoHeight);
            if (mbUseSurface)
                ((StreamSurfaceView) mSurfaceView).setVideoSize(mVideoWidth, mVideoHeight);
            else
                ((StreamGLView) mSurfaceView).setVideoSize(mVideoWidth, mVideoHeight);
        }
    };
    private StreamPlayer.OnDataBufferingListener mDataBufferingListener = new StreamPlayer.OnDataBufferingListener() {
        @Override
        public void OnDataBuffering(StreamPlayer mp, int persent) {
            if (mOnDataBufferingListener!=null)
                mOnDataBufferingListener.OnDataBuffering(persent);
        }
    };
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Notifies the outer listener first, then stores the new size and resizes the renderer, so
     * getVideoWidth and getVideoHeight stay current while the stream plays.
     */
    private StreamPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new StreamPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(StreamPlayer mp, int width, int height) {
            if (mOnVideoSizeChangedListener!=null)
                mOnVideoSizeChangedListener.onVideoSizeChanged(width,height);

            mVideoWidth = width;
            mVideoHeight = height;
            if (mbUseSurface)
                ((StreamSurfaceView) mSurfaceView).setVideoSize(mVideoWidth, mVideoHeight);
            else
                ((StreamGLView) mSurfaceView).setVideoSize(mVideoWidth, mVideoHeight);
        }
    };
    private OnCompletionListener mOnCompletionListener;
    private StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(StreamPlayer mp) {
            if (mOnCompletionListener!=null)
                mOnCompletionListener.onCompletion();
        }
    };
    private StreamPlayer.OnErrorListener mOnErrorListener;
    /**
     * Always returns true, whatever the outer listener returns. The outer listener is given the
     * mStreamPlayer field, not the player argument.
     */
    private StreamPlayer.OnErrorListener mErrorListener = new StreamPlayer.OnErrorListener() {
        @Override
        public boolean onError(StreamPlayer mp, int framework_err, int impl_err) {
            LogUtil.e("Error: " + framework_err + "," + impl_err);
            if (mOnErrorListener != null) {
                if (mOnErrorListener.onError(mStreamPlayer, framework_err, impl_err))
                    return true;
            }
            return true;
        }
    };
    /**
     * In GL mode the player reports a render buffer to draw; in surface mode frames arrive through
     * mOnDataListener instead, so a redraw there is only logged.
     */
    private StreamPlayer.OnReDrawListener mReDrawListener = new StreamPlayer.OnReDrawListener() {
        @Override
        public void OnReDraw(int RenderBuf, int width, int hight) {
            if (!mbUseSurface) {
                ((StreamGLView) mSurfaceView).ReDraw(RenderBuf);
            }
            else {
                LogUtil.e("ReDraw in SurfaceView Mode.");
            }
        }
    };
    /**
     * Raw frame bytes are drawn only in surface mode; GL mode draws through OnReDraw.
     */
    private StreamPlayer.OnDataListener mOnDataListener = new StreamPlayer.OnDataListener() {
        @Override
        public void updateShowData(byte[] data, int datasize) {
            if (mbUseSurface)
                ((StreamSurfaceView) mSurfaceView).sendDrawData(data);
        }
    };
    private int mVideoWidth;
    private int mVideoHeight;
    private Context mcontext;
    private AudioManager mAudioManager;
    /**
     * the volume
     */
    private int maxVolume, currentVolume;

    public StreamView(Context context) {
        super(context);
        mcontext = context;
    }

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
    }

    /**
     * Returns -1 if the native libraries fail to load; then no renderer is created and
     * mSurfaceView stays null. On success it returns 0 and adds the new renderer as a child.
     */
    private int InitView(boolean buseSurfaceView) {
        if (SystemInit.loadLibs() == false)
            return -1;
        mbUseSurface = buseSurfaceView;
        if (mbUseSurface)
            mSurfaceView = new StreamSurfaceView(mcontext);
        else
            mSurfaceView = new StreamGLView(mcontext);
        addView(mSurfaceView);
        return 0;
    }

    private int Init(boolean buseSurfaceView) {
        return InitView(buseSurfaceView);
    }

    /**
     * GL is used when StreamGLView.IsSupported returns true; otherwise the flag passed in is true
     * and a StreamSurfaceView is created.
     */
    public int init() {
        return InitView(!StreamGLView.IsSupported(mcontext));
    }

    /**
     * Must follow a successful init(), because openVideo casts mSurfaceView in GL mode. Width and
     * height read 0 until the prepared or size-changed callback reports them.
     */
    public void initVideoView(boolean needRec) {
        mVideoWidth = 0;
        mVideoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        openVideo(needRec);
        requestLayout();
        invalidate();
    }

    /**
     * Frees the player first and then the GL renderer. The renderer stays attached as a child, and
     * in surface mode it is not released here.
     */
    public void release() {
        if (mStreamPlayer != null) {
            mStreamPlayer.release();
            mStreamPlayer = null;
        }
        else
            LogUtil.e("mStreamPlayer == null");

        if (!mbUseSurface && mSurfaceView != null)
            ((StreamGLView) mSurfaceView).release();
    }


    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Only the width and height are applied to the existing layout params, so this view must
     * already have params, for example from being added to a parent.
     */
    public void setVideoScale(int x_off, int y_off, int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        lp.width = width;
        setLayoutParams(lp);
    }

    public void Mute(boolean bMute) {
        if (bMute)
            mStreamPlayer.mute(true);
        else
            mStreamPlayer.mute(false);
    }

    /**
     * Reads the music stream level and normally raises the music stream by one step with the
     * system volume UI, then returns the new level. When that level is above maxVolume, the system
     * stream is raised instead and the level read before the change is returned.
     */
    public int VolumeUp() {
        if (mAudioManager == null)
            initaudio();
        currentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume > maxVolume)
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_SYSTEM,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
        else {
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
            currentVolume = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return currentVolume;
    }

    /**
     * At a music level of 0 the system stream is lowered and 0 is returned. Otherwise the music
     * stream drops one step and the level read again afterwards is returned.
     */
    public int VolumeDown() {
        if (mAudioManager == null)
            initaudio();
        currentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0)
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_SYSTEM,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
        else {
            mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
            currentVolume = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return currentVolume;
    }

    private void initaudio() {
        mAudioManager = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        currentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    public void setOnSnapShotCompletionListener(OnSnapShotCompletionListener listener) {
        mOnSnapShotCompletionListener = listener;
    }

    public void setOnDataBufferingListener(OnDataBufferingListener listener) {
        LogUtil.i("setOnDataBufferingListener");
        mOnDataBufferingListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(StreamPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    /**
     * Does nothing when there is no player or when playback is already paused.
     */
    public void pause() {
        if (mStreamPlayer != null) {
            if (!mPlayPause) {
                mStreamPlayer.pause();
                mPlayPause = true;
            }
        }
    }

    public void setplayback(boolean bplayback){
        if (mStreamPlayer!=null){
            mStreamPlayer.setplayback(bplayback);
        }
    }

    /**
     * Does nothing unless an earlier pause() reached the player.
     */
    public void resume() {
        if (mStreamPlayer != null) {
            if (mPlayPause) {
                mStreamPlayer.resume();
                mPlayPause = false;
            }
        }
    }

    /**
     * Returns 0 when there is no player.
     */
    public int getCurrentPosition() {
        if (mStreamPlayer != null)
            return mStreamPlayer.getCurrentPosition();
        else
            return 0;
    }

    public boolean isPlaying() {
        if (mStreamPlayer != null)
            return mStreamPlayer.isPlaying();
        else
            return false;
    }

    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Clears the pause flag, so a later resume() does nothing until pause() is called again.
     */
    public void stop() {
        LogUtil.i("stopPlayback ");
        if (mStreamPlayer != null) {
            mStreamPlayer.stop();
            mPlayPause = false;
        }
    }

    /**
     * Returns -1 when there is no player; otherwise returns the player's own result, and
     * completion is reported later through OnSnapShotCompletionListener.
     */
    public int snapshot(String SavePath, int playingTime) {
        if (mStreamPlayer != null)
            return mStreamPlayer.snapshot(SavePath, playingTime);
        else
            return -1;
    }

    /**
     * Resets and releases any previous player before creating a new one. If the constructor
     * throws, the method returns with mStreamPlayer null, and the null-checked calls then do
     * nothing.
     */
    private void openVideo(boolean needRec) {
        if (mStreamPlayer != null) {
            //reset the media player
            mStreamPlayer.reset();
            mStreamPlayer.release();
            mStreamPlayer = null;
        }
        mPlayPause = false;
        try {
            mStreamPlayer = new StreamPlayer(needRec);
        } catch (StreamPlayerException e) {
            e.printStackTrace();
            return;
        }

        // Clears the GL view to black before frames of the new stream arrive.
        if (!mbUseSurface)
            ((StreamGLView) mSurfaceView).DrawBlack();
        // Tells the player which draw path to use. This must match the renderer, because only one
        // of the OnReDraw and OnDataListener callbacks draws in each mode.
        mStreamPlayer.useSurfaceViewToDraw(mbUseSurface);
        mStreamPlayer.setOnPreparedListener(mPreparedListener);//prepare complete listener
        mStreamPlayer.setOnDataBufferListener(mDataBufferingListener);//network load buffer listener
        mStreamPlayer.setOnCompletionListener(mCompletionListener);//play end listener
        mStreamPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);//video size changed listener
        mStreamPlayer.setOnErrorListener(mErrorListener);//error listener
        mStreamPlayer.setOnReDrawListener(mReDrawListener);//For GL redraw listener
        mStreamPlayer.setOnSnapShotCompletionListener(mSnapShotCompletionListener);//snapshot complete listener
        mStreamPlayer.setOnDataListener(mOnDataListener);
    }

    public interface OnDataBufferingListener {
        void OnDataBuffering(int persent);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * iPTS receives the playing time that the player passes with the snapshot result.
     */
    public interface OnSnapShotCompletionListener {
        void onSnapShotCompletion(int result, int iPTS);
    }
}
