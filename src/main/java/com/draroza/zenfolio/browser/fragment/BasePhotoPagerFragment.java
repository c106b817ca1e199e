/*
 * Controls a photo pager screen's action bar and overlay views, hiding them on a timer or on tap,
 * and starts video playback for a photo. A Handler holds at most one pending
 * HideActionBarCallback, which hides the action bar and overlays after
 * Config.PHOTOSET_PAGER_ACTION_BAR_HIDE_TIMEOUT. onCreate schedules that callback, taps toggle the
 * bar and restart the timer when showing it, and onDestroy removes the callback. A video tap asks
 * the model for a playback URL sized to the screen, then opens the video player with that URL plus
 * an auth token. Subclasses supply the model, the auth manager and the overlay views to show or
 * hide.
 */
package com.draroza.zenfolio.browser.fragment;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.WindowManager;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.VideoPlayerActivity;
import com.draroza.zenfolio.browser.adapter.PhotoSetPagerViewAdapter;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.utils.TextUtils;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.VideoPlaybackMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BasePhotoPagerFragment extends BaseFragment implements PhotoSetPagerViewAdapter.OnPhotoSetPagerViewAdapterItemInteractionListener {

    private Handler handler = new Handler();
    private HideActionBarCallback hideActionBarCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This field must be set before scheduleHideActionBar runs, because that method posts and
        // removes this same instance.
        this.hideActionBarCallback = new HideActionBarCallback();
        scheduleHideActionBar();

        // The enter transition stays paused until onStartPostponedEnterTransition is called.
        postponeEnterTransition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending hide so the callback cannot reach the action bar after the fragment
        // is destroyed.
        cancelHideActionBar();
    }

    @Override
    public void onPhotoTouchInteraction(Photo photo, int position) {
        ActionBar ab = getBaseActivity().getSupportActionBar();
        if (ab != null) {
            // Showing the bar restarts the timeout, so it hides again unless tapped. Hiding it
            // does not cancel a callback that is already pending.
            if (ab.isShowing()) {
                ab.hide();
                showOverlayViews(false);
            } else {
                ab.show();
                showOverlayViews(true);
                scheduleHideActionBar();
            }
        }
    }

    @Override
    public void onVideoPlay(Photo photo, int position) {

        // The display size in pixels is passed to getVideoPlaybackUrl as the requested width and
        // height.
        Display defaultDisplay = ((WindowManager)(getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);

        int w = size.x;
        int h = size.y;

        // The URL is fetched on the IO scheduler and handled on the main thread. Progress appears
        // on subscribe and is cleared on unsubscribe, so it ends on success, on error and on early
        // unsubscription.
        subscribe(
                getModel().getVideoPlaybackUrl(photo.getId(), VideoPlaybackMode.Http, w, h)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> {
                            showProgress(R.string.obtaining_video, true);
                        })
                        .doOnUnsubscribe(() -> {
                            showProgress(false);
                        })
                        .subscribe(s -> {
                            // Falls back to the file name when the title is null or empty.
                            String title = !TextUtils.isEmpty(photo.getTitle()) ? photo.getTitle() : photo.getFileName();
                            playVideo(s, title);
                        }, throwable -> {
                            // On failure the user only sees a snack bar and no player is opened.
                            showSnackBar(android.R.id.content, R.string.error_while_loading_video);
                        })
        );

    }

    @Override
    public void onStartPostponedEnterTransition() {
        startPostponedEnterTransition();
    }

    //region Video method region
    private void playVideo(String videoUrl, @Nullable String title) {

        // encodedPath takes the URL string without re-escaping it. For a URL u and token t the
        // result is u?token=t. With no token, u is used unchanged.
        Uri.Builder uriBuilder = new Uri.Builder().encodedPath(videoUrl);
        String authToken = getAuthManager().getCurrentUserAuthtoken();
        if (!TextUtils.isEmpty(authToken)) {
            uriBuilder.appendQueryParameter("token", authToken);
        }

        Uri uri = uriBuilder.build();
        ContextCompat.startActivity(getContext(), VideoPlayerActivity.createIntent(getContext(), uri, title), null);
    }
    //endregion

    protected abstract void showOverlayViews(boolean show);

    public void cancelHideActionBar() {
        handler.removeCallbacks(this.hideActionBarCallback);
    }

    /**
     * Removing before posting keeps at most one pending hide, so each call restarts the full
     * timeout.
     */
    public void scheduleHideActionBar() {
        handler.removeCallbacks(this.hideActionBarCallback);
        handler.postDelayed(this.hideActionBarCallback, Config.PHOTOSET_PAGER_ACTION_BAR_HIDE_TIMEOUT);
    }

    protected abstract Model getModel();

    protected abstract AuthManager getAuthManager();

    /**
     * Runs on the thread of the Handler's looper and does nothing if the activity has no support
     * action bar.
     */
    private final class HideActionBarCallback implements Runnable {

        @Override
        public void run() {
            ActionBar ab = getBaseActivity().getSupportActionBar();
            if (ab != null) {
                ab.hide();
                showOverlayViews(false);
            }
        }
    }
}
