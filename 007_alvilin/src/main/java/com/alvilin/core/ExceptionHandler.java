package com.alvilin.core;

import com.alvilin.server.core.LocatableException;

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
            logger.error(t.getMessage(), t);
        }
        return AlraNoException.asAlraNoException(t);
    }

    /**
     * Returns the deepest LocatableException in the cause chain of t, or t when there is none.
     */
    public static Throwable findLowestLocatable(Throwable t) {
        Throwable found = t;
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
        while (c != null && c.getCause() != null && c.getCause() != c) {
            c = c.getCause();
        }
        return c;
    }
}
