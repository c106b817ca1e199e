package com.draroza.zenfolio.model.dto;

/**
 * The two kinds of photo set.
 */
public enum PhotoSetType {
    Gallery, Collection
}
