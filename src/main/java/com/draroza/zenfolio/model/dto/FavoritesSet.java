/*
 * Carries one favorites set as a plain bean for Jackson and Java serialization: its id and name, a
 * photo count with a title photo and a photo list, and who shared it, when and with what message.
 * The fixed type name is handed to ZenfolioObject on construction, and the reviewed flag is mapped
 * to a fixed JSON key.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Photos a client marked as favorites, or a set of favorites shared with the user.
 */
public class FavoritesSet extends ZenfolioObject {
    private static final long serialVersionUID = 1L;

    private static final String NAME = "FavoritesSet";

    private long id;
    private String name;
    /**
     * Count as sent by the service; it is stored apart from photos and is never checked against
     * photos.size().
     */
    private int photoCount;
    private Photo titlePhoto;
    private List<Photo> photos;
    private DateTime sharedOn;
    private String sharerName;
    private String sharerEmail;
    private String sharerMessage;
    /**
     * Primitive, so a set read without the flag stays false.
     */
    private boolean reviewed;

    public FavoritesSet() {
        super(NAME);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public Photo getTitlePhoto() {
        return titlePhoto;
    }

    public void setTitlePhoto(Photo titlePhoto) {
        this.titlePhoto = titlePhoto;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public DateTime getSharedOn() {
        return sharedOn;
    }

    public void setSharedOn(DateTime sharedOn) {
        this.sharedOn = sharedOn;
    }

    public String getSharerName() {
        return sharerName;
    }

    public void setSharerName(String sharerName) {
        this.sharerName = sharerName;
    }

    public String getSharerEmail() {
        return sharerEmail;
    }

    public void setSharerEmail(String sharerEmail) {
        this.sharerEmail = sharerEmail;
    }

    public String getSharerMessage() {
        return sharerMessage;
    }

    public void setSharerMessage(String sharerMessage) {
        this.sharerMessage = sharerMessage;
    }

    /**
     * The explicit name keeps the JSON key "IsReviewed"; from isReviewed alone Jackson would name
     * the property "reviewed". Getter and setter carry the same name so reads and writes match.
     */
    @JsonProperty("IsReviewed")
    public boolean isReviewed() {
        return reviewed;
    }

    @JsonProperty("IsReviewed")
    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }
}
