package com.draroza.zenfolio.browser.lib.uploadservice;

import java.io.Serializable;

/**
 * Where an upload stands, as carried by every status broadcast. totalBytes is -1 when the body's
 * length is not known.
 */
public class UploadInfo implements Serializable {

    private final String uploadId;
    private final long uploadedBytes;
    private final long totalBytes;

    UploadInfo(String uploadId, long uploadedBytes, long totalBytes) {
        this.uploadId = uploadId;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    public String getUploadId() {
        return uploadId;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
