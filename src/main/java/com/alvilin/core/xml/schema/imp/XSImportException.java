package com.alvilin.core.xml.schema.imp;

import com.alvilin.core.AlraNoException;

/**
 * Exception thrown during the schema import. 
 */
public class XSImportException extends AlraNoException
{
    /**
     * Constructs new exception with a message.
     * @param msg The message.
     */
    public XSImportException(String msg)
    {
        // Used for failures raised while importing XML schema types.
        super(msg);
    }

    /**
     * Constructs new exception with a message and an underlying exception.
     * @param msg The message.
     * @param cause The underlying exception.
     */
    public XSImportException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
