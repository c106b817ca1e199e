package com.draroza.zenfolio.browser.lib.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the status broadcasts of UploadService and hands each to the matching callback. Register
 * it for the action UploadService.getActionBroadcast(context) and override the callbacks needed.
 */
public class UploadServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !UploadService.getActionBroadcast(context).equals(intent.getAction())) {
            return;
        }
        UploadInfo uploadInfo = (UploadInfo) intent.getSerializableExtra(UploadService.PARAM_UPLOAD_INFO);
        ServerResponse serverResponse = (ServerResponse) intent.getSerializableExtra(UploadService.PARAM_SERVER_RESPONSE);
        Exception exception = (Exception) intent.getSerializableExtra(UploadService.PARAM_EXCEPTION);

        switch (intent.getIntExtra(UploadService.PARAM_STATUS, 0)) {
            case UploadService.STATUS_IN_PROGRESS:
                onProgress(context, uploadInfo);
                break;
            case UploadService.STATUS_ERROR:
                onError(context, uploadInfo, serverResponse, exception);
                break;
            case UploadService.STATUS_COMPLETED:
                onCompleted(context, uploadInfo, serverResponse);
                break;
            case UploadService.STATUS_CANCELLED:
                onCancelled(context, uploadInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Bytes of the body sent so far.
     */
    public void onProgress(Context context, UploadInfo uploadInfo) {
    }

    /**
     * The upload failed: serverResponse is the server's answer when it gave an HTTP error code,
     * else null and exception says what went wrong.
     */
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
    }

    /**
     * The server answered with a success or redirect code.
     */
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
    }

    /**
     * The upload was stopped by UploadService.stopUpload or stopAllUploads.
     */
    public void onCancelled(Context context, UploadInfo uploadInfo) {
    }
}
