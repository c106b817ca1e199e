/*
 * Looks up two required views by id in the source view, casts each to its field's type and assigns
 * them to the target fragment; unbind may follow at most once per binding.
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

/**
 * Connects UserPrivateInfoFragment's list and refresh layout to its view; unbind only clears them.
 */
public class UserPrivateInfoFragment_ViewBinding implements Unbinder {
  private UserPrivateInfoFragment target;

  @UiThread
  public UserPrivateInfoFragment_ViewBinding(UserPrivateInfoFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not an EmptyRecyclerView;
    // the string names the field in that error.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EmptyRecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserPrivateInfoFragment target = this.target;
    // A second unbind throws here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.swipeRefreshLayout = null;
  }
}
