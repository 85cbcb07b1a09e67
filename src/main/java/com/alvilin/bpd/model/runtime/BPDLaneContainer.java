/*
 * Runtime type for BpmnLaneContainer with no members; both BPDPool and BPDLane extend it.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnLaneContainer;

public interface BPDLaneContainer extends BpmnLaneContainer
{
}
