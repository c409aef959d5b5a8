// Stand-in for the OneSignal SDK 4.x (com.onesignal:OneSignal): keeps the context, app id, tags,
// the opened handler and the notification service extension named by the manifest meta-data
// "com.onesignal.NotificationServiceExtension", for the entry that delivers push payloads.
package com.onesignal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OneSignal {
    private static final String TAG = "OneSignal";

    public static Context appContext;
    public static String appId;
    public static final Map<String, String> tags = new ConcurrentHashMap<>();
    public static OSNotificationOpenedHandler notificationOpenedHandler;
    public static OSRemoteNotificationReceivedHandler remoteNotificationReceivedHandler;

    private OneSignal() {}

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
        remoteNotificationReceivedHandler = null;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String extension = metaData == null ? null : metaData.getString("com.onesignal.NotificationServiceExtension");
            if (extension != null) {
                remoteNotificationReceivedHandler = (OSRemoteNotificationReceivedHandler)
                        Class.forName(extension).getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            Log.e(TAG, "notification service extension is not available", e);
        }
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
        Log.i(TAG, "tag " + key + "=" + value);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
        Log.i(TAG, "tag " + key + " deleted");
    }
}
