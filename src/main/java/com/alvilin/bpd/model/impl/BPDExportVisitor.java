/*
 * Builds a JDOM tree from a walk over the diagram model, keeping a cursor element that moves down
 * and up with the walk. preVisit adds a child element for the object and moves into it, visit
 * fills the current element, and postVisit moves back to the parent. Flow components and
 * connections write their content through their export method with the export/import context, and
 * other BPDToXML objects through propertiesToXML. The walk has to pair each preVisit with its
 * postVisit for the cursor to end where it started.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDToXML;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDExportVisitor implements BPDVisitor
{
  private static final Logger log = Logger.getLogger(BPDExportVisitor.class);

  private Element currentElement;
  private ExportImportContext exportImportContext;
  /**
   * @param currentElement the current element being visited
   */
  public BPDExportVisitor(Element currentElement, ExportImportContext exportImportContext)
  {
    this.currentElement = currentElement;
    this.exportImportContext = exportImportContext;
  }

  /**
   * The three branches do the same thing, so every object that can be written gets its own child
   * element. Objects of any other type add no element, and postVisit does not move the cursor for
   * them either.
   */
  public void preVisit(String name, Object obj) throws BpmnException
  {
    if (obj instanceof BPDFlowComponentModel)
    {
      Element newElt = ((BPDToXML)obj).createElement(name);
      currentElement.addContent(newElt);
      currentElement = newElt;
    }
    else
    if (obj instanceof BPDConnectionModel)
    {
      Element newElt = ((BPDToXML)obj).createElement(name);
      currentElement.addContent(newElt);
      currentElement = newElt;
    }
    else if (obj instanceof BPDToXML)
    {
      Element newElt = ((BPDToXML)obj).createElement(name);
      currentElement.addContent(newElt);
      currentElement = newElt;
    }
  }

  public void visit(String name, Object obj) throws BpmnException
  {
    // The order of the checks matters: flow components and connections export themselves, so they
    // do not also get propertiesToXML.
    if(obj instanceof BPDFlowComponentModel)
    {
      try {
        ((BPDFlowComponentModel)obj).export(currentElement, exportImportContext);
      } catch (ExportImportException e) {
        // Export errors are wrapped so that they travel through the visitor's BpmnException
        // signature.
        throw new BpmnException("WRAPPED_EXCEPTION", e);
      }
    }
    else
    if(obj instanceof BPDConnectionModel)
    {
      try {
        ((BPDConnectionModel)obj).export(currentElement, exportImportContext);
      } catch (ExportImportException e) {
        throw new BpmnException("WRAPPED_EXCEPTION", e);
      }
    }
    else if (obj instanceof BPDToXML)
    {
      ((BPDToXML)obj).propertiesToXML(currentElement);
    }
  }

  /**
   * The type tests mirror preVisit, so the cursor moves up only when preVisit moved it down.
   */
  public void postVisit(String name, Object obj) throws BpmnException
  {
    if (obj instanceof BPDFlowComponentModel)
    {
      currentElement = currentElement.getParentElement();
    }
    else
    if (obj instanceof BPDConnectionModel)
    {
      currentElement = currentElement.getParentElement();
    }
    else if (obj instanceof BPDToXML)
    {
      currentElement = currentElement.getParentElement();
    }
  }

  /**
   * Returns the cursor, which is the element currently being filled; between balanced walks this
   * is the element the visitor was given.
   */
  public Element getParentElement()
  {
    return currentElement;
  }

  public void setParentElement(Element parent)
  {
    currentElement = parent;
  }

}
