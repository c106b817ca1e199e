/*
 * Shows the list of groups kept for offline ("to go") use, optionally for one username, and lets
 * the user add groups and start syncing. The host activity must implement
 * OnToGoListFragmentInteractionListener; onAttach takes the image loader, model and auth manager
 * from it, and the view setup depends on them. Loading goes through `model.loadToGoList` on an IO
 * thread, and the result is delivered on the main thread into `items` and the adapter. Adding runs
 * `takeGroupToGo` for each id returned by GroupSelectionActivity, then reloads and starts the sync
 * service. EventBus sync, network and mode events are received only between onResume and onPause.
 * `items` also serves the search helper through the SearchableItemProvider methods.
 */
package com.draroza.zenfolio.browser.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.ActivityHelper;
import com.draroza.zenfolio.browser.activity.GroupSelectionActivity;
import com.draroza.zenfolio.browser.adapter.SearchSuggestionAdapter;
import com.draroza.zenfolio.browser.adapter.ToGoListAdapter;
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.NetworkStatusProvider;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.event.ApplicationModeEvent;
import com.draroza.zenfolio.browser.event.NetworkStatusEvent;
import com.draroza.zenfolio.browser.event.ToGoSyncEvent;
import com.draroza.zenfolio.browser.utils.GroupElementUtils;
import com.draroza.zenfolio.browser.utils.ImageLoaderUtils;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.browser.utils.SearchableHelper;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ToGoListFragment extends BaseFragment implements SearchSuggestionAdapter.SearchableItemProvider {

	private static final String ARG_USERNAME = "username";
	private static final int MAX_LOAD_ELEMENTS = 100;
	private static final int NUM_COLUMNS_IN_LANDSCAPE_MODE = 2;
	/**
	 * Matched in onActivityResult to recognise the result of the group picker started by
	 * onGroupAdd.
	 */
	private static final int REQUEST_TOGO_ADD = 100;
	/**
	 * Adding hashCode() makes pauseLoad, resumeLoad and cancelLoad act on this instance's image
	 * requests, and normally not on those of other instances.
	 */
	private final Object IMAGE_LOAD_TAG = "toGoListTag" + hashCode();
	@BindView(R.id.list)
	EmptyRecyclerView container;
	@BindView(R.id.empty)
	View empty;
	@BindView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.fabAdd)
	View fabAdd;
	private String username;
	private ImageLoader imageLoader;
	private ToGoListAdapter adapter;
	/**
	 * Stays null until the first successful load; every searchable getter except the count indexes
	 * it directly.
	 */
	private ArrayList<GroupHierarchy> items;
	private OnToGoListFragmentInteractionListener listener;
	private Model model;
	private SearchableHelper searchableHelper;
	private Group group;
	private AuthManager authManager;

	public ToGoListFragment() {
	}

	public static ToGoListFragment createInstance(String username) {
		ToGoListFragment fragment = new ToGoListFragment();
		Bundle args = new Bundle();
		// With no username, the key is left out, so onCreate reads null and that null is passed to
		// `model.loadToGoList`.
		if (username != null) {
			args.putString(ARG_USERNAME, username);
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_togo_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ButterKnife.bind(this, view);
		view.getId();

		container.setEmptyView(empty);
		// `imageLoader` is already set here, because onAttach runs before the view is created.
		adapter = new ToGoListAdapter(imageLoader, IMAGE_LOAD_TAG);
		container.setAdapter(adapter);

		LinearLayoutManager layoutManager;
		// Portrait shows one column; any other orientation uses a grid of
		// NUM_COLUMNS_IN_LANDSCAPE_MODE (2) columns.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutManager = new LinearLayoutManager(getContext());
		}
		else {
			layoutManager = new GridLayoutManager(getContext(), NUM_COLUMNS_IN_LANDSCAPE_MODE, GridLayoutManager.VERTICAL, false);
		}

		container.setLayoutManager(layoutManager);

		ImageLoaderUtils.setUpImageLoaderWithRecyclerView(container, imageLoader, IMAGE_LOAD_TAG);

		// Pull-to-refresh and the initial load at the end of this method both go through
		// refreshData.
		swipeRefreshLayout.setOnRefreshListener(() -> refreshData(true));
		adapter.setOnItemInteractionListener(new ToGoListAdapter.OnItemInteractionListener() {
			@Override
			public void onItemClick(int position, GroupElement groupElement) {
				// No view is passed to the host, only the position and the element.
				ToGoListFragment.this.listener.onGroupItemClick(null, position, groupElement);
			}

			@Override
			public void onItemSyncClick(int position, GroupElement element) {
				// Syncs just the tapped group, by its id.
				startToGoSync(element.getId());
			}
		});

		this.searchableHelper = new SearchableHelper(getContext(), imageLoader, this);

		refreshData(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@OnClick(R.id.fabAdd)
	void onGroupAdd() {
		// Opens the picker limited to Gallery photo sets, with the to-go menu title and
		// description; its answer comes back to onActivityResult under REQUEST_TOGO_ADD.
		Intent intent = GroupSelectionActivity.createIntent(getContext(), -1L, -1L,
				GroupSelectionActivity.ElementType.PHOTOSET, com.draroza.zenfolio.model.dto.PhotoSetType.Gallery, true,
				getString(R.string.menu_togo),
				getString(R.string.to_go_take_and_synchronize) , null);
		startActivityForResult(intent, REQUEST_TOGO_ADD, null);
	}

	private void showElement(final View v, GroupHierarchy item) {
		ActivityHelper.showGroupElement(getActivity(), item.getGroupElement());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnToGoListFragmentInteractionListener) {
			listener = (OnToGoListFragmentInteractionListener) context;
			imageLoader = listener.getImageLoader();
			model = listener.getModel();
			authManager = listener.getAuthManager();
		}
		else {
			throw new RuntimeException(context.toString() + " must implement OnGroupFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		username = args.getString(ARG_USERNAME);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_togo_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem syncItem = menu.findItem(R.id.menu_sync);
		// This runs each time supportInvalidateOptionsMenu is called (after a load, or on a
		// network or mode event), so the sync item follows the current connectivity.
		syncItem.setVisible(NetworkStatusProvider.isConnectedToInternet(getContext()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_sync:
				onMenuSync();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void onMenuSync() {
		// Passes null instead of a group id, unlike the per-row sync in onItemSyncClick.
		startToGoSync(null);
	}

	private void startToGoSync(Long groupId) {
		// The snackbar only reports that the service was started, not that syncing finished.
		getMyApplication().startToGoSyncService(groupId);
		showSnackBar(R.id.coordinator, R.string.togo_sync_started);
	}

	@Override
	public void onPause() {
		super.onPause();
		imageLoader.pauseLoad(IMAGE_LOAD_TAG);
		EventBus eventBus = EventBus.getDefault();
		// Pairs with the register in onResume, so sync and network events reach this fragment only
		// while it is resumed.
		eventBus.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		imageLoader.resumeLoad(IMAGE_LOAD_TAG);
		EventBus eventBus = EventBus.getDefault();
		eventBus.register(this);
		// The refresh runs after registering, so state changes that arrived while paused are shown
		// on return.
		updateView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageLoader.cancelLoad(IMAGE_LOAD_TAG);
	}

	private void refreshData(boolean loadWithProgress) {
		loadToGoList(loadWithProgress, username);
	}

	private void loadToGoList(boolean loadWithProgress, String username) {
		Observable<List<GroupHierarchy>> observable = model.loadToGoList(username);
		subscribe(observable
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> setRefreshing(true))
				.doOnUnsubscribe(() -> setRefreshing(false))
				.subscribe(list -> {
					// A fresh copy, so the adapter and the search methods share a list that the
					// model's emitted list does not alias.
					items = new ArrayList<>(list);
					adapter.setData(items);
					trackItemInOfflineList(items);
					listener.onLoadToGoList(list);
					updateFabs();
					// Rebuilds the menu so the sync item's visibility is checked again.
					getActivity().supportInvalidateOptionsMenu();
				}, throwable -> {
					Timber.d(throwable, "Error while Offline list!");
					showSnackBar(R.id.coordinator, R.string.error_while_loading_togo_list);
				}));
	}

	private void trackItemInOfflineList(List<GroupHierarchy> items) {
		// Sums each element's count from GroupElementUtils; for example, items counting 3 and 5
		// give the tag "Photo Count" = "8".
		Integer itemCount = 0;
		for (GroupHierarchy item: items) {
			GroupElement element = item.getGroupElement();
			itemCount += GroupElementUtils.getItemCount(element);
		}
		Map<String, String> tags = new HashMap<>();
		tags.put("Photo Count", itemCount.toString());
		LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_OFFLINE_LIST, tags);
	}

	private void setRefreshing(final boolean refreshing) {
		// Posting to the view queues the change on the UI thread, whichever thread the Rx callback
		// fires on.
		swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(refreshing));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAlertDialogEvent(AlertDialogEvent event) {
		int requestCode = event.requestId;
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ToGoSyncEvent event) {
		// Rows are updated only when the event names a group and a list is loaded; an ERROR state
		// still shows the snackbar below even without a match.
		if (event.groupId != null && items != null) {
			for (GroupHierarchy item: items) {
				GroupElement element = item.getGroupElement();
				if (element.getId() == event.groupId) {
					// Only a COMPLETED state stores the sync date; other states just update the
					// row status.
					if (event.state == ToGoSyncEvent.State.COMPLETED) {
						item.setToGoLastSynced(event.syncDate);
					}
					// indexOf returns the first equal entry, which gives the adapter the row
					// position to redraw.
					int position = items.indexOf(item);
					adapter.setToGoSyncItemStatus(event.groupId, position, event.state);
				}
			}
		}
		if (event.state == ToGoSyncEvent.State.ERROR) {
			showSnackBar(R.id.coordinator, R.string.synchronize_to_go_error_label);
		}
	}

	@Subscribe
	public void onEvent(NetworkStatusEvent event) {
		// On a connectivity change, the menu's sync item and the row contents are rebuilt.
		getActivity().supportInvalidateOptionsMenu();
		adapter.notifyDataSetChanged();
	}

	private void onGroupToGoSynchronize(long groupId) {
		getMyApplication().startToGoSyncService(groupId);
	}

	private void onGroupTakeToGo(final long groupId, boolean onTheGo) {
		Observable<Boolean> observable = model.takeGroupToGo(groupId, onTheGo);
		subscribe(observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> showProgress(R.string.updating_label, true))
				.doOnUnsubscribe(() -> showProgress(false))
				.subscribe(result -> {
					refreshData(true);
					getMyApplication().startToGoSyncService(null); //sync
					getActivity().supportInvalidateOptionsMenu();
				}, throwable -> Timber.d(throwable, "Error while taking offline!")));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ApplicationModeEvent event) {
		updateView();
	}

	private void updateView() {
		getActivity().supportInvalidateOptionsMenu();
		updateFabs();
		adapter.notifyDataSetChanged();
	}

	private void updateFabs() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs when data came back or the result is OK. A list of ids is preferred over a single
		// id.
		if (requestCode == REQUEST_TOGO_ADD && (data != null || resultCode == Activity.RESULT_OK)) {
			Long groupIdResult = GroupSelectionActivity.getTargetElementId(data);
			List<Long> groupIdsResult = GroupSelectionActivity.getTargetElementIds(data);

			if (groupIdsResult != null) {
				doToGoAdd(groupIdsResult);
			}
			else if (groupIdResult != null) {
				long groupId = groupIdResult;
				doToGoAdd(Arrays.asList(groupId));
			}
		}
	}

	private void doToGoAdd(Collection<Long> groupIds) {
		List<Observable<Boolean>> actions = new ArrayList<>();
		// Each id is unboxed, so a null entry in the list would throw here.
		for (long id : groupIds) {
			actions.add(model.takeGroupToGo(id, true));
		}
		// merge emits one Boolean per group, so the refresh, sync start, snackbar and tracking in
		// onNext repeat for each. For example, adding three groups that each emit once reloads
		// three times. An error from any one group ends the merged stream with the error snackbar.
		subscribe(Observable.merge(actions)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> showProgress(R.string.updating_label, true))
				.doOnUnsubscribe(() -> showProgress(false))
				.subscribe(result -> {
					refreshData(true);
					getMyApplication().startToGoSyncService(null); //sync
					getActivity().supportInvalidateOptionsMenu();
					showSnackBar(R.id.coordinator, R.string.element_added_to_togo_list);
					LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_OFFLINE_LIST_GALLERY);
				}, throwable -> {
					Timber.d(throwable, "Error while taking offline!");
					showSnackBar(R.id.coordinator, R.string.error_while_adding_to_togo_list);
				}));
	}

	@Override
	public void onSearchableItemClick(long id) {
		// Opens the first loaded item whose id matches; if none matches, nothing happens.
		Stream.of(items)
				.filter(item -> (id == item.getId()))
				.findFirst()
				.ifPresent(target -> showElement(null, target));
	}

	@Override
	public int getSearchableItemCount() {
		// Returns 0 before the first load, which keeps callers from indexing a null list.
		return items != null ? items.size() : 0;
	}

	@Override
	public String getSearchableItemTitle(int position) {
		return items.get(position).getGroupElement().getTitle();
	}

	@Override
	public String getSearchableItemSubtitle(int position) {
		return items.get(position).getGroupElement().getOwner();
	}

	@Override
	public String getSearchableItemImageThumbnailUri(int position) {
		GroupElement element = items.get(position).getGroupElement();
		Photo photo = null;
		// Uses the title photo for a Group or PhotoSet; any other element type, or a missing title
		// photo, yields null.
		if (element instanceof Group) {
			photo = ((Group) element).getTitlePhoto();
		}
		else if (element instanceof PhotoSet) {
			photo = ((PhotoSet) element).getTitlePhoto();
		}
		return photo != null ? ImageHelper.getThumbnailPhotoUri(photo, ThumbnailType.SMALL) : null;
	}

	@Override
	public long getSearchableItemId(int position) {
		return items.get(position).getId();
	}

	/**
	 * Must be implemented by the host activity, or onAttach throws. This class reads the loader,
	 * model and auth manager from it once, at attach time.
	 */
	public interface OnToGoListFragmentInteractionListener {

		void onGroupItemClick(View view, int position, GroupElement element);

		ApplicationMode getApplicationMode();

		void onLoadToGoList(List<GroupHierarchy> items);

		ImageLoader getImageLoader();

		Model getModel();

		AuthManager getAuthManager();
	}
}
