/*
 * Binds the six spinner and layout fields of a CategoriesKeywordsBasePreferenceActivity from a
 * root view, and clears them again on unbind. Without a given root it searches the activity's
 * window decor view, and each lookup fails with an exception when the layout lacks the id or the
 * view has the wrong type.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class CategoriesKeywordsBasePreferenceActivity_ViewBinding implements Unbinder {
  private CategoriesKeywordsBasePreferenceActivity target;

  @UiThread
  public CategoriesKeywordsBasePreferenceActivity_ViewBinding(
      CategoriesKeywordsBasePreferenceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CategoriesKeywordsBasePreferenceActivity_ViewBinding(
      CategoriesKeywordsBasePreferenceActivity target, View source) {
    this.target = target;

    target.category = Utils.findRequiredViewAsType(source, R.id.category, "field 'category'", Spinner.class);
    target.subCategory = Utils.findRequiredViewAsType(source, R.id.sub_category, "field 'subCategory'", Spinner.class);
    target.subCategoryDetails = Utils.findRequiredViewAsType(source, R.id.sub_category_details, "field 'subCategoryDetails'", Spinner.class);
    target.categoryLayout = Utils.findRequiredView(source, R.id.category_layout, "field 'categoryLayout'");
    target.subCategoryLayout = Utils.findRequiredView(source, R.id.sub_category_layout, "field 'subCategoryLayout'");
    target.subCategoryDetailsLayout = Utils.findRequiredView(source, R.id.sub_category_details_layout, "field 'subCategoryDetailsLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoriesKeywordsBasePreferenceActivity target = this.target;
    // A second unbind throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first marks the binding as cleared before the activity's view fields are
    // set to null.
    this.target = null;

    target.category = null;
    target.subCategory = null;
    target.subCategoryDetails = null;
    target.categoryLayout = null;
    target.subCategoryLayout = null;
    target.subCategoryDetailsLayout = null;
  }
}
