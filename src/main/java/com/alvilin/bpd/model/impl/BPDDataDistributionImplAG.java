/*
 * A bean with two properties, a name and a Distribution, that can be read and written generically
 * by property name and that fires a change event on every set. The same two properties are written
 * to and read from XML as optional child elements after the superclass's own properties. Cloning
 * deep-copies the distribution and drops the cached validator, and the class reports no external
 * dependencies.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.data.analysis.Distribution;
import com.alvilin.data.analysis.DistributionImpl;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDDataDistributionImplAG extends BPDBeanPropertiesWithIdImpl
  implements Cloneable, Serializable
{
  protected     String                   name              = null;
  protected     Distribution             distribution      = null;

  BPDDataDistributionImplAG(BPDObjectIdImpl id)
  {
    super(id);
  }

  /**
   * Only "name" has its own validator, built once and cached in nameValidator; every other name,
   * including "distribution", falls back to the superclass.
   */
  @Override
  public TWPropertyValidator getPropertyValidator(String propertyName)
  {
    TWPropertyValidator validator = null;

    if ("name".equals(propertyName))
    {
      if (nameValidator == null)
      {
        nameValidator = new StringPropertyValidator();
        // The validator is bound to this instance, which is why clone clears the cached one.
        nameValidator.setModelObject(this);
        nameValidator.setPropertyName("name");
      }
      validator = nameValidator;
    }
    if (validator == null)
    {
      validator = super.getPropertyValidator(propertyName);
    }

    return validator;
  }

  /**
   * Adds to the collection returned by the superclass, so that collection must accept additions.
   */
  @Override
  public Collection<String> getPropertyNames()
  {
    Collection<String> result = super.getPropertyNames();
    result.add("name");
    result.add("distribution");

    return result;
  }

  @Override
  public Object getPropertyValue(String propertyName)
  {
    if ("name".equals(propertyName))
    {
      return getName();
    }
    if ("distribution".equals(propertyName))
    {
      return getDistribution();
    }
    return super.getPropertyValue(propertyName);
  }

  /**
   * Returns true when the name was handled here; a value of the wrong type for the property throws
   * ClassCastException from the cast.
   */
  @Override
  public boolean setPropertyValue(String propertyName, Object propertyValue)
  {
    if ("name".equals(propertyName))
    {
      setName((String) propertyValue);
      return true;
    }
    if ("distribution".equals(propertyName))
    {
      setDistribution((Distribution) propertyValue);
      return true;
    }
    return super.setPropertyValue(propertyName, propertyValue);
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    String oldValue = getName();
    this.name = name;
    // Listeners receive the old and new values; for example, renaming from "A" to "B" fires
    // ("name", "A", "B").
    firePropertyChange("name", oldValue, name);
  }

  public Distribution getDistribution()
  {
    return distribution;
  }

  public void setDistribution(Distribution distribution)
  {
    Distribution oldValue = getDistribution();
    this.distribution = distribution;
    firePropertyChange("distribution", oldValue, distribution);
  }

  @Override
  public void propertiesToXML(Element elt)
  {
    super.propertiesToXML(elt);
    nameToXML(elt);
    distributionToXML(elt);
  }

  /**
   * A null name produces no element, and reading a file without that element leaves the name
   * unchanged.
   */
  protected void nameToXML(Element parent)
  {
    String value = getName();
    if (value != null)
    {
      Element elt = new Element("name");
      XMLHelper.toXML(elt, value);
      parent.addContent(elt);
    }
  }

  protected void distributionToXML(Element parent)
  {
    Distribution value = getDistribution();
    if (value != null)
    {
      Element elt = new Element("distribution");
      XMLHelper.toXML(elt, value);
      parent.addContent(elt);
    }
  }

  @Override
  public void propertiesFromXML(Element elt) throws BpmnException
  {
    super.propertiesFromXML(elt);
    nameFromXML(elt);
    distributionFromXML(elt);
  }

  /**
   * A missing "name" child keeps the current value instead of resetting it to null.
   */
  protected void nameFromXML(Element elt) throws BpmnException
  {
    Element subElt = elt.getChild("name");
    if (subElt != null)
    {
      name = XMLHelper.stringFromXML(subElt);
    }
  }

  /**
   * The same rule holds here: without a "distribution" child the field keeps its value, which is
   * null on a new object.
   */
  protected void distributionFromXML(Element elt) throws BpmnException
  {
    Element subElt = elt.getChild("distribution");
    if (subElt != null)
    {
      distribution = XMLHelper.distributionFromXML(subElt);
    }
  }

  @Override
  public void visitChildren(BPDVisitor visitor) throws BpmnException
  {
    super.visitChildren(visitor);
  }

  @Override
  public void visitChildren(Element elt, BPDVisitor visitor) throws BpmnException
  {
    super.visitChildren(elt, visitor);
  }


  public Object clone() throws CloneNotSupportedException {
    BPDDataDistributionImplAG clone = (BPDDataDistributionImplAG)super.clone();
    // Forces the copy to create its own validator bound to the copy on first use.
    clone.nameValidator = null;
    if (clone.distribution != null)
    	clone.distribution = (Distribution)((DistributionImpl)clone.distribution).clone();
    return clone;
  }

  /**
   * A distribution refers to no persisted object, so it adds nothing to the dependency list.
   */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
  {
  }

  /**
   * Returns false because there are no references to remap.
   */
  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
  {
    return false;
  }

  protected transient StringPropertyValidator nameValidator;

}
