/*
 * Shows an order's product items in a vertical list with sticky group headers and opens a detail
 * screen when an item is tapped. The host context must implement the listener interface. onAttach
 * captures it, and onViewCreated asks it for the current order, so items appear at once if an
 * order is already loaded. setOrder can also push a new order later. It gives the groups and
 * currency to the adapter and rebuilds a flat item list, which turns a tapped item into an index
 * for the detail screen.
 */
package com.draroza.zenfolio.browser.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.OrderProductDetailsActivity;
import com.draroza.zenfolio.browser.adapter.OrderProductsAdapter;
import com.draroza.zenfolio.browser.utils.OrdersUtils;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.model.dto.OrderDetails;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

public class OrderProductsFragment extends BaseFragment {

    private OnOrderProductsFragmentListener listener;

    @BindView(R.id.recycler)
    EmptyRecyclerView recycler;
    @BindView(R.id.empty)
    View emptyView;

    private OrderDetails order;

    private OrderProductsAdapter adapter;
    /**
     * Flat list of every item across all groups, rebuilt on each setOrder. Its positions are the
     * indices passed to the detail screen.
     */
    private List<OrderDetails.OrderGroupItem> allItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_products, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        recycler.setEmptyView(emptyView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // pos is -1 (NO_POSITION) while a view is being removed or is not yet bound. No
                // offset is applied then.
                int pos = parent.getChildAdapterPosition(view);
                if (pos == -1) {
                    return;
                }

                int itemCount = state.getItemCount();
                // The first item gets no right inset, the last no left inset, and every other item
                // 1px on each side. With 5 items, position 0 gets (1,1,0,1), position 4 gets
                // (0,1,1,1) and positions 1 to 3 get (1,1,1,1). With a single item, position 0
                // takes the first branch.
                if (pos == 0) {
                    outRect.set(1, 1, 0, 1);
                } else if (itemCount > 0 && pos == itemCount - 1) {
                    outRect.set(0, 1, 1, 1);
                } else {
                    outRect.set(1, 1, 1, 1);
                }
            }
        });

        adapter = new OrderProductsAdapter();
        recycler.setAdapter(adapter);

        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recycler.addItemDecoration(headersDecor);
        // The decoration caches sticky headers, so a full data change must clear that cache or old
        // headers would be drawn.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        // Only item matters to showOrderItem; the adapter position and group are passed through
        // but not used for the index.
        adapter.setOnItemInteractionListener((position, item, group) -> showOrderItem(item, position, group));

        // listener was set in onAttach, which runs before the view is created, so it is available
        // here.
        OrderDetails order = listener.getOrder();
        if (order != null) {
            setOrder(order);
        }
    }

    private void showOrderItem(OrderDetails.OrderGroupItem item, int position, OrderDetails.OrderGroup group) {
        // The index is the item's position in the flat allItems list, not its adapter position.
        // With group A holding 2 items and group B holding 3, the first item of B gives 2. indexOf
        // matches by equals and gives -1 when the item is absent.
        int index = allItems.indexOf(item);
        Intent intent = OrderProductDetailsActivity.createIntent(getContext(), order.getReferenceId(), index);
        ContextCompat.startActivity(getContext(), intent, null);
    }

    public static Fragment createInstance() {
        return new OrderProductsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnOrderProductsFragmentListener) {
            listener = (OnOrderProductsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnUserInfoFragmentListener");
        }
    }

    public void setOrder(OrderDetails order) {
        this.order = order;

        // adapter is created in onViewCreated, so setOrder must run after the view exists.
        adapter.setData(order.getGroups(), order.getCurrencyInfo());

        allItems = OrdersUtils.extractAllItems(order);
    }

    public interface OnOrderProductsFragmentListener {
        OrderDetails getOrder();
    }
}
