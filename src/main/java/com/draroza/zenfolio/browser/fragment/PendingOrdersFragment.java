/*
 * Shows the current user's pending orders in a vertical list with sticky headers and opens an
 * order's details screen when a row is tapped. The list is loaded on resume without forcing, and
 * with forcing on pull-to-refresh or when the details screen returns RESULT_OK. The host activity
 * must implement the listener interface: onAttach takes the Model and AuthManager from it, and
 * each successful load is reported back to it. Loads run on an IO thread and deliver on the main
 * thread, with the swipe spinner shown while the subscription is active.
 */
package com.draroza.zenfolio.browser.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.OrderDetailsActivity;
import com.draroza.zenfolio.browser.adapter.PendingOrdersAdapter;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.model.dto.PendingOrder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class PendingOrdersFragment extends BaseFragment {

  /**
   * Request code matched in onActivityResult, which tells the details screen's result apart from
   * those of any other activity started by this fragment.
   */
  private static final int REQUEST_ORDER_DETAILS = 40;

  @BindView(R.id.container)
  EmptyRecyclerView container;

  @BindView(R.id.swipe)
  SwipeRefreshLayout swipeRefreshLayout;

  @BindView(R.id.empty)
  View emptyView;

  @BindView(R.id.fabEdit)
  FloatingActionButton fabEdit;

  private boolean refreshing;

  /**
   * Host activity, cast in onAttach and cleared in onDetach. model and authManager are read from
   * it once and are kept after detach.
   */
  private OnPendingOrdersFragmentInteractionListener listener;
  private Model model;
  private AuthManager authManager;

  private PendingOrdersAdapter adapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_pending_orders, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Binds the @BindView fields first, because every step below uses them.
    ButterKnife.bind(this, view);

    container.setEmptyView(emptyView);

    LinearLayoutManager linearLayoutManager =
        new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    container.setLayoutManager(linearLayoutManager);
    // Adds a one-pixel frame to each row that leaves out one side at the ends. The first row gets
    // left, top and bottom; the last row gets right, top and bottom; middle rows get all four
    // sides.
    container.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // A view that has no adapter position, such as one being removed, keeps the zero offsets
        // set by super.
        if (position == RecyclerView.NO_POSITION) {
          return;
        }
        int itemCount = state.getItemCount();
        // Position 0 is tested first, so a single-item list (itemCount 1) gets the first-row frame
        // (1,1,0,1), not the last-row one.
        if (position == 0) {
          // first item
          outRect.set(1, 1, 0, 1);
        } else if (itemCount > 0 && position == itemCount - 1) {
          // last item
          outRect.set(0, 1, 1, 1);
        } else {
          // items in the middle
          outRect.set(1, 1, 1, 1);
        }
      }
    });

    adapter = new PendingOrdersAdapter();
    this.container.setAdapter(adapter);
    // The headers come from the same adapter as the rows, and the decoration keeps its own cache
    // of header views.
    final StickyRecyclerHeadersDecoration headersDecor =
        new StickyRecyclerHeadersDecoration(adapter);
    container.addItemDecoration(headersDecor);

    // Clears the cached headers when the adapter reports a full change, so they match the new
    // data. Only onChanged is overridden, so item-range notifications leave the cache as it is.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        headersDecor.invalidateHeaders();
      }
    });

    // A pull-to-refresh forces a reload, whereas onResume passes false and leaves that choice to
    // Model.
    swipeRefreshLayout.setOnRefreshListener(() -> {
      refreshData(true);
    });

    adapter.setOnItemInteractionListener(new PendingOrdersAdapter.OnItemInteractionListener() {
      @Override
      public boolean onItemLongClick(int position, PendingOrder pendingOrder) {
        return false;
      }

      @Override
      public void onItemClick(int position, PendingOrder pendingOrder) {
        // Only the order's reference id is handed on to the intent built by
        // OrderDetailsActivity.createIntent.
        showOrder(pendingOrder.getReferenceId());
      }
    });
  }

  private void showOrder(String referenceId) {
    Intent intent = OrderDetailsActivity.createIntent(getContext(), referenceId);
    // Started for a result, so that an OK result from the details screen triggers a forced reload
    // in onActivityResult.
    startActivityForResult(intent, REQUEST_ORDER_DETAILS, null);
  }

  public static PendingOrdersFragment createInstance() {
    return new PendingOrdersFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Required for the options-menu callbacks below to be invoked. Each of them defers to the base
    // class.
    setHasOptionsMenu(true);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Non-forced load each time the fragment comes to the foreground. onAttach has already set
    // model and authManager by this point.
    refreshData(false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private void refreshData(boolean force) {
    loadPendingOrders(force);
  }

  private void loadPendingOrders(boolean forceLoad) {
    // Loads on an IO thread and delivers on the main thread, which the adapter and activity calls
    // need. The spinner is switched on at subscription and off at unsubscription, which in RxJava
    // 1 follows completion or an error as well as an early cancel.
    Subscription subscription = model.loadPendingOrders(forceLoad, authManager.getCurrentUsername())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(() -> setRefreshing(true))
        .doOnUnsubscribe(() -> setRefreshing(false))
        .subscribe(pendingOrders -> {
          adapter.setData(pendingOrders);
          // The host receives each successful list, and the activity's options menu is then
          // invalidated so that it is prepared again.
          listener.onLoadPendingOrders(pendingOrders);
          getActivity().supportInvalidateOptionsMenu();
        }, throwable -> {
          // Errors are logged at debug level and shown in a snackbar. The adapter keeps whatever
          // rows it had before.
          Timber.d(throwable, "Error while loading pending orders!");
          showSnackBar(android.R.id.content, R.string.error_while_loading_pending_orders);
        }, () -> {
          // nothing
        });
    subscribe(subscription);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement the interface fails at attach time, before model or
    // authManager are read from it.
    if (context instanceof OnPendingOrdersFragmentInteractionListener) {
      listener = (OnPendingOrdersFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnPhotoSetFragmentInteractionListener");
    }
    // Fetched once here and used by every load that follows.
    model = listener.getModel();
    authManager = listener.getAuthManager();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Only the listener reference is dropped. model and authManager stay set.
    listener = null;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only REQUEST_ORDER_DETAILS is handled. Other codes, and a details screen that ends without
    // RESULT_OK, cause no reload.
    switch (requestCode) {
      case REQUEST_ORDER_DETAILS:
        if (resultCode == Activity.RESULT_OK) {
          // refresh pending orders
          refreshData(true);
        }
        break;
    }
  }

  /**
   * Calls the view directly, so it must run on the main thread while the views are bound.
   */
  public void setRefreshing(boolean refreshing) {
    swipeRefreshLayout.setRefreshing(refreshing);
  }

  /**
   * Contract the host activity must fulfil: it supplies the data services and receives each loaded
   * list.
   */
  public interface OnPendingOrdersFragmentInteractionListener {

    Model getModel();

    AuthManager getAuthManager();

    void onLoadPendingOrders(List<PendingOrder> pendingOrders);
  }
}
