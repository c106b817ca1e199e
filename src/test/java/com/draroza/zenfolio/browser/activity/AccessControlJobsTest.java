package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.model.dto.AccessType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "w411dp-h891dp")
public class AccessControlJobsTest extends AppTestBase {

    private ActivityController<UserMainActivity> openMain() {
        signIn();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        ActivityController<UserMainActivity> main = follow(start, UserMainActivity.class);
        waitUntil("the user's galleries", () -> row(main.get(), "Travel") != null);
        return main;
    }

    private ActivityController<GroupActivity> openTravel() {
        ActivityController<UserMainActivity> main = openMain();
        row(main.get(), "Travel").performClick();
        ActivityController<GroupActivity> travel = follow(main, GroupActivity.class);
        waitUntil("the galleries of Travel", () -> row(travel.get(), "City walks") != null);
        return travel;
    }

    private <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> type) {
        from.pause();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("Expected " + type.getSimpleName() + " to be started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    private void returnTo(ActivityController<?> caller, ActivityController<?> finished) {
        Activity done = finished.get();
        waitUntil(done.getClass().getSimpleName() + " to finish", done::isFinishing);
        finished.pause().stop().destroy();
        shadowOf(caller.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        caller.resume();
    }

    /** Leaves a preferences screen with the toolbar's up button. */
    private void leave(ActivityController<?> caller, ActivityController<?> screen) {
        shadowOf(screen.get()).clickMenuItem(android.R.id.home);
        returnTo(caller, screen);
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(Activity activity, String title) {
        RecyclerView list = find(screen(activity), RecyclerView.class);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.isShown() && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private boolean locked(Activity activity, String title) {
        return row(activity, title).findViewById(R.id.lock).isShown();
    }

    private void chooseOption(Activity activity, String title, String option) {
        row(activity, title).findViewById(R.id.options).performClick();
        waitUntil("the options", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && showsText(dialog.getWindow().getDecorView(), option);
        });
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (option.contentEquals((CharSequence) options.getItemAtPosition(i))) {
                shadowOf(options).performItemClick(i);
            }
        }
    }

    private String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.access_type)).getText().toString();
    }

    /** Opens the access screen from a preferences screen and sets the element's own access type. */
    private ActivityController<AccessControlPreferencesActivity> editAccess(ActivityController<?> preferences, AccessType type) {
        waitUntil("the access row", () -> preferences.get().findViewById(R.id.access_type).isShown());
        preferences.get().findViewById(R.id.access_type).performClick();
        ActivityController<AccessControlPreferencesActivity> access = follow(preferences, AccessControlPreferencesActivity.class);
        SwitchCompat derived = access.get().findViewById(R.id.is_derived);
        if (derived.isChecked()) {
            derived.performClick();
        }
        Spinner types = access.get().findViewById(R.id.type);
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

    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static View cell(Activity activity, long photoId) {
        RecyclerView grid = find(screen(activity), RecyclerView.class);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Long.toString(photoId).equals(ViewCompat.getTransitionName(grid.getChildAt(i).findViewById(R.id.photo)))) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Edits the selected photo from the selection's action bar. */
    private ActivityController<PhotoPreferencesActivity> editSelectedPhoto(ActivityController<PhotoSetActivity> gallery) {
        Menu menu = find(find(screen(gallery.get()), ActionBarContextView.class), ActionMenuView.class).getMenu();
        assertTrue(menu.findItem(R.id.menu_edit).isVisible());
        menu.performIdentifierAction(R.id.menu_edit, 0);
        return follow(gallery, PhotoPreferencesActivity.class);
    }

    @Test
    public void makesAGroupPrivateThenPublic() {
        ActivityController<UserMainActivity> main = openMain();
        chooseOption(main.get(), "Travel", "Edit group");
        ActivityController<GroupPreferencesActivity> edit = follow(main, GroupPreferencesActivity.class);
        save(edit, editAccess(edit, AccessType.Private));
        waitUntil("the private label", () -> label(edit.get()).equals("Private"));
        leave(main, edit);
        waitUntil("the lock on the group", () -> locked(main.get(), "Travel"));

        ActivityController<UserMainActivity> again = openMain();
        assertTrue(locked(again.get(), "Travel"));
        chooseOption(again.get(), "Travel", "Edit group");
        ActivityController<GroupPreferencesActivity> edit2 = follow(again, GroupPreferencesActivity.class);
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
        ActivityController<PhotoSetPreferencesActivity> edit = follow(travel, PhotoSetPreferencesActivity.class);
        waitUntil("the private label", () -> label(edit.get()).equals("Private"));
        ActivityController<AccessControlPreferencesActivity> access = editAccess(edit, AccessType.Password);
        type(access.get(), R.id.password, "s3cret");
        type(access.get(), R.id.confirm_password, "s3cret");
        save(edit, access);
        waitUntil("the password label", () -> label(edit.get()).equals("Password"));
        leave(travel, edit);

        ActivityController<GroupActivity> travel2 = openTravel();
        chooseOption(travel2.get(), "City walks", "Edit");
        ActivityController<PhotoSetPreferencesActivity> again = follow(travel2, PhotoSetPreferencesActivity.class);
        waitUntil("the password label after a new load", () -> label(again.get()).equals("Password"));
        again.get().findViewById(R.id.access_type).performClick();
        ActivityController<AccessControlPreferencesActivity> shown = follow(again, AccessControlPreferencesActivity.class);
        assertEquals("Password", ((Spinner) shown.get().findViewById(R.id.type)).getSelectedItem());
    }

    @Test
    public void sharesAPhotoWithAUserList() {
        ActivityController<GroupActivity> travel = openTravel();
        row(travel.get(), "Alps 2019").performClick();
        ActivityController<PhotoSetActivity> alps = follow(travel, PhotoSetActivity.class);
        waitUntil("the photo", () -> cell(alps.get(), 101) != null);
        cell(alps.get(), 101).performLongClick();
        ActivityController<PhotoPreferencesActivity> edit = editSelectedPhoto(alps);
        waitUntil("the inherited label", () -> label(edit.get()).equals("Same as containing group (Public)"));
        ActivityController<AccessControlPreferencesActivity> access = editAccess(edit, AccessType.UserList);
        type(access.get(), R.id.users, "alice,bob");
        save(edit, access);
        waitUntil("the user list label", () -> label(edit.get()).equals("Selected users"));
        leave(alps, edit);

        ActivityController<PhotoPreferencesActivity> again = editSelectedPhoto(alps);
        waitUntil("the user list label after a new load", () -> label(again.get()).equals("Selected users"));
    }
}
