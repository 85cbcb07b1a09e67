package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.view.BPDViewAssignment;

import java.io.Serializable;

/**
 * An assignment held by a BPDHasAssignment parent, which it reaches for removal and to find its
 * diagram.
 */
public class BPDAssignmentImpl extends BPDAssignmentImplAG implements BPDViewAssignment, Serializable
{

    static final String ELEMENT_NAME = "Assignment";

    // Reference to the Object that contains this Assignment.
    private BPDHasAssignment hasAssignment;

    /**
     * Constructor for Assignment
     * 
     * @param id
     *            the Id for this Assignment.
     * @param hasAssignment
     *            the parent that contains this Assignment.
     */
    public BPDAssignmentImpl(BPDObjectIdImpl id, BPDHasAssignment hasAssignment)
    {
        super(id);
        this.hasAssignment = hasAssignment;
        // Starts at 1, not the base default of -1, so a new assignment always writes an assignTime
        // element to XML.
        assignTime = 1;
    }

    public String getElementName()
    {
        return ELEMENT_NAME;
    }

    /**
     * Remove the assignment from its element.
     */
    public void remove()
    {
        // Throws NullPointerException if clearParent has already run or no parent was given.
        hasAssignment.remove(this);
    }

    /**
     * Clears the reference to the parent that contains this Assignment.
     */
    public void clearParent()
    {
        hasAssignment = null;
    }

    /**
     * Retrieves the Diagram for this object
     * 
     * @return Diagram associated with this object.
     */
    public BpmnBusinessProcessDiagram getDiagram()
    {
        // A detached assignment has no diagram, so property changes on it skip the diagram's dirty
        // marking and global events.
        if (null != hasAssignment)
            return hasAssignment.getDiagram();
        else
            return null;
    }

    public void setHasAssignment( BPDHasAssignment hasAssignment )
    {
        this.hasAssignment = hasAssignment;
    }

}
