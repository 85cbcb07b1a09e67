/*
 * Represents one bend point of a flow at an x/y location, keeping a BPMN id, a back-link to its
 * owning flow and an optional lane. The lane is stored twice: as laneObjectId, which is serialized
 * and written to XML, and as a transient BPDViewLane that getLane looks up again through the
 * parent flow's diagram when it is missing. XML output writes the location properties first, then
 * the bpmnId and laneObjectId child elements, and reading mirrors that for the lane id.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.view.BPDViewControlPoint;
import com.alvilin.bpd.model.view.BPDViewFlow;
import com.alvilin.bpd.model.view.BPDViewLane;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDControlPointImpl extends BPDLocationImpl
    implements BPDViewControlPoint, Serializable
{
  private static final Logger log = Logger.getLogger(BPDControlPointImpl.class);

  private static final String XML_ELEMENT_TAG_LANE_OBJECT_ID = "laneObjectId";

  /**
   * Written as the "id" attribute by createElement and as a "bpmnId" child element by bpmnIdToXML.
   */
  protected         BpmnObjectId      bpmnId;

  private BPDFlowImpl parentFlow;
  private BpmnObjectId laneObjectId;
  /**
   * Transient, so it is null after deserialization and after construction through the first
   * constructor; getLane rebuilds it from laneObjectId.
   */
  private transient BPDViewLane lane;

  /**
   * Leaves both lane fields null, so getLane returns null until setLane is called or a
   * laneObjectId is read from XML.
   */
  public BPDControlPointImpl(BpmnObjectId bpmnId, BPDFlowImpl parentFlow)
  {
    super(parentFlow);
    this.bpmnId = bpmnId;
    this.parentFlow = parentFlow;
  }

  /**
   * The lane must be non-null here, because its id is read straight away to fill laneObjectId.
   */
  public BPDControlPointImpl(BpmnObjectId bpmnId, BPDViewLane lane, int x, int y, BPDFlowImpl parentFlow)
  {
    super(parentFlow, x, y);
    this.parentFlow = parentFlow;
    this.bpmnId = bpmnId;
    this.lane = lane;
    this.laneObjectId = lane.getBpmnId();
  }

  public BpmnObjectId getBpmnId()
  {
    return bpmnId;
  }
  
  /**
   * Removal goes through the parent flow, which owns the point list; a point with no parent flow
   * is left untouched.
   */
  public void remove() throws BpmnException
  {
    if (getParentFlow() != null)
    {
      ((BPDFlowImpl)getParentFlow()).remove(this);
    }
  }

  public BPDViewFlow getParentFlow()
  {
    return parentFlow;
  }

  /**
   * Package-private so that only model classes in this package can move a point to another flow
   * without going through remove.
   */
  void internalSetParent(BPDFlowImpl parentFlow)
  {
    this.parentFlow = parentFlow;
  }


  public String toString()
  {
    return "BPDControlPointImpl(x="+getX()+", y="+getY()+")";
  }

  /**
   * Resolves the lane lazily: a null laneObjectId means no lane; otherwise the diagram of the
   * parent flow is searched once and the result is cached. This needs a parent flow with a diagram
   * whenever the lane is not cached yet.
   */
  public BPDViewLane getLane() {
    if (this.laneObjectId == null) return null;
    if (this.lane == null) {
      this.lane = (BPDViewLane) parentFlow.getDiagram().findLaneWithId(laneObjectId);
    }
    return this.lane;
  }

  /**
   * Keeps the cached lane and its id in step; passing null clears both, so getLane then returns
   * null without a diagram lookup.
   */
  public void setLane(BPDViewLane lane) {
    this.lane = lane;
    if(lane != null) {
      laneObjectId = lane.getBpmnId();
    } else laneObjectId = null;
  }

  public Element createElement(String elementName)
  {
    Element elt = super.createElement(elementName);
    if (bpmnId == null) log.error("id is null in "+this.getClass().getName());
    // The attribute holds the object id string of bpmnId, which identifies the point in the
    // written element.
    elt.setAttribute("id", bpmnId.getObjectId());
    return elt;
  }

  public void propertiesToXML(Element elt)
  {
    super.propertiesToXML(elt);
    bpmnIdToXML(elt);
    laneObjectIdToXML(elt);
  }

 /**
  * No laneObjectId element is written when the point has no lane, and reading then leaves the id
  * unchanged.
  */
 private void laneObjectIdToXML(Element elt) {
    if (laneObjectId != null) {
      Element subElt = new Element(XML_ELEMENT_TAG_LANE_OBJECT_ID);
      XMLHelper.toXML(subElt, laneObjectId);
      elt.addContent(subElt);
    }
  }

  protected void bpmnIdToXML(Element elt)
  {
    BpmnObjectId value = getBpmnId();
    if (value != null)
    {
      Element subElt = new Element("bpmnId");
      XMLHelper.toXML(subElt, value);
      elt.addContent(subElt);
    }
  }

  /**
   * Reads the location properties through the superclass, then the lane id if a laneObjectId child
   * is present.
   */
  public void propertiesFromXML(Element elt) throws BpmnException
  {
    super.propertiesFromXML(elt);
    laneObjectIdFromXML(elt);
  }

  private void laneObjectIdFromXML(Element elt) throws BpmnException {
    Element subElt = elt.getChild(XML_ELEMENT_TAG_LANE_OBJECT_ID);
    if (subElt != null)
    {
      laneObjectId = XMLHelper.bpmnObjectIdFromXML(subElt);
    }
  }

  protected void bpmnIdFromXML(Element elt) throws BpmnException
  {
    Element subElt = elt.getChild("bpmnId");
    if (subElt != null)
    {
      bpmnId = XMLHelper.bpmnObjectIdFromXML(subElt);
    }
  }

  /**
   * The copy gets a fresh id from the factory, so it does not share the original's bpmnId.
   */
  public Object clone() throws CloneNotSupportedException {
    BPDControlPointImpl clone = (BPDControlPointImpl)super.clone();
    clone.bpmnId = BPDBusinessProcessDiagramFactory.getInstance().getNextId();
    // Carrying the lane id over lets the copy find the same lane through getLane.
    clone.laneObjectId = laneObjectId;
    lane = null;
    return clone;
  }

  /**
   * A fixed value keeps serialized points readable as long as the class stays compatible.
   */
  private static final long serialVersionUID = -248178225475385247L;
}
