package com.alvilin.bpd.model.bpmn;

import com.alvilin.bpd.component.BPDComponentException;

import java.util.List;

/**
 * A node inside a lane; it can itself act as a parent to attached events.
 */
public interface BpmnFlowObject extends BpmnObject, BpmnFlowObjectParent {

    /**
     * Get the lane which contains this flow object.
     *
     * @return the containing lane
     */
    BpmnLane getLane();

    /**
     * Remove this flow object from its containing lane
     *
     * @throws BpmnException
     */
    void remove()
            throws BpmnException;

    /**
     * Get the list of flows that point to this flow object.
     *
     * @return A list of flows pointing to this flow object
     */
    List getIncomingFlows();

    /**
     * Get the list of flows that emanate from this flow object.
     *
     * @return A list of flows emanating from this flow object
     */
    List getOutgoingFlows();

    /**
     * Create a new assignment within this flow object.
     *
     * @param assignTime The time the assignment occurs, at the start of the
     *                   activity or at the end
     * @return The new assignment
     * @throws BpmnException
     */
    BpmnAssignment createAssignment(int assignTime)
            throws BpmnException;

    /**
     * Get the list of assignments within this flow object.
     *
     * @return A list of assignments
     */
    List getAssignments();

    /**
     * Retrieve the category strings that are applied to this flow object.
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
     * Set the category strings for this flow object.
     *
     * @param strings an array of Strings to be set on the runtime object.
     * @throws BpmnException
     */
    void setCategory(String[] strings) throws BpmnException;

    /**
     * Set the specified category string.
     *
     * @param index    The category to set.
     * @param category Category string for that index.
     * @throws BpmnException
     */
    void setCategory(int index, String category) throws BpmnException;

    /**
     * Returns all of the events attached to this task or event.
     */
    List getAttachedEvents();

    /**
     * Creates a new event and attaches it to this event or task.
     *
     * @return the newly created event
     * @throws BPDComponentException if the event cannot be created
     */
    BpmnFlowObject createEvent() throws BPDComponentException;

    /**
     * Return the BpmnBusinessProcessDiagram which contains this flow object.
     */
    BpmnBusinessProcessDiagram getDiagram();

    /**
     * Return a boolean indicating whether or not this flow object is attached to a task or event.
     */
    boolean isAttachedToFlowObject();

}
