package com.alvilin.bpd.model.bpmn;

/**
 * A named variable; parameters extend it with a direction.
 */
public interface BpmnLocalVariable extends BpmnIdentifiable {

    /**
     * Get the name of the variable
     */
    String getName();

    /**
     * Set the name for the variable
     *
     * @param name the new name
     */
    void setName(String name) throws BpmnException;

}
