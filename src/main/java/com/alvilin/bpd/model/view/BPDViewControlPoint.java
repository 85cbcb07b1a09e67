/*
 * A bend point on a flow: an identifiable location that knows its owning flow and lane and can
 * remove itself.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDIdentifiable;

public interface BPDViewControlPoint extends BPDViewLocation,BPDIdentifiable
{
    public void remove() throws BpmnException;

    public BPDViewFlow getParentFlow();
    public BPDViewLane getLane();
    public void setLane(BPDViewLane parentLane);
}
