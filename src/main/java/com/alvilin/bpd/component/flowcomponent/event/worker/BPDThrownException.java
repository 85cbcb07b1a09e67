/*
 * An exception holding a code and a text: getMessage returns only the text, while toString joins
 * both, so code "E1" and text "failed" print as "E1 - failed".
 */
package com.alvilin.bpd.component.flowcomponent.event.worker;

import com.alvilin.core.AlraNoException;

/**
 * An exception carrying an exception code and an exception string.
 */
public class BPDThrownException extends AlraNoException
{

    private final String exceptionCode;
    private final String exceptionString;

    public BPDThrownException( String eCode, String eString )
        {
            exceptionCode = eCode;
            exceptionString = eString;
        }

    @Override
    public String getMessage()
    {
        return exceptionString;
    }

    @Override
    public String toString()
    {
        return exceptionCode + " - " + exceptionString;
    }
}
