/*
 * Provides the abstract base for a lane model object that holds nested lanes and flow objects and
 * carries four properties: height, lane color, a system-lane flag and an attached participant.
 * Every operation (property access, validation, XML read and write, visiting, dependency tracking)
 * first defers to the superclass and then handles this class's own properties and children.
 * Subclasses supply child storage and lookup through the abstract getters and the createForRestore
 * factories. Restoring from XML goes through visitChildren(Element, visitor), which matches
 * existing children to XML child elements by id, updates or creates them, and removes those the
 * XML no longer lists.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnLane;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

abstract public class BPDLaneImplAG extends BPDObjectImpl implements Cloneable, Serializable
{

  /**
   * Written directly by heightFromXML, but every read goes through the abstract getHeight, so the
   * subclass decides whether this field is what gets reported.
   */
  protected int height;
  /**
   * Starts at 0; laneColorFromXML only overwrites it when the element is present, so a document
   * without laneColor keeps the current value.
   */
  protected Integer laneColor = 0;
  protected Boolean systemLane = Boolean.FALSE;
  protected com.alvilin.client.persistence.common.Reference<POType.Participant> attachedParticipant;

// fields for persistence code support
  protected transient com.alvilin.client.persistence.common.validator.IntegerPropertyValidator laneColorValidator;
  protected transient com.alvilin.client.persistence.common.validator.BooleanPropertyValidator systemLaneValidator;
