/*
 * Runs one order workflow step (accept, approve, cancel or mark shipped) for the order whose
 * reference id and action come in the launching intent. onCreate labels the screen for the action
 * and starts loading the order off the main thread. setOrder then fills the sender, recipient,
 * subject and message fields and the switch defaults, and shows refund, charge and profit amounts
 * when the action has a transaction. A tap on the action button goes through doOrderAction to a
 * check method that validates the form, then to a method that sends the email settings to the
 * model and finishes with RESULT_OK.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.fragment.dialog.OrderAlertDialogFragment;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.model.dto.OrderDetails;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class OrderActionActivity extends BaseActivity {
    /**
     * Intent extra keys; createIntent writes and onCreate reads under these same names, so they
     * must stay in step.
     */
    private static final String ARG_REFERENCE_ID = "referenceId";
    /**
     * Request code handed to the warning dialog that approval shows when the order fails its
     * checks.
     */
    private static final int REQUEST_SHOW_WARNING = 10;
    private static final String ARG_ORDER_ACTION = "action";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.action)
    Button action;
    @BindView(R.id.amount_layout)
    View amountLayout;
    @BindView(R.id.refund)
    TextView refund;
    @BindView(R.id.charge)
    TextView charge;
    @BindView(R.id.profit)
    TextView profit;
    @BindView(R.id.profit_layout)
    View profitLayout;
    @BindView(R.id.order_action_text)
    TextView orderActionText;
    @BindView(R.id.send_email)
    SwitchCompat sendEmail;
    @BindView(R.id.send_copy)
    SwitchCompat sendCopy;
    @BindView(R.id.apply_theme)
    SwitchCompat applyTheme;
    @BindView(R.id.input_from)
    TextInputLayout inputFrom;
    @BindView(R.id.from)
    EditText from;
    @BindView(R.id.input_to)
    TextInputLayout inputTo;
    @BindView(R.id.to)
    EditText to;
    @BindView(R.id.input_subject)
    TextInputLayout inputSubject;
    @BindView(R.id.subject)
    EditText subject;
    @BindView(R.id.input_message)
    TextInputLayout inputMessage;
    @BindView(R.id.message)
    EditText message;
    /**
     * Read from the intent in onCreate and used to load the order.
     */
    private String referenceId;
    private Model model;
    /**
     * Null until setOrder runs after a successful load; doOrderAction and every method after it
     * read this field.
     */
    private OrderDetails order;
    private OrderAction orderAction;

    /**
     * The action travels as a Serializable extra, which onCreate reads back with
     * getSerializableExtra.
     */
    public static Intent createIntent(Context context, String referenceId, OrderAction action) {
        return new Intent(context, OrderActionActivity.class).putExtra(ARG_REFERENCE_ID, referenceId).putExtra(ARG_ORDER_ACTION, action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_action);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        referenceId = getIntent().getStringExtra(ARG_REFERENCE_ID);
        // The activity must be started through createIntent with a non-null action, because
        // switching on a null enum below throws NullPointerException.
        orderAction = (OrderAction) getIntent().getSerializableExtra(ARG_ORDER_ACTION);
        // Must be set before refreshData, because loadOrder calls into this model.
        model = getMyApplication().getModel();

        // apply text and labels according the action
        switch (orderAction) {
            case ACCEPT:
                ab.setTitle(R.string.order_accept);
                action.setText(R.string.order_accept);
                sendEmail.setVisibility(View.VISIBLE);
                orderActionText.setText(R.string.order_accept_title_text);
                break;
            case APPROVE:
                ab.setTitle(R.string.order_approve);
                action.setText(R.string.order_approve);
                sendEmail.setVisibility(View.VISIBLE);
                orderActionText.setText(R.string.order_approve_title_text);
                break;
            case CANCEL:
                ab.setTitle(R.string.order_cancel);
                action.setText(R.string.order_cancel);
                sendEmail.setVisibility(View.GONE);
                orderActionText.setText(R.string.order_cancel_title_text);
                break;
            case SHIP:
                ab.setTitle(R.string.order_shipped);
                action.setText(R.string.order_mark_shipped);
                sendEmail.setVisibility(View.VISIBLE);
                orderActionText.setText(R.string.order_shipped_title_text);
                break;
        }
        // The button works before setOrder has run, so doOrderAction ignores taps while order is
        // still null until loading succeeds.
        action.setOnClickListener(v -> doOrderAction());
        // False is passed straight through to model.loadOrder as its reloadCache argument.
        refreshData(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshData(boolean reloadCache) {
        loadOrder(reloadCache, referenceId);
    }

    private void loadOrder(boolean reloadCache, String referenceId) {
        // The order loads on the io scheduler and is delivered on the main thread so that setOrder
        // can touch views. The progress indicator appears on subscribe and is hidden on
        // unsubscribe, which follows both success and error.
        subscribe(model.loadOrder(reloadCache, referenceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.loading_label, true))
                .doOnUnsubscribe(() -> showProgress(false))
                .subscribe(this::setOrder, e -> {
                    // On failure order stays null, so the action button keeps doing nothing; only
                    // a snackbar tells the user.
                    Timber.d(e, "Error while loading order details!");
                    showSnackBar(android.R.id.content, R.string.error_while_loading_order_details);
                }));
    }

    /**
     * Each action goes to its own check method, and only approval adds order-level conditions
     * before the form is validated.
     */
    private void doOrderAction() {
        if (order == null)
            return;
        switch (orderAction) {
            case ACCEPT:
                checkOrderAccept();
                break;
            case APPROVE:
                checkOrderApprove();
                break;
            case CANCEL:
                checkOrderCancel();
                break;
            case SHIP:
                checkOrderShip();
                break;
        }
    }

    /**
     * All four errors are cleared first so that messages from an earlier tap disappear. Fields are
     * then checked in the order from, subject, message, stopping at the first empty one and
     * focusing it. For example, with from filled and both subject and message empty, only subject
     * shows an error and the method returns false. The to field is not checked here.
     */
    boolean validateInputFields() {
        String fromText = from.getText().toString();
        String subjectText = subject.getText().toString();
        String messageText = message.getText().toString();
        inputFrom.setError(null);
        inputSubject.setError(null);
        inputMessage.setError(null);
        inputTo.setError(null);
        if (TextUtils.isEmpty(fromText)) {
            inputFrom.setError(getString(R.string.value_cannot_be_empty));
            from.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(subjectText)) {
            inputSubject.setError(getString(R.string.value_cannot_be_empty));
            subject.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(messageText)) {
            inputMessage.setError(getString(R.string.value_cannot_be_empty));
            message.requestFocus();
            return false;
        }
        return true;
    }

    private void checkOrderApprove() {
        // Approval goes ahead only when all four flags are true. Otherwise nothing is sent, and
        // the dialog receives each flag separately.
        if (order.getShippable() && order.getHasResolution() && order.getComplete() && order.getPriceValid()) {
            if (validateInputFields())
                doOrderApprove();
        } else {
            OrderAlertDialogFragment.show(getSupportFragmentManager(), REQUEST_SHOW_WARNING,
                    order.getPriceValid(),
                    order.getShippable(),
                    order.getComplete(),
                    order.getHasResolution());
        }
    }

    /**
     * Accept, ship and cancel have no conditions on the order beyond the form.
     */
    private void checkOrderAccept() {
        if (validateInputFields())
            doOrderAccept();
    }

    private void checkOrderShip() {
        if (validateInputFields())
            doOrderShip();
    }

    private void checkOrderCancel() {
        if (validateInputFields())
            doOrderCancel();
    }

    private void doOrderShip() {
        String fromText = from.getText().toString();
        String subjectText = subject.getText().toString();
        // Html.toHtml turns the styled editor text back into HTML, the reverse of Html.fromHtml in
        // setOrder.
        String messageText = Html.toHtml(message.getText());
        boolean copyToMe = sendCopy.isChecked();
        // This is true only when both switches are off.
        boolean hideCustomerEmail = !sendEmail.isChecked() && !sendCopy.isChecked();
        boolean setCustomTheme = applyTheme.isChecked();
        // Email counts as permitted either when the order says approval requires it or when the
        // user switched it on. ccCustomerOnly is true only when a copy is wanted but email is not
        // permitted. Example: approval does not require email, sendEmail is off and sendCopy is
        // on; then sendEmailPermitted is false, ccCustomerOnly is true and hideCustomerEmail is
        // false.
        boolean sendEmailPermitted = order.getApprovalRequiresEmail() || sendEmail.isChecked();
        boolean ccCustomerOnly = sendCopy.isChecked() && !sendEmailPermitted;

        subscribe(model.shipOrder(order.getId(), fromText, subjectText, messageText, copyToMe, setCustomTheme, hideCustomerEmail, ccCustomerOnly)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.processing_order, true))
                .doOnUnsubscribe(() -> showProgress(false))
                .subscribe(v -> {
                    showSnackBar(android.R.id.content, R.string.order_has_been_shipped);
                    // The result is set before finish so that the calling screen receives
                    // RESULT_OK; on error the screen stays open for another try.
                    setResult(RESULT_OK);
                    finish();
                }, e -> {
                    Timber.d(e, "Error while shipping order!");
                    showSnackBar(android.R.id.content, R.string.error_while_shipping_order);
                }));
    }

    /**
     * Derives the same email flags as doOrderShip but submits through acceptOrder.
     */
    private void doOrderAccept() {
        String fromText = from.getText().toString();
        String subjectText = subject.getText().toString();
        String messageText = Html.toHtml(message.getText());
        boolean copyToMe = sendCopy.isChecked();
        boolean hideCustomerEmail = !sendEmail.isChecked() && !sendCopy.isChecked();
        boolean setCustomTheme = applyTheme.isChecked();
        boolean sendEmailPermitted = order.getApprovalRequiresEmail() || sendEmail.isChecked();
        boolean ccCustomerOnly = sendCopy.isChecked() && !sendEmailPermitted;

        subscribe(model.acceptOrder(order.getId(), fromText, subjectText, messageText, copyToMe, setCustomTheme, hideCustomerEmail, ccCustomerOnly)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.processing_order, true))
                .doOnUnsubscribe(() -> showProgress(false))
                .subscribe(v -> {
                    showSnackBar(android.R.id.content, R.string.order_accepted);
                    setResult(RESULT_OK);
                    finish();
                }, e -> {
                    Timber.d(e, "Error while accepting order!");
                    showSnackBar(android.R.id.content, R.string.error_while_accepting_order);
                }));
    }

    /**
     * Same flag derivation as ship and accept; on success it also records an analytics event
     * before finishing.
     */
    private void doOrderApprove() {
        String fromText = from.getText().toString();
        String subjectText = subject.getText().toString();
        String messageText = Html.toHtml(message.getText());
        boolean copyToMe = sendCopy.isChecked();
        boolean hideCustomerEmail = !sendEmail.isChecked() && !sendCopy.isChecked();
        boolean setCustomTheme = applyTheme.isChecked();
        boolean sendEmailPermitted = order.getApprovalRequiresEmail() || sendEmail.isChecked();
        boolean ccCustomerOnly = sendCopy.isChecked() && !sendEmailPermitted;

        subscribe(model.approveOrder(order.getId(), fromText, subjectText, messageText, copyToMe, setCustomTheme, hideCustomerEmail, ccCustomerOnly)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.processing_order, true))
                .doOnUnsubscribe(() -> showProgress(false))
                .subscribe(v -> {
                    showSnackBar(android.R.id.content, R.string.order_approved);
                    setResult(RESULT_OK);
                    trackEvent(LocalyticsUtils.LOCALYTICS_EVENT_NAME_ORDER_APPROVE);
                    finish();
                }, e -> {
                    Timber.d(e, "Error while approving order!");
                    showSnackBar(android.R.id.content, R.string.error_while_approving_order);
                }));
    }

    /**
     * Cancellation derives no sendEmailPermitted or ccCustomerOnly value and passes a constant
     * false in the last position.
     */
    private void doOrderCancel() {
        String fromText = from.getText().toString();
        String subjectText = subject.getText().toString();
        String messageText = Html.toHtml(message.getText());
        boolean copyToMe = sendCopy.isChecked();
        boolean hideCustomerEmail = !sendEmail.isChecked() && !sendCopy.isChecked();
        boolean setCustomTheme = applyTheme.isChecked();

        subscribe(model.cancelOrder(order.getId(), fromText, subjectText, messageText, copyToMe, setCustomTheme, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.processing_order, true))
                .doOnUnsubscribe(() -> showProgress(false))
                .subscribe(v -> {
                    showSnackBar(android.R.id.content, R.string.order_cancelled);
                    setResult(RESULT_OK);
                    trackEvent(LocalyticsUtils.LOCALYTICS_EVENT_NAME_ORDER_CANCEL);
                    finish();
                }, e -> {
                    Timber.d(e, "Error while cancelling order!");
                    showSnackBar(android.R.id.content, R.string.error_while_cencelling_order);
                }));
    }

    /**
     * Approve and cancel both report the same order event name and are told apart only by the
     * single Status attribute in this map.
     */
    private void trackEvent(String status) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("Status", status);
        LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_ORDER, attributes);
    }

    /**
     * Runs on the main thread, as loadOrder arranges. The recipient comes from the order and its
     * input is disabled, so only sender, subject and message can be edited.
     */
    public void setOrder(OrderDetails order) {
        this.order = order;
        inputTo.setEnabled(false);
        to.setEnabled(false);
        from.setText(order.getPhotographerEmail());
        to.setText(order.getCustomerEmail());
        OrderDetails.Transaction transaction = null;
        switch (orderAction) {
            case ACCEPT:
                subject.setText(getString(R.string.your_order_was_accepted_formatted, order.getReferenceId()));
                // A null or empty stored template leaves the message blank; otherwise the stored
                // HTML is shown as styled text.
                message.setText(!TextUtils.isEmpty(order.getAcceptMessage()) ? Html.fromHtml(order.getAcceptMessage()) : null);
                sendEmail.setChecked(true);
                sendCopy.setChecked(true);
                applyTheme.setChecked(true);
                break;
            case APPROVE:
                subject.setText(getString(R.string.your_order_was_approved_formatted, order.getReferenceId()));
                message.setText(!TextUtils.isEmpty(order.getApproveMessage()) ? Html.fromHtml(order.getApproveMessage()) : null);
                // When approval requires email, the switch is hidden and left unchecked. The order
                // flag alone then makes sendEmailPermitted true in doOrderApprove.
                sendEmail.setVisibility(order.getApprovalRequiresEmail() ? View.GONE : View.VISIBLE);
                sendEmail.setChecked(!order.getApprovalRequiresEmail());
                sendCopy.setChecked(true);
                applyTheme.setChecked(true);
                // Only approve and cancel set a transaction; accept and ship leave it null, which
                // hides the amounts section below.
                transaction = order.getApprovalTransactions();
                break;
            case CANCEL:
                subject.setText(getString(R.string.your_order_was_cancelled_formatted, order.getReferenceId()));
                message.setText(!TextUtils.isEmpty(order.getCancelMessage()) ? Html.fromHtml(order.getCancelMessage()) : null);
                sendEmail.setChecked(false);
                sendCopy.setChecked(true);
                applyTheme.setChecked(true);
                transaction = order.getCancelTransactions();
                break;
            case SHIP:
                subject.setText(getString(R.string.your_order_was_shipped_formatted, order.getReferenceId()));
                message.setText(!TextUtils.isEmpty(order.getShippedMessage()) ? Html.fromHtml(order.getShippedMessage()) : null);
                sendEmail.setChecked(true);
                sendCopy.setChecked(true);
                applyTheme.setChecked(true);
                break;
            default:
                break;
        }
        if (transaction != null) {
            refund.setText(FormatUtils.formatMoney(transaction.getRefund(), order.getCurrencyInfo().getSymbol()));
            charge.setText(FormatUtils.formatMoney(transaction.getCharge(), order.getCurrencyInfo().getSymbol()));
            profit.setText(FormatUtils.formatMoney(transaction.getProfit(), order.getCurrencyInfo().getSymbol()));
            // Refund and charge are always formatted, but the profit row is shown only when the
            // profit value is non-null.
            profitLayout.setVisibility(transaction.getProfit() != null ? View.VISIBLE : View.GONE);
            amountLayout.setVisibility(View.VISIBLE);
        } else {
            amountLayout.setVisibility(View.GONE);
        }
        // The subtitle is set only after loading, so it stays empty while the request is running
        // or if it fails.
        getSupportActionBar().setSubtitle(FormatUtils.formatOrderName(this, order.getReferenceId()));
    }

    /**
     * Passed as an intent extra; its constants choose labels in onCreate, defaults in setOrder and
     * the submit path in doOrderAction.
     */
    public enum OrderAction {CANCEL, SHIP, ACCEPT, APPROVE}
}
