/*
 * Generated base for event actions: it holds the integer actionType and the implementation object
 * and plugs them into the bean-property, XML and visitor machinery. Only actionType can be written
 * through setPropertyValue and persisted by propertiesToXML. The implementation is listed and
 * readable by name, but in XML it is reached only through the visitor path, which asks the
 * subclass's createForRestoreImplementation for the object. Clone gives the copy its own
 * implementation clone and its own validator cache.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesWithIdImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDEventActionImplAG extends BPDBeanPropertiesWithIdImpl
    implements Cloneable, Serializable
{
  BPDEventActionImplAG(BPDObjectIdImpl objectId)
    {
        super(objectId);
    }
  
  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    TWPropertyValidator validator = null;
    // The IntegerPropertyValidator is created once per instance and cached; as a transient field,
    // it is rebuilt here after deserialization.
    if ("actionType".equals(propertyName))
    {
      if (actionTypeValidator == null)
      {
        actionTypeValidator = new IntegerPropertyValidator();
        actionTypeValidator.setModelObject(this);
        actionTypeValidator.setPropertyName("actionType");
      }
      validator = actionTypeValidator;
    }
    if (validator == null) 
    { 
      validator = super.getPropertyValidator(propertyName);
    }
    return validator;
  }

  public Collection<String> getPropertyNames()
  {
    Collection<String> result = super.getPropertyNames();
    result.add("actionType");
    // "implementation" is listed and readable, but setPropertyValue does not handle it, so a write
    // under that name falls through to the superclass.
    result.add("implementation");
    return result;
  }

  public Object getPropertyValue(String propertyName)
  {
    if ("actionType".equals(propertyName))
    {
      return getActionType();
    }
    if ("implementation".equals(propertyName))
    {
      return getImplementation();
    }

    return super.getPropertyValue(propertyName);
  }

  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    if ("actionType".equals(propertyName))
    {
      // A non-Integer value throws ClassCastException; the call dispatches to any subclass
      // override, and in BPDEventActionImpl that override also rebuilds the implementation.
      setActionType((Integer) propertyValue);
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }






  public Integer getActionType()
  {
    return actionType;
  }

  /**
   * Stores the value and notifies listeners only; building a matching implementation is left to
   * overriding subclasses.
   */
  public void setActionType(Integer actionType)
  {
    Integer oldValue = getActionType();
    this.actionType = actionType;
    firePropertyChange("actionType", oldValue, actionType);
  }
  public BPDEventImplementation getImplementation()
  {
    return implementation;
  }
  public void propertiesToXML(Element element)
  {
    super.propertiesToXML(element);
    
    actionTypeToXML(element);
  }
  protected void actionTypeToXML(Element parent)
  {
    Integer value = getActionType();
    // A null type writes no element, so it reloads as a missing child.
    if (value != null)
    {
      Element element = new Element("actionType");
      XMLHelper.toXML(element, value);
      parent.addContent(element);
    }
  }

  public void propertiesFromXML(Element element) throws BpmnException
  {
    super.propertiesFromXML(element);
    actionTypeFromXML(element);
  }

  protected void actionTypeFromXML(Element element) throws BpmnException
  {
    Element child = element.getChild("actionType");
   // Assigns the field directly, so there is no change event and no call to a setActionType
   // override, and an absent child keeps the current value.
   if (child != null) actionType = XMLHelper.integerFromXML(child);
  }



  public void visitChildren(BPDVisitor visitor) throws BpmnException
  {
    super.visitChildren(visitor);
    // The implementation is visited after the superclass's children, under the name
    // "implementation".
    visitImplementation(visitor);
  }
  protected void visitImplementation(BPDVisitor visitor) throws BpmnException
  {
    BPDEventImplementation value = getImplementation();
    // The cast requires each implementation to also be a BPDVisitorHost.
    if (value != null) {
      ((BPDVisitorHost) value).accept("implementation", visitor);
    } 
  }


  public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
  {
    super.visitChildren(element, visitor);
    visitImplementation(element, visitor);
  }
  /**
   * Subclasses supply the object matching a stored implementation element; BPDEventActionImpl
   * reuses or rebuilds it by id.
   */
  abstract protected BPDVisitorHost createForRestoreImplementation(Element element) throws BpmnException;

  protected void visitImplementation(Element element, BPDVisitor visitor) throws BpmnException
  {
    // During the visit, the visitor's parent element is switched to the child and afterwards set
    // back to this element; if accept throws, that restore is skipped.
    Element child = element.getChild("implementation");
    if (child != null) {
      visitor.setParentElement(child);
      createForRestoreImplementation(child).accept(child, visitor);
      visitor.setParentElement(element);
    }
  }





  public Object clone() throws CloneNotSupportedException
  {
    BPDEventActionImplAG clone = (BPDEventActionImplAG) super.clone();
    // The validator is bound to the original object, so the copy starts without one.
    clone.actionTypeValidator = null;
    if (clone.implementation != null)
    {
      // Deep-copies the implementation so the original and the clone do not share it; the copy's
      // owning-action reference is left for the subclass to reset.
      clone.implementation = (BPDEventImplementation)((BPDBeanPropertiesImpl)clone.implementation).clone();
    }

    return clone;
  }

  /**
   * Contributes no dependencies at this level; BPDEventActionImpl calls this and then adds the
   * implementation's.
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
  {
    

  }

  public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates)
  {
    // False tells the caller that nothing at this level changed.
    return false;
  }

  /**
   * Stays null until set; the subclass's createImplementationForType throws if it is still null.
   */
  protected Integer actionType = null;
  protected BPDEventImplementation implementation;

  protected transient IntegerPropertyValidator actionTypeValidator;
}
