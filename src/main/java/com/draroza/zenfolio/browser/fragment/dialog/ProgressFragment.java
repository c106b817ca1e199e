/*
 * Shows a progress dialog with a text message, built by DialogHelper from a string stored in the
 * fragment's arguments. The static show method resolves the message resource id to text and adds
 * the fragment through the given transaction under the caller's tag.
 */
package com.draroza.zenfolio.browser.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import com.draroza.zenfolio.browser.utils.DialogHelper;

public class ProgressFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the text that newInstance stored, so the fragment must be created through
        // newInstance.
        String message = getArguments().getString(ARG_MESSAGE);
        return DialogHelper.createProgressDialog(getContext(), message, false);
    }

    public static void show(Context context, int messageId, FragmentTransaction fragmentTransaction, String tag) {
        ProgressFragment.newInstance(context, messageId).show(fragmentTransaction, tag);
    }

    private static ProgressFragment newInstance(Context context, int messageId) {
        ProgressFragment fragment = new ProgressFragment();

        Bundle bundle = new Bundle();
        // The resource id is resolved to text once, here, with the caller's context, so the
        // arguments hold the final text and not the id.
        bundle.putString(ARG_MESSAGE, context.getString(messageId));
        fragment.setArguments(bundle);

        return fragment;
    }
}
