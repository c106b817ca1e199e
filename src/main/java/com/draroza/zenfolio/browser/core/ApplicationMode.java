package com.draroza.zenfolio.browser.core;

/**
 * Modes the app can run in; UserMainPagerAdapter shows all of its pages only in NORMAL.
 */
public enum ApplicationMode {
    NORMAL,
    applicationMode,
    PROOFING
}
