/*
 * UI tests under Robolectric for the group and gallery tree on the main screen: opening a group,
 * its gallery and its info; creating groups and galleries; default access on a new gallery;
 * renaming; moving a gallery into a group; and deleting a collection. Activities are held as
 * ActivityController objects, so each test can move a screen through its lifecycle and pass
 * results back with returnTo. addFromMain wraps the add button, its bottom sheet and the editor
 * form. Changes are confirmed again on a second, freshly started main screen, or read straight
 * from the web client, so they must have reached the stub server.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The width and height qualifiers give every test the same screen size.
 */
@Config(qualifiers = "w411dp-h891dp")
public class GroupJobsTest extends AppTestBase {

    /** Taps an entry of the bottom sheet menu. */
    private void chooseInSheet(String entry) {
        // The sheet draws in its own dialog window, so the entry is looked up in that window's
        // views rather than the activity's.
        findText(dialogShowing(entry).getWindow().getDecorView(), entry).performClick();
    }

    /** Adds a group or gallery with the title through the main screen's add button and its editor. */
    private <T extends Activity> void addFromMain(ActivityController<UserMainActivity> main, String entry, Class<T> editor, String title) {
        main.get().findViewById(R.id.fabAdd).performClick();
        chooseInSheet(entry);
        // The editor is followed as a controller so that returnTo can take it back to the main
        // screen once it has saved.
        ActivityController<T> form = followStartedActivity(main, editor);
        type(form.get(), R.id.title, title);
        form.get().findViewById(R.id.save).performClick();
        returnTo(main, form);
    }

    @Test
    public void opensAGroupThenItsGalleryAndTheGroupInfo() {
        ActivityController<UserMainActivity> main = startMainShowingRow("Portfolio");

        row(main.get(), "Travel").performClick();
        ActivityController<GroupActivity> travel = followStartedActivity(main, GroupActivity.class);
        waitUntil("the galleries of Travel", () -> row(travel.get(), "Alps 2019") != null && row(travel.get(), "City walks") != null);
        assertEquals("Travel", travel.get().getSupportActionBar().getTitle());

        row(travel.get(), "Alps 2019").performClick();
        ActivityController<PhotoSetActivity> alps = followStartedActivity(travel, PhotoSetActivity.class);
        RecyclerView grid = find(screen(alps.get()), RecyclerView.class);
        waitUntil("the photos of Alps 2019", () -> grid.getChildCount() == 3
                && showsText(screen(alps.get()), "A week in the mountains"));
        // Taking the gallery screen through pause, stop and destroy, then resuming the group
        // screen, does what pressing back would, so the menu below acts on the group screen.
        alps.pause().stop().destroy();
        travel.resume();

        clickMenu(travel.get(), R.id.menu_info);
        ActivityController<GroupInfoActivity> info = followStartedActivity(travel, GroupInfoActivity.class);
        waitUntil("the group's details", () -> showsText(screen(info.get()), "Trips and journeys")
                && "Travel".equals(info.get().getSupportActionBar().getTitle()));
    }

    @Test
    public void createsAGroupAndAGallery() {
        ActivityController<UserMainActivity> main = startMainShowingRow("Portfolio");

        addFromMain(main, "Group", GroupPreferencesActivity.class, "Winter");
        // The success text comes from the app's own resources, so the wait matches it whatever its
        // wording.
        String created = main.get().getString(R.string.create_group_success_label);
        waitUntil("the new group", () -> row(main.get(), "Winter") != null && showsText(screen(main.get()), created));

        addFromMain(main, "Gallery", PhotoSetPreferencesActivity.class, "Harbour");
        waitUntil("the new gallery", () -> row(main.get(), "Harbour") != null);

        // A second main screen loads the list anew, so both items must come from stored data, not
        // from the first screen's state.
        ActivityController<UserMainActivity> again = startMainShowingRow("Portfolio");
        waitUntil("both after a new load", () -> row(again.get(), "Winter") != null && row(again.get(), "Harbour") != null);
    }

