/*
 * Provides the tabs of an order details screen, choosing which of three pages exist from the
 * order's contents. setOrder first pushes the new order to each added page fragment of the three
 * kinds, then rebuilds the page list: details when a current ledger exists, products when the
 * order has groups, shipping when it is shippable. getItem and getPageTitle map each position in
 * that list to a new fragment and a title string.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.fragment.OrderDetailsFragment;
import com.draroza.zenfolio.browser.fragment.OrderProductsFragment;
import com.draroza.zenfolio.browser.fragment.OrderShippingFragment;
import com.draroza.zenfolio.model.dto.OrderDetails;
import com.draroza.zenfolio.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fm;
    private final Resources res;
    /**
     * Ordered pages currently shown; empty until setOrder, so the pager shows no pages before
     * then.
     */
    final List<PageItem> items = new ArrayList<>();
    private OrderDetails order;

    public OrderDetailsPagerAdapter(Resources res, FragmentManager fm) {
        super(fm);
        this.fm = fm;
        this.res = res;
    }

    @Override
    public Fragment getItem(int position) {
        // New fragments get no order here; setOrder passes it only to fragments already added when
        // it runs.
        switch (items.get(position)) {
            case ORDER_DETAILS:
                return OrderDetailsFragment.createInstance();
            case ORDER_PRODUCTS:
                return OrderProductsFragment.createInstance();
            case ORDER_SHIPPING:
                return OrderShippingFragment.createInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (items.get(position)) {
            case ORDER_DETAILS:
                return res.getString(R.string.order_details_page_title);
            case ORDER_PRODUCTS:
                return res.getString(R.string.order_products_page_title);
            case ORDER_SHIPPING:
                return res.getString(R.string.order_shipping_page_title);
            default:
                return null;
        }
    }

    public void setOrder(OrderDetails order) {
        // Walks every fragment in the manager, so any added fragment of these three classes gets
        // the order, whichever pager created it.
        for (Fragment f : fm.getFragments()) {
            if (f != null && f.isAdded()) {
                if (f instanceof OrderDetailsFragment)
                    ((OrderDetailsFragment) f).setOrder(order);
                else if (f instanceof OrderProductsFragment)
                    ((OrderProductsFragment) f).setOrder(order);
                else if (f instanceof OrderShippingFragment)
                    ((OrderShippingFragment) f).setOrder(order);
            }
        }
        this.order = order;
        items.clear();
        // Example: a shippable order with a ledger and no groups yields two pages, details then
        // shipping.
        if (order.getCurrentOrderLedger() != null) {
            items.add(PageItem.ORDER_DETAILS);
        }
        if (!CollectionUtils.isEmpty(order.getGroups())) {
            items.add(PageItem.ORDER_PRODUCTS);
        }
        if (order.getShippable()) {
            items.add(PageItem.ORDER_SHIPPING);
        }
        notifyDataSetChanged();
    }

    enum PageItem {
        ORDER_DETAILS, ORDER_PRODUCTS, ORDER_SHIPPING
    }
}
