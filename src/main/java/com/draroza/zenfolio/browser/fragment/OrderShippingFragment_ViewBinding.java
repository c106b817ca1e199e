/*
 * Wires the views of the order shipping screen into an OrderShippingFragment and later releases
 * them. The constructor resolves each id inside the given root view and assigns the result
 * straight into the fragment's fields, so it must run after that view is inflated. unbind reverses
 * this, nulling the same fields and the held target so the binding no longer reaches the fragment
 * or its views. The two methods form a one-shot pair: once unbind has run, calling it again
 * throws.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class OrderShippingFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound. It is non-null from construction until unbind, and its null state
     * is what marks the binding as spent.
     */
    private OrderShippingFragment target;

    /**
     * Runs on the UI thread because it touches views. The description string passed to each lookup
     * names the field, so an error for a missing id points at that field.
     */
    @UiThread
    public OrderShippingFragment_ViewBinding(OrderShippingFragment target, View source) {
        this.target = target;

        // Plain lookups like this one keep the result as a View, for entries the fragment only
        // needs as a generic View. Utils.findRequiredView throws rather than returning null when
        // the id is absent from source.
        target.shippingAddressLayout = Utils.findRequiredView(source, R.id.shipping_address_layout, "field 'shippingAddressLayout'");
        // The typed variant also casts to TextView, so a layout that puts a different widget under
        // this id fails here rather than at the first text update.
        target.shippingAddress = Utils.findRequiredViewAsType(source, R.id.shipping_address, "field 'shippingAddress'", TextView.class);
        target.shippingMethodLayout = Utils.findRequiredView(source, R.id.shipping_method_layout, "field 'shippingMethodLayout'");
        target.shippingMethod = Utils.findRequiredViewAsType(source, R.id.shipping_method, "field 'shippingMethod'", TextView.class);
        target.shippingMethodInfo = Utils.findRequiredView(source, R.id.shipping_method_info, "field 'shippingMethodInfo'");
        target.customerPaid = Utils.findRequiredViewAsType(source, R.id.customer_paid, "field 'customerPaid'", TextView.class);
        target.shippingPriceInfo = Utils.findRequiredView(source, R.id.shipping_price_info, "field 'shippingPriceInfo'");
        target.shippingPrice = Utils.findRequiredViewAsType(source, R.id.shipping_price, "field 'shippingPrice'", TextView.class);
        target.shippingChargeInfo = Utils.findRequiredView(source, R.id.shipping_charge_info, "field 'shippingChargeInfo'");
        target.customerProductPrice = Utils.findRequiredViewAsType(source, R.id.customer_product_price, "field 'customerProductPrice'", TextView.class);
        // The fields below follow one naming pattern per price line: a ...View entry plus a label
        // and a ...Value TextView. For example, salesTaxView goes with salesTaxDescription and
        // salesTaxValue.
        target.salesTaxView = Utils.findRequiredView(source, R.id.sales_tax_view, "field 'salesTaxView'");
        target.salesTaxDescription = Utils.findRequiredViewAsType(source, R.id.sales_tax_description, "field 'salesTaxDescription'", TextView.class);
        target.salesTaxValue = Utils.findRequiredViewAsType(source, R.id.sales_tax_value, "field 'salesTaxValue'", TextView.class);
        target.shippingView = Utils.findRequiredView(source, R.id.shipping_view, "field 'shippingView'");
        target.shippingDescription = Utils.findRequiredViewAsType(source, R.id.shipping_description, "field 'shippingDescription'", TextView.class);
        target.shippingValue = Utils.findRequiredViewAsType(source, R.id.shipping_value, "field 'shippingValue'", TextView.class);
        target.customerPrice = Utils.findRequiredViewAsType(source, R.id.customer_price, "field 'customerPrice'", TextView.class);
        target.productDiscountView = Utils.findRequiredView(source, R.id.product_discount_view, "field 'productDiscountView'");
        target.productDiscountTitle = Utils.findRequiredViewAsType(source, R.id.product_discount_title, "field 'productDiscountTitle'", TextView.class);
        target.productDiscountValue = Utils.findRequiredViewAsType(source, R.id.product_discount_value, "field 'productDiscountValue'", TextView.class);
        target.shippingDiscountView = Utils.findRequiredView(source, R.id.shipping_discount_view, "field 'shippingDiscountView'");
        target.shippingDiscountTitle = Utils.findRequiredViewAsType(source, R.id.shipping_discount_title, "field 'shippingDiscountTitle'", TextView.class);
        target.shippingDiscountValue = Utils.findRequiredViewAsType(source, R.id.shipping_discount_value, "field 'shippingDiscountValue'", TextView.class);
        target.vatView = Utils.findRequiredView(source, R.id.vat_view, "field 'vatView'");
        target.vatTitle = Utils.findRequiredViewAsType(source, R.id.vat_title, "field 'vatTitle'", TextView.class);
        target.vatValue = Utils.findRequiredViewAsType(source, R.id.vat_value, "field 'vatValue'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies the target into a local before clearing the field, so the nulling below still
        // reaches the fragment.
        OrderShippingFragment target = this.target;
        // A null target means unbind already ran, so a second call fails instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared here. A binding added there needs a
        // matching line in this list.
        target.shippingAddressLayout = null;
        target.shippingAddress = null;
        target.shippingMethodLayout = null;
        target.shippingMethod = null;
        target.shippingMethodInfo = null;
        target.customerPaid = null;
        target.shippingPriceInfo = null;
        target.shippingPrice = null;
        target.shippingChargeInfo = null;
        target.customerProductPrice = null;
        target.salesTaxView = null;
        target.salesTaxDescription = null;
        target.salesTaxValue = null;
        target.shippingView = null;
        target.shippingDescription = null;
        target.shippingValue = null;
        target.customerPrice = null;
        target.productDiscountView = null;
        target.productDiscountTitle = null;
        target.productDiscountValue = null;
        target.shippingDiscountView = null;
        target.shippingDiscountTitle = null;
        target.shippingDiscountValue = null;
        target.vatView = null;
        target.vatTitle = null;
        target.vatValue = null;
    }
}
