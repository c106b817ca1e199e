/*
 * Fills each view field of a PhotoSetListAdapter row holder with the source's child of the
 * matching id, casting where a type is named. Unbind empties those fields again; the holder is
 * held only until that first unbind.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public final class PhotoSetListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotoSetListAdapter.ViewHolder target;

  @UiThread
  public PhotoSetListAdapter$ViewHolder_ViewBinding(PhotoSetListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has another type, naming the
    // quoted field in the message.
    target.titlePhoto = Utils.findRequiredViewAsType(source, R.id.titlePhoto, "field 'titlePhoto'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.numItems = Utils.findRequiredViewAsType(source, R.id.num_items, "field 'numItems'", TextView.class);
    target.dateCreated = Utils.findRequiredViewAsType(source, R.id.date_created, "field 'dateCreated'", TextView.class);
    target.dateExpires = Utils.findRequiredViewAsType(source, R.id.date_expires, "field 'dateExpires'", TextView.class);
    // The expiration container and the options button are kept as plain views, with no type check.
    target.expiration = Utils.findRequiredView(source, R.id.expiration, "field 'expiration'");
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", ImageView.class);
    target.options = Utils.findRequiredView(source, R.id.options, "field 'options'");
    target.lock = Utils.findRequiredViewAsType(source, R.id.lock, "field 'lock'", ImageView.class);
  }

  @Override
  public void unbind() {
    PhotoSetListAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed; the target is cleared before the fields, so a repeat call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlePhoto = null;
    target.title = null;
    target.numItems = null;
    target.dateCreated = null;
    target.dateExpires = null;
    target.expiration = null;
    target.type = null;
    target.options = null;
    target.lock = null;
  }
}
