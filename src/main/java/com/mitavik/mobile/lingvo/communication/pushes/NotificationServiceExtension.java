/*
 * Runs for each incoming OneSignal push before it is shown. It parses the push parameters, lets
 * OneSignalInteractor store or remove the channel announcement, and then decides whether the
 * notification is displayed.
 */
package com.mitavik.mobile.lingvo.communication.pushes;

import android.content.Context;

import com.mitavik.mobile.lingvo.market.R;
import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

public class NotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(final Context context, OSNotificationReceivedEvent event) {
        OneSignalInteractor interactor = OneSignalInteractor.getInstance();
        OSNotification notification = event.getNotification();

        PushParameters parameters = interactor.getParametersFromPush(notification);
        // This runs before the skip check, so a hidden or settings-suppressed push still updates
        // its channel's announcement.
        interactor.manageAnnouncement(notification, parameters);
        OSMutableNotification mutableNotification;
        if (!interactor.toSkipPush(parameters)) {
            mutableNotification = notification.mutableCopy();
            // The extender only swaps the small icon; everything else is shown as received.
            mutableNotification.setExtender(builder -> {
                builder.setSmallIcon(R.drawable.push_icon_new);
                return builder;
            });
        } else {
            // Completing with null tells OneSignal not to display the notification.
            mutableNotification = null;
        }
        event.complete(mutableNotification);
    }
}
