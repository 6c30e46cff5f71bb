package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for OneSignal's notification (the SDK is not served by the registry): holds the
 * additional data sent with the notification.
 */
public class OSNotification {

    private final JSONObject additionalData;

    public OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
