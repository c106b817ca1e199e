/*
 * Puts the five views of one pager page into a PhotoItemView holder by resource id, and clears
 * them again on unbind. The constructor has to run first. unbind works only once, because the
 * stored target is nulled on the first call.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoSetPagerViewAdapter$PhotoItemView_ViewBinding implements Unbinder {
  private PhotoSetPagerViewAdapter.PhotoItemView target;

  @UiThread
  public PhotoSetPagerViewAdapter$PhotoItemView_ViewBinding(PhotoSetPagerViewAdapter.PhotoItemView target,
      View source) {
    this.target = target;

    // Each required lookup throws if the id is not in the source view. The AsType variants also
    // throw if the view is of another class. The quoted field name is used in that error message.
    target.frame = Utils.findRequiredView(source, R.id.frame, "field 'frame'");
    target.image = Utils.findRequiredViewAsType(source, R.id.photo, "field 'image'", PhotoView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.play = Utils.findRequiredView(source, R.id.play, "field 'play'");
    target.errorView = Utils.findRequiredView(source, R.id.error_view, "field 'errorView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoSetPagerViewAdapter.PhotoItemView target = this.target;
    // A second unbind fails here because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frame = null;
    target.image = null;
    target.progressBar = null;
    target.play = null;
    target.errorView = null;
  }
}
