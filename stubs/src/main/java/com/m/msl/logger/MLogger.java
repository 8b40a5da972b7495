package com.m.msl.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the maker's logging library, which no registry serves. It keeps the static calls
 * the program makes and hands every message on to java.util.logging, logger "com.m".
 * TRACE maps to FINEST, DEBUG to FINE, INFO to INFO and ERROR to SEVERE. Without a logging
 * configuration (java.util.logging.config.file) only errors reach the console, as the program's
 * own progress goes through its trace lines.
 */
public class MLogger {
    private static final Logger logger = Logger.getLogger("com.m");

    static {
        if (System.getProperty("java.util.logging.config.file") == null)
            logger.setLevel(Level.SEVERE);
    }

    private MLogger() {
    }

    public static void TRACE(Object msg) {
        log(Level.FINEST, msg);
    }

    public static void DEBUG(Object msg) {
        log(Level.FINE, msg);
    }

    public static void INFO(Object msg) {
        log(Level.INFO, msg);
    }

    public static void ERROR(Object msg) {
        log(Level.SEVERE, msg);
    }

    public static boolean isTraceEnabled() {
        return logger.isLoggable(Level.FINEST);
    }

    public static boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public static boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    // A Throwable is logged with its stack trace, anything else as its text.
    private static void log(Level level, Object msg) {
        if (!logger.isLoggable(level))
            return;
        if (msg instanceof Throwable)
            logger.log(level, ((Throwable) msg).toString(), (Throwable) msg);
        else
            logger.log(level, String.valueOf(msg));
    }
}
