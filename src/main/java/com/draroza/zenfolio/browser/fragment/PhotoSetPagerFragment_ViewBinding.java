/*
 * Binds a PhotoSetPagerFragment's pager, floating buttons and description views to its fields, and
 * wires click handling on three of the buttons. fabShare, fabFavorite and fabEdit are each found
 * once. The same View instance is then cast into the fragment field and given a debouncing click
 * listener that calls the fragment's handler. Those three views are also kept in this binder, so
 * `unbind` can detach their listeners after nulling the fragment's fields. `unbind` may run only
 * once per binder.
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

public class PhotoSetPagerFragment_ViewBinding implements Unbinder {
	private PhotoSetPagerFragment target;

	/**
	 * Kept only so `unbind` can remove the listeners; they are not used otherwise.
	 */
	private View shareClickView;
	private View favoriteClickView;
	private View editClickView;

	@UiThread
	public PhotoSetPagerFragment_ViewBinding(final PhotoSetPagerFragment target, View source) {
		this.target = target;

		target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
		target.fabs = Utils.findRequiredView(source, R.id.fabs, "field 'fabs'");
		View view;
		// The error text names both the field and the handler, because a missing id breaks both at
		// once.
		view = Utils.findRequiredView(source, R.id.fabShare, "field 'fabShare' and method 'onShareClick'");
		target.fabShare = Utils.castView(view, R.id.fabShare, "field 'fabShare'", FloatingActionButton.class);
		shareClickView = view;
		// Butterknife's debouncing listener drops rapid repeat clicks, so onShareClick does not
		// fire twice for a double tap.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// The anonymous listener captures the final `target` parameter, not the field, so
				// it keeps working after `this.target` is nulled until the listener is removed.
				target.onShareClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.fabFavorite, "field 'fabFavorite' and method 'onFavoriteClick'");
		target.fabFavorite =
				Utils.castView(view, R.id.fabFavorite, "field 'fabFavorite'", FloatingActionButton.class);
		favoriteClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onFavoriteClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.fabEdit, "field 'fabEdit' and method 'onEditClick'");
		target.fabEdit = Utils.castView(view, R.id.fabEdit, "field 'fabEdit'", FloatingActionButton.class);
		editClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onEditClick();
			}
		});
		target.fabBuy = Utils.findRequiredViewAsType(source, R.id.fabBuy, "field 'fabBuy'", FloatingActionButton.class);
		target.descriptionLayout = Utils.findRequiredView(source, R.id.description_layout, "field 'descriptionLayout'");
		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
		target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", TextView.class);
		target.numViews = Utils.findRequiredViewAsType(source, R.id.num_views, "field 'numViews'", TextView.class);
		target.copyright = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'copyright'", TextView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		PhotoSetPagerFragment target = this.target;
		// A second call throws, because `target` was nulled by the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.pager = null;
		target.fabs = null;
		target.fabShare = null;
		target.fabFavorite = null;
		target.fabEdit = null;
		target.fabBuy = null;
		target.descriptionLayout = null;
		target.title = null;
		target.caption = null;
		target.numViews = null;
		target.copyright = null;

		// The listeners are removed because each one holds the fragment; leaving them on the views
		// would keep the fragment reachable through them.
		shareClickView.setOnClickListener(null);
		shareClickView = null;
		favoriteClickView.setOnClickListener(null);
		favoriteClickView = null;
		editClickView.setOnClickListener(null);
		editClickView = null;
	}
}
