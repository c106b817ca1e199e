package com.draroza.zenfolio.model.dto;

/**
 * Orders a group's elements can be sorted into.
 */
public enum GroupShiftOrder {
    CreatedAsc, CreatedDesc, ModifiedAsc, ModifiedDesc, TitleAsc, TitleDesc, GroupsTop, GroupsBottom
}
