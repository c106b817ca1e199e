/*
 * Shows photos in a swipeable pager with a title and caption overlay, floating buttons and an
 * options menu, for one of four sources: a user's photo set, search results, popular photos or
 * recent photos. onCreate reads the arguments and saved state and calls refreshData, which picks a
 * loader by PhotoSetType. Each loader hands its result to setData, which fills the adapter, moves
 * the pager and fires onPageSelected; that sets currentPhoto and refreshes the overlay, buttons
 * and menu. Menu and button actions open dialogs or activities whose answers come back through
 * EventBus AlertDialogEvents or onActivityResult, and then run a model call followed by
 * refreshData(true). The host activity must implement OnPhotoSetPagerFragmentInteractionListener,
 * which supplies every collaborator in onAttach, before onCreate uses them.
 */
package com.draroza.zenfolio.browser.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.BaseActivity;
import com.draroza.zenfolio.browser.activity.GroupSelectionActivity;
import com.draroza.zenfolio.browser.activity.MessagesActivity;
import com.draroza.zenfolio.browser.activity.PhotoInfoActivity;
import com.draroza.zenfolio.browser.activity.PhotoPreferencesActivity;
import com.draroza.zenfolio.browser.activity.QuickBlogPostActivity;
import com.draroza.zenfolio.browser.activity.UserInfoActivity;
import com.draroza.zenfolio.browser.adapter.PhotoSetPagerViewAdapter;
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.DownloaderManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.event.ApplicationModeEvent;
import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;
import com.draroza.zenfolio.browser.fragment.dialog.BottomSheetMenuDialogFragment;
import com.draroza.zenfolio.browser.utils.GroupUtils;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.browser.utils.SocialShareUtils;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoFlags;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.draroza.zenfolio.utils.CollectionUtils;
import com.draroza.zenfolio.utils.FormatUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Supplies BasePhotoPagerFragment with this fragment's model and auth manager through the getModel
 * and getAuthManager overrides, and implements showOverlayViews to toggle the buttons and
 * description together.
 */
public class PhotoSetPagerFragment extends BasePhotoPagerFragment {

    /**
     * Keys of the result intent extras. The caller reads them back with the static getters, and
     * the instance setters fill them from the pager and the modified flag.
     */
    private static final String RESULT_HAS_CHANGED = "hasChanged";
    private static final String RESULT_PAGER_POSITION = "pagerPosition";

    // fragment arguments
    private static final String ARG_PHOTOSET_TYPE = "type";
    /**
     * Optional arguments are put into the bundle only when non-null, so onCreate reads a missing
     * position, id or category back as 0, the Bundle default for getInt and getLong.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_PHOTOSET_ID = "id";
    private static final String ARG_QUERY = "query";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_SORTORDER = "sortOrder";
    private static final String ARG_PHOTOSET_THUMBNAIL = "photoSetThumbnail";
    private static final String ARG_SLIDESHOW = "slideshow";

    /**
     * Saved-state keys. They share string values with some argument keys but live in a different
     * bundle, so the two never collide.
     */
    private static final String BUNDLE_SLIDESHOW = "slideshow";
    private static final String BUNDLE_POSITION = "position";
    private static final String BUNDLE_IS_MODIFIED = "isModified";

    /**
     * Request codes for both result channels: dialog answers arrive in onEvent as
     * AlertDialogEvent.requestId, and activity results arrive in onActivityResult. Both switch on
     * these values, so each code must stay distinct.
     */
    private static final int REQUEST_DOWNLOAD_PHOTO = 100;
    private static final int REQUEST_DELETE_PHOTO = 101;
    private static final int REQUEST_MOVE_PHOTO = 102;
    private static final int REQUEST_ADD_TO_COLLECTION = 103;
    private static final int REQUEST_EDIT_PHOTO = 104;
    private static final int REQUEST_REMOVE_FROM_COLLECTION = 105;
    private static final int REQUEST_SOCIAL_SHARE = 106;
    private static final int REQUEST_SET_AS_GROUP_COVER = 107;

    /**
     * Key under which onShareClick stores the list of share apps in the dialog arguments, so that
     * onEvent can map the chosen index back to an app.
     */
    private static final String PARAM_APPS = "apps";

    /**
     * Tag given to the adapter and to imageLoader's resume, pause and cancel calls, so the
     * lifecycle methods only control this pager's image loads.
     */
    private static final String IMAGE_LOAD_TAG = "galleryPagerView";


