package com.draroza.zenfolio.model.dto;

/**
 * Who may see an object.
 */
public enum AccessType {
    Private, Public, UserList, Password
}
