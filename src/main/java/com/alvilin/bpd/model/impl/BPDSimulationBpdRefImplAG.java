/*
 * Stores a reference to another BPD and a scenario object id as named bean properties, and writes
 * each one as an optional child XML element. The BPD reference is the only value reported as a
 * persistence dependency. It is also the only one rewritten when dependency references are
 * remapped. clone issues a fresh object id from the diagram factory.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDSimulationBpdRefImplAG extends BPDBeanPropertiesWithIdImpl implements Cloneable, Serializable
{
  protected Reference<POType.BPD> refBpdId = null;
  protected BpmnObjectId simulationScenarioId = null;
  

  BPDSimulationBpdRefImplAG(BPDObjectIdImpl id)
  {
    super(id);
  }
  
  public TWPropertyValidator getPropertyValidator(String propertyName) {
    // result starts null, so this always returns the superclass's validator; neither property has
    // one of its own.
    TWPropertyValidator result = null;
    if (result == null)
      result = super.getPropertyValidator(propertyName);

    return result;
  }
  
  public Collection<String> getPropertyNames() {
    Collection<String> result = super.getPropertyNames();
    result.add("refBpdId");
    result.add("simulationScenarioId");
    return result;
  }

  public Object getPropertyValue(String propertyName) {
    if ("refBpdId".equals(propertyName)) {
      return getRefBpdId();
    }
    else if ("simulationScenarioId".equals(propertyName)) {
      return getSimulationScenarioId();
    }
    else {
      return super.getPropertyValue(propertyName);
    }
  }

  public boolean setPropertyValue(String propertyName, Object propertyValue) {
    if ("refBpdId".equals(propertyName)) {
      // Unchecked cast: the generic type is not verified at runtime, so a Reference of another PO
      // type is accepted here.
      setRefBpdId((Reference<POType.BPD>) propertyValue);
      return true;
    }
    else if ("simulationScenarioId".equals(propertyName)) {
      setSimulationScenarioId((BpmnObjectId) propertyValue);
      return true;
    }
    else {
      return super.setPropertyValue(propertyName, propertyValue);
    }
  }
  
  
  public Reference<POType.BPD> getRefBpdId() {
    return refBpdId;
  }
  
  public void setRefBpdId(Reference<POType.BPD> refBpdId) {
    Reference<POType.BPD> oldValue = getRefBpdId();
    this.refBpdId = refBpdId;
    firePropertyChange("refBpdId", oldValue, refBpdId);
  }
  
  public BpmnObjectId getSimulationScenarioId() {
    return simulationScenarioId;
  }
  
  public void setSimulationScenarioId(BpmnObjectId simulationScenarioId) {
    BpmnObjectId oldValue = getSimulationScenarioId();
    this.simulationScenarioId = simulationScenarioId;
    firePropertyChange("simulationScenarioId", oldValue, simulationScenarioId);
  }
  

  public void propertiesToXML(Element element) {
    super.propertiesToXML(element);
    refBpdIdToXML(element);
    simulationScenarioIdToXML(element);
  }
  
  protected void refBpdIdToXML(Element parent) {
    Reference<POType.BPD> value = getRefBpdId();
    if ( value != null ) {
      Element element = new Element("refBpdId");
      XMLHelper.toXML(element, value);
      parent.addContent( element );
    }
  }
  protected void simulationScenarioIdToXML(Element parent) {
    BpmnObjectId value = getSimulationScenarioId();
    if ( value != null ) {
      Element element = new Element("simulationScenarioId");
      XMLHelper.toXML(element, value);
      parent.addContent( element );
    }
  }
  
  public void propertiesFromXML(Element element) throws BpmnException {
    super.propertiesFromXML(element);
    refBpdIdFromXML(element);
    simulationScenarioIdFromXML(element);
  }
  
  protected void refBpdIdFromXML(Element element) throws BpmnException {
    Element child = element.getChild("refBpdId");
    // Fields are assigned directly, so reading from XML fires no change events, and an absent
    // child keeps the existing value.
    if ( child != null )
      refBpdId = XMLHelper.referenceFromXML(POType.BPD, child);
  }
  protected void simulationScenarioIdFromXML(Element element) throws BpmnException {
    Element child = element.getChild("simulationScenarioId");
    if ( child != null )
      simulationScenarioId = XMLHelper.bpmnObjectIdFromXML(child);
  }
  
  
  /**
   * Neither property is a nested model object, so there is nothing to visit beyond what the
   * superclass visits.
   */
  public void visitChildren(BPDVisitor visitor) throws BpmnException {
    super.visitChildren(visitor);
  }

  public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
    super.visitChildren(element, visitor);
  }


  /**
   * The clone gets a freshly generated id of its own from the factory and keeps the original's
   * scenario id, while refBpdId stays shared with the original.
   */
  public Object clone() throws CloneNotSupportedException {
    BPDSimulationBpdRefImplAG clone = (BPDSimulationBpdRefImplAG)super.clone();
    BPDBusinessProcessDiagramFactory factory = BPDBusinessProcessDiagramFactory.getInstance();
    BpmnObjectId bpmnId = factory.getNextId();
    clone.bpmnId = bpmnId;
    return clone;
  }

  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
    refBpdIdInternalDependency(sourceId, location, l);
  }

  /**
   * Looks up the current reference as a map key. If it is found, the setter swaps in the mapped
   * value and fires a change, and the method returns true. For example, with refBpdId A and map {A
   * to B}, the field becomes B and the result is true. A null reference or an absent key returns
   * false and changes nothing.
   */
  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
    boolean rc = false;
    if (refBpdId != null) {
      Reference key = refBpdId;
      if (dependencyUpdates.containsKey(key)) {
        setRefBpdId(dependencyUpdates.get(key));
        rc = true;
      }
    }
    return rc;
  }

  protected void refBpdIdInternalDependency(ID sourceId, String location, List<PODependency> l) {
    if(refBpdId != null) {
      // location is concatenated directly, so the caller supplies any separator. For example,
      // "steps/" yields "steps/refBpdId".
      PODependency dependency = new PODependency(sourceId, location + "refBpdId", refBpdId);
      l.add(dependency);
    }
  }
}
