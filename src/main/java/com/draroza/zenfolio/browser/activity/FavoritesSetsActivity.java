/*
 * Hosts a FavoritesSetsFragment that lists the favorites sets of the type passed through
 * createIntent. The activity gives the fragment the application's image loader, model and auth
 * manager. Once the list loads, the toolbar shows a fixed title and the number of sets.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.fragment.FavoritesSetType;
import com.draroza.zenfolio.browser.fragment.FavoritesSetsFragment;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.List;

public class FavoritesSetsActivity extends BaseActivity implements FavoritesSetsFragment.OnFavoritesSetsFragmentInteractionListener {

    private static final String ARG_FAVORITES_SET_TYPE = "type";

    @BindView(R.id.toolbar) Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorites_sets);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setImmersiveMode(true);

        // A missing type extra arrives here as null and is passed on to the fragment unchanged.
        FavoritesSetType favoritesSetType = (FavoritesSetType)getIntent().getSerializableExtra(ARG_FAVORITES_SET_TYPE);
        // Adds the fragment only on first creation, so a recreated activity keeps the restored
        // fragment instead of stacking a second one.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FavoritesSetsFragment.createInstance(favoritesSetType))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this activity.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static Intent createIntent(Context context, FavoritesSetType type) {

        return new Intent(context, FavoritesSetsActivity.class)
                .putExtra(ARG_FAVORITES_SET_TYPE, type);
    }

    @Override
    public ImageLoader getImageLoader() {

        return getMyApplication().getImageLoader();
    }

    @Override
    public Model getModel() {

        return getMyApplication().getModel();
    }

    /**
     * Clicks on a set are ignored in this activity.
     */
    @Override
    public void onFavoritesSetsItemClick(View v, int position, FavoritesSet photoSet) {

    }

    @Override
    public void onLoadFavoritesSets(List<FavoritesSet> photoSets) {

        getSupportActionBar().setTitle(R.string.shared_favorites_sets);
        // The subtitle counts the sets that were loaded, not the photos inside them.
        getSupportActionBar().setSubtitle(FormatUtils.formatItems(photoSets.size()));
    }

    @Override
    public AuthManager getAuthManager() {

        return getMyApplication().getAuthManager();
    }
}
