package com.alvilin.client.persistence.common;

import com.alvilin.core.AlraNoRuntimeException;

/**
 * Thrown when a reference cannot be followed: one of the project dependencies on its path is
 * missing, inactive, or targets a branch or snapshot that no longer exists. Unchecked: callers that
 * cannot recover from it let it pass.
 */
public class BrokenReferenceException extends AlraNoRuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * For a broken reference with no underlying exception.
     */
    public BrokenReferenceException(String message)
    {
        super(message);
    }

    /**
     * Keeps the exception that made the reference fail.
     */
    public BrokenReferenceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
