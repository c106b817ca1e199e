package com.draroza.zenfolio.model.dto;

/**
 * New values for a photo's text fields; fields left null are not changed.
 */
public class PhotoUpdater extends TaggedTextUpdater {
    private static final long serialVersionUID = 1L;

    private String copyright;
    private String fileName;

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
