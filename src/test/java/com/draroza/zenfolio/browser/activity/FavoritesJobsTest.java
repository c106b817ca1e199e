/*
 * UI tests run under Robolectric that cover favorites sets from start to end against the signed-in
 * stub account. The shared-set test pages through a set's photos and marks the set reviewed. The
 * client-set test opens client picks from the main menu. Two more tests pick photos in
 * presentation mode and then either save them as a shared set or discard them.
 * openPortfolioInPresentationMode and leavePresentationMode bracket each pick session, and leaving
 * the mode is what starts the save screen. Results are checked on screen and also in the app
 * model, through sharedSet and the client favorites list kept for the login name.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.model.dto.FavoritesSet;

import org.junit.Test;

public class FavoritesJobsTest extends AppTestBase {

    @Test
    public void sharedSetFromTheMainTabPagesThroughItsPhotosAndIsMarkedReviewed() {
        UserMainActivity main = startMainSignedIn().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        waitUntil("the shared set", () -> showsText(screen(main), "For print"));
        clickShownItem(screen(main), "For print");

        FavoritesSetActivity set = followStartedActivity(FavoritesSetActivity.class);
        RecyclerView photos = find(screen(set), R.id.container, RecyclerView.class);
        waitUntil("the set's photos", () -> photos.getChildCount() == 2);
        assertTrue(showsText(screen(set), "Please print these two."));

        photos.getChildAt(0).performClick();
        // The pager is started for a result, so its intent is peeked here before the pager is
        // followed; the same intent is needed later to hand the pager's result back to the set
        // screen.
        Intent pagerIntent = shadowOf(set).peekNextStartedActivityForResult().intent;
        FavoritesSetPagerActivity pager = followStartedActivity(FavoritesSetPagerActivity.class);
        // The subtitle reads position over count, so "1/2" means the first of two photos is
        // showing and the pager has loaded.
        waitUntil("the first photo", () -> "1/2".equals(String.valueOf(pager.getSupportActionBar().getSubtitle())));
        // The wait below reads this same view after paging, so it must be the view whose text
        // changes when the page changes.
        TextView photoTitle = pager.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.title);
        assertEquals("Portrait in red", photoTitle.getText().toString());
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        waitUntil("the second photo", () -> "Sunset sea".equals(photoTitle.getText().toString()));
        assertEquals("2/2", pager.getSupportActionBar().getSubtitle());
        pager.onBackPressed();
        // Robolectric does not route a finished activity's result to its caller, so the pager's
        // result code and intent are delivered by hand before the set screen is checked.
        shadowOf(set).receiveResult(pagerIntent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());

        // The review button shows while the set is unreviewed and hides once it is marked; the
        // model is then queried to confirm the flag was stored.
        View review = set.findViewById(R.id.fabReview);
        assertTrue(review.isShown());
        review.performClick();
        waitUntil("the set marked reviewed", () -> review.getVisibility() == View.GONE);
        assertTrue(sharedSet("For print").isReviewed());
    }

    @Test
    public void clientSetsFromTheMainMenuOpenTheirPhotos() {
        UserMainActivity main = startMainSignedIn().get();
        clickMenu(main, R.id.menu_main_client_favorites);

        FavoritesSetsActivity sets = followStartedActivity(FavoritesSetsActivity.class);
        waitUntil("the client set", () -> showsText(screen(sets), "Picks for the calendar"));
        // This screen lists only client sets, so the shared set from the main tab must not appear.
        assertFalse(showsText(screen(sets), "For print"));
        clickShownItem(screen(sets), "Picks for the calendar");

        FavoritesSetActivity set = followStartedActivity(FavoritesSetActivity.class);
        RecyclerView photos = find(screen(set), R.id.container, RecyclerView.class);
        waitUntil("the set's photos", () -> photos.getChildCount() == 2);
        assertEquals("Picks for the calendar", set.getSupportActionBar().getTitle());
    }

    @Test
    public void clientPicksInPresentationModeAreSavedAsASharedSet() {
        PhotoSetActivity photoSet = openPortfolioInPresentationMode();
        RecyclerView grid = find(screen(photoSet), R.id.container, RecyclerView.class);
        // Picks the first two photos; each favorite toggle must be visible, which it is only in
        // presentation mode.
        for (int i = 0; i < 2; i++) {
            View favorite = grid.getChildAt(i).findViewById(R.id.favorite);
            assertTrue(favorite.isShown());
            favorite.performClick();
        }

        SharedFavoritesSetActivity save = leavePresentationMode(photoSet);
        RecyclerView gallery = save.findViewById(R.id.gallery);
        waitUntil("the picked photos", () -> gallery.getChildCount() == 2);
        // Tapping the second picked photo asks to remove it; confirming leaves one of the two,
        // which is the count later stored.
        gallery.getChildAt(1).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, gallery.getAdapter().getItemCount());

        // Save is pressed after each field is filled, so every press reports the next empty field
        // in turn: title, then client name, then client email. A filled field's error clears, as
        // the null check shows.
        save.findViewById(R.id.save).performClick();
        assertEquals(save.getString(R.string.title_cannot_be_empty_error), inputError(save, R.id.input_title));
        type(save, R.id.title, "Wedding picks");
        save.findViewById(R.id.save).performClick();
        assertNull(inputError(save, R.id.input_title));
        assertEquals(save.getString(R.string.name_cannot_be_empty_error), inputError(save, R.id.input_client_name));
        type(save, R.id.client_name, "Dana Client");
        save.findViewById(R.id.save).performClick();
        assertEquals(save.getString(R.string.email_cannot_be_empty_error), inputError(save, R.id.input_client_email));
        type(save, R.id.client_email, "dana@example.com");
        type(save, R.id.message, "These two, please.");
        save.findViewById(R.id.save).performClick();

        // The save screen finishing is taken as the save having completed.
        waitUntil("the set saved", save::isFinishing);
        FavoritesSet saved = sharedSet("Wedding picks");
        assertEquals("Dana Client", saved.getSharerName());
        assertEquals("dana@example.com", saved.getSharerEmail());
        assertEquals(1, saved.getPhotoCount());
        // Saving also empties the client picks kept for the signed-in login.
        assertTrue(app().getModel().getClientFavoritesSet(server.loginName()).isEmpty());
    }

    @Test
    public void leavingTheSaveScreenAsksToDiscardThePicks() {
        PhotoSetActivity photoSet = openPortfolioInPresentationMode();
        RecyclerView grid = find(screen(photoSet), R.id.container, RecyclerView.class);
        grid.getChildAt(0).findViewById(R.id.favorite).performClick();
        SharedFavoritesSetActivity save = leavePresentationMode(photoSet);

        // Back asks whether to discard; the neutral answer keeps the screen open and the one pick
        // held.
        save.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(save.isFinishing());
        assertEquals(1, app().getModel().getClientFavoritesSet(server.loginName()).size());

        // Cancel asks the same question; the positive answer finishes the screen and empties the
        // picks.
        save.findViewById(R.id.cancel).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(save.isFinishing());
        assertTrue(app().getModel().getClientFavoritesSet(server.loginName()).isEmpty());
    }

    /**
     * Opens the portfolio gallery, picks the first entry of the proofing dialog and confirms it,
     * then waits until the favorite toggle shows on the first photo, so callers can start picking
     * at once.
     */
    private PhotoSetActivity openPortfolioInPresentationMode() {
        UserMainActivity main = startMainSignedIn().get();
        waitUntil("the portfolio", () -> showsText(screen(main), "Portfolio"));
        clickShownItem(screen(main), "Portfolio");
        PhotoSetActivity photoSet = followStartedActivity(PhotoSetActivity.class);
        RecyclerView grid = find(screen(photoSet), R.id.container, RecyclerView.class);
        waitUntil("the portfolio's photos", () -> grid.getChildCount() == 2);

        clickMenu(photoSet, R.id.menu_proofing);
        AlertDialog options = latestDialog();
        // performItemClick with position 0 selects the first list entry as a tap would, before the
        // dialog is confirmed.
        options.getListView().performItemClick(options.getListView().getChildAt(0), 0, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the photos in presentation mode", () -> grid.getChildAt(0).findViewById(R.id.favorite).isShown());
        return photoSet;
    }

    /**
     * Opening the proofing menu again and confirming ends presentation mode; with picks held this
     * starts the save screen, which is followed and returned.
     */
    private SharedFavoritesSetActivity leavePresentationMode(PhotoSetActivity photoSet) {
        clickMenu(photoSet, R.id.menu_proofing);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return followStartedActivity(SharedFavoritesSetActivity.class);
    }

    /**
     * Blocks for the single list that the model's observable emits, then returns the first set
     * with exactly this name, or null when none matches.
     */
    private FavoritesSet sharedSet(String name) {
        return Stream.of(app().getModel().loadSharedFavoritesSets(true).toBlocking().single())
                .filter(set -> name.equals(set.getName()))
                .findFirst()
                .orElse(null);
    }
}
