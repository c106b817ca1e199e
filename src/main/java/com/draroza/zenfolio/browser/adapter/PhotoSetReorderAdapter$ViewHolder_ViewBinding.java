/*
 * Puts the photo, lock and play image views of one reorder row into its ViewHolder by resource id,
 * and nulls them on unbind. unbind may run only once per binding.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public final class PhotoSetReorderAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotoSetReorderAdapter.ViewHolder target;

  @UiThread
  public PhotoSetReorderAdapter$ViewHolder_ViewBinding(PhotoSetReorderAdapter.ViewHolder target, View source) {
    this.target = target;

    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    target.lock = Utils.findRequiredViewAsType(source, R.id.lock, "field 'lock'", ImageView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'", ImageView.class);
  }

  @Override
  public void unbind() {
    PhotoSetReorderAdapter.ViewHolder target = this.target;
    // A repeated unbind fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.lock = null;
    target.play = null;
  }
}
