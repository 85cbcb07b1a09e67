package com.alvilin.bpd.model.bpmn;

/**
 * A BpmnNote is a graphical annotation embedded in the diagram.
 */

public interface BpmnNote extends BpmnObject {

    /**
     * Get the diagram which contains this note.
     *
     * @return The containing diagram
     */
    BpmnBusinessProcessDiagram getDiagram();

    /**
     * Set the diagram which contains this note.
     *
     * @param newDiagram The containing business process diagram
     * @throws BpmnException
     */
    void setDiagram(final BpmnBusinessProcessDiagram newDiagram)
            throws BpmnException;

    /**
     * Remove the note from its containing diagram.
     */
    void remove();

}
