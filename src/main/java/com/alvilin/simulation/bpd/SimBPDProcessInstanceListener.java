/*
 * Callbacks through which a process instance reports that it completed, was cancelled, or raised
 * an exception.
 */
package com.alvilin.simulation.bpd;

/**
 * Generic process instance listener
 *
 */
public interface SimBPDProcessInstanceListener {

    public void instanceCompleted(SimBPDProcessInstance instance);
    
    public void instanceCancelled(SimBPDProcessInstance instance);
    
    public void instanceException(SimBPDProcessInstance instance);
}
