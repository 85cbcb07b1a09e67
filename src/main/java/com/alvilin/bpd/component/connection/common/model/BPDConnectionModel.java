/*
 * Contract for the model behind a diagram connection: it is bound to its flow, takes part in
 * visitor traversal, can sync with server ids, and is written to or overlaid from a JDOM element
 * during export and import.
 */
package com.alvilin.bpd.component.connection.common.model;

import com.alvilin.bpd.model.bpmn.BpmnConnectionModel;
import com.alvilin.bpd.model.impl.BPDFlowImpl;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.util.Map;

import org.jdom.Element;

public interface BPDConnectionModel extends BpmnConnectionModel, BPDVisitorHost
{
    void setFlow(BPDFlowImpl flow);

    BPDFlowImpl getFlow();

    void prepareSave();

    /**
     * Receives a map of ids from the server; the shown base implementation ignores it.
     */
    void syncWithServer(Map ids);

    void export(Element element, ExportImportContext ctx) throws ExportImportException;

    void overlay(Element element, ExportImportContext ctx) throws ExportImportException;

}
