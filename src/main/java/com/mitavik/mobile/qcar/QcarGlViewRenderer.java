/*
 * GLSurfaceView renderer that forwards surface events to QCAR and to native rendering code. Frames
 * are drawn only after the owner sets mIsActive.
 */
package com.mitavik.mobile.qcar;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;

import com.qualcomm.QCAR.QCAR;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class QcarGlViewRenderer implements GLSurfaceView.Renderer {
    private final static String TAG = "ImageTargetsRenderer";

    // Frames are rendered only while this is true.
    public boolean mIsActive = false;

    private final Context _context;
    public QcarGlViewRenderer(final Context context) {
        _context = context;
    }

    /**
     * Runs on the GL thread when the surface is created. Native rendering state is set up before
     * QCAR is told about the new surface.
     */
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        initRendering();
        QCAR.onSurfaceCreated();
    }

    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        // Any orientation other than landscape, including an undefined one, is treated as
        // portrait.
        final boolean isPortrait = _context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        updateRendering(width, height, isPortrait);
        QCAR.onSurfaceChanged(width, height);
    }

    /**
     * Returning early leaves the frame undrawn until QcarManager.initGL switches the renderer on.
     */
    public void onDrawFrame(final GL10 gl) {
        if (!mIsActive)
            return;

        renderFrame();
    }

    public native void initRendering();


    public native void updateRendering(int width, int height, boolean isPortrait);

    private native void renderFrame();

}
