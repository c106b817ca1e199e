/*
 * Runs the upload queue end to end under Robolectric against a media store defined in the test.
 * DeviceMediaStore is registered under the MediaStore authority before each test, and addPhoto
 * writes a small JPEG file and inserts its row there, so the app reads photos and change
 * notifications as it would on a device. Uploads never run on their own: startedUploads collects
 * the app's starts of UploadService and runUpload executes them one at a time, so a test can
 * pause, delete files or watch progress between steps. queueIcons and queueItem read the queue's
 * RecyclerView rows by file name. The static helpers and PORTFOLIO are package-visible for other
 * tests, and those that poll take a Waiter.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.lib.uploadservice.UploadService;
import com.draroza.zenfolio.core.UploadElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

public class UploadJobsTest extends AppTestBase {

    /**
     * Id of the Portfolio gallery; a primitive long, so comparisons with the Model's boxed values
     * wrap it with Long.valueOf.
     */
    static final long PORTFOLIO = 32;

    @Before
    public void installMediaStore() {
        // Runs before each test, so every test starts with a new, empty DeviceMediaStore behind
        // MediaStore.AUTHORITY.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void twoPickedPhotosUploadToTheDefaultGalleryAndShowInTheHistory() {
        UploadQueueActivity queue = openQueueWithDefaultGallery();
        pick(this::waitUntil, queue, addPhoto(app(), "beach.jpg"), addPhoto(app(), "dunes.jpg"));
        waitUntil("both queued", () -> queueIcons(queue).size() == 2);
        // Before upload, a queued item shows the cloud-queue icon.
        assertEquals(R.drawable.ic_cloud_queue_black_24dp, (int) queueIcons(queue).get("dunes.jpg"));

        shadowOf(queue).clickMenuItem(R.id.menu_upload);
        // Both service starts are taken before either runs, leaving both uploads pending so
        // progress between them can be observed.
        List<Intent> uploads = startedUploads(this::waitUntil, app(), 2);
        TextView title = queue.findViewById(R.id.progress_bar_title);
        List<String> progressTitles = new ArrayList<>();
        // Records every title the progress text passes through; by the time the first upload's
        // wait ends the title has already moved on to 2 of 2, and only this list shows that 1 of 2
        // was displayed.
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                progressTitles.add(text.toString());
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        // startIds 1 and 2 follow the order in which the starts were recorded.
        runUpload(uploads.get(0), 1);
        waitUntil("the first one done", () -> queueIcons(queue).containsValue(R.drawable.ic_cloud_done_black_24dp));
        View progress = queue.findViewById(R.id.progress_bar);
        assertTrue(progress.isShown());
        assertTrue(progressTitles.toString(), progressTitles.contains("Uploading 1 of 2"));
        // With the first upload done and the second not yet run, the title already names the
        // second.
        assertEquals("Uploading 2 of 2", title.getText().toString());
        runUpload(uploads.get(1), 2);
        waitUntil("both done", () -> queueIcons(queue).values().stream().allMatch(icon -> icon == R.drawable.ic_cloud_done_black_24dp));
        // The progress bar hides once every item shows the done icon.
        assertFalse(progress.isShown());

        List<String> titles = new ArrayList<>();
        // Reads the Portfolio photo set back through the Model and expects the uploaded photos
        // titled by their file names without the .jpg extension.
        for (Photo photo : ((PhotoSet) app().getModel().loadPhotoSet(true, PORTFOLIO).toBlocking().first().getGroupElement()).getPhotos()) {
            titles.add(photo.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("beach") && titles.contains("dunes"));

        queue.findViewById(R.id.upload_history_btn).performClick();
        // The history row says "Uploaded" and the history screen's title says "uploaded"; each is
        // matched exactly as displayed.
        waitUntil("the batch in the history", () -> showsText(queue.getWindow().getDecorView(), "Gallery: Portfolio")
                && showsText(queue.getWindow().getDecorView(), "2 items Uploaded"));
        clickItem(queue.getWindow().getDecorView(), "Gallery: Portfolio");
        HistoryListActivity history = followStartedActivity(HistoryListActivity.class);
        assertEquals("2 items uploaded", history.getSupportActionBar().getTitle().toString());
        assertTrue(showsText(history.getWindow().getDecorView(), "beach.jpg"));
        assertTrue(showsText(history.getWindow().getDecorView(), "dunes.jpg"));
    }

    @Test
    public void withAutoQueueOnANewDevicePhotoIsQueuedForTheDefaultGallery() {
        // Granted first, so the app may read the device's photos once auto-queue is switched on.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UploadQueueActivity queue = openQueueWithDefaultGallery();
        queue.findViewById(R.id.fabSettings).performClick();
        ApplicationPreferencesActivity settings = followStartedActivity(ApplicationPreferencesActivity.class);
        preference(settings, "autoQueuePhonePhotos").performClick();
        waitUntil("auto queue on", () -> app().getConfig().getAutoQueuePhonePhotos());

        // Nothing is picked here: the insert's change notification on the new row's uri is all
        // that can lead the app to queue this photo.
        addPhoto(app(), "sunrise.jpg");
        waitUntil("the new photo queued", () -> app().getUploadManager().getUploadQueue(server.loginName()).size() == 1);
        UploadManager.UploadQueueElement queued = app().getUploadManager().getUploadQueue(server.loginName()).iterator().next();
        assertEquals("sunrise.jpg", queued.getMediaInfo().filename);
        // Auto-queued photos take the default gallery stored by openQueueWithDefaultGallery.
        assertEquals(Long.valueOf(PORTFOLIO), queued.getUploadElement().getPhotoSetId());

        shadowOf(queue).clickMenuItem(R.id.menu_upload);
        runUpload(startedUploads(this::waitUntil, app(), 1).get(0), 1);
        waitUntil("uploaded", () -> queued.getUploadElement().getStatus() == UploadElement.Status.COMPLETED);
        // The gallery id is unchanged after the upload completes.
        assertEquals(PORTFOLIO, (long) queued.getUploadElement().getPhotoSetId());

        // The uri of photo 10 begins with that of photo 1, and is queued all the same.
        for (int i = 2; i <= 10; i++) {
            // Rows receive ids 2 to 10 here, because sunrise.jpg took id 1.
            addPhoto(app(), "photo" + i + ".jpg");
        }
        // Ten in all: the completed sunrise.jpg stays in the queue alongside the nine new photos.
        waitUntil("photos 2 to 10 queued", () -> app().getUploadManager().getUploadQueue(server.loginName()).size() == 10);
    }

    @Test
    public void pausedUploadsResumeAPhotoWhoseFileIsGoneFailsAndCanBeDeleted() {
        UploadQueueActivity queue = openQueueWithDefaultGallery();
        Uri kept = addPhoto(app(), "kept.jpg");
        Uri gone = addPhoto(app(), "gone.jpg");
        pick(this::waitUntil, queue, kept, gone);
        waitUntil("both queued", () -> queueIcons(queue).size() == 2);
        // The file is deleted after queueing but before any upload, so that item is expected to
        // fail when the service reaches it.
        assertTrue(new File(app().getFilesDir(), "gone.jpg").delete());

        shadowOf(queue).clickMenuItem(R.id.menu_upload);
        List<Intent> paused = startedUploads(this::waitUntil, app(), 2);
        // Pause is pressed after the two starts are recorded but before they run, so running them
        // is expected to leave both items on the off icon.
        shadowOf(queue).clickMenuItem(R.id.menu_pause);
        runUploads(this::waitUntil, paused);
        waitUntil("both paused", () -> queueIcons(queue).values().stream().allMatch(icon -> icon == R.drawable.ic_cloud_off_black_24dp));

        shadowOf(queue).clickMenuItem(R.id.menu_upload);
        // Resuming records two new starts; kept.jpg completes while gone.jpg, whose file is
        // missing, stays on the off icon.
        runUploads(this::waitUntil, startedUploads(this::waitUntil, app(), 2));
        waitUntil("kept uploaded", () -> queueIcons(queue).get("kept.jpg") == R.drawable.ic_cloud_done_black_24dp);
        assertEquals(R.drawable.ic_cloud_off_black_24dp, (int) queueIcons(queue).get("gone.jpg"));

        // The long click selects the row, and the delete action on that selection asks for
        // confirmation before anything is removed.
        queueItem(queue, "gone.jpg").performLongClick();
        clickSelectionAction(queue, R.id.menu_delete);
        waitUntil("the delete question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("gone.jpg deleted", () -> !queueIcons(queue).containsKey("gone.jpg"));
        assertEquals(1, queueIcons(queue).size());
        // Deletion also removes the element from the Model's stored upload elements, not just from
        // the list.
        assertEquals(1, app().getModel().loadUploadElements(server.loginName()).size());
    }

    @Test
    public void photoPickedIntoAGalleryIsQueuedForItThoughTheScreenWasRecreatedMeanwhile() {
        ActivityController<UserMainActivity> main = startMainSignedIn();
        waitUntil("the travel group", () -> showsText(screen(main.get()), "Travel"));
        clickShownItem(screen(main.get()), "Travel");
        ActivityController<GroupActivity> travel = followStartedActivity(main, GroupActivity.class);
        waitUntil("the Alps gallery", () -> showsText(screen(travel.get()), "Alps 2019"));
        clickShownItem(screen(travel.get()), "Alps 2019");
        ActivityController<PhotoSetActivity> alps = followStartedActivity(travel, PhotoSetActivity.class);
        View add = alps.get().findViewById(R.id.fabAdd);
        waitUntil("the add button", add::isShown);
        add.performClick();
        waitUntil("the add menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose photo").performClick();
        waitUntil("the picker", () -> shadowOf(alps.get()).peekNextStartedActivityForResult() != null);
        // Kept because the recreated activity must accept the result under the code its earlier
        // instance used.
        int requestCode = shadowOf(alps.get()).getNextStartedActivityForResult().requestCode;

        // Recreating between the picker start and its result is the case under test: the photo
        // must still go to the gallery it was picked into.
        alps.recreate();
        Intent picked = new Intent().setData(addPhoto(app(), "snow.jpg"));
        // onActivityResult is protected, so reflection delivers the picked uri straight to the
        // recreated instance.
        ReflectionHelpers.callInstanceMethod(alps.get(), "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, picked));
        waitUntil("the photo queued", () -> app().getUploadManager().getUploadQueue(server.loginName()).size() == 1);
        UploadElement queued = app().getUploadManager().getUploadQueue(server.loginName()).iterator().next().getUploadElement();
        // 30 is the id expected for Alps 2019, unlike the default PORTFOLIO (32), which shows the
        // photo went to the gallery it was picked from.
        assertEquals(Long.valueOf(30), queued.getPhotoSetId());
    }

    // ------------------------------------------------------------------ helpers

    private UploadQueueActivity openQueueWithDefaultGallery() {
        // The default gallery is stored only after the main screen shows Portfolio, and before the
        // queue opens, so the queue's subtitle can name it.
        signIn();
        ActivityController<UserMainActivity> main = Robolectric.buildActivity(UserMainActivity.class, UserMainActivity.createIntent(app())).setup();
        waitUntil("the main screen", () -> showsText(main.get().getWindow().getDecorView(), "Portfolio"));
        app().getModel().storeUserDefaultUploadGalleryId(server.loginName(), PORTFOLIO).toBlocking().single();
        shadowOf(main.get()).clickMenuItem(R.id.menu_main_upload_queue);
        main.pause().stop();
        UploadQueueActivity queue = followStartedActivity(UploadQueueActivity.class);
        waitUntil("the default gallery", () -> "Upload to Portfolio".equals(String.valueOf(queue.getSupportActionBar().getSubtitle())));
        return queue;
    }

    /**
     * Lets static helpers poll with a test instance's own waitUntil, passed as this::waitUntil.
     */
    interface Waiter {
        void waitUntil(String what, BooleanSupplier condition);
    }

    /** Chooses the photos in the queue's add menu, as the system's picker would return them. */
    static void pick(Waiter waiter, UploadQueueActivity queue, Uri... uris) {
        queue.findViewById(R.id.fabAdd).performClick();
        waiter.waitUntil("the add menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose photo").performClick();
        waiter.waitUntil("the picker", () -> shadowOf(queue).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(queue).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent result = new Intent();
        // newRawUri holds the first uri and the rest are added as items, as in a multiple
        // selection; with no uris, uris[0] throws ArrayIndexOutOfBoundsException.
        ClipData clip = ClipData.newRawUri(null, uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        result.setClipData(clip);
        // Answers the very request the queue started, with RESULT_OK, as the picker would on
        // return.
        shadowOf(queue).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** What the system does with a started upload: runs the service with the intent. */
    static void runUpload(Intent intent, int startId) {
        assertNotNull(intent);
        // Builds a new service instance for each call and passes startId to startCommand with
        // flags 0, as the system would number successive starts.
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, startId);
    }

    /** Waits for the app to start the upload service this many times, and takes those starts. */
    static List<Intent> startedUploads(Waiter waiter, Application app, int count) {
        List<Intent> uploads = new ArrayList<>();
        // Each poll drains every recorded service start, keeps only UploadService starts and drops
        // the rest; the wait ends once at least count have been taken.
        waiter.waitUntil(count + " uploads started", () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(UploadService.class.getName())) {
                    uploads.add(intent);
                }
            }
            return uploads.size() >= count;
        });
        // More starts than count in one drain fail here, so callers must ask for exactly the
        // number the app starts.
        assertEquals(count, uploads.size());
        return uploads;
    }

    static void runUploads(Waiter waiter, List<Intent> uploads) {
        for (int i = 0; i < uploads.size(); i++) {
            // startIds count up from 1 in list order, for example 1 and 2 for two uploads.
            runUpload(uploads.get(i), i + 1);
        }
        // Waits on UploadService's static uploading flag rather than on the queue's icons.
        waiter.waitUntil("the uploads to end", () -> !UploadService.isUploading());
    }

    /** The sync icon of each item the queue shows, by file name. */
    static Map<String, Integer> queueIcons(Activity queue) {
        Map<String, Integer> icons = new HashMap<>();
        // Only rows the RecyclerView has laid out as children are read, so an item scrolled out of
        // view is missing; two rows with the same file name collapse into one entry.
        RecyclerView list = queue.findViewById(R.id.main_layout).findViewById(R.id.container);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            ImageView sync = item.findViewById(R.id.sync);
            icons.put(((TextView) item.findViewById(R.id.filename)).getText().toString(),
                    shadowOf(sync.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    static View queueItem(Activity queue, String fileName) {
        RecyclerView list = queue.findViewById(R.id.main_layout).findViewById(R.id.container);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (fileName.equals(((TextView) item.findViewById(R.id.filename)).getText().toString())) {
                return item;
            }
        }
        // Fails the test when no laid-out row has that file name.
        throw new AssertionError("no " + fileName + " in the queue");
    }

    static Preference preference(ApplicationPreferencesActivity settings, String key) {
        // Searches the PreferenceFragmentCompat hosted in the settings container; an unknown key
        // gives null.
        return ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container)).findPreference(key);
    }

    /** Writes a small JPEG into the app's files and adds it to the device's media store. */
    static Uri addPhoto(android.content.Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try {
            // A 4 by 3 image; the WIDTH and HEIGHT values below must match it.
            BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
            image.setRGB(1, 1, 0xff8800);
            ImageIO.write(image, "jpg", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The name up to its last dot, so beach.jpg gives beach; a name with no dot makes
        // lastIndexOf return -1 and substring throw.
        values.put(MediaStore.Images.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.WIDTH, 4);
        values.put(MediaStore.Images.Media.HEIGHT, 3);
        // Divided by 1000 because the media store keeps dates in seconds, while lastModified is in
        // milliseconds.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        // Returns the uri DeviceMediaStore.insert builds: the content uri with the new row's id
        // appended.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The device's media store as the app reads it: image rows, notified on insert. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Every query returns these columns, whatever projection is asked for; a column a row
         * lacks comes back null.
         */
        private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE};
        /**
         * Rows in insertion order; because nothing is ever deleted, each row's id is its position
         * plus one.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A uri ending in digits picks that id; otherwise the first selection argument, if
            // any, is taken as the id and the selection text is ignored; with neither, every row
            // matches. For example, a uri ending in /2 returns only the second row inserted.
            String id = isItem(uri) ? uri.getLastPathSegment() : (selectionArgs != null ? selectionArgs[0] : null);
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (ContentValues row : rows) {
                if (id == null || id.equals(row.getAsString(MediaStore.Images.Media._ID))) {
                    Object[] values = new Object[COLUMNS.length];
                    for (int i = 0; i < COLUMNS.length; i++) {
                        values[i] = row.get(COLUMNS[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // A single item reports a JPEG, and a collection reports the image directory type.
            return isItem(uri) ? "image/jpeg" : "vnd.android.cursor.dir/image";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1: the first insert into the empty list gets 1, the third gets 3.
            long id = rows.size() + 1;
            // Copies the values, so the id and DATE_ADDED written next leave the caller's object
            // unchanged.
            ContentValues row = new ContentValues(values);
            row.put(MediaStore.Images.Media._ID, id);
            // DATE_ADDED is set here in seconds, since addPhoto does not supply it.
            row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            rows.add(row);
            Uri item = ContentUris.withAppendedId(uri, id);
            // Observers of the new item's uri are notified; this notification is what auto-queue
            // relies on to see new photos.
            getContext().getContentResolver().notifyChange(item, null);
            return item;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        private static boolean isItem(Uri uri) {
            // True only when the last segment is all digits, as with an id appended by insert.
            return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
        }
    }
}
