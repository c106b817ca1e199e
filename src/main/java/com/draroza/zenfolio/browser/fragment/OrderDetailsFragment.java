/*
 * Shows an order's money breakdown as a table. One column comes from the current ledger and, when
 * the order has one, a second column from the original ledger, with refund and charge amounts
 * below. The host activity must implement the listener. onViewCreated asks it for the order and
 * fills the views if one exists. setOrder is public, so it can redraw the table later, but only
 * after the views are bound. Every amount is formatted with the order's currency symbol.
 */
package com.draroza.zenfolio.browser.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.utils.OrdersUtils;
import com.draroza.zenfolio.model.dto.OrderDetails;
import com.draroza.zenfolio.utils.FormatUtils;

public class OrderDetailsFragment extends BaseFragment {

    /**
     * Visible only when the order shows approval and its price is not valid.
     */
    @BindView(R.id.warning_view) View warningView;
    @BindView(R.id.table) View table;

    @BindView(R.id.header_row) View headerRow;
    @BindView(R.id.modified_header) View modifiedHeader;

    @BindView(R.id.order_total_current) TextView orderTotalCurrent;
    @BindView(R.id.product_discount_current) TextView productDiscountCurrent;
    @BindView(R.id.shipping_discount_current) TextView shippingDiscountCurrent;
    @BindView(R.id.customer_price_current) TextView customerPriceCurrent;
    @BindView(R.id.sales_tax_current) TextView salesTaxCurrent;
    @BindView(R.id.vat_current) TextView vatCurrent;
    @BindView(R.id.revenue_current) TextView revenueCurrent;
    @BindView(R.id.cost_of_product_current) TextView costOfProductCurrent;
    @BindView(R.id.cost_of_shipping_current) TextView costOfShippingCurrent;
    @BindView(R.id.gross_profit_current) TextView grossProfitCurrent;
    @BindView(R.id.service_fee_current) TextView serviceFeeCurrent;
    @BindView(R.id.profit_current) TextView profitCurrent;

    /**
     * Its visibility is set in setOrder from the VAT of one or both ledgers.
     */
    @BindView(R.id.vat_row) View vatRow;

    @BindView(R.id.order_total_original) TextView orderTotalOriginal;
    @BindView(R.id.product_discount_original) TextView productDiscountOriginal;
    @BindView(R.id.shipping_discount_original) TextView shippingDiscountOriginal;
    @BindView(R.id.customer_price_original) TextView customerPriceOriginal;
    @BindView(R.id.sales_tax_original) TextView salesTaxOriginal;
    @BindView(R.id.vat_original) TextView vatOriginal;
    @BindView(R.id.revenue_original) TextView revenueOriginal;
    @BindView(R.id.cost_of_product_original) TextView costOfProductOriginal;
    @BindView(R.id.cost_of_shipping_original) TextView costOfShippingOriginal;
    @BindView(R.id.gross_profit_original) TextView grossProfitOriginal;
    @BindView(R.id.service_fee_original) TextView serviceFeeOriginal;
    @BindView(R.id.profit_original) TextView profitOriginal;

    @BindView(R.id.refund_due) TextView refundDue;
    @BindView(R.id.charge_due) TextView chargeDue;

    @BindView(R.id.green_screen_view) ViewGroup greenScreenView;

    /**
     * Set in onAttach and used to fetch the order when the view is created.
     */
    private OnOrderDetailsFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before setOrder, which writes to the bound views.
        ButterKnife.bind(this, view);

