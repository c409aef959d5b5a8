/*
 * Runs the QCAR tracker for one activity. initializeQcar stores the activity, listener and layout,
 * takes the shared QcarUtils with this manager as its frame callback, and starts an AsyncTask that
 * calls QCAR.init off the UI thread. On success, onPostExecute runs on the UI thread: it calls the
 * native initialized hook, inserts the GL view into the layout, tells the listener, and starts the
 * camera. resume and pause act only once QCAR reports it is initialized, and cameraRunning keeps
 * camera start and stop from repeating. destroy cancels initialization, then deinitializes under
 * the same lock the background task holds.
 */
package com.mitavik.mobile.qcar;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitavik.mobile.qcar.interfaces.IQcarListener;
import com.qualcomm.QCAR.QCAR;

public class QcarManager extends IQcarManager implements QcarUtils.UtilsCallback {

    private QcarGlView mGlView;
    private QcarGlViewRenderer mRenderer;
    private final String TAG = "Qcar Manager";
    private Activity _activity;
    private Initializer initializer;
    private QcarUtils _utils;
    private IQcarListener _listener;
    private RelativeLayout _layout;
    /**
     * Filled from getInitializationFlags and passed to QCAR.setInitParameters.
     */
    private int mQCARFlags = 0;
    /**
     * Guards startCamera and stopCamera so repeated resume or pause calls reach the native camera
     * only once.
     */
    private boolean cameraRunning = false;
    /**
     * Starts true and keeps the last value given to setScreenRotation, even when no QcarUtils
     * exists yet.
     */
    private boolean mLastScreenRotation = true;

    public QcarManager() {
    }

    @Override
    public boolean initializeQcar(final Activity activity, final IQcarListener listener,
            final RelativeLayout layout) {
        _listener = listener;
        _activity = activity;
        _layout = layout;
        Log.e(TAG, "initializeQcar" + this.toString());
        // QcarUtils is shared. This call makes this manager the receiver of every camera frame and
        // replaces any callback registered before.
        _utils = QcarUtils.initializeUtils(this);
        mQCARFlags = getInitializationFlags();
        initializer = new Initializer();
        // An AsyncTask can be executed only once, so every initializeQcar call builds a new
        // Initializer.
        initializer.init();
        return true;
    }

    @Override
    public void resume() {
        // Before initialization finishes, resume does nothing. The camera is started later by
        // onPostExecute.
        if (QCAR.isInitialized()) {
            QCAR.onResume();
            startCamera();
        }
    }

    @Override
    public void pause() {
        // Reverse of resume: the camera and GL view stop before QCAR is paused.
        if (QCAR.isInitialized()) {
            stopCamera();
            QCAR.onPause();
        }
    }

    /**
     * Perform initialization
     */
    private class Initializer extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Stays -1 until QCAR.init first returns. After the loop it holds the last progress or
         * error code, which onPostExecute reads.
         */
        private int mProgressValue = -1;

        /**
         * Shared by doInBackground and deInit, so deinitialization waits for a running init loop
         * to leave its block.
         */
        private Object mShutdownLock = null;

        public Initializer() {
            mShutdownLock = new Object();
        }

        public void init() {
            this.execute();
        }


        /**
         * cancel(true) marks the task cancelled. The init loop checks isCancelled between
         * QCAR.init steps and stops.
         */
        public void stopInit() {
            if (this.getStatus() != Status.FINISHED) {
                this.cancel(true);
            }
        }

        public void deInit() {
            synchronized (mShutdownLock) {
                _utils.deinitializeApplicationNative();
                QCAR.deinit();
            }
        }

