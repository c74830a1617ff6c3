/*
 * Runs a playback loop that pulls decoded video frames from the native SDK and draws them on the
 * surface. Each frame becomes an ARGB_8888 bitmap, is scaled to fit the surface with its aspect
 * ratio kept, and is drawn centred on black. Callers set the surface holder and UI handler, call
 * initRealPlay, then start the thread; if start comes first, run tears down at once. mTotalFrame
 * drops by one per fetched frame, and playback ends at zero or when fetches keep failing.
 * stopRealPlay only clears the flag, and run itself frees the bitmaps and posts the finished
 * event.
 */
package com.norrolor.p2p.foscam.alarmrecord;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.FrameData;
import com.norrolor.helper.Lg;
import com.norrolor.p2p.foscam.function.FoscamDeviceManager;
import com.norrolor.p2p.foscam.function.FoscamEvent;

import java.nio.ByteBuffer;

public class FoscamAlarmRecordPlaybackThread extends Thread {
    private static String TAG = "FoscamAlarmRecordPlaybackThread";
    private int mIpcHandler;
    private int mTotalFrame = 0;
    private int mTotalTime = 0;
    private int mPlayDelay = 64;
    private FrameData mVideoFrameData = null;
    private Canvas mCanvas = null;
    private SurfaceHolder mSurfaceHolder = null;
    private Handler mUIHandler = null;
    private int mSurfaceWidth=0;
    private int mSurfaceHeight=0;
    private int imgWidth = 0;
    private int imgHeight = 0;
    final int maxWidth = 2000;
    final int maxHeight = 2000;

    private Bitmap mSrcBitmap = null;
    private Bitmap mDesBitmap = null;
    private Rect src;
    private Rect dst;

    private ByteBuffer mValidFrameData = null;

    /**
     * Taken around each fetch-and-draw pass inside run; no other method in this class takes it.
     */
    private final Object lockDraw = new Object();

    private boolean isReceivedFirstFrameData = false;
    private boolean isRunning = false;
    /**
     * Retries left after a failed fetch before playback may stop; it is reset to 30 after each
     * good frame, so only the first wait allows 50.
     */
    private int cacheCountDown = 50;

    public FoscamAlarmRecordPlaybackThread(){
        super(TAG);
        src = new Rect();
        dst = new Rect();
    }

    public FoscamAlarmRecordPlaybackThread(int totalFrame, int totalTime) {
        super(TAG);
        mTotalFrame = totalFrame;
        mTotalTime = totalTime;
        src = new Rect();
        dst = new Rect();
    }

    /**
     * Records the surface size once; if the surface is resized later, scaling keeps these values
     * until this is called again.
     */
    public void setSurfaceHolder(SurfaceHolder holder){
        mSurfaceHolder = holder;
        if(mSurfaceHolder!=null) {
            mSurfaceWidth=holder.getSurfaceFrame().width();
            mSurfaceHeight=holder.getSurfaceFrame().height();
        }
    }

    public void setUiHandler(Handler handler){
        mUIHandler = handler;
    }

    /**
     * A device handle above zero counts as usable; on success the running flag is set so run
     * enters its fetch loop instead of tearing down.
     */
    public boolean initRealPlay(){
        mIpcHandler = FoscamDeviceManager.getInstance().getFoscamHandler();
        if(mIpcHandler>0){
            mVideoFrameData = new FrameData();
            isRunning = true;
            return true;
        }else{
            Log.e(TAG, "initRealPlay fail.");
            return false;
        }
    }

    public void stopRealPlay(){
        isRunning = false;
    }

