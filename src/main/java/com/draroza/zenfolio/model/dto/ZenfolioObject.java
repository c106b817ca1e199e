package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Base of the service's objects that travel with their type name in the "$type" property
 * (Group.NAME, PhotoSet.NAME, "FavoritesSet" ...).
 */
@JsonPropertyOrder({"$type"})
public class ZenfolioObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String objectType;

    public ZenfolioObject() {
    }

    protected ZenfolioObject(String objectType) {
        this.objectType = objectType;
    }

    @JsonProperty("$type")
    public String getObjectType() {
        return objectType;
    }

    @JsonProperty("$type")
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
}
