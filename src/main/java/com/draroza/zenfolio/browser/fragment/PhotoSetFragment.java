/*
 * Shows a grid of photos for one photo set, or for the popular, recent or search listings, and
 * runs the actions on it. The host activity supplies the model, image loader and managers through
 * OnPhotoSetFragmentInteractionListener in onAttach. refreshData picks a loader by the fragment's
 * PhotoSetType, and each RxJava result replaces the adapter data, the header and the floating
 * buttons. Long-pressing an item opens a contextual action mode, and the adapter keeps the
 * selection as positions. Dialog results arrive as EventBus events, which are received only
 * between onResume and onPause and are routed by request id. Activity results, and the proofing
 * (client presentation) mode with its optional PIN, are handled here too.
 */
package com.draroza.zenfolio.browser.fragment;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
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
import com.draroza.zenfolio.browser.activity.BaseActivity;
import com.draroza.zenfolio.browser.activity.GroupInfoActivity;
import com.draroza.zenfolio.browser.activity.GroupSelectionActivity;
import com.draroza.zenfolio.browser.activity.MessagesActivity;
import com.draroza.zenfolio.browser.activity.PhotoInfoActivity;
import com.draroza.zenfolio.browser.activity.PhotoPreferencesActivity;
import com.draroza.zenfolio.browser.activity.PhotoSetPagerActivity;
import com.draroza.zenfolio.browser.activity.PhotoSetPreferencesActivity;
import com.draroza.zenfolio.browser.activity.SharedFavoritesSetActivity;
import com.draroza.zenfolio.browser.activity.UserInfoActivity;
import com.draroza.zenfolio.browser.adapter.PhotoSetAdapter;
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.DownloaderManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.event.ApplicationModeEvent;
import com.draroza.zenfolio.browser.event.EnterPinDialogEvent;
import com.draroza.zenfolio.browser.event.UploadElementEvent;
import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;
import com.draroza.zenfolio.browser.fragment.dialog.BottomSheetMenuDialogFragment;
import com.draroza.zenfolio.browser.fragment.dialog.EnterPinDialogFragment;
import com.draroza.zenfolio.browser.utils.DialogHelper;
import com.draroza.zenfolio.browser.utils.GroupUtils;
import com.draroza.zenfolio.browser.utils.ImageLoaderUtils;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.browser.utils.MenuUtils;
import com.draroza.zenfolio.browser.utils.TextUtils;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.MediaType;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.File;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.draroza.zenfolio.utils.CollectionUtils;
import com.draroza.zenfolio.utils.ContentSharer;
import com.draroza.zenfolio.utils.DeviceInfo;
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

public class PhotoSetFragment extends BaseFragment {

    /**
     * Tracks whether a tap toggles selection (STATE_SELECTION, while the action mode is open) or
     * opens the photo pager (STATE_NORMAL). It is saved in onSaveInstanceState and restored in
     * onActivityCreated.
     */
    enum ViewState {
        STATE_SELECTION,
        STATE_NORMAL
    }

    /**
     * Contract the host activity must implement, or onAttach throws. onAttach reads the getters
     * once and caches them in fields. The two load callbacks report each successful load:
     * onLoadPhotoSet for a single photo set, possibly null, and onLoadPhotos for the popular,
     * recent and search lists.
     */
    public interface OnPhotoSetFragmentInteractionListener {
        void onLoadPhotoSet(PhotoSet photoSet);
        void onLoadPhotos(List<Photo> photos);

        ImageLoader getImageLoader();
        Model getModel();
        DownloaderManager getDownloadManager();
        AuthManager getAuthManager();
        UploadManager getUploadManager();
        Config getConfig();
    }

    /**
     * Page size for the popular, recent and search queries. Each query asks for offset 0 and at
     * most 100 items, and this fragment never requests a further page.
     */
    private static final int MAX_LOAD_ELEMENTS = 100;
	/**
	 * Argument keys written by createInstance and read in onCreate. ARG_PHOTOSET_ID and
	 * ARG_SHARING_INTENT are also reused as keys in the share bottom-sheet bundle.
	 */
	private static final String ARG_TYPE = "type";
	private static final String ARG_PHOTOSET_ID = "id";
    private static final String ARG_QUERY = "query";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_PHOTOSET_TYPE = "photoSetType";
    private static final String ARG_SORTORDER = "sortOrder";
    private static final String ARG_SHARING_INTENT = "sharingIntent";
    /**
     * Request ids for dialogs shown through AlertDialogFragment and BottomSheetMenuDialogFragment.
     * They come back as AlertDialogEvent.requestId, so they must stay distinct from each other and
     * from REQUEST_ADD_MEDIA, which shares the same switch.
     */
    private static final int REQUEST_DELETE_PHOTOS = 100;
    private static final int REQUEST_DOWNLOAD_PHOTOS = 101;
    private static final int REQUEST_REMOVE_FROM_COLLECTION = 102;
    private static final int REQUEST_SHOW_ENTER_PROOFING_MODE = 103;
    private static final int REQUEST_SHOW_LEAVE_PROOFING_MODE = 104;
    private static final int REQUEST_GROUP_TOGO = 105;
    private static final int REQUEST_SHARE = 106;
    /**
     * Fragment tag for the PIN dialog, which is shown both when entering and when leaving proofing
     * mode.
     */
    private static final String ENTER_PIN_TAG = "enterPin";
    /**
     * Bundle key for the long[] of photo ids passed along with the download and
     * remove-from-collection dialogs.
     */
    private static final String PARAM_SELECTED_ITEMS = "selectedItems";
    /**
     * Codes for startActivityForResult, handled in onActivityResult. REQUEST_ADD_MEDIA is used
     * instead as the bottom-sheet id for the upload choices and comes back through the
     * AlertDialogEvent handler.
     */
    private static final int REQUEST_SHOW_PHOTO_PAGER = 11;
    private static final int REQUEST_ADD_MEDIA = 10;
    private static final int REQUEST_MOVE_PHOTOS = 12;
    private static final int REQUEST_ADD_TO_COLLECTION = 13;
    private static final int REQUEST_EDIT_PHOTOSET = 14;
    private static final int REQUEST_EDIT_PHOTO = 15;

