/*
 * Wraps a local file path for the uploader. init stores it as a File, and the other methods read
 * the name, type, size and bytes straight from that file, so init must run first.
 */
package com.draroza.zenfolio.browser.lib.uploadservice.schemehandlers;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Reads a file given by its absolute path, e.g. /sdcard/DCIM/a.jpg.
 */
public class FileSchemeHandler implements SchemeHandler {

    private File file;

    @Override
    public void init(String uri) {
        file = new File(uri);
    }

    @Override
    public String getName(Context context) {
        return file.getName();
    }

    /**
     * Taken from the file name's extension; application/octet-stream when it names no known type.
     */
    @Override
    public String getContentType(Context context) {
        String name = file.getName();
        // lastIndexOf takes only the final extension, so "a.tar.gz" gives "gz"; with no dot, dot
        // is -1 and type stays null.
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            // Lowercasing with Locale.US lets "A.JPG" match "jpg" whatever the device locale is.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        }
        return (type != null) ? type : "application/octet-stream";
    }

    @Override
    public long getLength(Context context) {
        // File.length gives 0 for a missing file instead of failing.
        return file.length();
    }

    @Override
    public InputStream getInputStream(Context context) throws FileNotFoundException {
        // Throws FileNotFoundException for a missing or unreadable file; the caller must close the
        // stream.
        return new FileInputStream(file);
    }
}
