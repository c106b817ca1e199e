package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

/**
 * Sign-in state of a group element: its id and change number.
 */
public class SignIn implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int changeNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getChangeNumber() {
        return changeNumber;
    }

    public void setChangeNumber(int changeNumber) {
        this.changeNumber = changeNumber;
    }
}