    /**
     * Views bound by ButterKnife in onViewCreated; each of these fields is null until that call.
     */
    @BindView(R.id.container)
	EmptyRecyclerView container;
    @BindView(R.id.swipe)
	SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty)
	View emptyView;
    @BindView(R.id.empty_header)
    TextView emptyHeader;
    @BindView(R.id.empty_description)
    TextView emptyDescription;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.caption)
    TextView caption;
    @BindView(R.id.num_views)
    TextView numViews;
    @BindView(R.id.num_photos)
    TextView numPhotos;
    @BindView(R.id.num_videos)
    TextView numVideos;
    @BindView(R.id.fabAdd)
    FloatingActionButton fabAdd;
    @BindView(R.id.fabShare)
    FloatingActionButton fabShare;
    @BindView(R.id.fabEdit)
    FloatingActionButton fabEdit;
    @BindView(R.id.fabBuy)
    FloatingActionButton fabBuy;
    @BindView(R.id.description_layout)
    View descriptionLayout;
    @BindView(R.id.main_layout)
    ViewGroup mainLayout;

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnPhotoSetFragmentInteractionListener listener;
	private PhotoSetAdapter adapter;
	private ImageLoader imageLoader;
	/**
	 * Id of the shown photo set. onCreate reads it from the arguments, and loadPhotoSet replaces
	 * it with the id of the loaded hierarchy.
	 */
	private Long photoSetId;
	private PhotoSetType type;
    /**
     * Selects the loader refreshData uses (USER, POPULAR, RECENT or SEARCH) and is passed on to
     * the photo pager.
     */
    private PhotoSetType photoSetFragmentType;
    private Model model;
    private DownloaderManager downloadManager;
    private AuthManager authManager;

    /**
     * Per-instance tag for image requests, made unique with identityHashCode, so pausing, resuming
     * and cancelling in the lifecycle callbacks affect only this fragment's loads.
     */
    private final String IMAGE_LOAD_TAG = "photoSetTag" + System.identityHashCode(this);
    /**
     * Loaded photo set. It is null until loadPhotoSet succeeds, and the popular, recent and search
     * loaders set it back to null. Most menu and button visibility checks test it first.
     */
    private PhotoSet photoSet;
    private SortOrder sortOrder;
    private String query;
    private ViewState viewState = ViewState.STATE_NORMAL;
    private ActionMode actionMode;
    private static final String BUNDLE_VIEW_STATE = "viewState";
    private static final String BUNDLE_SELECTED_ITEMS = "selectedItems";
    /**
     * Hierarchy returned by the photo set load; only isToGo reads it.
     */
    private GroupHierarchy<GroupElement> groupHierarchy;
    private Config config;
    /**
     * Thumbnail size the adapter shows and the pager receives, set in onViewCreated.
     */
    private ThumbnailType thumbnailType;
    private Integer category;
    /**
     * Gallery or Collection kind taken from the arguments. It picks the empty-state wording and
     * the ToGo analytics event, and is not updated from the loaded set.
     */
    private com.draroza.zenfolio.model.dto.PhotoSetType photoSetType;

    /**
     * Callbacks for the contextual action bar that a long press opens. The selection they act on
     * is held by the adapter as positions.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback()
    {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.actionmode_fragment_photoset, menu);

            // Icons in the inflated action menu are tinted to the toolbar icon color.
            MenuUtils.applyTint(menu, ContextCompat.getColor(getContext(), R.color.toolbar_icon_color));
            return true;
        }

        // Runs when the action mode starts and after each invalidate, so item visibility follows
        // the current selection count. Owner-only actions need a loaded photoSet owned by the
        // current user. Add to collection, remove from collection, info, messages, edit and set as
        // cover need exactly one selected item, and select all hides once every item is selected.
        // For example, the owner of a gallery with 3 of 10 items selected sees delete, move,
        // download, copy, share and select all.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem deleteItem = menu.findItem(R.id.menu_delete);
            MenuItem moveItem = menu.findItem(R.id.menu_move);
            MenuItem addToCollectionItem = menu.findItem(R.id.menu_add_to_collection);
            MenuItem removeFromCollectionItem = menu.findItem(R.id.menu_remove_from_collection);
            MenuItem downloadItem = menu.findItem(R.id.menu_download);
            MenuItem infoItem = menu.findItem(R.id.menu_info);
            MenuItem shareItem = menu.findItem(R.id.menu_share);
            MenuItem messagesItem = menu.findItem(R.id.menu_messages);
            MenuItem selectAllItem = menu.findItem(R.id.menu_select_all);
            MenuItem editItem = menu.findItem(R.id.menu_edit);
            MenuItem copyItem = menu.findItem(R.id.menu_copy);
            MenuItem setAsCoverItem = menu.findItem(R.id.menu_set_as_cover);
            MenuItem userInfoItem = menu.findItem(R.id.menu_user_info);

            ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
            if (provider != null) {
                provider.setShareIntent(createShareIntent());
            }

            int selectedCount = adapter.getSelectedItemCount();
            int totalCount = adapter.getItemCount();
            deleteItem.setVisible(selectedCount > 0 && photoSet != null && authManager.isCurrentUser(photoSet.getOwner()));
            moveItem.setVisible(selectedCount > 0 && photoSet != null && photoSet.getType() == com.draroza.zenfolio.model.dto.PhotoSetType.Gallery && authManager.isCurrentUser(photoSet.getOwner()));
            addToCollectionItem.setVisible(selectedCount == 1 && photoSet != null && authManager.isCurrentUser(photoSet.getOwner()));
            removeFromCollectionItem.setVisible(selectedCount == 1 && photoSet != null && photoSet.getType() == com.draroza.zenfolio.model.dto.PhotoSetType.Collection && authManager.isCurrentUser(photoSet.getOwner()));
            downloadItem.setVisible(selectedCount > 0);
            infoItem.setVisible(selectedCount == 1);
            messagesItem.setVisible(selectedCount == 1);
            editItem.setVisible(selectedCount == 1 && photoSet != null && authManager.isCurrentUser(photoSet.getOwner()));
            selectAllItem.setVisible(selectedCount < totalCount);
            copyItem.setVisible(selectedCount > 0);
            shareItem.setVisible(selectedCount > 0);
            setAsCoverItem.setVisible(selectedCount == 1 && photoSet != null && authManager.isCurrentUser(photoSet.getOwner()));
            userInfoItem.setVisible(photoSet != null && !authManager.isCurrentUser(photoSet.getOwner()));

            // Keeps the title count in step with the selection each time the menu is prepared
            // again.
            updateActionModeTitle();

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            item.getItemId();
            switch (item.getItemId()) {
                case R.id.menu_select_all:
                    onActionSelectAll();
                    return true;
                case R.id.menu_info:
                    onActionInfo();
                    return true;
                case R.id.menu_messages:
                    onActionMessages();
                    return true;
                case R.id.menu_download:
                    onActionDownload();
                    return true;
                case R.id.menu_delete:
                    onActionDelete();
                    return true;
                case R.id.menu_move:
                    onActionMove();
                    return true;
                case R.id.menu_edit:
                    onActionEdit();
                    return true;
                case R.id.menu_add_to_collection:
                    onActionAddToCollection();
                    return true;
                case R.id.menu_remove_from_collection:
                    onActionRemoveFromCollection();
                    return true;
                case R.id.menu_set_as_cover:
                    onActionSetAsCover();
                    return true;
                case R.id.menu_user_info:
                    onActionUserInfo();
                default:
                    break;
            }

            return false;
        }

        // Runs both when the user closes the bar and through clearActionMode's finish call, so
        // either path resets the selections and viewState.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();
            viewState = ViewState.STATE_NORMAL;
        }
    };

    /**
     * True only after a photo set hierarchy has loaded and reports itself ToGo. It chooses the
     * ToGo dialog's choice list and guards the dialog's handler.
     */
    public boolean isToGo() {
        return groupHierarchy != null && groupHierarchy.isToGo();
    }

    /**
     * Sets the action bar title to the formatted selection count, for example three items when
     * three photos are selected. Does nothing when no action mode is open.
     */
    void updateActionModeTitle() {
        if (actionMode != null) {
            int selectedCount = adapter.getSelectedItemCount();
            actionMode.setTitle(FormatUtils.formatItems(selectedCount));
        }
    }

    /**
     * Selects every adapter item, then invalidates the mode so onPrepareActionMode hides select
     * all and re-checks the other items.
     */
    private void onActionSelectAll() {
        adapter.selectAllItems();
        updateActionModeTitle();
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /**
     * This action is offered only for a single selection, so the first selected photo becomes the
     * cover. The action mode closes at once while the update runs in the background.
     */
    private void onActionSetAsCover() {
        List<Photo> selectedItems = getSelectedItems();
        Photo selectedPhoto = selectedItems.get(0);
        setAsCoverPhoto(selectedPhoto);
        clearActionMode();
    }

    /**
     * Opens the photo info screen only when exactly one photo is selected, then closes the action
     * mode.
     */
    private void onActionInfo() {
        List<Photo> selectedItems = getSelectedItems();
        if (selectedItems.size() == 1) {
            ContextCompat.startActivity(getContext(), PhotoInfoActivity.createIntent(getContext(), selectedItems.get(0)), null);
            clearActionMode();
        }
    }

    /**
     * Opens the selected photo's comment mailbox. Whether the user may post is decided from the
     * photo's owner, its access descriptor and the current username.
     */
    private void onActionMessages() {
        List<Photo> selectedItems = getSelectedItems();
        if (selectedItems.size() == 1) {
            Photo photo = selectedItems.get(0);
            ContextCompat.startActivity(getContext(), MessagesActivity.createIntent(
                    getContext(), photo.getMailboxId(), MessagesActivity.Type.COMMENTS,
                    GroupUtils.canComment(photo.getOwner(), photo.getAccessDescriptor(), authManager.getCurrentUsername())), null);
            clearActionMode();
        }
    }

    /**
     * Opens the profile of the selected photo's owner when exactly one photo is selected.
     */
    private void onActionUserInfo() {
        List<Photo> selectedItems = getSelectedItems();
        if (selectedItems.size() == 1) {
            Photo photo = selectedItems.get(0);
            ContextCompat.startActivity(getContext(), UserInfoActivity.createIntent(getContext(), photo.getOwner()), null);
            clearActionMode();
        }
    }

    /**
     * Finishing the mode also fires onDestroyActionMode, which resets viewState. This method
     * clears the adapter selections, so callers such as the delete and move handlers read
     * getSelectedItems before calling it. Does nothing when no mode is open.
     */
    private void clearActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            adapter.clearSelections();
        }
    }

    /**
     * Maps the adapter's selected positions to photos, in the order of the adapter's selection
     * list. With nothing selected the result is empty.
     */
    private List<Photo> getSelectedItems() {
        List<Photo> items = new ArrayList<>();
        List<Integer> selectedItems = adapter.getSelectedItems();
        for (int i = 0; i < adapter.getSelectedItemCount(); ++i) {
            Integer position = selectedItems.get(i);
            items.add(adapter.getItem(position));
        }

        return items;
    }

    /**
     * Turns photos into their ids so a selection can travel through a dialog's Bundle;
     * convertIdsToItems does the reverse.
     */
    long[] convertItemsToIds(Collection<Photo> items) {
        return CollectionUtils.toLongArray(Stream.of(items)
                .map(File::getId)
                .collect(Collectors.toList()));
    }

    /**
     * Rebuilds photos from ids by looking each one up in the adapter by id. The result follows the
     * adapter's data at the time of the call, not any earlier positions.
     */
    private Collection<Photo> convertIdsToItems(long[] ids) {
        return Stream.of(CollectionUtils.toLongList(ids))
                .map(photoId -> findItem(photoId))
                .collect(Collectors.toList());
    }

    private Photo findItem(long id) {
        return adapter.getItemById(id);
    }

    /**
     * Only asks for confirmation. The deletion runs from the AlertDialogEvent handler on a
     * positive answer, using the selection as it is at that moment.
     */
    private void onActionDelete() {
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_DELETE_PHOTOS,
                getString(R.string.delete_photo_label), getString(R.string.delete_photo_question_label), getString(R.string.yes_label), getString(R.string.cancel_label),
                null, null, false, null);
    }

    /**
     * Opens a destination picker limited to galleries. The chosen id and title come back under
     * REQUEST_MOVE_PHOTOS.
     */
    private void onActionMove() {
        Intent intent = GroupSelectionActivity.createIntent(getContext(), -1L, photoSetId, GroupSelectionActivity.ElementType.PHOTOSET, com.draroza.zenfolio.model.dto.PhotoSetType.Gallery,
                false, getString(R.string.move_label), getString(R.string.select_destination), null);
        startActivityForResult(intent, REQUEST_MOVE_PHOTOS);
    }

    /**
     * Opens preferences for the first selected photo, together with the photo set's access type.
     * The menu item shows only for a single selection in a loaded set the user owns, which
     * photoSet.getAccessDescriptor needs.
     */
    private void onActionEdit() {
        Photo selectedPhoto = getSelectedItems().get(0);
        Intent intent = PhotoPreferencesActivity.createIntent(getContext(), selectedPhoto.getId(), new AccessUpdater(selectedPhoto.getAccessDescriptor()), photoSet.getAccessDescriptor().getAccessType());
        startActivityForResult(intent, REQUEST_EDIT_PHOTO, null);
    }

    /**
     * Opens a picker limited to collections; the choice comes back under
     * REQUEST_ADD_TO_COLLECTION.
     */
    private void onActionAddToCollection() {
        Intent intent = GroupSelectionActivity.createIntent(getContext(), -1L, photoSetId, GroupSelectionActivity.ElementType.PHOTOSET, com.draroza.zenfolio.model.dto.PhotoSetType.Collection,
                false, getString(R.string.menu_add_to_collection), getString(R.string.select_collection_in_group_selection_label), null);
        startActivityForResult(intent, REQUEST_ADD_TO_COLLECTION);
    }

    /**
     * Asks for confirmation and puts the selected ids in the dialog bundle. On a positive answer
     * the handler removes the current selection from the collection whose id is the loaded set's
     * id.
     */
    private void onActionRemoveFromCollection() {
        Bundle bundle = new Bundle();
        bundle.putLongArray(PARAM_SELECTED_ITEMS, convertItemsToIds(getSelectedItems()));
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_REMOVE_FROM_COLLECTION,
                getString(R.string.remove_photo_from_collection_alert_dialog_label), getString(R.string.remove_photo_from_collection_question_label), getString(R.string.yes_label), getString(R.string.cancel_label),
                null, null, false, bundle);
    }

    /**
     * Shows a resolution chooser, and the chosen entry picks the thumbnail size in the
     * AlertDialogEvent handler. The photos travel as ids in the bundle, so the handler can rebuild
     * them after the action mode is gone.
     */
    private void askAndDownloadPhotos(PhotoSet photoSet, Collection<Photo> photos) {
        Bundle bundle = new Bundle();
        bundle.putLongArray(PARAM_SELECTED_ITEMS, convertItemsToIds(photos));

        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_DOWNLOAD_PHOTOS,
                getString(R.string.select_resolution), null, null, null, null,
                AlertDialogFragment.createItems(getResources().getStringArray(R.array.photo_resolutions_list)), false, bundle);
    }

    /**
     * Downloads only the selected photos; the toolbar download offers all adapter items instead.
     */
    private void onActionDownload() {
        List<Photo> selectedItems = getSelectedItems();
        askAndDownloadPhotos(photoSet, selectedItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_photoset, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Binding must come first, because every @BindView field used below is null until this
		// call.
		ButterKnife.bind(this, view);

		// empty view
        emptyHeader.setText(getString(R.string.this_gallery_is_empty,
                photoSetType != null && photoSetType == com.draroza.zenfolio.model.dto.PhotoSetType.Collection ? getString(R.string.collection) : getString(R.string.gallery)));
        // Both empty-state texts call the set a collection only when the arguments said
        // Collection. A null or Gallery type reads as gallery.
        emptyDescription.setText(getString(R.string.photoset_gallery_view_empty_list_text,
                photoSetType != null && photoSetType == com.draroza.zenfolio.model.dto.PhotoSetType.Collection ? getString(R.string.collection) : getString(R.string.gallery)));
        container.setEmptyView(emptyView);

        // setup container
        int spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
        // Two columns in portrait and three otherwise; the adapter also receives this count. The
        // vertical staggered layout lets items of different heights pack into columns.
        StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS lets the layout manager move items between columns
        // to close the gaps left after scrolling or data changes.
        staggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        container.setLayoutManager(staggeredLayoutManager);

        // Gives each item a one-pixel offset on every side, except that the first item has no
        // right offset and the last has no left offset. With 5 items, position 0 gets left 1, top
        // 1, right 0, bottom 1. Position 4 gets 0, 1, 1, 1, and positions 1 to 3 get 1 on all
        // sides. With a single item, only the first-item rule applies.
        container.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final int pos = parent.getChildAdapterPosition(view);
                // A view with no adapter position (NO_POSITION, -1), such as one being removed,
                // keeps the offsets the superclass set.
                if (pos == -1) {
                    return;
                }

                int count = state.getItemCount();

                if (pos == 0) {
                    outRect.set(1, 1, 0, 1);
                }
                else if (count > 0 && pos == (count-1)) {
                    outRect.set(0, 1, 1, 1);
                }
                else {
                    outRect.set(1, 1, 1, 1);
                }
            }
        });

        // setup adapter
        Point screenSize = DeviceInfo.getScreenSize(getContext());
        thumbnailType = ImageHelper.getImageThumbnailType(screenSize.x / spanCount, screenSize.y / spanCount, null);
        // The adapter and the photo pager both receive this medium thumbnail type.
        thumbnailType = ImageHelper.getMediumThumbnailType(getContext());
		// The adapter gets the same image tag, so its requests are paused, resumed and cancelled
		// along with this fragment's lifecycle.
		adapter = new PhotoSetAdapter(getContext(), model, imageLoader, authManager, IMAGE_LOAD_TAG, thumbnailType, spanCount);
        container.setAdapter(adapter);

        // setup image loader
        ImageLoaderUtils.setUpImageLoaderWithRecyclerView(container, imageLoader, IMAGE_LOAD_TAG);

        // setup swipe refresh layout
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData(true));

        // setup click listener
		adapter.setOnItemIteractionListener(new PhotoSetAdapter.OnItemIteractionListener() {
            @Override
            public void onItemClick(View itemView, View sharedView, int position, long id) {
                PhotoSetFragment.this.onItemClick(itemView, sharedView, position, id);
            }

            @Override
            public boolean onItemLongClick(View itemView, int position, long id) {
                return PhotoSetFragment.this.onItemLongClick(itemView, position, id);
            }

            // Toggles the photo in the current user's client favorites, keyed by photo id and
            // background id. A true result means the photo was added, and it picks the snackbar
            // text.
            @Override
            public void onItemFavoriteClick(View itemView, int position, Photo photo) {
                boolean res = model.toggleClientFavoritePhoto(authManager.getCurrentUsername(), new PhotoKey(photo.getId(), photo.getBackgroundId()));
                showSnackBar(android.R.id.content, res ? R.string.item_added_to_client_favorites_set : R.string.item_removed_from_client_favorites_set);
                PhotoSetFragment.this.setRefreshing(false);
            }

            @Override
            public void onItemViewLargerClick(View itemView, int position, long id) {
                // DO nothing
            }

            // The adapter asks these callbacks for mode, favorites and display settings. After a
            // change, updateView must call notifyDataSetChanged so the items redraw with the new
            // values.
            @Override
            public ApplicationMode getApplicationMode() {
                return config.getApplicationMode();
            }

            @Override
            public boolean isClientFavoritePhoto(PhotoKey photoKey) {
                // With no logged-in username, no photo counts as a favorite.
                return authManager.getCurrentUsername() != null ? model.isFavoritePhoto(authManager.getCurrentUsername(), photoKey) : false;
            }

            @Override
            public boolean getShowPhotoIndexes() {
                return config.getShowPhotoNumericIndexes();
            }

            @Override
            public boolean getShowPhotoTitles() {
                return config.getShowPhotoTitles();
            }
        });

        fabShare.setOnClickListener(v -> onPhotoSetShare());
        fabAdd.setOnClickListener(v -> onPhotoSetAdd());
        fabEdit.setOnClickListener(v -> onPhotoSetEdit());
        fabBuy.setOnClickListener(v -> onPhotoSetBuy());
        // The header stays hidden until a photo set loads, when setPhotoSetInformation shows it.
        descriptionLayout.setVisibility(View.GONE);
        // Tapping the header lifts the line limits on title and caption so the full text shows.
        // Nothing collapses it again.
        descriptionLayout.setOnClickListener(v -> {
            title.setMaxLines(1000);
            caption.setMaxLines(1000);
        });

        // On API 16 and later, CHANGING transitions animate size changes inside mainLayout, such
        // as the header expanding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mainLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

		// The first load passes force false, while swipe-to-refresh and the reloads after changes
		// pass true.
		refreshData(false);
	}

    /**
     * The position argument comes from the adapter callback, but the selection uses the recycler
     * view's adapter position of the tapped view. In selection state, a tap toggles the item and
     * prepares the action menu again. Otherwise the tap opens the pager at that position, with a
     * shared-element transition from sharedView.
     */
    private void onItemClick(View itemView, View sharedView, int position, long id) {
        int recyclerViewPosition = container.getChildAdapterPosition(itemView);
        if (viewState == ViewState.STATE_SELECTION) {
            adapter.toggleSelection(recyclerViewPosition);
            if (actionMode != null) {
                actionMode.invalidate();
            }
        }
        else {
            showPhoto(sharedView, position, false);
        }
    }

    /**
     * A long press acts only in NORMAL application mode, so proofing mode never enters selection.
     * The first long press starts the action mode and switches to STATE_SELECTION; later long
     * presses while selecting just toggle items. The method returns true in every case, so the
     * press is consumed.
     */
    private boolean onItemLongClick(View itemView, int position, long id) {
        if (config.getApplicationMode() == ApplicationMode.NORMAL) {
            int recyclerViewPosition = container.getChildAdapterPosition(itemView);
            adapter.toggleSelection(recyclerViewPosition);

            AppCompatActivity baseActivity = getBaseActivity();
            if (viewState == ViewState.STATE_NORMAL) {
                actionMode = baseActivity.startSupportActionMode(actionModeCallback);
                viewState = ViewState.STATE_SELECTION;
                updateActionModeTitle();
            }
        }
        return true;
    }

    /**
     * Opens photo set preferences for editing, with the result coming back under
     * REQUEST_EDIT_PHOTOSET. The edit button shows only while photoSet is loaded.
     */
    private void onPhotoSetEdit() {
        Intent intent = PhotoSetPreferencesActivity.createIntent(getContext(), PhotoSetPreferencesActivity.Type.EDIT, photoSetId, photoSet.getType(), new AccessUpdater(photoSet.getAccessDescriptor()), null);
        startActivityForResult(intent, REQUEST_EDIT_PHOTOSET, null);
    }

    private void onPhotoSetAdd() {
        askForMediaActionType();
    }

    /**
     * Passes the set's page URL and title to showWebPage. The buy button shows only when
     * canBuyPhotoSet allows it.
     */
    private void onPhotoSetBuy() {
        showWebPage(Uri.parse(photoSet.getPageUrl()), photoSet.getTitle());
    }

    /**
     * Offers a link share and a moments-link share in a bottom sheet. The set id and a ready
     * sharing intent go into the sheet's bundle, so the handler acts on the values captured here.
     * Both entries use the same link icon.
     */
    private void onPhotoSetShare() {
        CharSequence actions[] = new CharSequence[] {getString(R.string.share_link), getString(R.string.share_photo_moments_link)};
        int actionIcons[] = new int[] {R.drawable.ic_link_black_24dp, R.drawable.ic_link_black_24dp};
        Intent intent = ContentSharer.getSharingIntent(photoSet, getContext());
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_PHOTOSET_ID, photoSet.getId());
        bundle.putParcelable(ARG_SHARING_INTENT, intent);
        BottomSheetMenuDialogFragment.show(getChildFragmentManager(), REQUEST_SHARE, actions, actionIcons, bundle);
    }

    /**
     * Factory that packs the arguments. Optional values are stored only when non-null, while type
     * is stored in every case. onCreate reads them back.
     */
    public static PhotoSetFragment createInstance(PhotoSetType type, Long photoSetId, String query, Integer category, com.draroza.zenfolio.model.dto.PhotoSetType photoSetType, SortOrder sortOrder) {
		PhotoSetFragment fragment = new PhotoSetFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_TYPE, type);
        if (photoSetId != null) {
            args.putLong(ARG_PHOTOSET_ID, photoSetId);
        }
        if (query != null) {
            args.putString(ARG_QUERY, query);
        }
        if (category != null) {
            args.putInt(ARG_CATEGORY, category);
        }
        if (photoSetType != null) {
            args.putSerializable(ARG_PHOTOSET_TYPE, photoSetType);
        }
        if (sortOrder != null) {
            args.putSerializable(ARG_SORTORDER, sortOrder);
        }
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If no id was stored, Bundle.getLong returns 0, so photoSetId becomes 0 rather than null.
		// getInt likewise makes category 0 when it was absent.
		this.photoSetId = getArguments().getLong(ARG_PHOTOSET_ID);
		this.photoSetFragmentType = (PhotoSetType)getArguments().getSerializable(ARG_TYPE);
		this.type = (PhotoSetType)getArguments().getSerializable(ARG_TYPE);
        this.photoSetType = (com.draroza.zenfolio.model.dto.PhotoSetType)getArguments().getSerializable(ARG_PHOTOSET_TYPE);
        this.query = getArguments().getString(ARG_QUERY);
        this.category = getArguments().getInt(ARG_CATEGORY);
        this.sortOrder = (SortOrder) getArguments().getSerializable(ARG_SORTORDER);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The selection is saved as adapter positions. onActivityCreated restores it and reopens
        // the action mode when the saved state was STATE_SELECTION.
        outState.putSerializable(BUNDLE_VIEW_STATE, viewState);
        outState.putIntegerArrayList(BUNDLE_SELECTED_ITEMS, adapter.getSelectedItems());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Because image loads pause and the EventBus registration ends here, dialog results and
        // upload events reach this fragment only while it is resumed.
        imageLoader.pauseLoad(IMAGE_LOAD_TAG);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This registration pairs with the unregister in onPause. updateView then refreshes the
        // menu, buttons and items for any mode change made while paused.
        imageLoader.resumeLoad(IMAGE_LOAD_TAG);

        EventBus.getDefault().register(this);

        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels every pending load under this fragment's tag.
        imageLoader.cancelLoad(IMAGE_LOAD_TAG);
    }

    /**
     * Dispatches on the fragment type and passes force through to the model: true on
     * pull-to-refresh and after changes, false on the first load.
     */
    private void refreshData(boolean force) {
        switch (photoSetFragmentType) {
            case USER:
                loadPhotoSet(force, photoSetId);
                break;
            case POPULAR:
                loadPopularPhotos(force);
                break;
            case RECENT:
                loadRecentPhotos(force);
                break;
            case SEARCH:
                searchPhotos(force);
                break;
        }
	}

	/**
	 * Loads a photo set hierarchy on the io scheduler and delivers it on the main thread. A null
	 * result clears the adapter, hides the header and leaves photoSet null. On success, photoSetId
	 * takes the loaded id and the hierarchy is kept for the ToGo checks. The refresh spinner stops
	 * on completion or error.
	 */
	private void loadPhotoSet(boolean force, long photoSetId) {

        subscribe(model.loadPhotoSet(force, photoSetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .subscribe(rs -> {
                    PhotoSet photoSet = null;
                    if (rs != null) {
                        this.photoSetId = rs.getId();
                        photoSet = rs.getGroupElement();
                        this.groupHierarchy = rs;
                    }
                    adapter.setData(photoSet);
                    this.photoSet = photoSet;
                    setPhotoSetInformation(photoSet);
                    updateFabs();

                    // The host is told even when the load produced no set, in which case it
                    // receives null.
                    listener.onLoadPhotoSet(photoSet);
                    // Rebuilds the options menu so its visibility checks see the new photoSet.
                    getActivity().supportInvalidateOptionsMenu();
                }, e -> {
                    Timber.d(e, "Error while loading photoset!");
                    PhotoSetFragment.this.setRefreshing(false);
                    showSnackBar(android.R.id.content, R.string.error_while_loading_gallery);
                }, () -> {
                    PhotoSetFragment.this.setRefreshing(false);
                }));
	}

    /**
     * Loads the first 100 popular photos. These lists have no PhotoSet, so photoSet is cleared and
     * the header, the owner-only menu items and the buttons hide. Unlike loadPhotoSet, the spinner
     * stops in the success callback.
     */
    private void loadPopularPhotos(boolean force) {
        subscribe(model.loadPopularPhotos(force, 0, MAX_LOAD_ELEMENTS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .subscribe(rs -> {
                    adapter.setData(rs);
                    photoSet = null;
                    setPhotoSetInformation(photoSet);

                    listener.onLoadPhotos(rs);
                    updateFabs();
                    PhotoSetFragment.this.setRefreshing(false);

                    getActivity().supportInvalidateOptionsMenu();
                }, e -> {
                    Timber.d(e, "Error while loading popular photos!");
                    PhotoSetFragment.this.setRefreshing(false);
                    showSnackBar(android.R.id.content, R.string.error_while_loading_gallery);
                }));
    }

    /**
     * Follows the same flow as loadPopularPhotos, for the most recent photos.
     */
    private void loadRecentPhotos(boolean force) {
        subscribe(model.loadRecentPhotos(force, 0, MAX_LOAD_ELEMENTS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .subscribe(rs -> {
                    adapter.setData(rs);
                    photoSet = null;
                    setPhotoSetInformation(photoSet);

                    listener.onLoadPhotos(rs);
                    updateFabs();
                    PhotoSetFragment.this.setRefreshing(false);

                    getActivity().supportInvalidateOptionsMenu();
                }, e -> {
                    Timber.d(e, "Error while loading gallery!");
                    PhotoSetFragment.this.setRefreshing(false);
                    showSnackBar(android.R.id.content, R.string.error_while_loading_gallery);
                }));
    }

    /**
     * Searches with the query, category and sort order from the arguments and takes the first 100
     * results; the rest follows loadPopularPhotos.
     */
    private void searchPhotos(boolean force) {
        subscribe(model.searchPhotos(force, query, category, sortOrder, 0, MAX_LOAD_ELEMENTS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .subscribe(rs -> {
                    adapter.setData(rs);
                    photoSet = null;
                    setPhotoSetInformation(photoSet);

                    listener.onLoadPhotos(rs);
                    updateFabs();
                    PhotoSetFragment.this.setRefreshing(false);

                    getActivity().supportInvalidateOptionsMenu();
                }, e -> {
                    Timber.d(e, "Error while searching photos!");
                    PhotoSetFragment.this.setRefreshing(false);
                    showSnackBar(android.R.id.content, R.string.error_while_loading_gallery);
                }));
    }

    /**
     * Passes the photo set title with the downloads when a photo set is loaded.
     */
    private void downloadPhotos(Collection<Photo> photos, ThumbnailType thumbnailType) {
        // Requests the storage write permission first, then submits the downloads. The progress
        // indicator shows on subscribe and hides on unsubscribe, which follows both success and
        // error.
        subscribe(new RxPermissions(getActivity())
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    // downloads are submitted whether or not the permission was granted
                    if (granted || !granted) {
                        subscribe(downloadManager.submitDownloads(photos, photoSet != null ? photoSet.getTitle() : null, thumbnailType, null, null)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(() -> showProgress(R.string.loading_label, true))
                                .doOnUnsubscribe(() -> showProgress(false))
                                .subscribe(rs -> {
                                    showSnackBar(android.R.id.content, R.string.media_added_to_download);

                                    LocalyticsUtils.trackGroupDownload();
                                }, e -> {
                                    Timber.d(e, "Error while downloading photos!");
                                    showSnackBar(android.R.id.content, R.string.problem_adding_media_to_download);
                                }));
                    }
                }, e -> {
                    Timber.d(e, "Error adding media to download!");
                    showSnackBar(android.R.id.content, R.string.problem_adding_media_to_download);
                }));
    }

    /**
     * Deletes by id. On success it removes the photos from the local set so the grid updates at
     * once, then forces a reload. removeAll matches by Photo.equals. The method needs a loaded
     * photoSet, which holds because delete is offered only for a loaded set the user owns.
     */
    private void deletePhotos(Collection<Photo> photosToDelete) {
        List<Long> photoIds = Stream.of(photosToDelete)
                .map(photo -> photo.getId())
                .collect(Collectors.toList());

        subscribe(model.deletePhotos(photoIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.removing_elements, true))
                .subscribe(rs -> {
                    photoSet.getPhotos().removeAll(photosToDelete);
                    adapter.setData(photoSet);
                    refreshData(true);

                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.elements_removed);

                    trackAddOrRemovePhoto(false);
                    getActivity().supportInvalidateOptionsMenu();
                }, e -> {
                    Timber.d(e, "Error while removing element!");
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.error_removing_elements);
                }));
    }

    /**
     * Moves the photos from the loaded set to groupId and shows groupTitle in the success message.
     * Like deletePhotos, it updates the grid locally before reloading.
     */
    private void movePhotos(List<Photo> photosToMove, Long groupId, String groupTitle) {
        List<Long> photoIds = Stream.of(photosToMove)
                .map(photo -> photo.getId())
                .collect(Collectors.toList());
        subscribe(model.movePhotos(photoSet.getId(), groupId, photoIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.moving_elements, true))
                .subscribe(rs -> {
                    photoSet.getPhotos().removeAll(photosToMove);
                    adapter.setData(photoSet);

                    refreshData(true);
                    showProgress(false);
                    showSnackBar(android.R.id.content, getString(R.string.elements_moved, groupTitle));
                    getActivity().supportInvalidateOptionsMenu();
                }, e -> {
                    Timber.d(e, "Error while moving element!");
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.error_while_moving_element);
                }));
    }

    /**
     * Adds only the first photo to the collection, since the action is offered just for a single
     * selection. Success forces a reload.
     */
    private void addPhotosToCollection(List<Photo> photosToMove, Long groupId) {
        long photoId = photosToMove.get(0).getId();
        subscribe(model.addPhotoToCollection(groupId, photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.adding_element, true))
                .subscribe(rs -> {
                    refreshData(true);
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.elemet_added_to_collection);
                    getActivity().supportInvalidateOptionsMenu();
                }, e -> {
                    Timber.d(e, "Error while adding element to collection!");
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.error_while_adding_element_to_collection);
                }));
    }

    /**
     * Removes the first photo from collectionId, which the caller passes as the loaded set's id.
     * The action is offered only for a single selection in a collection the user owns.
     */
    private void removePhotosFromCollection(List<Photo> photosToMove, Long collectionId) {
        long photoId = photosToMove.get(0).getId();
        subscribe(model.removePhotoFromCollection(collectionId, photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.removing_elements, true))
                .subscribe(rs -> {
                    refreshData(true);
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.elemet_removed_from_collection);
                    getActivity().supportInvalidateOptionsMenu();
                }, e -> {
                    Timber.d(e, "Error while removing element from collection!");
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.error_while_removing_element_from_collection);
                }));
    }

    /**
     * Makes the photo the cover of the loaded set. No reload follows, only a message.
     */
    private void setAsCoverPhoto(Photo photo) {
        subscribe(model.setAsCoverPhoto(photoSet, photo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.updating_label, true))
                .subscribe(rs -> {
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.cover_photo_set);
                }, e -> {
                    Timber.d(e, "Error while updating cover photo!");
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.error_setting_cover_photo);
                }));
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_photoset, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast when the host does not implement the listener. The model, image loader,
        // download manager, auth manager and config fields below come from it and are read once
        // here.
        if (!(context instanceof OnPhotoSetFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnPhotoSetFragmentInteractionListener");
        }
        listener = (OnPhotoSetFragmentInteractionListener)context;

        imageLoader = listener.getImageLoader();
        model = listener.getModel();
        downloadManager = listener.getDownloadManager();
        authManager = listener.getAuthManager();
        config = listener.getConfig();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the adapter exists when the saved selection positions are
        // applied. setHasOptionsMenu is called on every creation, whether or not state was
        // restored.
        if (savedInstanceState != null) {
            viewState = (ViewState) savedInstanceState.getSerializable(BUNDLE_VIEW_STATE);
            if (viewState == ViewState.STATE_SELECTION) {
                AppCompatActivity baseActivity = getBaseActivity();
                actionMode = baseActivity.startSupportActionMode(actionModeCallback);
            }
            ArrayList<Integer> selectedItems = savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_ITEMS);
            if (selectedItems != null) {
                adapter.setSelectedItems(selectedItems);
            }
        }

        setHasOptionsMenu(true);
    }

    /**
     * Every item here needs a loaded photoSet, so the popular, recent and search lists show none
     * of them. In proofing mode only slideshow and proofing remain, and proofing is offered only
     * to the owner so the owner can leave the mode. Edit and ToGo are owner-only, user info shows
     * for sets owned by others, and messages need a mailbox id.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem infoItem = menu.findItem(R.id.menu_info);
        MenuItem slideshowItem = menu.findItem(R.id.menu_slideshow);
        MenuItem editItem = menu.findItem(R.id.menu_edit);
        MenuItem downloadItem = menu.findItem(R.id.menu_download);
        MenuItem togoItem = menu.findItem(R.id.menu_togo);
        MenuItem copyItem = menu.findItem(R.id.menu_copy);
        MenuItem userInfoItem = menu.findItem(R.id.menu_user_info);
        MenuItem messagesItem = menu.findItem(R.id.menu_messages);
        MenuItem proofingItem = menu.findItem(R.id.menu_proofing);

        infoItem.setVisible(!isInProofingMode() && photoSet != null);
        slideshowItem.setVisible(photoSet != null);
        copyItem.setVisible(!isInProofingMode() && photoSet != null);
        downloadItem.setVisible(!isInProofingMode() && photoSet != null);
        togoItem.setVisible(!isInProofingMode() && photoSet != null && authManager.isCurrentUser(photoSet.getOwner()));
        editItem.setVisible(!isInProofingMode() && photoSet != null && authManager.isCurrentUser(photoSet.getOwner()));
        userInfoItem.setVisible(!isInProofingMode() && photoSet != null && !authManager.isCurrentUser(photoSet.getOwner()));
        messagesItem.setVisible(!isInProofingMode() && photoSet != null && photoSet.getMailboxId() != null);
        proofingItem.setVisible(photoSet != null && authManager.isCurrentUser(photoSet.getOwner()));
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.menu_copy:
                onMenuCopy();
                return true;
            case R.id.menu_download:
                onMenuDownload();
                return true;
            case R.id.menu_info:
                onMenuInfo();
                return true;
            case R.id.menu_edit:
                onMenuEdit();
                return true;
            case R.id.menu_togo:
                onMenuToGo();
                return true;
            case R.id.menu_slideshow:
                onMenuSlideshow();
                return true;
            case R.id.menu_proofing:
                onMenuProofing();
                return true;
            case R.id.menu_user_info:
                onMenuUserInfo();
                return true;
            case R.id.menu_messages:
                onMenuMessages();
                return true;
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Fills the header from the set, rendering title and caption as HTML and hiding each one when
     * it is absent. A missing image or video count sets that text to null. A null set hides the
     * whole header.
     */
    private void setPhotoSetInformation(PhotoSet photoSet) {
        if (photoSet != null) {
            if (photoSet.getTitle() != null) {
                title.setText(Html.fromHtml(photoSet.getTitle()));
                title.setVisibility(View.VISIBLE);
            }
            else {
                title.setVisibility(View.GONE);
            }
            if (photoSet.getCaption() != null) {
                caption.setText(Html.fromHtml(photoSet.getCaption()));
                caption.setVisibility(View.VISIBLE);
            }
            else {
                caption.setVisibility(View.GONE);
            }
            numViews.setText(Integer.toString(photoSet.getViews()));
            numPhotos.setText(photoSet.getImageCount() != null ? Integer.toString(photoSet.getImageCount()) : null);
            numVideos.setText(photoSet.getVideoCount() != null ? Integer.toString(photoSet.getVideoCount()) : null);
            descriptionLayout.setVisibility(View.VISIBLE);
        }
        else {
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    private void onMenuUserInfo() {
        // Opens the profile of the set's owner; the menu item shows only for sets the user does
        // not own.
        ContextCompat.startActivity(getContext(), UserInfoActivity.createIntent(getContext(), photoSet.getOwner()), null);
    }

    private void onMenuMessages() {
        // Opens the set's guestbook mailbox, with the comment permission worked out the same way
        // as for a single photo.
        ContextCompat.startActivity(getContext(), MessagesActivity.createIntent(getContext(), photoSet.getMailboxId(),
                MessagesActivity.Type.GUESTBOOK,
                GroupUtils.canComment(photoSet.getOwner(), photoSet.getAccessDescriptor(), authManager.getCurrentUsername())), null);
    }

    /**
     * Copies the set's links, as formatted by FormatUtils, to the clipboard as plain text labelled
     * Links.
     */
    private void onMenuCopy() {
        String links = FormatUtils.formatLinks(photoSet);
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Links", links);
        clipboard.setPrimaryClip(clip);
        showSnackBar(android.R.id.content, R.string.links_copied_to_clipboard_label);
    }

    private void onMenuProofing() {
        showProofing();
    }

    /**
     * Offers the download for every photo now in the adapter, not just a selection.
     */
    private void onMenuDownload() {
        askAndDownloadPhotos(photoSet, adapter.getItems());
    }

    /**
     * The choice list depends on whether the set is already ToGo, and the title on its kind. A
     * type other than Gallery or Collection leaves the title null. The chosen entry is handled
     * under REQUEST_GROUP_TOGO.
     */
    private void onMenuToGo() {
        int choiceItemsId = isToGo() ? R.array.togo_edit_item_choice_items : R.array.togo_add_item_choice_items;
        String title = null;
        switch (photoSet.getType()) {
            case Gallery:
                title = getString(R.string.togo_take_gallery_title_text);
                break;
            case Collection:
                title = getString(R.string.togo_take_collection_title_text);
                break;
        }
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_GROUP_TOGO,
                title, null, null, null,
                null, AlertDialogFragment.createItems(getResources().getStringArray(choiceItemsId)), false, null);
    }

    /**
     * Opens the same editor as the edit button, but without a result code, so no reload or message
     * follows its return.
     */
    private void onMenuEdit() {
        ActivityCompat.startActivity(getContext(), PhotoSetPreferencesActivity.createIntent(getContext(), PhotoSetPreferencesActivity.Type.EDIT, photoSetId, photoSet.getType(),
                new AccessUpdater(photoSet.getAccessDescriptor()), null), null);
    }

    private void onMenuInfo() {
        ContextCompat.startActivity(getContext(), GroupInfoActivity.createIntent(getContext(), photoSet, null), null);
    }

    /**
     * Opens the pager at the first photo in slideshow mode, without a shared-element transition.
     */
    private void onMenuSlideshow() {
       showPhoto(null, 0, true);
    }

    /**
     * Posts the change to the layout's message queue instead of applying it directly, so it runs
     * on the UI thread after any work already queued there.
     */
    private void setRefreshing(final boolean refreshing) {
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    /**
     * Whether proofing is entered or left depends on the application's current mode: NORMAL shows
     * the options dialog, and PROOFING asks to leave.
     */
    private void showProofing() {
        ApplicationMode mode = getMyApplication().getApplicationMode();
        switch (mode) {
            case NORMAL:
                showClientPresentationPreferences();
                break;
            case PROOFING:
                askLeaveClientPresentationMode();
                break;
        }
    }

    public void askLeaveClientPresentationMode() {
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_SHOW_LEAVE_PROOFING_MODE,
                null, getString(R.string.leave_proofing_mode_question_label), getString(R.string.exit_label), getString(R.string.cancel_label), null,
                null, false, null);
    }

    /**
     * Shows three checkboxes filled from the config, with item ids 0 to 2 for require PIN,
     * sequence numbers and titles. The handler maps the same ids back to the config setters.
     */
    void showClientPresentationPreferences() {
        Config config = getMyApplication().getConfig();

        AlertDialogFragment.Item[] items = new AlertDialogFragment.Item[] {
                AlertDialogFragment.Item.create(getResources().getText(R.string.require_pin_to_exit_label),
                        config.getRequirePin(), 0),
                AlertDialogFragment.Item.create(getResources().getText(R.string.show_sequence_number),
                        config.getShowPhotoNumericIndexes(), 1),
                AlertDialogFragment.Item.create(getResources().getText(R.string.show_photo_titles_label),
                        config.getShowPhotoTitles(), 2),
        };
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_SHOW_ENTER_PROOFING_MODE,
                getString(R.string.proofing_mode_options_label), null,
                getString(R.string.start_label), getString(R.string.cancel_label), null, items, true, null);
    }

    /**
     * Leaving asks for the PIN only when the config requires one. The entered PIN then arrives as
     * an EnterPinDialogEvent and is checked there.
     */
    private void onLeaveProofingModeConfirm() {
        Config config = getMyApplication().getConfig();
        if (config.getRequirePin()) {
            EnterPinDialogFragment.show(getContext(), getChildFragmentManager(), ENTER_PIN_TAG);
        }
        else {
            leaveProofingMode();
        }
    }

    /**
     * A shared view gives a scene transition keyed by its transition name; without one, the pager
     * opens plainly. The pager receives the type, id, query, category and sort order needed to
     * reload the same list, plus the start position and thumbnail size. It reports back under
     * REQUEST_SHOW_PHOTO_PAGER.
     */
    private void showPhoto(View sharedView, int position, boolean slideshow) {
        Bundle bundle = null;
        if (sharedView != null) {
            String transitionName = ViewCompat.getTransitionName(sharedView);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    getActivity(), sharedView, transitionName);
            bundle = options.toBundle();
        }

        Intent intent = PhotoSetPagerActivity.createIntent(getContext(), photoSetFragmentType, photoSetId, position, query, category, sortOrder, thumbnailType, slideshow);
        startActivityForResult(intent, REQUEST_SHOW_PHOTO_PAGER, bundle);
    }

    /**
     * The four icons line up by index with the four upload choices. The handler treats 0 and 1 as
     * picking and recording an image, and 2 and 3 as picking and recording a video.
     */
    private void askForMediaActionType() {
        int actionIcons[] = new int[] {
                R.drawable.ic_photo_black_24dp,
                R.drawable.ic_add_a_photo_black_24dp,
                R.drawable.ic_videocam_black_24dp,
                R.drawable.ic_videocam_black_24dp
        };
        BottomSheetMenuDialogFragment.show(getChildFragmentManager(), REQUEST_ADD_MEDIA,
                getResources().getStringArray(R.array.upload_photo_video_choice_items), actionIcons, null);
    }

    /**
     * Pager results scroll the grid to the last viewed position and reload if the pager reports
     * changes. The move and add-to-collection cases read the selection before clearActionMode
     * clears it. Edit results act only on RESULT_OK.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SHOW_PHOTO_PAGER:
                if (data != null) {
                    int position = PhotoSetPagerActivity.getPagerPositionFromBundle(data);
                    if (position >= 0) {
                        container.smoothScrollToPosition(position);
                    }
                    if (PhotoSetPagerActivity.getHasChangedFromBundle(data)) {
                        refreshData(true);
                    }

                }
                break;
            case REQUEST_MOVE_PHOTOS:
                if (data != null) {
                    Long targetElementId = GroupSelectionActivity.getTargetElementId(data);
                    String targetTitle = GroupSelectionActivity.getTargetElementTitle(data);
                    movePhotos(getSelectedItems(), targetElementId, targetTitle);
                    clearActionMode();
                    refreshData(true);
                }
                break;
            case REQUEST_ADD_TO_COLLECTION:
                if (data != null) {
                    Long targetElementId = GroupSelectionActivity.getTargetElementId(data);
                    addPhotosToCollection(getSelectedItems(), targetElementId);
                    clearActionMode();
                    refreshData(true);
                }
                break;
            case REQUEST_EDIT_PHOTOSET:
                if (resultCode == Activity.RESULT_OK) {
                    refreshData(true);
                    clearActionMode();
                    showSnackBar(android.R.id.content, R.string.update_photoset_gallery_success_label);
                }
                break;
            case REQUEST_EDIT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    refreshData(true);
                    clearActionMode();
                    showSnackBar(android.R.id.content, R.string.update_photo_success_label);
                }
                break;
        }
    }

    /**
     * Every completed upload shows a message, but the grid reloads only when the upload targeted
     * this set. Failed uploads only show a message, and other statuses are ignored.
     */
    @Subscribe
    public void onEvent(UploadElementEvent event) {
        switch (event.getUploadQueueElement().getUploadElement().getStatus()) {
            case COMPLETED:
                showSnackBar(android.R.id.content, R.string.media_upload_success_label);
                if (photoSetId != null && photoSetId.equals(event.getUploadQueueElement().getUploadElement().getPhotoSetId())) {
                    refreshData(true);
                }
                break;
            case FAILED:
                showSnackBar(android.R.id.content, R.string.media_upload_failed_label);
                break;
        }
    }

    /**
     * Routes every dialog and bottom-sheet result by request id. For list dialogs, the chosen
     * entry is event.items.get(0), whose id selects the action.
     */
    @Subscribe
    public void onEvent(AlertDialogEvent event) {
        switch (event.requestId) {
            case REQUEST_DELETE_PHOTOS:
                switch (event.button) {
                    case POSITIVE:
                        // The selection is read before clearActionMode empties it.
                        deletePhotos(getSelectedItems());
                        clearActionMode();
                        break;
                }
                break;
            case REQUEST_DOWNLOAD_PHOTOS:
                // The resolution id maps 0 to SMALL, 1 MEDIUM, 2 LARGE, 3 X_LARGE, 4 XX_LARGE and
                // 5 FULL_SIZE; any other id keeps the X_LARGE default. For example, choosing the
                // third entry, id 2, downloads LARGE.
                ThumbnailType thumbnailType = ThumbnailType.X_LARGE;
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
                // The photos are rebuilt from the ids saved in the dialog bundle by lookup in the
                // adapter, so the download does not depend on the current selection.
                downloadPhotos(convertIdsToItems(event.args.getLongArray(PARAM_SELECTED_ITEMS)), thumbnailType);
                clearActionMode();
                break;
            case REQUEST_REMOVE_FROM_COLLECTION:
                switch (event.button) {
                    case POSITIVE:
                        removePhotosFromCollection(getSelectedItems(), photoSet.getId());
                        clearActionMode();
                }
                break;
            case REQUEST_SHOW_ENTER_PROOFING_MODE:
                // Cancel leaves the config as it was. A positive answer first stores all three
                // checkbox values, then either asks for a new PIN or enters proofing at once.
                if (event.button != AlertDialogEvent.Button.POSITIVE) break;
                for (AlertDialogFragment.Item item: event.items) {
                    switch (item.id) {
                        case 0:
                            config.setRequirePin(item.isChecked);
                            break;
                        case 1:
                            config.setShowPhotoNumericIndexes (item.isChecked);
                            break;
                        case 2:
                            config.setShowPhotoTitles(item.isChecked);
                            break;
                    }
                }

                if (config.getRequirePin()) {
                    EnterPinDialogFragment.show(getContext(), getChildFragmentManager(), ENTER_PIN_TAG);
                }
                else {
                    enterClientPresentationMode();
                }
                break;
            case REQUEST_SHOW_LEAVE_PROOFING_MODE:
                switch (event.button) {
                    case POSITIVE:
                        onLeaveProofingModeConfirm();
                        break;
                }
                break;
            case REQUEST_GROUP_TOGO:
                // Entry 0 takes the set ToGo or drops it, depending on its current state. Entry 1
                // synchronizes, and does nothing unless the set is already ToGo.
                switch (event.items.get(0).id) {
                    case 0:
                        if (!isToGo()) {
                            onTakeToGo(true);
                        }
                        else {
                            onTakeToGo(false);
                        }
                        break;
                    case 1:
                        if (isToGo()) {
                            onToGoSynchronize();
                        }
                        break;
                }
                break;
            case REQUEST_SHARE:
                switch (event.items.get(0).id) {
                    case 0:
                        // Uses the sharing intent captured when the sheet was shown.
                        Intent shareIntent = event.args.getParcelable(ARG_SHARING_INTENT);
                        ContextCompat.startActivity(getContext(), shareIntent, null);
                        LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_SOCIAL_SHARING);
                        break;
                    case 1:
                        long photoSetId = event.args.getLong(ARG_PHOTOSET_ID);
                        sharePhotoMomentsLink(photoSetId);

                }
                break;
            case REQUEST_ADD_MEDIA:
                switch (event.items.get(0).id) {
                    case 0:
                        pickMediaToUpload(MediaType.IMAGE, photoSet);
                        break;
                    case 1:
                        recordMediaToUpload(MediaType.IMAGE, photoSet);
                        break;
                    case 2:
                        pickMediaToUpload(MediaType.VIDEO, photoSet);
                        break;
                    case 3:
                        recordMediaToUpload(MediaType.VIDEO, photoSet);
                        break;
                }
                break;
        }
    }

    /**
     * The same PIN dialog serves both directions. In NORMAL mode the entered PIN is stored and
     * proofing starts. In PROOFING mode it must match the stored PIN to leave; otherwise an error
     * dialog shows and the mode stays.
     */
    @Subscribe
    public void onEvent(EnterPinDialogEvent event) {
        ApplicationMode appMode = getMyApplication().getApplicationMode();
        switch (appMode) {
            case NORMAL:
                config.setPinValue(event.pin);
                enterClientPresentationMode();
                break;
            case PROOFING:
                if (checkPin(event.pin)) {
                    leaveProofingMode();
                }
                else {
                    DialogHelper.showInfoDialog(getContext(), getChildFragmentManager(), R.string.app_name, R.string.invalid_pin_error_label);
                }
                break;
        }

    }

    /**
     * Mode changes made elsewhere refresh the menu, buttons and items here.
     */
    @Subscribe
    public void onEvent(ApplicationModeEvent event) {
        updateView();
    }

    /**
     * A missing stored PIN or a missing entry never matches; otherwise the comparison is exact and
     * case-sensitive.
     */
    private boolean checkPin(String pin) {
        String configPin = config.getPinValue();
        if (configPin == null || pin == null) {
            return false;
        }

        return configPin.equals(pin);
    }

    /**
     * Switches the application mode and also records this set's id in the config as the proofing
     * set.
     */
    private void enterClientPresentationMode() {
        ApplicationMode mode = ApplicationMode.PROOFING;
        getMyApplication().setApplicationMode(mode);
        config.setApplicationModeProofingPhotoSetId(photoSetId);
        showSnackBar(android.R.id.content, R.string.app_in_proofing_mode_label);

        LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_CLIENT_PRESENTATION);
    }

    /**
     * Launches the shared favorites screen before switching back, so favorites gathered in the
     * session can be saved. It then clears the proofing set id.
     */
    private void leaveProofingMode() {
        saveSharedFavoritesSet();

        ApplicationMode mode = ApplicationMode.NORMAL;
        getMyApplication().setApplicationMode(mode);
        config.setApplicationModeProofingPhotoSetId(null);
        showSnackBar(android.R.id.content, R.string.app_in_normal_mode_label);
    }

    /**
     * Nothing is launched when the current user's client favorites are empty.
     */
    private void saveSharedFavoritesSet() {
        String username = authManager.getCurrentUsername();
        Collection<PhotoKey> sharedPhotoKeys = model.getClientFavoritesSet(username);
        if (!CollectionUtils.isEmpty(sharedPhotoKeys)) {
            startActivity(SharedFavoritesSetActivity.createIntent(getContext(), sharedPhotoKeys, username));
        }
    }

    /**
     * Starts the ToGo sync service for this set.
     */
    private void onToGoSynchronize() {
        getMyApplication().startToGoSyncService(photoSetId);
    }

    /**
     * take true adds the set to ToGo and false removes it. On success it logs a gallery or
     * collection event based on the argument type, reloads and rebuilds the menu. When adding, it
     * also starts the sync service for this set and shows a confirmation.
     */
    private void onTakeToGo(boolean take) {
        subscribe(model.takeGroupToGo(photoSetId, take)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.updating_label, true))
                .subscribe(rs -> {
                    LocalyticsUtils.track(photoSetType == com.draroza.zenfolio.model.dto.PhotoSetType.Gallery ? LocalyticsUtils.LOCALYTICS_EVENT_NAME_OFFLINE_LIST_GALLERY : LocalyticsUtils.LOCALYTICS_EVENT_NAME_OFFLINE_LIST_COLLECTION);
                    refreshData(true);
                    showProgress(false);
                    getActivity().supportInvalidateOptionsMenu();
                    if (take) {
                        getMyApplication().startToGoSyncService(photoSetId);
                        showSnackBar(R.id.container, R.string.element_added_to_togo_list);
                    }
                }, e -> {
                    Timber.d(e, "Error while adding element to Offline list!");
                    showProgress(false);
                    showSnackBar(R.id.container, R.string.error_while_adding_to_togo_list);
                }));
    }

    private Intent createShareIntent() {
        return null;
    }

    /**
     * Fetches an app-start link for the set and opens a share intent with it. An empty answer
     * shows an info dialog instead.
     */
    private void sharePhotoMomentsLink(long photoSetId) {
        subscribe(model.getPhotoSetAppStart(photoSetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.loading_label, true))
                .doOnUnsubscribe(() -> showProgress(R.string.loading_label, false))
                .subscribe(res -> {
                    if (!TextUtils.isEmpty(res)) {
                        Intent shareIntent = ContentSharer.getMomentsAppStartLinkIntent(res);
                        ContextCompat.startActivity(getContext(), shareIntent, null);
                    }
                    else {
                        DialogHelper.showInfoDialog(getContext(), getChildFragmentManager(), R.string.menu_share, R.string.link_cannot_be_generated);
                    }
                }, e -> {
                    showSnackBar(R.id.container, R.string.error_while_generating_photo_moments_link);
                }, () -> {

                }));
    }

    @Override
    public void trackAddOrRemovePhoto(Boolean isTrackAdd) {
        super.trackAddOrRemovePhoto(isTrackAdd);
    }

    /**
     * Loads the current user's ToGo group ids and logs an add or remove event only when this set
     * is among them. The user and model come from the activity's application rather than the
     * cached fields.
     */
    @Override
    public void trackIfInOfflineList (Boolean isTrackAdd) {
        BaseActivity baseActivity = getBaseActivity();
        String username = baseActivity.getMyApplication().getAuthManager().getCurrentUsername();
        subscribe(baseActivity.getMyApplication().getModel().loadToGoGroupIds(username).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    if (item.contains(photoSetId)){
                        if (!isTrackAdd) {
                            LocalyticsUtils.trackRemovePhotoInOfflineList();
                        } else {
                            LocalyticsUtils.trackAddPhotoInOfflineList();
                        }
                    }
                },
                e -> {
                    Timber.d(e, "Error while loading togo ids!");
                }, () -> {})
        );
    }

    /**
     * Called on resume and on application mode events. It rebinds all items because the adapter
     * reads the mode, favorites and display settings through callbacks.
     */
    private void updateView() {
        getActivity().supportInvalidateOptionsMenu();
        updateFabs();
        adapter.notifyDataSetChanged();
    }

    /**
     * Share needs a loaded set outside proofing mode, edit also needs ownership, add further needs
     * a gallery, and buy needs canBuyPhotoSet. For popular, recent and search lists photoSet is
     * null, so all four buttons hide.
     */
    private void updateFabs() {
        fabShare.setVisibility(photoSet != null && !isInProofingMode() ? View.VISIBLE : View.GONE);
        fabEdit.setVisibility(photoSet != null && !isInProofingMode() && authManager.isCurrentUser(photoSet.getOwner()) ? View.VISIBLE : View.GONE);
        fabAdd.setVisibility(photoSet != null && !isInProofingMode() && authManager.isCurrentUser(photoSet.getOwner()) && photoSet.getType() == com.draroza.zenfolio.model.dto.PhotoSetType.Gallery ? View.VISIBLE : View.GONE);
        fabBuy.setVisibility(photoSet != null && !isInProofingMode() && canBuyPhotoSet(photoSet) ? View.VISIBLE : View.GONE);
    }

    /**
     * Owners never see buy, even when GroupUtils allows it.
     */
    private boolean canBuyPhotoSet(PhotoSet photoSet) {
        return GroupUtils.canBuyPhotoSet(photoSet) && !authManager.isCurrentUser(photoSet.getOwner());
    }

    /**
     * Reads the mode from the config, while showProofing and the PIN handler read it from the
     * application object.
     */
    public boolean isInProofingMode() {
        return config.getApplicationMode() == ApplicationMode.PROOFING;
    }
}
