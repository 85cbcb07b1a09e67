package com.alvilin.server.psapi.dao;

/**
 * A failure of a process API DAO (the database access behind the portal's facades).
 */
public class DAOException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DAOException(String message)
    {
        super(message);
    }

    /**
     * The message becomes the cause's toString when the cause is not null.
     */
    public DAOException(Throwable cause)
    {
        super(cause);
    }

    public DAOException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
