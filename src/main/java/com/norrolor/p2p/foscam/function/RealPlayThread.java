/*
 * Renders live camera video onto a surface. initRealPlay fetches the device handle and allocates a
 * FrameData, and setSurfaceHolder records the surface and its size. run repeatedly pulls a frame
 * with FosSdkJNI.GetVideoData, copies its pixels into an ARGB_8888 bitmap, scales it to fit the
 * surface while keeping its aspect ratio, and draws it centered on black. run, setSurfaceHolder
 * and stopRealPlay all hold lockDraw, so the surface, bitmaps and frame buffer are not swapped or
 * freed mid-draw. initRealPlay must succeed before start, since only it sets isRunning.
 */
package com.norrolor.p2p.foscam.function;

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
import com.norrolor.p2p.foscam.event.VideoSpeedEvent;

import java.nio.ByteBuffer;

/**
 * 描述：视频通道回放线程 <br>
 */
public class RealPlayThread extends Thread {
    private static String TAG = "RealPlayThread";
    private int mIpcHandler;
    private FrameData mVideoFrameData = null;

    private Canvas mCanvas = null;

    private SurfaceHolder mSurfaceHolder = null;

    private Handler mUIHandler = null;

    private int mSurfaceWidth = 0;

    private int mSurfaceHeight = 0;

    private int imgWidth = 0;

    private int imgHeight = 0;

    /**
     * These are upper limits for the scaled image. A fit size above 2000 in either direction skips
     * scaling for that frame.
     */
    final int maxWidth = 2000;

    final int maxHeight = 2000;

    private Bitmap mSrcBitmap = null;

    private Bitmap mDesBitmap = null;

    private ByteBuffer mValidFrameData = null;

    private final Object lockDraw = new Object();

    private boolean isRunning = false;

    private Rect src = new Rect();

    private Rect dst = new Rect();

    public RealPlayThread() {
        super(TAG);
    }

    /**
     * The surface size is captured only here. After a resize, this must be called again for
     * calcImgSize to use the new dimensions.
     */
    public void setSurfaceHolder(SurfaceHolder obj) {
        synchronized (lockDraw) {
            this.mSurfaceHolder = obj;
            if (mSurfaceHolder != null) {
                this.mSurfaceWidth = obj.getSurfaceFrame().width();// 设置显示画面的宽高
                this.mSurfaceHeight = obj.getSurfaceFrame().height();
            }
        }
    }

    public void setUiHandler(Handler ml_uiHandler) {
        mUIHandler = ml_uiHandler;
    }

    /**
     * 描述：初始化 <br>
     *
     * @return <br>
     */
    public boolean initRealPlay() {
        Log.e(TAG, "initRealPlay().");
        mIpcHandler = FoscamDeviceManager.getInstance().getFoscamHandler();
        // A handle of 0 or less is treated as failure, and isRunning stays false, so run would
        // exit at once.
        if (mIpcHandler <= 0) {
            Log.e(TAG, "initRealPlay fail.");
            return false;
        }
        mVideoFrameData = new FrameData();
        isRunning = true;
        return true;
    }

    public void stopRealPlay() {
        isRunning = false;

        Log.e(TAG, "stopRealPlay().0");
        synchronized (lockDraw)
        {
            Log.e(TAG, "stopRealPlay().1");
            // Bitmaps are recycled only while the frame object still exists, so a second call
            // skips this block.
            if (mVideoFrameData != null) {
                mVideoFrameData.data = null;
                mVideoFrameData = null;
                if (mDesBitmap != null) {

                    mDesBitmap.recycle();
                    mDesBitmap = null;
                }
                if (mSrcBitmap != null) {

                    mSrcBitmap.recycle();
                    mSrcBitmap = null;
                }
                System.gc();
            }

            if (mValidFrameData != null) {
                mValidFrameData.clear();
                mValidFrameData = null;
            }

            mSurfaceHolder = null;
        }
    }

