/*
 * Shows long toasts and creates notification channels for the rest of the app, always through the
 * application context. showMessage turns string resources into text and hands the toast to the UI
 * thread through TaskExecutor, so callers may be on any thread. The two channel getters share
 * getNotificationChannelId, which registers a channel the first time its id is requested and
 * afterwards only returns the id.
 */
package com.mitavik.mobile.lingvo.communication;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;

public final class UserCommunication
{
    public static UserCommunication instance;

    /**
     * Created lazily and shared by the whole process; synchronized so that two concurrent first
     * calls still build only one instance.
     */
    public static synchronized UserCommunication getInstance()
    {
        if (instance == null) {
            instance = new UserCommunication();
        }
        return instance;
    }

    /**
     * Builds the toast without showing it, so the caller decides when it appears.
     */
    public Toast createMessage(String message)
    {
        return Toast.makeText(LingvoApplication.getContext(), message, Toast.LENGTH_LONG);
    }

    public String getInstallationChannelId()
    {
        return getNotificationChannelId("New Installation", R.string.installationNotificationChannelName,
                R.string.installationNotificationChannelDescription);
    }

    public String getTranslationChannelId()
    {
        return getNotificationChannelId("New Translation", R.string.translationNotificationChannelName,
                R.string.translationNotificationChannelDescription);
    }

    public void showMessage(int content)
    {
        showMessage(LingvoApplication.getContext().getString(content));
    }

    @SuppressWarnings("FieldCanBeLocal")
    public void showMessage(final String content)
    {
        // Toasts must be shown on the UI thread, so the call is handed off instead of run on the
        // caller's thread.
        TaskExecutor.getInstance().executeUiTask(new Runnable() {
            @Override
            public void run()
            {
                createMessage(content).show();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final String getNotificationChannelId(String id, int nameResourceId, int descriptionResourceId)
    {
        // Notification channels exist only from Android O on; older versions get the id back
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return id;
        }

        NotificationManager manager = (NotificationManager) LingvoApplication.getContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return id;
        }

        // An existing channel is returned as is, so changes to the settings below reach only
        // devices that have not yet created the channel.
        if (manager.getNotificationChannel(id) != null) {
            return id;
        }

        CharSequence name = LingvoApplication.getContext().getString(nameResourceId);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(id, name, importance);

        channel.setDescription(LingvoApplication.getContext().getString(descriptionResourceId));
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setShowBadge(false);
        // A null sound and disabled vibration keep the channel silent despite its high importance.
        channel.setSound(null, null);
        channel.enableVibration(false);

        manager.createNotificationChannel(channel);
        return id;
    }
}
