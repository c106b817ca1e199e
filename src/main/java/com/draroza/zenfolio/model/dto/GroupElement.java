/*
 * Base bean shared by groups and photo sets: id, position, title, access, owner, dates, page URL,
 * title photo and parent groups. Jackson picks the concrete class from the existing "$type"
 * property, so a Group's element list can mix both kinds, and visible=true also lets that "$type"
 * value reach the object as an ordinary property. Subclasses hand their type name up through the
 * protected constructor.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * What groups and photo sets have in common: an element of a group. The JSON "$type" (Group.NAME
 * or PhotoSet.NAME) picks the class an element is read into.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "$type", visible = true)
@JsonSubTypes({
        // The names here must equal the NAME constants; with EXISTING_PROPERTY Jackson does not
        // write "$type" itself, so serialized output relies on the object's own "$type" property.
        @JsonSubTypes.Type(value = Group.class, name = Group.NAME),
        @JsonSubTypes.Type(value = PhotoSet.class, name = PhotoSet.NAME)
})
public class GroupElement extends ZenfolioObject {
    private static final long serialVersionUID = 1L;

    private long id;
    // Index as sent by the service; nothing here keeps it in step with the order of
    // Group.getElements().
    private int groupIndex;
    private String title;
    private AccessDescriptor accessDescriptor;
    private String owner;
    private SignIn signIn;
    private DateTime createdOn;
    private DateTime modifiedOn;
    private String pageUrl;
    private Photo titlePhoto;
    private String mailboxId;
    private int textCn;
    private String caption;
    // Parent groups as long values; the list is stored and returned by reference, so callers share
    // it.
    private List<Long> parentGroups;

    // Calls ZenfolioObject's no-argument constructor, so no type name is passed; Group uses the
    // protected constructor instead.
    public GroupElement() {
    }

    protected GroupElement(String objectType) {
        super(objectType);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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

    public SignIn getSignIn() {
        return signIn;
    }

    public void setSignIn(SignIn signIn) {
        this.signIn = signIn;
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

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public List<Long> getParentGroups() {
        return parentGroups;
    }

    public void setParentGroups(List<Long> parentGroups) {
        this.parentGroups = parentGroups;
    }
}
