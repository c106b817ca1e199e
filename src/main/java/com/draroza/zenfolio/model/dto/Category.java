/*
 * Serializable pair of a numeric code and a display name, with a copy constructor that duplicates
 * both fields.
 */
package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

/**
 * One photo category. The code packs the levels: code % 1000000 == 0 marks a main category.
 */
public class Category implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * For example, 3000000 % 1000000 is 0, so it is a main category, while 3001000 leaves 1000 and
     * is not.
     */
    private int code;
    private String displayName;

    /**
     * Needed to build one from JSON or by serialization without arguments.
     */
    public Category() {
    }

    public Category(int code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * Copies both fields; the name string is shared, which is harmless since strings are
     * immutable.
     */
    public Category(Category category) {
        this(category.code, category.displayName);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
