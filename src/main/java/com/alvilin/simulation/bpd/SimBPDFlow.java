package com.alvilin.simulation.bpd;

import com.alvilin.simulation.Flow;

/**
 * BPD implementation of the Flow interface
 *
 */
public interface SimBPDFlow extends Flow, SimBPDProcessElement {

    /**
     * This sets the source of the flow
     */
    public void setSource(SimBPDFlowObject source);

    /**
     * This sets the target of the flow
     */
    public void setTarget(SimBPDFlowObject target);

    /**
     * The percentage of tokens that take this flow among its siblings. getPercentage returns -1
     * when the flow is not a sibling of a default flow.
     */
    public void setPercentage(int percentage);

    /**
     * returns the percentage that a default flow assumes of it's siblings.  -1 if not sibling of a default flow
     */
    public int getPercentage();

    /**
     * If the target of this flow is a gateway and this is the default flow
     */
    public boolean isDefault();

    public void setIsDefault(boolean aDefault);

    public String getSourceTrackingId();

    public void setSourceTrackingId(String stackTrackingId);
}
