/*
 * Picks a SchemeHandler for a uri by checking which registered prefix the uri starts with, creates
 * a new handler by reflection and passes the uri to its init. A single factory is built lazily
 * through a holder class.
 */
package com.draroza.zenfolio.browser.lib.uploadservice.schemehandlers;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

public class SchemeHandlerFactory {

    /**
     * Insertion order is kept, so prefixes are tested in the order they are put and the first
     * match wins.
     */
    private LinkedHashMap<String, Class<? extends SchemeHandler>> handlers;

    public static SchemeHandlerFactory getInstance() {
        return LazyHolder.INSTANCE;
    }

    private SchemeHandlerFactory() {

        handlers = new LinkedHashMap<>();
        handlers.put("/", FileSchemeHandler.class);
        handlers.put("content://", ContentSchemeHandler.class);
    }

    public SchemeHandler get(String uri) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {

        for (Map.Entry<String, Class<? extends SchemeHandler>> schemeEntry : handlers.entrySet()) {

            if (uri.startsWith(schemeEntry.getKey())) {
                // newInstance needs an accessible no-argument constructor; each call yields a
                // fresh handler.
                SchemeHandler schemeHandler = schemeEntry.getValue().newInstance();
                schemeHandler.init(uri);
                return schemeHandler;
            }
        }

        // An unmatched uri throws an unchecked exception, so callers can ask isSupported first.
        throw new UnsupportedOperationException("No handlers for " + uri);
    }

    public boolean isSupported(String uri) {

        for (String schemeEntry : handlers.keySet()) {

            if (uri.startsWith(schemeEntry)) {
                return true;
            }
        }

        return false;
    }

    private static class LazyHolder {
        private static final SchemeHandlerFactory INSTANCE = new SchemeHandlerFactory();
    }
}
