// Stand-in for OneSignal 4.x com.onesignal.NotificationOpenedReceiver: the invisible activity that
// a shown notification's content intent starts; it removes the notification, hands it to the
// opened handler and finishes.
package com.onesignal;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

import org.json.JSONException;

public class NotificationOpenedReceiver extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(getIntent().getIntExtra(OneSignal.EXTRA_ID, 0));
        String payload = getIntent().getStringExtra(OneSignal.EXTRA_PAYLOAD);
        try {
            if (payload != null && OneSignal.notificationOpenedHandler != null)
                OneSignal.notificationOpenedHandler.notificationOpened(
                        new OSNotificationOpenedResult(new OSNotification(payload)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}
