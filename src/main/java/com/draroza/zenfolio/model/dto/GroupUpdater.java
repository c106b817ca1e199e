package com.draroza.zenfolio.model.dto;

/**
 * New title and caption for a group; fields left null are not changed.
 */
public class GroupUpdater extends TextUpdater {
    private static final long serialVersionUID = 1L;

    public GroupUpdater() {
    }

    /**
     * Starts from the group's current title and caption.
     */
    public GroupUpdater(Group group) {
        setTitle(group.getTitle());
        setCaption(group.getCaption());
    }
}
