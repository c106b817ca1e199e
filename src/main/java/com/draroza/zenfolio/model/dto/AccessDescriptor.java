/*
 * Jackson-mapped bean that is also Serializable for the BLOB storage in DBUtils. The mask set
 * travels as one comma-separated string through the FlagsJson serializer pair. AccessUpdater
 * builds its starting values from it.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;

/**
 * Access control settings of a group, photo set or photo.
 */
public class AccessDescriptor implements Serializable {
    /**
     * Kept fixed so that stored blobs still deserialize after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private long realmId;
    private AccessType accessType;
    /**
     * The serializer pair writes the set as one comma-separated string and reads such a string
     * back into an EnumSet.
     */
    @JsonSerialize(using = FlagsJson.Serializer.class)
    @JsonDeserialize(using = FlagsJson.AccessMaskDeserializer.class)
    private EnumSet<AccessMask> accessMask;
    /**
     * May be null; AccessUpdater copies it only when it is present.
     */
    private List<String> viewers;
    private boolean derived;
    private String passwordHint;
    private String srcPasswordHint;
    private DateTime expiresOn;

    public long getRealmId() {
        return realmId;
    }

    public void setRealmId(long realmId) {
        this.realmId = realmId;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public void setAccessType(AccessType accessType) {
        this.accessType = accessType;
    }

    /**
     * Returns the live set, not a copy; AccessUpdater copies it before it edits anything.
     */
    public EnumSet<AccessMask> getAccessMask() {
        return accessMask;
    }

    public void setAccessMask(EnumSet<AccessMask> accessMask) {
        this.accessMask = accessMask;
    }

    public List<String> getViewers() {
        return viewers;
    }

    public void setViewers(List<String> viewers) {
        this.viewers = viewers;
    }

    /**
     * Names the JSON field explicitly, since the isDerived and setDerived pair alone would give
     * the property name derived.
     */
    @JsonProperty("IsDerived")
    public boolean isDerived() {
        return derived;
    }

    @JsonProperty("IsDerived")
    public void setDerived(boolean derived) {
        this.derived = derived;
    }

    public String getPasswordHint() {
        return passwordHint;
    }

    public void setPasswordHint(String passwordHint) {
        this.passwordHint = passwordHint;
    }

    public String getSrcPasswordHint() {
        return srcPasswordHint;
    }

    public void setSrcPasswordHint(String srcPasswordHint) {
        this.srcPasswordHint = srcPasswordHint;
    }

    public DateTime getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(DateTime expiresOn) {
        this.expiresOn = expiresOn;
    }
}
