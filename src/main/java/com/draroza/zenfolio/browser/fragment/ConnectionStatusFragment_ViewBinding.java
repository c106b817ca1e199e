/*
 * Uses ButterKnife to set the fragment's two view fields from the inflated view and to clear them
 * on unbind. Utils.findRequiredView throws, naming the field, if the id is missing. The TextView
 * lookup also checks the view's type.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class ConnectionStatusFragment_ViewBinding implements Unbinder {
  private ConnectionStatusFragment target;

  @UiThread
  public ConnectionStatusFragment_ViewBinding(ConnectionStatusFragment target, View source) {
    this.target = target;

    target.connectionProblemLayout = Utils.findRequiredView(source, R.id.connection_problem_layout, "field 'connectionProblemLayout'");
    target.connectionText = Utils.findRequiredViewAsType(source, R.id.connection_status_text_view, "field 'connectionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionStatusFragment target = this.target;
    // unbind may run only once. A second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectionProblemLayout = null;
    target.connectionText = null;
  }
}
