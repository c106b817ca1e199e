package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.ApplicationMode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PresentationModeJobsTest extends AppTestBase {

    @Test
    public void presentationModeStartsWithAPinAndEndsOnlyWithThatPin() {
        signIn();
        PhotoSetActivity gallery = openPortfolio();
        clickMenu(gallery, R.id.menu_proofing);
        clickButton(dialogShowing("Proofing mode options"), AlertDialog.BUTTON_POSITIVE);
        enterPin("2468");
        waitUntil("the presentation mode", () -> showsText(root(gallery), "The app is in proofing mode"));
        assertEquals(ApplicationMode.PROOFING, app().getApplicationMode());
        assertEquals(View.GONE, gallery.findViewById(R.id.fabEdit).getVisibility());
        assertFalse(menuItem(gallery, R.id.menu_edit).isVisible());
        assertEquals(1, ((TabLayout) startMain().findViewById(R.id.tabs)).getTabCount());

        clickMenu(gallery, R.id.menu_proofing);
        clickButton(dialogShowing("Do you want to leave proofing mode?"), AlertDialog.BUTTON_POSITIVE);
        enterPin("1357");
        clickButton(dialogShowing("Invalid PIN"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ApplicationMode.PROOFING, app().getApplicationMode());

        gallery.onBackPressed();
        assertFalse(gallery.isFinishing());
        clickButton(dialogShowing("Do you want to leave proofing mode?"), AlertDialog.BUTTON_POSITIVE);
        enterPin("2468");
        waitUntil("the normal mode", () -> showsText(root(gallery), "The app is in normal mode"));
        assertEquals(ApplicationMode.NORMAL, app().getApplicationMode());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.fabEdit).getVisibility());
        assertEquals(2, ((TabLayout) startMain().findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void withoutThePinOptionTheModeStartsAndEndsWithoutAPinAndShowsTheChosenLabels() {
        signIn();
        PhotoSetActivity gallery = openPortfolio();
        clickMenu(gallery, R.id.menu_proofing);
        AlertDialog options = dialogShowing("Proofing mode options");
        clickItem(options, "Require PIN to exit");
        clickItem(options, "Show sequence numbers");
        clickButton(options, AlertDialog.BUTTON_POSITIVE);
        waitUntil("the presentation mode", () -> showsText(root(gallery), "The app is in proofing mode")
                && showsText(root(gallery), "Portrait in red"));
        View firstPhoto = findText(root(gallery), "Portrait in red");
        assertEquals(View.GONE, ((View) firstPhoto.getParent()).findViewById(R.id.index).getVisibility());

        clickMenu(gallery, R.id.menu_proofing);
        clickButton(dialogShowing("Do you want to leave proofing mode?"), AlertDialog.BUTTON_POSITIVE);
        waitUntil("the normal mode", () -> showsText(root(gallery), "The app is in normal mode"));
        assertEquals(ApplicationMode.NORMAL, app().getApplicationMode());
        assertFalse(showsText(root(gallery), "Portrait in red"));
    }

    private UserMainActivity startMain() {
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class, Intents.addClearStackFlags(UserMainActivity.createIntent(app()))).setup().get();
        waitUntil("the root group", () -> showsText(root(main), "Portfolio"));
        return main;
    }

    private PhotoSetActivity openPortfolio() {
        UserMainActivity main = startMain();
        View item = findText(root(main), "Portfolio");
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        PhotoSetActivity gallery = followStartedActivity(PhotoSetActivity.class);
        waitUntil("the gallery", () -> showsText(root(gallery), "Selected work") && menuItem(gallery, R.id.menu_proofing).isVisible());
        return gallery;
    }

    private void enterPin(String pin) {
        AlertDialog dialog = dialogShowing("Enter PIN");
        ((EditText) dialog.findViewById(R.id.pin)).setText(pin);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** The dialog on top, once it shows the text. */
    private AlertDialog dialogShowing(String text) {
        waitUntil("a dialog with " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the entry of the dialog's list, which toggles its check box. */
    private void clickItem(AlertDialog dialog, String entry) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), entry) != null) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("No entry " + entry);
    }

    private void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        waitUntil("the dialog to close", () -> !dialog.isShowing());
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static MenuItem menuItem(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Picks a shown item of the toolbar's menu, as a tap on its overflow entry does. */
    private static void clickMenu(Activity activity, int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        MenuItem item = menu.findItem(id);
        assertTrue("Menu item not shown", item != null && item.isVisible());
        menu.performIdentifierAction(id, 0);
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
}
