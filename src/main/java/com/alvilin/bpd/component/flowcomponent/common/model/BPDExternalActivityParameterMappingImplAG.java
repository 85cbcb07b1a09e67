/*
 * Extends the generic parameter mapping with a parameterId property holding an
 * ExternalActivityParameter id. The property joins the property-name list, can be read and set by
 * name, fires a change event when set, and is written to and read from XML as a parameterId child
 * element. The XML methods run the superclass step first and then the parameterId step. The
 * remaining overrides pass straight through to the superclass.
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
public abstract class BPDExternalActivityParameterMappingImplAG
  extends BPDParameterMappingImpl<POType.ExternalActivityParameter>
  implements Cloneable, Serializable
{

  // Protected so that subclasses can assign it directly; the XML reader writes it without firing a
  // change event.
  protected ID<POType.ExternalActivityParameter> parameterId;

  // Package-private constructor, so only classes in this package can subclass this type.
  BPDExternalActivityParameterMappingImplAG(BPDObjectIdImpl id)
  {
    super(id);
    parameterId = null;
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
    // Appends to the collection returned by the superclass, so that collection must be mutable.
    Collection<String> result = super.getPropertyNames();
    result.add("parameterId");
    return result;
  }

  public Object getPropertyValue(String propertyName)
  {
    if ("parameterId".equals(propertyName))
    {
      return getParameterId();
    }
    return super.getPropertyValue(propertyName);
  }

  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    // The value is cast to the id type without a check and routed through setParameterId, so
    // setting the property by name fires the same change event as a direct call; true reports that
    // the name was handled here.
    if ("parameterId".equals(propertyName))
    {
      setParameterId((ID<POType.ExternalActivityParameter>) propertyValue);
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }

  public ID<POType.ExternalActivityParameter> getParameterId()
  {
    return parameterId;
  }

  public void setParameterId(ID<POType.ExternalActivityParameter> parameterId)
  {
    // The previous value is captured before the field changes, so listeners receive both old and
    // new values.
    ID<POType.ExternalActivityParameter> oldValue = getParameterId();
    this.parameterId = parameterId;
    // The event uses the same name as the property list, so listeners see one name whether the
    // value was set directly or by name.
    firePropertyChange("parameterId", oldValue, parameterId);
  }

  public void propertiesToXML(Element element)
  {
    super.propertiesToXML(element);
    parameterIdToXML(element);
  }

  protected void parameterIdToXML(Element parent)
  {
    // When the id is null, no parameterId element is written, so reading the XML back leaves the
    // field untouched rather than setting it to null.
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
    // A missing child keeps the current value, and assigning the field directly here fires no
    // change event.
    if (child != null)
    {
      parameterId = XMLHelper.idFromXML(POType.ExternalActivityParameter, child);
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
    BPDExternalActivityParameterMappingImplAG clone = (BPDExternalActivityParameterMappingImplAG)super.clone();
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
