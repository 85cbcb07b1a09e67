package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.view.BPDViewMilestoneContainer;

/**
 * Ordered collection of milestones supporting insertion, removal and moving a milestone one
 * position left or right.
 */
interface BPDMilestoneContainerIface extends BPDViewMilestoneContainer
{
   /**
    * Used to add a milestone to the end of the list.
    * @param milestone the object to add
    * @throws com.alvilin.bpd.model.bpmn.BpmnException on error
    */
   void add( BPDMilestoneImpl milestone )
         throws BpmnException;

   /**
    * Used to add a milestone at a specific location.
    * @param milestone the object to add
    * @param before the object to add before
    * @throws BpmnException on error
    */
   void add( BPDMilestoneImpl milestone, BPDMilestoneImpl before )
         throws BpmnException;

   /**
    * Returns whether the milestone was present and removed.
    */
   boolean remove( BPDMilestoneImpl milestone );

   void moveLeft( BPDMilestoneImpl milestone );

   void moveRight( BPDMilestoneImpl milestone );

   /**
    * Returns the milestone's position in the list.
    */
   int getIndex( BPDMilestoneImpl milestone );
 
}
