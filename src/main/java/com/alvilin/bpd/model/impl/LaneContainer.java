package com.alvilin.bpd.model.impl;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.view.BPDViewLane;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Container holding the lanes of a BPD in the correct order.
 */
class LaneContainer implements Serializable, Cloneable
{
   /**
    * Both structures must always hold the same lanes: the map gives lookup by BPMN id and the list
    * gives display order.
    */
   private Map<BpmnObjectId, BPDLaneImpl> lanes = CollectionsFactory.newHashMap();
   private List<BPDLaneImpl> lanesInOrder = CollectionsFactory.newArrayList();

   int size()
   {
      return lanesInOrder.size();
   }

   int getIndex(BPDLaneImpl lane)
   {
      return lanesInOrder.indexOf(lane);
   }

   BPDLaneImpl getLane(BpmnObjectId laneId)
   {
      return lanes.get(laneId);
   }

   List<BPDLaneImpl> getLanes()
   {
      return Collections.unmodifiableList(lanesInOrder);
   }

   boolean removeLane(BpmnObjectId laneId)
   {
      // The lane is detached from this container before it is removed from the ordered list, so a
      // removed lane never points back to this container.
      BPDLaneImpl lane = lanes.remove(laneId);
      if (lane != null)
      {
         lane.internalSetLaneContainer(null);
         lanesInOrder.remove(lane);
         return true;
      }
      return false;
   }

   void add(BPDLaneContainerIface container, BPDLaneImpl laneToAdd, int index) throws BpmnException
   {
      // check bpmn id uniqueness
      BpmnObjectId id = laneToAdd.getBpmnId();
      // BPMN ids must be unique within the container; a duplicate is rejected before any state
      // changes.
      if (lanes.containsKey(id))
      {
         throw new BpmnException("CONTAINER_CONTAINS_LANE");
      }

      laneToAdd.internalSetLaneContainer(container);

      // add to maps and lists
      lanes.put(id, laneToAdd);
      // Both an index past the end and -1 put the lane first, not last; an index equal to size
      // appends it. Other negative values are not remapped.
      if (index > lanesInOrder.size() || index == -1)
      {
         // if index is invalid, insert at beginning
         index = 0;
      }
      // index should be in range at this point
      lanesInOrder.add(index, laneToAdd);
   }

   // Swap given lane with one before it
   void moveUp(BPDLaneImpl lane)
   {
      int lanePosition = lanesInOrder.indexOf(lane);
      // Calling moveUp on the first lane does nothing. A lane that is not in the list gives index
      // -1, and remove(-1) then throws.
      if (lanePosition != 0)
      {
         lanesInOrder.remove(lanePosition);
         lanesInOrder.add(lanePosition - 1, lane);
      }
   }

   // Swap given lane with the next one after it
   void moveDown(BPDLaneImpl lane)
   {
      int lanePosition = lanesInOrder.indexOf(lane);
      // Calling moveDown on the last lane does nothing.
      if (lanePosition != lanesInOrder.size() - 1)
      {
         lanesInOrder.remove(lanePosition);
         lanesInOrder.add(lanePosition + 1, lane);
      }
   }

   int calculateHeight()
   {
      int height = 0;
      for (Iterator laneIterator = lanesInOrder.iterator(); laneIterator.hasNext();)
      {
         BPDViewLane bpmnLane = (BPDLaneImpl) laneIterator.next();
         height += bpmnLane.getHeight();
      }
      return height;
   }

   boolean isOnlyLane(BPDLaneImpl lane)
   {
      // Compares by BPMN id, so a different lane object with the same id also counts.
      return (lanes.size() == 1 && lanes.containsKey(lane.getBpmnId()));
   }

   boolean isEmpty()
   {
      return lanes.isEmpty();
   }

   protected Object clone() throws CloneNotSupportedException
   {
      // shallow copy this
      LaneContainer clone = (LaneContainer) super.clone();
      // Deep-copies the lanes so the clone and the original can be reordered or edited
      // independently; both collections are rebuilt from the same cloned lanes so they stay
      // consistent. The cloned lanes still point to whatever container the lane clone keeps.
      List<BPDLaneImpl> clonedLanesInOrder = CollectionsFactory.newArrayList();
      Map<BpmnObjectId, BPDLaneImpl> clonedLanes = CollectionsFactory.newHashMap();

      for (int i = 0; i < clone.lanesInOrder.size(); i++)
      {
         // fields of this hold same values of the fields of the original object
         // so we need to make new copy of each field as well for those fields we need to modify
         // clone each BPDLane
         BPDLaneImpl clonedLane = (BPDLaneImpl) clone.lanesInOrder.get(i).clone();
         clonedLanesInOrder.add(clonedLane);
         clonedLanes.put(clonedLane.getBpmnId(), clonedLane);
      }

      clone.lanes = clonedLanes;
      clone.lanesInOrder = clonedLanesInOrder;
      return clone;
   }
}
