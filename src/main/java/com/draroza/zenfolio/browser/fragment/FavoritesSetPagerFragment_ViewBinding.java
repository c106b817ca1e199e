/*
 * Connects a FavoritesSetPagerFragment to the views of its inflated layout through ButterKnife.
 * The constructor looks up each required view by id, stores it in the fragment's fields, and
 * routes the share button's clicks to onShareClick. unbind reverses this exactly once, clearing
 * the fields and the click listener so the views no longer reach the fragment.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class FavoritesSetPagerFragment_ViewBinding implements Unbinder {
  private FavoritesSetPagerFragment target;

  /**
   * Kept apart from target.fabShare so unbind can still detach the click listener after the
   * fragment's field has been nulled.
   */
  private View fabShareView;

  @UiThread
  public FavoritesSetPagerFragment_ViewBinding(final FavoritesSetPagerFragment target,
      View source) {
    this.target = target;

    View view;
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.emptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.fabs = Utils.findRequiredView(source, R.id.fabs, "field 'fabs'");
    // Looked up as a plain View first because the same view serves both the typed field and the
    // click binding; castView then checks that it is a FloatingActionButton.
    view = Utils.findRequiredView(source, R.id.fabShare, "field 'fabShare' and method 'onShareClick'");
    target.fabShare = Utils.castView(view, R.id.fabShare, "field 'fabShare'", FloatingActionButton.class);
    fabShareView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so rapid taps do not
    // call onShareClick repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    target.descriptionLayout = Utils.findRequiredView(source, R.id.description_layout, "field 'descriptionLayout'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", TextView.class);
    target.numViews = Utils.findRequiredViewAsType(source, R.id.num_views, "field 'numViews'", TextView.class);
    target.copyright = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'copyright'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoritesSetPagerFragment target = this.target;
    // A second unbind fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.emptyView = null;
    target.fabs = null;
    target.fabShare = null;
    target.descriptionLayout = null;
    target.title = null;
    target.caption = null;
    target.numViews = null;
    target.copyright = null;

    fabShareView.setOnClickListener(null);
    fabShareView = null;
  }
}
