/*
 * Keeps an ordered list of data distributions, inherited as distributions, together with the id of
 * the selected one. New entries get this list as their owner, and setOwner later passes a new
 * owner down to every entry. The selection is stored as an id and resolved by lookup, with the
 * first entry picked when none is set. Cloning maps the selection by list position onto the
 * clone's entries.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDDataDistributionListImplAG;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDDataDistribution;
import com.alvilin.bpd.model.runtime.BPDDataDistributionList;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDDataDistributionListImpl extends BPDDataDistributionListImplAG
  implements BPDDataDistributionList
{

  private static final Logger log = Logger.getLogger(BPDDataDistributionListImpl.class);

  public static final String ELEMENT_NAME = "DataDistributionList";

  public BPDDataDistributionListImpl(BPDBeanPropertiesImpl owner)
  {
    this.owner = owner;
  }

  /**
   * Callers get a read-only view; changes go through the add and remove methods.
   */
  public List getDistributions()
  {
    return Collections.unmodifiableList(distributions);
  }

  protected BPDDataDistributionImpl getDistribution(BpmnObjectId id)
  {
    return (BPDDataDistributionImpl) getObjectById(distributions, id);
  }

  /**
   * Restoring from XML creates an entry with the stored id and appends it; the element argument is
   * not read here.
   */
  protected BPDDataDistributionImpl createForRestoreDistribution(BPDObjectIdImpl id, Element e2) throws BpmnException
  {
    return (BPDDataDistributionImpl)addDataDistribution(id);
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
   * Uses a new id from the diagram factory, so each call appends a distinct entry.
   */
  public BPDDataDistribution addDataDistribution() {
    return addDataDistribution(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
  }

  public BPDDataDistribution addDataDistribution(BPDObjectIdImpl id) {
    BPDDataDistributionImpl distribution = new BPDDataDistributionImpl(id, this);
    addDataDistribution(distribution);
    return distribution;
  }

  /**
   * Appends without a duplicate check, so the same entry can be added twice.
   */
  public void addDataDistribution(BPDDataDistribution distribution) {
    distributions.add(distribution);
  }

  /**
   * When nothing is selected and the list is not empty, the first entry's id is stored as the
   * selection, so later calls return it without a warning. With an empty list the method warns on
   * every call and returns null.
   */
  public BpmnObjectId getSelectedDistributionId()
  {
    if (selectedDistributionId == null)
    {
      log.warn("there is no selected data distribution");
      if (distributions.size() > 0)
      {
        log.warn("... selecting the first");
        selectedDistributionId = ((BPDDataDistribution)distributions.get(0)).getBpmnId();
      }
    }
    return selectedDistributionId;
  }

  public void removeDataDistribution(BPDDataDistribution dist) {
    distributions.remove(dist);
  }

  /**
   * Goes through getSelectedDistributionId, so this call can also select the first entry.
   */
  public BPDDataDistribution getSelectedDataDistribution() {
    return (BPDDataDistribution)getObjectById(distributions, getSelectedDistributionId());
  }


  /**
   * After this call each entry's owner is the new owner, and their getDiagram follows it.
   */
  public void setOwner(BPDBeanPropertiesImpl owner)
  {
    this.owner = owner;
    for (Iterator it = distributions.iterator(); it.hasNext();)
    {
      BPDDataDistributionImpl distribution = (BPDDataDistributionImpl)it.next();
      distribution.setOwner(owner);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    BPDDataDistributionListImpl clone = (BPDDataDistributionListImpl)super.clone();

    // The selection is found by position because the clone's entries can carry different ids. For
    // example, if the third entry is selected, selectedIndex is 2 and the clone selects the id of
    // its own entry at index 2. This call can also set a default selection on the original.
    int selectedIndex = distributions.indexOf(getSelectedDataDistribution());
    // An index of -1 (no selection found) leaves the clone's selection as the superclass clone
    // left it.
    if (selectedIndex >= 0) {
      clone.setSelectedDistributionId(((BPDDataDistribution)clone.distributions.get(selectedIndex)).getBpmnId());
    }
    return clone;
  }

  private BPDBeanPropertiesImpl owner;
}
