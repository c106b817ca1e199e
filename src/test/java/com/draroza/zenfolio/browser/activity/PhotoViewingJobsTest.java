/*
 * Exercises viewing photos in the pager opened from the Alps 2019 gallery: swiping between pages,
 * the timed slideshow, the info screen, editing title and caption, and starting the video player.
 * Tests reach each screen by clicking and then taking the started activity with
 * followStartedActivity. They poll with waitUntil because content arrives asynchronously. The
 * pager's position is read from the action bar subtitle in the form "n of total", and its photo
 * from the title. swipeLeft builds a touch drag so the ViewPager pages as it would for a user.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;

import org.junit.Test;

import java.time.Duration;

public class PhotoViewingJobsTest extends AppTestBase {

    @Test
    public void tappingAPhotoOpensThePagerAndSwipingShowsTheNextPhoto() {
        PhotoSetActivity gallery = openAlpsGallery();
        // Tapping the first photo opens the pager at it, so the subtitle should read 1 of 3.
        clickItem(screen(gallery), "Mountain lake");
        PhotoSetPagerActivity pager = followStartedActivity(PhotoSetPagerActivity.class);
        waitUntil("the first photo", () -> "1 of 3".equals(subtitle(pager)));
        assertEquals("Mountain lake", pager.getSupportActionBar().getTitle());

        // Swiping left moves to page 2, Glacier, whose caption is then shown in the caption view.
        swipeLeft(pager.findViewById(R.id.pager));
        waitUntil("the second photo", () -> "2 of 3".equals(subtitle(pager)));
        assertEquals("Glacier", pager.getSupportActionBar().getTitle());
        assertEquals("The glacier from the hut", text(pager, R.id.caption));
    }

    @Test
    public void slideshowTurnsThePagesByItselfAndWrapsAround() {
        PhotoSetActivity gallery = openAlpsGallery();
        clickMenu(gallery, R.id.menu_slideshow);
        PhotoSetPagerActivity pager = followStartedActivity(PhotoSetPagerActivity.class);
        waitUntil("the first photo", () -> "1 of 3".equals(subtitle(pager)));
        // Reads the slideshow interval from the app config so each loop step advances the main
        // looper's clock by exactly one interval.
        Duration step = Duration.ofMillis(app().getConfig().getSlidehowSpeed());

        // Three steps over three photos go 1 to 2 to 3 and then back to 1, which shows the
        // slideshow wraps from the last page to the first.
        for (String expected : new String[] {"2 of 3", "3 of 3", "1 of 3"}) {
            // idleFor advances Robolectric's clock and runs the main-looper tasks that fall due,
            // which lets the slideshow turn one page.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            waitUntil(expected, () -> expected.equals(subtitle(pager)));
        }
    }

    @Test
    public void photoInfoShowsThePropertiesAndTheExifTags() {
        PhotoSetPagerActivity pager = openPagerAt("Mountain lake");
        clickMenu(pager, R.id.menu_info);
        PhotoInfoActivity info = followStartedActivity(PhotoInfoActivity.class);
        // The first tab lists the properties, including the caption and a path of categories.
        waitUntil("the properties", () -> showsText(screen(info), "Morning light on the lake"));
        assertTrue(showsText(screen(info), "Mountains >> Landscapes >> Nature"));

        TabLayout tabs = info.findViewById(R.id.tabs);
        // Selecting the second tab moves the ViewPager to page 1, where the EXIF tags are listed.
        tabs.getTabAt(1).select();
        ViewPager pages = info.findViewById(R.id.main_pager);
        waitUntil("the EXIF tags", () -> pages.getCurrentItem() == 1 && showsText(screen(info), "Camera make")
                && showsText(screen(info), "StubCam") && showsText(screen(info), "1/250 s"));
    }

    @Test
    public void editedTitleAndCaptionShowInThePagerAndComeBackFromTheServer() {
        PhotoSetPagerActivity pager = openPagerAt("Mountain lake");
        clickMenu(pager, R.id.menu_edit);
        PhotoPreferencesActivity edit = followStartedActivity(PhotoPreferencesActivity.class);
        EditText title = edit.findViewById(R.id.title);
        // Waits for the editor to load the photo before typing, so the loaded values cannot
        // overwrite the new text.
        waitUntil("the photo to load", () -> "Mountain lake".equals(title.getText().toString()));
        title.setText("Lake at dawn");
        ((EditText) edit.findViewById(R.id.caption)).setText("First light on the water");
        edit.findViewById(R.id.save).performClick();
        // deliverResult hands the editor's result back to the pager, which then shows the new
        // title and caption.
        deliverResult(pager, edit);

        waitUntil("the new title", () -> "Lake at dawn".equals(pager.getSupportActionBar().getTitle()));
        assertEquals("First light on the water", text(pager, R.id.caption));

        // Reopening the editor shows the stored values, so the save reached the stored data and
        // not only the pager's views.
        clickMenu(pager, R.id.menu_edit);
        PhotoPreferencesActivity again = followStartedActivity(PhotoPreferencesActivity.class);
        waitUntil("the stored title", () -> "Lake at dawn".equals(text(again, R.id.title)));
        assertEquals("First light on the water", text(again, R.id.caption));

        // Edits the second photo to check that the pager stays on the edited page after the result
        // comes back.
        swipeLeft(pager.findViewById(R.id.pager));
        waitUntil("the second photo", () -> "Glacier".equals(pager.getSupportActionBar().getTitle()));
        clickMenu(pager, R.id.menu_edit);
        PhotoPreferencesActivity glacier = followStartedActivity(PhotoPreferencesActivity.class);
        waitUntil("the second photo to load", () -> "Glacier".equals(text(glacier, R.id.title)));
        ((EditText) glacier.findViewById(R.id.caption)).setText("Ice and rock");
        glacier.findViewById(R.id.save).performClick();
        deliverResult(pager, glacier);
        waitUntil("the edited photo still in view", () -> "Ice and rock".equals(text(pager, R.id.caption)));
        assertEquals("Glacier", pager.getSupportActionBar().getTitle());
    }

    @Test
    public void playingAVideoOpensThePlayerWithThePlaybackUrlOfTheServer() {
        PhotoSetPagerActivity pager = openPagerAt("Cable car");
        View play = findShown(screen(pager), R.id.play);
        assertNotNull(play);
        play.performClick();
        // Waits for a started activity because the player is not started synchronously by the
        // click.
        waitUntil("the player", () -> shadowOf(app()).peekNextStartedActivity() != null);
        VideoPlayerActivity player = followStartedActivity(VideoPlayerActivity.class);

        assertEquals("Cable car", player.getSupportActionBar().getTitle());
        String uri = shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
        // The URI must point at the test server's image path for photo 103 and carry a token
        // query; only the prefix and these parts are checked.
        assertTrue(uri, uri.startsWith(server.baseUrl() + "/img/p103-") && uri.contains(".mp4?token="));
    }

    /**
     * Waits on the title rather than the subtitle, since the chosen photo can be on any page.
     */
    private PhotoSetPagerActivity openPagerAt(String photoTitle) {
        PhotoSetActivity gallery = openAlpsGallery();
        clickItem(screen(gallery), photoTitle);
        PhotoSetPagerActivity pager = followStartedActivity(PhotoSetPagerActivity.class);
        waitUntil(photoTitle, () -> photoTitle.equals(pager.getSupportActionBar().getTitle()));
        return pager;
    }

    /** Drags a finger from right to left across the view. */
    private static void swipeLeft(View view) {
        // Every event shares one down time, and each event time is offset from it.
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Drags at mid-height from 90% to 10% of the width, a long enough horizontal move for the
        // ViewPager to page.
        float from = view.getWidth() * 0.9f;
        float to = view.getWidth() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten evenly spaced moves, 10 ms apart; on a 1000 px wide view x goes 820, 740, and so on
        // down to 100.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        // The up comes 110 ms after the down, 10 ms after the last move, and ends the drag at the
        // 10% mark.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static String subtitle(PhotoSetPagerActivity pager) {
        CharSequence subtitle = pager.getSupportActionBar().getSubtitle();
        // A missing subtitle stays null rather than becoming text, so comparisons such as "1 of
        // 3".equals(...) simply fail while polling.
        return subtitle == null ? null : subtitle.toString();
    }

    private static View findShown(View view, int id) {
        // isShown also checks the ancestors, so a view with this id that is hidden or inside a
        // hidden parent is skipped.
        return findFirst(view, View.class, candidate -> candidate.getId() == id && candidate.isShown());
    }
}
