/*
 * Binds the to-go list fragment's views from its inflated layout into its fields and sends taps on
 * the add button to onGroupAdd. The constructor does every lookup at once, each failing if its id
 * is missing from the layout, and keeps the add button so unbind can detach its listener later.
 * unbind nulls the target before clearing anything, so it works once and a second call throws
 * instead of touching stale views.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;

public class ToGoListFragment_ViewBinding implements Unbinder {

	private ToGoListFragment target;

	private View fabAddView;

	@UiThread
	public ToGoListFragment_ViewBinding(final ToGoListFragment target, View source) {
		this.target = target;

		View view;
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'",
				SwipeRefreshLayout.class);
		target.container = Utils.findRequiredViewAsType(source, R.id.list, "field 'container'", EmptyRecyclerView.class);
		target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
		view = Utils.findRequiredView(source, R.id.fabAdd, "field 'fabAdd' and method 'onGroupAdd'");
		target.fabAdd = view;
		fabAddView = view;
		// The debouncing listener makes a burst of quick taps call onGroupAdd once rather than
		// once per tap.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onGroupAdd();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		ToGoListFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.swipeRefreshLayout = null;
		target.container = null;
		target.empty = null;
		target.fabAdd = null;

		fabAddView.setOnClickListener(null);
		fabAddView = null;
	}
}
