/*
 * A named data distribution entry whose diagram comes from its owner.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDDataDistribution;

public class BPDDataDistributionImpl extends BPDDataDistributionImplAG
  implements BPDDataDistribution
{
   

  public static final String ELEMENT_NAME = "DataDistribution";

  public BPDDataDistributionImpl(BPDObjectIdImpl id, BPDBeanPropertiesImpl owner)
  {
    super(id);
    // The owner is the only path to the diagram, so getDiagram fails while it is null.
    this.owner = owner;
  }

  public String getElementName()
  {
    return ELEMENT_NAME;
  }

  public BpmnBusinessProcessDiagram getDiagram()
  {
    return owner.getDiagram();
  }

  /**
   * Does nothing; distributions leave a list through
   * BPDDataDistributionListImpl.removeDataDistribution.
   */
  public void remove()
  {

  }

  public void setOwner(BPDBeanPropertiesImpl owner)
  {
    this.owner = owner;
  }

  private BPDBeanPropertiesImpl owner;
}
