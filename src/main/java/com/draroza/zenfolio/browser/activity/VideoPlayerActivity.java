/*
 * Plays a video from the launching intent's data URI, full screen, in a VideoView with a
 * MediaController. A progress view shows until the player is prepared, and an error view shows if
 * loading fails. toolbarVisible tracks the toolbar, and each touch-down on the video flips it
 * through showToolbar. Showing the toolbar schedules an auto-hide on the shared Handler after
 * HIDE_TOOLBAR_TIMEOUT, and every showToolbar call first clears that Handler, so at most one hide
 * is pending. createIntent builds the launching intent, and the options menu shares the same URI
 * as a video VIEW intent.
 */
package com.draroza.zenfolio.browser.activity;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;

import timber.log.Timber;

public class VideoPlayerActivity extends BaseActivity {

    /**
     * Extra key used by both createIntent and onCreate; the title travels under it only when it is
     * non-empty.
     */
    private static final String ARG_TITLE = "title";
    /**
     * Set from the intent data in onCreate and reused by createShareIntent, so the share action
     * points at the video being played.
     */
    private Uri uri;
    private MediaController mediaController;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.video_view)
    VideoView videoView;

    @BindView(R.id.progress)
    View progress;

    @BindView(R.id.error)
    View error;

    /**
     * Delayed hide callbacks are posted here; showToolbar's removeCallbacksAndMessages(null)
     * clears everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Milliseconds the toolbar stays up after being shown before the queued hide runs.
     */
    private static final long HIDE_TOOLBAR_TIMEOUT = 3000;

    /**
     * Mirrors whether the action bar is shown; the touch handler reads this flag instead of
     * querying the action bar.
     */
    boolean toolbarVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before the layout is inflated and set again in
        // onConfigurationChanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        // Binding must follow setContentView so the toolbar, video, progress and error views
        // exist; each bound field is null before this.
        ButterKnife.bind(this);

        // enableTransitionType needs API 16; the layout must also give the coordinator a
        // LayoutTransition, or getLayoutTransition returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewGroup mContainer = (ViewGroup) findViewById(R.id.coordinator);
            mContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar starts visible and is scheduled to hide after HIDE_TOOLBAR_TIMEOUT, which
        // also sets toolbarVisible to false.
        setImmersiveMode(true);
        postHideToolbar();

        // Intent data can be null when the activity is started without a data URI; it is passed
        // unchanged to setVideoURI below.
        uri = getIntent().getData();
        String title = getIntent().getStringExtra(ARG_TITLE);
        // An absent or empty title leaves the action bar's existing title in place.
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }
        error.setVisibility(View.GONE);
        mediaController = new MediaController(this);
        // A timeout of 0 means the controller is not hidden automatically after a delay.
        mediaController.show(0);
        // Only onDown acts, so each touch-down toggles the toolbar. Every callback returns false,
        // so the detector never reports an event as consumed.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (toolbarVisible) {
                    showToolbar(false);
                } else {
                    showToolbar(true);
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // The listener returns the detector's result, which is false for these gestures, so the
        // VideoView's own touch handling still runs.
        videoView.setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));
        videoView.setMediaController(mediaController);
        // Anchoring to the VideoView positions the controller over the video.
        mediaController.setAnchorView(videoView);
        // Progress stays visible until either the prepared listener or the error listener clears
        // it.
        progress.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(mp -> {
            progress.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            // Hides the toolbar as soon as playback is ready; going through showToolbar also
            // cancels the pending auto-hide.
            showToolbar(false);
        });
        // Returning true marks the error as handled, so the VideoView shows no dialog of its own
        // and the error view is the only feedback.
        videoView.setOnErrorListener((mp, what, extra) -> {
            progress.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            Timber.e("Video loading failed!");
            return true;
        });
        // start() right after setVideoURI requests playback, which begins once preparation
        // completes.
        videoView.setVideoURI(uri);
        videoView.start();
    }

    private void showToolbar(boolean show) {
        // Drop any pending auto-hide before changing the toolbar state
        handler.removeCallbacksAndMessages(null);

        // Only the show branch queues a new hide, so a hidden toolbar stays hidden until the next
        // touch-down.
        if (show) {
            getSupportActionBar().show();
            toolbarVisible = true;
            postHideToolbar();
        } else {
            getSupportActionBar().hide();
            toolbarVisible = false;
        }
    }

    /**
     * Queues one hide after HIDE_TOOLBAR_TIMEOUT: a touch at t=0 shows the toolbar and hides it at
     * t=3000 ms, unless another showToolbar call clears the queue first.
     */
    private void postHideToolbar() {
        handler.postDelayed(() -> {
            showToolbar(false);
        }, HIDE_TOOLBAR_TIMEOUT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_video_player, menu);
        // The menu item may have no share provider, hence the null check; the share intent is
        // built once, when the menu is created.
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }

        return true;
    }

    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, this.uri);
        shareIntent.setDataAndType(uri, "video/*");
        return shareIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow enabled in onCreate simply closes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles a configuration change itself instead of being
        // recreated, and reapplies full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Builds the intent that onCreate reads: the video URI as data, plus the title extra only when
     * non-empty (a title of "" leaves the extra out).
     */
    public static Intent createIntent(Context context, Uri videoUri, String title) {
        Intent i = new Intent(context, VideoPlayerActivity.class).setData(videoUri);
        if (!TextUtils.isEmpty(title)) {
            i.putExtra(ARG_TITLE, title);
        }

        return i;
    }
}
