/*
 * Drives the settings screen under Robolectric as a signed-in user and checks that its choices are
 * stored. The first test goes from the main screen's menu into the preferences. It sets the
 * default upload gallery through the gallery picker, switches the two auto-upload options and
 * edits the default access control in its own screen, handing each child screen's result back with
 * receiveResult. It then reads Config and the Model and opens a fresh preferences screen to see
 * the same values. The second test calls the Model directly for login names that never signed in.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Spinner;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.core.UserConfig;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.utils.FormatUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsJobsTest extends AppTestBase {

    @Test
    public void uploadGalleryAutoUploadWifiOnlyAndDefaultAccessAreStoredAndReadBack() {
        signIn();
        // setup() takes the activity through create, start and resume, so its options menu exists
        // before clickMenuItem is used.
        ActivityController<UserMainActivity> main = Robolectric.buildActivity(UserMainActivity.class, UserMainActivity.createIntent(app())).setup();
        waitUntil("the main screen", () -> showsText(main.get().getWindow().getDecorView(), "Portfolio"));
        shadowOf(main.get()).clickMenuItem(R.id.menu_main_settings);
        // Moves the main screen to stopped, as when another activity covers it, before the
        // recorded start of the settings screen is followed.
        main.pause().stop();
        ApplicationPreferencesActivity settings = followStartedActivity(ApplicationPreferencesActivity.class);

        // Robolectric records the gallery preference's start-for-result instead of launching it,
        // so the test builds GroupSelectionActivity itself from the recorded intent.
        UploadJobsTest.preference(settings, "defaultUploadGallery").performClick();
        Intent choose = shadowOf(settings).getNextStartedActivityForResult().intent;
        GroupSelectionActivity selection = Robolectric.buildActivity(GroupSelectionActivity.class, choose).setup().get();
        waitUntil("the galleries", () -> showsText(selection.getWindow().getDecorView(), "Portfolio"));
        clickItem(selection.getWindow().getDecorView(), "Portfolio");
        selection.findViewById(R.id.select).performClick();
        // Hands the picker's result code and intent back to settings as the system would on
        // return; without it the preference never sees the chosen gallery.
        shadowOf(settings).receiveResult(choose, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());

        // The WiFi-only switch is clicked while still enabled, before auto-upload; once
        // auto-upload is switched off, WiFi-only is expected to be disabled, and both end false in
        // Config below.
        UploadJobsTest.preference(settings, "autoUploadPhotosWhenWIFIOnly").performClick();
        UploadJobsTest.preference(settings, "autoUploadPhotos").performClick();
        assertFalse(UploadJobsTest.preference(settings, "autoUploadPhotosWhenWIFIOnly").isEnabled());

        UploadJobsTest.preference(settings, "accessControl").performClick();
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        AccessControlPreferencesActivity access = Robolectric.buildActivity(AccessControlPreferencesActivity.class, edit).setup().get();
        // Clicking is_derived is expected to clear the derived flag checked below; the spinner is
        // set by the enum's ordinal, so its entries must follow AccessType's declaration order.
        access.findViewById(R.id.is_derived).performClick();
        ((Spinner) access.findViewById(R.id.type)).setSelection(AccessType.Public.ordinal());
        waitUntil("the save button", () -> access.findViewById(R.id.save).isShown());
        access.findViewById(R.id.save).performClick();
        shadowOf(settings).receiveResult(edit, shadowOf(access).getResultCode(), shadowOf(access).getResultIntent());

        Config config = app().getConfig();
        assertFalse(config.getAutoUploadPhotos());
        assertFalse(config.getAutoUploadPhotosWhenWIFIOnly());
        AccessUpdater defaultAccess = config.getDefaultAccessControl();
        assertFalse(defaultAccess.getIsDerived());
        assertEquals(AccessType.Public, defaultAccess.getAccessType());
        // Polls the Model until the stored id reads back as PORTFOLIO (32), rather than checking
        // once.
        waitUntil("the gallery stored", () -> Long.valueOf(UploadJobsTest.PORTFOLIO)
                .equals(app().getModel().loadUserDefaultUploadGalleryId(server.loginName()).toBlocking().single()));

        // A newly built preferences activity can only show what was stored, so its summaries and
        // switch states prove the values were kept rather than held by the first screen.
        ApplicationPreferencesActivity reopened = Robolectric.buildActivity(ApplicationPreferencesActivity.class,
                ApplicationPreferencesActivity.createIntent(app())).setup().get();
        waitUntil("the stored gallery shown", () -> "Portfolio".equals(String.valueOf(UploadJobsTest.preference(reopened, "defaultUploadGallery").getSummary())));
        assertFalse(((SwitchPreferenceCompat) UploadJobsTest.preference(reopened, "autoUploadPhotos")).isChecked());
        assertFalse(((SwitchPreferenceCompat) UploadJobsTest.preference(reopened, "autoUploadPhotosWhenWIFIOnly")).isChecked());
        // Compared with FormatUtils' display name for Public, not with a literal string.
        assertEquals(FormatUtils.getAccessTypeName(AccessType.Public), String.valueOf(UploadJobsTest.preference(reopened, "accessControl").getSummary()));
    }

    @Test
    public void userConfigIsStoredForAUserWhoseGalleriesWereNeverLoaded() {
        Model model = app().getModel();
        // Login name "someone" never signed in, so no galleries were loaded for it; the store and
        // load must work regardless.
        model.storeUserDefaultUploadGalleryId("someone", UploadJobsTest.PORTFOLIO).toBlocking().single();
        assertEquals(Long.valueOf(UploadJobsTest.PORTFOLIO), model.loadUserDefaultUploadGalleryId("someone").toBlocking().single());

        // loadUserConfig is expected to return a config even for an unknown user; it is changed,
        // stored back and reloaded to read 31.
        UserConfig userConfig = model.loadUserConfig("another").toBlocking().single();
        userConfig.setUploadGalleryId(31L);
        model.storeUserConfig(userConfig).toBlocking().single();
        assertEquals(Long.valueOf(31), model.loadUserConfig("another").toBlocking().single().getUploadGalleryId());
    }
}
