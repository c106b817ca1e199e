/*
 * Binds the favorites-set fragment's views. The constructor looks up each required view in the
 * inflated layout by id and stores it in the matching field of the target. Unbind later clears the
 * same fields, so the fragment holds no view references once its view is gone. Each instance binds
 * once and can be unbound once.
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

public class FavoritesSetFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields were filled. It is null after unbind, which marks the binding as
     * cleared.
     */
    private FavoritesSetFragment target;

    @UiThread
    public FavoritesSetFragment_ViewBinding(FavoritesSetFragment target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is missing or the view has
        // the wrong type, so a layout change shows up here rather than as a later null.
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ViewGroup.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", EmptyRecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
        target.descriptionLayout = Utils.findRequiredView(source, R.id.description_layout, "field 'descriptionLayout'");
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.sharerName = Utils.findRequiredViewAsType(source, R.id.sharer_name, "field 'sharerName'", TextView.class);
        target.sharerMessage = Utils.findRequiredViewAsType(source, R.id.sharer_message, "field 'sharerMessage'", TextView.class);
        target.numPhotos = Utils.findRequiredViewAsType(source, R.id.num_photos, "field 'numPhotos'", TextView.class);
        target.fabReview = Utils.findRequiredViewAsType(source, R.id.fabReview, "field 'fabReview'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FavoritesSetFragment target = this.target;
        // A second unbind call ends here with an exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainLayout = null;
        target.container = null;
        target.swipeRefreshLayout = null;
        target.emptyView = null;
        target.descriptionLayout = null;
        target.title = null;
        target.sharerName = null;
        target.sharerMessage = null;
        target.numPhotos = null;
        target.fabReview = null;
    }
}