    /**
     * Views bound by ButterKnife in onViewCreated. They are null before then, so anything that
     * touches them must wait until the view exists.
     */
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.fabs)
    View fabs;
    @BindView(R.id.fabShare)
    FloatingActionButton fabShare;
    @BindView(R.id.fabEdit)
    FloatingActionButton fabEdit;
    @BindView(R.id.fabBuy)
    FloatingActionButton fabBuy;
    @BindView(R.id.fabFavorite)
    FloatingActionButton fabFavorite;
    @BindView(R.id.description_layout)
    View descriptionLayout;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.caption)
    TextView caption;
    @BindView(R.id.copyright)
    TextView copyright;
    @BindView(R.id.num_views)
    TextView numViews;

    /**
     * Collaborators taken from the host listener in onAttach. onCreate already relies on
     * imageLoader to build the SocialShareUtils.
     */
    private ImageLoader imageLoader;
    private Model model;
    private AuthManager authManager;
    private DownloaderManager downloadManager;

    /**
     * Values from the fragment arguments. Only photoSetType is read unconditionally; the others
     * matter only to the loader that refreshData picks.
     */
    private PhotoSetType photoSetType;
    private Long photoSetId;
    /**
     * Page to show when data arrives. It starts from the arguments or the saved state, and setData
     * overwrites it with the current page on each reload.
     */
    private Integer position;
    private String query;
    private Integer category;
    private SortOrder sortOrder;
    private ThumbnailType photoSetThumbnail;

    /**
     * Photo on the page in view, set by onPhotoSelected. It is null when the selected index is
     * outside items, and most menu, button and result handlers read it.
     */
    private Photo currentPhoto;
    /**
     * Set to true after a favorite toggle, delete, move, add to collection or remove from
     * collection. It survives recreation through saved state and reaches the caller through
     * setHasChangedToBundle.
     */
    private boolean isModified;

    /**
     * Whether the automatic page switch is running. It is restored from the arguments or the saved
     * state, and setData starts the timer once data is loaded.
     */
    private boolean slideshow = false;

    /**
     * Only the USER source sets photoSet. Search, popular and recent results call setData with
     * null, which hides the set-specific menu items. items stays null until the first load, and
     * setData uses that to tell a first load from a reload.
     */
    private PhotoSet photoSet;
    private List<Photo> items;

    private PhotoSetPagerViewAdapter adapter;

    private SocialShareUtils socialShareUtils;

    /**
     * Host callbacks. The field is null after onDetach.
     */
    private OnPhotoSetPagerFragmentInteractionListener listener;

    /**
     * Kept in a field so setData can call onPageSelected directly when the pager would not report
     * the selection itself.
     */
    private ViewPager.OnPageChangeListener pagerChangeListener;

    /*
     * Result intent helpers
     */
    public static int getPagerPositionFromBundle(Intent intent) {
        // Returns -1 when the extra is missing, so a caller can tell "no position" from page 0.
        return intent.getIntExtra(RESULT_PAGER_POSITION, -1);
    }

    public void setPagerPositionToBundle(Intent result) {
        // Reads the pager, so it must be called while the view is bound.
        result.putExtra(RESULT_PAGER_POSITION, pager.getCurrentItem());
    }

    public void setHasChangedToBundle(Intent result) {
        // Reports true if any change made in this screen was marked through isModified, including
        // changes restored from saved state.
        result.putExtra(RESULT_HAS_CHANGED, isModified);
    }

    public static boolean getHasChangedFromBundle(Intent intent) {
        // Defaults to false when the extra is missing.
        return intent.getBooleanExtra(RESULT_HAS_CHANGED, false);
    }

    @Override
    protected Model getModel() {
        return model;
    }

    @Override
    protected AuthManager getAuthManager() {
        return authManager;
    }

    /**
     * Builds the argument bundle. photoSetType and slideshow are always stored; every other value
     * is stored only when non-null, so onCreate reads it back as the Bundle default.
     */
    public static PhotoSetPagerFragment createInstance(PhotoSetType photoSetType, Long photoSetId, Integer position, String query, Integer category, SortOrder sortOrder, ThumbnailType photoSetThumbnail, boolean slideshow) {
        PhotoSetPagerFragment pagerFragmentInstance = new PhotoSetPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PHOTOSET_TYPE, photoSetType);
        if (photoSetId != null) {
            args.putLong(ARG_PHOTOSET_ID, photoSetId);
        }
        if (position != null) {
            args.putInt(ARG_POSITION, position);
        }
        if (photoSetId != null) {
            args.putLong(ARG_PHOTOSET_ID, photoSetId);
        }
        if (query != null) {
            args.putString(ARG_QUERY, query);
        }
        if (category != null) {
            args.putInt(ARG_CATEGORY, category);
        }
        if (sortOrder != null) {
            args.putSerializable(ARG_SORTORDER, sortOrder);
        }
        if (photoSetThumbnail != null) {
            args.putSerializable(ARG_PHOTOSET_THUMBNAIL, photoSetThumbnail);
        }
        // Stored as a primitive, so an absent value cannot be confused with false.
        args.putBoolean(ARG_SLIDESHOW, slideshow);
        pagerFragmentInstance.setArguments(args);
        return pagerFragmentInstance;
    }

    public PhotoSetPagerFragment() {
    }

    /*
     * Lifecycle methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defers the activity's enter transition until it is explicitly started.
        postponeEnterTransition();
        setEnterSharedElementCallback(
                new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                        super.onMapSharedElements(names, sharedElements);
                    }
                }
        );

        if (getArguments() != null) {
            photoSetType = (PhotoSetType) getArguments().getSerializable(ARG_PHOTOSET_TYPE);
            // Bundle.getInt and getLong return 0 for missing keys, so a missing position means
            // page 0 and a missing id means 0.
            position = getArguments().getInt(ARG_POSITION);
            photoSetId = getArguments().getLong(ARG_PHOTOSET_ID);
            query = getArguments().getString(ARG_QUERY);
            category = getArguments().getInt(ARG_CATEGORY);
            sortOrder = (SortOrder) getArguments().getSerializable(ARG_SORTORDER);
            photoSetThumbnail = (ThumbnailType) getArguments().getSerializable(ARG_PHOTOSET_THUMBNAIL);
            slideshow = getArguments().getBoolean(ARG_SLIDESHOW);
        }

        // Saved state overrides the arguments. position then holds the page that was in view
        // rather than the original start page.
        if (savedInstanceState != null) {
            slideshow = savedInstanceState.getBoolean(BUNDLE_SLIDESHOW);
            position = savedInstanceState.getInt(BUNDLE_POSITION);
            isModified = savedInstanceState.getBoolean(BUNDLE_IS_MODIFIED);
        }

        // imageLoader is already set here because onAttach runs before onCreate.
        socialShareUtils = new SocialShareUtils(getContext(), imageLoader);

        // Starts the first load. Its result reaches setData, which uses the adapter and pager
        // created in onViewCreated.
        refreshData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photoset_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // The adapter takes the thumbnail type from the arguments and the same load tag that the
        // lifecycle methods pause, resume and cancel.
        adapter = new PhotoSetPagerViewAdapter(imageLoader, photoSetThumbnail, IMAGE_LOAD_TAG, this);

        pager.setAdapter(adapter);

        // The listener is saved in pagerChangeListener as it is added, so setData can call it
        // directly.
        pager.addOnPageChangeListener(pagerChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // An index past the end of items yields a null photo, which onPhotoSelected treats
                // as "hide the overlay".
                Photo photo = items.size() > position ? items.get(position) : null;
                if (listener != null) {
                    // The host learns the photo set, the photo, its index and the adapter's item
                    // count on every page change.
                    listener.onPagerItemChanged(photoSet, photo, position, adapter.getCount());
                }
                onPhotoSelected(photo);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Every button starts hidden. updateFabs shows the ones that apply once a photo is
        // selected.
        fabShare.setVisibility(View.GONE);
        fabEdit.setVisibility(View.GONE);
        fabFavorite.setVisibility(View.GONE);
        fabBuy.setVisibility(View.GONE);

        // The description stays hidden until a photo is selected. Tapping it raises the line limit
        // of title and caption to 1000 so long text shows in full, and nothing in this fragment
        // lowers the limit again.
        descriptionLayout.setVisibility(View.GONE);
        descriptionLayout.setOnClickListener(v -> {
            title.setMaxLines(1000);
            caption.setMaxLines(1000);

        });

        // LinkMovementMethod makes links inside the HTML title and caption clickable.
        title.setMovementMethod(LinkMovementMethod.getInstance());
        caption.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the options menu once the activity exists. onPrepareOptionsMenu then decides
        // which items show.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_SLIDESHOW, slideshow);
        // Saves the page in view rather than the starting position, so the pager returns to that
        // page after recreation.
        outState.putInt(BUNDLE_POSITION, pager.getCurrentItem());
        outState.putBoolean(BUNDLE_IS_MODIFIED, isModified);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_photoset_pager, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem slideshowMenuItem = menu.findItem(R.id.menu_slideshow);
        MenuItem infoMenuItem = menu.findItem(R.id.menu_info);
        MenuItem editMenuItem = menu.findItem(R.id.menu_edit);
        MenuItem downloadMenuItem = menu.findItem(R.id.menu_download);
        MenuItem copyMenuItem = menu.findItem(R.id.menu_copy);
        MenuItem deleteMenuItem = menu.findItem(R.id.menu_delete);
        MenuItem userInfoMenuItem = menu.findItem(R.id.menu_user_info);
        MenuItem messagesMenuItem = menu.findItem(R.id.menu_messages);
        MenuItem moveMenuItem = menu.findItem(R.id.menu_move);
        MenuItem addToCollectionMenuItem = menu.findItem(R.id.menu_add_to_collection);
        MenuItem removeFromCollectionMenuItem = menu.findItem(R.id.menu_remove_from_collection);
        MenuItem setAsGroupCoverMenuItem = menu.findItem(R.id.menu_set_as_group_cover);
        MenuItem quickBlogPostMenuItem = menu.findItem(R.id.menu_quick_blog_post);

        // The slideshow entry needs at least one photo and is hidden in proofing mode. Its icon
        // shows stop while the slideshow runs and play while it is stopped.
        slideshowMenuItem.setVisible(!isInProofingMode() && !CollectionUtils.isEmpty(items));
        slideshowMenuItem.setIcon(slideshow ? R.drawable.ic_stop_black_24dp : R.drawable.ic_play_arrow_black_24dp);

        // In proofing mode, or with no current photo, every per-photo item below is hidden.
        infoMenuItem.setVisible(!isInProofingMode() && currentPhoto != null);
        copyMenuItem.setVisible(!isInProofingMode() && currentPhoto != null);
        downloadMenuItem.setVisible(!isInProofingMode() && currentPhoto != null);
        // Edit, delete and quick blog post need the current user to own the photo. User info is
        // shown only for photos owned by someone else.
        editMenuItem.setVisible(!isInProofingMode() && currentPhoto != null && authManager.isCurrentUser(currentPhoto.getOwner()));
        deleteMenuItem.setVisible(!isInProofingMode() && currentPhoto != null && authManager.isCurrentUser(currentPhoto.getOwner()));
        userInfoMenuItem.setVisible(!isInProofingMode() && currentPhoto != null && !authManager.isCurrentUser(currentPhoto.getOwner()));
        // Comments need a mailbox id on the photo.
        messagesMenuItem.setVisible(!isInProofingMode() && currentPhoto != null && currentPhoto.getMailboxId() != null);
        // Move, add to collection, remove from collection and set as group cover check ownership
        // of the photo set, not the photo. They need a non-null photoSet, which only the USER
        // source supplies. Move is limited to galleries and removal to collections.
        moveMenuItem.setVisible(!isInProofingMode() && photoSet != null && currentPhoto != null && photoSet.getType() == com.draroza.zenfolio.model.dto.PhotoSetType.Gallery && authManager.isCurrentUser(photoSet.getOwner()));
        addToCollectionMenuItem.setVisible(!isInProofingMode() && photoSet != null && currentPhoto != null && authManager.isCurrentUser(photoSet.getOwner()));
        removeFromCollectionMenuItem.setVisible(!isInProofingMode() && photoSet != null && currentPhoto != null && photoSet.getType() == com.draroza.zenfolio.model.dto.PhotoSetType.Collection && authManager.isCurrentUser(photoSet.getOwner()));
        quickBlogPostMenuItem.setVisible(!isInProofingMode() && currentPhoto != null && authManager.isCurrentUser(currentPhoto.getOwner()));
        setAsGroupCoverMenuItem.setVisible(!isInProofingMode() && photoSet != null && currentPhoto != null && authManager.isCurrentUser(photoSet.getOwner()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first six handled ids return true. The remaining ones break and return whatever
        // super.onOptionsItemSelected returns.
        switch(item.getItemId()) {
            case R.id.menu_info: {
                onMenuInfo();
            }
            return true;
            case R.id.menu_download: {
                onMenuDownload();
            }
            return true;
            case R.id.menu_delete: {
                onMenuDelete();
            }
            return true;
            case R.id.menu_edit: {
                onMenuEdit();
            }
            return true;
            case R.id.menu_slideshow: {
                onMenuSlideshow();
            }
            return true;
            case R.id.menu_user_info: {
                onMenuUserInfo();
            }
            return true;
            case R.id.menu_messages: {
                onMenuMessages();
            }
            break;
            case R.id.menu_copy: {
                onMenuCopy();
            }
            break;
            case R.id.menu_move: {
                onMenuMove();
            }
            break;
            case R.id.menu_add_to_collection: {
                onMenuAddToCollection();
            }
            break;
            case R.id.menu_remove_from_collection: {
                onMenuRemoveFromCollection();
            }
            break;
            case R.id.menu_quick_blog_post: {
                onMenuQuickBlogPost();
            }
            break;
            case R.id.menu_set_as_group_cover: {
                onMenuSetAsGroupCover();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Binding methods
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here with a RuntimeException, before
        // any collaborator is read.
        if (context instanceof OnPhotoSetPagerFragmentInteractionListener) {
            listener = (OnPhotoSetPagerFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
        // All four collaborators come from the host once per attach and are not refreshed later.
        imageLoader = listener.getImageLoader();
        model = listener.getModel();
        authManager = listener.getAuthManager();
        downloadManager = listener.getDownloadManager();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, code that reads listener (isInProofingMode, the loaders, switchPage) would
        // see null.
        listener = null;
    }

    public void setRefreshing(boolean refreshing) {

    }

    /*
     * Superclass methods
     */

    @Override
    public void onResume() {
        super.onResume();
        // The EventBus registration lasts only while the fragment is resumed, so dialog answers
        // are received only in that window.
        EventBus.getDefault().register(this);
        // Resumes the image loads that onPause paused under the same tag.
        imageLoader.resumeLoad(IMAGE_LOAD_TAG);
        // Restarts the page switch that onPause removed.
        if (slideshow) {
            pager.postDelayed(switchPageCallback, listener.getSlideshowTimeout());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        imageLoader.pauseLoad(IMAGE_LOAD_TAG);
        // Pausing removes the pending page switch, so the slideshow does not advance while the
        // fragment is not resumed. onResume posts it again.
        if (slideshow) {
            pager.removeCallbacks(switchPageCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this pager's image loads and any pending page switch, whether or not the
        // slideshow flag is set.
        imageLoader.cancelLoad(IMAGE_LOAD_TAG);
        pager.removeCallbacks(switchPageCallback);
    }

    /*
     * Implementation methods
     */

    public interface OnPhotoSetPagerFragmentInteractionListener {
        /**
         * Contract the host activity must meet. Besides the load and page callbacks, it supplies
         * the collaborators, the application mode that drives proofing checks and the slideshow
         * delay.
         */
        void onLoadPhotoSet(PhotoSet photoSet);
        void onLoadPhotos(List<Photo> items);
        void onPagerItemChanged(PhotoSet photoSet, Photo item, int position, int size);
        void onPagerItemClicked(Photo item);
        AuthManager getAuthManager();
        Model getModel();
        ImageLoader getImageLoader();
        DownloaderManager getDownloadManager();
        ApplicationMode getApplicationMode();
        long getSlideshowTimeout();
    }

    public static class GalleryItem {
        public long photoId;
    }

    /**
     * Does the same as the edit menu item. The result, keyed REQUEST_EDIT_PHOTO, triggers a reload
     * on RESULT_OK, and the photo set's access type is passed only when a photo set is loaded.
     */
    @OnClick(R.id.fabEdit)
    public void onEditClick() {
        startActivityForResult(PhotoPreferencesActivity.createIntent(getContext(),
                currentPhoto.getId(),
                new AccessUpdater(currentPhoto.getAccessDescriptor()),
                    photoSet != null ? photoSet.getAccessDescriptor().getAccessType() : null), REQUEST_EDIT_PHOTO, null);
    }

    @OnClick(R.id.fabShare)
    public void onShareClick() {
        // Builds parallel label and icon arrays that match the order of the app list, so index i
        // in the bottom sheet means socialApps.get(i).
        ArrayList<SocialShareUtils.SocialApp> socialApps = socialShareUtils.getSocialSharingApps();
        CharSequence[] menuItems = new CharSequence[socialApps.size()];
        int icons[] = new int[socialApps.size()];
        for (int i = 0; i < socialApps.size(); i++) {
            switch (socialApps.get(i)) {
                case FACEBOOK:
                    menuItems[i] = getString(R.string.menu_share_facebook);
                    icons[i] = R.drawable.ic_facebook;
                    break;
                case INSTAGRAM:
                    menuItems[i] = getString(R.string.menu_share_instagram);
                    icons[i] = R.drawable.ic_instagram;
                    break;
                case MAIL:
                    menuItems[i] = getString(R.string.mail);
                    icons[i] = R.drawable.ic_email_black_24dp;
                    break;
                case PINTEREST:
                    menuItems[i] = getString(R.string.menu_share_pinterest);
                    icons[i] = R.drawable.ic_pinterest;
                    break;
                case COPY_LINK:
                    menuItems[i] = getString(R.string.menu_copy_links);
                    icons[i] = R.drawable.ic_link_black_24dp;
                    break;
                case TWITTER:
                    menuItems[i] = getString(R.string.menu_share_twitter);
                    icons[i] = R.drawable.ic_twitter;
                    break;
                // OTHER gets no icon, so its slot keeps the int array default of 0.
                case OTHER:
                    menuItems[i] = getString(R.string.menu_share_other);
                    break;
            }
        }
        // The app list travels in the dialog arguments and comes back in event.args, where onEvent
        // indexes it with the chosen item id.
        Bundle args = new Bundle();
        args.putSerializable(PARAM_APPS, socialApps);
        BottomSheetMenuDialogFragment.show(getChildFragmentManager(), REQUEST_SOCIAL_SHARE, menuItems, icons, args);
    }

    @OnClick(R.id.fabFavorite)
    public void onFavoriteClick() {
        onToggleFavoritePhoto(currentPhoto);
    }

    /*
     * Private methods
     */

    private Runnable switchPageCallback = () -> switchPage();

    /**
     * Runs through switchPageCallback, a single Runnable instance, so removeCallbacks can cancel
     * exactly the posts made with it.
     */
    private void switchPage() {
        // Advances one page and wraps to the first at the end. With 5 pages, page 4 goes to 0 and
        // page 2 goes to 3.
        pager.setCurrentItem(pager.getCurrentItem() < adapter.getCount() - 1 ? pager.getCurrentItem() + 1 : 0);
        // Reposts itself, so the slideshow keeps going until something removes the callback.
        pager.postDelayed(switchPageCallback, listener.getSlideshowTimeout());
    }

    /**
     * Flips the flag before slideshow() reads it, so that call starts or stops to match the new
     * state.
     */
    private void onMenuSlideshow() {
        slideshow = !slideshow;
        slideshow();
    }

    /**
     * Opens GroupSelectionActivity to pick a destination gallery. photoSetId is the id read from
     * the arguments, 0 when none was given. The chosen target is handled in onActivityResult under
     * REQUEST_MOVE_PHOTO.
     */
    private void onMenuMove() {
        startActivityForResult(GroupSelectionActivity.createIntent(getContext(), -1L, photoSetId.longValue(), GroupSelectionActivity.ElementType.PHOTOSET, com.draroza.zenfolio.model.dto.PhotoSetType.Gallery, false, getString(R.string.move_label), getString(R.string.select_destination), null), REQUEST_MOVE_PHOTO);
    }

    private void onMenuAddToCollection() {
        startActivityForResult(GroupSelectionActivity.createIntent(getContext(), -1L, photoSetId.longValue(), GroupSelectionActivity.ElementType.PHOTOSET, com.draroza.zenfolio.model.dto.PhotoSetType.Collection, false, getString(R.string.menu_add_to_collection), getString(R.string.select_collection_in_group_selection_label), null), REQUEST_ADD_TO_COLLECTION);
    }

    /**
     * Asks for confirmation. A POSITIVE answer reaches onEvent, which removes currentPhoto from
     * the loaded photoSet.
     */
    private void onMenuRemoveFromCollection() {
        Bundle args = new Bundle();
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_REMOVE_FROM_COLLECTION,
                getString(R.string.remove_photo_from_collection_alert_dialog_label),
                getString(R.string.remove_photo_from_collection_question_label),
                getString(R.string.yes_label),
                getString(R.string.cancel_label), null, null, false, args);
    }

    /**
     * Asks the user to pick a group, with no photo set type filter. onActivityResult then applies
     * currentPhoto as that group's cover when the result is RESULT_OK.
     */
    private void onMenuSetAsGroupCover() {
        startActivityForResult(GroupSelectionActivity.createIntent(getContext(), -1L, photoSetId.longValue(), GroupSelectionActivity.ElementType.GROUP, null, false, getString(R.string.select_label), getString(R.string.select_group), null), REQUEST_SET_AS_GROUP_COVER);
    }

    private void onMenuQuickBlogPost() {
        // Animates the pager into the blog post screen as a shared element under the
        // photoset_item_animation transition name.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                pager,
                getString(R.string.photoset_item_animation));
        ContextCompat.startActivity(getContext(), QuickBlogPostActivity.createIntent(getContext(), currentPhoto.getId()), options.toBundle());
    }

    private void onMenuMessages() {
        // Opens the photo's comment thread. Whether the user may comment is computed from the
        // photo owner, its access descriptor and the current username.
        ContextCompat.startActivity(getContext(), MessagesActivity.createIntent(getContext(), currentPhoto.getMailboxId(), MessagesActivity.Type.COMMENTS, GroupUtils.canComment(currentPhoto.getOwner(), currentPhoto.getAccessDescriptor(), authManager.getCurrentUsername())), null);
    }

    private void onMenuCopy() {
        // Formats full-size links for the current photo and puts them on the clipboard as plain
        // text labelled "Links".
        String links = FormatUtils.formatLinks(currentPhoto, ThumbnailType.FULL_SIZE);
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Links", links);
        clipboard.setPrimaryClip(clip);
        showSnackBar(android.R.id.content, R.string.links_copied_to_clipboard_label);
    }

    private void onMenuUserInfo() {
        ContextCompat.startActivity(getContext(), UserInfoActivity.createIntent(getContext(), currentPhoto.getOwner()), null);

    }

    private void onMenuInfo() {
        ContextCompat.startActivity(getContext(), PhotoInfoActivity.createIntent(getContext(), currentPhoto), null);
    }

    private void onMenuDownload() {
        // Downloads always go through the resolution dialog. The chosen size comes back in onEvent
        // under REQUEST_DOWNLOAD_PHOTO.
        askAndDownloadPhoto(currentPhoto);
    }

    private void onMenuDelete() {
        Bundle args = new Bundle();
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_DELETE_PHOTO,
                getString(R.string.delete_photo_label),
                getString(R.string.delete_photo_question_label),
                getString(R.string.yes_label),
                getString(R.string.cancel_label), null, null, false, null);
    }

    private void onMenuEdit() {
        startActivityForResult(PhotoPreferencesActivity.createIntent(getContext(),
                currentPhoto.getId(),
                new AccessUpdater(currentPhoto.getAccessDescriptor()),
                photoSet != null ? photoSet.getAccessDescriptor().getAccessType() : null), REQUEST_EDIT_PHOTO, null);
    }

    private void askAndDownloadPhoto(Photo photo) {
        Bundle args = new Bundle();
        // Shows the resolutions as a list. onEvent maps the chosen index to a ThumbnailType by its
        // position in that array.
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_DOWNLOAD_PHOTO,
                getString(R.string.select_resolution), null, null, null, null,
                AlertDialogFragment.createItems(getResources().getStringArray(R.array.photo_resolutions_list)), false, args);
    }

    private void slideshow() {
        // Starting posts the first switch one timeout ahead, and stopping removes any pending
        // switch. Each branch shows a toast.
        if (slideshow) {
            pager.postDelayed(switchPageCallback,listener.getSlideshowTimeout());
            showToast(R.string.slideshow_started);
        } else {
            pager.removeCallbacks(switchPageCallback);
            showToast(R.string.slideshow_stopped);
        }
        // Rebuilds the menu so the slideshow icon switches between play and stop.
        getActivity().supportInvalidateOptionsMenu();
    }

    private void refreshData(boolean refresh) {
        // Picks a loader by source. refresh is passed on to the model call, and a type not listed
        // here loads nothing.
        switch (photoSetType) {
            case USER: {
                loadPhotoSet(refresh, photoSetId);
                break;
            }
            case SEARCH: {
                searchPhotos(refresh);
                break;
            }
            case POPULAR: {
                loadPupularPhotos(refresh);
                break;
            }
            case RECENT: {
                loadRecentPhotos(refresh);
                break;
            }
        }
    }

    private void onToggleFavoritePhoto(Photo item) {
        // The favorite is keyed by photo id plus background id. The model returns the new state,
        // which drives the icon and the snackbar text.
        boolean isFavorite = model.toggleClientFavoritePhoto(authManager.getCurrentUsername(), new PhotoKey(item.getId(), item.getBackgroundId()));
        fabFavorite.setImageResource(isFavorite ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_border_black_24dp);
        showSnackBar(android.R.id.content, isFavorite ? R.string.item_added_to_client_favorites_set : R.string.item_removed_from_client_favorites_set);
        // Marks the screen modified even though nothing is reloaded.
        isModified = true;
    }

    private void loadPhotoSet(boolean refresh, long id) {
        // Runs the model call on the io scheduler and delivers on the main thread. setRefreshing
        // brackets the subscription from subscribe to unsubscribe.
        subscribe(model.loadPhotoSet(refresh, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe(hierarchy -> {
                    // The loaded hierarchy's group element becomes the photo set, and its photos
                    // fill the pager.
                    PhotoSet photoSet = hierarchy != null ? hierarchy.getGroupElement() : null;
                    setData(photoSet, photoSet.getPhotos());
                    listener.onLoadPhotoSet(photoSet);
                }, e -> {
                    Timber.d(e, "Error while loading photoset!");
                    showSnackBar(android.R.id.content, R.string.error_while_loading_gallery);
                }));
    }

    private void loadPupularPhotos(boolean refresh) {
        // Loads popular photos with the fixed arguments 0 and 1000. The result has no photo set,
        // so setData gets null.
        subscribe(model.loadPopularPhotos(refresh, 0, 1000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe(photos -> {
                    setData(null, photos);
                    listener.onLoadPhotos(photos);
                }, e -> {
                    Timber.d(e, "Error while loading gallery!");
                    showSnackBar(android.R.id.content, R.string.error_while_loading_gallery);
                }));
    }

    private void loadRecentPhotos(boolean refresh) {
        // Unlike the popular loader, this one ends refreshing in both callbacks instead of in
        // doOnUnsubscribe.
        subscribe(model.loadRecentPhotos(refresh, 0, 1000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .subscribe(photos -> {
                    setData(null, photos);
                    setRefreshing(false);
                    listener.onLoadPhotos(photos);
                }, e -> {
                    Timber.d(e, "Error while loading gallery!");
                    setRefreshing(false);
                    showSnackBar(android.R.id.content, R.string.error_while_loading_gallery);
                }));
    }

    private void searchPhotos(boolean refresh) {
        // Searches with the query, category and sort order from the arguments.
        subscribe(model.searchPhotos(refresh, query, category, sortOrder, 0, 1000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .subscribe(photos -> {
                    setData(null, photos);
                    setRefreshing(false);
                    listener.onLoadPhotos(photos);
                }, e -> {
                    Timber.d(e, "Error while loading gallery!");
                    setRefreshing(false);
                    showSnackBar(android.R.id.content, R.string.error_while_loading_gallery);
                }));
    }

    private void loadPhoto(boolean refresh, long id) {
        // Fetches one photo in full. onPhotoSelected calls this when a caption is flagged but not
        // yet present.
        subscribe(model.loadPhoto(refresh, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .subscribe(photo -> {
                    // Applies the result only if the user is still on that photo, compared by id,
                    // so a late reply cannot overwrite the text of another page.
                    if (currentPhoto.getId() == photo.getId()) {
                        setPhotoInformation(photo);
                    }
                    setRefreshing(false);
                }, e -> {
                    Timber.d(e, "Error while loading photo!");
                    setRefreshing(false);
                    showSnackBar(android.R.id.content, R.string.error_while_loading_photo);
                }));
    }

    void setData(PhotoSet photoSet, List<Photo> items) {
        // On a reload, keep the page in view, moved back onto the last photo if the list shrank.
        boolean reload = this.items != null;
        if (reload) {
            // Examples: page 9 in view and 6 new items gives min(9, 5) = 5; an empty new list
            // gives max(-1, 0) = 0.
            position = Math.min(pager.getCurrentItem(), Math.max(items.size() - 1, 0));
        }
        this.photoSet = photoSet;
        this.items = items;

        adapter.setData(items);

        // Here position comes from the arguments, from saved state, or from the page in view on a
        // reload. The pager only jumps there when the new list is long enough. For example,
        // position 7 with 5 items leaves the pager where the adapter put it.
        if (items.size() > position) {
            pager.setCurrentItem(position, false);
            // setCurrentItem does not report a selection when the page is already current, as with
            // page 0 on a first load. The listener is therefore called through a post, after the
            // pager has handled the change.
            pager.post(() -> pagerChangeListener.onPageSelected(pager.getCurrentItem()));
        }

        // Menu visibility depends on items and photoSet, so the menu is rebuilt after every load.
        getActivity().supportInvalidateOptionsMenu();

        setRefreshing(false);

        // A slideshow flag from the arguments or from saved state starts its timer here, once
        // there is data to page through. A pending switch is replaced, not doubled.
        if (slideshow) {
            // On a reload the timer restarts quietly. On a first load slideshow() posts it and
            // also shows the "started" toast.
            pager.removeCallbacks(switchPageCallback);
            if (reload) {
                pager.postDelayed(switchPageCallback, listener.getSlideshowTimeout());
            } else {
                slideshow();
            }
        }
    }

    private void onPhotoSelected(Photo photo) {
        // Stores the selected photo first, so the caption fetch and the button and menu checks all
        // see it.
        this.currentPhoto = photo;
        if (currentPhoto != null) {

            // A photo flagged HasCaption but missing its caption text gets a background fetch.
            // Meanwhile the overlay is filled with what is already known.
            if (currentPhoto.getFlags() != null && currentPhoto.getFlags().contains(PhotoFlags.HasCaption) && currentPhoto.getCaption() == null) {
                loadPhoto(false, photo.getId());
            }
            setPhotoInformation(photo);
        } else {
            // With no photo, the buttons and description are hidden.
            fabs.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
        }

        getActivity().supportInvalidateOptionsMenu();


    }

    private void setPhotoInformation(Photo photo) {

        // Title and caption are rendered from HTML. A null value hides its view instead of showing
        // empty text.
        if (photo.getTitle() != null) {
            title.setText(Html.fromHtml(photo.getTitle()));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        if (photo.getCaption() != null) {
            caption.setText(Html.fromHtml(photo.getCaption()));
            caption.setVisibility(View.VISIBLE);
        } else {
            caption.setVisibility(View.GONE);
        }

        numViews.setText(Integer.toString(photo.getViews()));
        copyright.setText(photo.getCopyright());

        updateFabs();
    }

    private boolean canSharePhoto() {
        // Sharing is allowed for any photo outside proofing mode.
        return !isInProofingMode();
    }

    private boolean canEditPhoto(Photo photo) {
        // Editing needs normal mode and a photo owned by the current user.
        return !isInProofingMode() && authManager.isCurrentUser(photo.getOwner());
    }

    private boolean canFavoritePhoto() {
        // The favorite button shows only in proofing mode, the reverse of the other buttons.
        return isInProofingMode();
    }

    private boolean canBuyPhoto(Photo photo) {
        // Buying is outside proofing mode and decided by GroupUtils from the photo and the current
        // username.
        return !isInProofingMode() && GroupUtils.canBuyPhoto(photo, authManager.getCurrentUsername());
    }

    public boolean isInProofingMode() {
        // Reads the mode from the host on every call, so checks pick up mode changes. It needs an
        // attached listener.
        return listener.getApplicationMode() == ApplicationMode.PROOFING;
    }

    @Override
    public void showOverlayViews(boolean show) {
        // Shows or hides the buttons and description together.
        fabs.setVisibility(show ? View.VISIBLE : View.GONE);
        descriptionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onEvent(AlertDialogEvent event) {
        // Dialog answers are told apart by request id. A new dialog needs its own case here and
        // its own code above.
        switch (event.requestId) {
            case REQUEST_DOWNLOAD_PHOTO: {
                final ThumbnailType type;
                // The first selected item's id is its index in the resolutions array, 0 to 5 from
                // SMALL to FULL_SIZE. Any other index falls back to X_LARGE.
                switch (event.items.get(0).id) {
                    case 0: type = ThumbnailType.SMALL; break;
                    case 1: type = ThumbnailType.MEDIUM; break;
                    case 2: type = ThumbnailType.LARGE; break;
                    case 3: type = ThumbnailType.X_LARGE; break;
                    case 4: type = ThumbnailType.XX_LARGE; break;
                    case 5: type = ThumbnailType.FULL_SIZE; break;
                    default: type = ThumbnailType.X_LARGE; break;
                }
                downloadPhoto(currentPhoto, type);
                break;
            }
            case REQUEST_DELETE_PHOTO: {
                // Delete and removal from a collection run only on the POSITIVE button; any other
                // button does nothing.
                switch (event.button) {
                    case POSITIVE:
                        deletePhoto(currentPhoto);
                        break;
                }
                break;
            }
            case REQUEST_REMOVE_FROM_COLLECTION: {
                switch (event.button) {
                    case POSITIVE:
                        removePhotosFromCollection(currentPhoto.getId(), photoSet.getId());
                        break;
                }
                break;
            }
            case REQUEST_SOCIAL_SHARE: {
                // The chosen index selects the app from the list stored in the dialog arguments by
                // onShareClick. Both come from the same event, so they stay in step.
                int pos = event.items.get(0).id;
                ArrayList<SocialShareUtils.SocialApp> apps = (ArrayList<SocialShareUtils.SocialApp>) event.args.getSerializable(PARAM_APPS);
                socialShareUtils.sharePhotoToApp(currentPhoto, photoSet, apps.get(pos));
                break;
            }
        }
    }

    @Subscribe
    public void onEvent(ApplicationModeEvent event) {
        // A mode change re-evaluates the menu and the buttons, since both depend on proofing mode.
        updateView();
    }

    private void updateView() {
        getActivity().supportInvalidateOptionsMenu();
        updateFabs();
    }

    private void updateFabs() {
        // Each button's visibility follows its predicate, and the predicates for edit and buy read
        // the current photo.
        fabShare.setVisibility(canSharePhoto() ? View.VISIBLE : View.GONE);
        fabEdit.setVisibility(canEditPhoto(currentPhoto) ? View.VISIBLE : View.GONE);
        fabBuy.setVisibility(canBuyPhoto(currentPhoto) ? View.VISIBLE : View.GONE);
        fabFavorite.setVisibility(canFavoritePhoto() ? View.VISIBLE : View.GONE);
        // The favorite icon is filled only when a user is logged in and the model holds this photo
        // id and background id pair as a favorite.
        fabFavorite.setImageResource(authManager.getCurrentUsername() != null && model.isFavoritePhoto(authManager.getCurrentUsername(), new PhotoKey(currentPhoto.getId(), currentPhoto.getBackgroundId())) ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_border_black_24dp);
    }

    private void downloadPhoto(Photo photo, ThumbnailType type) {
        // Asks for storage write permission through RxPermissions, then submits the download once
        // the permission request emits.
        subscribe(new RxPermissions(getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                            if (granted || !granted) {
                                List<Photo> photos = new ArrayList<>();
                                photos.add(photo);
                                // Submits a single-photo download, passing the photo set title
                                // when one is loaded. A progress indicator covers the
                                // subscription.
                                subscribe(downloadManager.submitDownloads(photos, photoSet != null ? photoSet.getTitle() : null, type, null, null)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnSubscribe(() -> showProgress(R.string.loading_label, true))
                                        .doOnUnsubscribe(() -> showProgress(false))
                                        .subscribe(result -> {
                                            showSnackBar(android.R.id.content, R.string.media_added_to_download);
                                            LocalyticsUtils.trackSingleDownload();
                                        }, e -> {
                                            Timber.d(e, "Error while adding media to download!");
                                            showSnackBar(android.R.id.content, R.string.problem_adding_media_to_download);
                                        }));
                            }
                        }
                        , e -> {
                            Timber.d(e, "Error while adding media to download!");
                            showSnackBar(android.R.id.content, R.string.problem_adding_media_to_download);
                        }));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Move and add to collection act on any non-null result data, while edit and group cover
        // act only on RESULT_OK.
        switch(requestCode) {
            case REQUEST_MOVE_PHOTO: {
                if (data != null) {
                    Long targetId = GroupSelectionActivity.getTargetElementId(data);
                    String targetTitle = GroupSelectionActivity.getTargetElementTitle(data);
                    movePhoto(currentPhoto.getId(), targetId, targetTitle);
                }
                break;
            }
            case REQUEST_ADD_TO_COLLECTION: {
                if (data != null) {
                    Long targetId = GroupSelectionActivity.getTargetElementId(data);
                    addPhotoToCollection(currentPhoto.getId(), targetId);
                }
                break;
            }
            case REQUEST_EDIT_PHOTO: {
                // A successful edit reloads the whole source, so changed titles and captions
                // appear.
                if (resultCode == Activity.RESULT_OK) {
                    refreshData(true);
                }
                break;
            }
            case REQUEST_SET_AS_GROUP_COVER: {
                if (resultCode == Activity.RESULT_OK) {
                    setAsGroupCover(GroupSelectionActivity.getTargetElementId(data), currentPhoto.getId());
                }
                break;
            }
        }
    }

    private void deletePhoto(Photo photo) {
        List<Long> ids = new ArrayList<>();
        ids.add(photo.getId());
        // Deletes the current photo by id and shows progress while the request runs.
        subscribe(model.deletePhotos(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.removing_elements, true))
                .subscribe(result -> {
                            // On success the source is reloaded, and setData keeps the pager on a
                            // valid page if the list got shorter.
                            refreshData(true);

                            isModified = true;

                            showProgress(false);
                            showSnackBar(android.R.id.content, R.string.elements_removed);

                            trackRemovePhoto();

                            getActivity().supportInvalidateOptionsMenu();
                        },
                        e -> {
                            Timber.d(e, "Error while removing element(s)!");
                            showProgress(false);
                            showSnackBar(android.R.id.content, R.string.error_removing_elements);
                        }));
    }

    private void trackRemovePhoto() {
        trackIfInOfflineList();
    }

    // Tracks the removal once the offline (to-go) group ids turn out to contain this photo set
    private void trackIfInOfflineList() {
        authManager.getCurrentUsername();
        BaseActivity activity = getBaseActivity();
        // The to-go group ids are loaded through the application's own model and auth manager, and
        // matched against the photo set id from the arguments.
        subscribe(activity.getMyApplication().getModel().loadToGoGroupIds(activity.getMyApplication().getAuthManager().getCurrentUsername())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ids -> {
                            // Only removals from a photo set in the offline list are tracked.
                            // Errors are only logged.
                            if (ids.contains(photoSetId)) {
                                LocalyticsUtils.trackRemovePhotoInOfflineList();
                            }
                        },
                        e -> {
                            Timber.d(e, "Error while loading togo ids!");
                        },
                        () -> {
                        }));
    }

    private void addPhotoToCollection(long photoId, Long collectionId) {
        // Adds the current photo to the chosen collection, reloads, marks the screen modified and
        // rebuilds the menu.
        subscribe(model.addPhotoToCollection(collectionId, photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.adding_element, true))
                .subscribe(result -> {
                            refreshData(true);

                            isModified = true;

                            showProgress(false);
                            showSnackBar(android.R.id.content, R.string.elemet_added_to_collection);
                            getActivity().supportInvalidateOptionsMenu();
                        },
                        e -> {
                            Timber.d(e, "Error while adding element to collection!");
                            showProgress(false);
                            showSnackBar(android.R.id.content, R.string.error_while_adding_element_to_collection);
                        }));
    }

    private void removePhotosFromCollection(long photoId, Long collectionId) {
        // Removes the current photo from the loaded collection. The reload then drops it from the
        // pager.
        subscribe(model.removePhotoFromCollection(collectionId, photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.removing_elements, true))
                .subscribe(result -> {
                            refreshData(true);

                            isModified = true;

                            showProgress(false);
                            showSnackBar(android.R.id.content, R.string.elemet_removed_from_collection);
                            getActivity().supportInvalidateOptionsMenu();
                        },
                        e -> {
                            Timber.d(e, "Error while removing element from collection!");
                            showProgress(false);
                            showSnackBar(android.R.id.content, R.string.error_while_removing_element_from_collection);
                        }));
    }

    private void movePhoto(long photoId, Long targetId, String targetTitle) {
        List<Long> ids = new ArrayList<>();
        ids.add(photoId);
        // Moves the photo from the loaded photo set to the chosen target. The target title is used
        // in the success snackbar.
        subscribe(model.movePhotos(photoSet.getId(), targetId, ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.moving_elements, true))
                .subscribe(result -> {
                            refreshData(true);

                            isModified = true;

                            showProgress(false);
                            showSnackBar(android.R.id.content, getString(R.string.elements_moved, targetTitle));
                            getActivity().supportInvalidateOptionsMenu();
                        },
                        e -> {
                            Timber.d(e, "Error while moving element!");
                            showProgress(false);
                            showSnackBar(android.R.id.content, R.string.error_while_moving_element);
                        }));
    }

    private void setAsGroupCover(long groupId, long photoId) {
        // Sets the photo as the chosen group's cover, then reloads and rebuilds the menu.
        subscribe(model.setAsGroupCover(groupId, photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.updating_label, true))
                .subscribe(result -> {
                            // Unlike the other edits, a new group cover does not set isModified.
                            refreshData(true);

                            showProgress(false);
                            showSnackBar(android.R.id.content, R.string.update_group_success_label);
                            getActivity().supportInvalidateOptionsMenu();
                        },
                        e -> {
                            Timber.d(e, "Error while setting group cover!");
                            showProgress(false);
                            showSnackBar(android.R.id.content, R.string.update_group_error_label);
                        }));
    }
    
}
