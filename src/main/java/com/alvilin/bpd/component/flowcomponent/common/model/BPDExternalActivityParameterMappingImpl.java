/*
 * A parameter mapping for ExternalActivityParameter ids that keeps its owning bean-properties
 * object and is serialized under the element name externalActivityParameterMapping.
 */
package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;

/**
 * @exclude
 */
public class BPDExternalActivityParameterMappingImpl extends BPDExternalActivityParameterMappingImplAG
implements BPDExternalActivityParameterMapping {

  public static final String ELEMENT_NAME = "externalActivityParameterMapping";

  private BPDBeanPropertiesImpl parent;


  public BPDExternalActivityParameterMappingImpl(BPDObjectIdImpl id, BPDBeanPropertiesImpl parent) {
    super(id);
    this.parent = parent;
  }

  public BpmnBusinessProcessDiagram getDiagram() {
    // Requires a non-null parent, because the diagram is always taken from it.
    return parent.getDiagram();
  }

  public String getElementName() {
    return ELEMENT_NAME;
  }

}
