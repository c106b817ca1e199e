/*
 * Connects the views of an order-details layout to fields of OrderDetailsFragment and later clears
 * them. The constructor looks up each view by resource id in the given source view and stores it
 * on the target. unbind nulls the same fields and forgets the target, so the constructor runs
 * first and unbind at most once, both on the UI thread. Each lookup throws, naming the field, when
 * its id is absent from the layout. Typed lookups also throw when the view found is of the wrong
 * class.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class OrderDetailsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it is set to null in unbind, which is how a second
   * unbind call is detected.
   */
  private OrderDetailsFragment target;

  @UiThread
  public OrderDetailsFragment_ViewBinding(OrderDetailsFragment target, View source) {
    this.target = target;

    // warningView, table, headerRow and modifiedHeader are fetched as plain View, so only their
    // presence is checked. The rows after them use the typed lookup, which also fails if the view
    // is not a TextView.
    target.warningView = Utils.findRequiredView(source, R.id.warning_view, "field 'warningView'");
    target.table = Utils.findRequiredView(source, R.id.table, "field 'table'");
    target.headerRow = Utils.findRequiredView(source, R.id.header_row, "field 'headerRow'");
    target.modifiedHeader = Utils.findRequiredView(source, R.id.modified_header, "field 'modifiedHeader'");
    // Each money line binds a pair, an Original and a Current TextView for the same quantity.
    // unbind clears the pairs in the same order they are bound here.
    target.orderTotalOriginal = Utils.findRequiredViewAsType(source, R.id.order_total_original, "field 'orderTotalOriginal'", TextView.class);
    target.orderTotalCurrent = Utils.findRequiredViewAsType(source, R.id.order_total_current, "field 'orderTotalCurrent'", TextView.class);
    target.productDiscountOriginal = Utils.findRequiredViewAsType(source, R.id.product_discount_original, "field 'productDiscountOriginal'", TextView.class);
    target.productDiscountCurrent = Utils.findRequiredViewAsType(source, R.id.product_discount_current, "field 'productDiscountCurrent'", TextView.class);
    target.shippingDiscountOriginal = Utils.findRequiredViewAsType(source, R.id.shipping_discount_original, "field 'shippingDiscountOriginal'", TextView.class);
    target.shippingDiscountCurrent = Utils.findRequiredViewAsType(source, R.id.shipping_discount_current, "field 'shippingDiscountCurrent'", TextView.class);
    target.customerPriceOriginal = Utils.findRequiredViewAsType(source, R.id.customer_price_original, "field 'customerPriceOriginal'", TextView.class);
    target.customerPriceCurrent = Utils.findRequiredViewAsType(source, R.id.customer_price_current, "field 'customerPriceCurrent'", TextView.class);
    target.salesTaxOriginal = Utils.findRequiredViewAsType(source, R.id.sales_tax_original, "field 'salesTaxOriginal'", TextView.class);
    target.salesTaxCurrent = Utils.findRequiredViewAsType(source, R.id.sales_tax_current, "field 'salesTaxCurrent'", TextView.class);
    // The row holding the VAT pair is bound as a plain View of its own, next to its two text
    // fields, so the row can be handled separately from the values in it.
    target.vatRow = Utils.findRequiredView(source, R.id.vat_row, "field 'vatRow'");
    target.vatOriginal = Utils.findRequiredViewAsType(source, R.id.vat_original, "field 'vatOriginal'", TextView.class);
    target.vatCurrent = Utils.findRequiredViewAsType(source, R.id.vat_current, "field 'vatCurrent'", TextView.class);
    target.revenueOriginal = Utils.findRequiredViewAsType(source, R.id.revenue_original, "field 'revenueOriginal'", TextView.class);
    target.revenueCurrent = Utils.findRequiredViewAsType(source, R.id.revenue_current, "field 'revenueCurrent'", TextView.class);
    target.costOfProductOriginal = Utils.findRequiredViewAsType(source, R.id.cost_of_product_original, "field 'costOfProductOriginal'", TextView.class);
    target.costOfProductCurrent = Utils.findRequiredViewAsType(source, R.id.cost_of_product_current, "field 'costOfProductCurrent'", TextView.class);
    target.costOfShippingOriginal = Utils.findRequiredViewAsType(source, R.id.cost_of_shipping_original, "field 'costOfShippingOriginal'", TextView.class);
    target.costOfShippingCurrent = Utils.findRequiredViewAsType(source, R.id.cost_of_shipping_current, "field 'costOfShippingCurrent'", TextView.class);
    target.grossProfitOriginal = Utils.findRequiredViewAsType(source, R.id.gross_profit_original, "field 'grossProfitOriginal'", TextView.class);
    target.grossProfitCurrent = Utils.findRequiredViewAsType(source, R.id.gross_profit_current, "field 'grossProfitCurrent'", TextView.class);
    target.serviceFeeOriginal = Utils.findRequiredViewAsType(source, R.id.service_fee_original, "field 'serviceFeeOriginal'", TextView.class);
    target.serviceFeeCurrent = Utils.findRequiredViewAsType(source, R.id.service_fee_current, "field 'serviceFeeCurrent'", TextView.class);
    target.profitOriginal = Utils.findRequiredViewAsType(source, R.id.profit_original, "field 'profitOriginal'", TextView.class);
    target.profitCurrent = Utils.findRequiredViewAsType(source, R.id.profit_current, "field 'profitCurrent'", TextView.class);
    // refundDue and chargeDue are single TextViews with no Original/Current pair.
    target.refundDue = Utils.findRequiredViewAsType(source, R.id.refund_due, "field 'refundDue'", TextView.class);
    target.chargeDue = Utils.findRequiredViewAsType(source, R.id.charge_due, "field 'chargeDue'", TextView.class);
    // This last lookup checks for a ViewGroup rather than a TextView. Any container class in the
    // layout is accepted, but a view that is not a group makes binding fail.
    target.greenScreenView = Utils.findRequiredViewAsType(source, R.id.green_screen_view, "field 'greenScreenView'", ViewGroup.class);
  }

  /**
   * CallSuper requires any subclass that overrides unbind to call this version; otherwise these
   * fields would stay bound.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the nulling below still has
    // a fragment to work on.
    OrderDetailsFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing, because the target was already set
    // to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, so the fragment keeps no references to views
    // from a layout that is being torn down.
    target.warningView = null;
    target.table = null;
    target.headerRow = null;
    target.modifiedHeader = null;
    target.orderTotalOriginal = null;
    target.orderTotalCurrent = null;
    target.productDiscountOriginal = null;
    target.productDiscountCurrent = null;
    target.shippingDiscountOriginal = null;
    target.shippingDiscountCurrent = null;
    target.customerPriceOriginal = null;
    target.customerPriceCurrent = null;
    target.salesTaxOriginal = null;
    target.salesTaxCurrent = null;
    target.vatRow = null;
    target.vatOriginal = null;
    target.vatCurrent = null;
    target.revenueOriginal = null;
    target.revenueCurrent = null;
    target.costOfProductOriginal = null;
    target.costOfProductCurrent = null;
    target.costOfShippingOriginal = null;
    target.costOfShippingCurrent = null;
    target.grossProfitOriginal = null;
    target.grossProfitCurrent = null;
    target.serviceFeeOriginal = null;
    target.serviceFeeCurrent = null;
    target.profitOriginal = null;
    target.profitCurrent = null;
    target.refundDue = null;
    target.chargeDue = null;
    target.greenScreenView = null;
  }
}
