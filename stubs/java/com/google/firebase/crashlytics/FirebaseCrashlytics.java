// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): keeps the user id,
// custom keys, log lines and recorded exceptions in memory and writes them to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    public String userId;
    public final Map<String, String> customKeys = new LinkedHashMap<>();
    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> exceptions = new ArrayList<>();

    private FirebaseCrashlytics() {}

    /**
     * This never throws, unlike the library, whose getInstance needs an initialized FirebaseApp.
     */
    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public synchronized void setCustomKey(String key, boolean value) {
        setCustomKey(key, String.valueOf(value));
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.i(TAG, "key " + key + "=" + value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user " + id);
    }

    public synchronized void log(String message) {
        logs.add(message);
        Log.i(TAG, message);
    }

    /**
     * A null throwable is stored here, while the library logs a warning and ignores it.
     */
    public synchronized void recordException(Throwable throwable) {
        exceptions.add(throwable);
        Log.w(TAG, "non-fatal", throwable);
    }
}
