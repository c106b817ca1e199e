/*
 * Drives the photo grid of a gallery under Robolectric. Each test opens a gallery by tapping rows,
 * selects photos with a long press and taps, and fires an action from the selection menu. It then
 * polls until the grid shows the server's new state. openGallery and openAlps chain launches
 * through followStartedActivity, so each step works on the controller of the screen just started.
 * shownPhotoIds reads the grid in adapter order, and refreshed reports when the swipe-refresh
 * spinner has stopped, so checks pass only after a reload has finished.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Fixes the screen size in dp so the grid lays out the same cells on every run; shownPhotoIds only
 * sees the child views the grid has attached, so the size decides how many photos can be counted.
 */
@Config(qualifiers = "w411dp-h891dp")
public class PhotoSetGridJobsTest extends AppTestBase {

    /** Opens a gallery from a row of the screen and waits for its photos, in any order. */
    private ActivityController<PhotoSetActivity> openGallery(ActivityController<?> from, String title, Long... photoIds) {
        row(from.get(), title).performClick();
        ActivityController<PhotoSetActivity> gallery = followStartedActivity(from, PhotoSetActivity.class);
        List<Long> expected = Arrays.asList(photoIds);
        // Polls because the photos load asynchronously; for 101, 102, 103 a grid showing 103, 101,
        // 102 passes, while one showing only 101, 102 keeps waiting.
        waitUntil("the photos of " + title, () -> {
            List<Long> shown = shownPhotoIds(gallery.get());
            return shown.size() == expected.size() && shown.containsAll(expected);
        });
        return gallery;
    }

    /**
     * Goes from the main screen into the Travel group and then its Alps 2019 gallery, waiting at
     * each screen for the next row before clicking, since row gives null until the list is filled.
     */
    private ActivityController<PhotoSetActivity> openAlps() {
        ActivityController<UserMainActivity> main = startMainShowingRow("Portfolio");
        row(main.get(), "Travel").performClick();
        ActivityController<GroupActivity> travel = followStartedActivity(main, GroupActivity.class);
        waitUntil("the galleries of Travel", () -> row(travel.get(), "Alps 2019") != null);
        return openGallery(travel, "Alps 2019", 101L, 102L, 103L);
    }

    /** The photos of the grid, in the order shown; a cell names its photo in the image's transition name. */
    private static List<Long> shownPhotoIds(Activity activity) {
        RecyclerView grid = find(screen(activity), RecyclerView.class);
        List<View> cells = new ArrayList<>();
        // The null check in the loop condition yields an empty list while no RecyclerView exists
        // yet, so waitUntil keeps polling instead of failing.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            cells.add(grid.getChildAt(i));
        }
        // Child views are in layout order, which can differ from adapter order, so they are sorted
        // by adapter position to give the order the user sees.
        cells.sort((a, b) -> grid.getChildAdapterPosition(a) - grid.getChildAdapterPosition(b));
        List<Long> ids = new ArrayList<>();
        for (View cell : cells) {
            // A cell whose photo view has no numeric transition name throws NumberFormatException,
            // which fails the test.
            ids.add(Long.parseLong(ViewCompat.getTransitionName(cell.findViewById(R.id.photo))));
        }
        return ids;
    }

    /** Long-presses the first photo and taps the others, then waits for all of them to show as selected. */
    private void select(Activity gallery, long first, long... more) {
        // The long press starts the selection; the following plain clicks add to it, as the wait
        // below expects every photo marked.
        photoCell(gallery, first).performLongClick();
        for (long id : more) {
            photoCell(gallery, id).performClick();
        }
        waitUntil("the selection", () -> {
            // ANDs the visibility of each photo's selected marker, so one unmarked photo keeps the
            // wait going.
            boolean shown = photoCell(gallery, first).findViewById(R.id.selected).isShown();
            for (long id : more) {
                shown &= photoCell(gallery, id).findViewById(R.id.selected).isShown();
            }
            return shown;
        });
    }

    /**
     * True once the SwipeRefreshLayout has stopped refreshing, taken as the sign that a reload has
     * finished.
     */
    private boolean refreshed(Activity activity) {
        return !find(screen(activity), SwipeRefreshLayout.class).isRefreshing();
    }

    @Test
    public void deletesSelectedPhotos() {
        ActivityController<PhotoSetActivity> alps = openAlps();

        // Deleting 101 and 102 leaves 103, and the header counters are then expected to read 0
        // photos and 1 video, so 103 counts as a video.
        select(alps.get(), 101, 102);
        clickSelectionAction(alps.get(), R.id.menu_delete);
        String question = alps.get().getString(R.string.delete_photo_question_label);
        confirm(question);

        // refreshed is checked together with the ids and counters, so the grid as it was before
        // the reload cannot satisfy the wait.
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
        clickSelectionAction(alps.get(), R.id.menu_move);
        // Move opens a group picker; choosing Portfolio and pressing select returns a result to
        // the gallery through returnTo.
        ActivityController<GroupSelectionActivity> pick = followStartedActivity(alps, GroupSelectionActivity.class);
        waitUntil("the galleries to pick from", () -> row(pick.get(), "Portfolio") != null);
        row(pick.get(), "Portfolio").performClick();
        pick.get().findViewById(R.id.select).performClick();
        returnTo(alps, pick);
        waitUntil("the video alone after a new load", () -> refreshed(alps.get())
                && shownPhotoIds(alps.get()).equals(Collections.singletonList(103L)));

        // Reopens Portfolio from a fresh main screen to check that the moved 101 and 102 now sit
        // beside its own 105 and 106.
        ActivityController<UserMainActivity> main = startMainShowingRow("Portfolio");
        openGallery(main, "Portfolio", 101L, 102L, 105L, 106L);
    }

    @Test
    public void setsAPhotoAsTheCover() {
        ActivityController<UserMainActivity> main = startMainShowingRow("Portfolio");
        ActivityController<PhotoSetActivity> portfolio = openGallery(main, "Portfolio", 105L, 106L);

        select(portfolio.get(), 106);
        clickSelectionAction(portfolio.get(), R.id.menu_set_as_cover);
        String done = portfolio.get().getString(R.string.cover_photo_set);
        waitUntil("the confirmation", () -> showsText(screen(portfolio.get()), done));

        // Checks the stored cover through the model rather than the screen, reading the photo set
        // synchronously with toBlocking().single().
        assertEquals(106, app().getModel().loadPhotoSet(true, 32).toBlocking().single().getGroupElement().getTitlePhoto().getId());
    }
}
