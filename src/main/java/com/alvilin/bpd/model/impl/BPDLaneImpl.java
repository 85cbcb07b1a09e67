/*
 * Models a diagram lane that can hold flow objects directly and can also nest further lanes
 * through a LaneContainer, forming a tree whose root container is the pool. When a lane has
 * sub-lanes, its height is computed from them. The lane registers as a property listener on each
 * sub-lane it adds and re-fires their height changes as its own. Adding or removing lanes and flow
 * objects fires object events plus a "height" event with the before and after values. The pool and
 * diagram are reached by walking up the parent containers, so a detached lane has neither.
 */
package com.alvilin.bpd.model.impl;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModelFactory;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnFlowObject;
import com.alvilin.bpd.model.bpmn.BpmnFlowObjectParent;
import com.alvilin.bpd.model.bpmn.BpmnLane;
import com.alvilin.bpd.model.bpmn.BpmnLaneContainer;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.bpmn.BpmnPool;
import com.alvilin.bpd.model.impl.validators.BPDLaneNameValidator;
import com.alvilin.bpd.model.runtime.BPDFlowObjectParent;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.view.BPDViewFlowObject;
import com.alvilin.bpd.model.view.BPDViewLane;
import com.alvilin.bpd.model.view.BPDViewLocation;
import com.alvilin.bpd.model.view.BPDViewPool;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.ParticipantElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.common.BrokenReferenceException;
import com.alvilin.client.persistence.common.EventSwitch;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.UniqueNameContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Acts both as a lane and as the container of its own sub-lanes, so container calls such as add,
 * remove, moveUp and getIndex take a sub-lane argument, while the no-argument forms act on this
 * lane within its parent.
 */
