/*
 * Shows the list of offline ("to go") groups for the user named in the launching intent by hosting
 * a ToGoListFragment. It is also that fragment's listener. It gives the fragment the
 * application-wide image loader, auth manager and model. It shows the loaded list's size as the
 * toolbar subtitle and opens a tapped group element through ActivityHelper.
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
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.fragment.ToGoListFragment;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.List;

public class ToGoListActivity extends BaseActivity implements ToGoListFragment.OnToGoListFragmentInteractionListener {

    /**
     * Extra key that createIntent writes and onCreate reads. Both must use this same key.
     */
    private static final String ARG_USERNAME = "username";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_togo_list);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setImmersiveMode(true);

        String userName = getIntent().getStringExtra(ARG_USERNAME);

        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the fragment itself, and replacing it again would discard that restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, ToGoListFragment.createInstance(userName)).commit();
        }

        // Records an analytics event each time the activity is created, including after a
        // configuration change.
        LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_OFFLINE_LIST_ACCESS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes this activity, returning to whatever screen started
        // it.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the intent that onCreate expects; username may be null, in which case the fragment is
     * created with a null user name.
     */
    public static Intent createIntent(Context context, String username) {
        return new Intent(context, ToGoListActivity.class)
                .putExtra(ARG_USERNAME, username);
    }

    @Override
    public ImageLoader getImageLoader() {
        return getMyApplication().getImageLoader();
    }

    @Override
    public AuthManager getAuthManager() {
        return getMyApplication().getAuthManager();
    }

    @Override
    public Model getModel() {
        return getMyApplication().getModel();
    }

    @Override
    public void onLoadToGoList(List<GroupHierarchy> toGoList) {
        // Called by the fragment after loading; the subtitle shows the item count formatted by
        // FormatUtils, e.g. a list of 3 groups gives formatItems(3).
        getSupportActionBar().setSubtitle(FormatUtils.formatItems(toGoList.size()));
    }

    @Override
    public ApplicationMode getApplicationMode() {
        return null;
    }

    @Override
    public void onGroupItemClick(View view, int position, GroupElement element) {
        // Navigation for a tapped element is delegated entirely to
        // ActivityHelper.showGroupElement.
        ActivityHelper.showGroupElement(this, element);
    }
}
