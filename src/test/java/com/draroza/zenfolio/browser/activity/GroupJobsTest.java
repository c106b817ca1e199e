package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "w411dp-h891dp")
public class GroupJobsTest extends AppTestBase {

    /** Signs in and opens the main screen the way StartActivity routes a signed-in user. */
    private ActivityController<UserMainActivity> openMain() {
        signIn();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        ActivityController<UserMainActivity> main = follow(start, UserMainActivity.class);
        waitUntil("the user's galleries", () -> row(main.get(), "Portfolio") != null);
        return main;
    }

    /** Pauses the caller and starts the activity it asked for, as the system would. */
    private <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> type) {
        from.pause();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("Expected " + type.getSimpleName() + " to be started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Ends the finished activity and hands its result back to the caller, which comes to the front. */
    private void returnTo(ActivityController<?> caller, ActivityController<?> finished) {
        Activity done = finished.get();
        waitUntil(done.getClass().getSimpleName() + " to finish", done::isFinishing);
        finished.pause().stop().destroy();
        shadowOf(caller.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        caller.resume();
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

    /** The shown row of the screen's list whose title is the text, or null. */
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

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Dialog shownDialog(String text) {
        waitUntil("a dialog with " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && showsText(dialog.getWindow().getDecorView(), text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps an entry of the bottom sheet menu. */
    private void chooseInSheet(String entry) {
        findText(shownDialog(entry).getWindow().getDecorView(), entry).performClick();
    }

    /** Opens a row's options and taps one of them. */
    private void chooseOption(Activity activity, String title, String option) {
        row(activity, title).findViewById(R.id.options).performClick();
        ListView options = ((AlertDialog) shownDialog(option)).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (option.contentEquals((CharSequence) options.getItemAtPosition(i))) {
                shadowOf(options).performItemClick(i);
                return;
            }
        }
    }

    private void clickToolbarItem(Activity activity, int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        waitUntil("the menu item", () -> menu.findItem(id) != null && menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
    }

    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void opensAGroupThenItsGalleryAndTheGroupInfo() {
        ActivityController<UserMainActivity> main = openMain();

        row(main.get(), "Travel").performClick();
        ActivityController<GroupActivity> travel = follow(main, GroupActivity.class);
        waitUntil("the galleries of Travel", () -> row(travel.get(), "Alps 2019") != null && row(travel.get(), "City walks") != null);
        assertEquals("Travel", travel.get().getSupportActionBar().getTitle());

        row(travel.get(), "Alps 2019").performClick();
        ActivityController<PhotoSetActivity> alps = follow(travel, PhotoSetActivity.class);
        RecyclerView grid = find(screen(alps.get()), RecyclerView.class);
        waitUntil("the photos of Alps 2019", () -> grid.getChildCount() == 3
                && showsText(screen(alps.get()), "A week in the mountains"));
        alps.pause().stop().destroy();
        travel.resume();

        clickToolbarItem(travel.get(), R.id.menu_info);
        ActivityController<GroupInfoActivity> info = follow(travel, GroupInfoActivity.class);
        waitUntil("the group's details", () -> showsText(screen(info.get()), "Trips and journeys")
                && "Travel".equals(info.get().getSupportActionBar().getTitle()));
    }

    @Test
    public void createsAGroupAndAGallery() {
        ActivityController<UserMainActivity> main = openMain();

        main.get().findViewById(R.id.fabAdd).performClick();
        chooseInSheet("Group");
        ActivityController<GroupPreferencesActivity> group = follow(main, GroupPreferencesActivity.class);
        type(group.get(), R.id.title, "Winter");
        group.get().findViewById(R.id.save).performClick();
        returnTo(main, group);
        String created = main.get().getString(R.string.create_group_success_label);
        waitUntil("the new group", () -> row(main.get(), "Winter") != null && showsText(screen(main.get()), created));

        main.get().findViewById(R.id.fabAdd).performClick();
        chooseInSheet("Gallery");
        ActivityController<PhotoSetPreferencesActivity> gallery = follow(main, PhotoSetPreferencesActivity.class);
        type(gallery.get(), R.id.title, "Harbour");
        gallery.get().findViewById(R.id.save).performClick();
        returnTo(main, gallery);
        waitUntil("the new gallery", () -> row(main.get(), "Harbour") != null);

        ActivityController<UserMainActivity> again = openMain();
        waitUntil("both after a new load", () -> row(again.get(), "Winter") != null && row(again.get(), "Harbour") != null);
    }

    @Test
    public void renamesAGroup() {
        ActivityController<UserMainActivity> main = openMain();

        chooseOption(main.get(), "Travel", "Edit group");
        ActivityController<GroupPreferencesActivity> edit = follow(main, GroupPreferencesActivity.class);
        assertEquals("Travel", ((TextView) edit.get().findViewById(R.id.title)).getText().toString());
        type(edit.get(), R.id.title, "Journeys");
        edit.get().findViewById(R.id.save).performClick();
        returnTo(main, edit);
        waitUntil("the new name", () -> row(main.get(), "Journeys") != null && row(main.get(), "Travel") == null);

        ActivityController<UserMainActivity> again = openMain();
        waitUntil("the new name after a new load", () -> row(again.get(), "Journeys") != null);
    }

    @Test
    public void movesAGalleryIntoAGroup() {
        ActivityController<UserMainActivity> main = openMain();

        chooseOption(main.get(), "Portfolio", "Move");
        ActivityController<GroupSelectionActivity> select = follow(main, GroupSelectionActivity.class);
        waitUntil("the groups to pick from", () -> row(select.get(), "Travel") != null);
        row(select.get(), "Travel").performClick();
        View thisGroup = select.get().findViewById(R.id.check);
        waitUntil("Travel opened for picking", () -> thisGroup.isShown()
                && "Travel".contentEquals(((TextView) select.get().findViewById(R.id.title)).getText()));
        thisGroup.performClick();
        select.get().findViewById(R.id.select).performClick();
        returnTo(main, select);
        waitUntil("the gallery gone from the top level", () -> row(main.get(), "Portfolio") == null
                && row(main.get(), "Travel") != null);

        row(main.get(), "Travel").performClick();
        ActivityController<GroupActivity> travel = follow(main, GroupActivity.class);
        waitUntil("the gallery inside Travel", () -> row(travel.get(), "Portfolio") != null);
    }

    @Test
    public void deletesACollectionAfterConfirmation() {
        ActivityController<UserMainActivity> main = openMain();

        chooseOption(main.get(), "Best of", "Delete");
        String question = main.get().getString(R.string.delete_group_question_label, "Best of");
        ((AlertDialog) shownDialog(question)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the collection gone", () -> row(main.get(), "Best of") == null && row(main.get(), "Portfolio") != null);

        assertNull(row(openMain().get(), "Best of"));
    }
}
