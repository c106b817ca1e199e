/*
 * Holds one mailbox message as a bean: its index, posting time, who posted it and from where, the
 * body text and a privacy flag.
 */
package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

/**
 * A guestbook or comment message in a mailbox; index numbers it within the mailbox.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    private int index;
    /**
     * Posting time in the DateTime wrapper, read and written as a UTC string.
     */
    private DateTime postedOn;
    private String posterName;
    private String posterUrl;
    private String posterLoginName;
    private String body;
    /**
     * Primitive, so a message read without the flag stays false.
     */
    private boolean isPrivate;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public DateTime getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(DateTime postedOn) {
        this.postedOn = postedOn;
    }

    public String getPosterName() {
        return posterName;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getPosterLoginName() {
        return posterLoginName;
    }

    public void setPosterLoginName(String posterLoginName) {
        this.posterLoginName = posterLoginName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * With the get prefix Jackson derives the property name isPrivate from this getter and
     * setIsPrivate; a boolean getter named isPrivate() would have given the name private instead.
     */
    public boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
