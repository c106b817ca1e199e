/*
 * Tests taking groups and galleries to go, and the ToGoSyncService that copies them for offline
 * use. Each test starts the signed-in main screen, takes items to go through the UI, and opens the
 * ToGo list to read row text and icons. Service intents the app starts are drained from the shadow
 * application and handed to one service built by Robolectric, so a sync runs only when a test asks
 * for it. Checks then read the local data provider and the image loader's cache, and some move the
 * system clock while waiting for delayed or retried work. Stopping the server tests offline use
 * and sync errors.
 */
package com.draroza.zenfolio.browser.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.GroupActivity;
import com.draroza.zenfolio.browser.activity.PhotoSetActivity;
import com.draroza.zenfolio.browser.activity.PhotoSetPagerActivity;
import com.draroza.zenfolio.browser.activity.ToGoListActivity;
import com.draroza.zenfolio.browser.activity.UserMainActivity;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

public class ToGoJobsTest extends AppTestBase {

    /**
     * Group and photo set ids, passed as the groupId extra of sync intents and to the data
     * provider.
     */
    private static final long TRAVEL = 20;
    private static final long ALPS = 30;
    private static final long CITY_WALKS = 31;
    private static final long PORTFOLIO = 32;

    @Test
    public void groupAndGalleryTakenToGoAreSyncedAndShowTheirStatus() {
        UserMainActivity main = startMain();
        takeGroupToGo(main, "Travel");
        takeGalleryToGo(main, "Portfolio");
        ToGoListActivity list = openToGoList(main);
        // A row just taken to go shows that it was never synchronized before any sync runs.
        assertTrue(showsText(rowShowing(list, "Travel"), "Synchronized: Never"));

        List<Intent> syncs = startedSyncs();
        // Each item taken to go starts its own sync intent, in the order they were taken.
        assertEquals(TRAVEL, syncs.get(0).getLongExtra("groupId", 0));
        assertEquals(PORTFOLIO, syncs.get(1).getLongExtra("groupId", 0));
        // Running the syncs must put the service in the foreground with a notification.
        assertNotNull("in the foreground, as startForegroundService asks", shadowOf(runSyncs(syncs)).getLastForegroundNotification());

        waitAsTimePasses("the sync date and done icon on both rows",
                () -> showsSynced(rowShowing(list, "Travel")) && showsSynced(rowShowing(list, "Portfolio")));
        for (GroupHierarchy item : app().getDataProvider().listToGoGroupHierarchy(server.loginName())) {
            assertNotNull(item.getGroupElement().getTitle(), item.getToGoLastSynced());
        }
        GroupHierarchy travel = app().getDataProvider().getGroupHierarchy(TRAVEL, false);
        // Travel is expected to hold two photo sets, Alps and City walks, stored with their
        // photos.
        assertEquals(2, ((Group) travel.getGroupElement()).getElements().size());
        assertEquals(3, photoCount(ALPS));
        assertEquals(1, photoCount(CITY_WALKS));
        assertEquals(2, photoCount(PORTFOLIO));
        List<String> images = imageUris(ALPS, CITY_WALKS, PORTFOLIO);
        // Both a medium and a full-size image of every stored photo must be in the loader's cache.
        waitAsTimePasses("every photo's images cached", () -> app().getImageLoader().getCacheSnapshot().containsAll(images));
    }

    @Test
    public void syncedGroupOpensFromTheListWithTheStandInStopped() {
        UserMainActivity main = startMain();
        takeGroupToGo(main, "Travel");
        ToGoListActivity list = openToGoList(main);
        // Drains the intents started so far, so the next call returns only the one the sync menu
        // starts.
        startedSyncs();
        clickMenu(list, R.id.menu_sync);
        List<Intent> syncs = startedSyncs();
        // The sync-all menu sends groupId 0 rather than one item's id.
        assertEquals(0, syncs.get(0).getLongExtra("groupId", 0));
        runSyncs(syncs);
        waitUntil("the gallery's photos stored", () -> photoCount(ALPS) == 3);

        // With the server stopped, the group, gallery and photo can only come from what the sync
        // stored.
        server.stop();
        GroupActivity travel = openRow(openToGoList(main), "Travel", GroupActivity.class);
        PhotoSetActivity alps = openRow(travel, "Alps 2019", PhotoSetActivity.class);
        RecyclerView photos = find(screen(alps), RecyclerView.class);
        waitUntil("the gallery's photos", () -> photos.getAdapter().getItemCount() == 3);
        photos.getChildAt(0).performClick();
        PhotoSetPagerActivity pager = followStartedActivity(PhotoSetPagerActivity.class);
        waitUntil("the first photo", () -> showsText(screen(pager), "Mountain lake"));
    }

    @Test
    public void itemWhoseImagesCannotBeFetchedShowsTheSyncError() {
        UserMainActivity main = startMain();
        takeGalleryToGo(main, "Portfolio");
        ToGoListActivity list = openToGoList(main);
        startedSyncs();

        // The server stops before the row's sync runs, so fetching the gallery's images fails.
        server.stop();
        rowShowing(list, "Portfolio").findViewById(R.id.sync).performClick();
        List<Intent> syncs = startedSyncs();
        assertEquals(PORTFOLIO, syncs.get(0).getLongExtra("groupId", 0));
        runSyncs(syncs);

        // Moves the clock while waiting, since the error shows only after the service's delayed
        // work.
        waitAsTimePasses("the error on the row", () -> rowShowing(list, "Portfolio").findViewById(R.id.sync_icon).isShown());
        assertTrue(showsText(screen(list), "Error while synchronizing ToGo"));
    }

