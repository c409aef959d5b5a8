// Stand-in for OneSignal 4.x com.onesignal.OSNotification: a notification read from the raw push
// payload (keys of OneSignal's payload: "title", "alert", "licon", "bicon", and "custom" holding
// "u" = launch URL and "a" = additional data).
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotification {
    private final String rawPayload;
    private final String title;
    private final String body;
    private final String largeIcon;
    private final String bigPicture;
    private final String launchURL;
    private final JSONObject additionalData;

    public OSNotification(String rawPayload) throws JSONException {
        this.rawPayload = rawPayload;
        JSONObject payload = new JSONObject(rawPayload);
        title = payload.optString("title", null);
        body = payload.optString("alert", null);
        largeIcon = payload.optString("licon", null);
        bigPicture = payload.optString("bicon", null);
        JSONObject custom = new JSONObject(payload.optString("custom", "{}"));
        launchURL = custom.optString("u", null);
        additionalData = custom.optJSONObject("a");
    }

    /**
     * Only these seven payload fields are read here, whereas the SDK's OSNotification also exposes
     * others such as the notification id, sound, action buttons and group key.
     */
    public String getRawPayload() { return rawPayload; }

    public String getTitle() { return title; }

    public String getBody() { return body; }

    public String getLargeIcon() { return largeIcon; }

    public String getBigPicture() { return bigPicture; }

    public String getLaunchURL() { return launchURL; }

    public JSONObject getAdditionalData() { return additionalData; }

    public OSMutableNotification mutableCopy() {
        try {
            return new OSMutableNotification(rawPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
