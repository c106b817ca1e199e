/*
 * Connects each field of a To Go list row holder to its view in the inflated row layout, and later
 * releases those references. The constructor fills all eight fields at once, and unbind empties
 * them again; unbind may run only once for each binding object.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public final class ToGoListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields get filled here; unbind sets this to null, which marks the binding as used
   * up.
   */
  private ToGoListAdapter.ViewHolder target;

  @UiThread
  public ToGoListAdapter$ViewHolder_ViewBinding(ToGoListAdapter.ViewHolder target, View view) {
    this.target = target;

    // Each lookup throws when the row view has no view with the id, or when that view is of
    // another class. The quoted text names the field in the error, so an id removed from
    // togo_list_item fails here when the row is bound.
    target.photo = Utils.findRequiredViewAsType(view, R.id.photo, "field 'photo'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
    target.numItems = Utils.findRequiredViewAsType(view, R.id.num_items, "field 'numItems'", TextView.class);
    target.dateSynchronized = Utils.findRequiredViewAsType(view, R.id.date_synchronized, "field 'dateSynchronized'", TextView.class);
    target.type = Utils.findRequiredViewAsType(view, R.id.type, "field 'type'", ImageView.class);
    target.sync = Utils.findRequiredViewAsType(view, R.id.sync, "field 'sync'", ImageView.class);
    target.syncIcon = Utils.findRequiredViewAsType(view, R.id.sync_icon, "field 'syncIcon'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(view, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ToGoListAdapter.ViewHolder target = this.target;
    // Clearing target before the fields makes a second unbind find null and throw, instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.title = null;
    target.numItems = null;
    target.dateSynchronized = null;
    target.type = null;
    target.sync = null;
    target.syncIcon = null;
    target.progress = null;
  }
}
