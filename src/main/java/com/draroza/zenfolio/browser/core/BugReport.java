/*
 * Sets up crash reporting with ACRA and Bugsee when the application starts, with shake-to-report
 * on and the notification-bar trigger off. After login, setEmail tags reports with the user's
 * email.
 */
package com.draroza.zenfolio.browser.core;

import android.app.Application;

import com.bugsee.library.Bugsee;

import java.util.HashMap;

import org.acra.ACRA;

public class BugReport {

    public static void init(Application app) {
        ACRA.init(app);
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("ShakeToReport", true);
        options.put("NotificationBarTrigger", false);
        Bugsee.launch(app, "YOUR_BUGSEE_APP_TOKEN", options);
    }

    public static void setEmail(String email) {
        Bugsee.setEmail(email);
    }

}
