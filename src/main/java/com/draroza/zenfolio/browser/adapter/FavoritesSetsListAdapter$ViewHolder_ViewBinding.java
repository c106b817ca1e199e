/*
 * Wires a FavoritesSetsListAdapter.ViewHolder's view fields to the children of an inflated row,
 * and later releases them. The constructor looks up each child by resource id and casts it to its
 * widget type. unbind sets every field back to null, and it can run only once per binding object,
 * since a second call finds no target and throws.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public final class FavoritesSetsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FavoritesSetsListAdapter.ViewHolder target;

  @UiThread
  public FavoritesSetsListAdapter$ViewHolder_ViewBinding(FavoritesSetsListAdapter.ViewHolder target,
      View source) {
    // The holder is kept so unbind can reach it later; a null value afterwards marks the bindings
    // as cleared.
    this.target = target;

    // Each lookup searches the row for the id and casts it to the given widget type. A missing or
    // mistyped view makes it throw, and the quoted field name is used in that error message.
    target.titlePhoto = Utils.findRequiredViewAsType(source, R.id.titlePhoto, "field 'titlePhoto'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.sharerName = Utils.findRequiredViewAsType(source, R.id.sharer_name, "field 'sharerName'", TextView.class);
    target.numItems = Utils.findRequiredViewAsType(source, R.id.num_items, "field 'numItems'", TextView.class);
    target.dateShared = Utils.findRequiredViewAsType(source, R.id.date_shared, "field 'dateShared'", TextView.class);
    target.reviewed = Utils.findRequiredViewAsType(source, R.id.reviewed, "field 'reviewed'", ImageView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The holder is read into a local so this.target can be cleared before the fields are nulled.
    // The null check makes a repeated unbind fail with IllegalStateException.
    FavoritesSetsListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlePhoto = null;
    target.title = null;
    target.sharerName = null;
    target.numItems = null;
    target.dateShared = null;
    target.reviewed = null;
    target.type = null;
  }
}
