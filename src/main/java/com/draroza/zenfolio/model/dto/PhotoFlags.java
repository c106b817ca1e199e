package com.draroza.zenfolio.model.dto;

/**
 * Flags telling which optional data a photo has; a set of them travels as one comma-separated
 * string (see FlagsJson).
 */
public enum PhotoFlags {
    None, HasTitle, HasCaption, HasKeywords, HasCategories, HasExif, HasComments
}
