/*
 * Runtime type for BpmnObjectId that adds no members.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;

public interface BPDObjectId extends BpmnObjectId
{
}
