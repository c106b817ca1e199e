/*
 * Looks up each required view of a GroupPreferencesActivity layout by resource id, casts it where
 * a concrete type is needed, and stores it in the activity's fields. unbind later nulls those same
 * fields. The constructor must run after the activity's layout is set, because a missing id fails
 * the lookup, and unbind may be called only once per binding.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class GroupPreferencesActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private GroupPreferencesActivity target;

  @UiThread
  public GroupPreferencesActivity_ViewBinding(GroupPreferencesActivity target) {
    // Uses the window's decor view as the search root, so views anywhere in the activity's content
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupPreferencesActivity_ViewBinding(GroupPreferencesActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the source hierarchy, and the quoted string
    // names the field in that error. The AsType variants also check that the view is of the given
    // class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextInputLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.inputCaption = Utils.findRequiredViewAsType(source, R.id.input_caption, "field 'inputCaption'", TextInputLayout.class);
    target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", EditText.class);
    // sortyByTitle and accessTypeView are kept as plain View, so no cast is applied to them.
    target.sortyByTitle = Utils.findRequiredView(source, R.id.sort_by_title, "field 'sortyByTitle'");
    target.sortBy = Utils.findRequiredViewAsType(source, R.id.sort_by, "field 'sortBy'", Spinner.class);
    target.accessTypeView = Utils.findRequiredView(source, R.id.access_type_view, "field 'accessTypeView'");
    target.accessType = Utils.findRequiredViewAsType(source, R.id.access_type, "field 'accessType'", TextView.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupPreferencesActivity target = this.target;
    // A second call fails fast here instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks the binding as spent, so any later unbind hits the
    // check above.
    this.target = null;

    target.toolbar = null;
    target.inputTitle = null;
    target.title = null;
    target.inputCaption = null;
    target.caption = null;
    target.sortyByTitle = null;
    target.sortBy = null;
    target.accessTypeView = null;
    target.accessType = null;
    target.save = null;
  }
}
