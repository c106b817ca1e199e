/*
 * Looks up a favorites cell's four image views (photo, lock badge, play badge and selection
 * overlay) by id in the cell view and assigns them to the holder. unbind sets all four back to
 * null.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public final class FavoritesSetAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FavoritesSetAdapter.ViewHolder target;

  @UiThread
  public FavoritesSetAdapter$ViewHolder_ViewBinding(FavoritesSetAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup requires its id to exist in the cell layout as an ImageView.
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    target.lock = Utils.findRequiredViewAsType(source, R.id.lock, "field 'lock'", ImageView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'", ImageView.class);
    target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'", ImageView.class);
  }

  @Override
  public void unbind() {
    FavoritesSetAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.lock = null;
    target.play = null;
    target.selected = null;
  }
}
