/*
 * Shows pending orders in a RecyclerView whose sticky header comes from the sticky-headers
 * library. setData fills the adapter's list, and the RecyclerView then asks for the count, creates
 * and binds rows, and binds one header whose text is built from the list size. Taps and long
 * presses on a row go to the listener set with setOnItemInteractionListener, with the row's
 * position and order; with no listener set they do nothing.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.model.dto.PendingOrder;
import com.draroza.zenfolio.utils.FormatUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pending orders, one row per order named by its reference id with its state, under one sticky
 * header that counts them.
 */
public class PendingOrdersAdapter extends RecyclerView.Adapter<PendingOrdersAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<PendingOrdersAdapter.ViewHolder> {

    /**
     * onItemLongClick's return value tells the view whether the long press was consumed.
     */
    public interface OnItemInteractionListener {
        boolean onItemLongClick(int position, PendingOrder pendingOrder);

        void onItemClick(int position, PendingOrder pendingOrder);
    }

    /**
     * The adapter owns this list, so later changes to the list passed to setData do not show here.
     */
    private final List<PendingOrder> items = new ArrayList<>();
    private OnItemInteractionListener onItemInteractionListener;

    /**
     * Copies the orders into the adapter's own list.
     */
    public void setData(List<PendingOrder> data) {
        // Clearing first makes this a replace rather than an append; notifyDataSetChanged then
        // rebinds every row and the header count.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemInteractionListener(OnItemInteractionListener listener) {
        onItemInteractionListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows and the header share ViewHolder because both layouts are read only through their
        // R.id.text view.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.text_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PendingOrder order = items.get(position);
        holder.text.setText(holder.itemView.getContext().getString(R.string.pending_order_formatted,
                FormatUtils.formatOrderName(holder.itemView.getContext(), order.getReferenceId()), order.getState()));
        // The listener is read when the tap happens, not at bind time, so a listener set later
        // still gets taps on rows already bound.
        holder.itemView.setOnClickListener(v -> {
            if (onItemInteractionListener != null)
                onItemInteractionListener.onItemClick(position, order);
        });
        // With no listener this returns false, so the long press is not consumed.
        holder.itemView.setOnLongClickListener(v -> onItemInteractionListener != null && onItemInteractionListener.onItemLongClick(position, order));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every order shares the one header.
     */
    @Override
    public long getHeaderId(int position) {
        // A constant id puts every row under a single header.
        return 0;
    }

    @Override
    public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticky_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder holder, int position) {
        // The count is read at bind time, so with three orders the header is built from
        // FormatUtils.formatItems(3).
        holder.text.setText(holder.itemView.getContext().getString(R.string.pending_orders_header_formatted, FormatUtils.formatItems(items.size())));
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
