/*
 * Binds UploadQueueActivity's annotated views and click handlers in the ButterKnife binding style.
 * The constructor looks up each required view in the source view and casts it. It stores the view
 * in the activity's field and, for the three clickable views, installs a debouncing click listener
 * that calls the activity's onViewClicked overloads. It keeps its own references to those
 * clickable views so that unbind can detach their listeners and clear every bound field.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class UploadQueueActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null afterwards marks the binding as already
   * released.
   */
  private UploadQueueActivity target;

  /**
   * Held only so unbind can remove the click listeners it installed.
   */
  private View uploadQueueBtnView;
  private View uploadHistoryBtnView;
  private View segmentControlView;

  @UiThread
  public UploadQueueActivity_ViewBinding(UploadQueueActivity target) {
    // Uses the window's decor view as the search root, so every view in the activity's layout can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadQueueActivity_ViewBinding(final UploadQueueActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the field and method if the id is absent from
    // the layout, so a layout missing any of these ids cannot bind.
    view = Utils.findRequiredView(source, R.id.upload_queue_btn, "field 'uploadQueueBtn' and method 'onViewClicked'");
    target.uploadQueueBtn = Utils.castView(view, R.id.upload_queue_btn, "field 'uploadQueueBtn'", RadioButton.class);
    uploadQueueBtnView = view;
    // Both radio buttons route to onViewClicked(View), which switches on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_history_btn, "field 'uploadHistoryBtn' and method 'onViewClicked'");
    target.uploadHistoryBtn = Utils.castView(view, R.id.upload_history_btn, "field 'uploadHistoryBtn'", RadioButton.class);
    uploadHistoryBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.segment_control, "field 'segmentControl' and method 'onViewClicked'");
    target.segmentControl = Utils.castView(view, R.id.segment_control, "field 'segmentControl'", SegmentedGroup.class);
    segmentControlView = view;
    // The segmented group routes to the no-argument onViewClicked overload instead.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadQueueActivity target = this.target;
    // A second unbind call throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uploadQueueBtn = null;
    target.uploadHistoryBtn = null;
    target.segmentControl = null;
    target.toolbar = null;

    // Listeners are cleared so the views no longer hold callbacks into the activity.
    uploadQueueBtnView.setOnClickListener(null);
    uploadQueueBtnView = null;
    uploadHistoryBtnView.setOnClickListener(null);
    uploadHistoryBtnView = null;
    segmentControlView.setOnClickListener(null);
    segmentControlView = null;
  }
}
