// Stand-in for the Vuforia (QCAR) SDK class: only the members the app calls. It models no AR
// and no Vuforia licensing: initialisation completes at once for any non-empty key and the
// camera itself is the stand-in in com.mitavik.stubs.qcar.
package com.qualcomm.QCAR;

import android.app.Activity;

public final class QCAR {
    private static boolean initParametersSet;
    private static boolean initialized;
    private static boolean resumed;

    public static void setInitParameters(Activity activity, int flags, String licenseKey) {
        initParametersSet = activity != null && licenseKey != null && !licenseKey.isEmpty();
    }

    /**
     * Progress in percent; -1 when the parameters were not set.
     */
    public static synchronized int init() {
        if (!initParametersSet) {
            return -1;
        }
        initialized = true;
        return 100;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void deinit() {
        initialized = false;
        resumed = false;
    }

    public static synchronized void onResume() {
        resumed = initialized;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }

    public static void onSurfaceCreated() {
    }

    public static void onSurfaceChanged(int width, int height) {
    }

    public static boolean requiresAlpha() {
        return false;
    }
}
