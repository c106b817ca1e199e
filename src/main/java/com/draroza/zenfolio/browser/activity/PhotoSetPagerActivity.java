/*
 * Hosts a single PhotoSetPagerFragment that pages through the photos of a set. It passes the
 * launch parameters from intent extras into the fragment and reports the final pager position and
 * a changed flag back to the caller. Callers build the launch intent with createIntent and read
 * the result with the two static getters, which delegate to the fragment's own bundle helpers so
 * both sides use the same keys. The activity is also the fragment's listener: it hands out
 * services taken from the application object and updates the toolbar title and subtitle as the
 * pager moves or data loads.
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
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.DownloaderManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.fragment.PhotoSetPagerFragment;
import com.draroza.zenfolio.browser.fragment.PhotoSetType;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.List;

public class PhotoSetPagerActivity extends BaseActivity implements PhotoSetPagerFragment.OnPhotoSetPagerFragmentInteractionListener
{
    /**
     * Extra keys written by createIntent and read back in onCreate; both sides must use the same
     * key for each value.
     */
    private static final String ARG_PHOTOSET_TYPE = "type";
    private static final String ARG_PHOTOSET_ID = "id";
    private static final String ARG_POSITION = "position";
    private static final String ARG_QUERY = "query";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_SORTORDER = "sortOrder";
    private static final String ARG_PHOTOSET_THUMBNAIL = "photoSetThumbnail";
    private static final String ARG_SLIDESHOW = "slideshow";

    /**
     * Either found in the fragment manager after recreation or newly created on first launch;
     * setResultAndFinish needs it to be non-null.
     */
    private PhotoSetPagerFragment fragmentPhotoSetPager;
    @BindView(R.id.toolbar) Toolbar toolbar;
    private ActionBar actionBar;

    public static int getPagerPositionFromBundle(Intent data)
    {
        return PhotoSetPagerFragment.getPagerPositionFromBundle(data);
    }

    public static boolean getHasChangedFromBundle(Intent data)
    {
        return PhotoSetPagerFragment.getHasChangedFromBundle(data);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoset_pager);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setImmersiveMode(true);
        FragmentManager fm = getSupportFragmentManager();
        // Add the fragment on initial activity setup
        fragmentPhotoSetPager = (PhotoSetPagerFragment) fm.findFragmentById(R.id.container);
        // Only on first creation. After recreation the fragment manager restores the fragment
        // found above, and creating it again from the intent would replace it and lose its current
        // state.
        if (savedInstanceState == null)
        {
            // Missing extras fall back to 0 for id, position and category, false for slideshow,
            // and null for the serializable type, sort order and thumbnail type.
            fragmentPhotoSetPager = PhotoSetPagerFragment.createInstance
                    (
                            (PhotoSetType) getIntent().getSerializableExtra(ARG_PHOTOSET_TYPE),
                            getIntent().getLongExtra(ARG_PHOTOSET_ID, 0),
                            getIntent().getIntExtra(ARG_POSITION, 0),
                            getIntent().getStringExtra(ARG_QUERY),
                            getIntent().getIntExtra(ARG_CATEGORY, 0),
                            (SortOrder) getIntent().getSerializableExtra(ARG_SORTORDER),
                            (ThumbnailType) getIntent().getSerializableExtra(ARG_PHOTOSET_THUMBNAIL),
                            getIntent().getBooleanExtra(ARG_SLIDESHOW, false)
                    );
            fm.beginTransaction().replace(R.id.container, fragmentPhotoSetPager).commit();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            setResultAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result is set before the default back handling runs, so it is in place when the activity
     * closes.
     */
    @Override public void onBackPressed()
    {
        setResultAndFinish();
        super.onBackPressed();
    }

    /**
     * The position and changed flag are copied from the fragment into the result intent before
     * finishing, so the caller can read them with the static getters.
     */
    void setResultAndFinish()
    {
        Intent intent = new Intent();
        fragmentPhotoSetPager.setPagerPositionToBundle(intent);
        fragmentPhotoSetPager.setHasChangedToBundle(intent);
        setResult(RESULT_OK, intent);
        supportFinishAfterTransition();
    }

    /**
     * The boxed Long and Integer arguments are stored as Serializable extras; a null id, position
     * or category reads back as 0 in onCreate.
     */
    public static Intent createIntent(Context context, PhotoSetType type, Long photoSetId, Integer startAt, String query, Integer category, SortOrder sortOrder, ThumbnailType thumbnailType, boolean slideshow)
    {
        return new Intent(context, PhotoSetPagerActivity.class)
                .putExtra(ARG_PHOTOSET_TYPE, type)
                .putExtra(ARG_PHOTOSET_ID, photoSetId)
                .putExtra(ARG_POSITION, startAt)
                .putExtra(ARG_QUERY, query)
                .putExtra(ARG_CATEGORY, category)
                .putExtra(ARG_SORTORDER, sortOrder)
                .putExtra(ARG_PHOTOSET_THUMBNAIL, thumbnailType)
                .putExtra(ARG_SLIDESHOW, slideshow)
                ;
    }

    @Override public void onPagerItemChanged(PhotoSet photoSet, Photo photo, int position, int total)
    {
        // Photo titles are shown in NORMAL mode, and in PROOFING mode only when the config enables
        // them; any other mode never shows them.
        boolean showPhotoTitle = getApplicationMode() == ApplicationMode.NORMAL || (getApplicationMode() == ApplicationMode.PROOFING && getMyApplication().getConfig().getShowPhotoTitles());
        // The photo title is used when allowed and non-null, else the set title, else null. For
        // example, in PROOFING mode with titles disabled, the set title is shown.
        getSupportActionBar().setTitle(showPhotoTitle && photo.getTitle() != null ? photo.getTitle() : photoSet != null ? photoSet.getTitle() : null);
        // The position is zero-based, so position 0 of 12 shows "1 of 12".
        getSupportActionBar().setSubtitle(String.format("%d of %d", position + 1, total));
    }

    /**
     * Clicks on a pager item are deliberately ignored here.
     */
    @Override public void onPagerItemClicked(Photo photo)
    {
    }

    @Override public ImageLoader getImageLoader()
    {
        return getMyApplication().getImageLoader();
    }

    @Override public Model getModel()
    {
        return getMyApplication().getModel();
    }

    @Override public AuthManager getAuthManager()
    {
        return getMyApplication().getAuthManager();
    }

    @Override public DownloaderManager getDownloadManager()
    {
        return getMyApplication().getDownloadManager();
    }

    @Override public void onLoadPhotoSet(PhotoSet photoSet)
    {
        getSupportActionBar().setTitle(photoSet.getTitle());
        // Shows the set's own photo count until onLoadPhotos replaces it with the size of the
        // loaded list.
        getSupportActionBar().setSubtitle(FormatUtils.formatItems(photoSet.getPhotoCount()));
    }

    @Override public void onLoadPhotos(List<Photo> photos)
    {
        getSupportActionBar().setSubtitle(FormatUtils.formatItems(photos.size()));
    }

    @Override public long getSlideshowTimeout()
    {
        // The slideshow delay comes straight from the application config.
        return getMyApplication().getConfig().getSlidehowSpeed();
    }

    @Override public ApplicationMode getApplicationMode()
    {
        return getMyApplication().getApplicationMode();
    }
}
