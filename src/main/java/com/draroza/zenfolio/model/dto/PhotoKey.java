package com.draroza.zenfolio.model.dto;

import java.io.Serializable;
import java.util.Objects;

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

    /**
     * Keys are equal when they name the same photo and background, so a key rebuilt from a
     * parcel finds its match in a list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoKey)) {
            return false;
        }
        PhotoKey other = (PhotoKey) o;
        return photoId == other.photoId && Objects.equals(backgroundId, other.backgroundId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(photoId, backgroundId);
    }
}
