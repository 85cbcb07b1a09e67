/*
 * Checked exception for component setup failures, with the usual three constructors forwarding
 * message or cause to the parent exception.
 */
package com.alvilin.bpd.component;

import com.alvilin.core.AlraNoException;

public class BPDComponentException extends AlraNoException
{

    public BPDComponentException()
    {
        super();
    }

    public BPDComponentException(String msg)
    {
        super(msg);
    }

    public BPDComponentException(Throwable nestedException)
    {
        super(nestedException);
    }
}
