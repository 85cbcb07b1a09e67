/*
 * Models a local variable owned by a pool, and delegates removal, diagram lookup and
 * name-uniqueness checks to that parent. It converts between its default-value and type properties
 * and view value objects. When creating XML elements it sets an id attribute, and when reading it
 * treats a missing visibleInSearch element as false.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.view.BPDViewLocalVariable;
import com.alvilin.bpd.model.view.BPDViewLocalVariableDefaultValue;
import com.alvilin.bpd.model.view.BPDViewLocalVariableVariableType;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.UniqueNameContext;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDLocalVariableImpl extends BPDLocalVariableImplAG implements BPDViewLocalVariable,Serializable,UniqueNameContext
{
  private static final Logger log = Logger.getLogger(BPDLocalVariableImpl.class);

  static final String ELEMENT_NAME = "LocalVariable";

  private BPDPoolImpl parent;

  /**
   * The parent can be replaced later through setParent.
   */
  BPDLocalVariableImpl(BPDObjectIdImpl bpmnId, BPDPoolImpl parent)
  {
    super(bpmnId);
    this.parent = parent;
  }

  public String getElementName()
  {
    return ELEMENT_NAME;
  }

  public BPDPoolImpl getParent()
  {
    return parent;
  }

  void setParent(BPDPoolImpl parent)
  {
    this.parent = parent;
  }

  /**
   * Needs a non-null parent, since removal is done by the pool.
   */
  public void remove()
  {
    parent.remove(this);
  }

  public BpmnBusinessProcessDiagram getDiagram()
  {
    // Without a parent pool there is no diagram, and null is returned.
    BPDPoolImpl pool = getParent();
    if (pool != null)
    {
      return pool.getDiagram();
    }
    return null;
  }

  public BPDViewLocalVariableDefaultValue getVariableDefaultValue()
  {
    // Builds a new view object on each call from the current hasDefault flag and default value.
    return new BPDViewLocalVariableDefaultValue(getHasDefault(), getDefaultValue());
  }

  public void setVariableDefaultValue(BPDViewLocalVariableDefaultValue value) throws BpmnException
  {
    setHasDefault(value.isHasDefault());
    setDefaultValue(value.getDefaultValue());
  }

  public BPDViewLocalVariableVariableType getVariableDefaultType()
  {
    return new BPDViewLocalVariableVariableType(getClassId(), getArrayOf());
  }

  public void setVariableDefaultType(BPDViewLocalVariableVariableType value)
    throws BpmnException
  {
    // arrayOf is set before classId.
    setArrayOf(value.isArrayOf());
    setClassId(value.getClassId());
  }

  public Element createElement(String elementName)
  {
    Element element = super.createElement(elementName);
    if (bpmnId == null)
    {
      log.error("id is null in " + this.getClass().getName());
    }
    // The attribute value is the object id from bpmnId.
    element.setAttribute("id", bpmnId.getObjectId());
    return element;
  }

  public void setClassId(com.alvilin.client.persistence.common.Reference<POType.TWClass> classId)
  {
    super.setClassId(classId);
  }

  /**
   * Uniqueness is decided by the parent pool, so a parent must be set.
   */
  public boolean isUnique(String name, Object source, String propertyName)
  {
    return getParent().isUnique(name, source, propertyName);
  }

  protected void visibleInSearchFromXML(Element element) throws BpmnException
  {
    Element child = element.getChild("visibleInSearch");
    if (child != null)
    {
      visibleInSearch = XMLHelper.BooleanFromXML(child);
    }
    else
    {
      // A missing visibleInSearch element resets the flag to FALSE instead of keeping its current
      // value.
      visibleInSearch = Boolean.FALSE;
    }
  }
}
