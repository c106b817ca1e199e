package com.draroza.zenfolio.browser.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.fragment.dialog.ProgressFragment;
import com.draroza.zenfolio.browser.utils.DialogHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.PhotoSet;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Base of every screen: owns a set of Rx subscriptions that ends with the activity, shows
 * progress, snack bars, toasts and info dialogs for itself and its fragments, and hands its
 * fragments the application's services.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String PROGRESS_TAG = "progress";

    private final CompositeSubscription compositeSubscription = new CompositeSubscription();

    private boolean immersiveMode;

    private boolean progressVisible;

    private boolean upFinishes;

    public ZenfolioApplication getMyApplication() {
        return (ZenfolioApplication) getApplication();
    }

    public ImageLoader getImageLoader() {
        return getMyApplication().getImageLoader();
    }

    public Model getModel() {
        return getMyApplication().getModel();
    }

    public AuthManager getAuthManager() {
        return getMyApplication().getAuthManager();
    }

    public ApplicationMode getApplicationMode() {
        return getMyApplication().getApplicationMode();
    }

    public Config getConfig() {
        return getMyApplication().getConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A progress dialog restored from the saved state has no work left to hide it.
        dismissProgress();
    }

    /**
     * Makes the layout's toolbar (R.id.toolbar) the action bar, with an Up button that closes the
     * screen.
     */
    protected void setToolbarWithUpButton() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        upFinishes = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (upFinishes && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void subscribe(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    /**
     * Runs the work on an io thread with the progress dialog (progressMessageId) shown until it
     * ends. Its result goes to onResult on the main thread; a failure is logged with errorLog and
     * shown in a snack bar (errorMessageId).
     */
    protected <T> void subscribeWithProgress(Observable<T> work, int progressMessageId, Action1<? super T> onResult,
                                             String errorLog, int errorMessageId) {
        subscribe(work
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(progressMessageId, true))
                .doOnUnsubscribe(() -> showProgress(false))
                .subscribe(onResult, throwable -> {
                    Timber.d(throwable, errorLog);
                    showSnackBar(android.R.id.content, errorMessageId);
                }));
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
