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
 * Connects PhotoInfoPageFragment's list, empty view and refresh layout to its view; unbind only
 * clears them.
 */
public class PhotoInfoPageFragment_ViewBinding implements Unbinder {
  private PhotoInfoPageFragment target;

  @UiThread
  public PhotoInfoPageFragment_ViewBinding(PhotoInfoPageFragment target, View source) {
    this.target = target;

    // The list field is named content, but its id in the layout is container.
    target.content = Utils.findRequiredViewAsType(source, R.id.container, "field 'content'", EmptyRecyclerView.class);
    target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoInfoPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.empty = null;
    target.swipeRefreshLayout = null;
  }
}
