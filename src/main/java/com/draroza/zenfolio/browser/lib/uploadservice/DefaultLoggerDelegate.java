/*
 * Sends each log call to android.util.Log at the matching priority, under one fixed tag. The
 * message is written as the class name, then " - ", then the text.
 */
package com.draroza.zenfolio.browser.lib.uploadservice;

import android.util.Log;

/**
 * Used by the Logger class as default delegate to handle the incoming log statements.
 */
public class DefaultLoggerDelegate implements Logger.LoggerDelegate {

    /**
     * Every message from this delegate uses this single tag, so logcat can filter on it.
     */
    private static final String TAG = "UploadService";

    @Override
    public void error(String className, String message) {
        Log.e(TAG, className + " - " + message);
    }

    @Override
    public void error(String className, String message, Throwable exception) {
        Log.e(TAG, className + " - " + message, exception);
    }

    @Override
    public void debug(String className, String message) {
        Log.d(TAG, className + " - " + message);
    }

    @Override
    public void info(String className, String message) {
        Log.i(TAG, className + " - " + message);
    }
}
