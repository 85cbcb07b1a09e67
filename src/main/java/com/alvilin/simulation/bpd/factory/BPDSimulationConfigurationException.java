/*
 * Checked exception that signals a BPD simulation model cannot be built from its configuration.
 * Each of the four constructors passes its message, its cause or both straight to AlraNoException.
 */
package com.alvilin.simulation.bpd.factory;

import com.alvilin.core.AlraNoException;

public class BPDSimulationConfigurationException extends AlraNoException
{

    public BPDSimulationConfigurationException()
    {
    }


    public BPDSimulationConfigurationException(String message)
    {
        super(message);
    }


    public BPDSimulationConfigurationException(Throwable cause)
    {
        super(cause);
    }


    public BPDSimulationConfigurationException(String message,
                                               Throwable cause)
    {
        super(message, cause);
    }


}
