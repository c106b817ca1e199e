package com.draroza.zenfolio.model.dto;

/**
 * The profile the app loads and keeps for each signed-in user (stored whole in the user table).
 * Older stores held plain User objects; DatabaseHelper.recreateUsers converts them.
 */
public class UserWithOptions extends User {
    private static final long serialVersionUID = 1L;
}
