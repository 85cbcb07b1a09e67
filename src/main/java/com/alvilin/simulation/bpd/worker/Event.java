/*
 * Base contract for simulated events: a firing time distribution and an int type code whose values
 * each event subinterface defines.
 */
package com.alvilin.simulation.bpd.worker;

import com.alvilin.data.analysis.Distribution;
import com.alvilin.simulation.bpd.SimBPDFlowObjectWorker;

public interface Event extends SimBPDFlowObjectWorker
{
    public Distribution    getFiringTimeDistribution ();
    public void            setFiringTimeDistribution (Distribution firingTimeDistribution);

    public int             getType ();
    public void            setType (int type);
}
