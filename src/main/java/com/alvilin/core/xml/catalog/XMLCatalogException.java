package com.alvilin.core.xml.catalog;

import com.alvilin.core.AlraNoException;

/**
 * Exception thrown by XMLCatalogManager.
 */
public class XMLCatalogException extends AlraNoException
{
    /**
     * Constructs new exception with a message.
     * @param msg The message.
     */
    public XMLCatalogException(String msg)
    {
        // Used for catalog manager setup failures, including those raised during class loading.
        super(msg);
    }

    /**
     * Constructs new exception with a message and an underlying exception.
     * @param msg The message.
     * @param cause The underlying exception.
     */
    public XMLCatalogException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
