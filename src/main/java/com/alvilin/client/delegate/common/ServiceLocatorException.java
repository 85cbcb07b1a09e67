package com.alvilin.client.delegate.common;

import com.alvilin.core.AlraNoException;

/**
 * A JNDI look-up made by a delegate or the service locator failed.
 */
public class ServiceLocatorException extends AlraNoException
{
    private static final long serialVersionUID = 1L;

    public ServiceLocatorException(String message)
    {
        super(message);
    }

    public ServiceLocatorException(Throwable cause)
    {
        // A null cause gives a null message; otherwise the cause's own message is reused as this
        // exception's message.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public ServiceLocatorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
