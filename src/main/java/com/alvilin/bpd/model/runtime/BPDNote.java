/*
 * Runtime note, a diagram object that can also serialize itself to XML.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnNote;

public interface BPDNote extends BPDObject, BpmnNote
{
}
