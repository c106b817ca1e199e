/*
 * Copies the views of a PhotoSetFragment layout into that fragment's fields and later clears them.
 * The constructor looks up each view by id under `source` and stores it in the matching field. A
 * view whose type must match is cast as part of the lookup. Butterknife's required lookups throw
 * if an id is missing, so a layout without any of these views fails here rather than later.
 * `unbind` nulls every field it set and drops `target`, so the binding can be released only once.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;

public class PhotoSetFragment_ViewBinding implements Unbinder {
	/**
	 * Set by the constructor and cleared by `unbind`; a null value is how `unbind` detects a
	 * second call.
	 */
	private PhotoSetFragment target;

	@UiThread
	public PhotoSetFragment_ViewBinding(PhotoSetFragment target, View source) {
		this.target = target;

		target.mainLayout = Utils
				.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ViewGroup.class);
		target.container = Utils
				.findRequiredViewAsType(source, R.id.container, "field 'container'", EmptyRecyclerView.class);
		target.swipeRefreshLayout = Utils
				.findRequiredViewAsType(source, R.id.swipe, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		// emptyView and descriptionLayout are kept as plain View, so no type check is made on
		// these two ids.
		target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
		target.emptyHeader = Utils.findRequiredViewAsType(source, R.id.empty_header, "field 'emptyHeader'", TextView.class);
		target.emptyDescription = Utils
				.findRequiredViewAsType(source, R.id.empty_description, "field 'emptyDescription'", TextView.class);
		target.descriptionLayout = Utils.findRequiredView(source, R.id.description_layout, "field 'descriptionLayout'");
		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
		target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", TextView.class);
		target.numViews = Utils.findRequiredViewAsType(source, R.id.num_views, "field 'numViews'", TextView.class);
		target.numPhotos = Utils.findRequiredViewAsType(source, R.id.num_photos, "field 'numPhotos'", TextView.class);
		target.numVideos = Utils.findRequiredViewAsType(source, R.id.num_videos, "field 'numVideos'", TextView.class);
		target.fabShare = Utils
				.findRequiredViewAsType(source, R.id.fabShare, "field 'fabShare'", FloatingActionButton.class);
		target.fabAdd = Utils.findRequiredViewAsType(source, R.id.fabAdd, "field 'fabAdd'", FloatingActionButton.class);
		target.fabEdit = Utils.findRequiredViewAsType(source, R.id.fabEdit, "field 'fabEdit'", FloatingActionButton.class);
		target.fabBuy = Utils.findRequiredViewAsType(source, R.id.fabBuy, "field 'fabBuy'", FloatingActionButton.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		PhotoSetFragment target = this.target;
		// A second call fails here, because the first call already set `target` to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// The reference is dropped before the fields are cleared, so the binder itself no longer
		// holds the fragment.
		this.target = null;

		target.mainLayout = null;
		target.container = null;
		target.swipeRefreshLayout = null;
		target.emptyView = null;
		target.emptyHeader = null;
		target.emptyDescription = null;
		target.descriptionLayout = null;
		target.title = null;
		target.caption = null;
		target.numViews = null;
		target.numPhotos = null;
		target.numVideos = null;
		target.fabShare = null;
		target.fabAdd = null;
		target.fabEdit = null;
		target.fabBuy = null;
	}
}