        /**
         * Order matters: the native side learns about initialization first, the GL view is created
         * and added next, and only then is the listener notified.
         */
        private void postInit() {
            // Done loading the tracker
            _utils.outterOnQCARInitializedNative();
            initGL();
            // Notify the listener that the tracker is initialized
            _listener.onStatusChanged(IQcarListener.QcarStatus.APPSTATUS_INIT_TRACKER);

        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            // Prevent destroy() from overlapping with initialization:
            synchronized (mShutdownLock) {
                QCAR.setInitParameters(_activity,
                        mQCARFlags, "YOUR_VUFORIA_LICENSE_KEY");
                // Each QCAR.init call advances one step. For example, returns of 30, 70 and 100
                // end the loop with 100 and the result is true. A first return of -2 ends it at
                // once with false.
                do {
                    // QCAR.init() reports progress in percents (0 ... 100%);
                    // a negative value indicates an error.
                    mProgressValue = QCAR.init();
                } while (!isCancelled() && mProgressValue >= 0
                        && mProgressValue < 100);

                // Zero counts as failure, like negative codes. If the task was cancelled,
                // AsyncTask calls onCancelled instead of onPostExecute, so postInit is skipped.
                return (mProgressValue > 0);
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            String logMessage = null;
            // Done initializing QCAR
            if (result == false) {
                // A code of -2 is reported as an unsupported device. Any other failure gets a
                // generic message.
                if (mProgressValue == -2) {
                    logMessage = "Failed to initialize QCAR "
                            + "because this device is not supported.";
                } else {
                    logMessage = "Failed to initialize QCAR.";
                }
            } else {
                postInit();
                // The camera starts only after postInit, so startCamera finds the GL view already
                // created and makes it visible.
                if (startCamera() == false) {
                    logMessage = "The camera has a too low resolution to be supported.";
                }
            }
            if (logMessage != null)
                Log.e(TAG, logMessage);
        }

    }

    /**
     * destroy QCAR - deinitializeApplicationNative, deinit
     */
    @Override
    public void destroy() {
        // Cancel first so the init loop stops early. deInit then blocks until doInBackground has
        // released the lock, and only then tears QCAR down.
        initializer.stopInit();
        initializer.deInit();
    }

    @Override
    public boolean autofocus() {
        // Returns false before initializeQcar has created the utilities.
        if (_utils != null)
            return _utils.focus();

        return false;
    }

    @Override
    public void chageLedStatus(final boolean status) {
        if (_utils != null) {
            Log.d(TAG, "LED: " + status);
            _utils.setFlashStatus(status);
        }
    }

    @Override
    public void onImageChanged(final byte[] data, final int width, final int height) {
        // Hands each frame delivered through QcarUtils straight to the listener.
        Log.e(TAG, "onImageChanged" + this.toString());
        _listener.onFrameChanged(data, width, height);
    }

    /**
     * OpenGl Init
     */
    private void initGL() {
        // Create OpenGL ES view:
        final boolean translucent = QCAR.requiresAlpha();
        // Whether the view needs a translucent surface comes from QCAR.requiresAlpha.
        mGlView = new QcarGlView(_activity);
        mGlView.init(translucent);
        mRenderer = new QcarGlViewRenderer(_activity);
        mGlView.setRenderer(mRenderer);
        // Activated before the view joins the layout, so the first frame drawn after it is
        // attached is rendered.
        mRenderer.mIsActive = true;
        System.gc();
        // Index 0 puts the GL view behind the other children of the layout, so the widgets already
        // there are drawn over the camera image.
        _layout.addView(mGlView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Starts the native camera with the current camera index and then picks a focus mode,
     * continuous if possible and normal otherwise. The GL view is shown and resumed only once it
     * exists.
     */
    private boolean startCamera() {
        if (!cameraRunning) {
            _utils.outterStartCamera();
            _utils.setAutoFocusMode();
            if (mGlView != null) {
                mGlView.setVisibility(View.VISIBLE);
                mGlView.onResume();
            }
            cameraRunning = true;
        }
        return true;
    }

    /**
     * Hides and pauses the GL view along with the camera, and clears cameraRunning so the next
     * resume starts it again.
     */
    private void stopCamera() {
        if (cameraRunning) {

            _utils.outterStopCamera();
            if (mGlView != null) {
                mGlView.setVisibility(View.INVISIBLE);
                mGlView.onPause();
            }
            cameraRunning = false;
        }
    }

    private int getInitializationFlags() {
        int flags = 2;
        return flags;
    }

    /**
     * Requests a frame only when the utilities exist and the camera is running. Otherwise the call
     * does nothing.
     */
    public void getSurfaceImage() {
        if (_utils != null && cameraRunning) {
            _utils.requireFrame();
        }
    }

    @Override
    public void setScreenRotation(final boolean value) {
        // The flag is stored first so getScreenRotation reports it even when no native side exists
        // yet to receive it.
        mLastScreenRotation = value;
        if (_utils != null) {
            _utils.outterSetActivityPortraitMode(value);
        }
    }

    @Override
    public boolean getScreenRotation() {
        return mLastScreenRotation;
    }

}
