/*
 * Lets callers enable or disable motion-event splitting on a ViewGroup on any Android version. The
 * implementation is picked once, when the class loads. From Honeycomb on it forwards to the
 * platform method, and below that the call does nothing.
 */
package com.mitavik.mobile.lingvo.languages;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewGroup;

public class ViewGroupCompat {

    private static interface ViewGroupCompatImpl {
        public void setMotionEventSplittingEnabled(ViewGroup view, boolean split);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final class ViewGroupCompatHoneycomb
            implements ViewGroupCompatImpl {
        @Override
        public void setMotionEventSplittingEnabled(ViewGroup view, boolean split) {
            view.setMotionEventSplittingEnabled(split);
        }
    }

    private static final class ViewGroupCompatBase
            implements ViewGroupCompatImpl {
        @Override
        public void setMotionEventSplittingEnabled(ViewGroup view, boolean split) {
            //  MotionEvent splitting is not supported on pre-HC.
        }
    }

    public static ViewGroupCompatImpl IMPL;

    static {
        // SDK_INT is checked at runtime, so the platform call in the Honeycomb class is only
        // reached on devices that have it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new ViewGroupCompatBase();
        } else {
            IMPL = new ViewGroupCompatHoneycomb();
        }
    }

    public static void setMotionEventSplittingEnabled(ViewGroup view, boolean split) {
        IMPL.setMotionEventSplittingEnabled(view, split);
    }
}
