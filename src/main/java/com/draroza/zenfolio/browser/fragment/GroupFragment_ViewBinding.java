/*
 * Binds GroupFragment's swipe-refresh layout, list container, empty view and three floating
 * buttons (share, add, edit) from its inflated layout through ButterKnife. No click listeners are
 * attached here, so unbind only nulls the fields, and it may run just once per binding.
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

public class GroupFragment_ViewBinding implements Unbinder {
  private GroupFragment target;

  @UiThread
  public GroupFragment_ViewBinding(GroupFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // container holds the view with id R.id.list, cast to EmptyRecyclerView; the lookup fails if
    // the layout lacks that id or uses a different class.
    target.container = Utils.findRequiredViewAsType(source, R.id.list, "field 'container'", EmptyRecyclerView.class);
    target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
    target.fabShare = Utils.findRequiredView(source, R.id.fabShare, "field 'fabShare'");
    target.fabAdd = Utils.findRequiredView(source, R.id.fabAdd, "field 'fabAdd'");
    target.fabEdit = Utils.findRequiredView(source, R.id.fabEdit, "field 'fabEdit'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupFragment target = this.target;
    // The first unbind nulls target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.container = null;
    target.empty = null;
    target.fabShare = null;
    target.fabAdd = null;
    target.fabEdit = null;
  }
}
