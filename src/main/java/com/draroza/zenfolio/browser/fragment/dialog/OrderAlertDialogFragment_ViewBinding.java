/*
 * Binds the layout views of OrderAlertDialogFragment to its fields by id, and later clears them.
 * The constructor fills all four fields, and unbind sets them back to null.
 */
package com.draroza.zenfolio.browser.fragment.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class OrderAlertDialogFragment_ViewBinding implements Unbinder {
  private OrderAlertDialogFragment target;

  @UiThread
  public OrderAlertDialogFragment_ViewBinding(OrderAlertDialogFragment target, View source) {
    this.target = target;

    // Fails when the id is missing from the inflated view or its type is not TextView, so the
    // layout must contain all four ids.
    target.textIfNotComplete = Utils.findRequiredViewAsType(source, R.id.text_if_not_complete, "field 'textIfNotComplete'", TextView.class);
    target.textIfNoResolution = Utils.findRequiredViewAsType(source, R.id.text_if_no_resolution, "field 'textIfNoResolution'", TextView.class);
    target.textIfNotShippable = Utils.findRequiredViewAsType(source, R.id.text_if_not_shippable, "field 'textIfNotShippable'", TextView.class);
    // Looked up as a plain View with no type check, matching the View type of the field.
    target.textIfPriceNotValid = Utils.findRequiredView(source, R.id.text_if_price_not_valid, "field 'textIfPriceNotValid'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAlertDialogFragment target = this.target;
    // A second unbind throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textIfNotComplete = null;
    target.textIfNoResolution = null;
    target.textIfNotShippable = null;
    target.textIfPriceNotValid = null;
  }
}
