package com.draroza.zenfolio.core;

/**
 * Image sizes the service generates for each photo. value() is the size number that ImageHelper
 * appends to a photo's UrlCore ("-" + value). FULL_SIZE is the original file, which has no size
 * number; its value() is -1 and is never appended.
 */
public enum ThumbnailType {

    SMALL_THUMBNAIL(0),
    SQUARE_THUMBNAIL(1),
    SMALL(2),
    MEDIUM(3),
    LARGE(4),
    X_LARGE(5),
    XX_LARGE(6),
    MEDIUM_THUMBNAIL(10),
    LARGE_THUMBNAIL(11),
    FULL_SIZE(-1);

    private final int value;

    ThumbnailType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
