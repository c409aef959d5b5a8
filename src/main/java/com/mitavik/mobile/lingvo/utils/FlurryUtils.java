/*
 * Wraps Flurry analytics so every static method first checks the Flurry-enabled preference and
 * returns without calling FlurryAgent when it is off. Sessions start through the agent builder,
 * using a key read from string resources.
 */
package com.mitavik.mobile.lingvo.utils;

import android.content.Context;
import android.util.Log;

import com.mitavik.mobile.lingvo.app.PreferenceUtils;
import com.mitavik.mobile.lingvo.market.R;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public final class FlurryUtils {

    public static void startFlurrySession(Context context) {
        if (!PreferenceUtils.getInstance().isFlurryEnable()) {
            return;
        }
        // Turns on verbose logging and uncaught-exception capture; a session resumed within 10000
        // ms continues the previous one.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withLogLevel(Log.VERBOSE)
                .build(context, context.getString(R.string.flurry_key));
    }

    public static void stopFlurrySession(Context context) {
        // The preference is read again on each call, so a session started while enabled is not
        // ended if the preference was since turned off.
        if (!PreferenceUtils.getInstance().isFlurryEnable()) {
            return;
        }
        FlurryAgent.onEndSession(context);
    }

    public static void logEvent(String eventString) {
        if (!PreferenceUtils.getInstance().isFlurryEnable()) {
            return;
        }
        FlurryAgent.logEvent(eventString);
    }

    /**
     * Works like the single-argument overload, but also attaches the parameter map to the event.
     */
    public static void logEvent(String eventString, Map<String, String> parameters) {
        if (!PreferenceUtils.getInstance().isFlurryEnable()) {
            return;
        }
        FlurryAgent.logEvent(eventString, parameters);
    }
}
