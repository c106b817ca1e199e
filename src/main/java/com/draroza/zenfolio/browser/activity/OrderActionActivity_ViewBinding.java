/*
 * Connects each view field of OrderActionActivity to its view in a hierarchy, and clears those
 * fields again on unbind. The one-argument constructor uses the activity window's decor view as
 * the source. Each lookup is required and checked against its expected type, with the field name
 * used in the failure message. unbind first drops its stored target, so a second call throws, and
 * then nulls every field the constructor set so that the activity no longer holds its views.
 */
package com.draroza.zenfolio.browser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class OrderActionActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; this is how a repeated unbind is detected.
     */
    private OrderActionActivity target;

    @UiThread
    public OrderActionActivity_ViewBinding(OrderActionActivity target) {
        // Uses the whole window as the search root, so every id below must be somewhere in the
        // activity's content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OrderActionActivity_ViewBinding(OrderActionActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", Button.class);
        // The two layout containers are only shown or hidden by the activity, so they are looked
        // up as plain View with no type check.
        target.amountLayout = Utils.findRequiredView(source, R.id.amount_layout, "field 'amountLayout'");
        target.refund = Utils.findRequiredViewAsType(source, R.id.refund, "field 'refund'", TextView.class);
        target.charge = Utils.findRequiredViewAsType(source, R.id.charge, "field 'charge'", TextView.class);
        target.profit = Utils.findRequiredViewAsType(source, R.id.profit, "field 'profit'", TextView.class);
        target.profitLayout = Utils.findRequiredView(source, R.id.profit_layout, "field 'profitLayout'");
        target.orderActionText = Utils.findRequiredViewAsType(source, R.id.order_action_text, "field 'orderActionText'", TextView.class);
        target.sendEmail = Utils.findRequiredViewAsType(source, R.id.send_email, "field 'sendEmail'", SwitchCompat.class);
        target.sendCopy = Utils.findRequiredViewAsType(source, R.id.send_copy, "field 'sendCopy'", SwitchCompat.class);
        target.applyTheme = Utils.findRequiredViewAsType(source, R.id.apply_theme, "field 'applyTheme'", SwitchCompat.class);
        target.inputFrom = Utils.findRequiredViewAsType(source, R.id.input_from, "field 'inputFrom'", TextInputLayout.class);
        target.from = Utils.findRequiredViewAsType(source, R.id.from, "field 'from'", EditText.class);
        target.inputTo = Utils.findRequiredViewAsType(source, R.id.input_to, "field 'inputTo'", TextInputLayout.class);
        target.to = Utils.findRequiredViewAsType(source, R.id.to, "field 'to'", EditText.class);
        target.inputSubject = Utils.findRequiredViewAsType(source, R.id.input_subject, "field 'inputSubject'", TextInputLayout.class);
        target.subject = Utils.findRequiredViewAsType(source, R.id.subject, "field 'subject'", EditText.class);
        target.inputMessage = Utils.findRequiredViewAsType(source, R.id.input_message, "field 'inputMessage'", TextInputLayout.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderActionActivity target = this.target;
        // Guards against a second unbind; the target is cleared before the fields, so the check
        // trips on any later call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls exactly the fields the constructor assigned; a view added there must also be
        // cleared here.
        target.toolbar = null;
        target.action = null;
        target.amountLayout = null;
        target.refund = null;
        target.charge = null;
        target.profit = null;
        target.profitLayout = null;
        target.orderActionText = null;
        target.sendEmail = null;
        target.sendCopy = null;
        target.applyTheme = null;
        target.inputFrom = null;
        target.from = null;
        target.inputTo = null;
        target.to = null;
        target.inputSubject = null;
        target.subject = null;
        target.inputMessage = null;
        target.message = null;
    }
}
