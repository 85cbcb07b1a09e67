/*
 * Holds a searchable field's name, integer type and expression, reads and writes them by string
 * key through the generic property accessors, and fires a change event from each setter. Name and
 * type round-trip as optional child XML elements of the same names. The expression is not written
 * by propertiesToXML; it is reached through the visitChildren overloads instead. One overload
 * walks the live expression, and the other rebuilds it from an "expression" element through the
 * subclass's createForRestoreExpression. The name validator is built lazily and cached on the
 * instance.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.validators.TrackedFieldPropertyValidator;
import com.alvilin.bpd.model.runtime.BPDExpression;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDSearchableFieldImplAG extends BPDBeanPropertiesWithIdImpl implements Cloneable, Serializable
{
  protected String name = null;
  protected Integer type = null;
  protected BPDExpression expression = null;
  
  /**
   * Transient and lazily rebuilt, so after deserialization or cloning it is null until
   * getPropertyValidator is next asked for "name".
   */
  protected transient TrackedFieldPropertyValidator nameValidator;

  BPDSearchableFieldImplAG(BPDObjectIdImpl id)
  {
    super(id);
  }
  
  /**
   * Only "name" gets a field-specific validator, bound to this object. Every other key, including
   * "type" and "expression", falls through to the superclass.
   */
  public TWPropertyValidator getPropertyValidator(String propertyName) {
    TWPropertyValidator result = null;
    if ("name".equals(propertyName)) {
      if (nameValidator == null) {
        nameValidator = new TrackedFieldPropertyValidator();
        nameValidator.setModelObject(this);
        nameValidator.setPropertyName("name");
      }
      result = nameValidator;
    }
    if (result == null)
      result = super.getPropertyValidator(propertyName);

    return result;
  }
  
  public Collection<String> getPropertyNames() {
    // Appends to whatever collection the superclass returns, so that collection must accept add.
    Collection<String> result = super.getPropertyNames();
    result.add("name");
    result.add("type");
    result.add("expression");
    return result;
  }

  public Object getPropertyValue(String propertyName) {
    if ("name".equals(propertyName)) {
      return getName();
    }
    else if ("type".equals(propertyName)) {
      return getType();
    }
    else if ("expression".equals(propertyName)) {
      return getExpression();
    }
    else {
      return super.getPropertyValue(propertyName);
    }
  }

  /**
   * Only "name" and "type" are handled here; any other key, "expression" included, goes to the
   * superclass and its boolean result is returned. A value of the wrong class throws
   * ClassCastException at the cast.
   */
  public boolean setPropertyValue(String propertyName, Object propertyValue) {
    if ("name".equals(propertyName)) {
      setName((String) propertyValue);
      return true;
    }
    else if ("type".equals(propertyName)) {
      setType((Integer) propertyValue);
      return true;
    }
    else {
      return super.setPropertyValue(propertyName, propertyValue);
    }
  }
  
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    String oldValue = getName();
    this.name = name;
    firePropertyChange("name", oldValue, name);
  }
  
  public Integer getType() {
    return type;
  }

  public void setType(Integer type) {
    Integer oldValue = getType();
    this.type = type;
    firePropertyChange("type", oldValue, type);
  }
  
  public BPDExpression getExpression() {
    return expression;
  }

  /**
   * The expression is left out of the element here and is handled by visitExpression.
   */
  public void propertiesToXML(Element element) {
    super.propertiesToXML(element);
    nameToXML(element);
    typeToXML(element);
  }
  
  protected void nameToXML(Element parent) {
    String value = getName();
    if ( value != null ) {
      Element element = new Element("name");
      XMLHelper.toXML(element, value);
      parent.addContent( element );
    }
  }
  protected void typeToXML(Element parent) {
    Integer value = getType();
    if ( value != null ) {
      Element element = new Element("type");
      XMLHelper.toXML(element, value);
      parent.addContent( element );
    }
  }
  
  public void propertiesFromXML(Element element) throws BpmnException {
    super.propertiesFromXML(element);
    nameFromXML(element);
    typeFromXML(element);
  }
  
  /**
   * Assigns the field directly rather than through setName, so restoring from XML fires no change
   * event. A missing child leaves the current value untouched.
   */
  protected void nameFromXML(Element element) throws BpmnException {
    Element child = element.getChild("name");
    if ( child != null )
      name = XMLHelper.stringFromXML(child);
  }
  protected void typeFromXML(Element element) throws BpmnException {
    Element child = element.getChild("type");
    if ( child != null )
      type = XMLHelper.integerFromXML(child);
  }
  
  
  public void visitChildren(BPDVisitor visitor) throws BpmnException {
    super.visitChildren(visitor);
    visitExpression(visitor);
  }

  public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
    super.visitChildren(element, visitor);
    visitExpression(element, visitor);
  }

  protected void visitExpression(BPDVisitor visitor) throws BpmnException {
    BPDExpression value = getExpression();
    if (value != null) {
      // The expression must also implement BPDVisitorHost, or this cast throws ClassCastException.
      BPDVisitorHost host = (BPDVisitorHost)value;
      host.accept("expression", visitor);
    }
  }

  protected abstract BPDVisitorHost createForRestoreExpression(Element element) throws BpmnException;

  protected void visitExpression(Element element, BPDVisitor visitor)
          throws BpmnException {
    Element child = element.getChild("expression");
    if (child != null) {
      // Points the visitor at the expression element while the rebuilt host is visited, then
      // points it back at the field's element so later siblings are visited under the right
      // parent.
      visitor.setParentElement(child);
      BPDVisitorHost host = createForRestoreExpression(child);
      host.accept(child, visitor);
      visitor.setParentElement(element);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    BPDSearchableFieldImplAG clone = (BPDSearchableFieldImplAG)super.clone();
    // super.clone copies the field reference, so the clone would otherwise share a validator whose
    // model object is the original. Clearing it makes the clone build its own on first use.
    clone.nameValidator = null;
    return clone;
  }

  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
  }

  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
    return false;
  }


}
