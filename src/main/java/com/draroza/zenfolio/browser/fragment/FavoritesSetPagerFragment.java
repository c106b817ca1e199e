package com.draroza.zenfolio.browser.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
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
import com.draroza.zenfolio.browser.activity.MessagesActivity;
import com.draroza.zenfolio.browser.activity.PhotoInfoActivity;
import com.draroza.zenfolio.browser.activity.UserInfoActivity;
import com.draroza.zenfolio.browser.adapter.PhotoSetPagerViewAdapter;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.DownloaderManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;
import com.draroza.zenfolio.browser.fragment.dialog.BottomSheetMenuDialogFragment;
import com.draroza.zenfolio.browser.utils.GroupUtils;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.browser.utils.SocialShareUtils;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoFlags;
import com.draroza.zenfolio.utils.CollectionUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FavoritesSetPagerFragment extends BasePhotoPagerFragment {

    /**
     * Intent extra key under which the current pager index is handed back to the caller.
     */
    private static final String RESULT_PAGER_POSITION = "pagerPosition";
    private static final String IMAGE_LOAD_TAG = "galleryPagerView";
    private static final String ARG_FAVORITES_SET_ID = "id";
    private static final String ARG_PHOTOSET_THUMBNAIL = "photoSetThumbnail";
    private static final String ARG_POSITION = "position";
    private static final String ARG_FAVORITES_SET_TYPE = "type";
    /**
     * Saved-state keys; the saved position overrides the position argument on restore.
     */
    private static final String BUNDLE_SLIDESHOW = "slideshow";
    private static final String BUNDLE_POSITION = "position";
    /**
     * Bundle key that carries the share app list to the dialog and back in its result event.
     */
    private static final String PARAM_APPS = "apps";

    /**
     * Request ids that tell onEvent which dialog produced an AlertDialogEvent.
     */
    private static final int REQUEST_DOWNLOAD_PHOTO = 100;
    private static final int REQUEST_SOCIAL_SHARE = 106;

    private FavoritesSetType favoritesSetType;
    private Long favoritesSetId;
    private ThumbnailType photoSetThumbnail;
    /**
     * Initial pager index. It falls back to 0 when neither the arguments nor the saved state carry
     * one, because Bundle.getInt defaults to 0.
     */
    private Integer position;
    /**
     * True while the slideshow runs; it survives recreation through the saved state.
     */
    private boolean slideshow = false;


    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.emptyView)
    View emptyView;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.description_layout)
    View descriptionLayout;
    @BindView(R.id.caption)
    TextView caption;
    @BindView(R.id.num_views)
    TextView numViews;
    @BindView(R.id.copyright)
    TextView copyright;


    @BindView(R.id.fabs)
    View fabs;
    @BindView(R.id.fabShare)
    FloatingActionButton fabShare;


    private ViewPager.OnPageChangeListener pagerChangeListener;

    /**
     * Photo at the selected page, or null before data arrives or when the index lies past the item
     * list. The menu, share and download actions act on it.
     */
    private Photo currentPhoto;

    private PhotoSetPagerViewAdapter adapter;
    /**
     * Photos of the loaded set; null until setData runs.
     */
    private List<Photo> items;

    private Model model;
    private ImageLoader imageLoader;
    private AuthManager authManager;
    private DownloaderManager downloadManager;
    private FavoritesSet favoritesSet;

    private SocialShareUtils socialShareUtils;

    private OnFavoritesSetPagerFragmentInteractionListener listener;

    /**
     * A single callback instance, so removeCallbacks cancels exactly what postDelayed queued.
     */
    private Runnable switchPageCallback = () -> switchPage();


    public FavoritesSetPagerFragment() {

    }

    public void setRefreshing(boolean refreshing) {
        // No refresh indicator is shown in the pager.
    }

    public void updateView() {
        this.refreshData(true);
    }

    /**
     * Returns -1 when the result intent carries no pager position.
     */
    public static int getPagerPositionFromBundle(Intent data) {
        return data.getIntExtra(RESULT_PAGER_POSITION, -1);
    }

    /**
     * Records the index shown now, so the caller can scroll its own list to the same photo.
     */
    public void setPagerPositionToBundle(Intent data) {
        data.putExtra(RESULT_PAGER_POSITION, pager.getCurrentItem());
    }

    /**
     * Creates new instance for specified favorites sets.
     *
     * @param favoritesSetType favorites set type (shared or client favorites set)
     * @param favoritesSetId   favorites set id
     * @param position         initial position in the pager
     * @return new instance of pager fragment
     */
    public static FavoritesSetPagerFragment createInstance(FavoritesSetType favoritesSetType, long favoritesSetId, Integer position, ThumbnailType photoSetThumbnail) {
        FavoritesSetPagerFragment fragment = new FavoritesSetPagerFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_FAVORITES_SET_ID, favoritesSetId);
        // Position and thumbnail are optional. Without a position onCreate reads 0, and without a
        // thumbnail the adapter receives null.
        if (position != null) {
            args.putInt(ARG_POSITION, position);
        }
        args.putSerializable(ARG_FAVORITES_SET_TYPE, favoritesSetType);
        if (photoSetThumbnail != null) {
            args.putSerializable(ARG_PHOTOSET_THUMBNAIL, photoSetThumbnail);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Model getModel() {
        return model;
    }

    @Override
    protected AuthManager getAuthManager() {
        return authManager;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.favoritesSetType = (FavoritesSetType) getArguments().getSerializable(ARG_FAVORITES_SET_TYPE);
            // getInt returns 0 when createInstance was given no position.
            this.position = getArguments().getInt(ARG_POSITION);
            this.favoritesSetId = getArguments().getLong(ARG_FAVORITES_SET_ID);
            this.photoSetThumbnail = (ThumbnailType) getArguments().getSerializable(ARG_PHOTOSET_THUMBNAIL);
        }

        if (savedInstanceState != null) {
            this.slideshow = savedInstanceState.getBoolean(BUNDLE_SLIDESHOW);
            // The restored page index wins over the argument, so recreation keeps the photo that
            // was on screen.
            this.position = savedInstanceState.getInt(BUNDLE_POSITION);
        }

        // Needs imageLoader, which onAttach has already taken from the listener.
        socialShareUtils = new SocialShareUtils(getContext(), imageLoader);

        // Starts loading without forcing a refresh; the result is applied in setData.
        refreshData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites_set_pager, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The adapter and pager exist only from here on, and setData needs both.
        this.adapter = new PhotoSetPagerViewAdapter(imageLoader, photoSetThumbnail, IMAGE_LOAD_TAG, this);
        this.pager.setAdapter(adapter);
        this.pagerChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Reports the new index and total count to the host before updating the current
                // photo.
                listener.onPagerItemChanged(position, adapter.getCount());
                // An index past the list yields a null photo, which hides the overlays.
                Photo photo = (items.size() > position) ? items.get(position) : null;
                onPhotoSelected(photo);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        this.pager.addOnPageChangeListener(pagerChangeListener);
        this.fabShare.setVisibility(View.GONE);
        this.descriptionLayout.setVisibility(View.GONE);
        // Tapping the description lifts the line limit, so long titles and captions expand in
        // place.
        this.descriptionLayout.setOnClickListener(v -> {
            title.setMaxLines(1000);
            caption.setMaxLines(1000);
        });

        // Lets links inside the HTML title and caption be tapped.
        title.setMovementMethod(LinkMovementMethod.getInstance());
        caption.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_SLIDESHOW, slideshow);
        // Stores the page being shown rather than the initial position, so recreation reopens that
        // photo.
        outState.putInt(BUNDLE_POSITION, pager.getCurrentItem());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_favorites_set_pager, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem slideshowItem = menu.findItem(R.id.menu_slideshow);
        MenuItem socialShare = menu.findItem(R.id.menu_social_share);
        MenuItem infoItem = menu.findItem(R.id.menu_info);
        MenuItem downloadItem = menu.findItem(R.id.menu_download);
        MenuItem copyItem = menu.findItem(R.id.menu_copy);
        MenuItem messagesItem = menu.findItem(R.id.menu_messages);

        // The slideshow needs at least one photo; its icon shows stop while running and play
        // otherwise.
        slideshowItem.setVisible(!CollectionUtils.isEmpty(items));
        slideshowItem.setIcon(slideshow ? R.drawable.ic_stop_black_24dp : R.drawable.ic_play_arrow_black_24dp);

        // Photo actions apply only once a page has a photo; messages also need the photo's mailbox
        // id.
        infoItem.setVisible(currentPhoto != null);
        copyItem.setVisible(currentPhoto != null);
        downloadItem.setVisible(currentPhoto != null);
        messagesItem.setVisible((currentPhoto != null) && (currentPhoto.getMailboxId() != null));

        socialShareUtils.prepareOptionsMenu(socialShare);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Slideshow, info and download are consumed here. Messages and every other item fall
        // through to the superclass, and unmatched items first go to the share helper together
        // with the current photo.
        switch (item.getItemId()) {
            case R.id.menu_slideshow:
                onMenuSlideshow();
                return true;
            case R.id.menu_info:
                onMenuInfo();
                return true;
            case R.id.menu_download:
                onMenuDownload();
                return true;
            case R.id.menu_messages:
                onMenuMessages();
                break;
            default:
                socialShareUtils.onOptionsItemSelected(item, currentPhoto);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host supplies every dependency; a host without the listener interface makes
        // attachment throw at once.
        if (context instanceof OnFavoritesSetPagerFragmentInteractionListener) {
            this.listener = (OnFavoritesSetPagerFragmentInteractionListener) context;
            this.imageLoader = listener.getImageLoader();
            this.model = listener.getModel();
            this.authManager = listener.getAuthManager();
            this.downloadManager = listener.getDownloadManager();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so dialog results are handled only then.
        EventBus.getDefault().register(this);
        imageLoader.resumeLoad(IMAGE_LOAD_TAG);
        // Resumes a slideshow that onPause suspended, waiting one full timeout before the next
        // page.
        if (slideshow) {
            pager.postDelayed(switchPageCallback, listener.getSlideshowTimeout());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        imageLoader.pauseLoad(IMAGE_LOAD_TAG);
        if (slideshow) {
            // Drops the queued page switch so the slideshow does not advance while paused; the
            // flag stays true for onResume.
            pager.removeCallbacks(switchPageCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageLoader.cancelLoad(IMAGE_LOAD_TAG);
        // Removes the callback regardless of the slideshow flag, so no switch runs after
        // destruction.
        pager.removeCallbacks(switchPageCallback);
    }

    @OnClick(R.id.fabShare)
    public void onShareClick() {
        // Labels and icons are built in the same order as the apps list, so a chosen index maps
        // back to its app. OTHER gets no icon and keeps the array default of 0.
        ArrayList<SocialShareUtils.SocialApp> apps = socialShareUtils.getSocialSharingApps();

        CharSequence[] items = new CharSequence[apps.size()];
        int[] icons = new int[apps.size()];

        for (int i = 0; i < apps.size(); i++) {
            switch (apps.get(i)) {
                case COPY_LINK:
                    items[i] = getString(R.string.menu_copy_links);
                    icons[i] = R.drawable.ic_link_black_24dp;
                    break;
                case MAIL:
                    items[i] = getString(R.string.mail);
                    icons[i] = R.drawable.ic_email_black_24dp;
                    break;
                case FACEBOOK:
                    items[i] = getString(R.string.menu_share_facebook);
                    icons[i] = R.drawable.ic_facebook;
                    break;
                case TWITTER:
                    items[i] = getString(R.string.menu_share_twitter);
                    icons[i] = R.drawable.ic_twitter;
                    break;
                case INSTAGRAM:
                    items[i] = getString(R.string.menu_share_instagram);
                    icons[i] = R.drawable.ic_instagram;
                    break;
                case PINTEREST:
                    items[i] = getString(R.string.menu_share_pinterest);
                    icons[i] = R.drawable.ic_pinterest;
                    break;
                case OTHER:
                    items[i] = getString(R.string.menu_share_other);
                    break;
            }
        }

        Bundle bundle = new Bundle();
        // The app list travels with the dialog so that onEvent resolves the chosen index against
        // the same list.
        bundle.putSerializable(PARAM_APPS, apps);

        BottomSheetMenuDialogFragment.show(getChildFragmentManager(), REQUEST_SOCIAL_SHARE, items, icons, bundle);
    }

    private void switchPage() {
        // Advances one page and wraps at the end. With 5 photos, index 4 goes to 0 and index 2
        // goes to 3.
        pager.setCurrentItem(pager.getCurrentItem() < adapter.getCount() - 1 ? pager.getCurrentItem() + 1 : 0);
        // Re-posts itself, so the slideshow keeps running until removeCallbacks is called.
        pager.postDelayed(switchPageCallback, listener.getSlideshowTimeout());
    }

    private void onMenuSlideshow() {
        // The flag is toggled first, so slideshow() acts on the new value.
        this.slideshow = !slideshow;
        slideshow();
    }

    /**
     * Handles messages action button.
     */
    private void onMenuMessages() {
        // Opens the photo's guestbook. Comment permission is derived from the owner, the access
        // descriptor and the current user.
        ContextCompat.startActivity(getContext(), MessagesActivity.createIntent(getContext(),
                currentPhoto.getMailboxId(), MessagesActivity.Type.GUESTBOOK, GroupUtils.canComment(currentPhoto.getOwner(), currentPhoto.getAccessDescriptor(), authManager.getCurrentUsername())), null);
    }

    /**
     * Handles user info action button.
     */
    private void onMenuUserInfo() {
        ContextCompat.startActivity(getContext(), UserInfoActivity.createIntent(getContext(), currentPhoto.getOwner()), null);
    }

    /**
     * Handles info button.
     */
    private void onMenuInfo() {
        ContextCompat.startActivity(getContext(), PhotoInfoActivity.createIntent(getContext(), currentPhoto), null);
    }

    /**
     * Handles download button.
     */
    private void onMenuDownload() {
        askAndDownloadPhoto(currentPhoto);
    }

    private void askAndDownloadPhoto(Photo photo) {
        Bundle bundle = new Bundle();

        // Shows the resolution list with an empty bundle; the pick returns as an AlertDialogEvent
        // carrying REQUEST_DOWNLOAD_PHOTO.
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_DOWNLOAD_PHOTO, getString(R.string.select_resolution),
                null, null, null, null,
                AlertDialogFragment.createItems(getResources().getStringArray(R.array.photo_resolutions_list)), false, bundle);


    }

    private void slideshow() {
        if (slideshow) {
            pager.postDelayed(switchPageCallback, listener.getSlideshowTimeout());
            showToast(R.string.slideshow_started);
        } else {
            pager.removeCallbacks(switchPageCallback);
            showToast(R.string.slideshow_stopped);
        }
        // Rebuilds the menu so the slideshow icon matches the new state.
        getActivity().supportInvalidateOptionsMenu();
    }

    private void refreshData(boolean refresh) {
        // CLIENT and SHARED sets come from different model loaders, and both end in setData.
        switch (favoritesSetType) {
            case CLIENT:
                loadClientFavoritesSet(refresh, favoritesSetId);
                break;
            case SHARED:
                loadSharedFavoritesSet(refresh, favoritesSetId);
                break;
        }
    }

    private void loadClientFavoritesSet(boolean refreshing, long photoSetId) {
        // Loads on an IO thread and delivers on the main thread. On failure only a snackbar is
        // shown, and the pager keeps whatever data it already had.
        subscribe(model.loadClientFavoritesSet(refreshing, photoSetId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe((favoritesSet) -> {
                    setData(favoritesSet);
                    listener.onLoadFavoritesSet(favoritesSet);
                }, (e) -> {
                    showSnackBar(android.R.id.content, R.string.error_while_loading_favorites_set);
                }));
    }

    private void loadSharedFavoritesSet(boolean refreshing, long photoSetId) {
        // Same flow as the client loader, for a shared set.
        subscribe(model.loadSharedFavoritesSet(refreshing, photoSetId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe((favoritesSet) -> {
                    setData(favoritesSet);
                    listener.onLoadFavoritesSet(favoritesSet);
                }, (e) -> {
                    showSnackBar(android.R.id.content, R.string.error_while_loading_favorites_set);
                }));
    }

    private void loadPhoto(boolean refreshing, long photoId) {
        // Fetches full photo details for a caption that has not been loaded yet.
        subscribe(model.loadPhoto(refreshing, photoId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe((photo) -> {
                    // The user may have paged on while the request ran, so details are applied
                    // only if the same photo is still current.
                    if (currentPhoto.getId() == photo.getId()) {
                        setPhotoInformation(photo);
                    }
                }, (e) -> {
                    showSnackBar(android.R.id.content, R.string.error_while_loading_photo);
                }));
    }

    void setData(FavoritesSet favoritesSet) {
        // The set is kept for later use: its name labels the download and it is passed to sharing.
        this.favoritesSet = favoritesSet;
        this.items = favoritesSet.getPhotos();
        adapter.setData(items);
        // Jumps without animation to the saved or requested position.
        this.pager.setCurrentItem(position, false);
        // Posted so it runs after the pager has taken in the new data. This also makes the
        // selection handler run even when setCurrentItem left the index unchanged.
        this.pager.post(() -> pagerChangeListener.onPageSelected(pager.getCurrentItem()));
        getActivity().supportInvalidateOptionsMenu();
        setRefreshing(false);

        if (slideshow) {
            // Clears any queued switch before posting, so a reload never leaves two callbacks
            // advancing pages.
            pager.removeCallbacks(switchPageCallback);
            pager.postDelayed(switchPageCallback, listener.getSlideshowTimeout());
        }
    }

    private void onPhotoSelected(Photo photo) {
        this.currentPhoto = photo;
        if (photo != null) {
            // prednacitam detaily
            if (photo.getFlags() != null && photo.getFlags().contains(PhotoFlags.HasCaption) && (photo.getCaption() == null)) {
                // Details are fetched only when the flags say a caption exists but the photo has
                // none yet. setPhotoInformation below shows what is known now, and loadPhoto fills
                // in the rest.
                loadPhoto(false, photo.getId());
            }
            setPhotoInformation(photo);
        } else {
            // Without a photo, the buttons and the description are hidden.
            fabs.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    private void setPhotoInformation(Photo photo) {
        // Title and caption are HTML; a null one is hidden rather than shown empty.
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

        // Sharing becomes available once any photo has been shown; it starts hidden in
        // onViewCreated.
        fabShare.setVisibility(View.VISIBLE);
    }

    private boolean canBuyPhoto(Photo photo) {
        return GroupUtils.canBuyPhoto(photo, authManager.getCurrentUsername());
    }


    @Override
    public void showOverlayViews(boolean show) {
        // Shows or hides the buttons and the description together.
        fabs.setVisibility(show ? View.VISIBLE : View.GONE);
        descriptionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Item specific to this pager view.
     */
    public static class GalleryItem {
        public long photoId;
    }

    /**
     * Contract the host activity must meet. It supplies the fragment's dependencies and the
     * slideshow timeout, and it receives page changes and the loaded set.
     */
    public interface OnFavoritesSetPagerFragmentInteractionListener {
        void onPagerItemChanged(int position, int count);

        void onPagerItemClicked(Photo photo);

        Model getModel();

        ImageLoader getImageLoader();

        AuthManager getAuthManager();

        DownloaderManager getDownloadManager();

        long getSlideshowTimeout();

        void onLoadFavoritesSet(FavoritesSet favoritesSet);
    }


    @Subscribe
    public void onEvent(AlertDialogEvent event) {
        switch (event.requestId) {
            case REQUEST_SOCIAL_SHARE:
                // The first selected item's id serves as the index into the app list saved with
                // the dialog.
                int index = event.items.get(0).id;

                ArrayList<SocialShareUtils.SocialApp> apps = (ArrayList<SocialShareUtils.SocialApp>) event.args.getSerializable(PARAM_APPS);
                socialShareUtils.sharePhotoToApp(currentPhoto, favoritesSet, apps.get(index));
                break;
            case REQUEST_DOWNLOAD_PHOTO:
                ThumbnailType thumbnailSize;
                // Maps the list index to a size, from 0 for small through 5 for full size; for
                // example, index 3 gives X_LARGE. Any other id also falls back to X_LARGE.
                switch (event.items.get(0).id) {
                    case 0:
                        thumbnailSize = ThumbnailType.SMALL;
                        break;
                    case 1:
                        thumbnailSize = ThumbnailType.MEDIUM;
                        break;
                    case 2:
                        thumbnailSize = ThumbnailType.LARGE;
                        break;
                    case 3:
                        thumbnailSize = ThumbnailType.X_LARGE;
                        break;
                    case 4:
                        thumbnailSize = ThumbnailType.XX_LARGE;
                        break;
                    case 5:
                        thumbnailSize = ThumbnailType.FULL_SIZE;
                        break;
                    default:
                        thumbnailSize = ThumbnailType.X_LARGE;
                }

                downloadPhoto(currentPhoto, thumbnailSize);
        }
    }

    private void downloadPhoto(Photo photo, ThumbnailType thumbSize) {
        // Asks for the write-storage permission first, then submits the current photo as a
        // one-item list.
        subscribe(new RxPermissions(getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            // The download is submitted whether or not the permission was granted.
            if (granted || !granted) {
                ArrayList<Photo> list = new ArrayList<>();
                list.add(photo);

                // The favorites set's name labels the download, and progress shows while the
                // submission is subscribed.
                subscribe(downloadManager.submitDownloads(list, favoritesSet.getName(), thumbSize, null, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> showProgress(R.string.loading_label, true))
                        .doOnUnsubscribe(() -> showProgress(false))
                        .subscribe((l) -> {
                            showSnackBar(android.R.id.content, R.string.media_added_to_download);
                            // Success is tracked in analytics after the snackbar is shown.
                            LocalyticsUtils.trackSingleDownload();
                        }, (e) -> {
                            showSnackBar(android.R.id.content, R.string.problem_adding_media_to_download);
                        }));
            }
        }, (e) -> {
            // Reached when the permission request itself fails.
            showSnackBar(android.R.id.content, R.string.problem_adding_media_to_download);
        }));

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
