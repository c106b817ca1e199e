/*
 * Shows group search results for a query passed in the launching intent, with a toolbar search
 * view for new queries. createSearchFragment places a search-type GroupFragment in the container
 * and titles the toolbar after the query. When the fragment reports its loaded group, onLoadGroup
 * replaces that title with the group's own title and shows its item count. Clicks on group
 * elements are handed to ActivityHelper, and shared services come from the application.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.fragment.GroupFragment;
import com.draroza.zenfolio.browser.utils.GroupElementUtils;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.draroza.zenfolio.utils.FormatUtils;

public class SearchSetsActivity extends BaseActivity implements GroupFragment.OnGroupFragmentInteractionListener {

	/**
	 * Intent extra key, shared by createIntent and onCreate.
	 */
	private static final String ARG_QUERY = "query";

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_sets);

		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String query = getIntent().getStringExtra(ARG_QUERY);

		// Runs only on first launch; after recreation the fragment manager brings back the
		// existing fragment.
		if (savedInstanceState == null) {
			createSearchFragment(query);
		}
	}

	private void createSearchFragment(String query) {
		// Replaces whatever fragment holds the container, so each submitted query swaps in fresh
		// gallery results sorted by popularity.
		getSupportFragmentManager().beginTransaction().replace(R.id.container,
				GroupFragment.createInstance(GroupFragment.GroupFragmentType.SEARCH, null, null, query, null, PhotoSetType.Gallery, SortOrder.Popularity, false)).commit();
		getSupportActionBar().setTitle(getString(R.string.search) + " '" + query + "'");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_search_sets, menu);

		MenuItem searchMenu = menu.findItem(R.id.menu_search_query);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);

		// Returning true from submit marks it handled. Returning false from text changes leaves
		// the SearchView to its default behaviour.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				createSearchFragment(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home ends the activity instead of navigating to a parent.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static Intent createIntent(Context context, String query) {
		return new Intent(context, SearchSetsActivity.class)
				.putExtra(ARG_QUERY, query);
	}

	@Override
	public ImageLoader getImageLoader() {
		return getMyApplication().getImageLoader();
	}

	@Override
	public Model getModel() {
		return getMyApplication().getModel();
	}

	@Override
	public AuthManager getAuthManager() {
		return getMyApplication().getAuthManager();
	}

	@Override
	public ApplicationMode getApplicationMode() {
		return getMyApplication().getApplicationMode();
	}

	@Override
	public void onLoadGroup(Group group) {
		// Runs after the load, so it overwrites the query title set in createSearchFragment.
		getSupportActionBar().setTitle(group.getTitle());
		// The subtitle comes from the element count computed by GroupElementUtils and is formatted
		// by FormatUtils.
		getSupportActionBar().setSubtitle(FormatUtils.formatItems(GroupElementUtils.getItemCount(group)));
	}

	@Override
	public void onGroupItemClick(View view, int position, GroupElement groupElement) {
		// Opening the tapped element is delegated to ActivityHelper, with this activity as its
		// context.
		ActivityHelper.showGroupElement(this, groupElement);
	}
}
