/*
 * Removes flow components from storage while a BPD model is traversed through the visitor
 * callbacks. Only visit does any work: for each BPDFlowComponentModel it takes the DAO for the
 * model's component type and calls remove, passing this visitor as the DAO context. Connections
 * and all other objects are ignored, and preVisit and postVisit are empty. Through the context a
 * DAO can read or replace the parent element and report changes, which build up in the map
 * returned by getUpdates.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.common.dao.BPDDAOContext;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAO;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAOFactory;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDVisitor;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDRemoveVisitor implements BPDVisitor, BPDDAOContext
{
  private static final Logger log = Logger.getLogger(BPDRemoveVisitor.class);
  private Element currentElement;
  private HashMap updates;

  public BPDRemoveVisitor(Element element)
  {
    updates = new HashMap();
    currentElement = element;
  }

  public Map getUpdates()
  {
    return updates;
  }

  public void preVisit(String elementName, Object object)
      throws BpmnException
  {
  }

  public void visit(String elementName, Object object)
      throws BpmnException
  {
    if (log.isDebugEnabled())
    {
      log.debug("visit(" + elementName + ", " + object + ")");
    }

    if (object instanceof BPDFlowComponentModel)
    {
      try
      {
        BPDFlowComponentDAO dao = BPDFlowComponentDAOFactory.getInstance(
                ((BPDFlowComponentModel) object).getComponentType()).createDAO();
        dao.remove((BPDFlowComponentModel) object, this);
      }
      catch (BPDComponentException e)
      {
        // DAO failures are wrapped so that the traversal only has to handle BpmnException.
        throw new BpmnException("WRAPPED_EXCEPTION", e);
      }
    }
  }

  public void postVisit(String elementName, Object object)
      throws BpmnException
  {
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
    // putAll merges the maps, so a key reported a second time replaces its earlier value.
    this.updates.putAll(updates);
  }
}
