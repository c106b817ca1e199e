/*
 * Connects SharedFavoritesSetActivity's view fields to the views in its layout, and later releases
 * them. The constructor looks up each view by id under a source view and stores it on the
 * activity. unbind nulls those same fields and drops the activity reference, so it can succeed
 * only once per binding.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;

public class SharedFavoritesSetActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. It is null after unbind, which makes a second unbind throw.
   */
  private SharedFavoritesSetActivity target;

  @UiThread
  public SharedFavoritesSetActivity_ViewBinding(SharedFavoritesSetActivity target) {
    // Defaults the search root to the window's decor view, so the activity's content must be set
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SharedFavoritesSetActivity_ViewBinding(SharedFavoritesSetActivity target, View source) {
    this.target = target;

    // Each required lookup fails with the quoted field description when no view with that id
    // exists under the source.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.gallery = Utils.findRequiredViewAsType(source, R.id.gallery, "field 'gallery'", EmptyRecyclerView.class);
    // The empty view is looked up without a type check because its field is a plain View. The
    // other lookups here also check the view's class.
    target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
    target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextInputLayout.class);
    target.inputClientName = Utils.findRequiredViewAsType(source, R.id.input_client_name, "field 'inputClientName'", TextInputLayout.class);
    target.inputClientEmail = Utils.findRequiredViewAsType(source, R.id.input_client_email, "field 'inputClientEmail'", TextInputLayout.class);
    target.inputMessage = Utils.findRequiredViewAsType(source, R.id.input_message, "field 'inputMessage'", TextInputLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.clientName = Utils.findRequiredViewAsType(source, R.id.client_name, "field 'clientName'", EditText.class);
    target.clientEmail = Utils.findRequiredViewAsType(source, R.id.client_email, "field 'clientEmail'", EditText.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", Button.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SharedFavoritesSetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind call hits the exception above.
    this.target = null;

    // Nulling each field releases the views, so the activity must not use them after unbinding.
    target.toolbar = null;
    target.gallery = null;
    target.empty = null;
    target.inputTitle = null;
    target.inputClientName = null;
    target.inputClientEmail = null;
    target.inputMessage = null;
    target.title = null;
    target.clientName = null;
    target.clientEmail = null;
    target.message = null;
    target.save = null;
    target.cancel = null;
  }
}
