/*
 * Extends the connection status fragment so that network changes also pause or resume uploads.
 * When the connection drops during an upload, it shows a paused message and sets the upload
 * manager's needResume flag. When a later update sees a connection, it restarts the queue through
 * the upload queue fragment and clears the flag.
 */
package com.draroza.zenfolio.browser.fragment;

import android.net.NetworkInfo;

import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.browser.activity.BaseActivity;
import com.draroza.zenfolio.browser.activity.UploadQueueActivity;
import com.draroza.zenfolio.browser.core.UploadManager;

public class UploadStatusConnection extends ConnectionStatusFragment {

    @Override
    public void updateStatus(NetworkInfo network) {
        super.updateStatus(network);
        BaseActivity activity = (BaseActivity) getActivity();
        ZenfolioApplication myApp = activity.getMyApplication();
        UploadQueueActivity uploadActivity = (UploadQueueActivity) getActivity();
        UploadManager uploadManager = myApp.getUploadManager();
        boolean uploadingIsInProcess = UploadManager.isUploading();

        if (network == null || !network.isConnected()) {
            if (uploadingIsInProcess) {
                connectionText.setText("Uploads are paused, No network connection");
                // The flag lives on the shared upload manager, so the resume happens on whichever
                // later update finds the network connected.
                uploadManager.needResume = true;
            }
        } else {
            if (uploadManager.needResume) {
                if (uploadActivity instanceof UploadQueueActivity) {
                    uploadActivity.getUploadQueueFragment().onMenuUpload();
                    uploadManager.needResume = false;
                }
            }
        }
    }
}
