package com.alvilin.client.security;

import com.alvilin.core.AlraNoRuntimeException;

/**
 * This exception is thrown when the current user lacks sufficient permissions
 * to perform a requested operation.
 */
public class AuthorizationDeniedException extends AlraNoRuntimeException
{
    /**
     * Unchecked, so the assert methods of LibraryAuthorizationPolicy can throw it without
     * declaring it.
     */
    public AuthorizationDeniedException(String message)
    {
        super(message);
    }
}
