package com.alvilin.bpd.model.bpmn;

/**
 * An assignment copies a value from a source to a destination, both held as strings, at either the
 * start or the end of its flow object's activity.
 */
public interface BpmnAssignment extends BpmnIdentifiable {

    /**
     * Set if the assignment occurs at the start of the activity
     */
    int ASSIGN_TIME_START = 1;
    /**
     * Set if the assignment occurs at the end of the activity
     */
    int ASSIGN_TIME_END = 2;

    /**
     * Get the destination in the assignment.
     *
     * @return The destination
     */
    public String getTo();

    /**
     * Set the destination in the assignement
     *
     * @param newName The new destination
     * @throws BpmnException
     */
    public void setTo(String newName)
            throws BpmnException;

    /**
     * Get the source of the assignment
     *
     * @return the source of the assignement
     */
    public String getFrom();

    /**
     * Set the source of the assignement
     *
     * @param newName The new source of the asignement
     * @throws BpmnException
     */
    public void setFrom(String newName)
            throws BpmnException;

    /**
     * Get the time of the assignment
     *
     * @return ASSIGN_TIME_START or ASSIGN_TIME_END
     */
    public int getAssignTime();

    /**
     * Set the time of the assignment
     *
     * @param newAssignTime ASSIGN_TIME_START or ASSIGN_TIME_END
     * @throws BpmnException
     */
    public void setAssignTime(int newAssignTime)
            throws BpmnException;

    /**
     * remove the assignment from its containing flow object
     */
    void remove();

}
