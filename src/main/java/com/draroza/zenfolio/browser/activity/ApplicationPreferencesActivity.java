package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.fragment.ApplicationPreferencesFragment;

/**
 * Hosts the application settings. The boolean extra "uploadPrefOnly" limits them to the upload
 * settings.
 */
public class ApplicationPreferencesActivity extends BaseActivity implements ApplicationPreferencesFragment.OnApplicationPreferencesFragmentInteractionListener {

    private static final String ARG_UPLOAD_PREF_ONLY = "uploadPrefOnly";

    public static Intent createIntent(Context context) {
        return new Intent(context, ApplicationPreferencesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_container);

        setToolbarWithUpButton();
        getSupportActionBar().setTitle(R.string.menu_main_settings);

        if (savedInstanceState == null) {
            boolean uploadPrefOnly = getIntent().getBooleanExtra(ARG_UPLOAD_PREF_ONLY, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ApplicationPreferencesFragment.createInstance(uploadPrefOnly))
                    .commit();
        }
    }
}
