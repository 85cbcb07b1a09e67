/*
 * Applies saved XML onto model objects during a model traversal. The field currentElement is a
 * cursor onto the XML tree. visit reads it into flow components and connections through overlay
 * with the shared export/import context, or into other BPDFromXML objects through
 * propertiesFromXML. postVisit moves the cursor up to its parent; nothing here moves it down, so
 * callers position it with setParentElement.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDFromXML;
import com.alvilin.bpd.model.runtime.BPDToXML;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDImportVisitor implements BPDVisitor {
  private static final Logger log = Logger.getLogger(BPDImportVisitor.class);

  /**
   * Read by visit and replaced with its parent by postVisit.
   */
  private Element currentElement;
  private ExportImportContext exportImportContext;

  public BPDImportVisitor(Element currentElement, ExportImportContext exportImportContext) {
    this.currentElement = currentElement;
    this.exportImportContext = exportImportContext;
  }

  public void preVisit(String propertyName, Object object)
      throws BpmnException {
    // nothing special before visiting objects
  }

  public void visit(String propertyName, Object object)
      throws BpmnException {
    if (log.isDebugEnabled())
      log.debug("visit(" + propertyName + ", " + object + ") "
          + "currentElement " + (currentElement == null ? "null" : currentElement.getName()));

    // Flow components and connections are tested first, so an object that also implements
    // BPDFromXML is overlaid, not read through propertiesFromXML.
    if (object instanceof BPDFlowComponentModel) {
        try {
          ((BPDFlowComponentModel)object).overlay(currentElement, exportImportContext);
        } catch (ExportImportException e) {
          // Import failures are rethrown as BpmnException with the original as cause, to fit the
          // visitor's declared exception.
          throw new BpmnException("WRAPPED_EXCEPTION", e);
        }
    }
    else if (object instanceof BPDConnectionModel) {
        try {
          ((BPDConnectionModel) object).overlay(currentElement,exportImportContext);
        } catch (ExportImportException e) {
          throw new BpmnException("WRAPPED_EXCEPTION", e);
        }
    }
    else
    if (object instanceof BPDFromXML) {
      ((BPDFromXML) object).propertiesFromXML(currentElement);
    }
  }

  public void postVisit(String propertyName, Object object)
      throws BpmnException {
    // At a root element JDOM's getParentElement gives null, which leaves the cursor null.
    currentElement = currentElement.getParentElement();
  }

  /**
   * Returns the current cursor element.
   */
  public Element getParentElement() {
    return currentElement;
  }

  public void setParentElement(Element e) {
    currentElement = e;
  }

}
