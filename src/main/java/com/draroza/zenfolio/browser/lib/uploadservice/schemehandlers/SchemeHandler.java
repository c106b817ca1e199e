/*
 * Defines the contract for reading an upload source named by a uri: init receives the uri, then
 * name, content type, length and a stream are read through a Context.
 */
package com.draroza.zenfolio.browser.lib.uploadservice.schemehandlers;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface SchemeHandler {

    void init(String uri);

    String getName(Context context);

    String getContentType(Context context);

    long getLength(Context context);

    InputStream getInputStream(Context context) throws FileNotFoundException;
}
