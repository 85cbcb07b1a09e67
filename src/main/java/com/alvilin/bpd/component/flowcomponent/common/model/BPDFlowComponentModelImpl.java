/*
 * Base for flow component models. It holds the flow object it belongs to, finds the diagram
 * through that object, and creates ports for it with ids drawn from the diagram factory. Adding
 * and removing ports always report success, prepareSave and syncWithServer do nothing, and export
 * and overlay are the inherited XML property write and read. Only BPDToXMLVisitor visitors are
 * accepted.
 */
package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDPortImpl;
import com.alvilin.bpd.model.impl.BPDToXMLVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.view.BPDViewPort;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

@SuppressWarnings({"JavaDoc"})
public abstract class BPDFlowComponentModelImpl extends BPDBeanPropertiesImpl implements BPDFlowComponentModel, Serializable {

  private BPDFlowObjectImpl flowObject;

  public boolean canCreatePort(boolean input) {
    boolean result = true;
    // Only event models are restricted: an input port is refused when the event type is 1, and an
    // output port is refused when it is 2; all other models may always create ports.
    if (this instanceof BPDEventImpl) {
      BPDEventImpl eventImpl = (BPDEventImpl)this;
      if (input) {
        if (eventImpl.getEventType() == 1) {
          result = false;
        }
      }
      else if (eventImpl.getEventType() == 2) {
        result = false;
      }
    }
    return result;
  }

  public BPDViewPort createPort(boolean input) {
    // Each call takes a new id from the shared diagram factory; the port is attached to the
    // current flow object, which is null if setFlowObject has not been called.
    return new BPDPortImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), input, getFlowObject());
  }

  // Keeps no list of ports here and reports success for any port.
  public boolean add(BPDViewPort port) {
    return true;
  }

  public boolean remove(BPDViewPort port) {
    return true;
  }

  public BPDFlowObjectImpl getFlowObject() {
    return flowObject;
  }

  public void setFlowObject(BPDFlowObjectImpl flowObject) {
    this.flowObject = flowObject;
  }

  public abstract void internalFindDependencies(ID sourceId, String location, List<PODependency> l);

  public abstract boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates);

  public void accept(String propertyName, BPDVisitor visitor) throws BpmnException {
    if (visitor instanceof BPDToXMLVisitor) {
      super.accept(propertyName, visitor);
    }
    else {
      // Any other visitor fails at once with an exception that names its class.
      throw new RuntimeException("accept should not be called with a visitor of class " + visitor.getClass());
    }
  }

  public void prepareSave() {
  }

  @SuppressWarnings({"RawUseOfParameterizedType"})
  public void syncWithServer(Map updates) {
  }

  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    propertiesToXML(element);
  }

  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
    try {
      propertiesFromXML(element);
    }
    catch (BpmnException e) {
      // The BpmnException is converted, so callers of overlay only ever handle
      // ExportImportException.
      throw ExportImportException.asExportImportException(e);
    }
  }

  // Returns null while no flow object is attached.
  public BpmnBusinessProcessDiagram getDiagram() {
    BPDFlowObjectImpl flowObject = getFlowObject();
    if (flowObject != null) {
      return flowObject.getDiagram();
    }
    return null;
  }
}
