package com.alvilin.server.ejb.workflow;

import com.alvilin.core.AlraNoException;

/**
 * Indicates the service execution was halted.
 */
public class ServiceHaltedException extends AlraNoException
{
    /**
     * Thrown to signal that a service stopped before completion.
     */
    public ServiceHaltedException(String message)
    {
        super(message);
    }
}
