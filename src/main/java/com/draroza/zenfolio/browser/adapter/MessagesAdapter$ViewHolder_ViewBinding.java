/*
 * Binds the six child views of a message row into a MessagesAdapter.ViewHolder and releases them
 * on unbind. photo, datePosted, message and author are looked up by id and cast to their widget
 * classes, while delete and lock are kept as plain Views; unbind clears all six fields and the
 * target, after which a second call throws.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public final class MessagesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MessagesAdapter.ViewHolder target;

  @UiThread
  public MessagesAdapter$ViewHolder_ViewBinding(MessagesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    target.datePosted = Utils.findRequiredViewAsType(source, R.id.date_posted, "field 'datePosted'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    // findRequiredView checks only that the id exists, so any view class is accepted for delete
    // and lock.
    target.delete = Utils.findRequiredView(source, R.id.delete, "field 'delete'");
    target.lock = Utils.findRequiredView(source, R.id.lock, "field 'lock'");
  }

  @Override
  public void unbind() {
    MessagesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photo = null;
    target.datePosted = null;
    target.message = null;
    target.author = null;
    target.delete = null;
    target.lock = null;

    this.target = null;
  }
}
