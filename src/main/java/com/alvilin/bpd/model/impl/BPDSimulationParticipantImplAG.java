package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.DoublePropertyValidator;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Bean for a participant's simulation settings: participant reference, scenario id, cost,
 * availability, quantity and efficiency.
 */
public abstract class BPDSimulationParticipantImplAG extends BPDBeanPropertiesWithIdImpl implements Cloneable, Serializable
{
  protected Reference<POType.Participant> participantId = null;
  protected BpmnObjectId simulationScenarioId = null;
  protected Double cost = null;
  /**
   * Defaults: availability and efficiency start at 100, quantity at 0, and cost at null. A null
   * cost is left out of the XML.
   */
  protected Integer availability = 100;
  protected Integer quantity = 0;
  protected Integer efficiency = 100;
  
  protected transient DoublePropertyValidator costValidator;
  protected transient IntegerPropertyValidator availabilityValidator;
  protected transient IntegerPropertyValidator quantityValidator;
  protected transient IntegerPropertyValidator efficiencyValidator;

  BPDSimulationParticipantImplAG(BPDObjectIdImpl id)
  {
    super(id);
  }
  
  /**
   * Each numeric property gets its own lazily built validator, cached in a transient field and
   * rebuilt after deserialization; other names fall through to the superclass.
   */
  public TWPropertyValidator getPropertyValidator(String propertyName) {
    TWPropertyValidator result = null;
    if ("cost".equals(propertyName)) {
      if (costValidator == null) {
        costValidator = new DoublePropertyValidator();
        costValidator.setModelObject(this);
        costValidator.setPropertyName("cost");
      }
      result = costValidator;
    }
    else if ("availability".equals(propertyName)) {
      if (availabilityValidator == null) {
        availabilityValidator = new IntegerPropertyValidator();
        availabilityValidator.setModelObject(this);
        availabilityValidator.setPropertyName("availability");
      }
      result = availabilityValidator;
    }
    else if ("quantity".equals(propertyName)) {
      if (quantityValidator == null) {
        quantityValidator = new IntegerPropertyValidator();
        quantityValidator.setModelObject(this);
        quantityValidator.setPropertyName("quantity");
      }
      result = quantityValidator;
    }
    else if ("efficiency".equals(propertyName)) {
      if (efficiencyValidator == null) {
        efficiencyValidator = new IntegerPropertyValidator();
        efficiencyValidator.setModelObject(this);
        efficiencyValidator.setPropertyName("efficiency");
      }
      result = efficiencyValidator;
    }
    if (result == null)
      result = super.getPropertyValidator(propertyName);

    return result;
  }
  
  public Collection<String> getPropertyNames() {
    Collection<String> result = super.getPropertyNames();
    result.add("participantId");
    result.add("simulationScenarioId");
    result.add("cost");
    result.add("availability");
    result.add("quantity");
    result.add("efficiency");
    return result;
  }

  public Object getPropertyValue(String propertyName) {
    if ("participantId".equals(propertyName)) {
      return getParticipantId();
    }
    else if ("simulationScenarioId".equals(propertyName)) {
      return getSimulationScenarioId();
    }
    else if ("cost".equals(propertyName)) {
      return getCost();
    }
    else if ("availability".equals(propertyName)) {
      return getAvailability();
    }
    else if ("quantity".equals(propertyName)) {
      return getQuantity();
    }
    else if ("efficiency".equals(propertyName)) {
      return getEfficiency();
    }
    else {
      return super.getPropertyValue(propertyName);
    }
  }

  /**
   * Values are cast without checking; a wrong type, such as an Integer passed for cost, throws
   * ClassCastException.
   */
  public boolean setPropertyValue(String propertyName, Object propertyValue) {
    if ("participantId".equals(propertyName)) {
      setParticipantId((Reference<POType.Participant>) propertyValue);
      return true;
    }
    else if ("simulationScenarioId".equals(propertyName)) {
      setSimulationScenarioId((BpmnObjectId) propertyValue);
      return true;
    }
    else if ("cost".equals(propertyName)) {
      setCost((Double) propertyValue);
      return true;
    }
    else if ("availability".equals(propertyName)) {
      setAvailability((Integer) propertyValue);
      return true;
    }
    else if ("quantity".equals(propertyName)) {
      setQuantity((Integer) propertyValue);
      return true;
    }
    else if ("efficiency".equals(propertyName)) {
      setEfficiency((Integer) propertyValue);
      return true;
    }
    else {
      return super.setPropertyValue(propertyName, propertyValue);
    }
  }
  
  
  public Reference<POType.Participant> getParticipantId() {
    return participantId;
  }
  
  public void setParticipantId(Reference<POType.Participant> participantId) {
    Reference<POType.Participant> oldValue = getParticipantId();
    this.participantId = participantId;
    firePropertyChange("participantId", oldValue, participantId);
  }
  
  public BpmnObjectId getSimulationScenarioId() {
    return simulationScenarioId;
  }
  
  public void setSimulationScenarioId(BpmnObjectId simulationScenarioId) {
    BpmnObjectId oldValue = getSimulationScenarioId();
    this.simulationScenarioId = simulationScenarioId;
    firePropertyChange("simulationScenarioId", oldValue, simulationScenarioId);
  }
  
  public Double getCost() {
    return cost;
  }
  
  public void setCost(Double cost) {
    Double oldValue = getCost();
    this.cost = cost;
    firePropertyChange("cost", oldValue, cost);
  }
  
  public Integer getAvailability() {
    return availability;
  }
  
