package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper to factor out BPDMilestone maps
 */
class MilestoneContainer implements Serializable, Cloneable {
    /**
     * Keyed by BpmnObjectId for lookup; milestonesInOrder holds the same objects in display order,
     * and every add or remove must update both.
     */
    private Map milestones;
    /**
     * Authoritative order; size, index and the public list all come from this list, not from the
     * map.
     */
    private List milestonesInOrder;

    MilestoneContainer() {
        milestones = new HashMap();
        milestonesInOrder = new ArrayList();
    }
    
    /**
     * Returns the size of the milestone container
     * @return the size
     */
    int size() {
        return milestonesInOrder.size();
    }

    /**
     * Calculates index of requested milestone
     * @param milestone the milestone
     * @return index
     */
    int getIndex(BPDMilestoneImpl milestone) {
        return milestonesInOrder.indexOf(milestone);
    }

    /**
     * Get requested Milestone
     * @param milestoneId the milestone id
     * @return requested milestone
     */
    BPDMilestoneImpl getMilestone(BpmnObjectId milestoneId) {
        return (BPDMilestoneImpl) milestones.get(milestoneId);
    }

    /**
     * Returns an unmodifiable List of milestones
     * @return unmodifiable List of milestones
     */
    List getMilestones() {
        return Collections.unmodifiableList(milestonesInOrder);
    }
    
    /**
     * Removes milestone from container
     * @param milestoneId the milestone id
     * @return true if successful
     */
    boolean removeMilestone(BpmnObjectId milestoneId)   {

        // Removal goes through the map by id, so a milestone whose id is not present leaves the
        // list unchanged and returns false.
        BPDMilestoneImpl impl = (BPDMilestoneImpl)milestones.remove(milestoneId);
        if(impl != null)    {
            impl.setMilestoneContainer(null);
            milestonesInOrder.remove(impl);
            return true;
        }else
            return false;

    }

    /**
     * Adds milestone to container
     * @param container the BPDMilestoneContainerIface
     * @param milestoneToAdd the milestone to add
     * @param index the index to add at
     * @throws com.alvilin.bpd.model.bpmn.BpmnException
     */
    void add(BPDMilestoneContainerIface container, BPDMilestoneImpl milestoneToAdd, int index) throws BpmnException {
        BpmnObjectId id = milestoneToAdd.getBpmnId();
        // Duplicate ids are rejected before any state changes, so a failed add leaves both
        // collections untouched.
        if(milestones.containsKey(id))
            throw new BpmnException("CONTAINER_CONTAINS_MILESTONE");
        // The milestone's back-reference is set before it is stored; removeMilestone clears it
        // again with null.
        milestoneToAdd.setMilestoneContainer(container);
        milestones.put(id, milestoneToAdd);
        // An index past the end, or -1, inserts at the front rather than failing. With 3
        // milestones, index 5 becomes 0; index 3 still appends at the end. Other negative values
        // reach List.add and throw IndexOutOfBoundsException after the map was already updated.
        if(index > milestonesInOrder.size() || index == -1)
            index = 0;
        milestonesInOrder.add(index, milestoneToAdd);
    }

    /**
     * Moves milestone to left
     * @param milestone the milestone to move
     */
    void  moveLeft(BPDMilestoneImpl milestone) {
        int milestonePosition =	milestonesInOrder.indexOf(milestone);
        // A milestone already first stays put. A milestone not in the list gives -1, which passes
        // this check and makes remove(-1) throw.
        if (milestonePosition != 0) {
            milestonesInOrder.remove(milestonePosition);
            // After removing at position p, inserting at p-1 swaps it with its left neighbour; for
            // p=2 it ends at index 1.
            milestonesInOrder.add(milestonePosition - 1, milestone);
        }
    }

    /**
     * Moves milestone to right
     * @param milestone the milestone to move
     */
    void  moveRight(BPDMilestoneImpl milestone) {
        int milestonePosition =	milestonesInOrder.indexOf(milestone);
        // A milestone already last stays put; for a 4-element list, position 3 is left alone.
        if (milestonePosition != milestonesInOrder.size() - 1) {
            milestonesInOrder.remove(milestonePosition);
            milestonesInOrder.add(milestonePosition + 1, milestone);
        }
    }

    /**
     * Returns true if container is empty
     * @return true if empty
     */
    boolean isEmpty() {
        // Uses the map; this agrees with size() only while both collections are kept in step.
        return milestones.isEmpty();
    }


    /**
     * Override of Object.clone; the milestones are cloned as well
     *
     * @return clone
     */
    protected Object clone() throws CloneNotSupportedException {

        // super.clone copies the field references, so both collections are replaced below to keep
        // the clone from sharing them with the original.
        MilestoneContainer t = (MilestoneContainer) super.clone();
        List newMilestonesInOrder = new ArrayList();
        Map newMilestones = new HashMap();

        for(int i = 0; i < t.milestonesInOrder.size(); i++)    {
            // Each milestone is cloned once and the same copy is put in both collections, so the
            // clone's map and list still refer to identical objects in the original order.
            BPDMilestoneImpl copiedMilestone = (BPDMilestoneImpl) ((BPDMilestoneImpl)t.milestonesInOrder.get(i)).clone();
            newMilestonesInOrder.add(copiedMilestone);
            newMilestones.put(copiedMilestone.getBpmnId(), copiedMilestone);
        }
        t.milestones = newMilestones;
        t.milestonesInOrder = newMilestonesInOrder;

        return t;
    }


}
