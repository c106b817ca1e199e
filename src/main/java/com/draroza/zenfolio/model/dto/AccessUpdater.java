/*
 * Holds a partial change to an object's access settings, to be sent as JSON. The no-argument
 * constructor starts with nothing to change, and the copy constructor starts from a descriptor's
 * current values. The mask uses the same comma-string form as AccessDescriptor.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * New access control settings for an object. Fields left null are not changed.
 */
public class AccessUpdater implements Serializable {
    /**
     * Fixed so that serialized copies stay readable across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    @JsonSerialize(using = FlagsJson.Serializer.class)
    @JsonDeserialize(using = FlagsJson.AccessMaskDeserializer.class)
    private EnumSet<AccessMask> accessMask;
    private AccessType accessType;
    private List<String> viewers;
    private String password;
    /**
     * A boxed Boolean, because a primitive could not be null and so could not mean "unchanged".
     */
    private Boolean isDerived;

    /**
     * Leaves every field null, so nothing changes; Jackson also needs this constructor to build
     * one from JSON.
     */
    public AccessUpdater() {
    }

    /**
     * Starts from the current settings of an object; the password is not part of a descriptor and
     * stays null.
     */
    public AccessUpdater(AccessDescriptor accessDescriptor) {
        // Copies the set, so later edits here leave the descriptor untouched; EnumSet.copyOf also
        // works on an empty EnumSet.
        accessMask = accessDescriptor.getAccessMask() != null ? EnumSet.copyOf(accessDescriptor.getAccessMask()) : null;
        accessType = accessDescriptor.getAccessType();
        // Copied for the same reason as the mask; a null list stays null, so viewers are left
        // unchanged.
        viewers = accessDescriptor.getViewers() != null ? new ArrayList<>(accessDescriptor.getViewers()) : null;
        // Autoboxed from a primitive, so after this constructor the value is never null and the
        // current value is always sent.
        isDerived = accessDescriptor.isDerived();
    }

    public EnumSet<AccessMask> getAccessMask() {
        return accessMask;
    }

    public void setAccessMask(EnumSet<AccessMask> accessMask) {
        this.accessMask = accessMask;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public void setAccessType(AccessType accessType) {
        this.accessType = accessType;
    }

    public List<String> getViewers() {
        return viewers;
    }

    public void setViewers(List<String> viewers) {
        this.viewers = viewers;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getIsDerived() {
        return isDerived;
    }

    public void setIsDerived(Boolean isDerived) {
        this.isDerived = isDerived;
    }
}