    @Test
    public void itemRemovedFromTheListIsNoLongerShown() {
        UserMainActivity main = startMain();
        takeGroupToGo(main, "Travel");
        takeGalleryToGo(main, "Portfolio");

        PhotoSetActivity fromList = openRow(openToGoList(main), "Portfolio", PhotoSetActivity.class);
        clickMenu(fromList, R.id.menu_togo);
        chooseDialogEntry("Remove from ToGo");
        // Waits on the data provider, since the list screen is opened anew only after the removal.
        waitUntil("the gallery off the list", () -> !app().getDataProvider().isGroupToGo(PORTFOLIO));

        ToGoListActivity list = openToGoList(main);
        assertTrue(showsText(screen(list), "Travel"));
        assertFalse(showsText(screen(list), "Portfolio"));
    }

    // ---------------------------------------------------------------- steps

    /** Also runs the sync the app started on launch, when nothing is to go yet. */
    private UserMainActivity startMain() {
        UserMainActivity main = startMainSignedIn().get();
        waitUntil("the galleries", () -> showsText(screen(main), "Portfolio"));
        // Drains and runs the launch sync so that later startedSyncs calls return only intents
        // caused by the test.
        runSyncs(startedSyncs());
        return main;
    }

    /** Long press on the row, ToGo in its options, then Take to go. */
    private void takeGroupToGo(UserMainActivity main, String title) {
        rowShowing(main, title).performLongClick();
        chooseDialogEntry("ToGo");
        chooseDialogEntry("Take to go");
        // Waits for exactly one item to go, so it works only when nothing was taken to go before.
        waitUntil(title + " to go", () -> toGoCount() == 1);
    }

    /** Opens the gallery, then Take to go from its ToGo menu. */
    private void takeGalleryToGo(UserMainActivity main, String title) {
        // Counts first so the wait does not depend on how many items were already to go.
        int before = toGoCount();
        clickMenu(openRow(main, title, PhotoSetActivity.class), R.id.menu_togo);
        chooseDialogEntry("Take to go");
        waitUntil(title + " to go", () -> toGoCount() == before + 1);
    }

    /** Waits while the clock moves on, for work that is delayed or retried after a while. */
    private void waitAsTimePasses(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            // Each check first moves the clock 100 ms, so work scheduled for later becomes due
            // while the condition is checked again.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private int toGoCount() {
        return app().getDataProvider().listToGoGroupIds(server.loginName()).size();
    }

    private ToGoListActivity openToGoList(UserMainActivity main) {
        clickMenu(main, R.id.menu_main_togo);
        ToGoListActivity list = followStartedActivity(ToGoListActivity.class);
        // Waits for at least one row, as every test opens the list only after taking an item to
        // go.
        waitUntil("the ToGo list", () -> ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        return list;
    }

    /** The ToGoSyncService intents started so far, as the system would receive them. */
    private List<Intent> startedSyncs() {
        List<Intent> syncs = new ArrayList<>();
        Intent intent;
        // Reading the next started service removes it from the shadow's queue, so intents for
        // other services are dropped here too.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(ToGoSyncService.class.getName())) {
                syncs.add(intent);
            }
        }
        return syncs;
    }

    /** Hands the intents to one service, which works through them on its own thread. */
    private ToGoSyncService runSyncs(List<Intent> syncs) {
        // create() runs the service's onCreate before any command is handed to it.
        ToGoSyncService service = Robolectric.buildIntentService(ToGoSyncService.class).create().get();
        for (int i = 0; i < syncs.size(); i++) {
            // Start ids count from 1, as the system gives them.
            service.onStartCommand(syncs.get(i), 0, i + 1);
        }
        return service;
    }

    /** The medium and full-size image URLs the sync fetches for each photo of the sets. */
    private List<String> imageUris(long... photoSetIds) {
        List<String> uris = new ArrayList<>();
        for (long id : photoSetIds) {
            // Reads the stored sets, so only photos the sync has saved are counted.
            for (Photo photo : ((PhotoSet) app().getDataProvider().getGroupHierarchy(id, true).getGroupElement()).getPhotos()) {
                uris.add(ImageHelper.getThumbnailPhotoUri(photo, ImageHelper.getMediumThumbnailType(app())));
                uris.add(ImageHelper.getThumbnailPhotoUri(photo, ImageHelper.getFullThumbnailType(app())));
            }
        }
        return uris;
    }

    private int photoCount(long photoSetId) {
        GroupHierarchy hierarchy = app().getDataProvider().getGroupHierarchy(photoSetId, true);
        // Gives 0 for a set not stored yet or stored without photos, so waits can check the count
        // before any sync has run.
        return hierarchy == null || ((PhotoSet) hierarchy.getGroupElement()).getPhotos() == null
                ? 0 : ((PhotoSet) hierarchy.getGroupElement()).getPhotos().size();
    }

    // ---------------------------------------------------------------- screen helpers

    private static boolean showsSynced(View row) {
        ImageView icon = row.findViewById(R.id.sync_icon);
        // The row must show a real date, not Never, and the visible icon must come from the done
        // drawable rather than the error state.
        return showsText(row, "Synchronized: ") && !showsText(row, "Synchronized: Never") && icon.isShown()
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_done_black_24dp;
    }

    /** The list row that shows the text. */
    private View rowShowing(Activity activity, String text) {
        waitUntil(text, () -> showsText(screen(activity), text));
        // Waits first because the list may still be loading; findShownText alone would return
        // null.
        View view = findShownText(screen(activity), text);
        assertNotNull(text, view);
        return listItemOf(view);
    }
}
