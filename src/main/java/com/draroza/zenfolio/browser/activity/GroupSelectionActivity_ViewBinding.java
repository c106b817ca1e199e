/*
 * Wires a GroupSelectionActivity to its layout. Each required view is found by id and stored in
 * the activity's fields, and taps on the add button are routed to onGroupAdd through a debouncing
 * listener. unbind reverses this by clearing the fields and detaching the listener, and it may run
 * only once per binding.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;

public class GroupSelectionActivity_ViewBinding implements Unbinder {
  private GroupSelectionActivity target;

  /**
   * The add button is kept separately so that unbind can remove its click listener after
   * target.fabAdd has been cleared.
   */
  private View fabAddView;

  @UiThread
  public GroupSelectionActivity_ViewBinding(GroupSelectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupSelectionActivity_ViewBinding(final GroupSelectionActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", EmptyRecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_view, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.select = Utils.findRequiredViewAsType(source, R.id.select, "field 'select'", Button.class);
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", RadioButton.class);
    // The add button is looked up as a plain View and then cast. The message names both the field
    // and the method, because a missing view breaks both.
    View view = Utils.findRequiredView(source, R.id.fabAdd, "field 'fabAdd' and method 'onGroupAdd'");
    target.fabAdd = Utils.castView(view, R.id.fabAdd, "field 'fabAdd'", FloatingActionButton.class);
    fabAddView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so rapid taps open
    // only one menu.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupAdd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupSelectionActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.container = null;
    target.emptyView = null;
    target.swipeRefreshLayout = null;
    target.select = null;
    target.header = null;
    target.title = null;
    target.subTitle = null;
    target.check = null;
    target.fabAdd = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    fabAddView.setOnClickListener(null);
    fabAddView = null;
  }
}
