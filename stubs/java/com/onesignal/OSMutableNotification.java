// Stand-in for OneSignal 4.x com.onesignal.OSMutableNotification: a copy of a notification that
// keeps the NotificationCompat extender applied when the notification is built for display.
package com.onesignal;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;

public class OSMutableNotification extends OSNotification {
    public NotificationCompat.Extender extender;

    OSMutableNotification(String rawPayload) throws JSONException {
        super(rawPayload);
    }

    public void setExtender(NotificationCompat.Extender extender) {
        this.extender = extender;
    }
}
