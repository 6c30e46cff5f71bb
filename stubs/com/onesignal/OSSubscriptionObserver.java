package com.onesignal;

/**
 * Stand-in for OneSignal's subscription observer (the SDK is not served by the registry): told
 * when the push subscription changes, which never happens without a push service.
 */
public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
