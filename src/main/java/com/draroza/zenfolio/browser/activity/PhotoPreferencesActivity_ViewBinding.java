/*
 * Assigns every annotated view field of PhotoPreferencesActivity from the layout by id and sets
 * them back to null on unbind. The base binding, called first, binds the fields the activity
 * inherits.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.view.ChipView;

public class PhotoPreferencesActivity_ViewBinding extends CategoriesKeywordsBasePreferenceActivity_ViewBinding {
  private PhotoPreferencesActivity target;

  @UiThread
  public PhotoPreferencesActivity_ViewBinding(PhotoPreferencesActivity target) {
    // Uses the window's decor view as the root, so every id is looked up in the activity's whole
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoPreferencesActivity_ViewBinding(PhotoPreferencesActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup is required, so a missing id or a wrong view type makes binding fail at once and
    // not later with a null field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextInputLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.inputCaption = Utils.findRequiredViewAsType(source, R.id.input_caption, "field 'inputCaption'", TextInputLayout.class);
    target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", EditText.class);
    target.inputFilename = Utils.findRequiredViewAsType(source, R.id.input_filename, "field 'inputFilename'", TextInputLayout.class);
    target.filename = Utils.findRequiredViewAsType(source, R.id.filename, "field 'filename'", EditText.class);
    target.inputCopyright = Utils.findRequiredViewAsType(source, R.id.input_copyright, "field 'inputCopyright'", TextInputLayout.class);
    target.copyright = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'copyright'", EditText.class);
    target.keywords = Utils.findRequiredViewAsType(source, R.id.keywords, "field 'keywords'", ChipView.class);
    // accessTypeView is declared as a plain View, so it is looked up without a type check.
    target.accessTypeView = Utils.findRequiredView(source, R.id.access_type_view, "field 'accessTypeView'");
    target.accessType = Utils.findRequiredViewAsType(source, R.id.access_type, "field 'accessType'", TextView.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", Button.class);
  }

  @Override
  public void unbind() {
    PhotoPreferencesActivity target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.inputTitle = null;
    target.title = null;
    target.inputCaption = null;
    target.caption = null;
    target.inputFilename = null;
    target.filename = null;
    target.inputCopyright = null;
    target.copyright = null;
    target.keywords = null;
    target.accessTypeView = null;
    target.accessType = null;
    target.save = null;

    // The base class clears its own fields after this class has cleared the subclass fields.
    super.unbind();
  }
}
