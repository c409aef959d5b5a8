package com.mitavik.mobile.lingvo.application;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Customizable wrapper around analytics tool used
 */
public final class AnalyticsInteractor {
    public static AnalyticsInteractor instance;

    public final FirebaseAnalytics firebaseAnalytics;

    public AnalyticsInteractor() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(LingvoApplication.getContext());
    }

    public static synchronized AnalyticsInteractor getInstance() {
        if (instance == null) {
            instance = new AnalyticsInteractor();
        }
        return instance;
    }

    /**
     * Reports only event without any parameters
     * @param eventName - name of event to report
     */
    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * Reports event with parameters
     * @param eventName - name of event to report, at most 40 characters long
     * @param parameters - collection of parameters connected with this event
     */
    public void logEvent(String eventName, Map<String, String> parameters) {
        if (eventName.length() > 40) {
            throw new IllegalArgumentException("Too long event name " + eventName);
        }
        Bundle parametersBundle = null;
        if (parameters != null) {
            parametersBundle = new Bundle();
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                parametersBundle.putString(parameter.getKey(), parameter.getValue());
            }
        }
        firebaseAnalytics.logEvent(eventName, parametersBundle);
    }

    /**
     * Enables or disables all events sending
     */
    public void manageAnalytics(boolean enable) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(enable);
    }
}
