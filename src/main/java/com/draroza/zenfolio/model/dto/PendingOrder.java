package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

/**
 * An order waiting for the photographer, named by its reference id, with the state it is in
 * (New, Accepted or Approved).
 */
public class PendingOrder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String referenceId;
    private String state;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
