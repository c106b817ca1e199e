/*
 * Connects LoginActivity's @BindView fields to views by id and clears them again. The one-argument
 * constructor searches from the window's decor view; the two-argument one looks up each id under
 * source. findRequiredViewAsType fails, naming the quoted field, if a view is missing or of
 * another type. unbind sets every field to null and works only once.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks bindings that were already cleared.
   */
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view reaches the inflated layout only after setContentView, which is why
    // LoginActivity calls ButterKnife.bind after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.inputUsername = Utils.findRequiredViewAsType(source, R.id.input_username, "field 'inputUsername'", TextInputLayout.class);
    target.editUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'editUsername'", EditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", TextInputLayout.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'editPassword'", EditText.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", Button.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.about, "field 'about'", Button.class);
    target.rememberMe = Utils.findRequiredViewAsType(source, R.id.remember_me, "field 'rememberMe'", CheckBox.class);
    target.troubleLogin = Utils.findRequiredViewAsType(source, R.id.trouble_login, "field 'troubleLogin'", TextView.class);
    target.signUp = Utils.findRequiredViewAsType(source, R.id.sign_up, "field 'signUp'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputUsername = null;
    target.editUsername = null;
    target.inputPassword = null;
    target.editPassword = null;
    target.login = null;
    target.about = null;
    target.rememberMe = null;
    target.troubleLogin = null;
    target.signUp = null;
  }
}
