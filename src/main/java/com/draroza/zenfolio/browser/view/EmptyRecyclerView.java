/*
 * Keeps an optional empty view in step with the adapter's item count. setAdapter moves one shared
 * observer from the old adapter to the new one, and every callback plus both setters end in
 * updateEmptyView, which swaps the visibility of the list and the empty view.
 */
package com.draroza.zenfolio.browser.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows its empty view, and hides itself, while its adapter has no items. The
 * state follows every change the adapter reports.
 */
public class EmptyRecyclerView extends RecyclerView {

    /**
     * While null, updateEmptyView leaves both visibilities alone.
     */
    private View emptyView;

    /**
     * Only the callbacks that can change the item count are overridden; range changes and moves
     * leave the count as it is.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first stops the old adapter from changing this view after it has been
        // replaced.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Registering fires no callback, so the state is set here for the new adapter.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Does nothing until both are set, so setEmptyView and setAdapter can come in either
        // order.
        if (emptyView != null && getAdapter() != null) {
            boolean empty = getAdapter().getItemCount() == 0;
            // With 0 items the empty view is VISIBLE and the list GONE; with 3 items it is the
            // other way round.
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
