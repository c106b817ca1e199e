package com.draroza.zenfolio.model.dto;

/**
 * New values for a photo set's text fields; fields left null are not changed.
 */
public class PhotoSetUpdater extends TaggedTextUpdater {
    private static final long serialVersionUID = 1L;

    private String customReference;

    public String getCustomReference() {
        return customReference;
    }

    public void setCustomReference(String customReference) {
        this.customReference = customReference;
    }
}
