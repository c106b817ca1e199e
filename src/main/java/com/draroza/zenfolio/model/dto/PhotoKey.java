package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

/**
 * Names a photo for favorites: its id, and the background id of a green-screen photo (null for
 * others).
 */
public class PhotoKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private long photoId;
    private Long backgroundId;

    public PhotoKey() {
    }

    public PhotoKey(long photoId, Long backgroundId) {
        this.photoId = photoId;
        this.backgroundId = backgroundId;
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public Long getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(Long backgroundId) {
        this.backgroundId = backgroundId;
    }
}
