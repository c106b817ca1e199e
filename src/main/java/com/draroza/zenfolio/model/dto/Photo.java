/*
 * Carries one photo's data between the service's JSON and the app. Jackson builds it through the
 * implicit no-argument constructor, fills it through the setters and writes it back through the
 * getters. Each getter or setter reads or writes exactly one field, with no checks or copies.
 * Flags pass through FlagsJson's own serializer and deserializer, and the video flag is pinned to
 * the JSON name IsVideo on both accessors. Rotation is the only field given a starting value.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.EnumSet;
import java.util.List;

/**
 * A photo or video: a File with access control, texts and metadata. Dimensions, URLs and access
 * come at information level 1; caption, dates, keywords, categories, rotation and EXIF at level 2.
 * The video URL and the information level are kept by the app and do not travel in JSON.
 */
public class Photo extends File {
    private static final long serialVersionUID = 1L;

    private AccessDescriptor accessDescriptor;
    private String owner;
    private String title;
    private int views;
    private int size;
    /**
     * A primitive, so a photo read without a gallery value holds 0 rather than null.
     */
    private long gallery;
    private String pageUrl;
    private String mailboxId;
    private int textCn;
    /**
     * Null until set, since no default is given; writing uses FlagsJson's shared Serializer, while
     * reading uses the PhotoFlags-specific deserializer.
     */
    @JsonSerialize(using = FlagsJson.Serializer.class)
    @JsonDeserialize(using = FlagsJson.PhotoFlagsDeserializer.class)
    private EnumSet<PhotoFlags> flags;
    private boolean video;
    private int duration;
    private String caption;
    private String fileName;
    private DateTime uploadedOn;
    private DateTime takenOn;
    private List<String> keywords;
    private List<Integer> categories;
    private String copyright;
    /**
     * Starts as None, so a photo whose JSON omits the rotation still has a value; an explicit JSON
     * null would still reach setRotation and clear it.
     */
    private PhotoRotation rotation = PhotoRotation.None;
    private List<ExifTag> exifTags;
    private String shortExif;
    /**
     * Boxed, like backgroundId, so an absent value stays null instead of the 0 that the primitive
     * fields take.
     */
    private Long pricingKey;
    private Long backgroundId;
    @JsonIgnore
    private String videoUrl;
    @JsonIgnore
    private InformationLevel informationLevel;

    public AccessDescriptor getAccessDescriptor() {
        return accessDescriptor;
    }

    public void setAccessDescriptor(AccessDescriptor accessDescriptor) {
        this.accessDescriptor = accessDescriptor;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getGallery() {
        return gallery;
    }

    public void setGallery(long gallery) {
        this.gallery = gallery;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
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

    /**
     * Returns the stored set itself, so changing the returned set changes this photo's flags.
     */
    public EnumSet<PhotoFlags> getFlags() {
        return flags;
    }

    public void setFlags(EnumSet<PhotoFlags> flags) {
        this.flags = flags;
    }

    /**
     * Without the annotation, Jackson would take the name video from isVideo; the same name on the
     * setter keeps reading and writing in step.
     */
    @JsonProperty("IsVideo")
    public boolean isVideo() {
        return video;
    }

    @JsonProperty("IsVideo")
    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public DateTime getUploadedOn() {
        return uploadedOn;
    }

    public void setUploadedOn(DateTime uploadedOn) {
        this.uploadedOn = uploadedOn;
    }

    public DateTime getTakenOn() {
        return takenOn;
    }

    public void setTakenOn(DateTime takenOn) {
        this.takenOn = takenOn;
    }

    /**
     * Returns the stored list, or null when no keywords were given; no empty list is ever made
     * here.
     */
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

    public PhotoRotation getRotation() {
        return rotation;
    }

    public void setRotation(PhotoRotation rotation) {
        this.rotation = rotation;
    }

    public List<ExifTag> getExifTags() {
        return exifTags;
    }

    public void setExifTags(List<ExifTag> exifTags) {
        this.exifTags = exifTags;
    }

    public String getShortExif() {
        return shortExif;
    }

    public void setShortExif(String shortExif) {
        this.shortExif = shortExif;
    }

    public Long getPricingKey() {
        return pricingKey;
    }

    public void setPricingKey(Long pricingKey) {
        this.pricingKey = pricingKey;
    }

    public Long getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(Long backgroundId) {
        this.backgroundId = backgroundId;
    }

    /**
     * Null after reading JSON, until setVideoUrl is called.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Since Jackson skips this field, a photo just read from JSON answers null here until the app
     * sets a level.
     */
    public InformationLevel getInformationLevel() {
        return informationLevel;
    }

    public void setInformationLevel(InformationLevel informationLevel) {
        this.informationLevel = informationLevel;
    }
}