// end of persistence code support

  protected ArrayList lanes;
  protected com.alvilin.bpd.model.impl.BPDListMap flowObjects;

  BPDLaneImplAG(BPDObjectIdImpl objectId)
  {
    super(objectId);
    lanes = new ArrayList();
    flowObjects = new com.alvilin.bpd.model.impl.BPDListMap();
  }

  /**
   * Only laneColor and systemLane get validators here, each created on first request and then
   * cached; height, attachedParticipant and any other name fall through to the superclass.
   */
  public com.alvilin.client.persistence.common.validator.TWPropertyValidator getPropertyValidator(String propertyName)
  {
    com.alvilin.client.persistence.common.validator.TWPropertyValidator validator = null;
    if ("laneColor".equals(propertyName)) {
      if (laneColorValidator == null) {
        laneColorValidator = new com.alvilin.client.persistence.common.validator.IntegerPropertyValidator();
        laneColorValidator.setModelObject(this);
        laneColorValidator.setPropertyName("laneColor");
      }
      validator = laneColorValidator;
    } else if ("systemLane".equals(propertyName)) {
      if (systemLaneValidator == null) {
        systemLaneValidator = new com.alvilin.client.persistence.common.validator.BooleanPropertyValidator();
        systemLaneValidator.setModelObject(this);
        systemLaneValidator.setPropertyName("systemLane");
      }
      validator = systemLaneValidator;
    }
    if (validator == null) {
      validator = super.getPropertyValidator(propertyName);
    }
    return validator;

  }

  /**
   * Adds to the collection returned by the superclass, so that collection must accept add.
   */
  public Collection<String> getPropertyNames() {
    Collection<String> result = super.getPropertyNames();
    result.add("height");
    result.add("laneColor");
    result.add("systemLane");
    result.add("attachedParticipant");
    return result;
  }

  public Object getPropertyValue(String propertyName) {
    if ("height".equals(propertyName)) {
      return getHeight();
    } else if ("laneColor".equals(propertyName)) {
      return getLaneColor();
    } else if ("systemLane".equals(propertyName)) {
      return getSystemLane();
    } else if ("attachedParticipant".equals(propertyName)) {
      return getAttachedParticipant();
    }

    return super.getPropertyValue(propertyName);
  }

  /**
   * Only laneColor and systemLane are writable here; other names, including height and
   * attachedParticipant, get whatever the superclass returns. A value of the wrong type throws
   * ClassCastException, while null passes the cast and is stored.
   */
  public boolean setPropertyValue(String propertyName, Object propertyValue) {
    if ("laneColor".equals(propertyName)) {
      setLaneColor((Integer)propertyValue);
      return true;
    } else if ( "systemLane".equals(propertyName)) {
      setSystemLane((Boolean)propertyValue);
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }

  /**
   * Appends into one shared error list: the superclass's errors first, then each lane's, then each
   * flow object's; every child must be a TWModelObject or the cast throws.
   */
  public void validate(Collection<com.alvilin.client.persistence.common.ValidationError> validationErrors)
  {
    super.validate(validationErrors);
    if (getLanes() != null) {
      for (java.util.Iterator iter = getLanes().iterator(); iter.hasNext();) {
        com.alvilin.client.persistence.common.TWModelObject child = (com.alvilin.client.persistence.common.TWModelObject)iter.next();
        child.validate(validationErrors);
      }
    }
    if (getFlowObjects() != null) {
      for (java.util.Iterator iter = getFlowObjects().iterator(); iter.hasNext();) {
        com.alvilin.client.persistence.common.TWModelObject child = (com.alvilin.client.persistence.common.TWModelObject)iter.next();
        child.validate(validationErrors);
      }
    }

  }

  abstract public int getHeight();

  public Integer getLaneColor()
  {
    return laneColor;
  }

  public void setLaneColor(Integer laneColor)
  {
    // The old value is read before assignment so listeners receive both the previous and the new
    // value.
    Integer oldValue = getLaneColor();
    this.laneColor = laneColor;
    firePropertyChange("laneColor", oldValue, laneColor);
  }

  public Boolean getSystemLane()
  {
    return systemLane;
  }

  public void setSystemLane(Boolean systemLane)
  {
    Boolean oldValue = getSystemLane();
    this.systemLane = systemLane;
    firePropertyChange("systemLane", oldValue, systemLane);
  }

  abstract protected List getLanes();
  abstract protected BpmnLane getLane(BpmnObjectId id);

  public com.alvilin.client.persistence.common.Reference<POType.Participant> getAttachedParticipant()
  {
    return attachedParticipant;
  }
  abstract protected List getFlowObjects();
  abstract protected BPDFlowObjectImpl getFlowObject(BpmnObjectId id);


  /**
   * This call order fixes the order of the child elements: superclass content, then height,
   * laneColor, systemLane, attachedParticipant.
   */
  public void propertiesToXML(Element element)
  {
    super.propertiesToXML(element);
    heightToXML(element);
    laneColorToXML(element);
    systemLaneToXML(element);
    attachedParticipantToXML(element);
  }

  protected void heightToXML(Element parent) 
  {
    int value = getHeight();
    // -1 marks "no height", so nothing is written; for example getHeight() returning 120 emits a
    // height element, but -1 emits none.
    if (value != -1) {
      Element element = new Element("height");
      XMLHelper.toXML(element, value);
      parent.addContent(element);
    }
  }

  protected void laneColorToXML(Element parent) 
  {
    Integer value = getLaneColor();
    // A null color is omitted rather than written as an empty element.
    if (value != null) {
      Element element = new Element("laneColor");
      XMLHelper.toXML(element, value);
      parent.addContent(element);
    }
  }

  protected void systemLaneToXML(Element parent) 
  {
    Boolean value = getSystemLane();
    if (value != null) {
      Element element = new Element("systemLane");
      XMLHelper.toXML(element, value);
      parent.addContent(element);
    }
  }

  protected void attachedParticipantToXML(Element parent) 
  {
    com.alvilin.client.persistence.common.Reference value = getAttachedParticipant();
    if (value != null) {
      Element element = new Element("attachedParticipant");
      XMLHelper.toXML(element, value);
      parent.addContent(element);
    }
  }

  /**
   * Reads in the same order propertiesToXML writes.
   */
  public void propertiesFromXML(Element element) throws BpmnException
  {
    super.propertiesFromXML(element);
    heightFromXML(element);
    laneColorFromXML(element);
    systemLaneFromXML(element);
    attachedParticipantFromXML(element);
  }

  protected void heightFromXML(Element element) throws BpmnException 
  {
    Element child = element.getChild("height");
    if (child != null) {
      // Fields are assigned directly in the FromXML methods, so no property change is fired; if
      // the element is missing, height keeps its previous value.
      height = XMLHelper.intFromXML(child);
    } 
  }

  protected void laneColorFromXML(Element element) throws BpmnException 
  {
    Element child = element.getChild("laneColor");
    if (child != null) {
      laneColor = XMLHelper.integerFromXML(child);
    } 
  }

  protected void systemLaneFromXML(Element element) throws BpmnException 
  {
    Element child = element.getChild("systemLane");
    if (child != null) {
      systemLane = XMLHelper.BooleanFromXML(child);
    } else {
      // Unlike the other properties, a missing systemLane element resets the flag to FALSE rather
      // than keeping the current value.
      systemLane = Boolean.FALSE;
    }
  }

  protected void attachedParticipantFromXML(Element element) throws BpmnException 
  {
    Element child = element.getChild("attachedParticipant");
    if (child != null) {
      attachedParticipant = XMLHelper.referenceFromXML(com.alvilin.client.persistence.common.POType.Participant, child);
    }
  }


  /**
   * Visits superclass children, then lanes, then flow objects.
   */
  public void visitChildren(BPDVisitor visitor) throws BpmnException
  {
    super.visitChildren(visitor);
    visitLane(visitor);
    visitFlowObject(visitor);
  }

  public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
  {
    super.visitChildren(element, visitor);
    visitLane(element, visitor);
    visitFlowObject(element, visitor);
  }

  protected void visitLane(BPDVisitor visitor) throws BpmnException
  {
    List hosts = getLanes();
    for (int i = 0; i < hosts.size(); i++)
    {
      BPDLaneImpl host = (BPDLaneImpl)hosts.get(i);
      // The tag "lane" is the same element name that visitLane(Element, visitor) looks for when
      // restoring.
      host.accept("lane", visitor);
    }
  }

  abstract protected BPDLaneImpl createForRestoreLane(BPDObjectIdImpl objectId, Element element) throws BpmnException;

  /**
   * Reconciles lanes with the XML. For example, with lanes A and B present and XML listing B and
   * C, B is updated in place, C is created through createForRestoreLane, and A is removed.
   */
  protected void visitLane(Element element, BPDVisitor visitor) throws BpmnException
  {
    // Snapshot of the ids present before the loop; each matched id is struck out, so whatever
    // remains afterwards is absent from the XML.
    Set existingIds = getIdsOfExistingObjects(getLanes());
    List children = element.getChildren("lane");
    for (int i = 0; i < children.size(); i++)
    {
      Element child = (Element)children.get(i);
      // Each child is the visitor's parent element while it is visited; the outer element is
      // restored only after the loop and the removal pass.
      visitor.setParentElement(child);

      BPDObjectIdImpl objectId = getOrCreateObjectId(child);

      BPDLaneImpl lane = (BPDLaneImpl) getLane(objectId);
      if (lane != null)
      {
        // Struck from the set so the removal pass below keeps this lane.
        existingIds.remove(lane.getBpmnId());
        lane.accept(child, visitor);
      }
      else
      {
        // Newly created lanes were never in existingIds, so the removal pass cannot touch them.
        BPDLaneImpl host = createForRestoreLane(objectId, child);
        host.accept(child, visitor);
      }
    }
    for (Iterator iterator = existingIds.iterator(); iterator.hasNext();)
    {
      BpmnObjectId objectId = (BpmnObjectId)iterator.next();
      // Looked up again by id and skipped if no longer found.
      BPDLaneImpl bpmnObjectImpl = (BPDLaneImpl)getLane(objectId);
      if (bpmnObjectImpl != null)
      {
        bpmnObjectImpl.remove();
      }
    }
    visitor.setParentElement(element);
  }

  protected void visitFlowObject(BPDVisitor visitor) throws BpmnException
  {
    List hosts = getFlowObjects();
    for (int i = 0; i < hosts.size(); i++)
    {
      BPDFlowObjectImpl host = (BPDFlowObjectImpl)hosts.get(i);
      host.accept("flowObject", visitor);
    }
  }

  abstract protected BPDFlowObjectImpl createForRestoreFlowObject(BPDObjectIdImpl objectId, Element element) throws BpmnException;

  /**
   * Same reconciliation as visitLane(Element, visitor), applied to flowObject child elements, with
   * createForRestoreFlowObject for unmatched ids.
   */
  protected void visitFlowObject(Element element, BPDVisitor visitor) throws BpmnException
  {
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
        BPDFlowObjectImpl host = createForRestoreFlowObject(objectId, child);
        host.accept(child, visitor);
      }
    }
    for (Iterator iterator = existingIds.iterator(); iterator.hasNext();)
    {
      BpmnObjectId objectId = (BpmnObjectId)iterator.next();
      BPDFlowObjectImpl bpmnObjectImpl = getFlowObject(objectId);
      if (bpmnObjectImpl != null)
      {
        bpmnObjectImpl.remove();
      }
    }
    visitor.setParentElement(element);
  }

  public Object clone() throws CloneNotSupportedException
  {
    // super.clone() copies fields shallowly, so the validators and collections below would
    // otherwise be shared with the original.
    BPDLaneImplAG clone = (BPDLaneImplAG)super.clone();
    clone.laneColorValidator = null;
    clone.systemLaneValidator = null;
    java.util.ArrayList clonedLane = new java.util.ArrayList();
    int i;
    for (i=0; i<clone.lanes.size(); i++) {
      // Each lane must be a BPDBeanPropertiesImpl, and its own clone() supplies the copy.
      BPDBeanPropertiesImpl o = (BPDBeanPropertiesImpl) (clone.lanes.get(i));
      clonedLane.add(o.clone());
    }
    clone.lanes = clonedLane;
    // flow objects are not copied; the clone starts with an empty map
    com.alvilin.bpd.model.impl.BPDListMap clonedFlowObject = new com.alvilin.bpd.model.impl.BPDListMap();
    clone.flowObjects = clonedFlowObject;
    return clone;
  }


  /**
   * Builds a path for each child before recursing; for example location "pool/" and a lane whose
   * object id is "L1" give "pool/lane:L1/". Lanes are walked first, then flow objects, then this
   * lane's own participant.
   */
  public void internalFindDependencies (ID sourceId, String location, List<com.alvilin.client.persistence.common.PODependency> l) {
    Iterator iter = getLanes().iterator();
    while (iter.hasNext()) {
      BPDLaneImpl o = (BPDLaneImpl) (iter.next());
      String newlocation = location + "lane:" + o.getBpmnId().getObjectId() + "/";
      o.internalFindDependencies(sourceId, newlocation, l); 
    }
    iter = getFlowObjects().iterator();
    while (iter.hasNext()) {
      BPDFlowObjectImpl o = (BPDFlowObjectImpl) (iter.next());
      String newlocation = location + "flowObject:" + o.getBpmnId().getObjectId() + "/";
      o.internalFindDependencies(sourceId, newlocation, l); 
    }
    attachedParticipantInternalDependency(sourceId, location, l);
  }


  /**
   * Returns true if any child or this lane reported a change. The non-short-circuit |= runs every
   * child's update even after one returns true.
   */
  public boolean updateExternalDependencies (Map<Reference, Reference> dependencyUpdates) {
    boolean rc = false;
    Iterator iter = getLanes().iterator();
    while (iter.hasNext()) {
      BPDLaneImpl o = (BPDLaneImpl) (iter.next());
      rc |= o.updateExternalDependencies(dependencyUpdates);
    }
    iter = getFlowObjects().iterator();
    while (iter.hasNext()) {
      BPDFlowObjectImpl o = (BPDFlowObjectImpl) (iter.next());
      rc |= o.updateExternalDependencies(dependencyUpdates);
    }
    // The participant is updated only when the map has an entry for the current reference.
    if ((attachedParticipant != null) && (dependencyUpdates.containsKey(attachedParticipant))) {
      Reference key = attachedParticipant;
      // The result is OR-ed into the one gathered from the children.
      rc |= updateDependencyAttachedParticipant(dependencyUpdates.get(key));
    }
    return rc;
  }

  protected void attachedParticipantInternalDependency(ID sourceId, String location, List<com.alvilin.client.persistence.common.PODependency> l) {
    // A null participant adds no dependency; otherwise one is recorded at location +
    // "attachedParticipant".
    if (attachedParticipant != null) {
      com.alvilin.client.persistence.common.PODependency dependency = new com.alvilin.client.persistence.common.PODependency(sourceId, location + "attachedParticipant", attachedParticipant);
      l.add(dependency);
    }
  } 

  abstract protected boolean updateDependencyAttachedParticipant (Reference<POType.Participant> newValue);

}
