package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

/**
 * One EXIF value of a photo: the EXIF tag id, the raw value and the value as shown to people.
 */
public class ExifTag implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String value;
    private String displayValue;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }
}
