package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A photo set: a gallery, which holds its photos, or a collection, which links to photos of
 * galleries.
 */
public class PhotoSet extends GroupElement {
    private static final long serialVersionUID = 1L;

    public static final String NAME = "PhotoSet";

    private DateTime createdOn;
    private DateTime modifiedOn;
    private String pageUrl;
    private Photo titlePhoto;
    private String mailboxId;
    private int textCn;
    private int photoListCn;
    private String caption;
    private Integer photoCount;
    private Integer imageCount;
    private Integer videoCount;
    private long photoBytes;
    private int views;
    private PhotoSetType type;
    private int featuredIndex;
    private boolean randomTitlePhoto;
    private List<Long> parentGroups;
    private List<Photo> photos;
    private List<String> keywords;
    private List<Integer> categories;
    private String uploadUrl;
    private String videoUploadUrl;
    private Long pricingKey;

    public PhotoSet() {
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

    public int getTextCn() {
        return textCn;
    }

    public void setTextCn(int textCn) {
        this.textCn = textCn;
    }

    public int getPhotoListCn() {
        return photoListCn;
    }

    public void setPhotoListCn(int photoListCn) {
        this.photoListCn = photoListCn;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Integer getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(Integer photoCount) {
        this.photoCount = photoCount;
    }

    public Integer getImageCount() {
        return imageCount;
    }

    public void setImageCount(Integer imageCount) {
        this.imageCount = imageCount;
    }

    public Integer getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public long getPhotoBytes() {
        return photoBytes;
    }

    public void setPhotoBytes(long photoBytes) {
        this.photoBytes = photoBytes;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public PhotoSetType getType() {
        return type;
    }

    public void setType(PhotoSetType type) {
        this.type = type;
    }

    public int getFeaturedIndex() {
        return featuredIndex;
    }

    public void setFeaturedIndex(int featuredIndex) {
        this.featuredIndex = featuredIndex;
    }

    @JsonProperty("IsRandomTitlePhoto")
    public boolean getRandomTitlePhoto() {
        return randomTitlePhoto;
    }

    @JsonProperty("IsRandomTitlePhoto")
    public void setRandomTitlePhoto(boolean randomTitlePhoto) {
        this.randomTitlePhoto = randomTitlePhoto;
    }

    public List<Long> getParentGroups() {
        return parentGroups;
    }

    public void setParentGroups(List<Long> parentGroups) {
        this.parentGroups = parentGroups;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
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

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getVideoUploadUrl() {
        return videoUploadUrl;
    }

    public void setVideoUploadUrl(String videoUploadUrl) {
        this.videoUploadUrl = videoUploadUrl;
    }

    public Long getPricingKey() {
        return pricingKey;
    }

    public void setPricingKey(Long pricingKey) {
        this.pricingKey = pricingKey;
    }
}
