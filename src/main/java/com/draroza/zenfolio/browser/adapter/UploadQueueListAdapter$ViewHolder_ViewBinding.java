/*
 * Fills each field of an upload queue cell holder with its view from the cell layout, and unbind
 * later drops those references. selected is looked up as a plain View; the other eight fields are
 * cast to their image, text or circle-progress types.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public final class UploadQueueListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the single allowed unbind.
   */
  private UploadQueueListAdapter.ViewHolder target;

  @UiThread
  public UploadQueueListAdapter$ViewHolder_ViewBinding(UploadQueueListAdapter.ViewHolder target,
      View view) {
    this.target = target;

    // Each required lookup throws when the id is missing from the layout, and the typed lookups
    // also throw when the view is of another class. The quoted text names the field in that error.
    target.selected = Utils.findRequiredView(view, R.id.selected, "field 'selected'");
    target.photo = Utils.findRequiredViewAsType(view, R.id.photo, "field 'photo'", ImageView.class);
    target.sync = Utils.findRequiredViewAsType(view, R.id.sync, "field 'sync'", ImageView.class);
    target.type = Utils.findRequiredViewAsType(view, R.id.type, "field 'type'", ImageView.class);
    target.play = Utils.findRequiredViewAsType(view, R.id.play, "field 'play'", ImageView.class);
    target.size = Utils.findRequiredViewAsType(view, R.id.size, "field 'size'", TextView.class);
    target.filename = Utils.findRequiredViewAsType(view, R.id.filename, "field 'filename'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(view, R.id.duration, "field 'duration'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(view, R.id.progress, "field 'progress'", CircleProgressView.class);
  }

  @Override
  public void unbind() {
    UploadQueueListAdapter.ViewHolder target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selected = null;
    target.photo = null;
    target.sync = null;
    target.type = null;
    target.play = null;
    target.size = null;
    target.filename = null;
    target.duration = null;
    target.progress = null;
  }
}
