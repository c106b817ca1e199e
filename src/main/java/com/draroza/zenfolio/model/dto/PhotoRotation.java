package com.draroza.zenfolio.model.dto;

/**
 * How a photo is turned for display.
 */
public enum PhotoRotation {
    None, Rotate90, Rotate180, Rotate270, Flip, Rotate90Flip, Rotate180Flip, Rotate270Flip
}
