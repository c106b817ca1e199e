/*
 * Mutable holder for a username, root group id, application mode string and upload gallery id. Its
 * fields start null and are package-private, so classes in this package can set them without the
 * setters.
 */
package com.draroza.zenfolio.core;

public class UserConfig {

    String username;
    Long rootGroupId;
    String applicationMode;
    Long uploadGalleryId;

    public UserConfig() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getRootGroupId() {
        return rootGroupId;
    }

    public void setRootGroupId(Long rootGroupId) {
        this.rootGroupId = rootGroupId;
    }

    public String getApplicationMode() {
        return applicationMode;
    }

    public void setApplicationMode(String applicationMode) {
        this.applicationMode = applicationMode;
    }

    public Long getUploadGalleryId() {
        return uploadGalleryId;
    }

    public void setUploadGalleryId(Long uploadGalleryId) {
        this.uploadGalleryId = uploadGalleryId;
    }
}
