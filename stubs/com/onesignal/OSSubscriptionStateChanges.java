package com.onesignal;

/**
 * Stand-in for OneSignal's subscription change (the SDK is not served by the registry). The app
 * reads nothing from it, so it holds nothing.
 */
public class OSSubscriptionStateChanges {
}
