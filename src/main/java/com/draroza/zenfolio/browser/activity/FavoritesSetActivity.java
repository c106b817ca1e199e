/*
 * Hosts a FavoritesSetFragment for one favorites set, built from the type and id extras that
 * createIntent writes. The activity hands the fragment the application's image loader, model, auth
 * and download managers. When the fragment reports that its set has loaded, the toolbar shows the
 * set's name and photo count.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.DownloaderManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.fragment.FavoritesSetFragment;
import com.draroza.zenfolio.browser.fragment.FavoritesSetType;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.utils.FormatUtils;

public class FavoritesSetActivity extends BaseActivity implements FavoritesSetFragment.OnFavoritesSetFragmentInteractionListener {

    private static final String ARG_FAVORITES_SET_TYPE = "type";
    private static final String ARG_FAVORITES_SET_ID = "id";

    @BindView(R.id.toolbar) Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorites_set);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setImmersiveMode(true);

        // A missing id extra becomes 0.
        Long photoSetId = getIntent().getLongExtra(ARG_FAVORITES_SET_ID, 0);
        FavoritesSetType favoritesSetType = (FavoritesSetType)getIntent().getSerializableExtra(ARG_FAVORITES_SET_TYPE);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the one already in the container.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FavoritesSetFragment.createInstance(favoritesSetType, photoSetId))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow just closes this activity.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the same extra keys that onCreate reads back.
     */
    public static Intent createIntent(Context context, FavoritesSetType favoritesSetType, Long photoSetId) {

        return new Intent(context, FavoritesSetActivity.class)
                .putExtra(ARG_FAVORITES_SET_TYPE, favoritesSetType)
                .putExtra(ARG_FAVORITES_SET_ID, photoSetId);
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

        // The title and subtitle stay unset until the fragment calls this with the loaded set.
        getSupportActionBar().setTitle(photoSet.getName());
        getSupportActionBar().setSubtitle(FormatUtils.formatItems(photoSet.getPhotoCount()));
    }
}
