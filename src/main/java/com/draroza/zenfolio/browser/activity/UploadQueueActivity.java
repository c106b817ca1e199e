/*
 * Manages the upload screen, switching between the pending upload queue and the upload history.
 * Two radio buttons in a segmented control swap the fragment in the container. When the activity
 * is opened by a share intent from another app, the shared media URIs are first added to the
 * upload manager. The activity acts as the queue fragment's listener: it gives the fragment the
 * application's loader, auth manager, model, config and upload manager. It rewrites the toolbar
 * subtitle from the queue size and target title the fragment reports.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.fragment.UploadHistoryFragment;
import com.draroza.zenfolio.browser.fragment.UploadQueueFragment;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.utils.FormatUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Collection;
import java.util.List;

public class UploadQueueActivity extends BaseActivity implements UploadQueueFragment.OnUploadQueueFragmentInteractionListener {

    /**
     * Written by createIntent; onCreate does not read it.
     */
    private static final String ARG_USERNAME = "username";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.upload_queue_btn)
    RadioButton uploadQueueBtn;
    @BindView(R.id.upload_history_btn)
    RadioButton uploadHistoryBtn;
    @BindView(R.id.segment_control)
    SegmentedGroup segmentControl;

    /**
     * Both fragments are kept for the activity's lifetime so switching tabs reuses the same
     * instances instead of creating new ones.
     */
    private UploadQueueFragment uploadQueueFragment;
    private UploadHistoryFragment uploadHistoryFragment;

    /**
     * Records which segment was last selected; onViewClicked sets it on every tab switch.
     */
    private ViewState currentState = ViewState.UPLOAD_QUEUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_queue);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setImmersiveMode(true);

        // is event from others
        Intent intent = getIntent();
        // Shared content arrives as a single or multiple send action; both are handled the same
        // way, by converting the extracted URI list to an array and queueing it with a null second
        // argument.
        if (intent != null && (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
            List<Uri> uriList = Intents.getUrisFromPickMediaIntentResult(intent);
            addMediaToUpload(getUploadManager(), null, uriList.toArray( new Uri[0]));
        }

        // On a fresh start the queue fragment is shown and the history fragment is created but not
        // yet attached.
        if (savedInstanceState == null) {
            uploadQueueFragment = (UploadQueueFragment) UploadQueueFragment.createInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, uploadQueueFragment).commit();
            uploadHistoryFragment = (UploadHistoryFragment) UploadHistoryFragment.createInstance();
        } else {
            Object shown = getSupportFragmentManager().findFragmentById(R.id.container);
            // After recreation only the fragment in the container is restored, so that one is
            // reused and the other is created anew; e.g. if history was showing, the queue
            // fragment is a new instance.
            uploadQueueFragment = shown instanceof UploadQueueFragment ? (UploadQueueFragment) shown : (UploadQueueFragment) UploadQueueFragment.createInstance();
            uploadHistoryFragment = shown instanceof UploadHistoryFragment ? (UploadHistoryFragment) shown : (UploadHistoryFragment) UploadHistoryFragment.createInstance();
        }

        toolbar.setClickable(true);
        // Tapping anywhere on the toolbar forwards to the queue fragment's gallery selection, even
        // while the history tab is displayed.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadQueueFragment.onMenuSelectUploadGallery();
            }
        });

        // The queue button is marked checked on every creation, matching the initial currentState
        // of UPLOAD_QUEUE.
        uploadQueueBtn.setChecked(true);
    }

    /**
     * Exposes the queue fragment instance held by this activity.
     */
    public UploadQueueFragment getUploadQueueFragment() {
        return uploadQueueFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Packs the username under ARG_USERNAME; this activity does not use it afterwards.
     */
    public static Intent createIntent(Context context, String username) {
        return new Intent(context, UploadQueueActivity.class)
                .putExtra(ARG_USERNAME, username);
    }

    @Override
    public ImageLoader getImageLoader() {
        return getMyApplication().getImageLoader();
    }

    @Override
    public AuthManager getAuthManager() {
        return getMyApplication().getAuthManager();
    }

    @Override
    public void onLoadUploadQueue(Collection<UploadManager.UploadQueueElement> uploadQueue, String title) {
        // Three subtitle forms: title "Trip" with 3 items gives "Upload to Trip (" +
        // formatItems(3) + ")"; title "Trip" with an empty queue gives "Upload to Trip"; an empty
        // title gives only formatItems(size).
        if (title.length() > 0) {
            if (uploadQueue.size() > 0) {
                getSupportActionBar().setSubtitle("Upload to " + title
                        + " ("
                        + FormatUtils.formatItems(uploadQueue.size())
                        + ")"
                );
            } else {
                getSupportActionBar().setSubtitle("Upload to " + title);
            }
        } else {
            getSupportActionBar().setSubtitle(FormatUtils.formatItems(uploadQueue.size()));
        }
    }

    @Override
    public Model getModel() {
        return getMyApplication().getModel();
    }

    @Override
    public Config getConfig() {
        return getMyApplication().getConfig();
    }

    @Override
    public UploadManager getUploadManager() {
        return getMyApplication().getUploadManager();
    }

    /**
     * One handler serves both segment buttons. Each branch updates currentState, replaces the
     * container's fragment and then sets the toolbar title and subtitle for that tab. The history
     * tab clears the subtitle. The queue tab restores the subtitle the queue fragment last
     * reported.
     */
    @OnClick({R.id.upload_history_btn, R.id.upload_queue_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.upload_history_btn:
                currentState = ViewState.UPLOAD_HISTORY;
                getSupportFragmentManager().beginTransaction().replace(R.id.container, uploadHistoryFragment).commit();
                getSupportActionBar().setTitle(uploadHistoryFragment.getTitle());
                getSupportActionBar().setSubtitle("");
                break;
            case R.id.upload_queue_btn:
                currentState = ViewState.UPLOAD_QUEUE;
                getSupportFragmentManager().beginTransaction().replace(R.id.container, uploadQueueFragment).commit();
                getSupportActionBar().setTitle("Upload Queue");
                getSupportActionBar().setSubtitle(uploadQueueFragment.getSubTitle());
                break;
        }
    }

    private void updateStatusBar() {
        switch (currentState) {
            case UPLOAD_QUEUE:

                break;
            case UPLOAD_HISTORY:

                break;
        }
    }

    @OnClick(R.id.segment_control)
    public void onViewClicked() {
    }
}
