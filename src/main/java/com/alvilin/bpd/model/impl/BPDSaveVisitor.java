/*
 * Writes a BPD model into a JDOM tree during a traversal that calls preVisit, visit and postVisit
 * for each object. preVisit creates the object's element, appends it under the current element and
 * makes it current. visit then saves flow components and connections through the DAO for their
 * type, with this visitor as context, or has any other BPDToXML object write its properties into
 * the current element. postVisit moves back up to the parent. These calls must nest correctly for
 * each object, or later elements are attached under the wrong parent.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.common.dao.BPDDAOContext;
import com.alvilin.bpd.component.connection.common.dao.BPDConnectionDAO;
import com.alvilin.bpd.component.connection.common.dao.BPDConnectionDAOFactory;
import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAO;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAOFactory;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDToXML;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.core.callable.TWCallableMapping;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDSaveVisitor implements BPDVisitor, BPDDAOContext
{
  private static final Logger log = Logger.getLogger(BPDSaveVisitor.class);
  private Element currentElement;
  private HashMap updates;
  // when false, callable mappings are refreshed before being saved
  private boolean isNew;

  public BPDSaveVisitor(Element element)
  {
    updates = new HashMap();
    isNew = true;
    currentElement = element;
  }

  /**
   * The one-argument constructor leaves isNew true, so only this constructor, given false, turns
   * on the refreshing of callable mappings in visit.
   */
  public BPDSaveVisitor(Element element, boolean replacedWithNew)
  {
    updates = new HashMap();
    isNew = true;
    currentElement = element;
    isNew = replacedWithNew;
  }

  public Map getUpdates()
  {
    return updates;
  }

  // descends into a newly created child element; postVisit climbs back up
  @SuppressWarnings({"unchecked"})
  public void preVisit(String elementName, Object object)
      throws BpmnException
  {
    // All three branches build the child through BPDToXML.createElement, using the name supplied
    // by the traversal. An object that matches none of them adds no element, and postVisit tests
    // the same types, so it climbs back up only for objects that went down a level here.
    if (object instanceof BPDFlowComponentModel)
    {
      Element child = ((BPDToXML) object).createElement(elementName);
      currentElement.addContent(child);
      currentElement = child;
    }
    else if (object instanceof BPDConnectionModel)
    {
      Element child = ((BPDToXML) object).createElement(elementName);
      currentElement.addContent(child);
      currentElement = child;
    }
    else if (object instanceof BPDToXML)
    {
      Element child = ((BPDToXML) object).createElement(elementName);
      currentElement.addContent(child);
      currentElement = child;
    }
  }

  @SuppressWarnings({"unchecked"})
  public void visit(String elementName, Object object)
      throws BpmnException
  {
    // The refresh runs before the save below, so an object that is both a callable mapping and a
    // saved model is stored with mappings that are already refreshed.
    if (!isNew)
    {
      if (object instanceof TWCallableMapping)
      {
        TWCallableMapping<?, ?, ?> callableMapping = (TWCallableMapping<?, ?, ?>) object;
        callableMapping.refreshMappings();
      }
    }

    if (object instanceof BPDFlowComponentModel)
    {
      try
      {
        BPDFlowComponentDAO dao = BPDFlowComponentDAOFactory.getInstance(
                ((BPDFlowComponentModel) object).getComponentType()).createDAO();
        dao.save((BPDFlowComponentModel) object, this);
      }
      catch (BPDComponentException e)
      {
        // DAO failures are wrapped so that callers of the traversal only handle BpmnException.
        throw new BpmnException("WRAPPED_EXCEPTION", e);
      }
    }
    else if (object instanceof BPDConnectionModel)
    {
      try
      {
        BPDConnectionDAO dao = BPDConnectionDAOFactory.getInstance(
                ((BPDConnectionModel) object).getConnectionType()).createDAO();
        dao.save((BPDConnectionModel) object, this);
      }
      catch (BPDComponentException e)
      {
        throw new BpmnException("WRAPPED_EXCEPTION", e);
      }
    }
    else if (object instanceof BPDToXML)
    {
      ((BPDToXML) object).propertiesToXML(currentElement);
    }
  }

  public void postVisit(String elementName, Object object)
      throws BpmnException
  {

    if (object instanceof BPDFlowComponentModel)
    {
      // For example, with a component under a process element, preVisit made the component's
      // element current; this step makes the process element current again, ready for the next
      // sibling.
      currentElement = (Element) currentElement.getParent();
    }
    else if (object instanceof BPDConnectionModel)
    {
      currentElement = (Element) currentElement.getParent();
    }
    else if (object instanceof BPDToXML)
    {
      currentElement = (Element) currentElement.getParent();
    }
  }

  public Element getParentElement()
  {
    return currentElement;
  }

  public void setParentElement(Element element)
  {
    currentElement = element;
  }

  public void recordUpdates(Map updates)
  {
    // Updates from all DAOs go into one map, and a repeated key keeps only its most recent value.
    this.updates.putAll(updates);
  }
}
