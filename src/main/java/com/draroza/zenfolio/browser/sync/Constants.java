package com.draroza.zenfolio.browser.sync;

/**
 * Shared string keys for the account token and its expiry.
 */
public class Constants {
    /**
     * Account type id
     */
    public static final String AUTHTOKEN_TYPE = "com.draroza.zenfolio";
    /**
     * parameter storing token expiration date
     */
    public static final String TOKEN_EXPIRATION_DATE = "tokenExpirationDate";
}
