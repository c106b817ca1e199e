package com.draroza.zenfolio.model.dto;

/**
 * How much of an object a load returns. DataProviderSQL stores it by ordinal.
 */
public enum InformationLevel {
    Level1, Level2, Full
}
