// Stand-in for the com.localytics analytics library's Localytics: nothing is sent anywhere. Events
// and the customer name are only written to the Timber log, and the name is kept in memory.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Map;

import timber.log.Timber;

public final class Localytics {

    private static volatile String customerFullName;

    private Localytics() {
    }

    public static void autoIntegrate(Application application) {
        Timber.d("Localytics: integrated with %s (local log only)", application.getPackageName());
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Timber.d("Localytics: new intent %s in %s", intent, activity.getClass().getSimpleName());
    }

    public static void tagEvent(String eventName) {
        Timber.d("Localytics: event %s", eventName);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        Timber.d("Localytics: event %s %s", eventName, attributes);
    }

    public static void setCustomerFullName(String fullName) {
        customerFullName = fullName;
        Timber.d("Localytics: customer full name %s", fullName);
    }
}
