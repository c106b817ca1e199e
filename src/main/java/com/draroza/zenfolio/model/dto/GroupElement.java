package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * What groups and photo sets have in common: an element of a group. The JSON "$type" (Group.NAME
 * or PhotoSet.NAME) picks the class an element is read into.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "$type", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = Group.class, name = Group.NAME),
        @JsonSubTypes.Type(value = PhotoSet.class, name = PhotoSet.NAME)
})
public class GroupElement extends ZenfolioObject {
    private static final long serialVersionUID = 1L;

    private long id;
    private int groupIndex;
    private String title;
    private AccessDescriptor accessDescriptor;
    private String owner;
    private SignIn signIn;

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
}
