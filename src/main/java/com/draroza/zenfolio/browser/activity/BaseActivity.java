package com.draroza.zenfolio.browser.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.fragment.dialog.ProgressFragment;
import com.draroza.zenfolio.browser.utils.DialogHelper;
import com.draroza.zenfolio.model.dto.PhotoSet;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Base of every screen: owns a set of Rx subscriptions that ends with the activity, and shows
 * progress, snack bars, toasts and info dialogs for itself and its fragments.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String PROGRESS_TAG = "progress";

    private final CompositeSubscription compositeSubscription = new CompositeSubscription();

    private boolean immersiveMode;

    private boolean progressVisible;

    public ZenfolioApplication getMyApplication() {
        return (ZenfolioApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A progress dialog restored from the saved state has no work left to hide it.
        dismissProgress();
    }

    protected void subscribe(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    @Override
    protected void onDestroy() {
        // Cleared before the fragments are destroyed, so work that hides its progress dialog on
        // unsubscribe can still do so.
        compositeSubscription.clear();
        super.onDestroy();
    }

    /**
     * Queues the media for upload to the photo set (null: the user's default upload gallery) under
     * the signed-in user's name.
     */
    public void addMediaToUpload(UploadManager uploadManager, PhotoSet photoSet, Uri... uris) {
        String username = getMyApplication().getAuthManager().getCurrentUsername();
        subscribe(uploadManager.add(photoSet, null, username, uris)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        added -> showToast(getText(R.string.media_added_to_upload_queue)),
                        throwable -> {
                            Timber.d(throwable, "Error while adding media to upload queue!");
                            showToast(getText(R.string.error_while_adding_media_to_upload_queue));
                        }));
    }

    public void showProgress(boolean visible) {
        showProgress(-1, visible);
    }

    /**
     * Shows or hides the progress dialog; messageId -1 shows the default loading message. Only one
     * dialog is shown at a time, and hiding it hides it whoever showed it.
     */
    public void showProgress(int messageId, boolean visible) {
        if (visible) {
            if (!progressVisible) {
                progressVisible = true;
                ProgressFragment.show(this, messageId != -1 ? messageId : R.string.loading_label,
                        getSupportFragmentManager().beginTransaction(), PROGRESS_TAG);
            }
        } else if (progressVisible) {
            progressVisible = false;
            if (!dismissProgress()) {
                // The dialog's transaction has not run yet, so it is dismissed right after it.
                getWindow().getDecorView().post(() -> {
                    if (!progressVisible) {
                        dismissProgress();
                    }
                });
            }
        }
    }

    private boolean dismissProgress() {
        Fragment shown = getSupportFragmentManager().findFragmentByTag(PROGRESS_TAG);
        if (shown != null) {
            ((DialogFragment) shown).dismissAllowingStateLoss();
        }
        return shown != null;
    }

    public void showSnackBar(int viewId, int resId) {
        showSnackBar(viewId, getText(resId));
    }

    public void showSnackBar(int viewId, CharSequence message) {
        View view = findViewById(viewId);
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    public void showToast(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showInfoDialog(int title, int message) {
        DialogHelper.showInfoDialog(this, getSupportFragmentManager(), title, message);
    }

    public void showInfoDialog(CharSequence title, CharSequence message) {
        DialogHelper.showInfoDialog(this, getSupportFragmentManager(), title, message);
    }

    /**
     * In immersive mode the status and navigation bars stay hidden until the user swipes them in.
     */
    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
        applyImmersiveMode();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system shows the bars again when the window loses focus, so they are hidden again.
        if (hasFocus && immersiveMode) {
            applyImmersiveMode();
        }
    }

    private void applyImmersiveMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(immersiveMode
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
