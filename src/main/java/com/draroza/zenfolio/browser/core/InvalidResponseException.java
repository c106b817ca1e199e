/*
 * Checked exception that keeps the ZenfolioResponse it was built from in a private final field.
 */
package com.draroza.zenfolio.browser.core;

import com.draroza.zenfolio.json.ZenfolioResponse;

public class InvalidResponseException extends Exception
{
    private final ZenfolioResponse response;

    public InvalidResponseException(ZenfolioResponse response)
    {
        this.response = response;
    }
}
