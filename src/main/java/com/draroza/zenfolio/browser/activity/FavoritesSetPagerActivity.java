/*
 * Shows the photos of one favorites set in a FavoritesSetPagerFragment, starting at the position
 * given in the launch intent. The fragment reports page changes and load results back here, and
 * these update the toolbar title and the "current/total" subtitle. Whether the user leaves with
 * back or with the up arrow, the activity returns RESULT_OK with the pager's current position, so
 * the caller can read it through getPagerPositionFromBundle. Application services and the
 * slideshow timeout come from the application object.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.DownloaderManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.fragment.FavoritesSetPagerFragment;
import com.draroza.zenfolio.browser.fragment.FavoritesSetType;
import com.draroza.zenfolio.browser.fragment.PhotoSetPagerFragment;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.utils.FormatUtils;

public class FavoritesSetPagerActivity extends BaseActivity implements FavoritesSetPagerFragment.OnFavoritesSetPagerFragmentInteractionListener {

    private static final String ARG_FAVORITES_SET_TYPE = "type";
    private static final String ARG_FAVORITES_SET_ID = "id";
    private static final String ARG_PHOTOSET_THUMBNAIL = "photoSetThumbnail";
    private static final String ARG_POSITION = "position";

    @BindView(R.id.toolbar) Toolbar toolbar;

    private ActionBar actionBar;
    private FavoritesSetPagerFragment fragmentFavoritesSetPager;

    /**
     * Reads the position with PhotoSetPagerFragment's helper from the intent that this activity
     * returns.
     */
    public static int getPagerPositionFromBundle(Intent data) {

        return PhotoSetPagerFragment.getPagerPositionFromBundle(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorites_set_pager);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setImmersiveMode(true);

        FragmentManager fragmentManager = getSupportFragmentManager();

        Integer position;

        // After recreation this finds the restored fragment; on first creation it is null until
        // the new instance below replaces it.
        fragmentFavoritesSetPager = (FavoritesSetPagerFragment)fragmentManager.findFragmentById(R.id.container);

        if (savedInstanceState == null) {

            FavoritesSetType favoritesSetType = (FavoritesSetType)getIntent().getSerializableExtra(ARG_FAVORITES_SET_TYPE);
            Long photoSetId = getIntent().getLongExtra(ARG_FAVORITES_SET_ID, 0);
            // Starts at the first photo when no position was passed.
            position = getIntent().getIntExtra(ARG_POSITION, 0);
            ThumbnailType photoSetThumbnail = (ThumbnailType) getIntent().getSerializableExtra(ARG_PHOTOSET_THUMBNAIL);

            fragmentFavoritesSetPager = FavoritesSetPagerFragment.createInstance(favoritesSetType, photoSetId, position, photoSetThumbnail);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragmentFavoritesSetPager)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:

                Intent data = new Intent();
                // Up and back both return the pager position, so the caller sees it however the
                // user leaves.
                fragmentFavoritesSetPager.setPagerPositionToBundle(data);
                setResult(RESULT_OK, data);

                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static Intent createIntent(Context context, FavoritesSetType favoritesSetType, Long photoSetId, Integer position, ThumbnailType photoSetThumbnail) {

        return new Intent(context, FavoritesSetPagerActivity.class)
                .putExtra(ARG_FAVORITES_SET_TYPE, favoritesSetType)
                .putExtra(ARG_FAVORITES_SET_ID, photoSetId)
                .putExtra(ARG_POSITION, position)
                .putExtra(ARG_PHOTOSET_THUMBNAIL, photoSetThumbnail);
    }

    @Override
    public void onBackPressed() {

        Intent data = new Intent();
        fragmentFavoritesSetPager.setPagerPositionToBundle(data);
        setResult(RESULT_OK, data);

        super.onBackPressed();
    }

    @Override
    public void onPagerItemClicked(Photo photo) {

    }

    @Override
    public void onPagerItemChanged(int position, int photoSetSize) {

        // Positions are zero-based but shown from one, so position 0 of 12 reads "1/12".
        getSupportActionBar().setSubtitle(String.format("%d/%d", position + 1, photoSetSize));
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
    public DownloaderManager getDownloadManager() {

        return getMyApplication().getDownloadManager();
    }

    @Override
    public void onLoadFavoritesSet(FavoritesSet photoSet) {

        getSupportActionBar().setTitle(photoSet.getName());
        // Sets the subtitle to the item count; any later page change overwrites it with the
        // position text.
        getSupportActionBar().setSubtitle(FormatUtils.formatItems(photoSet.getPhotoCount()));
    }

    @Override
    public long getSlideshowTimeout() {

        // The configured slideshow speed is passed through unchanged as the timeout.
        return getMyApplication().getConfig().getSlidehowSpeed();
    }
}
