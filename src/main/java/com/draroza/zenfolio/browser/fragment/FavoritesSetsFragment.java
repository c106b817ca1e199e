/*
 * Lists the favorites sets of one type, client or shared, which createInstance stores in the
 * arguments and onCreate reads back. onAttach takes the model, image loader and auth manager from
 * the host activity. onViewCreated binds the views, picks a list or grid layout by orientation,
 * pauses image loads while scrolling, wires swipe-to-refresh and starts the first load.
 * loadFavoritesSets replaces items, pushes them to the adapter and the host, and invalidates the
 * menu so search visibility follows the count. The adapter fills in incomplete sets through
 * shouldRequestLoadFavoritesSet and onLoadFavoritesSet, and SearchableHelper reads items through
 * the searchable-item methods.
 */
package com.draroza.zenfolio.browser.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.FavoritesSetActivity;
import com.draroza.zenfolio.browser.activity.GroupInfoActivity;
import com.draroza.zenfolio.browser.adapter.FavoritesSetsListAdapter;
import com.draroza.zenfolio.browser.adapter.SearchSuggestionAdapter;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.utils.SearchableHelper;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class FavoritesSetsFragment extends BaseFragment
    implements FavoritesSetsListAdapter.FavoritesSetsListAdapterListener,
    SearchSuggestionAdapter.SearchableItemProvider {
  /**
   * Bundle key under which createInstance stores the FavoritesSetType that onCreate reads back.
   */
  private final static String ARG_TYPE = "type";
  private final static boolean PASS_ITEM_CLICK_TO_ACTIVITY = false;
  private final static String PARAM_GROUP_TYPE = "paramGroupType";
  private final static String PARAM_GROUP_ID = "paramGroupId";
  private final static String PARAM_GROUP_POSITION = "paramGroupPosition";
  private final static int MAX_LOAD_ELEMENTS = 100;
  private final static int NUM_COLUMNS_IN_LANDSCAPE_MODE = 2;
  private final static int REQUEST_GROUP_OPTIONS = 10;
  private final static int REQUEST_GROUP_DELETE = 11;
  private final static int REQUEST_GROUP_CREATE = 12;
  private final static int REQUEST_GROUP_EDIT = 13;

  /**
   * Made unique per fragment instance through hashCode, so pausing and resuming loads by this tag
   * only affects this list's image requests.
   */
  private final Object IMAGE_LOAD_TAG = "favoritesSetsListTag" + hashCode();
  private ImageLoader imageLoader;
  private OnFavoritesSetsFragmentInteractionListener listener;
  private Model model;
  private FavoritesSetsListAdapter adapter;
  /**
   * Starts empty rather than null so the options menu and the search provider work before the
   * first load completes.
   */
  private List<FavoritesSet> items = new ArrayList<>();
  @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.list) EmptyRecyclerView recyclerView;
  @BindView(R.id.empty) View empty;
  private AuthManager authManager;
  private SearchableHelper searchableHelper;
  private FavoritesSetType type;

  /**
   * Creates new instance of this fragment. It is extremely suggested to use this method instead of
   * constructor.
   *
   * @return New instance of this fragment.
   */
  public static FavoritesSetsFragment createInstance(FavoritesSetType favoritesSetType) {
    FavoritesSetsFragment fragment = new FavoritesSetsFragment();
    Bundle args = new Bundle();
    // Kept in the arguments rather than a field because Android restores a fragment's arguments
    // when it recreates the fragment.
    args.putSerializable(ARG_TYPE, favoritesSetType);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_favorites_sets, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    // View binding
    ButterKnife.bind(this, view);

    // init
    final int layoutId = view.getId();

    recyclerView.setEmptyView(empty); // set empty view

    // adapter
    adapter = new FavoritesSetsListAdapter(getContext(), this, imageLoader, IMAGE_LOAD_TAG);
    recyclerView.setAdapter(adapter);

    // layout manager
    RecyclerView.LayoutManager layoutManager;
    int orientation = getResources().getConfiguration().orientation;
    // Portrait gets a single column; any other orientation gets a vertical grid with two columns.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      layoutManager = new LinearLayoutManager(getContext());
    } else {
      layoutManager = new GridLayoutManager(getContext(), NUM_COLUMNS_IN_LANDSCAPE_MODE, GridLayoutManager.VERTICAL, false);
    }
    recyclerView.setLayoutManager(layoutManager);

    // recyclerview for image loading
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Images for this tag load only while the list is idle and are paused during drags and
        // flings.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          imageLoader.resumeLoad(IMAGE_LOAD_TAG);
        } else {
          imageLoader.pauseLoad(IMAGE_LOAD_TAG);
        }
      }
    });

    // swipe refresh view
    swipeRefreshLayout.setOnRefreshListener(() -> refreshData(true));

    // adapter listeners
    adapter.setOnItemClickListener((v, position, item) -> showElement(v, item));
    adapter.setOnItemLongClickListener((v, position, item) -> showOptions(v, position, item));

    // searchable helper
    searchableHelper = new SearchableHelper(getContext(), imageLoader, this);

    // The first load passes false, while a swipe passes true; the flag goes to the model
    // unchanged. This relies on onAttach having set model and listener already.
    refreshData(false);
  }

  private void showElement(View v, FavoritesSet item) {
    ContextCompat.startActivity(getContext(), FavoritesSetActivity.createIntent(getContext(), type, item.getId()), null);
  }

  private void showOptions(View v, int position, FavoritesSet item) {
    showFavoritesSetOptions(v, position, item);
  }

  private void showFavoritesSetOptions(View v, int favoritesSetPosition, FavoritesSet favoritesSet) {
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement the listener interface, and the collaborators are read from it here,
    // before onCreate and onViewCreated need them.
    if (context instanceof OnFavoritesSetsFragmentInteractionListener) {
      listener = (OnFavoritesSetsFragmentInteractionListener) context;
      imageLoader = listener.getImageLoader();
      model = listener.getModel();
      authManager = listener.getAuthManager();
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnGroupFragmentInteractionListener");
    }
  }

  @Override public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires the arguments written by createInstance.
    type = (FavoritesSetType) getArguments().getSerializable(ARG_TYPE);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.fragment_favorites_sets, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem searchMi = menu.findItem(R.id.menu_search);
    MenuItem infoMi = menu.findItem(R.id.menu_info);
    MenuItem copyMi = menu.findItem(R.id.menu_copy);
    // Search shows only when at least one set is loaded; each successful load invalidates the
    // menu, so this runs again with the new items.
    boolean hasItems = !items.isEmpty();
    searchMi.setVisible(hasItems);
    SearchView searchV = (SearchView) MenuItemCompat.getActionView(searchMi);
    // searchableHelper is created in onViewCreated, so this relies on the view existing when the
    // menu is prepared.
    searchableHelper.prepareOptionsMenu(searchV);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    item.getItemId();
    return super.onOptionsItemSelected(item);
  }

  private void onGroupInfo(GroupElement groupElement) {
    ContextCompat.startActivity(getContext(), GroupInfoActivity.createIntent(getContext(), groupElement, null), null);
  }

  @Override public void onPause() {
    super.onPause();
    // Paired with onResume, so this list loads no images while the fragment is paused.
    imageLoader.pauseLoad(IMAGE_LOAD_TAG);
  }

  @Override public void onResume() {
    super.onResume();
    imageLoader.resumeLoad(IMAGE_LOAD_TAG);
  }

  private void refreshData(boolean userRefresh) {
    loadFavoritesSets(userRefresh);
  }

  private void loadFavoritesSets(boolean userRefresh) {
    // CLIENT uses the client loader, and any other type, here SHARED, uses the shared one.
    Observable<List<FavoritesSet>> loadObservable =
        type == FavoritesSetType.CLIENT ? model.loadClientFavoritesSets(userRefresh)
            : model.loadSharedFavoritesSets(userRefresh);
    // Work runs on the IO scheduler and results arrive on the main thread, where the adapter and
    // menu may be touched. The indicator turns on at subscription and off when the subscription
    // ends by success, error or cancellation.
    subscribe(loadObservable
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(() -> setRefreshing(true))
        .doOnUnsubscribe(() -> setRefreshing(false))
        .subscribe(data -> {
          // Copied into a new list owned by this fragment, which the adapter, the host and the
          // search methods then share.
          items = new ArrayList<>(data);
          adapter.setData(items);
          listener.onLoadFavoritesSets(items);
          // Makes onPrepareOptionsMenu run again so search visibility follows the new item count.
          getActivity().supportInvalidateOptionsMenu();
        }, e -> {
          Timber.e(e, "Error while loading favorites sets");
          // On failure items keeps its previous contents, and only a snackbar reports the error.
          showSnackBar(android.R.id.content, R.string.error_while_loading_sets);
        }));
  }

  private void setRefreshing(boolean refreshing) {
    // Posted to the layout's queue so the change runs on the UI thread in order with other view
    // work, whatever thread triggers the subscribe or unsubscribe hook.
    swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(refreshing));
  }

  /**
   * Called by the adapter for one incomplete set. It reloads that set by id without forcing a
   * refresh and replaces the adapter's entry at position.
   */
  @Override public void onLoadFavoritesSet(long favoritesSetId, int position) {
    Observable<FavoritesSet> loadObservable = type == FavoritesSetType.CLIENT ? model.loadClientFavoritesSet(false, favoritesSetId)
        : model.loadSharedFavoritesSet(false, favoritesSetId);
    subscribe(loadObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(data -> adapter.setItemAtPosition(position, data), e -> {
          Timber.e(e, "Error while loading favorites set id=%d", favoritesSetId);
          showSnackBar(android.R.id.content, R.string.error_while_loading_sets);
        }));
  }

  @Override public boolean shouldRequestLoadFavoritesSet(FavoritesSet favoritesSet) {
    // Example: a set with a name but no title photo returns true, and so does one missing both;
    // only a set with both present returns false.
    return favoritesSet.getName() == null || favoritesSet.getTitlePhoto() == null;
  }

  @Override public void onSearchableItemClick(long searchableItemId) {
    // Linear search by id over the loaded sets, taking the first match; an id that is no longer
    // present, for example after a refresh, opens nothing.
    FavoritesSet favoritesSet = Stream.of(items).filter(gm -> searchableItemId == gm.getId()).findFirst().orElse(null);
    if (favoritesSet != null) {
      // showElement ignores its view argument, so passing null here is fine.
      showElement(null, favoritesSet);
    }
  }

  @Override public int getSearchableItemCount() {
    return items != null ? items.size() : 0;
  }

  @Override public String getSearchableItemTitle(int position) {
    return items.get(position).getName();
  }

  @Override public String getSearchableItemSubtitle(int position) {
    return items.get(position).getSharerName();
  }

  @Override public String getSearchableItemImageThumbnailUri(int position) {
    FavoritesSet favoritesSet = items.get(position);
    Photo titlePhoto = favoritesSet.getTitlePhoto();
    // A set without a title photo yields null instead of a thumbnail URI.
    return titlePhoto != null ? ImageHelper.getThumbnailPhotoUri(titlePhoto, ThumbnailType.SMALL) : null;
  }

  @Override public long getSearchableItemId(int position) {
    return items.get(position).getId();
  }

  /**
   * Contract for the host activity: onAttach rejects any context that does not implement it, and
   * the three getters supply the collaborators this fragment uses.
   */
  public interface OnFavoritesSetsFragmentInteractionListener {
    /**
     * This is called when item of some list in the gallery is clicked.
     *
     * @param v               Clicked view.
     * @param favoritesSetPosition Position in the list.
     * @param item            Item of the list.
     */
    void onFavoritesSetsItemClick(View v, int favoritesSetPosition, FavoritesSet item);

    /**
     * This is called when new list of favorites sets is loaded.
     *
     * @param items List of favorites sets.
     */
    void onLoadFavoritesSets(List<FavoritesSet> items);

    AuthManager getAuthManager();

    Model getModel();

    ImageLoader getImageLoader();
  }
}
