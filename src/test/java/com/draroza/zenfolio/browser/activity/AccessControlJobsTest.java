/*
 * Tests changing the access type of a group, a gallery and a photo, and checks that each change
 * survives a new load. Each test follows the same steps: open the element's preferences screen,
 * open the access screen with editAccess to choose a type, return with save, wait for the label,
 * then leave with the up button. The second half of each test opens the element again on a freshly
 * started screen, so the label or lock it checks comes from a new load rather than from the screen
 * that was edited. Row lookups and waits come from AppTestBase.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.model.dto.AccessType;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Fixes one screen size, 411 by 891 dp, for every test in the class.
 */
@Config(qualifiers = "w411dp-h891dp")
public class AccessControlJobsTest extends AppTestBase {

    /**
     * The group screen is ready once the "City walks" row shows. Callers use this twice per test
     * so the second check runs on a newly loaded group.
     */
    private ActivityController<GroupActivity> openTravel() {
        ActivityController<UserMainActivity> main = startMainShowingRow("Travel");
        row(main.get(), "Travel").performClick();
        ActivityController<GroupActivity> travel = followStartedActivity(main, GroupActivity.class);
        waitUntil("the galleries of Travel", () -> row(travel.get(), "City walks") != null);
        return travel;
    }

    /** Leaves a preferences screen with the toolbar's up button. */
    private void leave(ActivityController<?> caller, ActivityController<?> screen) {
        // The toolbar's up button is reached as the android.R.id.home menu item.
        shadowOf(screen.get()).clickMenuItem(android.R.id.home);
        returnTo(caller, screen);
    }

    private boolean locked(Activity activity, String title) {
        // The row is looked up again on every call, so polling with waitUntil sees the list as it
        // is now.
        return row(activity, title).findViewById(R.id.lock).isShown();
    }

    private String label(Activity activity) {
        return text(activity, R.id.access_type);
    }

