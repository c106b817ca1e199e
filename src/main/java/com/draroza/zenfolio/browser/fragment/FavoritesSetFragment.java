/*
 * Shows the photos of one favorites set in a staggered grid under a header with the set's details,
 * and lets the user open a photo in a pager, select photos in a contextual action mode, and
 * download them at a chosen resolution. The host context supplies the model, image loader,
 * download manager and auth manager on attach. Each resume registers on the event bus and loads
 * the set, client or shared according to its type, on an IO thread, then fills the adapter and
 * header on the main thread. Selection lives in the adapter as positions, while viewState tracks
 * whether the action mode is open, and both survive recreation. Downloads pass through a
 * resolution dialog whose answer returns as an AlertDialogEvent carrying the chosen photo ids.
 */
package com.draroza.zenfolio.browser.fragment;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.FavoritesSetPagerActivity;
import com.draroza.zenfolio.browser.activity.MessagesActivity;
import com.draroza.zenfolio.browser.activity.PhotoInfoActivity;
import com.draroza.zenfolio.browser.activity.UserInfoActivity;
import com.draroza.zenfolio.browser.adapter.FavoritesSetAdapter;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.DownloaderManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;
import com.draroza.zenfolio.browser.utils.GroupUtils;
import com.draroza.zenfolio.browser.utils.ImageLoaderUtils;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.browser.utils.MenuUtils;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.File;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.utils.CollectionUtils;
import com.draroza.zenfolio.utils.FormatUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class FavoritesSetFragment extends BaseFragment {
    /**
     * STATE_SELECTION means the contextual action mode is open, so a tap toggles an item's
     * selection instead of opening the pager.
     */
    enum ViewState {
        STATE_SELECTION,
        STATE_NORMAL
    }

    private static final String ARG_FAVORITES_SET_ID = "id";
    private static final String ARG_TYPE = "type";

    /**
     * The same key is used in two separate bundles: the saved instance state, where it holds
     * adapter positions as Integers, and the download dialog's args, where it holds photo ids as
     * longs.
     */
    private static final String BUNDLE_SELECTED_ITEMS = "selectedItems";

    private static final String BUNDLE_VIEW_STATE = "viewState";

    private static final String PARAM_SELECTED_ITEMS = "selectedItems";

    /**
     * Passed to the resolution dialog and matched again in onEvent to recognise that dialog's
     * answer.
     */
    private static final int REQUEST_DOWNLOAD_PHOTOS = 101;

    private static final int REQUEST_SHOW_PHOTO_PAGER = 11;

    @BindView(R.id.container)
    EmptyRecyclerView container;
    @BindView(R.id.empty)
    View emptyView;
    @BindView(R.id.swipe)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.main_layout)
    ViewGroup mainLayout;
    @BindView(R.id.description_layout)
    View descriptionLayout;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.sharer_name)
    TextView sharerName;
    @BindView(R.id.sharer_message)
    TextView sharerMessage;
    @BindView(R.id.num_photos)
    TextView numPhotos;

    @BindView(R.id.fabReview)
    FloatingActionButton fabReview;

    /**
     * identityHashCode makes the tag differ per fragment instance, so the pause, resume and cancel
     * calls on the loader target only requests tagged by this fragment.
     */
    private final String IMAGE_LOAD_TAG = ("favoritesSetTag" + System.identityHashCode(this));

    private ViewState viewState = ViewState.STATE_NORMAL;

    private FavoritesSetAdapter adapter;
    private ActionMode actionMode;

    private OnFavoritesSetFragmentInteractionListener listener;
    private ImageLoader imageLoader;
    private Model model;
    private DownloaderManager downloadManager;
    private AuthManager authManager;
    private UploadManager uploadManager;

    private FavoritesSet favoritesSet;
    /**
     * Starts as the id from the arguments and is overwritten with the loaded set's id after each
     * successful load.
     */
    private Long favoritesSetId;
    private ThumbnailType thumbnailType;

    private FavoritesSetType type;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.actionmode_fragment_favorites_set, menu);
            MenuUtils.applyTint(menu, ContextCompat.getColor(FavoritesSetFragment.this.getContext(), R.color.toolbar_icon_color));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Visibility rules: download, copy and share need at least one selected photo; info,
            // messages, edit and user info need exactly one; select all hides once every item is
            // selected, e.g. with 3 of 3 selected.
            MenuItem downloadItem = menu.findItem(R.id.menu_download);
            MenuItem infoItem = menu.findItem(R.id.menu_info);
            MenuItem shareItem = menu.findItem(R.id.menu_share);
            MenuItem messagesItem = menu.findItem(R.id.menu_messages);
            MenuItem selectAllItem = menu.findItem(R.id.menu_select_all);
            MenuItem editItem = menu.findItem(R.id.menu_edit);
            MenuItem copyItem = menu.findItem(R.id.menu_copy);
            MenuItem userInfoItem = menu.findItem(R.id.menu_user_info);

            // The share intent is set only when the share item actually carries a
            // ShareActionProvider.
            ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
            if (actionProvider != null) {
                actionProvider.setShareIntent(createShareIntent());
            }

            int selectedItemsCount = adapter.getSelectedItemCount();
            int itemsCount = adapter.getItemCount();

            downloadItem.setVisible(selectedItemsCount > 0);
            infoItem.setVisible(selectedItemsCount == 1);
            messagesItem.setVisible(selectedItemsCount == 1);
            editItem.setVisible(selectedItemsCount == 1);
            selectAllItem.setVisible(selectedItemsCount < itemsCount);
            copyItem.setVisible(selectedItemsCount > 0);
            shareItem.setVisible(selectedItemsCount > 0);
            userInfoItem.setVisible(selectedItemsCount == 1);

            updateActionModeTitle();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Download, info, messages and select all report the click as handled; share and user
            // info fall through to return false.
            switch (item.getItemId()) {
                case R.id.menu_download:
                    onActionDownload();
                    return true;
                case R.id.menu_info:
                    onActionInfo();
                    return true;
                case R.id.menu_messages:
                    onActionMessages();
                    return true;
                case R.id.menu_select_all:
                    onActionSelectAll();
                    return true;
                case R.id.menu_share:
                    break;
                case R.id.menu_user_info:
                    onActionUserInfo();
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode closes (back, the done button or finish()), so the selection
            // is cleared and taps open photos again.
            adapter.clearSelections();
            viewState = ViewState.STATE_NORMAL;
        }
    };

    /**
     * The title reflects the adapter's current selected count, formatted by FormatUtils.
     */
    void updateActionModeTitle() {
        if (actionMode != null) {
            actionMode.setTitle(FormatUtils.formatItems(adapter.getSelectedItemCount()));
        }
    }

    private void onActionSelectAll() {
        adapter.selectAllItems();
        updateActionModeTitle();
        if (actionMode != null) {
            // Invalidating re-runs onPrepareActionMode, which now hides select all because every
            // item is selected.
            actionMode.invalidate();
        }
    }

    private void onActionInfo() {
        List<Photo> selectedItems = getSelectedItems();
        // Acts only for a single selection, matching the rule that shows this menu item only when
        // exactly one photo is selected.
        if (selectedItems.size() == 1) {
            ContextCompat.startActivity(getContext(), PhotoInfoActivity.createIntent(getContext(), selectedItems.get(0)), null);
            clearActionMode();
        }
    }

    private void onActionMessages() {
        List<Photo> selectedItems = getSelectedItems();
        if (selectedItems.size() == 1) {
            Photo photo = selectedItems.get(0);
            // Whether the user may comment is computed from the photo's owner, its access
            // descriptor and the current username, and is handed to the messages screen.
            ContextCompat.startActivity(getContext(), MessagesActivity.createIntent(getContext(), photo.getMailboxId(), MessagesActivity.Type.COMMENTS, GroupUtils.canComment(photo.getOwner(), photo.getAccessDescriptor(), authManager.getCurrentUsername())), null);
            clearActionMode();
        }
    }

    private void onActionUserInfo() {
        List<Photo> selectedItems = getSelectedItems();
        if (selectedItems.size() == 1) {
            Photo photo = selectedItems.get(0);
            ContextCompat.startActivity(getContext(), UserInfoActivity.createIntent(getContext(), photo.getOwner()), null);
            clearActionMode();
        }
    }

    /**
     * finish() triggers onDestroyActionMode; nulling the field turns later updateActionModeTitle
     * calls and the null-guarded invalidate calls into no-ops until a new mode starts.
     */
    private void clearActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            adapter.clearSelections();
        }
    }

    /**
     * Maps each selected adapter position to its Photo, in the order the adapter lists its
     * selected positions.
     */
    private List<Photo> getSelectedItems() {
        List<Photo> photos = new ArrayList<>();
        ArrayList<Integer> items = adapter.getSelectedItems();

        for (int i = 0; i < adapter.getSelectedItemCount(); i++) {
            Integer item = items.get(i);
            photos.add(adapter.getItem(item));
        }

        return photos;
    }

    /**
     * Photos are sent to the dialog as ids because the args must fit in a Bundle; e.g. photos with
     * ids 7 and 9 become [7, 9], and convertIdsToItems reverses this.
     */
    long[] convertItemsToIds(Collection<Photo> items) {
        List<Long> ids = Stream.of(items).map(File::getId).collect(Collectors.toList());
        return CollectionUtils.toLongArray(ids);
    }

    /**
     * Each id is looked up in the adapter's data at the time the dialog answers, not at the time
     * it was shown.
     */
    private Collection<Photo> convertIdsToItems(long ids[]) {
        List<Long> listIds = CollectionUtils.toLongList(ids);
        return Stream.of(listIds).map(this::findItem).collect(Collectors.toList());
    }


    private Photo findItem(long id) {
        return adapter.getItemById(id);
    }

    /**
     * The dialog lists the resolution names as items; the chosen index returns in the event, and
     * the ids return untouched in its args.
     */
    private void askAndDownloadPhotos(FavoritesSet set, Collection<Photo> items) {
        Bundle args = new Bundle();
        args.putLongArray(BUNDLE_SELECTED_ITEMS, convertItemsToIds(items));

        AlertDialogFragment.show(
                getChildFragmentManager(),
                REQUEST_DOWNLOAD_PHOTOS,
                getString(R.string.select_resolution),
                null,
                null,
                null,
                null,
                AlertDialogFragment.createItems(getResources().getStringArray(R.array.photo_resolutions_list)),
                false,
                args);
    }

    private void onActionDownload() {
        List<Photo> selectedItems = getSelectedItems();
        askAndDownloadPhotos(favoritesSet, selectedItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites_set, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come first, since every field used below is injected here.
        ButterKnife.bind(this, view);

        container.setEmptyView(emptyView);

        int columns;
        // Portrait gets 2 columns and landscape 3; the same count is passed to the adapter so its
        // cells match the grid.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = 2;
        } else {
            columns = 3;
        }
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout manager move items between spans to close gaps left by items of
        // different heights.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        container.setLayoutManager(layoutManager);
        // Draws 1-pixel separators. With 5 items, position 0 gets (1,1,0,1) with no right inset,
        // position 4 gets (0,1,1,1) with no left inset, and positions 1 to 3 get 1 on every side.
        container.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);

                // A view with no adapter position keeps the zero offsets set by the super call.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                int itemCount = state.getItemCount();

                if (position == 0) {
                    outRect.set(1,1,0,1);
                } else if (itemCount > 0 && position == itemCount - 1) {
                    outRect.set(0,1,1,1);
                } else {
                    outRect.set(1,1,1,1);
                }
            }
        });

        // The thumbnail size is picked once for this context and later passed to the pager, so the
        // pager opens with the same size the grid uses.
        thumbnailType = ImageHelper.getMediumThumbnailType(getContext());
        adapter = new FavoritesSetAdapter(getContext(), model, imageLoader, authManager, IMAGE_LOAD_TAG, thumbnailType, columns);
        container.setAdapter(adapter);

        ImageLoaderUtils.setUpImageLoaderWithRecyclerView(container, imageLoader, IMAGE_LOAD_TAG);

        // Pull-to-refresh asks for a fresh load; the load in onResume passes false.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData(true));
        adapter.setOnItemIteractionListener(new FavoritesSetAdapter.OnItemIteractionListener() {
            @Override
            public void onItemClick(View v, int position, long id) {
                FavoritesSetFragment.this.onItemClick(v, position, id);
            }

            @Override
            public boolean onItemLongClick(View v, int position, long id) {
                return FavoritesSetFragment.this.onItemLongClick(v, position, id);
            }
        });

        // The button marks the set as reviewed; each load hides it again once the set reports that
        // it is reviewed.
        fabReview.setOnClickListener(v -> doMarkFavoriteSetReviewed());

        // The header stays hidden until a set has loaded. Tapping it raises the title and sharer
        // name line limits to 1000, which shows their full text.
        descriptionLayout.setVisibility(View.GONE);
        descriptionLayout.setOnClickListener(v -> {
            title.setMaxLines(1000);
            sharerName.setMaxLines(1000);
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Animates size changes such as the header expanding. getLayoutTransition() must not
            // return null here, so the main layout needs a LayoutTransition.
            mainLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
    }

    private void onItemClick(View view, int position, long id) {
        // The position is taken again from the view's adapter position instead of using the one
        // passed in.
        int adapterPosition = container.getChildAdapterPosition(view);
        if (viewState == ViewState.STATE_SELECTION) {
            adapter.toggleSelection(adapterPosition);
            if (actionMode != null) {
                actionMode.invalidate();
            }
        } else {
            showPhoto(view, position, id);
        }
    }

    /**
     * A long press always toggles the pressed item. Only from the normal state does it also open
     * the action mode and switch to selection. It always consumes the event.
     */
    private boolean onItemLongClick(View view, int position, long id) {
        position = container.getChildAdapterPosition(view);

        adapter.toggleSelection(position);

        AppCompatActivity activity = getBaseActivity();

        if (viewState == ViewState.STATE_NORMAL) {
            actionMode = activity.startSupportActionMode(actionModeCallback);
            viewState = ViewState.STATE_SELECTION;
            updateActionModeTitle();
        }
        return true;
    }

    /**
     * onCreate reads the type and id back from these arguments; createInstance is the supported
     * way to build the fragment.
     */
    public static FavoritesSetFragment createInstance(FavoritesSetType type, Long id) {
        FavoritesSetFragment fragment = new FavoritesSetFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        args.putLong(ARG_FAVORITES_SET_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public FavoritesSetFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment relies on having been made
        // through createInstance.
        favoritesSetId = getArguments().getLong(ARG_FAVORITES_SET_ID);
        type = (FavoritesSetType) getArguments().getSerializable(ARG_TYPE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_VIEW_STATE, this.viewState);
        // Positions are saved and not ids; onActivityCreated puts them back on the adapter.
        outState.putIntegerArrayList(BUNDLE_SELECTED_ITEMS, adapter.getSelectedItems());
    }

    @Override
    public void onPause() {
        super.onPause();
        imageLoader.pauseLoad(IMAGE_LOAD_TAG);
        // Unregistering here pairs with registering in onResume, so the fragment is never
        // registered twice and gets no dialog events while paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        imageLoader.resumeLoad(IMAGE_LOAD_TAG);
        EventBus.getDefault().register(this);
        // Reloads on every resume with fresh=false; only pull-to-refresh and marking as reviewed
        // pass true.
        refreshData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageLoader.cancelLoad(IMAGE_LOAD_TAG);
    }

    @Subscribe
    public void onEvent(AlertDialogEvent event) {
        switch (event.requestId) {
            case REQUEST_DOWNLOAD_PHOTOS:
                // X_LARGE is the fallback for any index outside 0 to 5.
                ThumbnailType thumbnailType = ThumbnailType.X_LARGE;

                // The first chosen item's id is the index in the resolution list: 0 SMALL, 1
                // MEDIUM, 2 LARGE, 3 X_LARGE, 4 XX_LARGE, 5 FULL_SIZE; e.g. index 2 downloads
                // LARGE.
                switch (event.items.get(0).id) {
                    case 0:
                        thumbnailType = ThumbnailType.SMALL;
                        break;
                    case 1:
                        thumbnailType = ThumbnailType.MEDIUM;
                        break;
                    case 2:
                        thumbnailType = ThumbnailType.LARGE;
                        break;
                    case 3:
                        thumbnailType = ThumbnailType.X_LARGE;
                        break;
                    case 4:
                        thumbnailType = ThumbnailType.XX_LARGE;
                        break;
                    case 5:
                        thumbnailType = ThumbnailType.FULL_SIZE;
                        break;
                }
                downloadPhotos(convertIdsToItems(event.args.getLongArray(BUNDLE_SELECTED_ITEMS)), thumbnailType);
                // Clears the selection after a download started from the action mode. It does
                // nothing for a toolbar download, since actionMode is then null.
                clearActionMode();
                break;
        }
    }

    private void refreshData(boolean fresh) {
        loadFavoritesSet(fresh, favoritesSetId);
    }

    private void loadFavoritesSet(boolean fresh, long favoritesSetId) {
        // The type chosen at creation picks the client or the shared loader. The spinner shows on
        // subscribe and hides on unsubscribe, which covers success, error and disposal.
        subscribe((type == FavoritesSetType.CLIENT ? model.loadClientFavoritesSet(fresh, favoritesSetId) : model.loadSharedFavoritesSet(fresh, favoritesSetId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe(set -> {
                    // Uses the id the loaded set reports, so later reloads and the pager go by
                    // that id.
                    FavoritesSetFragment.this.favoritesSetId = set.getId();

                    favoritesSet = set;
                    adapter.setData(set.getPhotos());
                    setFavoritesSetInformation(favoritesSet);
                    // The host gets each loaded set, and the options menu is rebuilt afterwards so
                    // it reflects the new data.
                    listener.onLoadFavoritesSet(set);
                    fabReview.setVisibility(set.isReviewed() ? View.GONE : View.VISIBLE);
                    getActivity().supportInvalidateOptionsMenu();
                }, e -> {
                    Timber.d(e, "Error while loading favorites set!");
                    showSnackBar(android.R.id.content, R.string.error_while_loading_favorites_set);
                }, () -> {
                }));
    }

    /**
     * Calls the shared-set review method, then reloads with fresh=true so the header and button
     * reflect the new reviewed state.
     */
    private void doMarkFavoriteSetReviewed() {
        subscribe(model.markSharedFavoritesSetAsReviewed(favoritesSetId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(() -> showProgress(R.string.updating_label, true))
            .doOnUnsubscribe(() -> showProgress(false))
            .subscribe(b -> refreshData(true), e -> {
                Timber.d(e, "Error while updating favorites set!");
                showSnackBar(android.R.id.content, R.string.error_while_updating_favorites_set);
            }, () -> {}));
    }

    private void downloadPhotos(Collection<Photo> photos, ThumbnailType thumbnailType) {
        // Asks for the storage write permission first. The download is submitted inside the
        // permission result, so nothing is queued until the user answers.
        subscribe(new RxPermissions(getActivity()).request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(grant -> {
            // downloads are submitted whether or not the permission was granted
            if (grant || !grant) {
                subscribe(downloadManager.submitDownloads(photos, null, thumbnailType, null, null)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> showProgress(R.string.loading_label, true))
                        .doOnUnsubscribe(() -> showProgress(false))
                        .subscribe(photoNames -> {
                            // Success shows a snack bar. Errors from submitting are logged and shown.
                            showSnackBar(android.R.id.content, R.string.media_added_to_download);
                            // Each successful submission is recorded as a group download event.
                            LocalyticsUtils.trackGroupDownload();
                        }, e -> {
                            Timber.d(e, "Error while downloading photos!");
                            showSnackBar(android.R.id.content, R.string.problem_adding_media_to_download);
                        }));
            }
        }, e -> {
            Timber.d(e, "Error while adding media to download!");
            showSnackBar(android.R.id.content, R.string.problem_adding_media_to_download);
        }));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_favorites_set, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Every dependency is read from the host here, before onCreate and onViewCreated use them.
        // A host that lacks the interface throws at attach time.
        if (context instanceof OnFavoritesSetFragmentInteractionListener) {
            listener = (OnFavoritesSetFragmentInteractionListener) context;
            imageLoader = listener.getImageLoader();
            model = listener.getModel();
            downloadManager = listener.getDownloadManager();
            authManager = listener.getAuthManager();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPhotoSetFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            viewState = (ViewState) savedInstanceState.getSerializable(BUNDLE_VIEW_STATE);
            if (viewState == ViewState.STATE_SELECTION) {
                // Reopening the action mode runs onCreateActionMode and onPrepareActionMode, so
                // the menu matches the restored selection.
                actionMode = getBaseActivity().startSupportActionMode(actionModeCallback);
            }
            // Saved values are adapter positions, so they apply to whatever data the adapter holds.
            ArrayList<Integer> selectedItems = savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_ITEMS);
            if (selectedItems != null) {
                adapter.setSelectedItems(selectedItems);
            }
        }
        // Enables the fragment's toolbar menu, whose download item acts on every photo in the set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_download:
                // The toolbar download asks about every item in the adapter, unlike the action
                // mode download, which uses only the selection.
                onMenuDownload();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The name and sharer name are parsed as HTML and hidden when null; the message is set as
     * plain text.
     */
    private void setFavoritesSetInformation(FavoritesSet set) {
        if (set != null) {
            if (set.getName() != null) {
                title.setText(Html.fromHtml(set.getName()));
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }

            if (set.getSharerName() != null) {
                sharerName.setText(Html.fromHtml(set.getSharerName()));
                sharerName.setVisibility(View.VISIBLE);
            } else {
                sharerName.setVisibility(View.GONE);
            }
            sharerMessage.setText(set.getSharerMessage());

            // Shows the count the set reports, which may differ from the number of photos in the
            // adapter.
            numPhotos.setText(Integer.toString(set.getPhotoCount()));

            descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    private void onMenuDownload() {
        askAndDownloadPhotos(favoritesSet, adapter.getItems());
    }

    private void setRefreshing(boolean refreshing) {
        // The change is posted to the layout's message queue instead of being applied at once, so
        // it takes effect after any pending work queued on that view.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    private void showPhoto(View view, int position, long id) {
        // The tapped cell becomes the shared element for the transition, named by the
        // photoset_item_animation string.
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(getActivity(), view, getString(R.string.photoset_item_animation));

        // The pager gets the set type, its id, the tapped position and the grid's thumbnail size,
        // and is started with REQUEST_SHOW_PHOTO_PAGER as the request code.
        startActivityForResult(FavoritesSetPagerActivity.createIntent(getContext(), type, favoritesSetId, position, thumbnailType), REQUEST_SHOW_PHOTO_PAGER, options.toBundle());
    }

    private Intent createShareIntent() {
        return null;
    }

    /**
     * The host activity must implement this. onAttach takes the four services from it, and each
     * successful load is reported back to it.
     */
    public interface OnFavoritesSetFragmentInteractionListener {
        void onLoadFavoritesSet(FavoritesSet set);

        Model getModel();

        ImageLoader getImageLoader();

        DownloaderManager getDownloadManager();

        AuthManager getAuthManager();
    }
}
