/*
 * UI tests under Robolectric for pending orders, run against the stub server's three orders. The
 * tests open the list and an order's tabbed details, then run accept, approve, cancel and ship
 * through the shared email form. The helpers are used in a fixed order: openPendingOrders,
 * openOrder, startAction, send, and finally returnToList, which passes each finished screen's
 * result back by hand so the list can show the new status. Each sent action is checked on the
 * email the server recorded for that order, its action, texts and four flags, and each refused
 * action on the screen staying open with no email recorded.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OrderJobsTest extends AppTestBase {

    /** The first TextView in the tree whose text contains the text. */
    private static TextView findTextContaining(View view, String text) {
        // Matching on contains lets a row find its reference even when the row text adds more
        // around it, such as the status.
        return findFirst(view, TextView.class, candidate -> candidate.getText().toString().contains(text));
    }

    private UserMainActivity openPendingOrders() {
        signIn();
        // signIn runs first so the main screen starts signed in; setup() takes the activity
        // through create, start and resume.
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class, UserMainActivity.createIntent(app())).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_main_pending_orders);
        // All three orders, each with its status, must be listed before any test goes on.
        waitUntil("the pending orders", () -> showsText(screen(main), "ZF-7001 (New)")
                && showsText(screen(main), "ZF-7002 (Accepted)") && showsText(screen(main), "ZF-7003 (New)"));
        return main;
    }

    private OrderDetailsActivity openOrder(UserMainActivity main, String referenceId) {
        findTextContaining(screen(main), referenceId).performClick();
        OrderDetailsActivity details = followStartedActivity(OrderDetailsActivity.class);
        // The tabs are added once the order has loaded, so at least one tab is awaited.
        waitUntil("the order's pages", () -> ((TabLayout) details.findViewById(R.id.tabs)).getTabCount() > 0);
        return details;
    }

    /** Picks the action from the order's menu once the order allows it there. */
    private OrderActionActivity startAction(OrderDetailsActivity details, int itemId) {
        clickMenu(details, itemId);
        OrderActionActivity action = followStartedActivity(OrderActionActivity.class);
        // A filled recipient shows that the order data has reached the form before any field is
        // asserted.
        waitUntil("the order in the email form", () -> text(action, R.id.to).length() > 0);
        return action;
    }

    private OrderActionActivity send(OrderActionActivity action) {
        action.findViewById(R.id.action).performClick();
        // The action screen finishing is taken as the action having been done.
        waitUntil("the action to be done", action::isFinishing);
        return action;
    }

    /** Hands each finished screen's result to the screen that started it, back to the list. */
    private void returnToList(UserMainActivity main, OrderDetailsActivity details, OrderActionActivity action) {
        // Robolectric does not deliver results on its own: the action's result goes to the details
        // screen, home then finishes the details screen, and its result goes to the list, which
        // then updates the order's status.
        shadowOf(details).receiveResult(action.getIntent(), shadowOf(action).getResultCode(), shadowOf(action).getResultIntent());
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
        shadowOf(main).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    }

    /**
     * Puts the four flags of the recorded email in one line, so a single equality checks them all;
     * for example, with the copy box unchecked it reads "copy false, theme true, hide false, cc
     * only false".
     */
    private static String flags(JsonNode email) {
        return "copy " + email.get("CopyToMe").asBoolean() + ", theme " + email.get("SetCustomTheme").asBoolean()
                + ", hide " + email.get("HideCustomerEmail").asBoolean() + ", cc only " + email.get("CcCustomerOnly").asBoolean();
    }

    @Test
    public void pendingOrderShowsItsDetailsProductsShippingAndAProduct() {
        UserMainActivity main = openPendingOrders();
        OrderDetailsActivity details = openOrder(main, "ZF-7001");

        TabLayout tabs = details.findViewById(R.id.tabs);
        // The details screen has three tabs, and the third is the shipping page.
        assertEquals(3, tabs.getTabCount());
        waitUntil("the ledger and the products", () -> showsText(screen(details), "$39.50")
                && showsText(screen(details), "$10.00") && showsText(screen(details), "Mountain lake"));
        tabs.getTabAt(2).select();
        waitUntil("the shipping page", () -> showsText(screen(details), "5 Oak Road")
                && showsText(screen(details), "Standard shipping (5-7 days)"));

        findTextContaining(screen(details), "Portrait in red").performClick();
        OrderProductDetailsActivity product = followStartedActivity(OrderProductDetailsActivity.class);
        waitUntil("the product's photo", () -> showsText(screen(product), "Portrait in red (427x640)"));
    }

    @Test
    public void acceptSendsTheComposedEmailAndTheListShowsTheOrderAccepted() {
        UserMainActivity main = openPendingOrders();
        OrderDetailsActivity details = openOrder(main, "ZF-7001");
        OrderActionActivity accept = startAction(details, R.id.menu_order_accept);

        assertEquals("stubuser@example.com", text(accept, R.id.from));
        assertEquals("carol@example.com", text(accept, R.id.to));
        // The recipient is fixed to the customer's address and cannot be edited.
        assertFalse(accept.findViewById(R.id.to).isEnabled());
        assertEquals("Your order ZF-7001 was accepted", text(accept, R.id.subject));
        assertEquals("Your order has been accepted.", text(accept, R.id.message).trim());
        send(accept);

        // orderEmails lists the emails the server recorded for the order number; the first is the
        // one this test sent.
        JsonNode email = server.orderEmails(7001).get(0);
        assertEquals("accepted", email.get("Action").asText());
        assertEquals("stubuser@example.com", email.get("From").asText());
        assertEquals("Your order ZF-7001 was accepted", email.get("Subject").asText());
        assertTrue(email.get("Message").asText().contains("Your order has been accepted."));
        assertEquals("copy true, theme true, hide false, cc only false", flags(email));
        returnToList(main, details, accept);
        waitUntil("the order accepted in the list", () -> showsText(screen(main), "ZF-7001 (Accepted)"));
    }

    @Test
    public void approveShowsTheMoneyAndSendsTheEditedMessage() {
        UserMainActivity main = openPendingOrders();
        OrderDetailsActivity details = openOrder(main, "ZF-7001");
        OrderActionActivity approve = startAction(details, R.id.menu_order_approve);

        assertEquals("$0.00", text(approve, R.id.refund));
        assertEquals("$24.50", text(approve, R.id.charge));
        assertEquals("$10.00", text(approve, R.id.profit));
        assertTrue(approve.findViewById(R.id.send_email).isShown());
        ((TextView) approve.findViewById(R.id.message)).setText("Thanks, Carol");
        ((CompoundButton) approve.findViewById(R.id.send_copy)).setChecked(false);
        send(approve);

        JsonNode email = server.orderEmails(7001).get(0);
        assertEquals("approved", email.get("Action").asText());
        assertEquals("Your order ZF-7001 was approved", email.get("Subject").asText());
        assertTrue(email.get("Message").asText().contains("Thanks, Carol"));
        assertEquals("copy false, theme true, hide false, cc only false", flags(email));
        returnToList(main, details, approve);
        waitUntil("the order approved in the list", () -> showsText(screen(main), "ZF-7001 (Approved)"));
    }

    @Test
    public void cancelSendsTheEmailAndTheOrderLeavesTheList() {
        UserMainActivity main = openPendingOrders();
        OrderDetailsActivity details = openOrder(main, "ZF-7002");
        OrderActionActivity cancel = startAction(details, R.id.menu_order_cancel);

        // The customer email switch is hidden for a cancel, yet the recorded email still has hide
        // false.
        assertFalse(cancel.findViewById(R.id.send_email).isShown());
        assertEquals("$15.00", text(cancel, R.id.refund));
        assertEquals("dan@example.com", text(cancel, R.id.to));
        assertEquals("Your order ZF-7002 was cancelled", text(cancel, R.id.subject));
        send(cancel);

        JsonNode email = server.orderEmails(7002).get(0);
        assertEquals("cancelled", email.get("Action").asText());
        assertTrue(email.get("Message").asText().contains("Your order has been cancelled."));
        assertEquals("copy true, theme true, hide false, cc only false", flags(email));
        returnToList(main, details, cancel);
        waitUntil("the cancelled order to leave the list", () -> !showsText(screen(main), "ZF-7002")
                && showsText(screen(main), "ZF-7001 (New)"));
    }

    @Test
    public void shipWithBothEmailsOffHidesTheCustomerEmailAndTheOrderLeavesTheList() {
        UserMainActivity main = openPendingOrders();
        OrderDetailsActivity details = openOrder(main, "ZF-7002");
        OrderActionActivity ship = startAction(details, R.id.menu_order_ship);

        assertEquals("Your order ZF-7002 was shipped", text(ship, R.id.subject));
        assertEquals("Your order is on its way.", text(ship, R.id.message).trim());
        ((CompoundButton) ship.findViewById(R.id.send_email)).setChecked(false);
        ((CompoundButton) ship.findViewById(R.id.send_copy)).setChecked(false);
        send(ship);

        JsonNode email = server.orderEmails(7002).get(0);
        assertEquals("shipped", email.get("Action").asText());
        assertEquals("copy false, theme true, hide true, cc only false", flags(email));
        returnToList(main, details, ship);
        waitUntil("the shipped order to leave the list", () -> !showsText(screen(main), "ZF-7002")
                && showsText(screen(main), "ZF-7001 (New)"));
    }

    @Test
    public void shippingANewOrderIsRefusedAndTheScreenSaysSo() {
        UserMainActivity main = openPendingOrders();
        OrderDetailsActivity details = openOrder(main, "ZF-7001");
        OrderActionActivity ship = startAction(details, R.id.menu_order_ship);

        // The server refuses to ship an order that is still New, so the screen stays open with the
        // error and no email is recorded.
        ship.findViewById(R.id.action).performClick();

        String error = ship.getString(R.string.error_while_shipping_order);
        waitUntil("the refusal", () -> showsText(screen(ship), error));
        assertFalse(ship.isFinishing());
        assertTrue(server.orderEmails(7001).isEmpty());
    }

    @Test
    public void approvingAnOrderWithAnInvalidPriceOnlyShowsWhyItCannot() {
        UserMainActivity main = openPendingOrders();
        OrderDetailsActivity details = openOrder(main, "ZF-7003");
        // The price warning already shows on the details screen before the action is picked.
        String warning = details.getString(R.string.layout_order_price_not_valid_label);
        waitUntil("the price warning", () -> showsText(screen(details), warning));
        OrderActionActivity approve = startAction(details, R.id.menu_order_approve);

        approve.findViewById(R.id.action).performClick();

        // No dialog may exist before the click, so null is checked before isShowing.
        waitUntil("the reason", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View reasons = dialog.getWindow().getDecorView();
        assertTrue(showsText(reasons, warning));
        // Only the price reason is listed, not the reason for an incomplete order.
        assertFalse(showsText(reasons, approve.getString(R.string.layout_order_not_complete_label)));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the reason to close", () -> !dialog.isShowing());
        assertFalse(approve.isFinishing());
        assertTrue(server.orderEmails(7003).isEmpty());
    }
}
