// Stand-in for the com.bugsee bug report library's Bugsee: it reports nothing remote. The launch
// options and the user's email are kept in memory and written to the Timber log.
package com.bugsee.library;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public final class Bugsee {

    private static final Map<String, Object> options = new HashMap<>();
    private static volatile String email;

    private Bugsee() {
    }

    public static void launch(Application application, String appToken, Map<String, Object> launchOptions) {
        synchronized (options) {
            options.clear();
            if (launchOptions != null) {
                options.putAll(launchOptions);
            }
        }
        Timber.d("Bugsee: launched for %s with options %s (local log only)", application.getPackageName(), launchOptions);
    }

    public static void setEmail(String value) {
        email = value;
        Timber.d("Bugsee: email %s", value);
    }
}
