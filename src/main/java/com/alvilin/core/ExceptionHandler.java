package com.alvilin.core;

import com.alvilin.server.core.LocatableException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import org.apache.log4j.Category;

/**
 * Helpers for exceptions caught at the edge of a Core.
 */
public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    /**
     * Logs the throwable and returns it as an AlraNoException to be thrown by the caller.
     */
    public static AlraNoException returnProcessedException(Category logger, Throwable t) {
        if (logger != null) {
            // With a null logger, the throwable is only converted.
            logger.error(t.getMessage(), t);
        }
        return AlraNoException.asAlraNoException(t);
    }

    /**
     * Logs the throwable (at SEVERE) on a java.util.logging logger and returns it as an
     * AlraNoException to be thrown by the caller.
     */
    public static AlraNoException returnProcessedException(java.util.logging.Logger logger, Throwable t) {
        if (logger != null) {
            logger.log(Level.SEVERE, t.getMessage(), t);
        }
        return AlraNoException.asAlraNoException(t);
    }

    /**
     * Returns the printed stack trace of the last throwable of the cause chain of t.
     */
    public static String getLowestStackTrace(Throwable t) {
        // A null throwable gives an empty string.
        Throwable lowest = findLowestThrowable(t);
        if (lowest == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        lowest.printStackTrace(writer);
        writer.flush();
        return out.toString();
    }

    /**
     * Returns the deepest LocatableException in the cause chain of t, or t when there is none.
     */
    public static Throwable findLowestLocatable(Throwable t) {
        Throwable found = t;
        // The walk stops at a self-referencing cause. It keeps the last match, so the deepest
        // LocatableException wins.
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (c instanceof LocatableException) {
                found = c;
            }
        }
        return found;
    }

    /**
     * Returns the last throwable of the cause chain of t.
     */
    public static Throwable findLowestThrowable(Throwable t) {
        Throwable c = t;
        // Stops at a cause that is its own cause, which would otherwise loop forever.
        while (c != null && c.getCause() != null && c.getCause() != c) {
            c = c.getCause();
        }
        return c;
    }
}
