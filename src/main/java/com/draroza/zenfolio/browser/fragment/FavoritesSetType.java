package com.draroza.zenfolio.browser.fragment;

/**
 * Favorites set type.
 */
public enum FavoritesSetType {
  /**
   * CLIENT loads client favorites sets; SHARED loads shared ones.
   */
  CLIENT, SHARED
}
