package com.alvilin.server.core;

import org.apache.log4j.Category;

import com.alvilin.core.AlraNoRuntimeException;

/**
 * A failure inside the server core (task and event handling). The message (a text or a message
 * key with arguments) is logged to the given category when the exception is made.
 */
public class CoreException extends AlraNoRuntimeException
{
    private static final long serialVersionUID = 1L;

    public CoreException(Category logCat, String message)
    {
        super(message);
        log(logCat, message, null);
    }

    public CoreException(Category logCat, String message, Throwable cause)
    {
        super(message, cause);
        log(logCat, message, cause);
    }

    public CoreException(Category logCat, String messageKey, Object[] args)
    {
        super(messageKey, args);
        // The key form logs getMessage(), the text built from the key and its arguments, not the
        // raw key.
        log(logCat, getMessage(), null);
    }

    private static void log(Category logCat, String message, Throwable cause)
    {
        // A null category only skips logging. The exception is still built and returned to the
        // caller.
        if (logCat != null) {
            logCat.error(message, cause);
        }
    }
}