    @Test
    public void aGalleryCreatedAfterSettingPrivateDefaultAccessIsPrivate() {
        // The default access is stored in the config before the main screen starts, so the gallery
        // created below is made with it.
        AccessUpdater defaultAccess = new AccessUpdater();
        defaultAccess.setIsDerived(false);
        defaultAccess.setAccessType(AccessType.Private);
        app().getConfig().setDefaultAccessControl(defaultAccess);
        ActivityController<UserMainActivity> main = startMainShowingRow("Portfolio");

        addFromMain(main, "Gallery", PhotoSetPreferencesActivity.class, "Harbour");

        // Reads the hierarchy straight from the web client, blocking for its single response, so
        // the access type is checked on the server's copy rather than on screen.
        Group root = app().getWebClient().loadGroupHierarchy(server.loginName()).toBlocking().single().getResult();
        // get() throws when no element has the title, which fails the test.
        GroupElement harbour = root.getElements().stream().filter(e -> "Harbour".equals(e.getTitle())).findFirst().get();
        assertEquals(AccessType.Private, harbour.getAccessDescriptor().getAccessType());
    }

    @Test
    public void renamesAGroup() {
        ActivityController<UserMainActivity> main = startMainShowingRow("Portfolio");

        chooseOption(main.get(), "Travel", "Edit group");
        ActivityController<GroupPreferencesActivity> edit = followStartedActivity(main, GroupPreferencesActivity.class);
        // The editor opens with the group's current title filled in.
        assertEquals("Travel", ((TextView) edit.get().findViewById(R.id.title)).getText().toString());
        type(edit.get(), R.id.title, "Journeys");
        edit.get().findViewById(R.id.save).performClick();
        returnTo(main, edit);
        // Requires the new name to show and the old one to be gone, so a duplicated row would
        // still fail.
        waitUntil("the new name", () -> row(main.get(), "Journeys") != null && row(main.get(), "Travel") == null);

        ActivityController<UserMainActivity> again = startMainShowingRow("Portfolio");
        waitUntil("the new name after a new load", () -> row(again.get(), "Journeys") != null);
    }

    @Test
    public void movesAGalleryIntoAGroup() {
        ActivityController<UserMainActivity> main = startMainShowingRow("Portfolio");

        chooseOption(main.get(), "Portfolio", "Move");
        ActivityController<GroupSelectionActivity> select = followStartedActivity(main, GroupSelectionActivity.class);
        waitUntil("the groups to pick from", () -> row(select.get(), "Travel") != null);
        // Tapping Travel opens it inside the picker; the check view then chooses the opened group
        // itself, and the wait makes sure the title reads Travel before it is tapped.
        row(select.get(), "Travel").performClick();
        View thisGroup = select.get().findViewById(R.id.check);
        waitUntil("Travel opened for picking", () -> thisGroup.isShown()
                && "Travel".contentEquals(((TextView) select.get().findViewById(R.id.title)).getText()));
        thisGroup.performClick();
        select.get().findViewById(R.id.select).performClick();
        returnTo(main, select);
        // After the move the gallery leaves the top level, while its new parent stays there.
        waitUntil("the gallery gone from the top level", () -> row(main.get(), "Portfolio") == null
                && row(main.get(), "Travel") != null);

        row(main.get(), "Travel").performClick();
        ActivityController<GroupActivity> travel = followStartedActivity(main, GroupActivity.class);
        waitUntil("the gallery inside Travel", () -> row(travel.get(), "Portfolio") != null);
    }

    @Test
    public void deletesACollectionAfterConfirmation() {
        ActivityController<UserMainActivity> main = startMainShowingRow("Portfolio");

        chooseOption(main.get(), "Best of", "Delete");
        // The question is built from the format resource and the collection name, so confirm
        // answers that exact dialog.
        String question = main.get().getString(R.string.delete_group_question_label, "Best of");
        confirm(question);
        waitUntil("the collection gone", () -> row(main.get(), "Best of") == null && row(main.get(), "Portfolio") != null);

        // A fresh load must no longer list the deleted collection.
        assertNull(row(startMainShowingRow("Portfolio").get(), "Best of"));
    }
}
