/*
 * Shows a closing-only alert that explains why an order cannot go ahead, based on four flags:
 * price valid, shippable, complete and has resolution. Callers use the static show method, which
 * packs the flags and a request id into the fragment's arguments through createInstance.
 * onCreateDialog reads the arguments back, inflates the layout and binds the four message views.
 * It then shows at most one message, and only when exactly one flag is false. Pressing the button
 * posts an AlertDialogEvent on the default EventBus carrying the same request id, so the caller
 * can tell which request the dialog answers.
 */
package com.draroza.zenfolio.browser.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;

import org.greenrobot.eventbus.EventBus;

public class OrderAlertDialogFragment extends DialogFragment {

    public static final String TAG_DIALOG = "categoriesDialog";
    private static final String ARG_IS_PRICE_VALID = "isPriceValid";
    private static final String ARG_IS_SHIPPABLE = "isShippable";
    private static final String ARG_IS_COMPLETE = "isComplete";
    private static final String ARG_HAS_RESOLUTION = "hasResolution";
    private static final String ARG_REQUEST_ID = "requestId";

    @BindView(R.id.text_if_no_resolution)
    TextView textIfNoResolution;
    @BindView(R.id.text_if_not_complete)
    TextView textIfNotComplete;
    @BindView(R.id.text_if_not_shippable)
    TextView textIfNotShippable;
    @BindView(R.id.text_if_price_not_valid)
    View textIfPriceNotValid;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arguments must have been set, as createInstance does; a fragment created any other
        // way has no arguments to read here.
        int requestId = getArguments().getInt(ARG_REQUEST_ID);
        boolean isShippable = getArguments().getBoolean(ARG_IS_SHIPPABLE);
        boolean isPriceValid = getArguments().getBoolean(ARG_IS_PRICE_VALID);
        boolean isComplete = getArguments().getBoolean(ARG_IS_COMPLETE);
        boolean hasResolution = getArguments().getBoolean(ARG_HAS_RESOLUTION);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);
        // The lambda captures requestId, so the posted event always carries the id this dialog was
        // created with.
        dialogBuilder.setPositiveButton(R.string.close_label, (dialog, which) -> EventBus.getDefault().post(new AlertDialogEvent(requestId, AlertDialogEvent.Button.POSITIVE, null, null)));

        final View dialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_order_alert, null, false);
        dialogBuilder.setView(dialog);

        // Binding must happen after the inflate and before the visibility calls below; otherwise
        // the four view fields are still null.
        ButterKnife.bind(this, dialog);

        // Each false flag adds one. For example, an invalid price and not shippable gives 1 + 1 =
        // 2.
        int numInvalidAttributes = (isPriceValid ? 0 : 1) + (isShippable ? 0 : 1) + (isComplete ? 0 : 1) + (hasResolution ? 0 : 1);
        // True for zero or one invalid flag. With 2 or more it is false, and all four messages
        // stay hidden.
        boolean singleInvalidAttribute = numInvalidAttributes <= 1;

        textIfNotComplete.setVisibility(!isComplete && singleInvalidAttribute ? View.VISIBLE : View.GONE);
        textIfNoResolution.setVisibility(!hasResolution && singleInvalidAttribute ? View.VISIBLE : View.GONE);
        textIfNotShippable.setVisibility(!isShippable && singleInvalidAttribute ? View.VISIBLE : View.GONE);
        // Uses the same rule as the three lines above, written the other way round: shown only
        // when the price is invalid and it is the only problem.
        textIfPriceNotValid.setVisibility(isPriceValid || !singleInvalidAttribute ? View.GONE : View.VISIBLE);

        return dialogBuilder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static void show(FragmentManager fragmentManager, int requestId, boolean isPriceValid, boolean isShippable, boolean isComplete, boolean hasResolution) {
        DialogFragment fragment = OrderAlertDialogFragment.createInstance(requestId, isPriceValid, isShippable, isComplete, hasResolution);
        fragment.show(fragmentManager, TAG_DIALOG);
    }

    /**
     * The flags go into a Bundle so the fragment can rebuild its dialog from the arguments when
     * the system recreates it.
     */
    private static OrderAlertDialogFragment createInstance(int requestId, boolean isPriceValid, boolean isShippable, boolean isComplete, boolean hasResolution) {
        OrderAlertDialogFragment fragment;

        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PRICE_VALID, isPriceValid);
        args.putBoolean(ARG_IS_SHIPPABLE, isShippable);
        args.putBoolean(ARG_IS_COMPLETE, isComplete);
        args.putBoolean(ARG_HAS_RESOLUTION, hasResolution);
        args.putInt(ARG_REQUEST_ID, requestId);

        fragment = new OrderAlertDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
