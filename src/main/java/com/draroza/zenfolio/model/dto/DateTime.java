/*
 * Wraps a java.util.Date in the service's typed date object for Jackson. The "$type" key is
 * written first and ignored on read, and the value travels as a UTC string.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.Date;

/**
 * The service's date object: {"$type": "DateTime", "Value": "yyyy-MM-dd HH:mm:ss"}.
 */
@JsonIgnoreProperties(value = {"$type"}, allowGetters = true)
@JsonPropertyOrder({"$type"})
public class DateTime implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TYPE_NAME = "DateTime";

    // Read and written in UTC whatever the device's zone: a Date at epoch millisecond 0 becomes
    // "1970-01-01 00:00:00".
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date value;

    public DateTime() {
    }

    public DateTime(Date value) {
        this.value = value;
    }

    @JsonProperty("$type")
    public String getType() {
        return TYPE_NAME;
    }

    public Date getValue() {
        return value;
    }

    public void setValue(Date value) {
        this.value = value;
    }
}
