/*
 * Java side of the native tracker bridge. The first instance loads the two native libraries, and
 * initializeUtils then always hands back that single instance. Public wrappers expose the private
 * native methods to QcarManager. Frames passed to processCameraImage go to one static callback,
 * which the latest initializeUtils call replaces.
 */
package com.mitavik.mobile.qcar;

import android.util.Log;

class QcarUtils {
    static public interface UtilsCallback {
        void onImageChanged(final byte data[], final int width, final int height);
    }

    private final static String TAG = "QcarUtils";
    private final static String NATIVE_LIB_QCAR = "Vuforia";
    private final static String NATIVE_LIB_SAMPLE = "ImageTargetsNative";
    /**
     * Static, so the callback from the most recent initializeUtils call receives all frames.
     */
    private static UtilsCallback _callback;
    /**
     * Passed to the native startCamera each time the camera starts. It starts at the default
     * camera, 0.
     */
    int mCurrentCamera = CAMERA_DEFAULT;
    private static QcarUtils _instance;

    /**
     * The first call builds the instance and loads the libraries. Later calls reuse it and only
     * swap the callback, so libraries load once per process.
     */
    public static QcarUtils initializeUtils(final UtilsCallback callback) {
        if (_instance == null)
            _instance = new QcarUtils();
        _callback = callback;
        return _instance;
    }

    /**
     * Load failures are logged and not thrown, so construction succeeds even without the
     * libraries. Any native method called afterwards then fails with UnsatisfiedLinkError.
     */
    private QcarUtils() {
        loadLibrary(NATIVE_LIB_QCAR);
        loadLibrary(NATIVE_LIB_SAMPLE);
    }

    /**
     * QcarManager calls this inside its shutdown lock, before QCAR.deinit.
     */
    public void deinitializeApplicationNative() {
        deinitApplicationNative();
    }

    /**
     * Uses the camera index held in mCurrentCamera.
     */
    public void outterStartCamera() {
        startCamera(mCurrentCamera);
    }

    public void outterStopCamera() {
        stopCamera();
    }

    public void outterOnQCARInitializedNative() {
        onQCARInitializedNative();
    }

    public void outterSetProjectionMatrix() {
        setProjectionMatrix();
    }

    public void outterSetActivityPortraitMode(final boolean isPortrait) {
        setActivityPortraitMode(isPortrait);
    }

    public void outterInitApplicationNative(final int width, final int height) {
        initApplicationNative(width, height);
    }

    /** Constant for the default camera in the device */
    static final int CAMERA_DEFAULT = 0;

    /** Constant for the back camera in the device */
    static final int CAMERA_BACK = 1;

    /** Constant for the front camera in the device */
    static final int CAMERA_FRONT = 2;

    /** Defines the focus state - normal */
    private static final int FOCUS_MODE_NORMAL = 0;

    /** Defines the focus state - continuous if supported */
    private static final int FOCUS_MODE_CONTINUOUS_AUTO = 1;

    /**
     * Asks the native side for a new camera frame. QcarManager only calls this while the camera is
     * running.
     */
    public void requireFrame() {
        requireNewFrame();
    }

    private native boolean activateFlash(boolean flash);

    private native void deinitApplicationNative();

    private native boolean autofocus();

    private native void initApplicationNative(int width, int height);

    private native void onQCARInitializedNative();

    private native void requireNewFrame();

    private native void setActivityPortraitMode(boolean isPortrait);

    /** Manage focus mode */
    private native boolean setFocusMode(int mode);

    private native void setProjectionMatrix();

    private native void startCamera(int camera);

    private native void stopCamera();

    private native void switchDatasetAsap();

    /**
     * The boolean returned by the native call is dropped, so callers cannot tell whether the flash
     * changed.
     */
    public void setFlashStatus(final boolean status) {
        activateFlash(status);
    }

    public void setAutoFocusMode() {
        // Fall back to normal focus when continuous autofocus is not supported
        if (!setFocusMode(FOCUS_MODE_CONTINUOUS_AUTO)) {
            setFocusMode(FOCUS_MODE_NORMAL);
        }
    }

    /**
     * Result of the native autofocus, passed back through QcarManager.autofocus.
     */
    public boolean focus() {
        return autofocus();
    }

    /**
     * Forwards a frame to the registered callback. Nothing is delivered before initializeUtils has
     * set one.
     */
    private void processCameraImage(final byte[] data, final int width, final int height) {
        if (_callback != null)
            _callback.onImageChanged(data, width, height);

    }

    /**
     * Returns true only when the library loads. UnsatisfiedLinkError, SecurityException and other
     * Exceptions are each logged and turned into false. System.loadLibrary maps a name such as
     * Vuforia to libVuforia.so, which the log messages repeat.
     */
    static private boolean loadLibrary(final String nLibName) {
        try {
            System.loadLibrary(nLibName);
            Log.i(TAG, "Native library lib" + nLibName + ".so loaded");
            return true;
        } catch (final UnsatisfiedLinkError ulee) {
            Log.e(TAG, "The library lib" + nLibName + ".so could not be loaded");
        } catch (final SecurityException se) {
            Log.e(TAG, "The library lib" + nLibName + ".so was not allowed to be loaded");
        } catch (final Exception e) {
            Log.e(TAG, "The library lib" + nLibName + ".so loading error " + e.toString());
        }

        return false;
    }
}
