package com.draroza.zenfolio.model.dto;

/**
 * Who may see an object. Declared in alphabetical order: the access control screen finds a type
 * among these names with a binary search.
 */
public enum AccessType {
    Password, Private, Public, UserList
}
