/*
 * Binds the upload history fragment's RecyclerView from its layout into historyRecycleView, and
 * the constructor fails if that id is absent. unbind nulls the target before clearing the field,
 * so it works once and throws on any later call.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class UploadHistoryFragment_ViewBinding implements Unbinder {

	private UploadHistoryFragment target;

	@UiThread
	public UploadHistoryFragment_ViewBinding(UploadHistoryFragment target, View source) {
		this.target = target;

		target.historyRecycleView = Utils.findRequiredViewAsType(source, R.id.history_recycleView, "field 'historyRecycleView'",
				RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		UploadHistoryFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.historyRecycleView = null;
	}
}
