/*
 * A GLES 2.0 view that renders only on request: each ReDraw or DrawBlack queues one frame, and
 * onDrawFrame clears that frame to opaque black.
 */
package com.evtebex.ipc.ipcam;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2 view that the player asks to redraw; the frame itself lives in native render buffers.
 */
public class StreamGLView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public StreamGLView(Context context) {
        super(context);
        // Must come before setRenderer, which starts the GL thread with an ES 2 context.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only when requestRender is called, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public static boolean IsSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means 2.0; a
        // missing ActivityManager reports false.
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void setVideoSize(int width, int height) {
        // Non-positive sizes leave the surface at its layout size.
        if (width > 0 && height > 0)
            getHolder().setFixedSize(width, height);
    }

    public void ReDraw(int renderBuf) {
        requestRender();
    }

    public void DrawBlack() {
        requestRender();
    }

    public void release() {
        // Pausing stops the GL thread and lets its EGL context go.
        onPause();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
