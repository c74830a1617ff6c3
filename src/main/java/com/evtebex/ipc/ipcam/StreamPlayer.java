/*
 * Java side of a native stream player. The constructor picks a looper, then hands native_setup a
 * weak reference to this object, and the static postEventFromNative takes that reference back to
 * post events. Those events become Handler messages that are dispatched by code, on the looper
 * thread, to the registered listeners. Playback control, snapshot, recording and size queries are
 * thin wrappers over native methods. Frame output takes one of two paths chosen by
 * useSurfaceViewToDraw: raw data to the OnDataListener when true, and redraw notices to the
 * OnReDrawListener when false.
 */
package com.evtebex.ipc.ipcam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtebex.ipc.ipcam.Log.LogUtil;

import java.lang.ref.WeakReference;

public class StreamPlayer {

    private static final int MEDIA_NOP = 0;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_SNAPSHOP_COMPLETED = 11; //截图完成
    private static final int MEDIA_ERROR = 100;

	private EventHandler mEventHandler;
	/**
	 * EventHandler drops every message while this is 0.
	 */
	private int mNativeContext; // accessed by native methods

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnDataBufferingListener mOnVideoBuffering;
	private OnReDrawListener mOnReDrawListener;
	private OnErrorListener mOnErrorListener;

	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnSnapShotCompletionListener mOnSnapShotCompletionListener;
	private OnDataListener mOnDataListener;
    /**
     * Decides between the data callback and the redraw callback. It must be set through
     * useSurfaceViewToDraw before setOnDataListener, which ignores the listener while this is
     * false.
     */
    private boolean mUseSurfaceView = false;
	private boolean mUseHardCodec = false;

	/**
	 * bNeedRec is passed straight to native_setup.
	 */
	public StreamPlayer(boolean bNeedRec) throws StreamPlayerException {

		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}

		// With a weak reference the player can still be collected; postEventFromNative then
		// returns early when get() yields null.
		native_setup(new WeakReference<StreamPlayer>(this), bNeedRec);

