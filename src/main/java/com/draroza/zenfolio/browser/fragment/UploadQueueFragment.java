/*
 * Shows the signed-in user's upload queue as a grid and lets the user add photos or videos, select
 * and delete queued items, remove completed ones, choose a default upload gallery, and start or
 * cancel uploads. The host activity must implement OnUploadQueueFragmentInteractionListener, and
 * onAttach takes the image loader, upload manager, auth manager, model and config from it before
 * any view work runs. Queue reads run on the io scheduler and arrive on the main thread, where
 * they go to the adapter, to the listener together with the gallery title, and then to an
 * options-menu invalidation. Between onResume and onPause the fragment is registered on the
 * EventBus: upload events refresh the queue and progress bar, and dialog answers come back as
 * AlertDialogEvents keyed by the request codes.
 */
package com.draroza.zenfolio.browser.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.ApplicationPreferencesActivity;
import com.draroza.zenfolio.browser.activity.GroupSelectionActivity;
import com.draroza.zenfolio.browser.adapter.UploadQueueListAdapter;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.event.UploadElementEvent;
import com.draroza.zenfolio.browser.event.UploadQueueEvent;
import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;
import com.draroza.zenfolio.browser.fragment.dialog.BottomSheetMenuDialogFragment;
import com.draroza.zenfolio.browser.utils.ImageLoaderUtils;
import com.draroza.zenfolio.browser.utils.MenuUtils;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.MediaType;
import com.draroza.zenfolio.core.UploadElement;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class UploadQueueFragment extends BaseFragment {

    /**
     * The same tag goes to the adapter and to ImageLoaderUtils, so image requests for this grid
     * are grouped under one key.
     */
    private static final String IMAGE_LOAD_TAG = "uploadQueueTag";

    /**
     * Column count given to the GridLayoutManager in onViewCreated.
     */
    private static final int NUM_COLUMNS_PORTRAIT = 3;
    private static final int NUM_COLUMNS_LANDSCAPE = 2;
    /**
     * Request codes tell apart the dialog answers handled in onEvent and the activity result
     * handled in onActivityResult.
     */
    private static final int REQUEST_ADD_MEDIA = 10;
    private static final int REQUEST_DELETE_PHOTOS = 11;
    private static final int REQUEST_SELECT_PHOTOSET = 12;

    /**
     * Both checkAskForDefaultUploadQueue and onMenuUpload show their prompt with this code, so
     * onEvent answers both prompts in one place.
     */
    private static final int REQUEST_ASK_FOR_DEFAULT_UPLOAD_GALLERY = 13;


    /**
     * Gets emptyView through setEmptyView in onViewCreated.
     */
    @BindView(R.id.container)
    EmptyRecyclerView container;
    @BindView(R.id.empty)
    View emptyView;

    @BindView(R.id.main_layout)
    RelativeLayout mainLayout;



    @BindView(R.id.fabAdd)
    FloatingActionButton fabAdd;
    @BindView(R.id.fabSettings)
    FloatingActionButton fabSettings;
    /**
     * Wrapper holding progressBarTitle and uploadProgressBar; updateProgressBar shows it only
     * while an upload runs.
     */
    @BindView(R.id.progress_bar)
    RelativeLayout progressBar;
    @BindView(R.id.progress_bar_title)
    TextView progressBarTitle;
    @BindView(R.id.upload_progress_bar)
    ProgressBar uploadProgressBar;
    /**
     * Created in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;



    private UploadQueueListAdapter adapter;
    private ImageLoader imageLoader;
    /**
     * An empty string means no gallery title is known yet, and getSubTitle tests its length. It is
     * set from the loaded default gallery or from the gallery picker result.
     */
    public String selectedGalleryTitle = "";
    /**
     * Contract the host activity must meet. onAttach throws a RuntimeException when the context
     * does not implement it. onLoadUploadQueue gets the queue and the current gallery title after
     * every refresh.
     */
    public interface OnUploadQueueFragmentInteractionListener {

        void onLoadUploadQueue(Collection<UploadManager.UploadQueueElement> uploadQueue, String gallery);


        ImageLoader getImageLoader();

        UploadManager getUploadManager();

        AuthManager getAuthManager();

        Model getModel();

        Config getConfig();
    }

    /**
     * STATE_SELECTION holds while the action mode is open, so taps toggle selection instead of
     * opening the item.
     */
    enum ViewState {
        STATE_SELECTION, STATE_NORMAL
    }

    private OnUploadQueueFragmentInteractionListener listener;

    /**
     * Kept from onPrepareActionMode so updateActionModeTitle can show or hide delete without
     * rebuilding the action-mode menu.
     */
    private MenuItem deleteItem;
    /**
     * Both menu items stay null until onPrepareOptionsMenu has run, which is why updateProgressBar
     * checks them for null.
     */
    private MenuItem menuItemUpload;
    private MenuItem menuPause;
    private long lastUIUpdateTime = 0;
    private static final long MIN_UPDATE_UI_INTERVAL_MS = 500;


    private ActionMode actionMode;
    private ViewState viewState = ViewState.STATE_NORMAL;

    private UploadManager uploadManager;
    private AuthManager authManager;
    private Model model;
    private Config config;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.actionmode_fragment_upload_queue, menu);

            MenuUtils.applyTint(menu, ContextCompat.getColor(getContext(), R.color.toolbar_icon_color));

            return true;
        }

        // Delete shows only when something is selected, and select-all hides once everything is
        // selected. With 3 of 5 selected both show. With 5 of 5 only delete shows. With 0 of 5
        // only select-all shows.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            final MenuItem item = menu.findItem(R.id.menu_delete);
            final MenuItem selectAllItem = menu.findItem(R.id.menu_select_all);

            final int selectedCount = adapter.getSelectedItemCount();
            final int itemCount = adapter.getItemCount();

            item.setVisible(selectedCount > 0);
            selectAllItem.setVisible(selectedCount < itemCount);

            updateActionModeTitle();

            deleteItem = item;

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            item.getItemId();
            switch (item.getItemId()) {
                case R.id.menu_select_all:
                    onActionSelectAll();
                    return true;

                case R.id.menu_delete: {
                    onActionDelete();
                    return true;
                }

                default:
                    return false;
            }
        }

        // Runs however the mode ends (back, done, or clearActionMode). It drops the selection and
        // returns taps to opening elements.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();
            viewState = ViewState.STATE_NORMAL;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_upload_queue, container, false);
        unbinder = ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        final int numRecordsPerSample = 3;

        adapter = new UploadQueueListAdapter(getContext(), imageLoader, IMAGE_LOAD_TAG, numRecordsPerSample);
        // Uses the same tag as the adapter so the helper can manage this grid's image requests
        // while it scrolls.
        ImageLoaderUtils.setUpImageLoaderWithRecyclerView(container, imageLoader, IMAGE_LOAD_TAG);

        // Vertical grid with NUM_COLUMNS_PORTRAIT columns, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), NUM_COLUMNS_PORTRAIT, GridLayoutManager.VERTICAL, false);

        container.setLayoutManager(gridLayoutManager);
        // Gives each cell a 1-pixel border so cells are set apart. The mGridSize, mNeedLeftSpacing
        // and mSizeGridSpacingPx fields are not read by getItemOffsets.
        container.addItemDecoration(new RecyclerView.ItemDecoration() {
            public int mGridSize = 100;
            public boolean mNeedLeftSpacing;
            public int mSizeGridSpacingPx =1;
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {

                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);

                // A view being removed or not yet bound has no adapter position and is left with
                // the offsets the base class set.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                int count = state.getItemCount();
                // Rect order is left, top, right, bottom. With 5 items, position 0 gets (1,1,0,1),
                // positions 1 to 3 get (1,1,1,1) and position 4 gets (0,1,1,1). A single item
                // matches the position-0 branch first, so it gets (1,1,0,1).
                if (position == 0) {
                    outRect.set(1, 1, 0, 1);
                } else if (count > 0 && position == count - 1) {
                    outRect.set(0, 1, 1, 1);
                } else {
                    outRect.set(1, 1, 1, 1);
                }

            }

        });

        container.setAdapter(adapter);
        // The adapter callbacks go to the private handlers so that selection mode decides what a
        // tap does.
        adapter.setOnItemClickListener((view1, position, id) -> onItemClick(view1, position, id));
        adapter.setOnItemLongClickListener((view1, position, id) -> onItemLongClick(view1, position, id));
        container.setEmptyView(emptyView);


        fabAdd.setOnClickListener(v -> {
            askForMediaActionType();
        });

        // Runs on every view creation, so the default-gallery prompt can appear each time the view
        // is rebuilt until a gallery is stored or the user answers No.
        checkAskForDefaultUploadQueue();
    }

    /**
     * Reads the queue synchronously on the calling thread. With title "Trips" and 4 queued items
     * it returns "Upload to Trips (" plus formatItems(4) plus ")". With a title and an empty queue
     * it returns just "Upload to Trips". With no title it returns only the formatted count.
     */
    public String getSubTitle(){
        Collection<UploadManager.UploadQueueElement> values = uploadManager.getUploadQueue(authManager.getCurrentUsername());
        if(selectedGalleryTitle.length() > 0){
            if(values.size() > 0) {
                return "Upload to " + selectedGalleryTitle + " (" + FormatUtils.formatItems(values.size()) + ")";
            }
            return "Upload to " + selectedGalleryTitle;
        }
        return FormatUtils.formatItems(values.size()).toString();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not
         // be invoked.
         setHasOptionsMenu(true);
    }

    /**
     * Loads the stored default gallery id, then its photo set. A null id becomes
     * Observable.just(null), so the subscriber still gets a value and can prompt.
     * concatMapDelayError holds back errors until the inner stream finishes, and errors are only
     * logged. The work runs on io and the result is handled on the main thread.
     */
    private void checkAskForDefaultUploadQueue() {
        subscribe(model.loadUserDefaultUploadGalleryId(authManager.getCurrentUsername())
                .concatMapDelayError(id -> {
                    if (id != null) {
                        return model.loadPhotoSet(true, id);
                    }
                    return Observable.just(null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hierarchy -> {

                    // The prompt appears only while config allows it. Answering No in onEvent
                    // clears that flag for good, while Maybe later leaves it set.
                    if (hierarchy == null && config.getCanAskForSelectingDefaultUploadGallery()) {
                        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_ASK_FOR_DEFAULT_UPLOAD_GALLERY,
                                getString(R.string.upload_gallery_not_selected_label),
                                getString(R.string.would_you_to_select_default_upload_gallery),
                                getString(R.string.yes_label), getString(R.string.maybe_later), getString(R.string.no_label), null, false,
                                 null);
                    }else if (hierarchy != null) {
                        // Caches the gallery title and pushes it with the current queue to the
                        // host, so getSubTitle can build the subtitle.
                        selectedGalleryTitle = hierarchy.getGroupElement().getTitle();
                        listener.onLoadUploadQueue(uploadManager.getUploadQueue(authManager.getCurrentUsername()), selectedGalleryTitle);
                    }
                }, error -> Timber.d(error, "Error while asking for upload queue!"), () -> {
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    @OnClick(R.id.fabSettings)
    public void onViewClicked() {
        // The "uploadPrefOnly" extra asks the preferences screen to show only its upload settings.
        Intent intent = ApplicationPreferencesActivity.createIntent(getContext());
        intent.putExtra("uploadPrefOnly", true);
        ContextCompat.startActivity(getContext(), intent, null);
    }

    private void onItemClick(View view, int position, long id) {

        // Selection uses the position read from the view, while showElement uses the position the
        // adapter passed in.
        int adapterPos = container.getChildAdapterPosition(view);
        if (viewState == ViewState.STATE_SELECTION) {
            adapter.toggleSelection(adapterPos);
            if (actionMode != null) {
                // Invalidation re-runs onPrepareActionMode, which updates delete and select-all
                // visibility and the title for the new selection count.
                actionMode.invalidate();
            }
        } else {
            showElement(view, position, id);
        }
    }

    /**
     * A long press always toggles the pressed item. The action mode starts only from the normal
     * state, so a long press during selection just toggles. Returning true consumes the event.
     */
    private boolean onItemLongClick(View view, int position, long id) {

        int adapterPos = container.getChildAdapterPosition(view);
        adapter.toggleSelection(adapterPos);

        AppCompatActivity activity = getBaseActivity();

        if (viewState == ViewState.STATE_NORMAL) {
            actionMode = activity.startSupportActionMode(actionModeCallback);
            viewState = ViewState.STATE_SELECTION;
            updateActionModeTitle();
        }

        return true;
    }

    /**
     * Does nothing when the item or its media info is missing. Otherwise it opens the media URI
     * through the base fragment.
     */
    private void showElement(View view, int position, long id) {

        final UploadManager.UploadQueueElement element = adapter.getItem(position);
        if (element != null && element.getMediaInfo() != null) {
            super.showUri(element.getMediaInfo().getUri());
        }
    }

    /**
     * Sets the selected-item count as the action-mode title and keeps delete visible only while
     * the count is above zero. Each part is skipped when its object is not there yet.
     */
    void updateActionModeTitle() {

        if (actionMode != null) {
            actionMode.setTitle(FormatUtils.formatItems(adapter.getSelectedItemCount()));
        }
        if (deleteItem != null) {
            final int selectedCount = adapter.getSelectedItemCount();
            deleteItem.setVisible(selectedCount > 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so bus events reach this fragment only while it
        // is resumed.
        EventBus.getDefault().register(this);

        refreshData(false);
        updateHeaderText();

        updateView();
    }


    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the queue on io and delivers it on the main thread, where the adapter, the host and
     * the options menu are updated. Invalidating the menu makes onPrepareOptionsMenu run again
     * with the new item count. The boolean argument is not read.
     */
    private void refreshData(boolean b) {
        subscribe(Observable.fromCallable(() -> uploadManager.getUploadQueue(authManager.getCurrentUsername())).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(data -> {
                            adapter.setData(data);
                            listener.onLoadUploadQueue(data, selectedGalleryTitle);
                            getActivity().supportInvalidateOptionsMenu();
                        }, error -> Timber.d(error, "Error while refreshing data!"),
                        () -> {

                        }));
    }
    /**
     * Same pipeline as refreshData. It is used by the upload events and after deletions.
     */
    private void refreshQueue(){
        subscribe(Observable.fromCallable(() -> uploadManager.getUploadQueue(authManager.getCurrentUsername())).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(data -> {
                            adapter.setData(data);
                            listener.onLoadUploadQueue(data, selectedGalleryTitle);
                            getActivity().supportInvalidateOptionsMenu();
                        }, error -> Timber.d(error, "Error while recordMediaToUpload!"),
                        () -> {

                        }));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Selects every item, then updates the title and delete visibility to match.
     */
    private void onActionSelectAll() {
        adapter.selectAllItems();
        updateActionModeTitle();
    }

    /**
     * Only asks for confirmation. The delete itself happens in onEvent when the
     * REQUEST_DELETE_PHOTOS answer is POSITIVE.
     */
    private void onActionDelete() {


        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_DELETE_PHOTOS,
                getString(R.string.delete_photo_label), getString(R.string.delete_photo_question_label),
                getString(R.string.yes_label), getString(R.string.cancel_label), null, null, false, null);


    }


    private void updateView() {
        adapter.notifyDataSetChanged();
    }



    public static Fragment createInstance() {
        return new UploadQueueFragment();
    }

    /**
     * Fragments attach before their views are created, so the managers cached here are ready for
     * onViewCreated and the upload flows that use them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUploadQueueFragmentInteractionListener) {
            listener = (OnUploadQueueFragmentInteractionListener) context;

            imageLoader = listener.getImageLoader();
            uploadManager = listener.getUploadManager();
            authManager = listener.getAuthManager();
            model = listener.getModel();
            config = listener.getConfig();

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPhotoSetFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is not kept by this fragment.
        listener = null;
    }

    /**
     * Element events also move the progress bar, while queue-level events below only reload the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadEvent(UploadElementEvent event) {
        refreshQueue();
        updateProgressBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadEvent(UploadQueueEvent event) {
        refreshQueue();
    }



    /**
     * No threadMode is given, so EventBus's default POSTING mode runs this on the thread that
     * posted the dialog answer.
     */
    @Subscribe
    public void onEvent(AlertDialogEvent event) {

        switch (event.requestId) {

            case REQUEST_ADD_MEDIA:

                final List<AlertDialogEvent.Item> items = event.items;
                // Only the first chosen item counts. Ids 0 to 3 map to pick image, record image,
                // pick video and record video, in the same order as the icons in
                // askForMediaActionType. Any other id is ignored.
                final int id = items.get(0).id;
                switch (id) {
                    case 0:
                        pickMediaToUpload(MediaType.IMAGE, null);
                        break;
                    case 1:
                        recordMediaToUpload(MediaType.IMAGE, null);
                        break;
                    case 2:
                        pickMediaToUpload(MediaType.VIDEO, null);
                        break;
                    case 3:
                        recordMediaToUpload(MediaType.VIDEO, null);
                        break;

                }

                break;
            case REQUEST_DELETE_PHOTOS: {

                switch (event.button) {
                    // Selected elements are collected before clearActionMode clears the selection,
                    // so reversing these two calls would delete nothing.
                    case POSITIVE:
                        deleteItems(getSelectedItems());
                        clearActionMode();
                        break;
                    case NEGATIVE:
                    case NEUTRAL:
                    case NONE:
                    default:
                        break;
                }
            }
            break;
            // Yes opens the gallery picker, No stops future prompts through config, and Maybe
            // later (NEUTRAL) does nothing, so the prompt can come back.
            case REQUEST_ASK_FOR_DEFAULT_UPLOAD_GALLERY:
                switch (event.button) {
                    case POSITIVE:
                        onMenuSelectUploadGallery();
                        break;
                    case NEUTRAL:
                        break;
                    case NEGATIVE:
                        config.setCanAskForSelectingDefaultUploadGallery( false);
                        break;
                    case NONE:
                        break;
                    default:
                        break;
                }

                break;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_upload_queue_fragment, menu);
              super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Select-all shows when the grid has items, upload when it has items and nothing is uploading,
     * and pause only while uploading. For example, 4 items during an upload shows select-all and
     * pause and hides upload. The upload and pause items are kept so updateProgressBar can swap
     * them.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final boolean uploading = UploadManager.isUploading();
        menuItemUpload = menu.findItem(R.id.menu_upload);


        final MenuItem item = menu.findItem(R.id.menu_select_all);
        int items = adapter.getItemCount();
        item.setVisible(items > 0);
        menuItemUpload.setVisible(items > 0 && !uploading);

        menuPause= menu.findItem(R.id.menu_pause);
        menuPause.setVisible(uploading);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // handle button clicks
        switch (item.getItemId()) {
            case R.id.menu_add:
                onMenuAdd();
                return true;
            case R.id.menu_upload:
                onMenuUpload();
                return true;
            case R.id.menu_pause:
                onMenuCancelUpload();
                break;
            case R.id.menu_select_all:
                onMenuSelectAll();
                return true;
            case R.id.menu_remove_completed:
                onMenuRemoveCompletedItems();
                return true;
            case R.id.menu_select_upload_gallery:
                onMenuSelectUploadGallery();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes through every item the adapter holds, not only the selected ones.
     */
    public void onMenuRemoveCompletedItems() {
        final Collection<UploadManager.UploadQueueElement> items = adapter.getAllItem();
        deleteCompletedItems(items);
    }

    /**
     * Opens the group picker limited to gallery-type photo sets. Its result comes back to
     * onActivityResult under REQUEST_SELECT_PHOTOSET.
     */
    public void onMenuSelectUploadGallery() {
        Intent intent = GroupSelectionActivity.createIntent(getContext(), -1, -1,  GroupSelectionActivity.ElementType.PHOTOSET,
                PhotoSetType.Gallery, false, getString(R.string.menu_select_upload_gallery), getResources().getString(R.string.select_destination), null);

        startActivityForResult(intent, REQUEST_SELECT_PHOTOSET);
    }

    /**
     * Resets the manager's index to 0, loads the default gallery, then zips it with
     * refreshRequests for that gallery's group element, or null when none is stored. zip emits
     * only after refreshRequests emits, and only the gallery half is used. When no gallery is
     * stored the user is asked to pick one.
     */
    public  void onMenuUpload() {
        uploadManager.currentIndex = 0;
        subscribe(model.loadUserDefaultUploadGalleryId(authManager.getCurrentUsername())
                .concatMapDelayError(id -> {
                    if (id != null) {
                        return model.loadPhotoSet(true, id);
                    }
                    return Observable.just(null);
                })
                .concatMapDelayError(hierarchy -> {

                    return Observable.zip(
                            Observable.just(hierarchy),
                            uploadManager.refreshRequests(hierarchy != null ? hierarchy.getGroupElement() : null),
                            (t1, t2) -> Pair.create(t1, t2));

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    final GroupHierarchy groupHierarchy = pair.first;

                    if (groupHierarchy == null) {
                        // inform user to select upload to gallery

                        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_ASK_FOR_DEFAULT_UPLOAD_GALLERY,
                                getString(R.string.upload_gallery_not_selected_label),
                                getString(R.string.would_you_to_select_default_upload_gallery),
                                getString(R.string.yes_label), getString(R.string.maybe_later), getString(R.string.no_label), null, false,
                                 null);

                    }
                }, error -> Timber.d(error, "Error while upload 2!"), () -> {

                }));
    }

    private void onMenuAdd() {
        askForMediaActionType();
    }

    /**
     * Enters selection mode without selecting anything. Selecting everything is done by the action
     * mode's own select-all item.
     */
    private void onMenuSelectAll() {
        if (viewState == ViewState.STATE_NORMAL) {
            actionMode = getBaseActivity().startSupportActionMode(actionModeCallback);
            viewState = ViewState.STATE_SELECTION;
            updateActionModeTitle();
        }
    }

    /**
     * Maps the elements to their upload element ids and removes them on io. The progress overlay
     * shows on subscribe and hides on unsubscribe, which covers success and error. On success it
     * notifies the adapter, reloads the queue, shows a snackbar and refreshes the menu.
     */
    private void deleteItems(final Collection<UploadManager.UploadQueueElement> uploadQueueElements) {

        final List<Long> elementsId = Stream.of(uploadQueueElements).map(it -> it.getUploadElement().getId()).collect(Collectors.toList());

        subscribe(uploadManager.remove(elementsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    showProgress(R.string.removing_elements, true);
                })
                .doOnUnsubscribe(() -> {
                    showProgress(false);
                })
                .subscribe(aBoolean -> {
                    for (Integer index : adapter.getSelectedItems()) {
                        adapter.notifyItemRemoved(index);
                    }

                    refreshQueue();
                    showSnackBar(R.id.main_layout, R.string.elements_removed);
                    getActivity().supportInvalidateOptionsMenu();
                }, error -> {

                    Timber.d(error, "Error while removing element(s)!");
                    showSnackBar(R.id.main_layout, R.string.error_removing_elements);

                }));
    }

    /**
     * Keeps only COMPLETED elements. A queue with statuses COMPLETED, FAILED, COMPLETED passes two
     * elements to deleteItems.
     */
    private void deleteCompletedItems(final Collection<UploadManager.UploadQueueElement> uploadQueueElements) {

        final Collection<UploadManager.UploadQueueElement> uploadQueueElementsFiltered = new ArrayList<>();
        for (UploadManager.UploadQueueElement element : uploadQueueElements) {
            if (element.getUploadElement().getStatus() == UploadElement.Status.COMPLETED) {
                uploadQueueElementsFiltered.add(element);
            }
        }

        deleteItems(uploadQueueElementsFiltered);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick counts, and a returned id of -1 is treated as no target
        // chosen.
        if (requestCode == REQUEST_SELECT_PHOTOSET && resultCode == Activity.RESULT_OK) {
            final long targetElementId = GroupSelectionActivity.getTargetElementId(data);
             String targetElementTitle = GroupSelectionActivity.getTargetElementTitle(data);
            if (-1 != targetElementId) {
                // The id is stored in the background, while the title and the host update happen
                // at once, with a synchronous queue read on the main thread.
                storeDefaultUploadGalleryid(targetElementId);
                selectedGalleryTitle = targetElementTitle;
                listener.onLoadUploadQueue(uploadManager.getUploadQueue(authManager.getCurrentUsername()), selectedGalleryTitle);
            }
        }
    }

    /**
     * Saves the chosen gallery id for the current user with a progress overlay. Success refreshes
     * the options menu, and failure is logged and shown in a snackbar.
     */
    private void storeDefaultUploadGalleryid(long targetGalleryElementId) {

        String userName = authManager.getCurrentUsername();

        subscribe(model.storeUserDefaultUploadGalleryId(userName, targetGalleryElementId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    showProgress(R.string.updating_label, true);
                })
                .doOnUnsubscribe(() -> {
                    showProgress(false);
                })
                .subscribe(aBoolean -> {
                    getActivity().supportInvalidateOptionsMenu();
                }, error -> {

                    Timber.d(error, "Error while storing user config!");
                    showSnackBar(R.id.main_layout, R.string.error_while_storing_config);

                }));
    }

    /**
     * Turns the adapter's selected positions into their queue elements. The loop bound comes from
     * getSelectedItemCount, not from the list size.
     */
    private List<UploadManager.UploadQueueElement> getSelectedItems() {

        final List<UploadManager.UploadQueueElement> elements = new ArrayList<>();

        final ArrayList<Integer> items = adapter.getSelectedItems();
        for (int i = 0; i < adapter.getSelectedItemCount(); i++) {
            final Integer item = items.get(i);
            elements.add(adapter.getItem(item));
        }

        return elements;
    }

    /**
     * Finishing the mode also runs onDestroyActionMode, which resets viewState. Nulling the field
     * stops updateActionModeTitle from touching the finished mode.
     */
    private void clearActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            adapter.clearSelections();
        }
    }

    private void askForMediaActionType() {

        // The four icons line up with the four strings of the choice array and with ids 0 to 3 in
        // onEvent, so all three must keep the same order.
        int[] icons = {R.drawable.ic_photo_black_24dp, R.drawable.ic_add_a_photo_black_24dp, R.drawable.ic_videocam_black_24dp, R.drawable.ic_videocam_black_24dp};

        BottomSheetMenuDialogFragment.show(getChildFragmentManager(), REQUEST_ADD_MEDIA, getResources().getStringArray(R.array.upload_photo_video_choice_items),
                icons, null);

    }


    /**
     * Shows the overlay only while uploading and counts finished plus failed plus one, capped at
     * the total. For a total of 10 with 3 done and 1 failed it shows "Uploading 5 of 10". After
     * all 10 finish, 11 is capped to 10.
     */
    private void updateProgressBar() {
        boolean uploading = UploadManager.isUploading();
        progressBar.setVisibility(uploading ? View.VISIBLE : View.GONE);
        // update title
        int current = uploadManager.totalCompleted() + uploadManager.totalFailed() + 1;
        if (current > uploadManager.getTotalIndex()) {
            current = uploadManager.getTotalIndex();
        }
        if (uploading) {
            progressBarTitle.setText("Uploading " + current + " of " + uploadManager.getTotalIndex());
            uploadProgressBar.setMax(uploadManager.getTotalIndex());
            uploadProgressBar.setProgress(current);
            // menuPause and menuItemUpload are only assigned in onPrepareOptionsMenu, so they are
            // left alone until the options menu has been prepared.
            if (menuPause != null && menuItemUpload != null) {
                menuPause.setVisible(true);
                menuItemUpload.setVisible(false);
            }
        } else if (menuPause != null && menuItemUpload != null) {
            menuPause.setVisible(false);
            menuItemUpload.setVisible(true);
        }
    }
    /**
     * The pause menu item calls this, and it cancels every pending upload through the manager.
     */
    private void onMenuCancelUpload() {
        uploadManager.cancelAllUpload();
    }
    private void updateHeaderText() {
    }
}
