/*
 * Connects the view fields of a GroupElementListAdapter.ViewHolder to the children of an inflated
 * row, and releases them again in unbind. Each field is looked up by resource id; most are cast to
 * ImageView or TextView, while views, expiration and options stay plain View containers. unbind
 * nulls every field and can run only once, throwing on a second call.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public final class GroupElementListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GroupElementListAdapter.ViewHolder target;

  @UiThread
  public GroupElementListAdapter$ViewHolder_ViewBinding(GroupElementListAdapter.ViewHolder target,
      View source) {
    // Kept so unbind can reach the holder; it is set to null afterwards to mark the bindings as
    // cleared.
    this.target = target;

    // A missing id, or a view of the wrong type, makes the lookup throw an error that names the
    // quoted field.
    target.titlePhoto = Utils.findRequiredViewAsType(source, R.id.titlePhoto, "field 'titlePhoto'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.numItems = Utils.findRequiredViewAsType(source, R.id.num_items, "field 'numItems'", TextView.class);
    target.dateCreated = Utils.findRequiredViewAsType(source, R.id.date_created, "field 'dateCreated'", TextView.class);
    target.numViews = Utils.findRequiredViewAsType(source, R.id.num_views, "field 'numViews'", TextView.class);
    // views, expiration and options are fetched without a cast because the adapter only changes
    // their visibility or, for options, its click listener.
    target.views = Utils.findRequiredView(source, R.id.views, "field 'views'");
    target.dateExpires = Utils.findRequiredViewAsType(source, R.id.date_expires, "field 'dateExpires'", TextView.class);
    target.expiration = Utils.findRequiredView(source, R.id.expiration, "field 'expiration'");
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", ImageView.class);
    target.options = Utils.findRequiredView(source, R.id.options, "field 'options'");
    target.lock = Utils.findRequiredViewAsType(source, R.id.lock, "field 'lock'", ImageView.class);
    target.togo = Utils.findRequiredViewAsType(source, R.id.togo, "field 'togo'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Reading the target into a local lets this.target be cleared first, so a second unbind fails
    // at once with IllegalStateException.
    GroupElementListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlePhoto = null;
    target.title = null;
    target.numItems = null;
    target.dateCreated = null;
    target.numViews = null;
    target.views = null;
    target.dateExpires = null;
    target.expiration = null;
    target.type = null;
    target.options = null;
    target.lock = null;
    target.togo = null;
  }
}
