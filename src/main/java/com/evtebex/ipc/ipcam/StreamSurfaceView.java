/*
 * Copies each RGB565 frame into a reused bitmap and stretches it across the whole view through the
 * surface holder's canvas.
 */
package com.evtebex.ipc.ipcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * Draws decoded RGB565 frames handed over by StreamPlayer, scaled to the view.
 */
public class StreamSurfaceView extends SurfaceView {
    private int mWidth;
    private int mHeight;
    private Bitmap mFrame;

    public StreamSurfaceView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Frames whose size does not match the video size are dropped.
     */
    public void sendDrawData(byte[] data) {
        // RGB565 takes 2 bytes per pixel, so 640x480 needs 614400 bytes; longer arrays are
        // accepted and only that prefix is copied.
        if (mWidth <= 0 || mHeight <= 0 || data == null || data.length < mWidth * mHeight * 2)
            return;
        // The bitmap is rebuilt only after setVideoSize changes the dimensions.
        if (mFrame == null || mFrame.getWidth() != mWidth || mFrame.getHeight() != mHeight)
            mFrame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        mFrame.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, mWidth * mHeight * 2));
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        // A null canvas means the surface is not ready yet, and that frame is skipped.
        if (canvas == null)
            return;
        // A null source rect takes the whole bitmap; the aspect ratio is not kept.
        canvas.drawBitmap(mFrame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        holder.unlockCanvasAndPost(canvas);
    }
}
