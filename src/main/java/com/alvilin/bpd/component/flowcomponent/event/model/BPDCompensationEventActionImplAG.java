/*
 * Gives a compensation event action implementation a single nullable string property named
 * "example" and exposes it through the generic property API of the base class. Each name-based
 * method handles "example" itself and passes every other name to the superclass. setExample
 * notifies listeners, but loading from XML writes the field without notification. clone discards
 * the cached validator, and this level reports no dependencies and no dependency updates.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDCompensationEventActionImplAG extends BPDEventImplementation
    implements Cloneable, Serializable
{
  BPDCompensationEventActionImplAG(BPDObjectIdImpl objectId, BPDEventActionImpl action)
    {
        super(objectId, action);
    }
  
  /**
   * The StringPropertyValidator is built lazily and reused; being transient, it is recreated here
   * after deserialization.
   */
  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    TWPropertyValidator validator = null;
    if ("example".equals(propertyName))
    {
      if (exampleValidator == null)
      {
        exampleValidator = new StringPropertyValidator();
        exampleValidator.setModelObject(this);
        exampleValidator.setPropertyName("example");
      }
      validator = exampleValidator;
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
    // The superclass's collection is extended in place, so callers get the inherited names
    // followed by "example".
    result.add("example");
    return result;
  }

  public Object getPropertyValue(String propertyName)
  {
    if ("example".equals(propertyName))
    {
      return getExample();
    }

    return super.getPropertyValue(propertyName);
  }

  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    if ("example".equals(propertyName))
    {
      // The cast fails with ClassCastException for anything that is not a String; null is allowed
      // and clears the value.
      setExample((String) propertyValue);
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }






  public String getExample()
  {
    return example;
  }

  public void setExample(String example)
  {
    String oldValue = getExample();
    this.example = example;
    // The change event carries the previous value, read through the getter before the field is
    // overwritten.
    firePropertyChange("example", oldValue, example);
  }
  public void propertiesToXML(Element element)
  {
    super.propertiesToXML(element);
    
    exampleToXML(element);
  }
  protected void exampleToXML(Element parent)
  {
    String value = getExample();
    // Nothing is written for null, so a null value round-trips as a missing element.
    if (value != null)
    {
      Element element = new Element("example");
      XMLHelper.toXML(element, value);
      parent.addContent(element);
    }
  }

  public void propertiesFromXML(Element element) throws BpmnException
  {
    super.propertiesFromXML(element);
    exampleFromXML(element);
  }

  protected void exampleFromXML(Element element) throws BpmnException
  {
    Element child = element.getChild("example");
   // A missing child leaves the field as it was, and because the field is set directly, no
   // property change is fired.
   if (child != null) example = XMLHelper.stringFromXML(child);
  }



  public void visitChildren(BPDVisitor visitor) throws BpmnException
  {
    super.visitChildren(visitor);
  }



  public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
  {
    super.visitChildren(element, visitor);
  }








  public Object clone() throws CloneNotSupportedException
  {
    BPDCompensationEventActionImplAG clone = (BPDCompensationEventActionImplAG) super.clone();
    // The shallow copy would otherwise share a validator bound to the original object; clearing it
    // lets the clone create one bound to itself.
    clone.exampleValidator = null;
    
    return clone;
  }

  public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
  {
    

  }

  public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates)
  {
    return false;
  }

  protected String example = null;

  protected transient StringPropertyValidator exampleValidator;
}