public class BPDLaneImpl
extends BPDLaneImplAG
implements BPDViewLane, BPDFlowObjectParent, PropertyChangeListener, BPDLaneContainerIface, Serializable, UniqueNameContext
{

  private static final Logger log = Logger.getLogger(BPDLaneImpl.class);

  /**
   * Used as the event name in setAttachedParticipant and as the key that setPropertyValue routes
   * to that setter.
   */
  public static final String PROPERTY_ATTACHED_PARTICIPANT = "attachedParticipant";

  static final String ELEMENT_NAME = "Lane";

  /**
   * Holds the nested sub-lanes in order; clone gives the copy its own container object.
   */
  private LaneContainer laneContainer = new LaneContainer();
  /**
   * Parent container; stays null with the one-argument constructor until internalSetLaneContainer
   * is called.
   */
  private BPDLaneContainerIface bpmnLaneContainerIface;

  /**
   * Used at restore time, where the parent is known when the lane is built.
   */
  BPDLaneImpl(BPDObjectIdImpl id, BPDLaneContainerIface container)
  {
    super(id);
    bpmnLaneContainerIface = container;
  }

  BPDLaneImpl(BPDObjectIdImpl id)
  {
    super(id);
  }

  /**
   * The name validator is built on first request, capped at 64 characters, bound to this lane and
   * cached; clone clears it so a copy never validates through the original's validator.
   */
  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    if (propertyName.equals("name")) {
      if (nameValidator == null) {
        nameValidator = new BPDLaneNameValidator();
        nameValidator.setPropertyName(propertyName);
        nameValidator.setModelObject(this);
        nameValidator.setLength(64);
      }
      return nameValidator;
    }
    return super.getPropertyValidator(propertyName);
  }

  public String getElementName()
  {
    return ELEMENT_NAME;
  }

  public BpmnLaneContainer getLaneContainer()
  {
    return bpmnLaneContainerIface;
  }

  /**
   * Throws if the target already holds a lane with this id, and throws ClassCastException for a
   * container that is not a BPDLaneContainerIface.
   */
  public void setLaneContainer(BpmnLaneContainer bpmnLaneContainer)
    throws BpmnException
  {
    BPDLaneContainerIface newContainer = (BPDLaneContainerIface) bpmnLaneContainer;
    if (newContainer.getLane(getBpmnId()) != null)
      throw new BpmnException("CONTAINER_CONTAINS_LANE");
    BpmnLaneContainer oldContainer = getLaneContainer();
    try {
      // Events are off while the lane runs the full remove(true) path (flows, notes, then the
      // lane) and is re-added, so listeners see no intermediate state; the finally turns them back
      // on even if the add fails.
      EventSwitch.off();
      remove();
      try {
        newContainer.add(this);
      } catch (BpmnException e) {
        throw new RuntimeException(e.getMessageKey());
      }
    }
    finally {
      EventSwitch.on();
    }

    // One summary event reports the old and new parent after events are back on.
    firePropertyChange("laneContainer", oldContainer, getLaneContainer());
  }

  /**
   * Sets the parent without firing an event; clone uses it to point copied sub-lanes at the copy.
   */
  void internalSetLaneContainer(BPDLaneContainerIface bpmnLaneContainerIface)
  {
    this.bpmnLaneContainerIface = bpmnLaneContainerIface;
  }

  /**
   * Appends at index size() so restored lanes keep document order, unlike add(lane), which inserts
   * at the front.
   */
  protected BPDLaneImpl createForRestoreLane(BPDObjectIdImpl id, Element element) throws BpmnException
  {
    BPDLaneImpl lane = new BPDLaneImpl(id, this);
    add(lane, laneContainer.size());
    return lane;
  }


  /**
   * Gets a fresh id from the diagram factory and inserts the lane at index 0 through add(lane).
   */
  public BpmnLane createLane()
  {
    BPDLaneImpl lane = new BPDLaneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
    safeAdd(lane);
    return lane;
  }

  /**
   * Name and height are set before the lane is attached; a new lane has no sub-lanes, so
   * setHeight's only failure case cannot occur here.
   */
  public BPDViewLane createLane(String name,
    int height) throws BpmnException
  {
    BPDLaneImpl lane = new BPDLaneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
    lane.setName(name);
    try
    {
      lane.setHeight(height);
    }
    catch (BpmnException e)
    {
      throw new RuntimeException(e.getMessageKey());
    }
    safeAdd(lane);
    return lane;
  }

  /**
   * Same as the two-argument form but inserts the new sub-lane at laneIndex.
   */
  public BPDViewLane createLane(String name,
    int height, int laneIndex) throws BpmnException
  {
    BPDLaneImpl lane = new BPDLaneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
    lane.setName(name);
    try
    {
      lane.setHeight(height);
    }
    catch (BpmnException e)
    {
      throw new RuntimeException(e.getMessageKey());
    }
    safeAdd(lane, laneIndex);
    return lane;
  }

  /**
   * Turns the checked BpmnException into an unchecked RuntimeException carrying only the message
   * key.
   */
  private void safeAdd(BPDLaneImpl lane)
  {
    try
    {
      this.add(lane);
    }
    catch (BpmnException e)
    {
      throw new RuntimeException(e.getMessageKey());
    }
  }

  private void safeAdd(BPDLaneImpl lane, int index)
  {
    try
    {
      this.add(lane, index);
    }
    catch (BpmnException e)
    {
      throw new RuntimeException(e.getMessageKey());
    }
  }

  public BpmnLane getLane(BpmnObjectId laneId)
  {
    return laneContainer.getLane(laneId);
  }

  public List<BPDLaneImpl> getLanes()
  {
    return laneContainer.getLanes();
  }

  /**
   * Returns false and fires nothing when the lane is not a direct sub-lane. Otherwise it stops
   * listening to the removed lane, whose height changes no longer affect this one.
   */
  public boolean remove(BPDLaneImpl lane)
  {
    // The height is read before the lane is removed from the container, so the height event
    // compares the sum with the removed lane to the new sum.
    int oldHeight = getHeight();
    if (laneContainer.removeLane(lane.getBpmnId())) {
      fireObjectRemoved(lane);
      lane.removePropertyChangeListener(this);
      firePropertyChange("height", oldHeight, getHeight());
      return true;
    }
    return false;
  }

  /**
   * Removes a Lane together with all dependent objects
   * @param disconnect we will ensure that the disconnect logic
   * is executed
   *
   * @throws BpmnException if an error occurs
   */
  public void remove(boolean disconnect) throws BpmnException
  {
    // A lane with no parent is left untouched. Flows and notes go first because removeNotes
    // reaches the notes through getDiagram, which walks the parent chain up to the pool.
    if (getLaneContainer() != null) {
      if (disconnect) {
        removeFlows();
      }
      removeNotes();
      removeLane();
    }
  }

  /**
   * Always disconnects flows.
   */
  public void remove() throws BpmnException
  {
    remove(true);
  }

  /**
   * Requires a parent container; remove(boolean) checks this before calling.
   */
  public void removeLane() throws BpmnException
  {
    ((BPDLaneContainerIface) getLaneContainer()).remove(this);
  }

  public Set removeFlowObjects() throws BpmnException
  {
    // getFlowObjects returns a snapshot, so removals during the loop do not disturb the index
    // walk.
    List flowObjects = getFlowObjects();
    Set removedFlowObjects = new HashSet();
    for (int i = 0; i < flowObjects.size(); i++) {
      BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) flowObjects.get(i);
      flowObject.remove();
      removedFlowObjects.add(flowObject);
    }
    return removedFlowObjects;
  }

  public Set removeFlows() throws BpmnException
  {
    // Only this lane's direct flow objects are visited; flow objects in nested lanes and the flow
    // objects themselves are left in place. For a flow from A to B in this lane, it is removed at
    // A's outgoing list and skipped at B's incoming list.
    List flowObjects = getFlowObjects();
    // Prevent the same flow from being removed twice in case it's
    // connected to both a flowObject that was already handled as well as to
    // one that is about to be handled
    Set removedFlows = new HashSet();
    for (int i = 0; i < flowObjects.size(); i++) {
      BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) flowObjects.get(i);
      removeFlows(flowObject.getIncomingFlows(), removedFlows);
      removeFlows(flowObject.getOutgoingFlows(), removedFlows);
    }
    return removedFlows;
  }

  /**
   * Notes are associated with a diagram, not a particular pool or lane.
   * This method looks at all the notes and returns the ones that have
   * a reference to this lane.
   */
  public List getNotes()
  {
    // Notes are matched by identity with this lane, so notes of nested lanes are not included; a
    // diagram with no note list gives an empty list.
    List rc = new ArrayList();
    List notes = getDiagram().getNotes();
    if (notes != null)
    {
      for (int i = 0; i < notes.size(); i++)
      {
        BPDNoteImpl note = (BPDNoteImpl) notes.get(i);
        if (note.getLane() == this)
        {
          rc.add(note);
        }
      }
    }
    return rc;
  }

  public Set removeNotes()
    throws BpmnException
  {
    // Uses the same identity match as getNotes, removing each match and collecting it for the
    // caller.
    List notes = getDiagram().getNotes();
    Set removedNotes = new HashSet();
    if (notes != null)
    {
      for (int i = 0; i < notes.size(); i++)
      {
        BPDNoteImpl note = (BPDNoteImpl) notes.get(i);
        if (note.getLane() == this)
        {
          note.remove();
          removedNotes.add(note);
        }
      }
    }
    return removedNotes;
  }

  /**
   * The shared removedFlows set carries across calls, so a flow already removed from another
   * object's list is skipped.
   */
  private void removeFlows(List flows, Set removedFlows) throws BpmnException
  {
    for (int j = 0; j < flows.size(); j++)
    {
      BPDFlowImpl flow = (BPDFlowImpl) flows.get(j);
      if (!removedFlows.contains(flow))
      {
        flow.remove();
        removedFlows.add(flow);
      }
    }
  }

  /**
   * Adds lane at the first position of the Lane List
   */
  public void add(BPDLaneImpl lane) throws BpmnException
  {
    add(lane, 0);
  }

  /**
   * Adds laneToAdd after preceedingLane
   */
  public void add(BPDLaneImpl preceedingLane, BPDLaneImpl laneToAdd) throws BpmnException
  {
    // Inserting at the index right after the preceding lane puts the new lane directly after it.
    int index = preceedingLane.getIndex() + 1;
    add(laneToAdd, index);
  }

  public void add(BPDLaneImpl lane, int index) throws BpmnException
  {
    // Height is read before the insert so the event carries the sum without and with the new lane.
    int oldHeight = getHeight();
    laneContainer.add(this, lane, index);
    fireObjectAdded(lane);
    // Listening to the new sub-lane lets its later height changes reach propertyChange.
    lane.addPropertyChangeListener(this);
    firePropertyChange("height", oldHeight, getHeight());
  }

  /**
   * Inserts laneToAdd into this lane's parent directly after this lane; does nothing when there is
   * no parent.
   */
  public void addLaneAfter(BPDViewLane laneToAdd)
    throws BpmnException
  {
    BPDLaneContainerIface bpmnLaneContainerIface =
      (BPDLaneContainerIface) getLaneContainer();
    if (bpmnLaneContainerIface != null) {
      bpmnLaneContainerIface.add(this, (BPDLaneImpl)laneToAdd);
    }
  }

  public void moveUp()
  {
    BPDLaneContainerIface bpmnLaneContainerIface = (BPDLaneContainerIface) getLaneContainer();
    if (bpmnLaneContainerIface != null) {
      // The index is read before and after the move so the "index" event shows the change; without
      // a parent nothing moves and no event fires.
      int oldIndex = getIndex();
      bpmnLaneContainerIface.moveUp(this);
      firePropertyChange("index", oldIndex, getIndex());
    }
  }

  public void moveUp(BPDLaneImpl lane)
  {
    laneContainer.moveUp(lane);
  }

  public void moveDown()
  {
    BPDLaneContainerIface bpmnLaneContainerIface = (BPDLaneContainerIface) getLaneContainer();
    if (bpmnLaneContainerIface != null) {
      // Mirrors moveUp, moving this lane down within its parent.
      int oldIndex = getIndex();
      bpmnLaneContainerIface.moveDown(this);
      firePropertyChange("index", oldIndex, getIndex());
    }
  }

  public void moveDown(BPDLaneImpl lane)
  {
    laneContainer.moveDown(lane);
  }

  /**
   * The component model comes from the factory registered for componentType. Name and position are
   * set before the object is added, so add's pool-width check sees the final x. Setter failures
   * become BPDComponentException, while a failed add surfaces as RuntimeException.
   */
  public BPDViewFlowObject createFlowObject(String componentType,
                                            String name,
                                            BPDViewLocation position)
    throws BPDComponentException
  {
    BPDFlowComponentModel model =
      BPDFlowComponentModelFactory.getInstance(componentType).createModel();
    BPDFlowObjectImpl flowObject = new BPDFlowObjectImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this, model);
    try
    {
      flowObject.setName(name);
      flowObject.getPosition().setXY(position.getX(), position.getY());
    }
    catch (BpmnException e)
    {
      throw new BPDComponentException(e);
    }
    safeAdd(flowObject);
    return flowObject;
  }

  /**
   * Adds a clone of the given flow object; any failure, including the RuntimeException from
   * safeAdd, is wrapped in BPDComponentException.
   */
  public BPDViewFlowObject copyFlowObject(BPDFlowObjectImpl copy) throws BPDComponentException
  {
    try
    {
      BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) copy.clone();
      safeAdd(flowObject);
      return flowObject;
    }
    catch (Exception e)
    {
      throw new BPDComponentException(e);
    }
  }

  /**
   * Uses a placeholder name and a new default location.
   */
  public BpmnFlowObject createFlowObject(String componentType)
    throws BPDComponentException
  {
    return createFlowObject(componentType,
                            "NO NAME PROVIDED", new BPDLocationImpl());
  }

  /**
   * Goes through add, so a restored object also widens the pool and is registered with the
   * diagram.
   */
  protected BPDFlowObjectImpl createForRestoreFlowObject(BPDObjectIdImpl id, Element element) throws BpmnException
  {
    BPDFlowObjectImpl flowObject = new BPDFlowObjectImpl(id, this);
    add(flowObject);
    return flowObject;
  }

  private void safeAdd(BPDFlowObjectImpl flowObject)
  {
    try
    {
      this.add(flowObject);
    }
    catch (BpmnException e)
    {
      throw new RuntimeException(e.getMessageKey());
    }
  }

  /**
   * A flow object not held by this lane returns false with no event. Otherwise it disconnects if
   * asked, clears the parent, and then fires the removal event.
   */
  public boolean remove(BPDFlowObjectImpl flowObject, boolean disconnect)
    throws BpmnException
  {
    if (log.isDebugEnabled())
    {
    log.debug("<" + getName() + ">.remove(" + flowObject + ", " + disconnect + ")");
    }
    if (flowObjects.remove(flowObject.getBpmnId()) != null) {
      if (disconnect) {
        flowObject.disconnect();
      }
      flowObject.internalSetParent(null);
      fireObjectRemoved(flowObject);
      return true;
    }
    return false;
  }

  public void add(BPDFlowObjectImpl flowObject) throws BpmnException
  {
    if (log.isDebugEnabled())
    {
      log.debug("add(" + flowObject + ")");
    }
    // Duplicate ids are rejected before any state changes.
    if (flowObjects.containsKey(flowObject.getBpmnId())) {
      throw new BpmnException("LANE_CONTAINS_FLOW_OBJECT");
    }
    // Keeps a 200-unit margin right of the object: x = 900 in a pool 1000 wide makes the pool 1100
    // wide, while a pool 1200 wide is left unchanged.
    BPDViewPool pool = (BPDViewPool) getPool();
    if (pool != null) {
      if ((flowObject.getPosition().getX() + 200)
          > pool.getDimension().getWidth()) {
        pool.getDimension().setWidth(flowObject.getPosition().getX() + 200);
      }
    }
    flowObjects.put(flowObject.getBpmnId(), flowObject);
    // The parent is set before the diagram registration and the event, so both observe a fully
    // attached object.
    flowObject.internalSetParent(this);
    ((BPDBusinessProcessDiagramImpl) getDiagram()).registerAdded(flowObject);
    fireObjectAdded(flowObject);
  }

  /**
   * Re-adds a flow object that was removed earlier, then undeletes it.
   */
  public void reattachChild(BPDViewFlowObject formerChild) throws BpmnException
  {
    BPDFlowObjectImpl child = (BPDFlowObjectImpl)formerChild;
    add(child);
    child.undelete();
  }

  protected BPDFlowObjectImpl getFlowObject(BpmnObjectId id)
  {
    return (BPDFlowObjectImpl) flowObjects.get(id);
  }

  protected void visitFlowObject(Element element, BPDVisitor visitor) throws BpmnException
  {
    // Brings the flow objects in line with the flowObject child elements: each element is matched
    // by id, visited if the object exists or created if not, and its id is struck from
    // existingIds.
    Set existingIds = getIdsOfExistingObjects(getFlowObjects());

    List children = element.getChildren("flowObject");
    for (int i = 0; i < children.size(); i++)
    {
      Element child = (Element)children.get(i);
      visitor.setParentElement(child);
      BPDObjectIdImpl objectId = getOrCreateObjectId(child);
      BPDFlowObjectImpl flowObject = getFlowObject(objectId);
      if (flowObject != null)
      {
        existingIds.remove(flowObject.getBpmnId());
        flowObject.accept(child, visitor);
      }
      else
      {
        createForRestoreFlowObject(objectId, child).accept(child, visitor);
      }
    }
    // Ids left in existingIds had no matching element, so those objects are removed without
    // disconnecting their flows.
    Iterator iterator = existingIds.iterator();
    while (iterator.hasNext())
    {
      BpmnObjectId objectId = (BpmnObjectId)iterator.next();
      BPDFlowObjectImpl bpmnObjectImpl = getFlowObject(objectId);
      if (bpmnObjectImpl != null)
      {
        bpmnObjectImpl.remove(false);
      }
    }
    // Restores the visitor's parent element, which the loop pointed at each child in turn.
    visitor.setParentElement(element);
  }

  /**
   * With sub-lanes, the height is recomputed and written back into the field, so a read also
   * refreshes the stored value; a leaf lane returns its stored height.
   */
  public int getHeight()
  {
    if (!laneContainer.isEmpty()) {
      height = laneContainer.calculateHeight();
    }
    return height;
  }

  /**
   * Only a leaf lane takes an explicit height; a lane with sub-lanes throws, since its height is
   * derived.
   */
  public void setHeight(int height) throws BpmnException
  {
    if (!laneContainer.isEmpty()) {
      throw new BpmnException("LANE_CONTAINS_OTHER_LANES");
    }
    int oldHeight = this.height;
    this.height = height;
    firePropertyChange("height", oldHeight, height);
  }

  /**
   * Returns a read-only copy of the current objects; later additions or removals do not show in
   * it.
   */
  public List getFlowObjects()
  {
    return Collections.unmodifiableList(new ArrayList(flowObjects.values()));
  }

  /**
   * Returns -1 for a lane without a parent.
   */
  public int getIndex()
  {
    BPDLaneContainerIface bpmnLaneContainerIface = (BPDLaneContainerIface) getLaneContainer();
    if (bpmnLaneContainerIface != null) {
      return bpmnLaneContainerIface.getIndex(this);
    }
    return -1;
  }

  public int getIndex(BPDLaneImpl lane)
  {
    return laneContainer.getIndex(lane);
  }

  /**
   * Handles height events from sub-lanes. The stored height is read before getHeight overwrites it
   * with the new sum: children 100 and 50, with the second growing to 80, fire 150 then 180.
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    if (evt.getPropertyName().equals("height")) {
      int oldHeight = height;
      firePropertyChange("height", oldHeight, getHeight());
    }
  }

  /**
   * Appends to the caller's list without clearing it, adding nested lanes' objects depth first and
   * then this lane's own.
   */
  public void getAllFlowObjects(List flowObjects)
  {
    List enclosedLanes = laneContainer.getLanes();
    for (int i = 0; i < enclosedLanes.size(); i++)
    {
      BPDLaneImpl bpdLane = (BPDLaneImpl) enclosedLanes.get(i);
      bpdLane.getAllFlowObjects(flowObjects);
    }
    Iterator it = this.flowObjects.values().iterator();
    while (it.hasNext())
    {
      flowObjects.add(it.next());
    }
  }

  /**
   * Search order is sub-lanes first, then for each flow object its own nested matches before the
   * object itself; the first hit in that order is returned, or null.
   */
  BPDFlowObjectImpl findFirstMatchingFilter(BPDFlowObjectFilter filter)
  {
    List enclosedLanes = laneContainer.getLanes();
    for (int i = 0; i < enclosedLanes.size(); i++)
    {
      BPDLaneImpl bpdLane = (BPDLaneImpl) enclosedLanes.get(i);
      BPDFlowObjectImpl foundObject = bpdLane.findFirstMatchingFilter(filter);
      if (foundObject != null)
      {
        return foundObject;
      }
    }
    Iterator it = flowObjects.values().iterator();
    while (it.hasNext())
    {
      BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) it.next();
      BPDFlowObjectImpl foundObject = flowObject.findFirstMatchingFilter(filter);
      if (foundObject != null)
      {
        return foundObject;
      }
      if (filter.matches(flowObject))
      {
        return flowObject;
      }
    }
    return null;
  }

  /**
   * Checks this lane first, then searches each sub-lane tree in order.
   */
  public BpmnLane findLaneWithId(BpmnObjectId laneId)
  {
    if (laneId.equals(this.getBpmnId())) return this;
    List lanes = this.getLanes();
    if (lanes != null)
    {
      for (int i = 0; i < lanes.size(); i++)
      {
        BPDLaneImpl currentLane = (BPDLaneImpl)lanes.get(i);
        BpmnLane temp = currentLane.findLaneWithId(laneId);
        if (temp != null)
        {
          return temp;
        }
      }
    }
    return null;
  }

  // Unsupported methods

  public BpmnFlowObjectParent getFlowObjectParent()
  {
    // Always returns null; a lane's parent is its lane container.
    return null;
  }

  public void setFlowObjectParent(BpmnFlowObjectParent parent)
    throws BpmnException
  {
    throw new UnsupportedOperationException();
  }

  public BpmnPool getPool()
  {
    // Walks up until a container has no parent. For a lane inside a lane inside a pool, the walk
    // stops at the pool. The cast assumes the topmost container is a pool.
    BpmnLaneContainer container = getLaneContainer();
    if (container == null) {
      return null;
    }

    while ((container != null) && (container.getLaneContainer() != null)) {
      container = container.getLaneContainer();
    }
    return (BpmnPool) container;
  }
  
  /**
   * Returns null for a lane that is not under a pool.
   */
  public BpmnBusinessProcessDiagram getDiagram() {
      BPDPoolImpl pool = (BPDPoolImpl) getPool();
      if (pool == null) return null;
      return pool.getDiagram();
  }

  /**
   * The previous value is read before the field is replaced so the event carries old and new.
   */
  public void setAttachedParticipant(Reference<POType.Participant> ap)
  {
    Object old = getAttachedParticipant();
    attachedParticipant = ap;
    firePropertyChange(PROPERTY_ATTACHED_PARTICIPANT, old, ap);
  }


  /**
   * Override to provide explicit clone of collection
   *
   * @return Object of BPDLaneImpl type
   * @throws CloneNotSupportedException if asked
   * @see Object#clone()
   */
  public Object clone() throws CloneNotSupportedException
  {
    BPDLaneImpl clone = (BPDLaneImpl)super.clone();
    // The copy gets its own container object, so reordering lanes in one does not reorder the
    // other.
    clone.laneContainer = (LaneContainer)clone.laneContainer.clone();
    // The cached validator is bound to the original lane, so the copy builds its own on demand.
    clone.nameValidator = null;

    //Reconnect parent...
    List lanes = clone.laneContainer.getLanes();
    // Each sub-lane held by the copy's container is given the copy as its parent.
    for (int i = 0; i < lanes.size(); i++)
    {
      BPDLaneImpl bpdLane = (BPDLaneImpl) lanes.get(i);
      bpdLane.internalSetLaneContainer(clone);
    }
    return clone;
  }

  // Overrides method in BPDLaneImplAG
  protected boolean updateDependencyAttachedParticipant(Reference newId)
  {
    // Routes the new reference through the setter so the change event fires; always reports the
    // update as handled.
    setAttachedParticipant(POType.Participant.cast(newId));
    return true;
  }

  // UNC implementation

  /**
   * Indicates whether the name is unique in the context of this Lane
   *
   */
  public boolean isUnique(String name, Object source, String propertyName)
  {
    // Uniqueness is judged by the pool, so the lane must be under a pool.
    return  ((BPDPoolImpl) getPool()).isUnique(name, source, propertyName);
  }

  public void validate(Collection<ValidationError> validationErrors) {
    super.validate(validationErrors);
    
    // Only system lanes get the participant check. Missing versioning context, no attached
    // participant or no element found all end it without an error.
    if (!getSystemLane()) return;
    
    BPDBusinessProcessDiagramImpl diagram = (BPDBusinessProcessDiagramImpl)getDiagram();
    VersioningContext context = diagram.getVersioningContext();
    if (context == null) return;
    
    if (getAttachedParticipant() == null) return;

    
    ResolvedID<POType.Participant> rid = null;
    try {
      // An unresolvable reference adds an error with no property name; rid stays null and the next
      // check returns.
      rid = Reference.resolve(context, getAttachedParticipant());
    } catch (BrokenReferenceException e) {
      ValidationError.addStandardError(validationErrors, this, "", "Attached Participant Group is unreachable", "Attached Participant Group is unreachable");
    } 
    if (rid == null) return;
    
    // Elements are looked up by the resolved versioning context together with the participant
    // type.
    Map<ID, TWTreeElement> participantElements = getTreeElementLookup().lookup(new Pair(rid.getVersioningContext(), POType.Participant));
    ParticipantElement element = (ParticipantElement)participantElements.get(rid.getId());
    if (element == null) return;    

    // definition type 4 marks a system participant
    java.math.BigDecimal elementType = element.getDefinitionType();
    if ((elementType != null) && (elementType.intValue() == 4)) return;
    
    // Reached only when the resolved participant is not of the system type.
    ValidationError.addStandardError(validationErrors, this, "attachedParticipant", 
        "Attached participant group '" + element.getName() + "' for system lane '" + getName() + "' is not a system participant.", 
        "Attached participant group '" + element.getName() + "' for system lane '" + getName() + "' is not a system participant.");
  }

  /**
   * Fetches the shared lookup from the process-wide registry.
   */
  private ContextAndTypeTreeElementsLookup getTreeElementLookup() {
    return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
  }
  
  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    // Routes the attached participant through its setter so a change event fires; other properties
    // fall through to the superclass.
    if (PROPERTY_ATTACHED_PARTICIPANT.equals(propertyName))
    {
      setAttachedParticipant((Reference) propertyValue);
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }

}
