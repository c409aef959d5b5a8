// Stand-in for OneSignal 4.x com.onesignal.OSNotificationReceivedEvent: hands the received
// notification to the extension and keeps what the extension completes with (null: not shown).
package com.onesignal;

public class OSNotificationReceivedEvent {
    private final OSNotification notification;
    public boolean completed;
    public OSNotification notificationToDisplay;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public synchronized void complete(OSNotification notification) {
        if (completed) throw new IllegalStateException("The event is already completed");
        completed = true;
        notificationToDisplay = notification;
    }
}
