package com.draroza.zenfolio.browser.lib.uploadservice;

import java.lang.ref.WeakReference;

/**
 * A Logger singleton that allows an easy logging tracking for the entire library. Additionally a
 * LoggerDelegate interface allows custom handling of the log statements. By default, if the
 * logLevel is not OFF, then native Android logs will be printed.
 */
public class Logger {

    /**
     * A delegate to manage Logger logs using specific logging mechanisms.
     */
    public interface LoggerDelegate {
        void error(String className, String message);

        void error(String className, String message, Throwable exception);

        void info(String className, String message);

        void debug(String className, String message);
    }

    /**
     * Log levels applied to the log messages. If some level is specified, it will show the logs
     * for this level and for the less verbose levels after it.
     *
     * From most to least verbose:
     * DEBUG, INFO, ERROR, OFF
     */
    public enum LogLevel {
        /**
         * Declaration order is the verbosity order that compareTo relies on; reordering would
         * change what gets filtered.
         */
        DEBUG,
        INFO,
        ERROR,
        OFF
    }

    // Default delegate uses Android logs.
    private static LoggerDelegate mDefaultLogger = new DefaultLoggerDelegate();

    /**
     * The delegate is held weakly, so a custom delegate must be strongly referenced elsewhere or
     * logging stops once it is collected. The default is kept alive by the static field.
     */
    private WeakReference<LoggerDelegate> mDelegate;
    private LogLevel mLogLevel;

    /**
     * Singleton holder pattern.
     */
    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is created on first use, and JVM class initialization makes
         * that creation thread-safe.
         */
        private static final Logger instance = new Logger();
    }

    private Logger() {
        // Logging starts OFF, so nothing is printed until setLogLevel is called.
        mLogLevel = LogLevel.OFF;
        mDelegate = new WeakReference<LoggerDelegate>(mDefaultLogger);
    }

    /**
     * Reset the delegate to the default one. Useful to release the old delegate.
     */
    public static void resetLoggerDelegate() {
        // All writes to the singleton take the Logger class lock.
        synchronized (Logger.class) {
            SingletonHolder.instance.mDelegate = new WeakReference<LoggerDelegate>(mDefaultLogger);
        }
    }

    /**
     * Set a new delegate.
     *
     * @param delegate The new delegate {@link com.draroza.zenfolio.browser.lib.uploadservice.Logger.LoggerDelegate}.
     */
    public static void setLoggerDelegate(LoggerDelegate delegate) {
        // Null is rejected here; to go back to the default delegate, use resetLoggerDelegate.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate MUST not be null!");
        }

        synchronized (Logger.class) {
            SingletonHolder.instance.mDelegate = new WeakReference<LoggerDelegate>(delegate);
        }
    }

    /**
     * Set the result level of the messages that will be printed.
     *
     * @param logLevel The logLevel {@link com.draroza.zenfolio.browser.lib.uploadservice.Logger.LogLevel}.
     */
    public static void setLogLevel(LogLevel logLevel) {
        synchronized (Logger.class) {
            SingletonHolder.instance.mLogLevel = logLevel;
        }
    }

    /**
     * Used to know if the delegate is defined and also if log level is able to show logs or not.
     *
     * @param logLevel The logLevel {@link com.draroza.zenfolio.browser.lib.uploadservice.Logger.LogLevel}.
     *
     * @return Returns true if the delegate is defined and the current log level allows the given level.
     */
    private static boolean delegateIsDefinedAndLogLevelIsAtLeast(LogLevel logLevel) {
        // A message passes when the current level is at or before its own level in enum order.
        // With INFO, debug is dropped because INFO comes after DEBUG, while info and error pass.
        // OFF comes last, so it blocks everything.
        return SingletonHolder.instance.mDelegate.get() != null && SingletonHolder.instance.mLogLevel.compareTo(logLevel) <= 0;
    }

    /**
     * Log an error level message.
     */
    public static void error(String className, String message) {
        if (delegateIsDefinedAndLogLevelIsAtLeast(LogLevel.ERROR)) {
            SingletonHolder.instance.mDelegate.get().error(className, message);
        }
    }

    /**
     * Log an error level message with the exception.
     */
    public static void error(String className, String message, Throwable exception) {
        if (delegateIsDefinedAndLogLevelIsAtLeast(LogLevel.ERROR)) {
            SingletonHolder.instance.mDelegate.get().error(className, message, exception);
        }
    }

    /**
     * Log an info level message.
     */
    public static void info(String className, String message) {
        if (delegateIsDefinedAndLogLevelIsAtLeast(LogLevel.INFO)) {
            SingletonHolder.instance.mDelegate.get().info(className, message);
        }
    }

    /**
     * Log a debug level message.
     */
    public static void debug(String className, String message) {
        if (delegateIsDefinedAndLogLevelIsAtLeast(LogLevel.DEBUG)) {
            SingletonHolder.instance.mDelegate.get().debug(className, message);
        }
    }
}
