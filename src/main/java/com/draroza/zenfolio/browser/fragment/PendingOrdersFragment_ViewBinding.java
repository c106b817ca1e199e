/*
 * Looks up the four views of the pending-orders screen in an inflated root view and assigns them
 * to PendingOrdersFragment's fields, then nulls them on unbind. A missing id, or a view of the
 * wrong type, throws during construction.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;

public class PendingOrdersFragment_ViewBinding implements Unbinder {
    private PendingOrdersFragment target;

    @UiThread
    public PendingOrdersFragment_ViewBinding(PendingOrdersFragment target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", EmptyRecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
        target.fabEdit = Utils.findRequiredViewAsType(source, R.id.fabEdit, "field 'fabEdit'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PendingOrdersFragment target = this.target;
        // The target is cleared before the fields, so a second unbind fails here instead of
        // running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.swipeRefreshLayout = null;
        target.emptyView = null;
        target.fabEdit = null;
    }
}
