/*
 * Drives the app's photo download from a selection to files in the device's Pictures folder. Each
 * test opens a photo list through the UI, selects photos by long press and then click, and picks
 * Download and a size from the selection's action menu. It checks the saved files' pixel sizes, or
 * the error that Timber logs when the server no longer has a photo. The step helpers grant the
 * storage permission, wait for the lists to fill, and reach the action mode through the fragment
 * that holds it.
 */
package com.draroza.zenfolio.browser.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.FavoritesSetActivity;
import com.draroza.zenfolio.browser.activity.FavoritesSetsActivity;
import com.draroza.zenfolio.browser.activity.PhotoSetActivity;
import com.draroza.zenfolio.browser.activity.UserMainActivity;
import com.draroza.zenfolio.browser.fragment.dialog.ProgressFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import timber.log.Timber;

public class DownloadJobsTest extends AppTestBase {

    /**
     * Photo id passed to the web client's deletePhoto; the test that uses it then expects
     * sunset.png to be the failed download.
     */
    private static final long SUNSET = 106;

    @Test
    public void selectedPhotoOfAGalleryIsDownloadedAtTheChosenSize() throws IOException {
        PhotoSetActivity portfolio = openRow(startMain(), "Portfolio", PhotoSetActivity.class);
        RecyclerView photos = photos(portfolio, 2);
        // A long press on the second photo starts the selection with that photo alone, so
        // sunset.png must exist and portrait.jpg must not.
        photos.getChildAt(1).performLongClick();
        download(portfolio, "Small");

        waitUntil("the download", () -> showsText(screen(portfolio), "Added to downloads"));
        File folder = new File(pictures(), "Portfolio");
        // Small is expected to give 400 by 225 pixels, and gallery downloads land in a folder
        // named after the gallery.
        assertSize(400, 225, new File(folder, "sunset.png"));
        assertFalse(new File(folder, "portrait.jpg").exists());
    }

    @Test
    public void selectedPhotosOfAFavoritesSetAreDownloadedAtFullSize() throws IOException {
        UserMainActivity main = startMain();
        clickMenu(main, R.id.menu_main_client_favorites);
        FavoritesSetsActivity sets = followStartedActivity(FavoritesSetsActivity.class);
        FavoritesSetActivity picks = openRow(sets, "Picks for the calendar", FavoritesSetActivity.class);
        RecyclerView photos = photos(picks, 2);
        // The long press starts the selection on the first photo, and the plain click on the
        // second then adds it, so both files are expected.
        photos.getChildAt(0).performLongClick();
        photos.getChildAt(1).performClick();
        download(picks, "Full size");

        waitUntil("the downloads", () -> showsText(screen(picks), "Added to downloads"));
        // Favorites downloads are expected directly in Pictures, named by photo id, each at its
        // full size: 640 by 480 and 480 by 640.
        assertSize(640, 480, new File(pictures(), "101.jpg"));
        assertSize(480, 640, new File(pictures(), "102.jpg"));
    }

    @Test
    public void photoTheServiceNoLongerHasIsReportedAsFailed() {
        List<String> errors = new ArrayList<>();
        // Collects the message of every throwable logged through Timber, because the failed
        // download is seen only as a logged error.
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if (t != null) {
                    errors.add(t.getMessage());
                }
            }
        };
        Timber.plant(tree);
        try {
            PhotoSetActivity portfolio = openRow(startMain(), "Portfolio", PhotoSetActivity.class);
            RecyclerView photos = photos(portfolio, 2);
            photos.getChildAt(0).performLongClick();
            photos.getChildAt(1).performClick();
            // Deletes the photo on the server after it is selected but before the download starts,
            // so the app still asks for it and the download fails.
            app().getWebClient().deletePhoto(SUNSET).toBlocking().single();
            download(portfolio, "Small");

            // Only the missing photo fails; the other file is still written, and the success text
            // must not appear.
            waitUntil("the failure", () -> errors.contains("Downloads failed: sunset.png"));
            File folder = new File(pictures(), "Portfolio");
            assertTrue(new File(folder, "portrait.jpg").exists());
            assertFalse(new File(folder, "sunset.png").exists());
            assertFalse(showsText(screen(portfolio), "Added to downloads"));
            waitUntil("the progress dialog closed", () -> portfolio.getSupportFragmentManager().getFragments().stream()
                    .noneMatch(fragment -> fragment instanceof ProgressFragment));
        } finally {
            // Uproots the tree in finally so that it does not collect logs from later tests, even
            // when an assertion fails.
            Timber.uproot(tree);
        }
    }

    // ---------------------------------------------------------------- steps

    /** The user has allowed the app to write to the device's storage. */
    private UserMainActivity startMain() {
        // Without this grant the app would have no write permission for the Pictures folder in the
        // tests.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserMainActivity main = startMainSignedIn().get();
        waitUntil("the galleries", () -> showsText(screen(main), "Portfolio"));
        return main;
    }

    private RecyclerView photos(Activity activity, int count) {
        RecyclerView photos = find(screen(activity), RecyclerView.class);
        // Waits for both the adapter count and the laid-out child count, since getChildAt in the
        // tests needs the rows attached, not just the data loaded.
        waitUntil("the photos", () -> photos.getAdapter().getItemCount() == count && photos.getChildCount() == count);
        return photos;
    }

    /** Download from the selection's action menu, then the size in the dialog. */
    private void download(AppCompatActivity activity, String size) {
        // Runs pending main-thread work so the action mode started by the last click exists before
        // its menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = actionMode(activity).getMenu();
        // The download item must be shown for the selection, not only present in the menu.
        assertTrue(menu.findItem(R.id.menu_download).isVisible());
        menu.performIdentifierAction(R.id.menu_download, 0);
        chooseDialogEntry(size);
    }

    /** The selection's action mode, which the screen's fragment keeps. */
    private static ActionMode actionMode(AppCompatActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            try {
                // getDeclaredField looks only at the fragment's own class, not its superclasses;
                // the first fragment with a non-null actionMode wins.
                java.lang.reflect.Field field = fragment.getClass().getDeclaredField("actionMode");
                field.setAccessible(true);
                if (field.get(fragment) != null) {
                    return (ActionMode) field.get(fragment);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // not the fragment that shows the photos
            }
        }
        // Reached when no fragment holds an action mode, meaning nothing is selected.
        throw new AssertionError("no selection");
    }

    private static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private static void assertSize(int width, int height, File file) throws IOException {
        assertTrue(file + " missing", file.exists());
        // ImageIO.read gives null when no reader understands the file, which the next assert turns
        // into a clear failure.
        BufferedImage image = ImageIO.read(file);
        assertNotNull(file + " is no image", image);
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
    }
}
