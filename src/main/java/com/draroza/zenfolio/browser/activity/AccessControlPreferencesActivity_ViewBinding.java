/*
 * Binds the preference screen's views to the activity's fields and routes taps on Save to onSave.
 * Each view is looked up by id, checked for its type and assigned to the matching field; lookups
 * are required, so a missing view stops the binding with an exception. unbind clears every field
 * and the click listener, and may be called only once.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class AccessControlPreferencesActivity_ViewBinding implements Unbinder {
  private AccessControlPreferencesActivity target;

  private View saveView;

  @UiThread
  public AccessControlPreferencesActivity_ViewBinding(AccessControlPreferencesActivity target) {
    // Searches the window's decor view, so every bound view must already be in the activity's
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccessControlPreferencesActivity_ViewBinding(final AccessControlPreferencesActivity target,
      View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.isDerived = Utils.findRequiredViewAsType(source, R.id.is_derived, "field 'isDerived'", SwitchCompat.class);
    target.layoutAccessType = Utils.findRequiredView(source, R.id.layout_access_type, "field 'layoutAccessType'");
    target.accessType = Utils.findRequiredViewAsType(source, R.id.type, "field 'accessType'", Spinner.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", TextInputLayout.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.inputConfirmPassword = Utils.findRequiredViewAsType(source, R.id.input_confirm_password, "field 'inputConfirmPassword'", TextInputLayout.class);
    target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPassword'", EditText.class);
    target.inputUsers = Utils.findRequiredViewAsType(source, R.id.input_users, "field 'inputUsers'", TextInputLayout.class);
    target.users = Utils.findRequiredViewAsType(source, R.id.users, "field 'users'", EditText.class);
    // The Save view is looked up once and used both for the field and as the target of the click
    // listener.
    view = Utils.findRequiredView(source, R.id.save, "field 'save' and method 'onSave'");
    target.save = Utils.castView(view, R.id.save, "field 'save'", Button.class);
    // Kept so that unbind can remove the click listener after the activity's field has been set to
    // null.
    saveView = view;
    // The debouncing listener ignores taps that come in quick succession, so one burst of taps
    // calls onSave only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccessControlPreferencesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second call to unbind fails the null check
    // above.
    this.target = null;

    target.toolbar = null;
    target.isDerived = null;
    target.layoutAccessType = null;
    target.accessType = null;
    target.inputPassword = null;
    target.password = null;
    target.inputConfirmPassword = null;
    target.confirmPassword = null;
    target.inputUsers = null;
    target.users = null;
    target.save = null;

    saveView.setOnClickListener(null);
    saveView = null;
  }
}
