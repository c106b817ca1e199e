package com.draroza.zenfolio.model.dto;

import java.util.List;

/**
 * A group: holds photo sets and other groups (elements) and forms the user's hierarchy.
 */
public class Group extends GroupElement {
    private static final long serialVersionUID = 1L;

    public static final String NAME = "Group";

    private DateTime createdOn;
    private DateTime modifiedOn;
    private String pageUrl;
    private Photo titlePhoto;
    private String mailboxId;
    private int immediateChildrenCount;
    private int textCn;
    private String caption;
    private int collectionCount;
    private int subGroupCount;
    private int galleryCount;
    private int photoCount;
    private List<Long> parentGroups;
    private List<GroupElement> elements;

    public Group() {
        super(NAME);
    }

    public DateTime getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(DateTime createdOn) {
        this.createdOn = createdOn;
    }

    public DateTime getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(DateTime modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public Photo getTitlePhoto() {
        return titlePhoto;
    }

    public void setTitlePhoto(Photo titlePhoto) {
        this.titlePhoto = titlePhoto;
    }

    public String getMailboxId() {
        return mailboxId;
    }

    public void setMailboxId(String mailboxId) {
        this.mailboxId = mailboxId;
    }

    public int getImmediateChildrenCount() {
        return immediateChildrenCount;
    }

    public void setImmediateChildrenCount(int immediateChildrenCount) {
        this.immediateChildrenCount = immediateChildrenCount;
    }

    public int getTextCn() {
        return textCn;
    }

    public void setTextCn(int textCn) {
        this.textCn = textCn;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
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

    public List<Long> getParentGroups() {
        return parentGroups;
    }

    public void setParentGroups(List<Long> parentGroups) {
        this.parentGroups = parentGroups;
    }

    public List<GroupElement> getElements() {
        return elements;
    }

    public void setElements(List<GroupElement> elements) {
        this.elements = elements;
    }
}