        OrderDetails order = listener.getOrder();
        // With no order yet, the views keep their layout defaults until setOrder is called.
        if (order != null) {
            setOrder(order);
        }
    }

    /**
     * Takes no arguments, because the order comes from the listener instead of from a Bundle.
     */
    public static Fragment createInstance() {
        return new OrderDetailsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws.
        if (context instanceof OnOrderDetailsFragmentListener) {
            listener = (OnOrderDetailsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnUserInfoFragmentListener");
        }
    }

    /**
     * Expects bound views and non-null currency info. For each ledger present, its VAT must be
     * non-null. Calling it again overwrites the earlier values.
     */
    public void setOrder(OrderDetails order) {
        // For example, showApprove true with priceValid false shows the warning. Every other
        // combination hides it.
        warningView.setVisibility(order.getShowApprove() && !order.getPriceValid() ? View.VISIBLE : View.GONE);
        // The table is shown even when both ledgers are null. In that case the value cells keep
        // whatever text they held before.
        table.setVisibility(View.VISIBLE);

        if (order.getCurrentOrderLedger() != null) {
            OrderDetails.OrderLedger currentOrderLedger = order.getCurrentOrderLedger();
            orderTotalCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getOrderTotal(), order.getCurrencyInfo().getSymbol()));
            productDiscountCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getProductDiscount(), order.getCurrencyInfo().getSymbol()));
            shippingDiscountCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getShippingDiscount(), order.getCurrencyInfo().getSymbol()));
            customerPriceCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getCustomerPrice(), order.getCurrencyInfo().getSymbol()));
            salesTaxCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getSalesTax(), order.getCurrencyInfo().getSymbol()));
            vatCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getVat(), order.getCurrencyInfo().getSymbol()));
            // The row is hidden only when VAT converts to exactly 0.0 as a float. For example,
            // 0.004 still shows it. When there is no original ledger, this check is the final
            // decision.
            vatRow.setVisibility(currentOrderLedger.getVat().floatValue() != 0.0F ? View.VISIBLE : View.GONE);
            revenueCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getRevenue(), order.getCurrencyInfo().getSymbol()));
            costOfProductCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getCostOfProduct(), order.getCurrencyInfo().getSymbol()));
            costOfShippingCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getCostOfShipping(), order.getCurrencyInfo().getSymbol()));
            grossProfitCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getGrossProfit(), order.getCurrencyInfo().getSymbol()));
            serviceFeeCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getServiceFee(), order.getCurrencyInfo().getSymbol()));
            profitCurrent.setText(FormatUtils.formatMoney(currentOrderLedger.getProfit(), order.getCurrencyInfo().getSymbol()));
        }
        // The original ledger decides whether the second column and both header views show. Each
        // of them is toggled in this branch or the next.
        if (order.getOriginalOrderLedger() != null) {
            OrderDetails.OrderLedger originalOrderLedger = order.getOriginalOrderLedger();
            orderTotalOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getOrderTotal(), order.getCurrencyInfo().getSymbol()));
            productDiscountOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getProductDiscount(), order.getCurrencyInfo().getSymbol()));
            shippingDiscountOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getShippingDiscount(), order.getCurrencyInfo().getSymbol()));
            customerPriceOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getCustomerPrice(), order.getCurrencyInfo().getSymbol()));
            salesTaxOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getSalesTax(), order.getCurrencyInfo().getSymbol()));
            vatOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getVat(), order.getCurrencyInfo().getSymbol()));
            // This runs after the current ledger's check, so whenever an original ledger exists
            // the row shows if either VAT is non-zero. For example, a current VAT of 5.00 with an
            // original of 0 shows the row.
            vatRow.setVisibility(originalOrderLedger.getVat().floatValue() != 0.0F
                    || (order.getCurrentOrderLedger() != null && order.getCurrentOrderLedger().getVat().floatValue() != 0.0F)
                    ? View.VISIBLE : View.GONE);
            revenueOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getRevenue(), order.getCurrencyInfo().getSymbol()));
            costOfProductOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getCostOfProduct(), order.getCurrencyInfo().getSymbol()));
            costOfShippingOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getCostOfShipping(), order.getCurrencyInfo().getSymbol()));
            grossProfitOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getGrossProfit(), order.getCurrencyInfo().getSymbol()));
            serviceFeeOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getServiceFee(), order.getCurrencyInfo().getSymbol()));
            profitOriginal.setText(FormatUtils.formatMoney(originalOrderLedger.getProfit(), order.getCurrencyInfo().getSymbol()));
            orderTotalOriginal.setVisibility(View.VISIBLE);
            productDiscountOriginal.setVisibility(View.VISIBLE);
            shippingDiscountOriginal.setVisibility(View.VISIBLE);
            customerPriceOriginal.setVisibility(View.VISIBLE);
            salesTaxOriginal.setVisibility(View.VISIBLE);
            vatOriginal.setVisibility(View.VISIBLE);
            revenueOriginal.setVisibility(View.VISIBLE);
            costOfProductOriginal.setVisibility(View.VISIBLE);
            costOfShippingOriginal.setVisibility(View.VISIBLE);
            grossProfitOriginal.setVisibility(View.VISIBLE);
            serviceFeeOriginal.setVisibility(View.VISIBLE);
            profitOriginal.setVisibility(View.VISIBLE);
            modifiedHeader.setVisibility(View.VISIBLE);
            headerRow.setVisibility(View.VISIBLE);
        } else {
            // modifiedHeader is hidden here and shown again together with the original column.
            modifiedHeader.setVisibility(View.GONE);
            orderTotalOriginal.setVisibility(View.GONE);
            productDiscountOriginal.setVisibility(View.GONE);
            shippingDiscountOriginal.setVisibility(View.GONE);
            customerPriceOriginal.setVisibility(View.GONE);
            salesTaxOriginal.setVisibility(View.GONE);
            vatOriginal.setVisibility(View.GONE);
            revenueOriginal.setVisibility(View.GONE);
            costOfProductOriginal.setVisibility(View.GONE);
            costOfShippingOriginal.setVisibility(View.GONE);
            grossProfitOriginal.setVisibility(View.GONE);
            serviceFeeOriginal.setVisibility(View.GONE);
            profitOriginal.setVisibility(View.GONE);
            headerRow.setVisibility(View.GONE);
        }

        // Both amounts are inserted into formatted string resources using the same currency
        // symbol.
        refundDue.setText(getString(R.string.refund_due_formatted, FormatUtils.formatMoney(order.getRefundDue(), order.getCurrencyInfo().getSymbol())));
        chargeDue.setText(getString(R.string.charge_due_formatted, FormatUtils.formatMoney(order.getChargeDue(), order.getCurrencyInfo().getSymbol())));

        // OrdersUtils decides from the order whether this view is shown.
        greenScreenView.setVisibility(OrdersUtils.isGreenScreenOrder(order) ? View.VISIBLE : View.GONE);
    }

    /**
     * The host supplies the order the fragment first displays. It may return null.
     */
    public interface OnOrderDetailsFragmentListener {
        OrderDetails getOrder();
    }

}
