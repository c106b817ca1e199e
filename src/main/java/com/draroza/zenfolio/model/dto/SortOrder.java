package com.draroza.zenfolio.model.dto;

/**
 * Order of search results.
 */
public enum SortOrder {
    Date, Popularity, Rank
}
