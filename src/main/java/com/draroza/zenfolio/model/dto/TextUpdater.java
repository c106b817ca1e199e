package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

/**
 * New title and caption; fields left null are not changed. Base of the updaters of groups, photo
 * sets and photos.
 */
public class TextUpdater implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String caption;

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
