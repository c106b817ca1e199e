/*
 * Holds one photo set's data for Jackson to read and write through plain getter/setter pairs, with
 * no checks or copies. The only constructor hands NAME to GroupElement's constructor, so every set
 * built here passes that name up the class chain. Only the random-title-photo flag has a pinned
 * JSON name.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A photo set: a gallery, which holds its photos, or a collection, which links to photos of
 * galleries.
 */
public class PhotoSet extends GroupElement {
    private static final long serialVersionUID = 1L;

    /**
     * Public, and equal to the class's simple name; the constructor passes it to GroupElement.
     */
    public static final String NAME = "PhotoSet";

    private int photoListCn;
    /**
     * The three counts are boxed, so a set loaded without them keeps null, unlike photoListCn and
     * views, which read 0.
     */
    private Integer photoCount;
    private Integer imageCount;
    private Integer videoCount;
    /**
     * A long, so byte totals above 2,147,483,647 still fit.
     */
    private long photoBytes;
    private int views;
    private PhotoSetType type;
    private int featuredIndex;
    private boolean randomTitlePhoto;
    private List<Photo> photos;
    private List<String> keywords;
    private List<Integer> categories;
    private String uploadUrl;
    private String videoUploadUrl;
    private Long pricingKey;

    /**
     * Jackson needs this no-argument constructor to build sets from JSON, and as the only
     * constructor it makes sure no set is built without passing NAME up.
     */
    public PhotoSet() {
        super(NAME);
    }

    public int getPhotoListCn() {
        return photoListCn;
    }

    public void setPhotoListCn(int photoListCn) {
        this.photoListCn = photoListCn;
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

    /**
     * From the getter name getRandomTitlePhoto, Jackson would derive randomTitlePhoto; the
     * annotation on both accessors fixes the name IsRandomTitlePhoto instead.
     */
    @JsonProperty("IsRandomTitlePhoto")
    public boolean getRandomTitlePhoto() {
        return randomTitlePhoto;
    }

    @JsonProperty("IsRandomTitlePhoto")
    public void setRandomTitlePhoto(boolean randomTitlePhoto) {
        this.randomTitlePhoto = randomTitlePhoto;
    }

    /**
     * Returns the stored list itself, or null when none was set; the class never makes an empty
     * one.
     */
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
