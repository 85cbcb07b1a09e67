package com.alvilin.servlet.exceptions;

import javax.servlet.ServletException;

import org.apache.log4j.Category;

/**
 * A failure while a servlet or request manager handles a request. The message and cause are
 * logged to the given category when the exception is made.
 */
public class LswServletException extends ServletException
{
    private static final long serialVersionUID = 1L;

    /**
     * A null category skips logging. The message is logged at error level when the exception is
     * made.
     */
    public LswServletException(Category logCat, String message)
    {
        super(message);
        log(logCat, message, null);
    }

    public LswServletException(Category logCat, Throwable cause)
    {
        // A null cause gives a null message. Otherwise the cause's message is reused, and the
        // cause is logged with it.
        super(cause == null ? null : cause.getMessage(), cause);
        log(logCat, getMessage(), cause);
    }

    public LswServletException(Category logCat, String message, Throwable cause)
    {
        super(message, cause);
        log(logCat, message, cause);
    }

    private static void log(Category logCat, String message, Throwable cause)
    {
        if (logCat != null) {
            logCat.error(message, cause);
        }
    }
}
