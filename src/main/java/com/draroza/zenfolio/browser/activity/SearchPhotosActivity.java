/*
 * Shows photo search results for a query passed in the launching intent, and lets the user run new
 * searches from a search view in the toolbar. onCreate and each submitted query both go through
 * createSearchFragment, which swaps a search-type PhotoSetFragment into the container and titles
 * the toolbar after the query. The fragment reports loaded photos back through the listener
 * interface, which sets the subtitle to the item count. It also takes the image loader, model,
 * auth manager and config from the application.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.DownloaderManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.fragment.PhotoSetFragment;
import com.draroza.zenfolio.browser.fragment.PhotoSetType;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.List;

public class SearchPhotosActivity extends BaseActivity implements PhotoSetFragment.OnPhotoSetFragmentInteractionListener {

	/**
	 * Intent extra key, written by createIntent and read in onCreate.
	 */
	private static final String ARG_QUERY = "query";

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_photos);

		// Binding must follow setContentView, because the views are looked up in the inflated
		// layout.
		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String query = getIntent().getStringExtra(ARG_QUERY);

		// On recreation the fragment manager restores the existing fragment, so a fresh one is
		// created only on first launch.
		if (savedInstanceState == null) {
			createSearchFragment(query);
		}
	}

	private void createSearchFragment(String query) {
		// Uses replace rather than add, so a new search discards the previous results fragment in
		// the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.container,
				PhotoSetFragment.createInstance(PhotoSetType.SEARCH, null, query, null, com.draroza.zenfolio.model.dto.PhotoSetType.Gallery, SortOrder.Popularity)).commit();
		getSupportActionBar().setTitle(getString(R.string.search) + " '" + query + "'");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_search_photos, menu);

		MenuItem searchMenu = menu.findItem(R.id.menu_search_query);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);

		// Submitting rebuilds the fragment for the new query. Returning true marks the submit as
		// handled, while returning false from onQueryTextChange leaves typing to the SearchView's
		// default behaviour.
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
			// Home closes the activity instead of navigating to a parent.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static Intent createIntent(Context context, String query) {
		return new Intent(context, SearchPhotosActivity.class)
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
	public Config getConfig() {
		return getMyApplication().getConfig();
	}

	@Override
	public void onLoadPhotoSet(PhotoSet photoSet) {

	}

	@Override
	public void onLoadPhotos(List<Photo> photos) {
		// The subtitle shows the number of photos the fragment just loaded, formatted by
		// FormatUtils.
		getSupportActionBar().setSubtitle(FormatUtils.formatItems(photos.size()));
	}

	@Override
	public DownloaderManager getDownloadManager() {
		return null;
	}

	@Override
	public UploadManager getUploadManager() {
		return null;
	}
}
