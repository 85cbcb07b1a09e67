/*
 * Abstract base for an implementation object attached to an event action. It carries its own BPMN
 * id and a reference back to the owning action, and the diagram is reached through that action.
 * Export and overlay map to propertiesToXML and propertiesFromXML, with any BpmnException wrapped
 * as an ExportImportException. Created elements carry the id as an "id" attribute, and a clone
 * receives a fresh id from the diagram factory. Subclasses provide dependency search and update.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDEventImplementation extends BPDBeanPropertiesImpl
		implements Serializable, BPDEventActionInterface {

	private static org.apache.log4j.Logger log = org.apache.log4j.Logger
			.getLogger(BPDEventImplementation.class);

	public static final String ELEMENT_NAME = "EventActionImplementation";

	private BpmnObjectId bpmnObjectId;

	/**
	 * Owning action, used by getDiagram; a clone keeps the same reference unless setAction rebinds
	 * it.
	 */
	private BPDEventActionImpl action;

	public BPDEventImplementation(BPDObjectIdImpl bpmnObjectid,
			BPDEventActionImpl action) {
		this.bpmnObjectId = bpmnObjectid;
		this.action = action;
	}

	public BpmnObjectId getBpmnId() {
		return this.bpmnObjectId;
	}

	public BPDEventActionImpl getAction() {
		return this.action;
	}

	void setAction(BPDEventActionImpl action) {
		this.action = action;
	}

	public String getElementName() {
		return ELEMENT_NAME;
	}

	public BpmnBusinessProcessDiagram getDiagram() {
		return this.action.getDiagram();
	}

	/**
	 * Both hooks are intentionally empty for implementations.
	 */
	public void prepareSave() {
	}

	public void syncWithServer(Map updates) {
	}

	public void export(Element element, ExportImportContext exportImportContext)
			throws ExportImportException {
		propertiesToXML(element);
	}

	public void overlay(Element element, ExportImportContext exportImportContext)
			throws ExportImportException {
		try {
			propertiesFromXML(element);
		} catch (BpmnException e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	@Override
	public Element createElement(String elementName) {
		Element element = super.createElement(elementName);
		if (this.bpmnObjectId == null)
			log.error("id is null in " + getClass().getName());
		// The id is written as the element's "id" attribute so that reading it back can identify
		// the same object.
		element.setAttribute("id", this.bpmnObjectId.getObjectId());
		return element;
	}

	public Object clone() throws CloneNotSupportedException {
		BPDEventImplementation clone = (BPDEventImplementation) super.clone();
		// a clone gets a fresh id
		clone.bpmnObjectId = BPDBusinessProcessDiagramFactory.getInstance()
				.getNextId();
		return clone;
	}

	public abstract void internalFindDependencies(ID sourceId, String location,
			List<PODependency> l);

	public abstract boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates);
}