    @Override
    public void run() {

        Integer ret = -1;
        final int defaultTimeOut = 2;

        VideoSpeedEvent speedLimitEvent = new VideoSpeedEvent();

        while (isRunning) {
            if (mIpcHandler <= 0) {
                Log.e(TAG, "handler error.");
            } else {

                synchronized (lockDraw) {

                    // stopRealPlay clears the flag before waiting for the lock. This check stops
                    // run from using the frame and bitmaps just released.
                    if (!isRunning)
                        return;

                    // Inside the synchronized block, this continue skips the 10 ms sleep below, so
                    // the loop polls again immediately until a valid surface arrives.
                    if (mSurfaceHolder == null || !mSurfaceHolder.getSurface().isValid()) {
                        continue;
                    }

                    ret = FosSdkJNI.GetVideoData(mIpcHandler, mVideoFrameData, defaultTimeOut);
                    if (mVideoFrameData != null) {
                        if (mVideoFrameData.len > 0) {
                            try {
                                mCanvas = mSurfaceHolder.lockCanvas();
                                if (mCanvas == null) {
                                    continue;
                                }

                                mValidFrameData = ByteBuffer.wrap(mVideoFrameData.data);
                                // The source bitmap is reused and rebuilt only when the frame size
                                // changes. copyPixelsFromBuffer then reads width * height * 4
                                // bytes from the frame data; for example, 640 * 480 * 4 =
                                // 1,228,800.
                                if (mSrcBitmap == null || mSrcBitmap.getWidth() != mVideoFrameData.picWidth
                                        || mSrcBitmap.getHeight() != mVideoFrameData.picHeight)
                                    mSrcBitmap = Bitmap.createBitmap(mVideoFrameData.picWidth, mVideoFrameData.picHeight, Bitmap.Config.ARGB_8888);
                                mSrcBitmap.copyPixelsFromBuffer(mValidFrameData);
                                mValidFrameData.rewind();

                                if (mSrcBitmap != null) {
                                    calcImgSize(mSrcBitmap.getWidth(), mSrcBitmap.getHeight());
                                    // When the fit size exceeds the limits, mDesBitmap keeps what
                                    // it last held, so the previous scaled frame is drawn again.
                                    if (imgWidth <= maxWidth && imgHeight <= maxHeight) {
                                        mDesBitmap = Bitmap.createScaledBitmap(mSrcBitmap, imgWidth, imgHeight, false);
                                    }
                                } else {
                                    mDesBitmap = null;
                                }

                                if (mDesBitmap != null) {
                                    if (mCanvas != null) {
                                        initDrawRang();
                                        mCanvas.drawColor(Color.BLACK);
                                        mCanvas.drawBitmap(mDesBitmap, src, dst, null);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The canvas is posted even when drawing threw, because a locked
                                // canvas left unposted keeps the surface locked.
                                if (mCanvas != null && mSurfaceHolder != null)
                                    mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                            }
                        }
                    }

                }
            }
            SystemClock.sleep(10);
        }
        Log.e(TAG, "break draw thread.");
    }

    private void calcImgSize(int srcPicWidth, int srcPicHeight) {
        // Compares aspect ratios by cross-multiplying: a relatively wider frame fills the surface
        // width, otherwise the height. For a 1080x720 surface and a 640x480 frame, 720*640 =
        // 460800 is less than 1080*480 = 518400. So the height becomes 720 and the width
        // 720*640/480 = 960.
        if (mSurfaceHeight * srcPicWidth >= mSurfaceWidth * srcPicHeight) {
            imgWidth = mSurfaceWidth;
            imgHeight = mSurfaceWidth * srcPicHeight / srcPicWidth;
        } else {
            imgHeight = mSurfaceHeight;
            imgWidth = mSurfaceHeight * srcPicWidth / srcPicHeight;
        }
    }

    private void initDrawRang() {
        src.left = 0;
        src.top = 0;
        src.right = imgWidth;
        src.bottom = imgHeight;

        // Centers the image. With the 960x720 example on a 1080x720 surface, dst is left 60, top
        // 0, right 1020, bottom 720, and src covers the whole scaled bitmap.
        dst.left = mSurfaceWidth / 2 - imgWidth / 2;
        dst.top = mSurfaceHeight / 2 - imgHeight / 2;
        dst.right = imgWidth + dst.left;
        dst.bottom = imgHeight + dst.top;
    }
}