  public void setAvailability(Integer availability) {
    Integer oldValue = getAvailability();
    this.availability = availability;
    firePropertyChange("availability", oldValue, availability);
  }
  
  public Integer getQuantity() {
    return quantity;
  }
  
  public void setQuantity(Integer quantity) {
    Integer oldValue = getQuantity();
    this.quantity = quantity;
    firePropertyChange("quantity", oldValue, quantity);
  }
  
  public Integer getEfficiency() {
    return efficiency;
  }
  
  public void setEfficiency(Integer efficiency) {
    Integer oldValue = getEfficiency();
    this.efficiency = efficiency;
    firePropertyChange("efficiency", oldValue, efficiency);
  }
  

  /**
   * Every property is written as a child element, but only when its value is not null, so a null
   * set through a setter disappears from the saved XML.
   */
  public void propertiesToXML(Element element) {
    super.propertiesToXML(element);
    participantIdToXML(element);
    simulationScenarioIdToXML(element);
    costToXML(element);
    availabilityToXML(element);
    quantityToXML(element);
    efficiencyToXML(element);
  }
  
  protected void participantIdToXML(Element parent) {
    Reference<POType.Participant> value = getParticipantId();
    if ( value != null ) {
      Element element = new Element("participantId");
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
  protected void costToXML(Element parent) {
    Double value = getCost();
    if ( value != null ) {
      Element element = new Element("cost");
      XMLHelper.toXML(element, value);
      parent.addContent( element );
    }
  }
  protected void availabilityToXML(Element parent) {
    Integer value = getAvailability();
    if ( value != null ) {
      Element element = new Element("availability");
      XMLHelper.toXML(element, value);
      parent.addContent( element );
    }
  }
  protected void quantityToXML(Element parent) {
    Integer value = getQuantity();
    if ( value != null ) {
      Element element = new Element("quantity");
      XMLHelper.toXML(element, value);
      parent.addContent( element );
    }
  }
  protected void efficiencyToXML(Element parent) {
    Integer value = getEfficiency();
    if ( value != null ) {
      Element element = new Element("efficiency");
      XMLHelper.toXML(element, value);
      parent.addContent( element );
    }
  }
  
  /**
   * An absent child keeps the field's current value, which is the constructor default on a fresh
   * object. For example, with no "availability" element it stays at 100. Fields are assigned
   * directly, so no change events fire.
   */
  public void propertiesFromXML(Element element) throws BpmnException {
    super.propertiesFromXML(element);
    participantIdFromXML(element);
    simulationScenarioIdFromXML(element);
    costFromXML(element);
    availabilityFromXML(element);
    quantityFromXML(element);
    efficiencyFromXML(element);
  }
  
  protected void participantIdFromXML(Element element) throws BpmnException {
    Element child = element.getChild("participantId");
    if ( child != null )
      participantId = XMLHelper.referenceFromXML(POType.Participant, child);
  }
  protected void simulationScenarioIdFromXML(Element element) throws BpmnException {
    Element child = element.getChild("simulationScenarioId");
    if ( child != null )
      simulationScenarioId = XMLHelper.bpmnObjectIdFromXML(child);
  }
  protected void costFromXML(Element element) throws BpmnException {
    Element child = element.getChild("cost");
    if ( child != null )
      cost = XMLHelper.doubleFromXML(child);
  }
  protected void availabilityFromXML(Element element) throws BpmnException {
    Element child = element.getChild("availability");
    if ( child != null )
      availability = XMLHelper.integerFromXML(child);
  }
  protected void quantityFromXML(Element element) throws BpmnException {
    Element child = element.getChild("quantity");
    if ( child != null )
      quantity = XMLHelper.integerFromXML(child);
  }
  protected void efficiencyFromXML(Element element) throws BpmnException {
    Element child = element.getChild("efficiency");
    if ( child != null )
      efficiency = XMLHelper.integerFromXML(child);
  }
  
  
  public void visitChildren(BPDVisitor visitor) throws BpmnException {
    super.visitChildren(visitor);
  }

  public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
    super.visitChildren(element, visitor);
  }


  /**
   * The clone receives a new id of its own from the factory and keeps the original's scenario id.
   * The participant reference and the boxed numbers are shared, which is harmless for the
   * immutable number wrappers.
   */
  public Object clone() throws CloneNotSupportedException {
    BPDSimulationParticipantImplAG clone = (BPDSimulationParticipantImplAG)super.clone();
    clone.costValidator = null;
    clone.availabilityValidator = null;
    clone.quantityValidator = null;
    clone.efficiencyValidator = null;
    BPDBusinessProcessDiagramFactory factory = BPDBusinessProcessDiagramFactory.getInstance();
    BpmnObjectId bpmnId = factory.getNextId();
    clone.bpmnId = bpmnId;
    return clone;
  }

  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
    participantIdInternalDependency(sourceId, location, l);
  }

  /**
   * Only participantId is remapped. Returns true only when the map held a replacement for it, and
   * the change goes through the setter so listeners are told.
   */
  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
    boolean rc = false;
    if (participantId != null) {
      Reference key = participantId;
      if (dependencyUpdates.containsKey(key)) {
        setParticipantId(dependencyUpdates.get(key));
        rc = true;
      }
    }
    return rc;
  }

  /**
   * The location prefix is joined directly with "participantId", so callers supply any separator;
   * nothing is added when the reference is null.
   */
  protected void participantIdInternalDependency(ID sourceId, String location, List<PODependency> l) {
    if(participantId != null) {
      PODependency dependency = new PODependency(sourceId, location + "participantId", participantId);
      l.add(dependency);
    }
  }
}
