// Stand-in for the OneSignal SDK 4.x (com.onesignal:OneSignal): keeps the context, app id, tags,
// the opened handler and the notification service extension named by the manifest meta-data
// "com.onesignal.NotificationServiceExtension". deliver() receives a push payload as the SDK does:
// the extension decides, the completed notification is shown, and opening it reaches
// NotificationOpenedReceiver, which calls the opened handler.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class OneSignal {
    private static final String TAG = "OneSignal";
    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";
    static final String EXTRA_PAYLOAD = "onesignalData";
    static final String EXTRA_ID = "androidNotificationId";
    private static final AtomicInteger lastId = new AtomicInteger();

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
        OSRemoteNotificationReceivedHandler handler = null;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String extension = metaData == null ? null : metaData.getString("com.onesignal.NotificationServiceExtension");
            if (extension != null) {
                handler = (OSRemoteNotificationReceivedHandler)
                        Class.forName(extension).getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            Log.e(TAG, "notification service extension is not available", e);
        }
        // Set once: a push that arrives meanwhile still reaches an extension.
        remoteNotificationReceivedHandler = handler;
    }

    /**
     * The id is only stored here, whereas setting it in the SDK also starts registering the device
     * with OneSignal.
     */
    public static void setAppId(String id) {
        appId = id;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    /**
     * Tags stay in this map and the log, whereas the SDK sends added and deleted tags to
     * OneSignal's servers.
     */
    public static void sendTag(String key, String value) {
        tags.put(key, value);
        Log.i(TAG, "tag " + key + "=" + value);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
        Log.i(TAG, "tag " + key + " deleted");
    }

    /**
     * A push payload arrives: the extension completes the event with the notification to show
     * (null: none; not completed: the original). Returns the shown notification's id, or -1.
     */
    public static int deliver(String rawPayload) throws JSONException {
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(new OSNotification(rawPayload));
        if (remoteNotificationReceivedHandler != null)
            remoteNotificationReceivedHandler.remoteNotificationReceived(appContext, event);
        // The event is completed with the original as soon as the handler returns, so a later
        // complete() from an extension that works asynchronously throws here, whereas the SDK
        // waits a while for that call before showing the original.
        if (!event.completed) event.complete(event.getNotification());
        OSNotification shown = event.notificationToDisplay;
        if (shown == null) return -1;

        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous",
                    NotificationManager.IMPORTANCE_DEFAULT));
        int id = lastId.incrementAndGet();
        Intent open = new Intent(appContext, NotificationOpenedReceiver.class)
                .putExtra(EXTRA_PAYLOAD, shown.getRawPayload()).putExtra(EXTRA_ID, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(appContext.getApplicationInfo().icon)
                .setContentTitle(shown.getTitle())
                .setContentText(shown.getBody())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(appContext, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (shown instanceof OSMutableNotification && ((OSMutableNotification) shown).extender != null)
            builder = ((OSMutableNotification) shown).extender.extend(builder);
        manager.notify(id, builder.build());
        return id;
    }
}
