/*
 * Decides where the app goes on each launch or return, based on the stored auth token. With no
 * token, or with an expired one, it opens the login screen and passes the user main screen as the
 * next intent to open. With a valid token it opens the user main screen directly. Each route
 * clears the back stack, so this screen never stays behind the next one.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Intent;
import android.os.Bundle;

import com.draroza.zenfolio.browser.core.AuthManager;
import com.localytics.android.Localytics;

public class StartActivity extends BaseActivity {

    private static final boolean USER_CONTENT = true;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the launching intent to Localytics in onCreate, so launch data is recorded once
        // per creation; routing waits until onResume.
        Localytics.onNewIntent(this, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();

        AuthManager manager = getMyApplication().getAuthManager();
        // A missing token and an expired token lead to the same login route. Only a present,
        // unexpired token skips login.
        if (manager.getCurrentUserAuthtoken() == null) {
            Intents.startAndClearStack(StartActivity.this, LoginActivity.createIntent(this, UserMainActivity.createIntent(this)));
        } else {
            if (!manager.isAuthtokenExpired()) {
                Intents.startAndClearStack(StartActivity.this, UserMainActivity.createIntent(this));
            } else {
                Intents.startAndClearStack(StartActivity.this, LoginActivity.createIntent(this, UserMainActivity.createIntent(this)));
            }
        }
    }
}
