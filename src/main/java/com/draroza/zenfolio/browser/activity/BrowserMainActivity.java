/*
 * Runs the main browsing screen: a drawer plus tabbed pager whose pages are filtered by three
 * values, a category code, a photo set type and a sort order. The category comes from Prefs, and a
 * saved Bundle overrides all three values; every change is pushed to the pager adapter through
 * setFilters and written back on save. Category data loads on resume through the Model, off the
 * main thread. The result is cached and used to fill up to three cascading spinners in the drawer
 * and to set the toolbar subtitle. Spinner picks go through setCategory, and drawer items switch
 * page, type or sort order while keeping the check marks in step.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.BrowserMainPagerAdapter;
import com.draroza.zenfolio.browser.adapter.SpinnerCategoryAdapter;
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.DownloaderManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.Model.CategoryNode;
import com.draroza.zenfolio.browser.core.Model.CategoryResult;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.fragment.GroupFragment;
import com.draroza.zenfolio.browser.fragment.PhotoSetFragment;
import com.draroza.zenfolio.browser.utils.CategoryUtils;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Category;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BrowserMainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, PhotoSetFragment.OnPhotoSetFragmentInteractionListener, GroupFragment.OnGroupFragmentInteractionListener {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String BUNDLE_CATEGORY = "category";
    private static final String BUNDLE_PHOTOSET_TYPE = "photoSetType";
    private static final String BUNDLE_SORT_ORDER = "sortOrder";

    /**
     * Fallback category when Prefs holds nothing under PREFS_CATEGORY, the key that setCategory
     * and onSaveInstanceState write to.
     */
    private static final int DEFAULT_CATEGORY_VALUE = 12000000;
    private static final String PREFS_CATEGORY = "prefsCategory";

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tabs) TabLayout tabs;
    @BindView(R.id.main_pager) ViewPager mainPager;
    @BindView(R.id.drawer_layout) DrawerLayout drawer;
    @BindView(R.id.nav_view) NavigationView navigationView;

    /**
     * These spinners are not bound by id; onCreate takes them from the action views of three
     * drawer menu items.
     */
    Spinner spinnerCategory;
    Spinner spinnerSubCategory;
    Spinner spinnerSubCategoryDetails;

    private BrowserMainPagerAdapter adapter;

    private MenuItem menuItemGalleries;
    private MenuItem menuItemPhotoSets;
    private MenuItem menuItemPhotos;
    private MenuItem menuItemPopular;
    private MenuItem menuItemRank;

    private MenuItem menuItemCategory;
    private MenuItem menuItemSubCategory;
    private MenuItem menuItemCategoryDetails;

    //state - model
    private Integer category = DEFAULT_CATEGORY_VALUE;
    private SortOrder sortOrder = SortOrder.Popularity;
    private PhotoSetType photoSetType = PhotoSetType.Gallery;
    /**
     * Category tree from the last successful load; it stays null until then, and refreshData loads
     * only while it is null unless forced.
     */
    private Model.CategoryResult categories;

    /**
     * A single flag shared by all three spinners, so only the first selection callback from any of
     * them is dropped instead of reaching setCategory.
     */
    private boolean initialSelection = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_main);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setImmersiveMode(true);

        // Prefs is read first, then a non-null Bundle overrides it, so a recreated activity keeps
        // its in-memory filters over the stored one.
        category = Prefs.getInt(PREFS_CATEGORY, DEFAULT_CATEGORY_VALUE);

        if (savedInstanceState != null) {
            category = savedInstanceState.getInt(BUNDLE_CATEGORY);
            photoSetType = (PhotoSetType) savedInstanceState.getSerializable(BUNDLE_PHOTOSET_TYPE);
            sortOrder = (SortOrder) savedInstanceState.getSerializable(BUNDLE_SORT_ORDER);
        }

        adapter = new BrowserMainPagerAdapter(this, getSupportFragmentManager(), getAuthManager());
        mainPager.setAdapter(adapter);
        // The adapter gets the current filters right after being attached, before any tab is
        // shown.
        adapter.setFilters(category, photoSetType, sortOrder);

        // An offscreen limit equal to the page count keeps every page alive, so switching tabs
        // does not rebuild them.
        mainPager.setOffscreenPageLimit(adapter.getCount());

        tabs.setupWithViewPager(mainPager);

        // Swiping keeps the drawer check marks in step with the page; positions other than 0 and 1
        // change no marks but still close the drawer.
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        menuItemGalleries.setChecked(true);
                        menuItemPhotoSets.setChecked(false);
                        menuItemPhotos.setChecked(false);
                        break;
                    case 1:
                        menuItemGalleries.setChecked(false);
                        menuItemPhotoSets.setChecked(false);
                        menuItemPhotos.setChecked(true);
                        break;
                }
                drawer.closeDrawer(GravityCompat.START);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The toggle links the toolbar icon to the drawer, and syncState matches the icon to the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // These references let the listeners and onNavigationItemSelected set check marks by hand.
        menuItemGalleries = navigationView.getMenu().findItem(R.id.nav_galleries);
        menuItemPhotoSets = navigationView.getMenu().findItem(R.id.nav_collections);
        menuItemPhotos = navigationView.getMenu().findItem(R.id.nav_photos);

        menuItemCategory = navigationView.getMenu().findItem(R.id.menu_category);
        menuItemSubCategory = navigationView.getMenu().findItem(R.id.menu_sub_category);
        menuItemCategoryDetails = navigationView.getMenu().findItem(R.id.menu_sub_category_details);

        menuItemPopular = navigationView.getMenu().findItem(R.id.nav_popular);
        menuItemRank = navigationView.getMenu().findItem(R.id.nav_rank);

        // The casts require each category menu item's action view to be a Spinner, or onCreate
        // throws ClassCastException.
        spinnerCategory = (Spinner) menuItemCategory.getActionView();
        spinnerSubCategory = (Spinner) menuItemSubCategory.getActionView();
        spinnerSubCategoryDetails = (Spinner) menuItemCategoryDetails.getActionView();

        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(initialSelection){
                    initialSelection = false;
                    return;
                }
                // The row id is narrowed to int and used directly as the new category code.
                setCategory((int)id);
                drawer.closeDrawer(GravityCompat.START);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        spinnerCategory.setOnItemSelectedListener(itemSelectedListener);
        spinnerSubCategory.setOnItemSelectedListener(itemSelectedListener);
        spinnerSubCategoryDetails.setOnItemSelectedListener(itemSelectedListener);

        // Shows the restored sort order in the drawer; any other SortOrder value leaves both items
        // as they are.
        switch (sortOrder) {
            case Popularity:
                menuItemPopular.setChecked(true);
                menuItemRank.setChecked(false);
                break;
            case Rank:
                menuItemPopular.setChecked(false);
                menuItemRank.setChecked(true);
                break;
            default:
                break;
        }

        // Always opens the first page and checks the galleries item.
        selectItem(0);

        // The intro screen starts on top of this one whenever Config reports it has not been
        // shown.
        if (!Config.wasIntroShown()) {
            ActivityCompat.startActivity(this, AppIntroActivity.createIntent(this), null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_CATEGORY, category);
        outState.putSerializable(BUNDLE_PHOTOSET_TYPE, photoSetType);
        outState.putSerializable(BUNDLE_SORT_ORDER, sortOrder);

        // Also persisted, so a cold start with no Bundle comes back to the last category.
        Prefs.putInt(PREFS_CATEGORY, category);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // false means categories load once per activity instance; later resumes reuse the cache.
        refreshData(false);
    }

    private void refreshData(boolean forceRefresh) {
        Model model = getModel();
        if (forceRefresh || categories == null) {
            // Work runs on the IO scheduler and results come back on the main thread, where
            // setCategories updates views. doOnSubscribe and doOnUnsubscribe bracket the
            // refreshing indicator. On error only a snack bar appears and categories stays null,
            // so the next onResume tries again.
            subscribe(model.loadCategories()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> setRefreshing(true))
                    .doOnUnsubscribe(() -> setRefreshing(false))
                    .subscribe(result -> setCategories(result), e -> {
                        showSnackBar(android.R.id.content, R.string.error_while_loading_categories);
                    }, () -> {
                    }));
        }
    }

    /**
     * Jumps without animation and checks only the item for that page, leaving the others
     * untouched.
     */
    private void selectItem(int position) {
        mainPager.setCurrentItem(position, false);

        switch (position) {
            case 0:
                menuItemGalleries.setChecked(true);
                break;
            case 1:
                menuItemPhotos.setChecked(true);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the Back press; only with it closed does default handling finish
        // the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Type changes refilter and return to page 0, and the photos item only moves to page 1
        // without refiltering. Sort changes refilter but stay on the current page. Search opens
        // with the fixed text "Popular". Any other id reapplies the current filters.
        if (id == R.id.nav_galleries) {
            photoSetType = PhotoSetType.Gallery;
            adapter.setFilters(category, photoSetType, sortOrder);
            menuItemGalleries.setChecked(true);
            menuItemPhotoSets.setChecked(false);
            menuItemPhotos.setChecked(false);
            mainPager.setCurrentItem(0, true);
        } else if (id == R.id.nav_collections) {
            photoSetType = PhotoSetType.Collection;
            adapter.setFilters(category, photoSetType, sortOrder);
            mainPager.setCurrentItem(0, true);
            menuItemGalleries.setChecked(false);
            menuItemPhotoSets.setChecked(true);
            menuItemPhotos.setChecked(false);
        } else if (id == R.id.nav_photos) {
            mainPager.setCurrentItem(1, true);
            menuItemGalleries.setChecked(false);
            menuItemPhotoSets.setChecked(false);
            menuItemPhotos.setChecked(true);
        } else if (id == R.id.nav_popular) {
            sortOrder = SortOrder.Popularity;
            adapter.setFilters(category, photoSetType, sortOrder);
            menuItemPopular.setChecked(true);
            menuItemRank.setChecked(false);
        } else if (id == R.id.nav_rank) {
            sortOrder = SortOrder.Rank;
            adapter.setFilters(category, photoSetType, sortOrder);
            menuItemPopular.setChecked(false);
            menuItemRank.setChecked(true);
        } else if (id == R.id.nav_search) {
            ActivityCompat.startActivity(this, SearchSetsActivity.createIntent(this, "Popular"), null);
        } else {
            adapter.setFilters(category, photoSetType, sortOrder);
        }

        // The drawer closes after every item, and returning true lets NavigationView treat the
        // item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Stores and persists the code at once, then finds its node: the tree root for root codes,
     * otherwise a lookup in the flat node map. It refilters the pages and sets the subtitle but
     * does not refill the spinners.
     */
    private void setCategory(Integer category) {
        this.category = category;
        Prefs.putInt(PREFS_CATEGORY, category);
        CategoryNode node;
        if (!CategoryUtils.isRootCategory(category)) {
            node = categories.getCategoryNodes().get(category);
        } else {
            node = categories.getCategoryNode();
        }
        adapter.setFilters(category, photoSetType, sortOrder);
        // The root node has no Category, so its subtitle falls back to the localized "all" string.
        getSupportActionBar().setSubtitle(node.getCategory() != null ? node.getCategory().getDisplayName() : getString(R.string.all));
    }

    /**
     * Naplni spinnery podle navolene kategorie.
     *
     * @param node vybrany node, podle ktereho se plni spinnery
     */
    void fillSpinners(CategoryNode node) {

        //pokud je vybrana hlavni kategorie, tak se plni pouze prvni spinner a ostatni se schovaji
        if (CategoryUtils.isMainCategory(category)) {
            // For a main category the first spinner lists the children of its parent, i.e. the
            // category and its siblings, with the category selected.
            fillSpinner(spinnerCategory, node.getParentNode(), category);

            spinnerSubCategory.setVisibility(View.GONE);
            spinnerSubCategoryDetails.setVisibility(View.GONE);

        } else if (CategoryUtils.isSubCategory(category)) { //pokud je vybrana podkategorie, tak se plni prvni a druhy spinner

            // For a subcategory the first spinner lists the siblings of its parent, with the main
            // code derived by CategoryUtils selected; the second spinner lists the subcategory's
            // siblings.
            fillSpinner(spinnerCategory, node.getParentNode().getParentNode(), CategoryUtils.getMainCategory(category));
            fillSpinner(spinnerSubCategory, node.getParentNode(), category);

            spinnerSubCategory.setVisibility(View.VISIBLE);
            spinnerSubCategoryDetails.setVisibility(View.GONE);

        } else { //vyplni se vsechny spinnery

            // For any deeper code the tree is walked three levels up to reach the main-category
            // level. The detail spinner lists the children of the node's parent.
            fillSpinner(spinnerCategory, node.getParentNode().getParentNode().getParentNode(), CategoryUtils.getMainCategory(category));
            // The middle spinner selects the subcategory code derived from the deeper one, and the
            // last selects the category itself.
            fillSpinner(spinnerSubCategory, node.getParentNode().getParentNode(), CategoryUtils.getSubCategory(category));
            fillSpinner(spinnerSubCategoryDetails, node.getParentNode(), category);

            spinnerSubCategory.setVisibility(View.VISIBLE);
            spinnerSubCategoryDetails.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists a node's children sorted by display name with case-sensitive String.compareTo. A
     * non-root node gets an "All" entry first that carries the node's own code, so choosing it
     * selects the parent level. A null node or child map hides the spinner and gives it an empty
     * adapter.
     */
    private void fillSpinner(Spinner spinner, CategoryNode node, int selectedValue) {
        List<Category> categories;

        if (node == null || node.getChildNodes() == null) {

            categories = Collections.emptyList();
            spinner.setVisibility(View.GONE);

        } else {
            Collection<CategoryNode> values = node.getChildNodes().values();
            categories = Stream.of(values)
                    .sorted((c1, c2) -> c1.getCategory().getDisplayName().compareTo(c2.getCategory().getDisplayName()))
                    .map(CategoryNode::getCategory)
                    .collect(Collectors.toList());

            // Example: children "Portrait" and "Animals" under code X give [All(X), Animals,
            // Portrait]. With selectedValue set to Portrait's code, the loop below finds index 2.
            if (node.getCategory() != null) {
                categories.add(0, new Category(node.getCategory().getCode(), getString(R.string.all)));
            }
            spinner.setVisibility(View.VISIBLE);
        }

        SpinnerCategoryAdapter adapter = new SpinnerCategoryAdapter(android.R.layout.simple_dropdown_item_1line, categories);
        spinner.setAdapter(adapter);

        // A linear search for selectedValue; with no match, setSelection is skipped and the
        // spinner keeps its default position.
        int index = -1;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCode() == selectedValue) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            spinner.setSelection(index);
        }

    }

    /**
     * Each service getter asks the application object on every call instead of caching the result.
     */
    @Override
    public ImageLoader getImageLoader() {
        return getMyApplication().getImageLoader();
    }

    @Override
    public Model getModel() {
        return getMyApplication().getModel();
    }

    @Override
    public UploadManager getUploadManager() {
        return getMyApplication().getUploadManager();
    }


    @Override
    public AuthManager getAuthManager() {
        return getMyApplication().getAuthManager();
    }

    @Override
    public DownloaderManager getDownloadManager() {
        return getMyApplication().getDownloadManager();
    }

    @Override
    public Config getConfig() {
        return getMyApplication().getConfig();
    }

    @Override
    public ApplicationMode getApplicationMode() {
        return getMyApplication().getApplicationMode();
    }

    /**
     * Group element clicks go to ActivityHelper, which decides the screen to show.
     */
    @Override
    public void onGroupItemClick(View view, int position, GroupElement groupElement) {
        ActivityHelper.showGroupElement(this, groupElement);
    }

    /**
     * This activity does nothing with the fragments' load notifications.
     */
    @Override
    public void onLoadPhotoSet(PhotoSet photoSet) {

    }

    @Override
    public void onLoadPhotos(List<Photo> photos) {

    }

    @Override
    public void onLoadGroup(Group group) {

    }

    /**
     * Builds the explicit intent other screens use to open this activity.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, BrowserMainActivity.class);
    }

    /**
     * Caches the tree, then picks the node the way setCategory does and fills the spinners from
     * it. The subtitle changes only when the code is found in the flat category map; otherwise the
     * previous subtitle stays.
     */
    public void setCategories(CategoryResult categories) {
        this.categories = categories;

        CategoryNode node = CategoryUtils.isRootCategory(category) ? categories.getCategoryNode() : categories.getCategoryNodes().get(category);
        fillSpinners(node);

        Category cat = categories.getCategories().get(this.category);
        if(cat != null) {
            getSupportActionBar().setSubtitle(cat.getDisplayName());
        }
    }

    /**
     * A leaf node returns early without clearing the menu. Otherwise each child becomes a
     * checkable item whose id is its category code, all with order 0, so they appear in the map's
     * iteration order.
     */
    private void fillMenu(Menu menu, CategoryNode node) {
        if(node.getChildNodes() == null) return;
        menu.clear();
        for (CategoryNode child : node.getChildNodes().values()) {
            menu.add(0, child.getCategory().getCode(), 0, child.getCategory().getDisplayName())
                    .setCheckable(true);
        }
    }

    /**
     * Receives true when a category load subscribes and false when it unsubscribes.
     */
    public void setRefreshing(boolean b) {

    }
}
