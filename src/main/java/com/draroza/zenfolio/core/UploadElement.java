/*
 * Mutable record of one upload: the content URI, target photo set, upload id, status, owning
 * username and a time in milliseconds. Every field holds a boxed or reference value that stays
 * null until set. toString leaves out the time.
 */
package com.draroza.zenfolio.core;

import android.net.Uri;

public class UploadElement {

    /**
     * Only id is private; the other fields are package-private and can be set directly by classes
     * in this package.
     */
    private Long id;
    Uri uri;
    Long photoSetId;
    String uploadId;
    Status status;
    Long dateInMiliseconds;
    String username;

    public UploadElement() {
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Long getPhotoSetId() {
        return photoSetId;
    }

    public void setPhotoSetId(Long photoSetId) {
        this.photoSetId = photoSetId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDateInMiliseconds() {
        return dateInMiliseconds;
    }

    public void setDateInMiliseconds(Long dateInMiliseconds) {
        this.dateInMiliseconds = dateInMiliseconds;
    }

    @Override
    public String toString() {
        return "UploadElement{" + "id=" + id + ", uri=" + uri + ", photoSetId=" + photoSetId + ", uploadId='" + uploadId + '\'' + ", username='" + username + '\'' + ", status=" + status + '}';
    }

    /**
     * No order between these states is enforced, and setStatus accepts any value at any time.
     */
    public enum Status {
        ADDED, PENDING, COMPLETED, FAILED
    }
}
