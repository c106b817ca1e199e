/*
 * Binds PhotoSetReorderViewActivity's four view fields to views found under a root view, by
 * default the window's decor view, and clears them again on unbind.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;

public class PhotoSetReorderViewActivity_ViewBinding implements Unbinder {
  private PhotoSetReorderViewActivity target;

  @UiThread
  public PhotoSetReorderViewActivity_ViewBinding(PhotoSetReorderViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoSetReorderViewActivity_ViewBinding(PhotoSetReorderViewActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", EmptyRecyclerView.class);
    target.empty = Utils.findRequiredView(source, android.R.id.empty, "field 'empty'");
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoSetReorderViewActivity target = this.target;
    // A second unbind is rejected because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.container = null;
    target.empty = null;
    target.save = null;
  }
}
