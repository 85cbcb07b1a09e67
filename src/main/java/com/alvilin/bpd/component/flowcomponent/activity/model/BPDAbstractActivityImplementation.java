/*
 * Gives activity implementation objects a shared base: each keeps a back-reference to its owning
 * BPDActivityImpl and looks up its versioning context through the diagram it belongs to. Export
 * and overlay map the bean properties to and from a JDOM element. prepareSave and syncWithServer
 * do nothing here, so a subclass overrides them only when it holds state of its own.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesWithIdImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.runtime.BPDFromXML;
import com.alvilin.bpd.model.runtime.BPDToXML;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;
import java.util.Map;

import org.jdom.Element;

/**
 * Base class for some BPDActivityImplementation implementations
 * 
 *
 */
public abstract class BPDAbstractActivityImplementation
    extends BPDBeanPropertiesWithIdImpl
    implements BPDActivityImplementation, BPDToXML, BPDFromXML, Cloneable, Serializable
{
	/**
	 * Back-reference to the owning activity; BPDActivityImpl.clone re-points it with setActivity
	 * so a cloned activity does not keep pointing its implementation at the original.
	 */
	private BPDActivityImpl activity;
	
	protected BPDAbstractActivityImplementation(BpmnObjectId bpmnId, BPDActivityImpl activity)
	{
		super(bpmnId);
		this.activity = activity;
	}
	
	public BPDActivityImpl getActivity()
	{
		return activity;
	}

	public void setActivity(BPDActivityImpl activity)
    {
		this.activity = activity;        
    }

	public VersioningContext getVersioningContext() {
		// The cast needs getDiagram to return a BPDBusinessProcessDiagramImpl; any other diagram
		// type fails here with a ClassCastException.
		return ((BPDBusinessProcessDiagramImpl)getDiagram()).getVersioningContext();
	}
	
	
    public void prepareSave()
    {
    	// Nothing to do
    }
    
    public void syncWithServer(Map updatedObjects)
    {
    	// Nothing to do    	
    }
    
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {        
        propertiesToXML(element);
    }
     
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            propertiesFromXML(element);
        }
        catch (BpmnException e)
        {
            // Wraps the BpmnException so callers of overlay only ever see ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }
    }
}
