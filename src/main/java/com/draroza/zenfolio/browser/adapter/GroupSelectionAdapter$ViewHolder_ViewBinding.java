/*
 * Wires the views of one group selection row into a GroupSelectionAdapter.ViewHolder and later
 * releases them. The constructor looks up each of the seven child views by id in the row's root
 * view and stores it, cast to its widget class, in the matching holder field; unbind nulls the
 * same fields and drops the holder, and can succeed only once after construction.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public final class GroupSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GroupSelectionAdapter.ViewHolder target;

  @UiThread
  public GroupSelectionAdapter$ViewHolder_ViewBinding(GroupSelectionAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the quoted field if the id is absent
    // from the layout or the view is not of the given class.
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.numItems = Utils.findRequiredViewAsType(source, R.id.num_items, "field 'numItems'", TextView.class);
    target.dateModified = Utils.findRequiredViewAsType(source, R.id.date_modified, "field 'dateModified'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", ImageView.class);
    target.lock = Utils.findRequiredViewAsType(source, R.id.lock, "field 'lock'", ImageView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", RadioButton.class);
  }

  @Override
  public void unbind() {
    GroupSelectionAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photo = null;
    target.title = null;
    target.numItems = null;
    target.dateModified = null;
    target.type = null;
    target.lock = null;
    target.check = null;

    this.target = null;
  }
}
