package com.alvilin.simulation;

/**
 * Represents an elements of a process -- either a flow or a flowobject.
 *
 */
public interface ProcessElement {

    /**
     * Get the element id of this component -- based on the id of the XPDL element that
     * this engine component represents.
     * @return the id of this component.
     */
    Object getElementId();

    /**
     * Get the simulated XPDL process (which represents a particular snapshot of a process)
     * to which this element belongs.
     * @return the process.
     */
    Process getProcess();
}