		AudioParam audioParam = new AudioParam();
		audioParam.mFrequency = 8000;
		audioParam.mChannel = 4;
		audioParam.mSampBit = 2;

	}

	/**
	 * Resolves the weak reference and posts what, arg1 and arg2 as one message; obj is not used.
	 * Nothing is delivered if the player is gone or no looper was found.
	 */
	private static void postEventFromNative(Object mediaplayer_ref,int what, int arg1, int arg2, Object obj) {

		StreamPlayer mp = (StreamPlayer) ((WeakReference) mediaplayer_ref).get();
		if (mp == null) {
			return;
		}
		if (mp.mEventHandler != null) {
			Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2);
			mp.mEventHandler.sendMessage(m);
		}
	}

	/**
	 * Sends the current hard-codec flag to native code together with the view mode.
	 */
	public void useSurfaceViewToDraw(boolean bView) {

		mUseSurfaceView = bView;
		native_UseDataCallback(bView, mUseHardCodec);
	}

	/**
	 * Ignored unless surface-view mode is already on, so call useSurfaceViewToDraw(true) first.
	 * Switching the mode on later does not bring back a listener that was dropped.
	 */
	public void setOnDataListener(OnDataListener listener) {
		if (mUseSurfaceView) {
			this.mOnDataListener = listener;
		}
	}

	/**
	 * Forwards video data straight to the listener on the calling thread, bypassing EventHandler;
	 * streamid is not used.
	 */
	private void updateShowVData(int streamid, byte[] data, int datasize) {
		if (mUseSurfaceView && mOnDataListener != null) {
			mOnDataListener.updateShowData(data, datasize);
		}
	}
	private void updateShowAData(int streamid, byte[] data, int datasize) {}

	/**
	 *
	 * @throws IllegalStateException
	 */
	public void start() throws IllegalStateException {

		native_Start();
	}

	public void stop() throws IllegalStateException {

		native_Stop();
	}

	public void pause() throws IllegalStateException {

		native_Pause();
	}

	public void resume() throws IllegalStateException {

		native_Resume();
	}

	public void mute(boolean bmute) {

		native_Mute(bmute);
	}

	public void reset() throws IllegalStateException {

	}

	/**
	 * Returns -1 without calling native code while mUseHardCodec is true; otherwise it returns the
	 * native result.
	 */
	public int snapshot(String savepath, int time)
	{
		if(mUseHardCodec)
		{
			return -1;
		}
		return native_SnapShot(savepath, time);
	}

	/**
	 * bEn chooses between starting with the given path and stopping; when stopping, the path is
	 * ignored.
	 */
	public int record(String recordpath, boolean bEn) {

       if(bEn)
	       return native_RecordStart(recordpath);
       else
    	   return native_RecordStop();
	}
	private native int native_getVideoWidth();
	private native int native_getVideoHeight();
	private native boolean native_isPlaying();
	private native void native_SetPlayback(boolean playback);
	private native int native_getCurrentPosition();
	private final native void native_finalize();
	private native void native_UseDataCallback(boolean useView, boolean useHardCodec);

	private final native void native_setup(Object streamplayer_this, boolean bNeedRec);

	private native void native_Start() throws IllegalStateException;
	private native void native_Stop() throws IllegalStateException;
	private native void native_Pause() throws IllegalStateException;
	private native void native_Mute(boolean mute);
	private native void native_Resume() throws IllegalStateException;
	private native int native_SnapShot(String path, int showtime);
	private native int native_RecordStart(String recordPath);
	private native int native_RecordStop();

	/**
	 * Runs on the calling thread. It passes what, arg1 and arg2 as width, height and pixel format,
	 * but only in non-surface-view mode with a listener set.
	 */
	private void postReDrawEventFromNative(int what, int arg1, int arg2) {
		if (mUseSurfaceView || mOnReDrawListener == null) {
			return;
		}
		mOnReDrawListener.OnReDraw(what, arg1, arg2);
	}

	public int getVideoWidth() {

		return native_getVideoWidth();
	}

	public int getVideoHeight() {

		return native_getVideoHeight();
	}

	public boolean isPlaying() {

		return native_isPlaying();
	}

	public void setplayback(boolean bplayback) {

		native_SetPlayback(bplayback);
	}

	public int getCurrentPosition() {

		return native_getCurrentPosition();
	}

	public void release() {

		LogUtil.i("finalize");

		native_finalize();
		LogUtil.i("after finalize");

	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnSnapShotCompletionListener(
			OnSnapShotCompletionListener listener) {
		mOnSnapShotCompletionListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}


	/**
	 * 数据缓冲
	 */
	public interface OnDataBufferingListener {
		/**
		 *
		 * @param mp    StreamPlayer
		 *
		 * @param percent   缓冲百分比
		 */
		void OnDataBuffering(StreamPlayer mp, int percent);
	}

	public void setOnDataBufferListener(OnDataBufferingListener listener) {
		mOnVideoBuffering = listener;
	}

	/**
	 * 数据到来错误
	 */
	public interface OnErrorListener {

		/**
		 * Called to indicate an error.
		 *
		 * @param mp
		 *            the StreamPlayer the error pertains to
		 * @param what
		 *            the type of error that has occurred:
		 * @param extra
		 *            an extra code, specific to the error. Typically
		 *            implementation dependant.
		 * @return True if the method handled the error, false if it didn't.
		 *         Returning false, or not having an OnErrorListener at all,
		 *         will cause the OnCompletionListener to be called.
		 */
		boolean onError(StreamPlayer mp, int what, int extra);

	}


	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}


	public interface OnReDrawListener {

		void OnReDraw(int width, int height, int pixelformat );
	}


	public void setOnReDrawListener(OnReDrawListener listener) {
		mOnReDrawListener = listener;
	}

	public interface OnDataListener {

		void updateShowData(byte[] data, int dataSize);
	}

	public interface OnPreparedListener {

		void onPrepared(StreamPlayer mp);
	}


	public interface OnCompletionListener {

		void onCompletion(StreamPlayer mp);
	}


	public interface OnVideoSizeChangedListener {

		void onVideoSizeChanged(StreamPlayer mp, int width, int height);
	}

	public interface OnSnapShotCompletionListener {

		void onSnapShotCompletion(int count, int errorcode);
	}
	/**
	 * Keeps a strong reference to the player, so queued messages hold it in memory until they are
	 * handled.
	 */
	private class EventHandler extends Handler {
		private StreamPlayer mStreamPlayer;

		public EventHandler(StreamPlayer mp, Looper looper) {
			super(looper);
			mStreamPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg) {
			if (mStreamPlayer.mNativeContext == 0) {
				LogUtil.w( "mStreamPlayer went away with unhandled events");
				return;
			}
			switch (msg.what) {
			case MEDIA_NOP:
				// nothing to do
				return;
			case MEDIA_PREPARED:
				if (mOnPreparedListener != null)
					mOnPreparedListener.onPrepared(mStreamPlayer);
				return;
			case MEDIA_PLAYBACK_COMPLETE:
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(mStreamPlayer);
				return;
			// arg1 is the width and arg2 the height.
			case MEDIA_SET_VIDEO_SIZE:
				if (mOnVideoSizeChangedListener != null)
					mOnVideoSizeChangedListener.onVideoSizeChanged(mStreamPlayer, msg.arg1, msg.arg2);
				return;
			case MEDIA_BUFFERING_UPDATE:
				if (mOnVideoBuffering != null)
					mOnVideoBuffering.OnDataBuffering(mStreamPlayer, msg.arg1);
				return;
			// arg1 and arg2 are passed on as the count and the error code.
			case MEDIA_SNAPSHOP_COMPLETED:
				if (mOnSnapShotCompletionListener != null)
					mOnSnapShotCompletionListener.onSnapShotCompletion(msg.arg1, msg.arg2);
				return;
			// The error listener's return decides whether completion also fires. A return of
			// false, or no error listener at all, leads to onCompletion, as the OnErrorListener
			// contract states.
			case MEDIA_ERROR:
				LogUtil.e("Error (" + msg.arg1 + "," + msg.arg2 + ")");
				boolean error_was_handled = false;
				if (mOnErrorListener != null) {
					error_was_handled = mOnErrorListener.onError(mStreamPlayer,
							msg.arg1, msg.arg2);
				}

				if (mOnCompletionListener != null && !error_was_handled) {
					mOnCompletionListener.onCompletion(mStreamPlayer);
				}
				return;

			default:
				LogUtil.e("Unknown message type " + msg.what);
				return;
			}
		}
	}
}
