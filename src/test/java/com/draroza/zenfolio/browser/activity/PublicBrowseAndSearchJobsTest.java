/*
 * Tests browsing public photos by category and searching sets and photos by text from a signed-in
 * main screen. The first test gets past the intro on the first visit and picks a category in the
 * drawer's spinner. It then switches the drawer between popular and ranked photos, and checks that
 * reopening the browser skips the intro and keeps the category. The second test submits queries
 * from the toolbar's search items and follows the found set and photo into their editors. Lists
 * are told apart by adapter class, and their order is compared through itemTitles.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.Spinner;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.GroupElementListAdapter;
import com.draroza.zenfolio.browser.adapter.PhotoSetAdapter;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.model.dto.Category;

import org.junit.Test;

import java.util.Arrays;

public class PublicBrowseAndSearchJobsTest extends AppTestBase {

    @Test
    public void setsAndPhotosOfACategoryAreBrowsedByPopularityAndByRankAfterTheIntro() {
        UserMainActivity main = startMain();
        clickMenu(main, R.id.menu_main_public_photos);
        BrowserMainActivity browser = followStartedActivity(BrowserMainActivity.class);
        // On the first visit the browser starts the intro as its own activity.
        AppIntroActivity intro = followStartedActivity(AppIntroActivity.class);
        // Clicks next until the intro finishes, whatever its number of pages; an intro that never
        // finished would keep this loop running.
        while (!intro.isFinishing()) {
            intro.findViewById(R.id.intro_next).performClick();
        }
        // The flag that the intro was shown is what lets the later visit skip it.
        assertTrue(Config.wasIntroShown());

        NavigationView drawer = browser.findViewById(R.id.nav_view);
        Spinner category = (Spinner) drawer.getMenu().findItem(R.id.menu_category).getActionView();
        // The categories load asynchronously, so the spinner starts empty.
        waitUntil("the categories", () -> category.getCount() > 0);
        select(category, "Nature");
        waitUntil("the galleries of the category", () -> "Nature".equals(browser.getSupportActionBar().getSubtitle())
                && itemTitles(list(browser, GroupElementListAdapter.class)).equals(Arrays.asList("Alps 2019")));

        // performIdentifierAction fires the drawer item as a tap on it would.
        drawer.getMenu().performIdentifierAction(R.id.nav_photos, 0);
        // The same three photos come in different orders, Sunset sea first by views and Glacier
        // first by rank.
        waitUntil("the most viewed photos first", () -> itemTitles(list(browser, PhotoSetAdapter.class))
                .equals(Arrays.asList("Sunset sea", "Mountain lake", "Glacier")));
        drawer.getMenu().performIdentifierAction(R.id.nav_rank, 0);
        waitUntil("the photos by rank", () -> itemTitles(list(browser, PhotoSetAdapter.class))
                .equals(Arrays.asList("Glacier", "Mountain lake", "Sunset sea")));

        browser.finish();
        clickMenu(main, R.id.menu_main_public_photos);
        BrowserMainActivity again = followStartedActivity(BrowserMainActivity.class);
        // No further activity was started, so the intro is not shown on the second visit.
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The category chosen on the first visit is shown again in the subtitle.
        waitUntil("the chosen category", () -> "Nature".equals(again.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void setsAndPhotosAreFoundByText() {
        UserMainActivity main = startMain();
        search(main, R.id.menu_main_search_sets, "mountains");
        SearchSetsActivity sets = followStartedActivity(SearchSetsActivity.class);
        waitUntil("the found sets", () -> itemTitles(list(sets, GroupElementListAdapter.class)).equals(Arrays.asList("Alps 2019")));
        // The found set's Edit option opens the set's editor with its title.
        chooseOption(sets, "Alps 2019", "Edit");
        PhotoSetPreferencesActivity setEditor = followStartedActivity(PhotoSetPreferencesActivity.class);
        waitUntil("the found set in its editor", () -> "Alps 2019".equals(text(setEditor, R.id.title)));

        search(main, R.id.menu_main_search_photos, "sunset");
        SearchPhotosActivity photos = followStartedActivity(SearchPhotosActivity.class);
        waitUntil("the found photos", () -> itemTitles(list(photos, PhotoSetAdapter.class)).equals(Arrays.asList("Sunset sea")));
        // The subtitle gives the number of found items.
        assertEquals("1 Item", photos.getSupportActionBar().getSubtitle().toString());
        clickItem(screen(photos), "Sunset sea");
        PhotoSetPagerActivity pager = followStartedActivity(PhotoSetPagerActivity.class);
        waitUntil("the found photo", () -> "Sunset sea".equals(pager.getSupportActionBar().getTitle()));
        clickMenu(pager, R.id.menu_edit);
        PhotoPreferencesActivity photoEditor = followStartedActivity(PhotoPreferencesActivity.class);
        waitUntil("the found photo in its editor", () -> "Sunset sea".equals(text(photoEditor, R.id.title)));
    }

    private UserMainActivity startMain() {
        signIn();
        return openMainScreen("Travel");
    }

    /** Submits the query in the search box of the toolbar item. */
    private static void search(Activity activity, int itemId, String query) {
        MenuItem item = menuItem(activity, itemId);
        // Expands the item first so its SearchView is open; passing true submits the query as if
        // the user pressed search.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    private static void select(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Spinner items are Category objects and are matched by display name; a name not found
            // fails the test.
            if (entry.equals(((Category) spinner.getItemAtPosition(i)).getDisplayName())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("No entry " + entry);
    }

    /** The shown list whose adapter is of the class. */
    private static RecyclerView list(Activity activity, Class<?> adapterClass) {
        // Several RecyclerViews can be on screen, so the one whose adapter has the wanted class is
        // taken; none found fails at once instead of returning null.
        RecyclerView list = findFirst(screen(activity), RecyclerView.class, candidate -> adapterClass.isInstance(candidate.getAdapter()));
        if (list == null) {
            throw new AssertionError("No list of " + adapterClass.getSimpleName());
        }
        return list;
    }
}
