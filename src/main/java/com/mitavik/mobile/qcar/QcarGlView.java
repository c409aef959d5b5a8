package com.mitavik.mobile.qcar;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the QCAR renderer draws the camera background on (OpenGL ES 2.0).
 */
public class QcarGlView extends GLSurfaceView {
    public QcarGlView(Activity activity) {
        super(activity);
    }

    /**
     * A translucent view needs an alpha channel and a translucent surface.
     */
    public void init(boolean translucent) {
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        } else {
            setEGLConfigChooser(5, 6, 5, 0, 16, 0);
        }
        setEGLContextClientVersion(2);
    }
}
