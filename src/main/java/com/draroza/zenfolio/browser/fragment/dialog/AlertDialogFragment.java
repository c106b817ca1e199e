/*
 * Turns a request into fragment arguments, rebuilds the dialog from those arguments on each
 * creation and reports the outcome as an event. show flattens items into three parallel arrays
 * under the argument keys; onCreateDialog reads them back, and the listeners index into the same
 * arrays when building event items. The checked array is the one piece of mutable state: the
 * multi-choice listener writes it, the buttons read it, and onSaveInstanceState carries it across
 * recreation.
 */
package com.draroza.zenfolio.browser.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Alert dialog with an optional title, message, up to three buttons and a list of items, either
 * single choice (a tap answers at once with button NONE and the tapped item) or multi choice
 * (a button answers with every item and its checked state). The answer is posted on the EventBus
 * as an AlertDialogEvent carrying the request id and the args given to show. Cancelling the
 * dialog posts nothing.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Fragment tag used for every dialog this class shows.
     */
    private static final String TAG_DIALOG = "alertDialog";
    private static final String ARG_REQUEST_ID = "requestId";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEUTRAL = "neutral";
    private static final String ARG_NEGATIVE = "negative";
    /**
     * The three item arrays share one index: entry i has text itemValues[i], state itemChecked[i]
     * and id itemIds[i].
     */
    private static final String ARG_ITEM_VALUES = "itemValues";
    private static final String ARG_ITEM_CHECKED = "itemChecked";
    private static final String ARG_ITEM_IDS = "itemIds";
    private static final String ARG_MULTI_CHOICE = "multiChoice";
    private static final String ARG_ARGS = "args";

    /**
     * One list entry: the id reported back, the text shown and whether it is checked.
     */
    public static class Item {
        public final int id;
        public final CharSequence value;
        public final boolean isChecked;

        /**
         * Outside this package and its subclasses, items are made through create.
         */
        protected Item(int id, CharSequence value, boolean isChecked) {
            this.id = id;
            this.value = value;
            this.isChecked = isChecked;
        }

        /**
         * Argument order differs from the constructor: here the id comes last.
         */
        public static Item create(CharSequence value, boolean isChecked, int id) {
            return new Item(id, value, isChecked);
        }
    }

    /**
     * Current checked state of each item, kept across recreation.
     */
    private boolean[] checked;

    /**
     * Every item starts checked and its id is its index.
     */
    public static Item[] createItems(CharSequence[] values) {
        Item[] items = new Item[values.length];
        for (int i = 0; i < values.length; i++) {
            // With values {"a","b"} this gives items with ids 0 and 1, both checked; an empty
            // array gives an empty result.
            items[i] = Item.create(values[i], true, i);
        }
        return items;
    }

    public static Item[] createItems(List<String> values) {
        // Copies the list into an array and delegates, so ids follow list order.
        return createItems(values.toArray(new CharSequence[values.size()]));
    }

    /**
     * Buttons come in the order positive, neutral, negative; a null label leaves that button out.
     */
    public static void show(FragmentManager fragmentManager, int requestId, CharSequence title, CharSequence message,
                            CharSequence positive, CharSequence neutral, CharSequence negative,
                            Item[] items, boolean multiChoice, Bundle args) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_REQUEST_ID, requestId);
        arguments.putCharSequence(ARG_TITLE, title);
        arguments.putCharSequence(ARG_MESSAGE, message);
        arguments.putCharSequence(ARG_POSITIVE, positive);
        arguments.putCharSequence(ARG_NEUTRAL, neutral);
        arguments.putCharSequence(ARG_NEGATIVE, negative);
        // With null items the three arrays are absent, so onCreateDialog finds no values and shows
        // no list, and allItems returns null.
        if (items != null) {
            CharSequence[] values = new CharSequence[items.length];
            boolean[] checked = new boolean[items.length];
            int[] ids = new int[items.length];
            for (int i = 0; i < items.length; i++) {
                values[i] = items[i].value;
                checked[i] = items[i].isChecked;
                ids[i] = items[i].id;
            }
            arguments.putCharSequenceArray(ARG_ITEM_VALUES, values);
            arguments.putBooleanArray(ARG_ITEM_CHECKED, checked);
            arguments.putIntArray(ARG_ITEM_IDS, ids);
        }
        arguments.putBoolean(ARG_MULTI_CHOICE, multiChoice);
        // args may be null; it is stored as given and handed back in every event.
        arguments.putBundle(ARG_ARGS, args);

        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(arguments);
        // Arguments are set before show, so a recreated fragment can rebuild the same dialog from
        // them.
        fragment.show(fragmentManager, TAG_DIALOG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        CharSequence[] values = arguments.getCharSequenceArray(ARG_ITEM_VALUES);
        // After recreation the saved array is used instead of the initial states, so ticks made
        // before recreation stay.
        checked = savedInstanceState != null
                ? savedInstanceState.getBooleanArray(ARG_ITEM_CHECKED)
                : arguments.getBooleanArray(ARG_ITEM_CHECKED);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);
        dialogBuilder.setTitle(arguments.getCharSequence(ARG_TITLE))
                .setMessage(arguments.getCharSequence(ARG_MESSAGE));

        // Each button listener reports every item with its current state; with no items the list
        // is null.
        if (arguments.getCharSequence(ARG_POSITIVE) != null) {
            dialogBuilder.setPositiveButton(arguments.getCharSequence(ARG_POSITIVE), (dialog, which) -> postEvent(AlertDialogEvent.Button.POSITIVE, allItems()));
        }
        if (arguments.getCharSequence(ARG_NEUTRAL) != null) {
            dialogBuilder.setNeutralButton(arguments.getCharSequence(ARG_NEUTRAL), (dialog, which) -> postEvent(AlertDialogEvent.Button.NEUTRAL, allItems()));
        }
        if (arguments.getCharSequence(ARG_NEGATIVE) != null) {
            dialogBuilder.setNegativeButton(arguments.getCharSequence(ARG_NEGATIVE), (dialog, which) -> postEvent(AlertDialogEvent.Button.NEGATIVE, allItems()));
        }

        if (values != null) {
            if (arguments.getBoolean(ARG_MULTI_CHOICE)) {
                // The builder gets the same array object that allItems later reads; toggling an
                // entry posts nothing until a button is pressed.
                dialogBuilder.setMultiChoiceItems(values, checked, (dialog, which, isChecked) -> checked[which] = isChecked);
            } else {
                // A tap reports only the tapped entry, always marked checked, whatever its stored
                // state.
                dialogBuilder.setItems(values, (dialog, which) -> postEvent(AlertDialogEvent.Button.NONE,
                        Collections.singletonList(createEventItem(which, true))));
            }
        }

        return dialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current states so onCreateDialog can restore them; the array is null when the
        // dialog has no items.
        outState.putBooleanArray(ARG_ITEM_CHECKED, checked);
    }

    /**
     * Every item with its current checked state, or null when the dialog has no items.
     */
    private List<AlertDialogEvent.Item> allItems() {
        if (checked == null) {
            return null;
        }
        List<AlertDialogEvent.Item> items = new ArrayList<>();
        // Index i maps to the i-th id and text, e.g. checked {true,false} with ids {5,7} gives
        // items (5,true) and (7,false).
        for (int i = 0; i < checked.length; i++) {
            items.add(createEventItem(i, checked[i]));
        }
        return items;
    }

    private AlertDialogEvent.Item createEventItem(int index, boolean isChecked) {
        Bundle arguments = getArguments();
        // Reads by position from the arguments, so index must be below the item count given to
        // show.
        return new AlertDialogEvent.Item(arguments.getIntArray(ARG_ITEM_IDS)[index],
                arguments.getCharSequenceArray(ARG_ITEM_VALUES)[index], isChecked);
    }

    private void postEvent(AlertDialogEvent.Button button, List<AlertDialogEvent.Item> items) {
        // The request id and args come from the arguments, so the event matches the show call even
        // after recreation.
        EventBus.getDefault().post(new AlertDialogEvent(getArguments().getInt(ARG_REQUEST_ID), button, items,
                getArguments().getBundle(ARG_ARGS)));
    }
}
