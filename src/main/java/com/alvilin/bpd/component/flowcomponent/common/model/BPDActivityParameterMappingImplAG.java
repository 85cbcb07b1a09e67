/*
 * Extends the generic parameter mapping with a parameterId property holding a ProcessParameter id.
 * The property is added to the property-name list, can be read by name, and is written to and read
 * from XML as a parameterId child element. propertiesToXML and propertiesFromXML run the
 * superclass step first and then the parameterId step. The remaining overrides pass straight
 * through to the superclass.
 */
package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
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

@SuppressWarnings({"JavaDoc"})
public abstract class BPDActivityParameterMappingImplAG
  extends BPDParameterMappingImpl<POType.ProcessParameter>
  implements Cloneable, Serializable
{

  // Protected so that subclasses can assign it directly, as the XML reader does; it stays null
  // until it is read from XML or set by a subclass.
  protected ID<POType.ProcessParameter> parameterId;

  // Package-private constructor, so only classes in this package can subclass this type.
  BPDActivityParameterMappingImplAG(BPDObjectIdImpl id)
  {
    super(id);
  }

  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    TWPropertyValidator validator = null;
    if (validator == null)
      validator = super.getPropertyValidator(propertyName);
    return validator;
  }

  public Collection<String> getPropertyNames()
  {
    // Appends to the collection returned by the superclass, so that collection must be mutable;
    // every call adds "parameterId" to it.
    Collection<String> result = super.getPropertyNames();
    result.add("parameterId");
    return result;
  }

  public Object getPropertyValue(String propertyName)
  {
    if ("parameterId".equals(propertyName))
    {
      // Goes through getParameterId rather than the field, so a subclass override of the getter
      // decides the value returned by name.
      return getParameterId();
    }
    return super.getPropertyValue(propertyName);
  }

  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    return super.setPropertyValue(propertyName, propertyValue);
  }

  public ID<POType.ProcessParameter> getParameterId()
  {
    return parameterId;
  }

  public void propertiesToXML(Element element)
  {
    super.propertiesToXML(element);
    parameterIdToXML(element);
  }

  protected void parameterIdToXML(Element parent)
  {
    // Uses the overridable getter, so a subclass decides which id is written; when the id is null,
    // no parameterId element is added at all.
    ID value = getParameterId();
    if (value != null)
    {
      Element element = new Element("parameterId");
      XMLHelper.toXML(element, value);
      parent.addContent(element);
    }
  }

  public void propertiesFromXML(Element element) throws BpmnException
  {
    super.propertiesFromXML(element);
    parameterIdFromXML(element);
  }

  protected void parameterIdFromXML(Element element) throws BpmnException
  {
    Element child = element.getChild("parameterId");
    // A missing child leaves the current value in place instead of resetting it to null.
    if (child != null)
    {
      parameterId = XMLHelper.idFromXML(POType.ProcessParameter, child);
    }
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
    BPDActivityParameterMappingImplAG clone = (BPDActivityParameterMappingImplAG)super.clone();
    return clone;
  }

  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
  {
    super.internalFindDependencies(sourceId, location, l);
  }

  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
  {
    boolean rc = false;
    rc = super.updateExternalDependencies(dependencyUpdates) || rc;
    return rc;
  }

}
