/*
 * Looks up the name and value text views of a private-info row and assigns them to the holder's
 * fields, then clears them again on unbind. unbind works once: the target reference is nulled
 * first, so a second call throws.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class UserPrivateInfoListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UserPrivateInfoListAdapter.ViewHolder target;

  @UiThread
  public UserPrivateInfoListAdapter$ViewHolder_ViewBinding(UserPrivateInfoListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Both lookups are required, so a layout missing either id fails here rather than later, when
    // a row is bound.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserPrivateInfoListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.value = null;
  }
}
