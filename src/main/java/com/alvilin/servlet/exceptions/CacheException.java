package com.alvilin.servlet.exceptions;

import org.apache.log4j.Category;

/**
 * A servlet cache (XPath, validator, task status...) could not be built or read. With a category
 * the message is logged when the exception is made.
 */
public class CacheException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CacheException(String message)
    {
        super(message);
    }

    public CacheException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * With a null category nothing is logged. Otherwise the message is logged at error level once,
     * when the exception is made, even if it is later caught.
     */
    public CacheException(Category logCat, String message)
    {
        super(message);
        if (logCat != null) {
            logCat.error(message);
        }
    }

    public CacheException(Category logCat, String message, Throwable cause)
    {
        super(message, cause);
        if (logCat != null) {
            logCat.error(message, cause);
        }
    }
}
