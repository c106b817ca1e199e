/*
 * Binds UploadQueueFragment's view fields to views in the given layout, wires the settings
 * button's click to the fragment's onViewClicked, and undoes all of it on unbind. The constructor
 * must run before the fragment touches any bound field, and unbind may be called only once. Every
 * lookup is required, so a missing id or a view of the wrong class fails at bind time rather than
 * later.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;

public class UploadQueueFragment_ViewBinding implements Unbinder {
  private UploadQueueFragment target;

  /**
   * Kept apart from the target's field so unbind can still clear the listener after the target
   * reference has been dropped.
   */
  private View fabSettingsView;

  @UiThread
  public UploadQueueFragment_ViewBinding(final UploadQueueFragment target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.fabSettings, "field 'fabSettings' and method 'onViewClicked'");
    target.fabSettings = Utils.castView(view, R.id.fabSettings, "field 'fabSettings'", FloatingActionButton.class);
    fabSettingsView = view;
    // Clicks go through a debouncing listener, so a burst of taps before the next main-loop pass
    // reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.progressBarTitle = Utils.findRequiredViewAsType(source, R.id.progress_bar_title, "field 'progressBarTitle'", TextView.class);
    target.uploadProgressBar = Utils.findRequiredViewAsType(source, R.id.upload_progress_bar, "field 'uploadProgressBar'", ProgressBar.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", EmptyRecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
    target.fabAdd = Utils.findRequiredViewAsType(source, R.id.fabAdd, "field 'fabAdd'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadQueueFragment target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.fabSettings = null;
    target.progressBarTitle = null;
    target.uploadProgressBar = null;
    target.mainLayout = null;
    target.container = null;
    target.emptyView = null;
    target.fabAdd = null;

    // The listener's inner class captures the fragment, so clearing it here stops the button from
    // keeping the fragment reachable after unbind.
    fabSettingsView.setOnClickListener(null);
    fabSettingsView = null;
  }
}
