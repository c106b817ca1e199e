package com.draroza.zenfolio.model.dto;

/**
 * Kind of playback URL asked for a video.
 */
public enum VideoPlaybackMode {
    iOS, Http, Flash
}
