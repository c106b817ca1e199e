/*
 * Covers proofing mode, which is entered and left from a gallery's menu through AlertDialogs. The
 * first test turns the mode on with a PIN and checks that the editing controls hide and the main
 * screen loses a tab. It then checks that a wrong PIN leaves the mode on and that back asks to
 * leave instead of closing. The second test unchecks the PIN option so no PIN dialog appears. Each
 * dialog step waits for the dialog to close, so the next dialogShowing finds the following dialog
 * rather than the one just answered.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.ApplicationMode;

import org.junit.Test;

public class PresentationModeJobsTest extends AppTestBase {

    @Test
    public void presentationModeStartsWithAPinAndEndsOnlyWithThatPin() {
        signIn();
        PhotoSetActivity gallery = openPortfolio();
        clickMenu(gallery, R.id.menu_proofing);
        // Accepting the default options asks for a PIN, so the PIN dialog follows.
        clickButton(dialogShowing("Proofing mode options"), AlertDialog.BUTTON_POSITIVE);
        enterPin("2468");
        waitUntil("the presentation mode", () -> showsText(screen(gallery), "The app is in proofing mode"));
        assertEquals(ApplicationMode.PROOFING, app().getApplicationMode());
        assertEquals(View.GONE, gallery.findViewById(R.id.fabEdit).getVisibility());
        assertFalse(menuItem(gallery, R.id.menu_edit).isVisible());
        // A main screen opened during proofing shows one tab, where normal mode shows two.
        assertEquals(1, ((TabLayout) openMainScreen("Portfolio").findViewById(R.id.tabs)).getTabCount());

        clickMenu(gallery, R.id.menu_proofing);
        clickButton(dialogShowing("Do you want to leave proofing mode?"), AlertDialog.BUTTON_POSITIVE);
        // A PIN other than the one set is rejected with an Invalid PIN dialog, and the mode stays
        // on.
        enterPin("1357");
        clickButton(dialogShowing("Invalid PIN"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ApplicationMode.PROOFING, app().getApplicationMode());

        // In proofing mode back does not finish the gallery but asks whether to leave the mode.
        gallery.onBackPressed();
        assertFalse(gallery.isFinishing());
        clickButton(dialogShowing("Do you want to leave proofing mode?"), AlertDialog.BUTTON_POSITIVE);
        enterPin("2468");
        waitUntil("the normal mode", () -> showsText(screen(gallery), "The app is in normal mode"));
        assertEquals(ApplicationMode.NORMAL, app().getApplicationMode());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.fabEdit).getVisibility());
        assertEquals(2, ((TabLayout) openMainScreen("Portfolio").findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void withoutThePinOptionTheModeStartsAndEndsWithoutAPinAndShowsTheChosenLabels() {
        signIn();
        PhotoSetActivity gallery = openPortfolio();
        clickMenu(gallery, R.id.menu_proofing);
        AlertDialog options = dialogShowing("Proofing mode options");
        // Each click toggles an option; after these two taps no PIN is asked for and the index
        // view stays hidden, as checked below.
        clickItem(options, "Require PIN to exit");
        clickItem(options, "Show sequence numbers");
        clickButton(options, AlertDialog.BUTTON_POSITIVE);
        waitUntil("the presentation mode", () -> showsText(screen(gallery), "The app is in proofing mode")
                && showsText(screen(gallery), "Portrait in red"));
        // The title view and the index view share a parent, so the index is looked up beside the
        // found title.
        View firstPhoto = findText(screen(gallery), "Portrait in red");
        assertEquals(View.GONE, ((View) firstPhoto.getParent()).findViewById(R.id.index).getVisibility());

        clickMenu(gallery, R.id.menu_proofing);
        clickButton(dialogShowing("Do you want to leave proofing mode?"), AlertDialog.BUTTON_POSITIVE);
        waitUntil("the normal mode", () -> showsText(screen(gallery), "The app is in normal mode"));
        assertEquals(ApplicationMode.NORMAL, app().getApplicationMode());
        assertFalse(showsText(screen(gallery), "Portrait in red"));
    }

    private PhotoSetActivity openPortfolio() {
        UserMainActivity main = openMainScreen("Portfolio");
        clickItem(screen(main), "Portfolio");
        PhotoSetActivity gallery = followStartedActivity(PhotoSetActivity.class);
        // Also waits for the proofing item to become visible, since the test clicks it right
        // after.
        waitUntil("the gallery", () -> showsText(screen(gallery), "Selected work") && menuItem(gallery, R.id.menu_proofing).isVisible());
        return gallery;
    }

    private void enterPin(String pin) {
        AlertDialog dialog = dialogShowing("Enter PIN");
        ((EditText) dialog.findViewById(R.id.pin)).setText(pin);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps the entry of the dialog's list, which toggles its check box. */
    private void clickItem(AlertDialog dialog, String entry) {
        // Only the list's child views are searched, so the entry must be laid out; otherwise an
        // AssertionError is thrown.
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
        // Waiting for the dialog to close keeps a later dialogShowing from returning this dialog
        // again.
        waitUntil("the dialog to close", () -> !dialog.isShowing());
    }
}
