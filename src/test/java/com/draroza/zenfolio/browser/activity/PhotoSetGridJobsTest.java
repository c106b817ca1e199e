package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "w411dp-h891dp")
public class PhotoSetGridJobsTest extends AppTestBase {

    private ActivityController<UserMainActivity> openMain() {
        signIn();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        ActivityController<UserMainActivity> main = follow(start, UserMainActivity.class);
        waitUntil("the user's galleries", () -> row(main.get(), "Portfolio") != null);
        return main;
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

    /** Opens a gallery from a row of the screen and waits for its photos, in any order. */
    private ActivityController<PhotoSetActivity> openGallery(ActivityController<?> from, String title, Long... photoIds) {
        row(from.get(), title).performClick();
        ActivityController<PhotoSetActivity> gallery = follow(from, PhotoSetActivity.class);
        List<Long> expected = Arrays.asList(photoIds);
        waitUntil("the photos of " + title, () -> {
            List<Long> shown = shownPhotoIds(gallery.get());
            return shown.size() == expected.size() && shown.containsAll(expected);
        });
        return gallery;
    }

    private ActivityController<PhotoSetActivity> openAlps() {
        ActivityController<UserMainActivity> main = openMain();
        row(main.get(), "Travel").performClick();
        ActivityController<GroupActivity> travel = follow(main, GroupActivity.class);
        waitUntil("the galleries of Travel", () -> row(travel.get(), "Alps 2019") != null);
        return openGallery(travel, "Alps 2019", 101L, 102L, 103L);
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

    /** The photos of the grid, in the order shown; a cell names its photo in the image's transition name. */
    private static List<Long> shownPhotoIds(Activity activity) {
        RecyclerView grid = find(screen(activity), RecyclerView.class);
        List<View> cells = new ArrayList<>();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            cells.add(grid.getChildAt(i));
        }
        cells.sort((a, b) -> grid.getChildAdapterPosition(a) - grid.getChildAdapterPosition(b));
        List<Long> ids = new ArrayList<>();
        for (View cell : cells) {
            ids.add(Long.parseLong(ViewCompat.getTransitionName(cell.findViewById(R.id.photo))));
        }
        return ids;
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

    /** Long-presses the first photo and taps the others, then waits for all of them to show as selected. */
    private void select(Activity gallery, long first, long... more) {
        cell(gallery, first).performLongClick();
        for (long id : more) {
            cell(gallery, id).performClick();
        }
        waitUntil("the selection", () -> {
            boolean shown = cell(gallery, first).findViewById(R.id.selected).isShown();
            for (long id : more) {
                shown &= cell(gallery, id).findViewById(R.id.selected).isShown();
            }
            return shown;
        });
    }

    /** Taps an item of the selection's action bar, which must offer it. */
    private void clickAction(Activity activity, int id) {
        Menu menu = find(find(screen(activity), ActionBarContextView.class), ActionMenuView.class).getMenu();
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
    }

    private boolean refreshed(Activity activity) {
        return !find(screen(activity), SwipeRefreshLayout.class).isRefreshing();
    }

    @Test
    public void deletesSelectedPhotos() {
        ActivityController<PhotoSetActivity> alps = openAlps();

        select(alps.get(), 101, 102);
        clickAction(alps.get(), R.id.menu_delete);
        String question = alps.get().getString(R.string.delete_photo_question_label);
        waitUntil("the question", () -> ShadowDialog.getLatestDialog() != null
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), question));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View header = screen(alps.get());
        waitUntil("the video alone after a new load", () -> refreshed(alps.get())
                && shownPhotoIds(alps.get()).equals(Collections.singletonList(103L))
                && "0".contentEquals(((TextView) header.findViewById(R.id.num_photos)).getText())
                && "1".contentEquals(((TextView) header.findViewById(R.id.num_videos)).getText()));
    }

    @Test
    public void movesSelectedPhotosToAnotherGallery() {
        ActivityController<PhotoSetActivity> alps = openAlps();

        select(alps.get(), 101, 102);
        clickAction(alps.get(), R.id.menu_move);
        ActivityController<GroupSelectionActivity> pick = follow(alps, GroupSelectionActivity.class);
        waitUntil("the galleries to pick from", () -> row(pick.get(), "Portfolio") != null);
        row(pick.get(), "Portfolio").performClick();
        pick.get().findViewById(R.id.select).performClick();
        returnTo(alps, pick);
        waitUntil("the video alone after a new load", () -> refreshed(alps.get())
                && shownPhotoIds(alps.get()).equals(Collections.singletonList(103L)));

        ActivityController<UserMainActivity> main = openMain();
        openGallery(main, "Portfolio", 101L, 102L, 105L, 106L);
    }

    @Test
    public void setsAPhotoAsTheCover() {
        ActivityController<UserMainActivity> main = openMain();
        ActivityController<PhotoSetActivity> portfolio = openGallery(main, "Portfolio", 105L, 106L);

        select(portfolio.get(), 106);
        clickAction(portfolio.get(), R.id.menu_set_as_cover);
        String done = portfolio.get().getString(R.string.cover_photo_set);
        waitUntil("the confirmation", () -> showsText(screen(portfolio.get()), done));

        assertEquals(106, app().getModel().loadPhotoSet(true, 32).toBlocking().single().getGroupElement().getTitlePhoto().getId());
    }
}
