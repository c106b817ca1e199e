package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

/**
 * Connects SearchSetsActivity's toolbar field to its layout; unbind only clears it.
 */
public class SearchSetsActivity_ViewBinding implements Unbinder {
  private SearchSetsActivity target;

  @UiThread
  public SearchSetsActivity_ViewBinding(SearchSetsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchSetsActivity_ViewBinding(SearchSetsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchSetsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
