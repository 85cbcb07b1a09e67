/*
 * Owners of assignments: can remove one and expose their diagram.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;

public interface BPDHasAssignment {

    void remove (BPDAssignmentImpl ass);

    BpmnBusinessProcessDiagram getDiagram();
}
