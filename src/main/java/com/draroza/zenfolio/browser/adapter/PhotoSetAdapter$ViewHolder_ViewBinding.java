/*
 * Fills each view field of a PhotoSetAdapter item holder with the child of the given source view
 * that has the matching id, casting where a type is named. Unbind empties those fields again. The
 * holder is kept from construction until the first unbind, which is the only one allowed.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public final class PhotoSetAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotoSetAdapter.ViewHolder target;

  @UiThread
  public PhotoSetAdapter$ViewHolder_ViewBinding(PhotoSetAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the source or the view has another type; the
    // quoted field name is used in that message.
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    target.lock = Utils.findRequiredViewAsType(source, R.id.lock, "field 'lock'", ImageView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'", ImageView.class);
    target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'", ImageView.class);
    // These two fields are plain views, so no cast is checked.
    target.proofingView = Utils.findRequiredView(source, R.id.proofing_view, "field 'proofingView'");
    target.favorite = Utils.findRequiredViewAsType(source, R.id.favorite, "field 'favorite'", CheckBox.class);
    target.viewLarger = Utils.findRequiredViewAsType(source, R.id.view_larger, "field 'viewLarger'", TextView.class);
    target.titleLayout = Utils.findRequiredView(source, R.id.title_layout, "field 'titleLayout'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.index = Utils.findRequiredViewAsType(source, R.id.index, "field 'index'", TextView.class);
  }

  @Override
  public void unbind() {
    PhotoSetAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.lock = null;
    target.play = null;
    target.selected = null;
    target.proofingView = null;
    target.favorite = null;
    target.viewLarger = null;
    target.titleLayout = null;
    target.title = null;
    target.index = null;
  }
}
