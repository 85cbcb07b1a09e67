/*
 * Base for connection models. It holds the owning flow, takes its id and diagram from that flow,
 * and maps export and overlay onto the bean property XML methods. Save preparation and server sync
 * are empty hooks for subclasses.
 */
package com.alvilin.bpd.component.connection.common.model;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDFlowImpl;
import com.alvilin.bpd.model.impl.BPDToXMLVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDConnectionModelImpl extends BPDBeanPropertiesImpl implements BPDConnectionModel, Serializable
{

     private BPDFlowImpl flow;

    public BPDFlowImpl getFlow() {
        return flow;
    }

    public void setFlow(BPDFlowImpl flow) {
        this.flow = flow;
    }

    /**
     * Only the XML-writing visitor may traverse this object; any other visitor class fails
     * immediately with a RuntimeException.
     */
    public void accept(String name, BPDVisitor v) throws BpmnException
    {
        if (!(v instanceof BPDToXMLVisitor))
            throw new RuntimeException("accept should not be called with a visitor of class " + v.getClass());
        super.accept(name, v);
    }

    public void prepareSave(){
    }

    public void syncWithServer(Map ids){

    }

    /**
     * Only bean properties are written here; subclasses such as sequence flows call this first and
     * then add their children.
     */
    public void export(Element element, ExportImportContext ctx) throws ExportImportException {
        propertiesToXML(element);
    }

    /**
     * Parsing errors are converted so callers deal only with ExportImportException.
     */
    public void overlay(Element element, ExportImportContext ctx) throws ExportImportException {
        try
        {
            this.propertiesFromXML(element);
        }
        catch (BpmnException ex)
        {
            throw ExportImportException.asExportImportException(ex);
        }
    }

    /**
     * The connection has no id of its own and requires the flow to be set, because getFlow is
     * dereferenced without a check.
     */
    public BpmnObjectId getBpmnId() {
        return getFlow().getBpmnId();
    }

    /**
     * Unlike getBpmnId, this tolerates a missing flow and returns null.
     */
    public BpmnBusinessProcessDiagram getDiagram() {
        BPDFlowImpl jpdlFlow = getFlow();
        return jpdlFlow != null ? jpdlFlow.getDiagram() : null;
    }
}
