/*
 * Fills a shipping and payment summary for one order: address, shipping method, discounts, tax,
 * shipping total, VAT and the customer's totals. Each amount is formatted with the order's
 * currency symbol. The host context supplies the order through the listener interface; onAttach
 * captures it, and onViewCreated reads it after the views are bound. setOrder writes every bound
 * view directly and hides optional rows whose amounts are not positive, so it must run between
 * onViewCreated and onDestroyView.
 */
package com.draroza.zenfolio.browser.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.utils.TextUtils;
import com.draroza.zenfolio.model.dto.OrderDetails;
import com.draroza.zenfolio.utils.FormatUtils;

public class OrderShippingFragment extends BaseFragment {
    private OnOrderShippingFragmentListener listener;

    @BindView(R.id.shipping_method_layout)
    View shippingMethodLayout;

    @BindView(R.id.shipping_address_layout)
    View shippingAddressLayout;

    @BindView(R.id.shipping_method_info)
    View shippingMethodInfo;
    @BindView(R.id.shipping_price_info)
    View shippingPriceInfo;
    @BindView(R.id.shipping_charge_info)
    View shippingChargeInfo;

    @BindView(R.id.customer_paid)
    TextView customerPaid;
    @BindView(R.id.shipping_address)
    TextView shippingAddress;
    @BindView(R.id.shipping_method)
    TextView shippingMethod;
    @BindView(R.id.shipping_price)
    TextView shippingPrice;
    @BindView(R.id.customer_price)
    TextView customerPrice;
    @BindView(R.id.customer_product_price)
    TextView customerProductPrice;
    @BindView(R.id.product_discount_view)
    View productDiscountView;
    @BindView(R.id.product_discount_title)
    TextView productDiscountTitle;
    @BindView(R.id.product_discount_value)
    TextView productDiscountValue;
    @BindView(R.id.shipping_discount_view)
    View shippingDiscountView;
    @BindView(R.id.shipping_discount_title)
    TextView shippingDiscountTitle;
    @BindView(R.id.shipping_discount_value)
    TextView shippingDiscountValue;
    @BindView(R.id.sales_tax_view)
    View salesTaxView;
    @BindView(R.id.sales_tax_value)
    TextView salesTaxValue;
    @BindView(R.id.sales_tax_description)
    TextView salesTaxDescription;
    @BindView(R.id.shipping_view)
    View shippingView;
    @BindView(R.id.shipping_description)
    TextView shippingDescription;
    @BindView(R.id.shipping_value)
    TextView shippingValue;
    @BindView(R.id.vat_view)
    View vatView;
    @BindView(R.id.vat_title)
    TextView vatTitle;
    @BindView(R.id.vat_value)
    TextView vatValue;

