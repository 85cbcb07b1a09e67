/*
 * Contract for the model behind a flow component in a process diagram. A model is tied to a
 * BPDFlowObjectImpl, decides whether ports may be created and creates, adds and removes them, and
 * has hooks for preparing a save and syncing with server updates. It writes its state into an XML
 * element on export and reads it back on overlay, and it reports split and join types, its element
 * name and its metric settings.
 */
package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.model.bpmn.BpmnFlowComponentModel;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.bpd.model.view.BPDViewBeanProperties;
import com.alvilin.bpd.model.view.BPDViewPort;
import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.util.Map;

import org.jdom.Element;

/**
 * @exclude
 */
public interface BPDFlowComponentModel extends BpmnFlowComponentModel, BPDVisitorHost, BPDViewBeanProperties {

  void setFlowObject(BPDFlowObjectImpl flowObject);

  BPDFlowObjectImpl getFlowObject();

  boolean canCreatePort(boolean input);

  BPDViewPort createPort(boolean input);

  boolean add(BPDViewPort port);

  boolean remove(BPDViewPort port);

  public void prepareSave();

  @SuppressWarnings({"RawUseOfParameterizedType"})
  public void syncWithServer(Map updates);

  public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException;

  public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException;

  public int getSplitType();

  public int getJoinType();

  public String getElementName();

  public MultipleMetricSettings getMetricSettings();
}
