/*
 * Binds FavoritesSetsFragment's swipe-refresh layout, list and empty view from its inflated layout
 * through ButterKnife. Each lookup is required, and unbind clears the fields once so the fragment
 * stops referencing the views.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;

public class FavoritesSetsFragment_ViewBinding implements Unbinder {
  private FavoritesSetsFragment target;

  @UiThread
  public FavoritesSetsFragment_ViewBinding(FavoritesSetsFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The view under R.id.list is cast to EmptyRecyclerView, so the layout must use that class for
    // it.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", EmptyRecyclerView.class);
    target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoritesSetsFragment target = this.target;
    // Calling unbind twice fails here, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.empty = null;
  }
}
