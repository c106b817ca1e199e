package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.GroupElementListAdapter;
import com.draroza.zenfolio.browser.adapter.PhotoSetAdapter;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.model.dto.Category;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublicBrowseAndSearchJobsTest extends AppTestBase {

    /** Spinners pick their entry on layout and report it then, as on a device. */
    @BeforeClass
    public static void useRealSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void restoreSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void setsAndPhotosOfACategoryAreBrowsedByPopularityAndByRankAfterTheIntro() {
        UserMainActivity main = startMain();
        clickMenu(main, R.id.menu_main_public_photos);
        BrowserMainActivity browser = followStartedActivity(BrowserMainActivity.class);
        AppIntroActivity intro = followStartedActivity(AppIntroActivity.class);
        while (!intro.isFinishing()) {
            intro.findViewById(R.id.intro_next).performClick();
        }
        assertTrue(Config.wasIntroShown());

        NavigationView drawer = browser.findViewById(R.id.nav_view);
        Spinner category = (Spinner) drawer.getMenu().findItem(R.id.menu_category).getActionView();
        waitUntil("the categories", () -> category.getCount() > 0);
        select(category, "Nature");
        waitUntil("the galleries of the category", () -> "Nature".equals(browser.getSupportActionBar().getSubtitle())
                && titles(list(browser, GroupElementListAdapter.class)).equals(Arrays.asList("Alps 2019")));

        drawer.getMenu().performIdentifierAction(R.id.nav_photos, 0);
        waitUntil("the most viewed photos first", () -> titles(list(browser, PhotoSetAdapter.class))
                .equals(Arrays.asList("Sunset sea", "Mountain lake", "Glacier")));
        drawer.getMenu().performIdentifierAction(R.id.nav_rank, 0);
        waitUntil("the photos by rank", () -> titles(list(browser, PhotoSetAdapter.class))
                .equals(Arrays.asList("Glacier", "Mountain lake", "Sunset sea")));

        browser.finish();
        clickMenu(main, R.id.menu_main_public_photos);
        BrowserMainActivity again = followStartedActivity(BrowserMainActivity.class);
        assertNull(shadowOf(app()).getNextStartedActivity());
        waitUntil("the chosen category", () -> "Nature".equals(again.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void setsAndPhotosAreFoundByText() {
        UserMainActivity main = startMain();
        search(main, R.id.menu_main_search_sets, "mountains");
        SearchSetsActivity sets = followStartedActivity(SearchSetsActivity.class);
        waitUntil("the found sets", () -> titles(list(sets, GroupElementListAdapter.class)).equals(Arrays.asList("Alps 2019")));

        search(main, R.id.menu_main_search_photos, "sunset");
        SearchPhotosActivity photos = followStartedActivity(SearchPhotosActivity.class);
        waitUntil("the found photos", () -> titles(list(photos, PhotoSetAdapter.class)).equals(Arrays.asList("Sunset sea")));
        assertEquals("1 Item", photos.getSupportActionBar().getSubtitle().toString());
    }

    private UserMainActivity startMain() {
        signIn();
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class, Intents.addClearStackFlags(UserMainActivity.createIntent(app()))).setup().get();
        waitUntil("the root group", () -> showsText(main.getWindow().getDecorView(), "Travel"));
        return main;
    }

    /** Submits the query in the search box of the toolbar item. */
    private static void search(Activity activity, int itemId, String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    /** Picks a shown item of the toolbar's menu, as a tap on it or on its overflow entry does. */
    private static void clickMenu(Activity activity, int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        MenuItem item = menu.findItem(id);
        assertTrue("Menu item not shown", item != null && item.isVisible());
        menu.performIdentifierAction(id, 0);
    }

    private static void select(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(((Category) spinner.getItemAtPosition(i)).getDisplayName())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("No entry " + entry);
    }

    /** The shown list whose adapter is of the class. */
    private static RecyclerView list(Activity activity, Class<?> adapterClass) {
        RecyclerView list = findList(activity.getWindow().getDecorView(), adapterClass);
        if (list == null) {
            throw new AssertionError("No list of " + adapterClass.getSimpleName());
        }
        return list;
    }

    private static RecyclerView findList(View view, Class<?> adapterClass) {
        if (view instanceof RecyclerView && adapterClass.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i), adapterClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The titles of the list's items, in list order. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }
}
