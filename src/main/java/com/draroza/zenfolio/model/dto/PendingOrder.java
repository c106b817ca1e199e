package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

/**
 * An order waiting for the photographer, named by its reference id.
 */
public class PendingOrder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String referenceId;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }
}
