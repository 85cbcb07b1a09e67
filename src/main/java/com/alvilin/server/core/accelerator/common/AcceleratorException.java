package com.alvilin.server.core.accelerator.common;

import java.io.Serializable;

/**
 * Checked failure of an accelerator operation; callers convert it to AlraNoException.
 */
public class AcceleratorException extends Exception implements Serializable
{
    public AcceleratorException(String message)
    {
        super(message);
    }

    public AcceleratorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
