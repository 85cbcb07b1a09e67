package com.alvilin.client.persistence.common;

import com.alvilin.core.AlraNoRuntimeException;

/**
 * Thrown when a persistent object or a stored row that must exist is not found.
 */
public class ObjectNotFoundException extends AlraNoRuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so methods that throw it need not declare it.
     */
    public ObjectNotFoundException()
    {
        super();
    }

    public ObjectNotFoundException(String message)
    {
        super(message);
    }

    public ObjectNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
