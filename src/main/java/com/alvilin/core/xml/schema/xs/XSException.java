package com.alvilin.core.xml.schema.xs;

import com.alvilin.core.AlraNoException;

/**
 * Thrown (or collected as a warning) while loading an XML schema.
 */
public class XSException extends AlraNoException {

    private static final long serialVersionUID = 1L;

    public XSException(String message) {
        super(message);
    }

    /**
     * The cause is kept, so the underlying error can be read back.
     */
    public XSException(String message, Throwable cause) {
        super(message, cause);
    }
}
