package com.alvilin.bpd.model.bpmn;

/**
 * A BpmnMessageFlow is a connection between a source and a target flow object in a diagram.
 */
public interface BpmnMessageFlow extends BpmnObject {

    /**
     * Get the BpmnBusinessProcessDiagram object containing this object.
     *
     * @return the BpmnBusinessProcessDiagram containing this object.
     */
    public BpmnBusinessProcessDiagram getDiagram();

    /**
     * Get the source flow object for the flow.
     *
     * @return The source of the flow.
     */
    BpmnFlowObject getSource();

    /**
     * Set the source for the flow.
     *
     * @param source the source of the flow.
     * @throws BpmnException
     */
    void setSource(BpmnFlowObject source)
            throws BpmnException;

    /**
     * Get the target flow object for the flow.
     *
     * @return The target of the flow.
     */
    BpmnFlowObject getTarget();

    /**
     * Set the target for the flow.
     *
     * @param target the target of the flow.
     * @throws BpmnException
     */
    void setTarget(BpmnFlowObject target)
            throws BpmnException;

    /**
     * Remove the flow.
     *
     * @throws BpmnException
     */
    void remove()
            throws BpmnException;

    /**
     * Retrieve the category strings that are applied to this message flow.
     *
     * @return an array of strings representing the categories.
     */
    String[] getCategory();

    /**
     * Retrieve the specified category string.
     *
     * @param index The category to retrieve.
     * @return Category string for that index.  Can return null.
     */
    String getCategory(int index);

    /**
     * Set the category strings for this message flow.
     *
     * @param strings an array of Strings to be set on the runtime object.
     * @throws BpmnException
     */
    void setCategory(String[] strings)
            throws BpmnException;

    /**
     * Set the specified category string.
     *
     * @param index    The category to set.
     * @param category Category string for that index.
     * @throws BpmnException
     */
    void setCategory(int index, String category)
            throws BpmnException;
}