    @Override
    public void run() {
        Lg.e(TAG, "RUN video thread.");
        Integer mOutLen = -1;
        while (true) {
            // Teardown path: releases bitmaps and buffers, then notifies the UI. mUIHandler must
            // be set before start, because the message is sent without a null check.
            if (!isRunning){
                if (mVideoFrameData != null) {
                    mVideoFrameData.data = null;
                    mVideoFrameData = null;
                    if(mDesBitmap!=null) {
                        mDesBitmap.recycle();
                        mDesBitmap = null;
                    }

                    if(mSrcBitmap!=null) {
                        mSrcBitmap.recycle();
                        mSrcBitmap = null;
                    }
                    System.gc();
                }
                if(mValidFrameData!=null){
                    mValidFrameData.clear();
                    mValidFrameData = null;
                }

                mUIHandler.sendEmptyMessage(FoscamEvent.EVENT_PALYBACK_VIDEO_FINISHED);
                mUIHandler = null;
                mSurfaceHolder = null;
                Log.e(TAG, "break draw thread.");
                return;
            }

            if (mIpcHandler <= 0) {
                Log.e(TAG, "handler error.");
                continue;
            }

            synchronized (lockDraw) {
                if (isRunning) {
                    if(mVideoFrameData == null){
                        mVideoFrameData = new FrameData();
                    }
                    // Fills the reused FrameData with the next playback frame; a non-zero return
                    // means no frame was available.
                    int ret = FosSdkJNI.GetVideoPBData(mIpcHandler, mVideoFrameData, 2, mOutLen);

                    if(ret!=0){
                        // On failure, retry after mPlayDelay while at least 20 frames remain or
                        // retries are left; stop only when both run out, e.g. with 5 frames left
                        // and the countdown at 0.
                        if(mTotalFrame>=20 || cacheCountDown!=0){
                            cacheCountDown--;
                            SystemClock.sleep(mPlayDelay);
                            continue;
                        }else{
                            isRunning = false;
                            continue;
                        }
                    }

                    cacheCountDown = 30;
                    --mTotalFrame;

                    if(cacheCountDown == 0){
                        mUIHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_RESUMEPLAING);
                    }

                    if(!isReceivedFirstFrameData){
                        isReceivedFirstFrameData = true;
                        mUIHandler.sendEmptyMessage(FoscamEvent.EVENT_PALYBACK_VIDEO_FIRSTFRAMEDATA_GOT);
                    }

                    if (mVideoFrameData != null && mVideoFrameData.len > 0) {
                        // Clearing the flag here still lets this last frame be drawn; the next
                        // loop pass takes the teardown path.
                        if(mTotalFrame==0)
                            isRunning = false;
                        if (mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid()) {
                            try {
                                mCanvas = mSurfaceHolder.lockCanvas();

                                // The bytes are read as ARGB_8888 pixels, so data must hold at
                                // least picWidth*picHeight*4 bytes; a shorter buffer makes
                                // copyPixelsFromBuffer throw, the catch absorbs it and the frame
                                // is skipped.
                                mValidFrameData = ByteBuffer.wrap(mVideoFrameData.data);
                                // The source bitmap is reused across frames and only reallocated
                                // when the frame dimensions change.
                                if(mSrcBitmap==null || mSrcBitmap.getWidth() != mVideoFrameData.picWidth || mSrcBitmap.getHeight() != mVideoFrameData.picHeight){
                                    if(mSrcBitmap!=null && !mSrcBitmap.isRecycled())
                                        mSrcBitmap.recycle();
                                    mSrcBitmap = Bitmap.createBitmap(mVideoFrameData.picWidth, mVideoFrameData.picHeight, Bitmap.Config.ARGB_8888);
                                }

                                mSrcBitmap.copyPixelsFromBuffer(mValidFrameData);
                                if (mValidFrameData != null) {
                                    mValidFrameData.rewind();
                                }

                                if(mSrcBitmap!=null){
                                    calcImgSize(mSrcBitmap.getWidth(),mSrcBitmap.getHeight());
                                    // oversized targets keep the previous scaled bitmap
                                    if(imgWidth<=maxWidth && imgHeight<=maxHeight)
                                        mDesBitmap = Bitmap.createScaledBitmap(mSrcBitmap, imgWidth, imgHeight, false);
                                }else{
                                    mDesBitmap = null;
                                }

                                if (mDesBitmap != null && mCanvas != null) {
                                    initDrawRang();
                                    mCanvas.drawColor(Color.BLACK);
                                    mCanvas.drawBitmap(mDesBitmap, src, dst, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Only a canvas that was actually locked is posted; lockCanvas
                                // returns null when the surface is unavailable.
                                if (mCanvas != null && mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid()) {
                                    mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                                } else {
                                    Log.e(TAG, " mCanvas = " + mCanvas + " mSurfaceHolder = " + mSurfaceHolder);
                                }
                            }
                        } else {
                            // Without a valid surface the fetched frame is dropped, though it has
                            // already counted against mTotalFrame.
                            SystemClock.sleep(50);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fits the picture inside the surface. Example: surface 1920x1080, picture 640x480:
     * 1080*640=691200 is less than 1920*480=921600, so height is 1080 and width 1080*640/480=1440.
     * Integer division truncates.
     */
    private void calcImgSize(int srcPicWidth, int srcPicHeight) {
        if(mSurfaceHeight * srcPicWidth >= mSurfaceWidth * srcPicHeight){
            imgWidth = mSurfaceWidth;
            imgHeight = mSurfaceWidth * srcPicHeight / srcPicWidth;
        }else{
            imgHeight = mSurfaceHeight;
            imgWidth = mSurfaceHeight * srcPicWidth / srcPicHeight;
        }
    }

    /**
     * src covers the whole scaled bitmap and dst centres it. Continuing the 1440x1080 example on a
     * 1920x1080 surface gives dst left 960-720=240, top 0, right 1680, bottom 1080, with black
     * bars at the sides.
     */
    private void initDrawRang() {
        src.left = 0;
        src.top = 0;
        src.right = imgWidth;
        src.bottom = imgHeight;

        dst.left = mSurfaceWidth/2 - imgWidth/2;
        dst.top = mSurfaceHeight/2 - imgHeight/2;
        dst.right = imgWidth+dst.left;
        dst.bottom = imgHeight+dst.top;
    }
}
