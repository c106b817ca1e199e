/*
 * Plain holder with one getter and setter per column and no checks; id and groupId are 0 and the
 * others null until set.
 */
package com.draroza.zenfolio.core;

import java.util.Date;

/**
 * One row of the moments table: a group a user saved, and when.
 */
public class Moment {

    private long id;
    private String username;
    private long groupId;
    private Date dateAdded;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Hands back the stored Date object itself, so a caller that changes it also changes this
     * moment.
     */
    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }
}
