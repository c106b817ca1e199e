package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

/**
 * Connects SearchPhotosActivity's toolbar field to its layout; unbind only clears it.
 */
public class SearchPhotosActivity_ViewBinding implements Unbinder {
  private SearchPhotosActivity target;

  @UiThread
  public SearchPhotosActivity_ViewBinding(SearchPhotosActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchPhotosActivity_ViewBinding(SearchPhotosActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchPhotosActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
