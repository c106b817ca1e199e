/*
 * Looks up the recycler and empty views by id in a fragment's root view and stores them on
 * OrderProductsFragment. Binding fails if either view is absent or the recycler is not an
 * EmptyRecyclerView. unbind nulls both fields and may run only once.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;

public class OrderProductsFragment_ViewBinding implements Unbinder {
  private OrderProductsFragment target;

  @UiThread
  public OrderProductsFragment_ViewBinding(OrderProductsFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", EmptyRecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderProductsFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.emptyView = null;
  }
}
