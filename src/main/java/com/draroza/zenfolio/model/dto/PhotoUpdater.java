package com.draroza.zenfolio.model.dto;

import java.io.Serializable;
import java.util.List;

/**
 * New values for a photo's text fields; fields left null are not changed.
 */
public class PhotoUpdater implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String caption;
    private List<String> keywords;
    private List<Integer> categories;
    private String copyright;
    private String fileName;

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

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }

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
