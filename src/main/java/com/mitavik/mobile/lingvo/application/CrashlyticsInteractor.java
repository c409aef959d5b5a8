/*
 * A lazily created singleton over FirebaseCrashlytics that records the user id and a
 * screen-splitting custom key, and reports non-fatal problems. A message-only issue is wrapped in
 * a RuntimeException before recording. The three-argument form first sets each parameter as a
 * custom key and logs the message, then records the throwable.
 */
package com.mitavik.mobile.lingvo.application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper around the crash reporting tool, can be changed to any crash reporting tool
 */

public final class CrashlyticsInteractor {
    public static CrashlyticsInteractor instance;
    public FirebaseCrashlytics crashlytics;

    public CrashlyticsInteractor() {
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized CrashlyticsInteractor getInstance() {
        if (instance == null) {
            instance = new CrashlyticsInteractor();
        }
        return instance;
    }

    public enum CustomKey {
        SCREEN_SPLITTING
    }

    public void indicateScreenSplitting(boolean splitted) {
        // The enum constant's name, SCREEN_SPLITTING, is used as the key string.
        crashlytics.setCustomKey(CustomKey.SCREEN_SPLITTING.name(), splitted);
    }

    public void setUserId(String id) {
        crashlytics.setUserId(id);
    }

    public void reportNonFatalException(Exception e) {
        this.crashlytics.recordException(e);
    }

    public void reportNonFatalIssue(String s) {
        this.crashlytics.recordException(new RuntimeException(s));
    }

    public void reportNonFatalIssue(String s, Throwable e, HashMap<String, String> parameters) {
        // When parameters is null, only the message and the exception are reported.
        if(parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                this.crashlytics.setCustomKey(key, value);
            }
        }
        crashlytics.log(s);
        crashlytics.recordException(e);
    }
}
