/*
 * Shows a list of menu entries as a bottom sheet and reports the tapped one over EventBus. show
 * packs the request id, entries, icons and extra args into the fragment's arguments, and
 * onCreateView reads them back to build one text row per entry. Each row's click listener captures
 * those values, so the posted event carries the same request id and args the caller passed to
 * show.
 */
package com.draroza.zenfolio.browser.fragment.dialog;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;

/**
 * Bottom sheet listing menu entries, each with its icon (0 for none). A tap posts an
 * AlertDialogEvent with button NONE, the tapped entry as the only item (its id is the entry's
 * index) and the args given to show, then closes the sheet. Cancelling posts nothing.
 */
public class BottomSheetMenuDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG_DIALOG = "bottomSheetMenuDialog";
    private static final String ARG_REQUEST_ID = "requestId";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_ICONS = "icons";
    private static final String ARG_ARGS = "args";

    public static void show(FragmentManager fragmentManager, int requestId, CharSequence[] items, int[] icons, Bundle args) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_REQUEST_ID, requestId);
        arguments.putCharSequenceArray(ARG_ITEMS, items);
        arguments.putIntArray(ARG_ICONS, icons);
        arguments.putBundle(ARG_ARGS, args);

        BottomSheetMenuDialogFragment fragment = new BottomSheetMenuDialogFragment();
        fragment.setArguments(arguments);
        fragment.show(fragmentManager, TAG_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These locals are final because each row's click listener captures them.
        final int requestId = getArguments().getInt(ARG_REQUEST_ID);
        final CharSequence[] items = getArguments().getCharSequenceArray(ARG_ITEMS);
        final int[] icons = getArguments().getIntArray(ARG_ICONS);
        final Bundle args = getArguments().getBundle(ARG_ARGS);

        ViewGroup menu = (ViewGroup) inflater.inflate(R.layout.bottom_sheet_menu, container, false);
        // icons is indexed with the same i as items, so it must hold at least as many entries as
        // items.
        for (int i = 0; i < items.length; i++) {
            // The lambda needs an effectively final copy of the loop counter; without it the row
            // would not know its own position.
            final int index = i;
            // The row is inflated against menu only to get the right layout params; attachToRoot
            // is false because addView below attaches it.
            TextView item = (TextView) inflater.inflate(R.layout.bottom_sheet_menu_item, menu, false);
            item.setText(items[i]);
            // A value of 0 here sets no drawable, which is how an entry goes without an icon.
            item.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
            item.setOnClickListener(v -> {
                // Tapping the third row, for example, posts a single Item with id 2 and the text
                // items[2], marked true.
                EventBus.getDefault().post(new AlertDialogEvent(requestId, AlertDialogEvent.Button.NONE,
                        Collections.singletonList(new AlertDialogEvent.Item(index, items[index], true)), args));
                dismiss();
            });
            menu.addView(item);
        }
        return menu;
    }
}
