package com.alvilin.utility;

/**
 * Thrown when a user who is disabled tries to log in.
 */
public class DisabledUserException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * A checked exception: every login path that may meet a disabled user has to catch or declare
     * it.
     */
    public DisabledUserException()
    {
    }

    public DisabledUserException(String message)
    {
        super(message);
    }

    public DisabledUserException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
