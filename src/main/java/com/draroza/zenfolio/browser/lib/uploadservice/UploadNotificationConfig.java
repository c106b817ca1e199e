package com.draroza.zenfolio.browser.lib.uploadservice;

/**
 * How UploadService shows an upload in the notification area: the title shown in every state, the
 * notification channel (needed from Android O on) and whether the end of the upload rings.
 */
public class UploadNotificationConfig {

    private String title;
    private String notificationChannelId;
    private boolean ringToneEnabled = true;

    public UploadNotificationConfig() {
    }

    UploadNotificationConfig(UploadNotificationConfig other) {
        this.title = other.title;
        this.notificationChannelId = other.notificationChannelId;
        this.ringToneEnabled = other.ringToneEnabled;
    }

    public UploadNotificationConfig setTitleForAllStatuses(String title) {
        this.title = title;
        return this;
    }

    public UploadNotificationConfig setNotificationChannelId(String notificationChannelId) {
        this.notificationChannelId = notificationChannelId;
        return this;
    }

    public UploadNotificationConfig setRingToneEnabled(boolean ringToneEnabled) {
        this.ringToneEnabled = ringToneEnabled;
        return this;
    }

    String getTitle() {
        return title;
    }

    String getNotificationChannelId() {
        return notificationChannelId;
    }

    boolean isRingToneEnabled() {
        return ringToneEnabled;
    }
}
