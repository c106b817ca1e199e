/*
 * Queues two photo uploads, cuts the network while they are running, and checks that the queue
 * screen shows the offline status and holds both jobs back. It then restores the network and
 * checks that both finish and the status bar hides. The device media store, photo picking, and the
 * capture and running of upload intents are reused from UploadJobsTest. Each step waits on the
 * screen before the next one, because uploads and status changes arrive asynchronously.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.TextView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class ConnectionStatusJobsTest extends AppTestBase {

    @Test
    public void losingTheConnectionShowsOfflineAndPausesTheQueueGettingItBackResumesIt() {
        // Registers the test media store so addPhoto can put pictures where the queue screen can
        // pick them.
        Robolectric.setupContentProvider(UploadJobsTest.DeviceMediaStore.class, MediaStore.AUTHORITY);
        signIn();
        ActivityController<UserMainActivity> main = Robolectric.buildActivity(UserMainActivity.class, UserMainActivity.createIntent(app())).setup();
        waitUntil("the main screen", () -> showsText(main.get().getWindow().getDecorView(), "Portfolio"));
        // Blocks until the default gallery is stored, so the queue screen reads it when it opens.
        app().getModel().storeUserDefaultUploadGalleryId(server.loginName(), UploadJobsTest.PORTFOLIO).toBlocking().single();
        shadowOf(main.get()).clickMenuItem(R.id.menu_main_upload_queue);
        // The main screen is paused and stopped before following the queue screen it started.
        main.pause().stop();
        UploadQueueActivity queue = followStartedActivity(UploadQueueActivity.class);
        waitUntil("the default gallery", () -> "Upload to Portfolio".equals(String.valueOf(queue.getSupportActionBar().getSubtitle())));
        UploadJobsTest.pick(this::waitUntil, queue, UploadJobsTest.addPhoto(app(), "harbour.jpg"), UploadJobsTest.addPhoto(app(), "pier.jpg"));
        waitUntil("both queued", () -> UploadJobsTest.queueIcons(queue).size() == 2);
        shadowOf(queue).clickMenuItem(R.id.menu_upload);
        // Waits for two upload intents and keeps them so the test can run them itself.
        List<Intent> uploads = UploadJobsTest.startedUploads(this::waitUntil, app(), 2);

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Setting the active network to null means no connection, and the broadcast makes
        // listeners re-read that state.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the offline status", () -> queue.findViewById(R.id.connection_problem_layout).isShown());
        assertEquals("Uploads are paused, No network connection",
                ((TextView) queue.findViewById(R.id.connection_status_text_view)).getText().toString());
        // The uploads started before the loss now run with no network and must end held back,
        // shown by the cloud-off icon.
        UploadJobsTest.runUploads(this::waitUntil, uploads);
        waitUntil("both held back", () -> UploadJobsTest.queueIcons(queue).values().stream().allMatch(icon -> icon == R.drawable.ic_cloud_off_black_24dp));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reconnecting must start two new upload intents; the test runs them and expects both to
        // end with the done icon.
        UploadJobsTest.runUploads(this::waitUntil, UploadJobsTest.startedUploads(this::waitUntil, app(), 2));
        waitUntil("both uploaded", () -> UploadJobsTest.queueIcons(queue).values().stream().allMatch(icon -> icon == R.drawable.ic_cloud_done_black_24dp));
        assertFalse(queue.findViewById(R.id.connection_problem_layout).isShown());
    }
}
