/*
 * Holds a user's profile fields for Jackson and Java serialization through plain getter/setter
 * pairs. Each pair reads or writes one field, with no checks or copies. No Jackson annotations
 * appear here, so JSON names come from how the mapper names these accessors. Other model objects
 * are nested inside it: File for photos, Address, DateTime, PhotoSet lists and the root Group.
 * UserWithOptions extends it and adds only its own serialVersionUID.
 */
package com.draroza.zenfolio.model.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A user's public or private profile. A quota of -1 means unlimited.
 */
public class User implements Serializable {
    /**
     * Java serialization compares this number when reading, so changing it makes previously stored
     * User data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String loginName;
    private String displayName;
    private String firstName;
    private String lastName;
    private String primaryEmail;
    private File bioPhoto;
    private String bio;
    /**
     * Counts here are ints that read 0 when absent, so a real 0 cannot be told apart from a
     * missing value.
     */
    private int views;
    private int galleryCount;
    private int collectionCount;
    private int photoCount;
    /**
     * A long, so byte totals above int's 2,147,483,647 fit; photoCount beside it stays an int.
     */
    private long photoBytes;
    /**
     * DateTime is the model's own type rather than java.util.Date, so its JSON form is whatever
     * that class defines.
     */
    private DateTime userSince;
    private DateTime lastUpdated;
    /**
     * Two separate addresses, public and personal, each null unless set.
     */
    private Address publicAddress;
    private Address personalAddress;
    /**
     * Both PhotoSet lists stay null unless set, and the getters return them without copying, so
     * edits to a returned list change this user.
     */
    private List<PhotoSet> recentPhotoSets;
    private List<PhotoSet> featuredPhotoSets;
    private Group rootGroup;
    private String referralCode;
    private DateTime expiresOn;
    /**
     * Boxed, so a missing balance stays null, apart from a real 0.0.
     */
    private Float balance;
    private String domainName;
    /**
     * Any quota may be -1. Test for -1 before comparing usage, since any usage of 0 or more, say
     * 500 bytes, is greater than -1 and would look over quota.
     */
    private long storageQuota;
    private long photoBytesQuota;
    private long videoBytesQuota;
    /**
     * An int, unlike the three byte quotas beside it; the same -1 rule applies.
     */
    private int videoDurationQuota;
    private int hierarchyCn;
    private String homepageUrl;
    private File mobileLogoPhoto;
    private long rawFileBytes;
    private int rawFileCount;
    /**
     * Read through isRawStorageOptedIn, so Jackson's default naming gives rawStorageOptedIn;
     * nothing pins another name here, as Photo does for IsVideo.
     */
    private boolean rawStorageOptedIn;
    private String rawStorageOptInUrl;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public File getBioPhoto() {
        return bioPhoto;
    }

    public void setBioPhoto(File bioPhoto) {
        this.bioPhoto = bioPhoto;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getGalleryCount() {
        return galleryCount;
    }

    public void setGalleryCount(int galleryCount) {
        this.galleryCount = galleryCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public long getPhotoBytes() {
        return photoBytes;
    }

    public void setPhotoBytes(long photoBytes) {
        this.photoBytes = photoBytes;
    }

    public DateTime getUserSince() {
        return userSince;
    }

    public void setUserSince(DateTime userSince) {
        this.userSince = userSince;
    }

    public DateTime getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(DateTime lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Address getPublicAddress() {
        return publicAddress;
    }

    public void setPublicAddress(Address publicAddress) {
        this.publicAddress = publicAddress;
    }

    public Address getPersonalAddress() {
        return personalAddress;
    }

    public void setPersonalAddress(Address personalAddress) {
        this.personalAddress = personalAddress;
    }

    public List<PhotoSet> getRecentPhotoSets() {
        return recentPhotoSets;
    }

    public void setRecentPhotoSets(List<PhotoSet> recentPhotoSets) {
        this.recentPhotoSets = recentPhotoSets;
    }

    public List<PhotoSet> getFeaturedPhotoSets() {
        return featuredPhotoSets;
    }

    public void setFeaturedPhotoSets(List<PhotoSet> featuredPhotoSets) {
        this.featuredPhotoSets = featuredPhotoSets;
    }

    public Group getRootGroup() {
        return rootGroup;
    }

    public void setRootGroup(Group rootGroup) {
        this.rootGroup = rootGroup;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public DateTime getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(DateTime expiresOn) {
        this.expiresOn = expiresOn;
    }

    /**
     * Callers must check for null before unboxing, or a missing balance throws
     * NullPointerException.
     */
    public Float getBalance() {
        return balance;
    }

    public void setBalance(Float balance) {
        this.balance = balance;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * Returns the raw value, -1 included; nothing here turns -1 into a large limit.
     */
    public long getStorageQuota() {
        return storageQuota;
    }

    public void setStorageQuota(long storageQuota) {
        this.storageQuota = storageQuota;
    }

    public long getPhotoBytesQuota() {
        return photoBytesQuota;
    }

    public void setPhotoBytesQuota(long photoBytesQuota) {
        this.photoBytesQuota = photoBytesQuota;
    }

    public long getVideoBytesQuota() {
        return videoBytesQuota;
    }

    public void setVideoBytesQuota(long videoBytesQuota) {
        this.videoBytesQuota = videoBytesQuota;
    }

    public int getVideoDurationQuota() {
        return videoDurationQuota;
    }

    public void setVideoDurationQuota(int videoDurationQuota) {
        this.videoDurationQuota = videoDurationQuota;
    }

    public int getHierarchyCn() {
        return hierarchyCn;
    }

    public void setHierarchyCn(int hierarchyCn) {
        this.hierarchyCn = hierarchyCn;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    public File getMobileLogoPhoto() {
        return mobileLogoPhoto;
    }

    public void setMobileLogoPhoto(File mobileLogoPhoto) {
        this.mobileLogoPhoto = mobileLogoPhoto;
    }

    public long getRawFileBytes() {
        return rawFileBytes;
    }

    public void setRawFileBytes(long rawFileBytes) {
        this.rawFileBytes = rawFileBytes;
    }

    public int getRawFileCount() {
        return rawFileCount;
    }

    public void setRawFileCount(int rawFileCount) {
        this.rawFileCount = rawFileCount;
    }

    public boolean isRawStorageOptedIn() {
        return rawStorageOptedIn;
    }

    public void setRawStorageOptedIn(boolean rawStorageOptedIn) {
        this.rawStorageOptedIn = rawStorageOptedIn;
    }

    public String getRawStorageOptInUrl() {
        return rawStorageOptInUrl;
    }

    public void setRawStorageOptInUrl(String rawStorageOptInUrl) {
        this.rawStorageOptInUrl = rawStorageOptInUrl;
    }
}
