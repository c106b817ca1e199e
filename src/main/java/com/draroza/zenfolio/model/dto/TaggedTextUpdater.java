package com.draroza.zenfolio.model.dto;

import java.util.List;

/**
 * New title, caption, keywords and categories; fields left null are not changed. Base of the
 * updaters of photo sets and photos.
 */
public class TaggedTextUpdater extends TextUpdater {
    private static final long serialVersionUID = 1L;

    private List<String> keywords;
    private List<Integer> categories;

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
}
