package com.draroza.zenfolio.browser.lib.uploadservice.schemehandlers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads a content:// uri through the content resolver.
 */
public class ContentSchemeHandler implements SchemeHandler {

    /**
     * Null until init runs; every other method reads it, so init must come first.
     */
    private Uri uri;

    @Override
    public void init(String uri) {
        this.uri = Uri.parse(uri);
    }

    /**
     * The provider's display name, else the uri's last path segment.
     */
    @Override
    public String getName(Context context) {
        // queryColumn gives null when the provider returns no cursor, no row, or a NULL value.
        String name = queryColumn(context, OpenableColumns.DISPLAY_NAME);
        return (name != null) ? name : uri.getLastPathSegment();
    }

    @Override
    public String getContentType(Context context) {
        // getType returns null when the provider names no type.
        String type = context.getContentResolver().getType(uri);
        return (type != null) ? type : "application/octet-stream";
    }

    /**
     * The provider's size column; -1 when it gives none.
     */
    @Override
    public long getLength(Context context) {
        // The column comes back as text from queryColumn and is parsed, so "2048" gives 2048.
        String size = queryColumn(context, OpenableColumns.SIZE);
        return (size != null) ? Long.parseLong(size) : -1;
    }

    /**
     * The projection asks for one column only, so that column is index 0 in the first row.
     */
    private String queryColumn(Context context, String column) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return (cursor.moveToFirst() && !cursor.isNull(0)) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public InputStream getInputStream(Context context) throws FileNotFoundException {
        // openInputStream may return null; turning that into FileNotFoundException gives callers a
        // single failure type. The caller owns the returned stream and must close it.
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return stream;
    }
}
