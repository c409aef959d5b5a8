/*
 * Starts activities: a given intent again in a new task, or this app's page in the system
 * settings.
 */
package com.mitavik.mobile.lingvo.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.mitavik.mobile.lingvo.application.LingvoApplication;

public final class IntentUtils {
    /**
     * Starts the given activity intent again in a new task.
     */
    public static void restartApp(Intent intent) {
        // The copy leaves the caller's intent unchanged, and NEW_TASK lets the intent start
        // without a calling activity.
        Intent restart = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LingvoApplication.getContext().startActivity(restart);
    }

    public static void startApplicationDetailsActivity(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
