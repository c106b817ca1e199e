/*
 * Binds the view fields of PhotoSetPreferencesActivity to the views in its layout, on top of the
 * fields the base binding sets, and clears them again on unbind. Every lookup is required, so the
 * binding must be built after the layout is set.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.view.ChipView;

public class PhotoSetPreferencesActivity_ViewBinding extends CategoriesKeywordsBasePreferenceActivity_ViewBinding {
  private PhotoSetPreferencesActivity target;

  @UiThread
  public PhotoSetPreferencesActivity_ViewBinding(PhotoSetPreferencesActivity target) {
    // The window decor view is the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoSetPreferencesActivity_ViewBinding(PhotoSetPreferencesActivity target, View source) {
    // Base bindings are set up before this class's own.
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or, in the typed form, if the view has another type;
    // the message names the field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextInputLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.inputCaption = Utils.findRequiredViewAsType(source, R.id.input_caption, "field 'inputCaption'", TextInputLayout.class);
    target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", EditText.class);
    target.keywords = Utils.findRequiredViewAsType(source, R.id.keywords, "field 'keywords'", ChipView.class);
    target.sortyByTitle = Utils.findRequiredView(source, R.id.sort_by_title, "field 'sortyByTitle'");
    target.sortBy = Utils.findRequiredViewAsType(source, R.id.sort_by, "field 'sortBy'", Spinner.class);
    target.accessTypeView = Utils.findRequiredView(source, R.id.access_type_view, "field 'accessTypeView'");
    target.accessType = Utils.findRequiredViewAsType(source, R.id.access_type, "field 'accessType'", TextView.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", Button.class);
  }

  @Override
  public void unbind() {
    PhotoSetPreferencesActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.inputTitle = null;
    target.title = null;
    target.inputCaption = null;
    target.caption = null;
    target.keywords = null;
    target.sortyByTitle = null;
    target.sortBy = null;
    target.accessTypeView = null;
    target.accessType = null;
    target.save = null;

    // Base fields are cleared after this class's own fields.
    super.unbind();
  }
}
