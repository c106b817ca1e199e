package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoSetEditJobsTest extends AppTestBase {

    /** Spinners pick their entry on layout and report it then, as on a device. */
    @BeforeClass
    public static void useRealSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void restoreSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void editedTitleCaptionKeywordsCategoriesAndSortOrderShowAndComeBackFromTheServer() {
        PhotoSetActivity gallery = openAlps();
        gallery.findViewById(R.id.fabEdit).performClick();
        PhotoSetPreferencesActivity edit = followStartedActivity(PhotoSetPreferencesActivity.class);
        waitUntil("the gallery to load", () -> "Alps 2019".equals(text(edit, R.id.title)));

        ((EditText) edit.findViewById(R.id.title)).setText("Alps in May");
        ((EditText) edit.findViewById(R.id.caption)).setText("Snow and lakes");
        ((EditText) edit.findViewById(R.id.keywords)).setText("alps,snow");
        select(edit, R.id.category, "Travel");
        waitUntil("the sub-categories", () -> edit.findViewById(R.id.sub_category_layout).getVisibility() == View.VISIBLE
                && ((Spinner) edit.findViewById(R.id.sub_category)).getCount() == 2);
        select(edit, R.id.sub_category, "Cities");
        select(edit, R.id.sort_by, "Title, A to Z");
        waitUntil("the new order", () -> showsText(root(edit), "Gallery updated"));
        edit.findViewById(R.id.save).performClick();
        deliverResult(gallery, edit);

        waitUntil("the edited gallery", () -> showsText(root(gallery), "Alps in May") && showsText(root(gallery), "Snow and lakes"));
        assertEquals(Arrays.asList("Cable car", "Glacier", "Mountain lake"), gridTitles(gallery));

        gallery.findViewById(R.id.fabEdit).performClick();
        PhotoSetPreferencesActivity again = followStartedActivity(PhotoSetPreferencesActivity.class);
        waitUntil("the stored gallery", () -> "Alps in May".equals(text(again, R.id.title)));
        assertEquals("Snow and lakes", text(again, R.id.caption));
        assertEquals("alps,snow", text(again, R.id.keywords));
        waitUntil("the stored category", () -> "Travel".equals(selected(again, R.id.category)));
    }

    @Test
    public void photosDraggedIntoANewOrderAreSavedAfterConfirming() {
        PhotoSetActivity gallery = openAlps();
        gallery.findViewById(R.id.fabEdit).performClick();
        PhotoSetPreferencesActivity edit = followStartedActivity(PhotoSetPreferencesActivity.class);
        waitUntil("the gallery to load", () -> "Alps 2019".equals(text(edit, R.id.title)));
        select(edit, R.id.sort_by, "Custom order");
        waitUntil("the reorder screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        PhotoSetReorderViewActivity reorder = followStartedActivity(PhotoSetReorderViewActivity.class);
        RecyclerView grid = reorder.findViewById(R.id.container);
        waitUntil("the photos", () -> grid.getChildCount() == 3);

        View dragged = grid.findViewHolderForAdapterPosition(0).itemView;
        View target = grid.findViewHolderForAdapterPosition(2).itemView;
        dragged.performLongClick();
        Rect hit = new Rect();
        target.getHitRect(hit);
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(dragged).build());
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(hit.centerX()).setY(hit.centerY()).setLocalState(dragged).build());
        waitUntil("the swapped photos", () -> Arrays.asList(103L, 102L, 101L).equals(itemIds(grid)));

        reorder.findViewById(R.id.save).performClick();
        confirm("Do you want to save the new order of the photos?");
        waitUntil("the order to be saved", reorder::isFinishing);

        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
        pullToRefresh(gallery);
        waitUntil("the stored order", () -> Arrays.asList("Cable car", "Glacier", "Mountain lake").equals(gridTitles(gallery)));
    }

    private PhotoSetActivity openAlps() {
        signIn();
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class, Intents.addClearStackFlags(UserMainActivity.createIntent(app()))).setup().get();
        waitUntil("the root group", () -> showsText(root(main), "Travel"));
        clickItem(main, "Travel");
        GroupActivity travel = followStartedActivity(GroupActivity.class);
        waitUntil("the Travel group", () -> showsText(root(travel), "Alps 2019"));
        clickItem(travel, "Alps 2019");
        PhotoSetActivity gallery = followStartedActivity(PhotoSetActivity.class);
        waitUntil("the gallery", () -> showsText(root(gallery), "A week in the mountains") && gridTitles(gallery).size() == 3);
        return gallery;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String selected(Activity activity, int id) {
        Object item = ((Spinner) activity.findViewById(id)).getSelectedItem();
        return item == null ? null : item.toString();
    }

    /** Picks the entry with the text in the spinner, as choosing it from the drop-down does. */
    private static void select(Activity activity, int id, String entry) {
        Spinner spinner = activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("No entry " + entry);
    }

    /** The photo titles of the gallery's grid, in grid order. */
    private static List<String> gridTitles(Activity gallery) {
        RecyclerView grid = findGrid(root(gallery));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<Long> itemIds(RecyclerView grid) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            ids.add(grid.findViewHolderForAdapterPosition(i).getItemId());
        }
        return ids;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the list item that holds the text. */
    private static void clickItem(Activity activity, String text) {
        View view = findText(root(activity), text);
        assertNotNull("No item " + text, view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Answers the shown question with its positive button. */
    private void confirm(String question) {
        waitUntil("the question " + question, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), question) != null;
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Runs the refresh of the gallery's pull-down gesture. The gesture itself ends in an animation
     * that Robolectric does not play, so the layout's listener is called as the animation's end does.
     */
    private void pullToRefresh(Activity gallery) {
        SwipeRefreshLayout swipe = gallery.findViewById(R.id.swipe);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** Hands the closed screen's result to the screen that asked for it. */
    private void deliverResult(Activity caller, Activity closed) {
        waitUntil("the screen to close", closed::isFinishing);
        ShadowActivity shadow = shadowOf(closed);
        shadowOf(caller).receiveResult(closed.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
