/*
 * Shows a single photo set by hosting PhotoSetFragment, and finishes at once when no set id or
 * fragment set type can be found. The id comes either from a VIEW intent's URI or from the extras
 * written by createIntent. The activity passes app-wide services to the fragment through its
 * listener interface and updates the toolbar title and subtitle from the fragment's load
 * callbacks. In proofing mode, back and Up are passed to the fragment and do not close the screen
 * directly.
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
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.DownloaderManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.fragment.PhotoSetFragment;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.List;

import timber.log.Timber;

public class PhotoSetActivity extends BaseActivity implements PhotoSetFragment.OnPhotoSetFragmentInteractionListener
{
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private PhotoSetFragment fragment;

    /**
     * ARG_TYPE holds the fragment's PhotoSetType and ARG_PHOTOSET_TYPE holds the model's
     * PhotoSetType; the two are different enums with the same simple name.
     */
    private static final String ARG_PHOTOSET_ID = "id";
    private static final String ARG_PHOTOSET_TYPE = "type";
    private static final String ARG_TYPE = "photoSetType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoset);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setImmersiveMode(true);

        // Named in full because the imported PhotoSetType is the model enum.
        com.draroza.zenfolio.browser.fragment.PhotoSetType photoSetType = null;
        Long photoSetId = null;
        PhotoSetType type = null;

        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            // The first character of the last path segment is dropped before parsing. Example: the
            // segment "x1234" gives the id 1234.
            String stringPhotoSetId = intent.getData().getLastPathSegment();
            if (stringPhotoSetId != null) {
                try {
                    photoSetId = Long.parseLong(stringPhotoSetId.substring(1));
                } catch(NumberFormatException e) {
                    // photoSetId stays null here, so the check below also finishes the activity
                    // and no fragment is created.
                    Timber.e(e, "Invalid format of photoset id!");
                    finish();
                }
            }
            // Links always open as USER sets, and the model set type stays null.
            photoSetType = com.draroza.zenfolio.browser.fragment.PhotoSetType.USER;
        } else {
            // A missing id extra becomes 0, so on this path only a missing fragment type finishes
            // the activity.
            photoSetId = getIntent().getLongExtra(ARG_PHOTOSET_ID, 0);
            photoSetType = (com.draroza.zenfolio.browser.fragment.PhotoSetType) getIntent().getSerializableExtra(ARG_TYPE);
            type = (PhotoSetType) getIntent().getSerializableExtra(ARG_PHOTOSET_TYPE);
        }

        if (photoSetId == null || photoSetType == null) {
            finish();
        } else {
            // The fragment is created only on a first start. After recreation the fragment manager
            // has already restored it, so only the reference is fetched again.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment = PhotoSetFragment.createInstance(photoSetType, photoSetId.longValue(), null, null, type, null)).commit();
            } else {
                fragment = (PhotoSetFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (onGoBack()) {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns whether the activity may close. In PROOFING mode the fragment is asked to leave
     * client presentation, and false is returned so that neither Up nor back closes the screen
     * directly.
     */
    private boolean onGoBack()
    {
        if (getMyApplication().getApplicationMode() == ApplicationMode.PROOFING) {
            fragment.askLeaveClientPresentationMode();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        if (onGoBack()) {
            super.onBackPressed();
        }
    }

    public static Intent createIntent(Context context, com.draroza.zenfolio.browser.fragment.PhotoSetType photoSetType, PhotoSetType type, Long photoSetId) {
        return new Intent(context, PhotoSetActivity.class)
                .putExtra(ARG_TYPE, photoSetType)
                .putExtra(ARG_PHOTOSET_TYPE, type)
                .putExtra(ARG_PHOTOSET_ID, photoSetId);
    }

    /**
     * These getters let the fragment reach the shared application services through its listener.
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
    public void onLoadPhotoSet(PhotoSet set) {
        getSupportActionBar().setTitle(set.getTitle());
        // The subtitle first shows the set's stated photo count; onLoadPhotos later replaces it
        // with the number of photos actually loaded.
        getSupportActionBar().setSubtitle(FormatUtils.formatItems(set.getPhotoCount()));
    }

    @Override
    public void onLoadPhotos(List<Photo> photos) {
        getSupportActionBar().setSubtitle(FormatUtils.formatItems(photos.size()));
    }


}
