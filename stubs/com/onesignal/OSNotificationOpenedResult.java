package com.onesignal;

/**
 * Stand-in for OneSignal's opened-notification result (the SDK is not served by the registry):
 * holds the notification the user opened.
 */
public class OSNotificationOpenedResult {

    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