    /** Opens the access screen from a preferences screen and sets the element's own access type. */
    private ActivityController<AccessControlPreferencesActivity> editAccess(ActivityController<?> preferences, AccessType type) {
        // Waits because the access row may be shown only after the element has loaded.
        waitUntil("the access row", () -> preferences.get().findViewById(R.id.access_type).isShown());
        preferences.get().findViewById(R.id.access_type).performClick();
        ActivityController<AccessControlPreferencesActivity> access = followStartedActivity(preferences, AccessControlPreferencesActivity.class);
        SwitchCompat derived = access.get().findViewById(R.id.is_derived);
        // Clicking toggles the switch, so it is clicked only when checked. This leaves inheritance
        // off so that the spinner below sets the element's own type.
        if (derived.isChecked()) {
            derived.performClick();
        }
        Spinner types = access.get().findViewById(R.id.type);
        // Items are compared to the enum constant's name, e.g. AccessType.UserList matches the
        // item "UserList". If no item matches, the selection is left unchanged. There is no break,
        // so the last match wins.
        for (int i = 0; i < types.getCount(); i++) {
            if (type.name().equals(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        return access;
    }

    private void save(ActivityController<?> preferences, ActivityController<AccessControlPreferencesActivity> access) {
        access.get().findViewById(R.id.save).performClick();
        returnTo(preferences, access);
    }

    /** Edits the selected photo from the selection's action bar. */
    private ActivityController<PhotoPreferencesActivity> editSelectedPhoto(ActivityController<PhotoSetActivity> gallery) {
        // This works only while a photo is selected; the test makes the selection with a long
        // click.
        clickSelectionAction(gallery.get(), R.id.menu_edit);
        return followStartedActivity(gallery, PhotoPreferencesActivity.class);
    }

    @Test
    public void makesAGroupPrivateThenPublic() {
        ActivityController<UserMainActivity> main = startMainShowingRow("Travel");
        chooseOption(main.get(), "Travel", "Edit group");
        ActivityController<GroupPreferencesActivity> edit = followStartedActivity(main, GroupPreferencesActivity.class);
        // editAccess runs first, so save receives the access screen it opened.
        save(edit, editAccess(edit, AccessType.Private));
        waitUntil("the private label", () -> label(edit.get()).equals("Private"));
        leave(main, edit);
        // The lock is checked on the main screen that the up button returned to.
        waitUntil("the lock on the group", () -> locked(main.get(), "Travel"));

        // A second, newly started main screen must show the lock from a new load.
        ActivityController<UserMainActivity> again = startMainShowingRow("Travel");
        assertTrue(locked(again.get(), "Travel"));
        chooseOption(again.get(), "Travel", "Edit group");
        ActivityController<GroupPreferencesActivity> edit2 = followStartedActivity(again, GroupPreferencesActivity.class);
        assertEquals("Private", label(edit2.get()));
        save(edit2, editAccess(edit2, AccessType.Public));
        waitUntil("the public label", () -> label(edit2.get()).equals("Public"));
        leave(again, edit2);
        waitUntil("the lock gone after a new load", () -> !locked(again.get(), "Travel"));
    }

    @Test
    public void protectsAGalleryWithAPassword() {
        ActivityController<GroupActivity> travel = openTravel();
        chooseOption(travel.get(), "City walks", "Edit");
        ActivityController<PhotoSetPreferencesActivity> edit = followStartedActivity(travel, PhotoSetPreferencesActivity.class);
        // Expects "City walks" to start out Private before anything is changed.
        waitUntil("the private label", () -> label(edit.get()).equals("Private"));
        ActivityController<AccessControlPreferencesActivity> access = editAccess(edit, AccessType.Password);
        // Both fields get the same text, so the password and its confirmation match.
        type(access.get(), R.id.password, "s3cret");
        type(access.get(), R.id.confirm_password, "s3cret");
        save(edit, access);
        waitUntil("the password label", () -> label(edit.get()).equals("Password"));
        leave(travel, edit);

        ActivityController<GroupActivity> travel2 = openTravel();
        chooseOption(travel2.get(), "City walks", "Edit");
        ActivityController<PhotoSetPreferencesActivity> again = followStartedActivity(travel2, PhotoSetPreferencesActivity.class);
        waitUntil("the password label after a new load", () -> label(again.get()).equals("Password"));
        again.get().findViewById(R.id.access_type).performClick();
        ActivityController<AccessControlPreferencesActivity> shown = followStartedActivity(again, AccessControlPreferencesActivity.class);
        // The reopened access screen must preselect the stored type, not only show the label.
        assertEquals("Password", ((Spinner) shown.get().findViewById(R.id.type)).getSelectedItem());
    }

    @Test
    public void sharesAPhotoWithAUserList() {
        ActivityController<GroupActivity> travel = openTravel();
        row(travel.get(), "Alps 2019").performClick();
        ActivityController<PhotoSetActivity> alps = followStartedActivity(travel, PhotoSetActivity.class);
        waitUntil("the photo", () -> photoCell(alps.get(), 101) != null);
        // A long click selects the photo, which brings up the selection action bar used by
        // editSelectedPhoto.
        photoCell(alps.get(), 101).performLongClick();
        ActivityController<PhotoPreferencesActivity> edit = editSelectedPhoto(alps);
        // Before the change, the photo inherits Public from its group.
        waitUntil("the inherited label", () -> label(edit.get()).equals("Same as containing group (Public)"));
        ActivityController<AccessControlPreferencesActivity> access = editAccess(edit, AccessType.UserList);
        // The users are entered as one comma-separated string.
        type(access.get(), R.id.users, "alice,bob");
        save(edit, access);
        waitUntil("the user list label", () -> label(edit.get()).equals("Selected users"));
        leave(alps, edit);

        // Reopens the editor from the same gallery screen; the label must come from loading the
        // photo again.
        ActivityController<PhotoPreferencesActivity> again = editSelectedPhoto(alps);
        waitUntil("the user list label after a new load", () -> label(again.get()).equals("Selected users"));
    }
}
