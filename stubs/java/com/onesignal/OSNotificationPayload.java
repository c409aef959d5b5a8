// Stand-in for OneSignal 3.x com.onesignal.OSNotificationPayload: the fields of a received push
// that the older push code reads.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
