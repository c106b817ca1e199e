/*
 * UI tests under Robolectric for editing a gallery. The first test edits title, caption, keywords,
 * category and sort order, then checks them on the gallery screen and in a reopened editor. The
 * second checks that a stored three-level category shows again and survives a save that changes
 * only the title. The third drags photos into a new order and saves it after confirming. The
 * spinner helpers select and selected work on entry text, the grid helpers read titles and item
 * ids in grid order, and pullToRefresh reloads the gallery from the server.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.PhotoSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoSetEditJobsTest extends AppTestBase {

    @Test
    public void editedTitleCaptionKeywordsCategoriesAndSortOrderShowAndComeBackFromTheServer() {
        PhotoSetActivity gallery = openAlpsGallery();
        gallery.findViewById(R.id.fabEdit).performClick();
        PhotoSetPreferencesActivity edit = followStartedActivity(PhotoSetPreferencesActivity.class);
        // Editing starts only once the loaded title shows in the form.
        waitUntil("the gallery to load", () -> "Alps 2019".equals(text(edit, R.id.title)));

        ((EditText) edit.findViewById(R.id.title)).setText("Alps in May");
        ((EditText) edit.findViewById(R.id.caption)).setText("Snow and lakes");
        ((EditText) edit.findViewById(R.id.keywords)).setText("alps,snow");
        // Choosing Travel reveals the sub-category spinner, which is awaited until it holds two
        // entries.
        select(edit, R.id.category, "Travel");
        waitUntil("the sub-categories", () -> edit.findViewById(R.id.sub_category_layout).getVisibility() == View.VISIBLE
                && ((Spinner) edit.findViewById(R.id.sub_category)).getCount() == 2);
        select(edit, R.id.sub_category, "Cities");
        select(edit, R.id.sort_by, "Title, A to Z");
        // Waits for the update message that follows the sort choice before pressing save.
        waitUntil("the new order", () -> showsText(screen(edit), "Gallery updated"));
        edit.findViewById(R.id.save).performClick();
        // deliverResult hands the editor's result to the gallery, which then shows the edited
        // values.
        deliverResult(gallery, edit);

        waitUntil("the edited gallery", () -> showsText(screen(gallery), "Alps in May") && showsText(screen(gallery), "Snow and lakes"));
        // "Title, A to Z" puts the three photos in alphabetical order of title.
        assertEquals(Arrays.asList("Cable car", "Glacier", "Mountain lake"), gridTitles(gallery));

        gallery.findViewById(R.id.fabEdit).performClick();
        PhotoSetPreferencesActivity again = followStartedActivity(PhotoSetPreferencesActivity.class);
        waitUntil("the stored gallery", () -> "Alps in May".equals(text(again, R.id.title)));
        assertEquals("Snow and lakes", text(again, R.id.caption));
        assertEquals("alps,snow", text(again, R.id.keywords));
        waitUntil("the stored category", () -> "Travel".equals(selected(again, R.id.category))
                && "Cities".equals(selected(again, R.id.sub_category)));
    }

    @Test
    public void storedCategoryLevelsShowAgainAndATitleOnlySaveKeepsThem() {
        PhotoSetActivity gallery = openAlpsGallery();
        gallery.findViewById(R.id.fabEdit).performClick();
        PhotoSetPreferencesActivity edit = followStartedActivity(PhotoSetPreferencesActivity.class);
        // Three levels show when the stored category is loaded, and the third level's layout must
        // be visible.
        waitUntil("the three levels", () -> "Nature".equals(selected(edit, R.id.category))
                && "Landscapes".equals(selected(edit, R.id.sub_category))
                && "Mountains".equals(selected(edit, R.id.sub_category_details))
                && edit.findViewById(R.id.sub_category_details_layout).isShown());

        ((EditText) edit.findViewById(R.id.title)).setText("Alps in May");
        edit.findViewById(R.id.save).performClick();
        waitUntil("the screen to close", edit::isFinishing);
        // Reads gallery 30 at full detail straight from the web client, blocking for its single
        // response.
        PhotoSet stored = app().getWebClient().loadPhotoSet(30, InformationLevel.Full, false).toBlocking().single().getResult();
        assertEquals("Alps in May", stored.getTitle());
        // The stored category ids must come back unchanged after a save that changed only the
        // title.
        assertEquals(Arrays.asList(1001001, 1001000, 1000000), stored.getCategories());
    }

    @Test
    public void photosDraggedIntoANewOrderAreSavedAfterConfirming() {
        PhotoSetActivity gallery = openAlpsGallery();
        gallery.findViewById(R.id.fabEdit).performClick();
        PhotoSetPreferencesActivity edit = followStartedActivity(PhotoSetPreferencesActivity.class);
        waitUntil("the gallery to load", () -> "Alps 2019".equals(text(edit, R.id.title)));
        select(edit, R.id.sort_by, "Custom order");
        // The wait polls the application's queue of started activities until the reorder screen
        // appears there.
        waitUntil("the reorder screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        PhotoSetReorderViewActivity reorder = followStartedActivity(PhotoSetReorderViewActivity.class);
        RecyclerView grid = reorder.findViewById(R.id.container);
        waitUntil("the photos", () -> grid.getChildCount() == 3);

        // Dragging the first photo onto the third swaps the two ends: ids 101, 102, 103 become
        // 103, 102, 101.
        View dragged = grid.findViewHolderForAdapterPosition(0).itemView;
        View target = grid.findViewHolderForAdapterPosition(2).itemView;
        dragged.performLongClick();
        Rect hit = new Rect();
        target.getHitRect(hit);
        // Robolectric plays no real drag, so a started event and then a drop at the centre of the
        // target's hit rectangle are sent to the grid by hand, each carrying the dragged view as
        // its local state.
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(dragged).build());
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(hit.centerX()).setY(hit.centerY()).setLocalState(dragged).build());
        waitUntil("the swapped photos", () -> Arrays.asList(103L, 102L, 101L).equals(itemIds(grid)));

        reorder.findViewById(R.id.save).performClick();
        confirm("Do you want to save the new order of the photos?");
        // The reorder screen finishing is taken as the confirmed order having been saved.
        waitUntil("the order to be saved", reorder::isFinishing);

        // The editor is closed with the home item; the gallery is then refreshed so its order
        // comes from the server.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
        pullToRefresh(gallery);
        waitUntil("the stored order", () -> Arrays.asList("Cable car", "Glacier", "Mountain lake").equals(gridTitles(gallery)));
    }

    private static String selected(Activity activity, int id) {
        Object item = ((Spinner) activity.findViewById(id)).getSelectedItem();
        // Returns null when the spinner has nothing selected.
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
        // Reached only when no entry matches, which fails the test and names the entry.
        throw new AssertionError("No entry " + entry);
    }

    /** The photo titles of the gallery's grid, in grid order. */
    private static List<String> gridTitles(Activity gallery) {
        return itemTitles(find(screen(gallery), RecyclerView.class));
    }

    private static List<Long> itemIds(RecyclerView grid) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Reads each position's view holder, so all items must be laid out; with the three
            // photos of this gallery they all are.
            ids.add(grid.findViewHolderForAdapterPosition(i).getItemId());
        }
        return ids;
    }

    /**
     * Runs the refresh of the gallery's pull-down gesture. The gesture itself ends in an animation
     * that Robolectric does not play, so the layout's listener is called as the animation's end does.
     */
    private void pullToRefresh(Activity gallery) {
        SwipeRefreshLayout swipe = gallery.findViewById(R.id.swipe);
        // Reads the layout's private mListener field by reflection and calls it directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }
}
