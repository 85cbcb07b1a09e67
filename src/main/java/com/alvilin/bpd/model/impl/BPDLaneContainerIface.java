/*
 * Declares a lane container that can add lanes, including relative to an anchor lane, remove them,
 * reorder them and report a lane's position.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.view.BPDViewLaneContainer;

/**
 * Lane container that can add, remove and reorder its lanes.
 */
interface BPDLaneContainerIface extends BPDViewLaneContainer {
    public void add(BPDLaneImpl lane) throws BpmnException;
    public boolean remove(BPDLaneImpl lane) throws BpmnException;
    public void add(BPDLaneImpl lane, BPDLaneImpl anchor) throws BpmnException;
    public void moveUp(BPDLaneImpl lane);
    public void moveDown(BPDLaneImpl lane);
    public int getIndex(BPDLaneImpl lane);
}
