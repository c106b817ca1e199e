/*
 * Models one group of the hierarchy: counts of what it holds and the list of its elements, each
 * element a Group or a PhotoSet, so groups nest into a tree.
 */
package com.draroza.zenfolio.model.dto;

import java.util.List;

/**
 * A group: holds photo sets and other groups (elements) and forms the user's hierarchy.
 */
public class Group extends GroupElement {
    private static final long serialVersionUID = 1L;

    public static final String NAME = "Group";

    private int immediateChildrenCount;
    private int collectionCount;
    private int subGroupCount;
    private int galleryCount;
    private int photoCount;
    /**
     * Each entry is typed by its own "$type", so a subgroup can hold further elements to any
     * depth.
     */
    private List<GroupElement> elements;

    public Group() {
        super(NAME);
    }

    public int getImmediateChildrenCount() {
        return immediateChildrenCount;
    }

    public void setImmediateChildrenCount(int immediateChildrenCount) {
        this.immediateChildrenCount = immediateChildrenCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    public int getSubGroupCount() {
        return subGroupCount;
    }

    public void setSubGroupCount(int subGroupCount) {
        this.subGroupCount = subGroupCount;
    }

    public int getGalleryCount() {
        return galleryCount;
    }

    public void setGalleryCount(int galleryCount) {
        this.galleryCount = galleryCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public List<GroupElement> getElements() {
        return elements;
    }

    public void setElements(List<GroupElement> elements) {
        this.elements = elements;
    }
}
