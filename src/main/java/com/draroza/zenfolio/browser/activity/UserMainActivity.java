package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.UserMainPagerAdapter;
import com.draroza.zenfolio.browser.event.ApplicationModeEvent;
import com.draroza.zenfolio.browser.fragment.FavoritesSetType;
import com.draroza.zenfolio.browser.fragment.FavoritesSetsFragment;
import com.draroza.zenfolio.browser.fragment.GroupFragment;
import com.draroza.zenfolio.browser.fragment.PendingOrdersFragment;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PendingOrder;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The signed-in user's main screen: the user's galleries and the shared favorites sets in tabs. Its
 * menu leads to the other screens; the pending orders replace the tabs until Back is pressed.
 */
public class UserMainActivity extends BaseActivity implements GroupFragment.OnGroupFragmentInteractionListener, FavoritesSetsFragment.OnFavoritesSetsFragmentInteractionListener, PendingOrdersFragment.OnPendingOrdersFragmentInteractionListener {

    private Toolbar toolbar;
    private TabLayout tabs;
    private ViewPager mainPager;
    private View container;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabs = (TabLayout) findViewById(R.id.tabs);
        mainPager = (ViewPager) findViewById(R.id.main_pager);
        container = findViewById(R.id.container);

        setSupportActionBar(toolbar);

        UserMainPagerAdapter adapter = new UserMainPagerAdapter(this, getSupportFragmentManager(), getAuthManager(), getMyApplication().getConfig());
        mainPager.setAdapter(adapter);
        tabs.setupWithViewPager(mainPager);

        // The pending orders sit on the back stack, so Back brings the tabs again.
        getSupportFragmentManager().addOnBackStackChangedListener(this::showPendingOrdersView);
        showPendingOrdersView();

        // Registered for the screen's whole life: the mode can change while it is in the back
        // stack, and the pager must know before it lays out again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The number of tabs follows the application mode, so the pager is told when the mode changes.
     */
    @Subscribe
    public void onEvent(ApplicationModeEvent event) {
        mainPager.getAdapter().notifyDataSetChanged();
    }

    private void showPendingOrdersView() {
        boolean pendingOrders = getSupportFragmentManager().getBackStackEntryCount() > 0;
        container.setVisibility(pendingOrders ? View.VISIBLE : View.GONE);
        tabs.setVisibility(pendingOrders ? View.GONE : View.VISIBLE);
        mainPager.setVisibility(pendingOrders ? View.GONE : View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(pendingOrders);
        getSupportActionBar().setTitle(pendingOrders ? getString(R.string.pending_orders_label) : getString(R.string.app_name));
        getSupportActionBar().setSubtitle(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_user_main, menu);

        setSearchAction(menu.findItem(R.id.menu_main_search_sets), query -> SearchSetsActivity.createIntent(this, query));
        setSearchAction(menu.findItem(R.id.menu_main_search_photos), query -> SearchPhotosActivity.createIntent(this, query));
        return true;
    }

    private interface SearchIntentFactory {
        Intent createIntent(String query);
    }

    /**
     * The item's search box opens the search screen with the submitted query.
     */
    private void setSearchAction(MenuItem searchItem, SearchIntentFactory factory) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchItem.collapseActionView();
                ActivityCompat.startActivity(UserMainActivity.this, factory.createIntent(query), null);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String username = getAuthManager().getCurrentUsername();
        switch (item.getItemId()) {
            case android.R.id.home:
                getSupportFragmentManager().popBackStack();
                return true;
            case R.id.menu_main_public_photos:
                ActivityCompat.startActivity(this, BrowserMainActivity.createIntent(this), null);
                return true;
            case R.id.menu_main_client_favorites:
                ActivityCompat.startActivity(this, FavoritesSetsActivity.createIntent(this, FavoritesSetType.CLIENT), null);
                return true;
            case R.id.menu_main_togo:
                ActivityCompat.startActivity(this, ToGoListActivity.createIntent(this, username), null);
                return true;
            case R.id.menu_main_upload_queue:
                ActivityCompat.startActivity(this, UploadQueueActivity.createIntent(this, username), null);
                return true;
            case R.id.menu_main_pending_orders:
                onMenuPendingOrders();
                return true;
            case R.id.menu_main_user_info:
                ActivityCompat.startActivity(this, UserInfoActivity.createIntent(this, username), null);
                return true;
            case R.id.menu_main_settings:
                ActivityCompat.startActivity(this, ApplicationPreferencesActivity.createIntent(this), null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onMenuPendingOrders() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            FragmentTransaction transaction = fm.beginTransaction();
            // The tab pages are hidden too, so their menu items leave the toolbar; Back undoes
            // the whole transaction.
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != null && fragment.getId() == R.id.main_pager) {
                    transaction.hide(fragment);
                }
            }
            transaction.add(R.id.container, PendingOrdersFragment.createInstance())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onGroupItemClick(View view, int position, GroupElement element) {
        ActivityHelper.showGroupElement(this, element);
    }

    @Override
    public void onLoadGroup(Group group) {
    }

    @Override
    public void onFavoritesSetsItemClick(View v, int favoritesSetPosition, FavoritesSet item) {
    }

    @Override
    public void onLoadFavoritesSets(List<FavoritesSet> items) {
    }

    @Override
    public void onLoadPendingOrders(List<PendingOrder> pendingOrders) {
        getSupportActionBar().setSubtitle(FormatUtils.formatItems(pendingOrders.size()));
    }
}
