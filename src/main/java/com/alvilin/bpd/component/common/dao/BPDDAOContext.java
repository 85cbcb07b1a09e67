package com.alvilin.bpd.component.common.dao;

import java.util.Map;

import org.jdom.Element;

/**
 * Interface for passing context information to DAOs.
 */
public interface BPDDAOContext
{
  /**
   *
   * @param updates a map of updates to record
   */
  public void recordUpdates(Map updates);

  /**
   *
   * @return the parent Element
   */
  public Element getParentElement();
}