    private OrderDetails order;
    private Model model;
    private String referenceId;
    /**
     * Handle returned by ButterKnife.bind, kept so onDestroyView can release the view references;
     * it is null whenever no view is bound.
     */
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_shipping, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);

        OrderDetails order = listener.getOrder();
        if (order != null) {
            setOrder(order);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check skips unbinding when no binding was made or it was already released,
        // since unbind throws on a second call.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    public static Fragment createInstance() {
        return new OrderShippingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnOrderShippingFragmentListener) {
            listener = (OnOrderShippingFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnUserInfoFragmentListener");
        }
    }

    /**
     * Each optional section is shown or hidden on every call, so calling again with another order
     * leaves no rows visible from the previous one.
     */
    public void setOrder(OrderDetails order) {
        this.order = order;

        shippingAddress.setText(FormatUtils.formatAddress(order.getShippingAddress()));
        // Visibility follows the order's own flag rather than whether a method name exists.
        if (order.getShowShippingSection()) {
            shippingMethodLayout.setVisibility(View.VISIBLE);
            shippingMethod.setText(order.getShippingMethodLongName());
        } else {
            shippingMethodLayout.setVisibility(View.GONE);
        }

        // The row shows only for a positive discount. Its title is the coupon string plus ": "
        // plus the code when a code exists, and the generic product-discount string otherwise.
        if (order.getProductDiscount() > 0) {
            productDiscountView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(order.getCouponCode())) {
                productDiscountTitle.setText(R.string.product_discount);
            } else {
                productDiscountTitle.setText(getString(R.string.coupon) + ": " + order.getCouponCode());
            }
            productDiscountValue.setText(FormatUtils.formatMoney(order.getProductDiscount(), order.getCurrencyInfo().getSymbol()));
        } else {
            productDiscountView.setVisibility(View.GONE);
        }

        customerPaid.setText(FormatUtils.formatMoney(order.getCustomerPaid(), order.getCurrencyInfo().getSymbol()));

        shippingPrice.setText(FormatUtils.formatMoney(order.getShippingPrice(), order.getCurrencyInfo().getSymbol()));

        // Same rule as the product discount. When both discounts are positive and a coupon code
        // exists, both rows carry the same coupon title.
        if (order.getShippingDiscount() > 0) {
            shippingDiscountView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(order.getCouponCode())) {
                shippingDiscountTitle.setText(R.string.shipping_discount);
            } else {
                shippingDiscountTitle.setText(getString(R.string.coupon) + ": " + order.getCouponCode());
            }

            shippingDiscountValue.setText(FormatUtils.formatMoney(order.getShippingDiscount(), order.getCurrencyInfo().getSymbol()));
        } else {
            shippingDiscountView.setVisibility(View.GONE);
        }

        // The row shows for a positive tax or for any description. A zero tax that has a
        // description still shows, as a zero amount next to "(description)".
        if (order.getSalesTax() > 0 || !TextUtils.isEmpty(order.getTaxDescription())) {
            salesTaxView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(order.getTaxDescription())) {
                salesTaxDescription.setText("(" + order.getTaxDescription() + ")");
                salesTaxDescription.setVisibility(View.VISIBLE);
            } else {
                salesTaxDescription.setVisibility(View.GONE);
            }
            salesTaxValue.setText(FormatUtils.formatMoney(order.getSalesTax(), order.getCurrencyInfo().getSymbol()));
        } else {
            salesTaxView.setVisibility(View.GONE);
        }

        if (order.getShowShippingTotal()) {
            shippingView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(order.getShippingMethodLongName())) {
                // Html.fromHtml turns markup in the method name into styled text, but joining it
                // to "via " converts it back to a plain string, so only its characters remain.
                shippingDescription.setText("via " + Html.fromHtml(order.getShippingMethodLongName()));
                shippingDescription.setVisibility(View.VISIBLE);
            } else {
                shippingDescription.setVisibility(View.GONE);
            }
            // The shipping total uses getShippingPrice, the same amount written to shippingPrice
            // above.
            shippingValue.setText(FormatUtils.formatMoney(order.getShippingPrice(), order.getCurrencyInfo().getSymbol()));
        } else {
            shippingView.setVisibility(View.GONE);
        }

        if (order.getVat() > 0) {
            vatView.setVisibility(View.VISIBLE);
            // The rate is inserted in its default string form. For example, a rate of 20 gives
            // "Total VAT (20%)".
            vatTitle.setText("Total VAT (" + order.getVatRate() + "%)");
            vatValue.setText(FormatUtils.formatMoney(order.getVat(), order.getCurrencyInfo().getSymbol()));
        } else {
            vatView.setVisibility(View.GONE);
        }

        // Both totals are always set, even when every optional row above is hidden.
        customerProductPrice.setText(FormatUtils.formatMoney(order.getCustomerProductPrice(), order.getCurrencyInfo().getSymbol()));
        customerPrice.setText(FormatUtils.formatMoney(order.getCustomerPrice(), order.getCurrencyInfo().getSymbol()));
    }

    public interface OnOrderShippingFragmentListener {
        OrderDetails getOrder();
    }
}
