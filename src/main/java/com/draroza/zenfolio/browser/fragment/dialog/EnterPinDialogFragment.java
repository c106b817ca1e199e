/*
 * Shows a dialog with a single PIN field and posts what was typed over EventBus when OK is
 * pressed. The title travels in the fragment's arguments, and onCreateDialog builds an AlertDialog
 * around the inflated field.
 */
package com.draroza.zenfolio.browser.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.event.EnterPinDialogEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for the PIN of the client presentation mode. OK posts the text entered as an
 * EnterPinDialogEvent; cancelling posts nothing.
 */
public class EnterPinDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";

    /**
     * The title is resolved here, so the context is not kept.
     */
    public static void show(Context context, FragmentManager fragmentManager, String tag) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, context.getString(R.string.enter_pin_label));

        EnterPinDialogFragment fragment = new EnterPinDialogFragment();
        fragment.setArguments(args);
        fragment.show(fragmentManager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated without a parent because the AlertDialog gives it one through
        // setView.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_enter_pin, null, false);
        // The field is read only when OK is clicked, so the event carries the text as it stands at
        // that moment, which may be empty.
        final EditText pin = (EditText) view.findViewById(R.id.pin);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);
        dialogBuilder.setTitle(getArguments().getString(ARG_TITLE))
                .setView(view)
                .setPositiveButton(R.string.ok_label, (dialog, which) -> EventBus.getDefault().post(new EnterPinDialogEvent(pin.getText().toString())))
                .setNegativeButton(R.string.cancel_label, null);
        return dialogBuilder.create();
    }
}
