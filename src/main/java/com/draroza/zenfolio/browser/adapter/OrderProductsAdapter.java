package com.draroza.zenfolio.browser.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.model.dto.OrderDetails;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.utils.FormatUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The order's items under one sticky header per group. Within a group the package items come
 * first and the loose items after them, the order OrdersUtils.extractAllItems uses. A row names
 * the item's photos by title, or by file name when a photo has no title.
 */
public class OrderProductsAdapter extends RecyclerView.Adapter<OrderProductsAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<OrderProductsAdapter.ViewHolder> {

    public interface OnItemInteractionListener {
        void onItemClick(int position, OrderDetails.OrderGroupItem item, OrderDetails.OrderGroup group);
    }

    private final List<OrderDetails.OrderGroupItem> items = new ArrayList<>();
    /**
     * Index into groups of each row's group.
     */
    private final List<Integer> groupIndexes = new ArrayList<>();
    private final List<OrderDetails.OrderGroup> groups = new ArrayList<>();
    private OnItemInteractionListener onItemInteractionListener;

    /**
     * The items carry no prices, so the currency is not shown.
     */
    public void setData(List<OrderDetails.OrderGroup> orderGroups, OrderDetails.CurrencyInfo currencyInfo) {
        items.clear();
        groupIndexes.clear();
        groups.clear();
        groups.addAll(orderGroups);
        for (int i = 0; i < groups.size(); i++) {
            OrderDetails.OrderGroup group = groups.get(i);
            for (OrderDetails.OrderGroupPackage orderPackage : group.getGroupPackages()) {
                for (OrderDetails.OrderGroupItem item : orderPackage.getPackageItems()) {
                    items.add(item);
                    groupIndexes.add(i);
                }
            }
            for (OrderDetails.OrderGroupItem item : group.getGroupItems()) {
                items.add(item);
                groupIndexes.add(i);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemInteractionListener(OnItemInteractionListener listener) {
        onItemInteractionListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.text_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final OrderDetails.OrderGroupItem item = items.get(position);
        final OrderDetails.OrderGroup group = groups.get(groupIndexes.get(position));

        List<String> names = new ArrayList<>();
        for (OrderDetails.ItemPhoto itemPhoto : item.getItemPhotos()) {
            Photo photo = itemPhoto.getPhoto();
            if (photo != null) {
                names.add(TextUtils.isEmpty(photo.getTitle()) ? photo.getFileName() : photo.getTitle());
            }
        }
        holder.text.setText(TextUtils.join(", ", names));
        holder.itemView.setOnClickListener(v -> {
            if (onItemInteractionListener != null)
                onItemInteractionListener.onItemClick(position, item, group);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getHeaderId(int position) {
        return groupIndexes.get(position);
    }

    @Override
    public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticky_header, parent, false));
    }

    /**
     * Groups are numbered from 1; the count is the group's rows.
     */
    @Override
    public void onBindHeaderViewHolder(ViewHolder holder, int position) {
        int groupIndex = groupIndexes.get(position);
        holder.text.setText(holder.itemView.getContext().getString(R.string.order_group_header_formatted,
                groupIndex + 1, FormatUtils.formatItems(Collections.frequency(groupIndexes, groupIndex))));
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
