/*
 * Connects QuickBlogPostActivity's view fields to the views in its layout, and later releases
 * them. The constructor looks up each view by resource id under a source view and assigns it to
 * the matching field on the activity. unbind nulls those same fields and forgets the activity, so
 * it works only once per binding; a second call throws.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class QuickBlogPostActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled. unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private QuickBlogPostActivity target;

  @UiThread
  public QuickBlogPostActivity_ViewBinding(QuickBlogPostActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuickBlogPostActivity_ViewBinding(QuickBlogPostActivity target, View source) {
    this.target = target;

    // Each lookup requires a view with this id and type to exist. If it doesn't, the quoted field
    // description goes into the failure message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.inputTitle = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'inputTitle'", TextInputLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.inputCaption = Utils.findRequiredViewAsType(source, R.id.input_caption, "field 'inputCaption'", TextInputLayout.class);
    target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", EditText.class);
    target.keywords = Utils.findRequiredViewAsType(source, R.id.keywords, "field 'keywords'", MultiAutoCompleteTextView.class);
    target.chooseKeywords = Utils.findRequiredViewAsType(source, R.id.choose_keywords, "field 'chooseKeywords'", TextView.class);
    target.fabPost = Utils.findRequiredViewAsType(source, R.id.fabPost, "field 'fabPost'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickBlogPostActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind fails at the check above.
    this.target = null;

    target.toolbar = null;
    target.image = null;
    target.inputTitle = null;
    target.title = null;
    target.inputCaption = null;
    target.caption = null;
    target.keywords = null;
    target.chooseKeywords = null;
    target.fabPost = null;
  }
}
