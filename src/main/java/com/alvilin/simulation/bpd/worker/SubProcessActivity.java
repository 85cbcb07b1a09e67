/*
 * An activity that also holds a SimBPDProcess as its subprocess, with a flag saying whether that
 * subprocess is simulated.
 */
package com.alvilin.simulation.bpd.worker;

import com.alvilin.simulation.bpd.SimBPDProcess;

public interface SubProcessActivity extends Activity
{
    public boolean         getSubProcessSimulated ();
    public void            setSubProcessSimulated (boolean subProcessSimulated);
    public SimBPDProcess      getSubProcess ();
    public void            setSubProcess (SimBPDProcess simProcess);
    
}
