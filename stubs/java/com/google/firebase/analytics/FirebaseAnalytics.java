// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): keeps the collection
// switch and the events logged while collection is on, in memory, and writes them to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public boolean collectionEnabled = true;
    public final List<String> events = new ArrayList<>();
    public final List<Bundle> eventParameters = new ArrayList<>();

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle parameters) {
        if (!collectionEnabled) return;
        events.add(name);
        eventParameters.add(parameters);
        Log.i("FirebaseAnalytics", "event " + name + (parameters == null ? "" : " " + parameters));
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i("FirebaseAnalytics", "collection " + (enabled ? "on" : "off"));
    }
}
