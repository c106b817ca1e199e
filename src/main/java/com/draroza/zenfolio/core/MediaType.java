/*
 * Tells image files from video files when choosing how to generate a thumbnail.
 */
package com.draroza.zenfolio.core;

public enum MediaType {

    IMAGE,
    VIDEO
}
