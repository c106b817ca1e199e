package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

/**
 * New title and caption for a group; fields left null are not changed.
 */
public class GroupUpdater implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String caption;

    public GroupUpdater() {
    }

    /**
     * Starts from the group's current title and caption.
     */
    public GroupUpdater(Group group) {
        this.title = group.getTitle();
        this.caption = group.getCaption();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
